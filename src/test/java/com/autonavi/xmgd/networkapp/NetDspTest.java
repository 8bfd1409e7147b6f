package com.autonavi.xmgd.networkapp;

import static org.junit.Assert.assertEquals;

import com.autonavi.xmgd.controls.ASEUSERPOIEx;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.navigator.phone.moto.xt910.ScreenWalker;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubserver.StubServer;

/** The user's e-eye points kept on the stand-in sync server for this device. */
@RunWith(RobolectricTestRunner.class)
public class NetDspTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ArrayList<Object> events = new ArrayList<Object>();

    @Before
    public void setUp() throws Exception {
        ScreenWalker.setUpBehindRegister(tmp.getRoot());
        NetworkSetup.connectWifi();
        StubServer.start(8080);
    }

    @After
    public void tearDown() {
        HTTPService.getService().freeService();
        StubServer.stop();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void anUploadedPointComesBackOnDownload() throws Exception {
        NetDsp net = new NetDsp(45);
        net.setListener(new NetDsp.IResultListener() {
            public void onResult(ArrayList<ASEUSERPOIEx> res) {
                events.add(res);
            }

            public void onFailure(String err) {
                events.add(err);
            }

            public void onException(String err) {
                events.add(err);
            }

            public void onTimeOut() {
                events.add("timeout");
            }

            public void onUploadFinish() {
                events.add("uploaded");
            }
        });
        ASEUSERPOIEx point = new ASEUSERPOIEx();
        point.mASEUserPoi.stPH.lLon = 116390000;
        point.mASEUserPoi.stPH.lLat = 39908500;
        point.mASEUserPoi.stPH.usAngle = 90;
        point.mASEUserPoi.stPH.usSpeed = 60;
        point.mASEUserPoi.stPH.usType = 1;
        point.mASEUserPoi.copyName(Tool.getBytes("长安街测速"));
        point.mASEUserPoi.copyAreaName(Tool.getBytes("北京市东城区"));
        net.upload(point, NetDsp.ACTION_ADD);
        NetworkSetup.await(() -> events.size() == 1);
        net.download();
        NetworkSetup.await(() -> events.size() == 2);

        assertEquals("uploaded", events.get(0));
        ArrayList<ASEUSERPOIEx> down = (ArrayList<ASEUSERPOIEx>) events.get(1);
        assertEquals(1, down.size());
        assertEquals("长安街测速", Tool.getString(down.get(0).mASEUserPoi.szName));
        assertEquals("北京市东城区", Tool.getString(down.get(0).mASEUserPoi.szAreaName));
        assertEquals(116390000, down.get(0).mASEUserPoi.stPH.lLon);
        assertEquals(39908500, down.get(0).mASEUserPoi.stPH.lLat);
        assertEquals(90, down.get(0).mASEUserPoi.stPH.usAngle);
        assertEquals(60, down.get(0).mASEUserPoi.stPH.usSpeed);
        assertEquals(1, down.get(0).mASEUserPoi.stPH.usType);
    }
}
