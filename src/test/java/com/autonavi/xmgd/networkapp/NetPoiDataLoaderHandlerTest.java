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

/** Online keyword search in a city, against the stand-in POI server over the data set. */
@RunWith(RobolectricTestRunner.class)
public class NetPoiDataLoaderHandlerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final NetPoiDataLoaderHandler handler = new NetPoiDataLoaderHandler(41);
    private final ArrayList<ArrayList<POI>> pages = new ArrayList<ArrayList<POI>>();

    @Before
    public void setUp() throws Exception {
        ScreenWalker.setUpBehindRegister(tmp.getRoot());
        NetworkSetup.connectWifi();
        StubServer.start(8080);
        HTTPService.getService().registerListener(handler, 41);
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

    private void search(String key, String city) throws Exception {
        handler.setSearchParm(key, city);
        handler.getValues();
        NetworkSetup.await(() -> !pages.isEmpty());
    }

    @Test
    public void keywordFindsTheCitysPoisWithTheirPlaces() throws Exception {
        search("公园", "110000");
        ArrayList<POI> found = pages.get(0);
        assertEquals(3, handler.getMaxItems());
        assertEquals("景山公园", Tool.getString(found.get(0).szName));
        assertEquals("天坛公园", Tool.getString(found.get(1).szName));
        assertEquals("北海公园", Tool.getString(found.get(2).szName));
        assertEquals(110101, found.get(0).lAdminCode);
        assertEquals(116396800, found.get(0).lLon, 10);
        assertEquals(39925500, found.get(0).lLat, 10);
    }

    @Test
    public void anotherCitysPoiIsNotFound() throws Exception {
        search("天河城", "110000");
        assertTrue(pages.get(0).isEmpty());
        assertEquals(0, handler.getMaxItems());
    }
}
