/*
 * Tests the screens opened from the map: GPS status, the main menu as a list and as a car-mode
 * button grid, help and about, and leaving the app by the menu or by back. Each test opens a fresh
 * map with MapRouteTest.openMap and closes it again afterwards. tap finds a row or button by its
 * visible text: in a ListView it clicks the matching row by position, and elsewhere it clicks the
 * first TextView with that text. Checks use the walker's current screen, the next started
 * activity, toasts, reflected fields and files in the temporary data folder.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.xmgd.middleware.app.Setting;
import com.autonavi.xmgd.toolbox.gpscamera.ImageExplorer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The screens the map opens: GPS status, main menu (list and car mode), help, about; and exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class MapScreensTest {

    /** Map's option menu item id */
    private static final int MENU_MAINMENU = 2;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ScreenWalker walker;
    private Map map;

    @Before
    public void open() throws Exception {
        walker = new ScreenWalker(new File("target/screens/screens"));
        map = MapRouteTest.openMap(walker, tmp.getRoot());
    }

    @After
    public void close() {
        MapRouteTest.closeMap(walker, map);
    }

    /** Taps the row or button that shows this text. */
    private static boolean tap(View v, String text) {
        // Rows are built from the adapter and searched for the text. The first match is clicked by
        // position. The result is true whenever a row matched, whether or not a listener handled
        // the click.
        if (v instanceof ListView) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getCount(); i++) {
                if (find(list.getAdapter().getView(i, null, list), text) != null) {
                    return list.performItemClick(null, i, i) || true;
                }
            }
            // A list with no matching row is not searched any further.
            return false;
        }
        View t = find(v, text);
        return t != null && t.performClick();
    }

    private static View find(View v, String text) {
        // Depth-first search. Returns the first TextView whose text equals the given text exactly,
        // or null.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static View list(Activity a) {
        View v = a.findViewById(R.id.list_listactivity);
        // Falls back to the whole window when the screen has no list, as with the car-mode grid.
        return v != null ? v : a.getWindow().getDecorView();
    }

    @Test
    public void gpsInfoPlotsTheSatellitesOfLiveFixes() {
        map.findViewById(R.id.btnGPSStatus).performClick();
        assertTrue(walker.run(GPSInfo.class, false, 2000, null));
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        GnssStatus.Builder sky = new GnssStatus.Builder();
        for (int i = 0; i < 5; i++) {
            // Five GPS satellites with satellite ids 3, 8, 13, 18 and 23, rising signal strength
            // and elevation, and azimuths 70 apart. Only the first four (i < 4) are flagged as
            // used in the fix.
            sky.addSatellite(GnssStatus.CONSTELLATION_GPS, 3 + i * 5, 25 + i * 5, 20 + i * 12, i * 70, true, true, i < 4, false, 0, false, 0);
        }
        shadowOf(lm).simulateGnssStatus(sky.build());
        // A fix is sent after the status so the screen receives a live update.
        MapRouteTest.fix(116.3975, 39.9087);
        shadowOf(Looper.getMainLooper()).idle();
        walker.report(walker.current(), null);
        // All five satellites must be counted, including the one not used in the fix.
        assertEquals(5, (int) ReflectionHelpers.getField(walker.current(), "m_SatellitesCount"));
    }

    @Test
    public void theMainMenuOpensHelpAndAbout() {
        shadowOf(map).clickMenuItem(MENU_MAINMENU);
        assertTrue(walker.run(MainMenu.class, false, 2000, null));
        assertTrue(tap(list(walker.current()), map.getString(R.string.mainmenu_help)));
        assertTrue(walker.run(Help.class, false, 2000, null));
        WebView page = (WebView) walker.current().findViewById(R.id.help_text);
        // The help page is loaded from the app's assets in its English version.
        assertEquals("file:///android_asset/help-en.html", shadowOf(page).getLastLoadedUrl());
        // Back on the help screen must return to the main menu.
        walker.current().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(walker.run(MainMenu.class, false, 2000, null));
        assertTrue(tap(list(walker.current()), map.getString(R.string.mainmenu_about)));
        assertTrue(walker.run(Version.class, false, 2000, null));
        TextView isbn = (TextView) walker.current().findViewById(R.id.text4_version);
        assertEquals("978-7-000000-00-0", isbn.getText().toString().trim());
        walker.report(walker.current(), null);
    }

    @Test
    public void theMainMenuListReachesSettingsUserDataFeedbackPhotosAndExit() throws Exception {
        shadowOf(map).clickMenuItem(MENU_MAINMENU);
        assertTrue(walker.run(MainMenu.class, false, 2000, null));
        Activity menu = walker.current();
        String[][] items = { { map.getString(R.string.mainmenu_systemconfig), SystemConfig.class.getName() },
                { map.getString(R.string.mainmenu_userdata), UserData.class.getName() },
                { map.getString(R.string.mainmenu_feedback), Feedback.class.getName() } };
        for (String[] item : items) {
            assertTrue(tap(list(menu), item[0]));
            // Each tap must start the activity of that class, which is read off the menu's queue
            // before the next tap.
            assertEquals(item[1], shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        // no stored messages, no photos: the menu says so
        assertTrue(tap(list(menu), map.getString(R.string.mainmenu_positionmsg)));
        assertEquals(map.getString(R.string.toast_nodata), ShadowToast.getTextOfLatestToast());
        // One photo file is created so the photo item opens the image explorer instead of showing
        // the no-data toast.
        new File(tmp.getRoot(), "autonavidata50/CameraNavi").mkdirs();
        new File(tmp.getRoot(), "autonavidata50/CameraNavi/1.jpg").createNewFile();
        assertTrue(tap(list(menu), map.getString(R.string.mainmenu_mms)));
        assertEquals(ImageExplorer.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // exit asks, then sends exitApp, which the map (singleTask) takes
        assertTrue(tap(list(menu), map.getString(R.string.mainmenu_exitapp)));
        walker.run(MainMenu.class, true, 1000, (owner, dialog, texts) -> DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        android.content.Intent exit = shadowOf(menu).getNextStartedActivity();
        assertEquals("com.autonavi.xmgd.action.exitApp", exit.getAction());
        // The exit intent is taken from the menu's queue and passed to the map by hand, the way a
        // singleTask activity would receive it.
        MapRouteTest.send(map, exit);
        assertTrue(map.isFinishing());
    }

    @Test
    public void inCarModeTheMainMenuIsAButtonGrid() {
        // Set before the menu opens, so the menu is built as a grid without a list and tap
        // searches the whole window.
        Setting.getObject().putValue(Setting.SETTING_CARMODE, 1);
        shadowOf(map).clickMenuItem(MENU_MAINMENU);
        assertTrue(walker.run(MainMenu.class, false, 2000, null));
        walker.report(walker.current(), null);
        assertTrue(tap(walker.current().getWindow().getDecorView(), map.getString(R.string.mainmenu_about)));
        assertTrue(walker.run(Version.class, false, 2000, null));
    }

    @Test
    public void backOnTheMapAsksAndExits() {
        map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        walker.run(Map.class, true, 1000, (owner, dialog, texts) -> DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.isFinishing());
        // Exiting through back must leave saveroute.dat in the data folder.
        assertTrue(new File(tmp.getRoot(), "autonavidata50/saveroute.dat").exists());
    }
}
