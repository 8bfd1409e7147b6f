/*
 * Tests PoiController's keyword search within an area, its around search that widens the range,
 * its snapping of a coordinate to a road, and saving favourites. setUp copies the stub map data
 * into a temporary folder, starts the map engine there and points App.NAVIDATA at the folder's
 * root before creating the controller, so files the controller writes land in the temporary copy.
 * The tests share only the engine and NAVIDATA that setUp prepares.
 */
package com.autonavi.xmgd.middleware.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.map.GaoCoordinate;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.POI;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoiControllerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PoiController controller;

    @Before
    public void setUp() throws Exception {
        // The engine starts on a copy of the data set, as App.initMek starts it on NAVIDATA/mapdata/.
        File mapdata = tmp.newFolder("mapdata");
        // Copied, so the favourites file written in the last test goes to the temporary folder and
        // not to the stub data.
        for (File f : new File("stubs/data/autonavidata50/mapdata").listFiles()) {
            Files.copy(f.toPath(), new File(mapdata, f.getName()).toPath());
        }
        // The engine is given folder paths that end in a slash.
        String path = mapdata.getPath() + "/";
        assertEquals(1, MapEngine.MEK_Initialize(path, path, path));
        // Set before the controller is built; the favourites test looks for its file under this
        // root's mapdata folder.
        App.NAVIDATA = tmp.getRoot().getPath() + "/";
        controller = new PoiController();
    }

    @Test
    public void keywordSearchKeepsToTheSearchArea() {
        controller.setSearchArea(110100);
        POI[] pois = controller.searchByKeyword("王府井");

        assertEquals(3, pois.length);
        assertEquals("王府井百货大楼", Tool.getString(pois[0].szName));
        assertEquals("东城区", Tool.getString(pois[0].szTown));

        controller.setSearchArea(310000);
        // An area code with no match gives null, not an empty array.
        assertNull(controller.searchByKeyword("王府井"));
    }

    @Test
    public void aroundSearchWidensTheRangeUntilItFindsAndSortsByDistance() {
        // From Tiananmen nothing of class 0x0100 lies within 500 m; the range grows by 1000 m.
        POI[] pois = controller.searchByAround(new GaoCoordinate(116397500, 39908700), 0, 0x0100, 0, 500, true);

        assertEquals(2, pois.length);
        assertEquals("前门都一处烧麦馆", Tool.getString(pois[0].szName));
        assertEquals(1079, pois[0].lDistance);
        // Results are in ascending order of distance.
        assertTrue(pois[1].lDistance > pois[0].lDistance);
    }

    @Test
    public void getPoiSnapsToTheNearestRoad() {
        POI poi = controller.getPoi(116400000, 39909000);

        assertEquals("长安街", Tool.getString(poi.szName));
        // The latitude moves from 39909000 to the road's 39908700, which shows the point was
        // snapped and not echoed back.
        assertEquals(39908700, poi.lLat);
        assertEquals(110101, poi.lAdminCode);
        assertEquals("东城区", Tool.getString(poi.szTown));
    }

    @Test
    public void savedFavoriteIsReadBackAndWrittenToTheDataFolder() {
        controller.setSearchArea(0);
        POI poi = controller.searchByKeyword("北京站")[0];

        assertTrue(controller.saveToFavorite(poi));

        POI[] favorites = controller.readFavorite();
        assertEquals(1, favorites.length);
        assertEquals("北京站", Tool.getString(favorites[0].szName));
        // The favourite is written as often5.txt under NAVIDATA's mapdata folder.
        assertTrue(new File(tmp.getRoot(), "mapdata/often5.txt").isFile());
    }
}
