/*
 * Tests the external navigation entry, where another app sends a NAVI request while this one is
 * not running. The first test resolves the request to Nothing and launches it. It checks that
 * Start comes next and that the URI is kept in the autonavi preferences, then opens the map,
 * answers the dialog and expects status 8 with the stored URI removed. The second test writes a
 * URI without a trailing comma straight into the preferences and expects the same status. close
 * hands the test's walker and map to MapRouteTest.closeMap.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The external entry: another app asks for navigation while this one is not running. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class NothingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Both are set inside each test, because only some of its steps use this walker; close reads
     * them afterwards.
     */
    private ScreenWalker walker;
    private Map map;

    @After
    public void close() {
        MapRouteTest.closeMap(walker, map);
    }

    @Test
    public void aNaviRequestIsKeptThroughTheStartAndPlannedOnTheMap() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // resolved returns the intent with the component that handles it, which must be Nothing.
        Intent external = ScreenWalker.resolved(new Intent("com.autonavi.xmgd.ACTION", Uri.parse("NAVI:116.4270,39.9030,")));
        assertEquals(Nothing.class.getName(), external.getComponent().getClassName());
        // A separate walker with no folder launches the request; only this launch goes through
        // Nothing.
        new ScreenWalker(null).launch(external);
        assertEquals(Start.class.getName(), shadowOf((android.app.Application) context).getNextStartedActivity().getComponent().getClassName());
        // The request is kept exactly as sent, trailing comma included.
        assertEquals("NAVI:116.4270,39.9030,", context.getSharedPreferences("autonavi", 0).getString("MINIMAP_ACTION_URI", null));
        // behind the licence check the map opens and takes the request up
        walker = new ScreenWalker(new File("target/screens/nothing"));
        // The walker records its screens under target/screens/nothing; MapRouteTest.openMap passes
        // the licence check and opens the map.
        map = MapRouteTest.openMap(walker, tmp.getRoot());
        // no fix yet: "plan from the car?"
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        walker.run(Map.class, false, 800, null);
        // Both tests expect MapRouteTest.status() to read 8 once the map has handled the request.
        assertEquals(8, MapRouteTest.status());
        // After the map takes the request up, MINIMAP_ACTION_URI is gone from the preferences.
        assertNull(context.getSharedPreferences("autonavi", 0).getString("MINIMAP_ACTION_URI", null));
    }

    @Test
    public void aStoredNaviRequestWithoutATrailingCommaIsPlannedToo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Global.cache_autonavi is pointed at the same preferences, and commit writes
        // synchronously, so the value is stored before the map opens.
        com.autonavi.xmgd.global.Global.cache_autonavi = context.getSharedPreferences("autonavi", 0);
        com.autonavi.xmgd.global.Global.cache_autonavi.edit().putString("MINIMAP_ACTION_URI", "NAVI:116.4270,39.9030").commit();
        walker = new ScreenWalker(new File("target/screens/nothing"));
        map = MapRouteTest.openMap(walker, tmp.getRoot());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        walker.run(Map.class, false, 800, null);
        assertEquals(8, MapRouteTest.status());
    }
}
