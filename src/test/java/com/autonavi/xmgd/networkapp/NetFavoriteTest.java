package com.autonavi.xmgd.networkapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.navigator.phone.moto.xt910.ScreenWalker;
import com.meltadex.mek.POI;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubserver.StubServer;

/** Favourites and history kept on the stand-in sync server for this device. */
@RunWith(RobolectricTestRunner.class)
public class NetFavoriteTest {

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

    private NetFavorite sync(int type) {
        NetFavorite net = new NetFavorite(type, 43 + type);
        net.setListener(new NetFavorite.IResultListener() {
            public void onResult(ArrayList<POI> result, int iType) {
                events.add(result);
            }

            public void onException(String error) {
                events.add(error);
            }

            public void onFailure(String error) {
                events.add(error);
            }

            public void onTimeOut() {
                events.add("timeout");
            }

            public void onUploadFinish() {
                events.add("uploaded");
            }
        });
        return net;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void anUploadedFavouriteComesBackOnDownloadButNotInTheHistory() throws Exception {
        POI poi = new POI();
        poi.lLon = 116397000;
        poi.lLat = 39917000;
        poi.lAdminCode = 110101;
        poi.copyName(Tool.getBytes("故宫博物院"));
        poi.copyAddr(Tool.getBytes("景山前街4号"));
        poi.copyTel(Tool.getBytes("010-65001002"));
        NetFavorite favourites = sync(NetFavorite.TYPE_FAVORITE);
        favourites.upload(poi, NetFavorite.ACTION_ADD);
        NetworkSetup.await(() -> events.size() == 1);
        favourites.download();
        NetworkSetup.await(() -> events.size() == 2);
        sync(NetFavorite.TYPE_HISTORY).download();
        NetworkSetup.await(() -> events.size() == 3);

        assertEquals("uploaded", events.get(0));
        ArrayList<POI> down = (ArrayList<POI>) events.get(1);
        assertEquals(1, down.size());
        assertEquals("故宫博物院", Tool.getString(down.get(0).szName));
        assertEquals("景山前街4号", Tool.getString(down.get(0).szAddr));
        assertEquals("010-65001002", Tool.getString(down.get(0).szTel));
        assertEquals(110101, down.get(0).lAdminCode);
        assertEquals(116397000, down.get(0).lLon);
        assertEquals(39917000, down.get(0).lLat);
        assertTrue(((ArrayList<POI>) events.get(2)).isEmpty());
    }
}
