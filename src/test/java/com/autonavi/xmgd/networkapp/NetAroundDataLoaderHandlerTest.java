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

/** Online nearby search around a point, against the stand-in POI server over the data set. */
@RunWith(RobolectricTestRunner.class)
public class NetAroundDataLoaderHandlerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final NetAroundDataLoaderHandler handler = new NetAroundDataLoaderHandler(42);
    private final ArrayList<ArrayList<POI>> pages = new ArrayList<ArrayList<POI>>();

    @Before
    public void setUp() throws Exception {
        ScreenWalker.setUpBehindRegister(tmp.getRoot());
        NetworkSetup.connectWifi();
        StubServer.start(8080);
        HTTPService.getService().registerListener(handler, 42);
        handler.registerObserver(new IDataLoaderHandler.IDataLoadedCallback<POI>() {
            public void dataLoaded(ArrayList<POI> list, boolean isDone) {
                pages.add(list);
            }
        });
    }

    @After
    public void tearDown() {
        HTTPService.getService().freeService();
        StubServer.stop();
    }

    @Test
    public void nearestComeFirstTenToAPage() throws Exception {
        // around Tian'anmen, 5 km, any name
        handler.setSearchParm("", "5000", "116.3975", "39.9087");
        handler.getValues();
        NetworkSetup.await(() -> pages.size() == 1);
        handler.getNext();
        NetworkSetup.await(() -> pages.size() == 2);

        assertEquals(21, handler.getMaxItems());
        ArrayList<POI> first = pages.get(0);
        assertEquals(10, first.size());
        assertEquals("天安门", Tool.getString(first.get(0).szName));
        assertEquals(0, first.get(0).lDistance);
        for (int i = 1; i < first.size(); i++) {
            assertTrue(first.get(i - 1).lDistance <= first.get(i).lDistance);
        }
        assertEquals("北京协和医院", Tool.getString(pages.get(1).get(0).szName));
        assertEquals(20, handler.getCurItems());
    }

    @Test
    public void aMatchOutsideTheRadiusIsLeftOut() throws Exception {
        // Beijing Hotel lies about 1.1 km away
        handler.setSearchParm("饭店", "1000", "116.3975", "39.9087");
        handler.getValues();
        NetworkSetup.await(() -> !pages.isEmpty());
        assertTrue(pages.get(0).isEmpty());
    }
}
