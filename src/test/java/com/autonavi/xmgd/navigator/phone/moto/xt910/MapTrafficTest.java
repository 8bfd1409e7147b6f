/*
 * Tests turning real-time traffic on from the map's menu, once with each traffic engine, and the
 * case where the traffic server refuses the logon. Each test first calls openMap, which starts
 * TrafficServer and StubServer, makes Wi-Fi the active network and walks the app from Logo to Map.
 * tearDown then backs out of the app and stops both servers. trafficOnShowsColouredRoads snapshots
 * the screen, picks the menu item, polls the engine with await until events arrive, and compares
 * the before and after bitmaps pixel by pixel. openMap sets server, walker and map, and the
 * helpers and tearDown read them, so openMap must run before any of them.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.autonavi.xmgd.controls.GDSystemConfig;
import com.autonavi.xmgd.middleware.utility.Yaho;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.TRAFFICINFO;
import com.meltadex.mek.wrapperTRAFFICINFO;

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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import stubserver.TrafficServer;

/** Real-time traffic switched on from the map's menu, with each of the two traffic engines. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class MapTrafficTest {

    /** Map's MENU_REALTRAFFIC */
    private static final int MENU_REALTRAFFIC = 3;

    /**
     * Gives each test an empty root, which openMap hands to setUpBehindRegister for the app's
     * data.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Stays null if openMap fails before creating it; tearDown checks for that so it does not
     * throw a second error.
     */
    private TrafficServer server;
    private ScreenWalker walker;
    /**
     * Stays null unless the map screen was reached; tearDown then skips the exit dialog, which
     * would not exist.
     */
    private Map map;

    /**
     * Starts the traffic server on the data set (with or without the app's accounts), the device
     * on Wi-Fi and the app behind the licence, up to the map, whose engine is chosen by config[38].
     */
    private void openMap(boolean udpEngine, boolean appAccounts) throws Exception {
        // The returned data folder's path seeds the TrafficServer.
        File data = ScreenWalker.setUpBehindRegister(tmp.getRoot());
        // Set before launch so the map picks its engine at start; the Udp-named test passes true
        // and the Http-named test passes false.
        Yaho.config[38] = udpEngine;
        server = new TrafficServer(data.getPath());
        // aRefusedLogonTurnsTrafficOff passes false here, so the server runs without the app's
        // accounts.
        if (appAccounts) {
            server.addAppAccounts();
        }
        server.start();
        StubServer.start(80);
        // A connected Wi-Fi NetworkInfo is built and then made the active network of the
        // ConnectivityManager shadow, so the app finds a connection before it asks for traffic.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Sets the type name by reflection so that getTypeName on this info returns WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        walker = new ScreenWalker(null);
        walker.launch(new Intent(RuntimeEnvironment.getApplication(), Logo.class));
        // Steps through the start screens for up to 30000 ms until Map is current, and fails the
        // test if it never is.
        assertTrue(walker.run(Map.class, false, 30000, null));
        map = (Map) walker.current();
        // Runs after the map is up, so MEK_GetTrafficInfo only counts events fetched during this
        // test.
        MapEngine.MEK_SetTrafficEvent(null, 0); // the engine stand-in keeps events across tests
    }

    /** Leaves the app as its user does (back, then yes to exit), which frees its services. */
    @After
    public void tearDown() {
        // Back on the map brings up an exit confirmation. Its positive button is pressed and the
        // looper idled so the exit finishes before the servers are stopped.
        if (map != null) {
            map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (server != null) {
            server.stop();
        }
        StubServer.stop();
    }

    /** Runs the main looper (its clock stays, so no timer expires) until done or 5 s. */
    private static void await(Callable<Boolean> done) throws Exception {
        // 500 rounds of a 10 ms sleep make the 5 s limit. done is checked before each round, so a
        // condition that is already true returns without idling. On timeout it returns silently,
        // which is why callers assert afterwards.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The map screen as drawn after its pending repaints. */
    private Bitmap screen() {
        // Gives pending repaints up to 500 ms. The result is ignored because Map is already
        // current.
        walker.run(Map.class, false, 500, null);
        View root = map.getWindow().getDecorView();
        // The bitmap is sized to the decor view, so draw renders the whole window, title and menu
        // included.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Needs openMap to have run. Both engine tests share it, so the same checks hold over UDP and
     * HTTP.
     */
    private void trafficOnShowsColouredRoads() throws Exception {
        Bitmap before = screen();
        shadowOf(map).clickMenuItem(MENU_REALTRAFFIC);
        // The loading toast is checked right after the click, before any data has arrived.
        assertEquals(map.getString(R.string.toast_loadingrealdata), ShadowToast.getTextOfLatestToast());
        wrapperTRAFFICINFO traffic = new wrapperTRAFFICINFO();
        // MEK_GetTrafficInfo fills traffic and returns the event count; the wait ends once it is
        // above zero.
        await(() -> MapEngine.MEK_GetTrafficInfo(traffic) > 0);
        for (TRAFFICINFO t : traffic.traffic) {
            // Every event the engine received must carry an event code from 1 to 3.
            assertTrue(t.cEventCode >= 1 && t.cEventCode <= 3);
        }
        // Config value 7 must read 1 here, while aRefusedLogonTurnsTrafficOff expects it back at
        // 0.
        assertEquals(1, new GDSystemConfig().getValue(7));
        // the roads with events are painted over the map
        Bitmap after = screen();
        // Counts the pixels that differ between the two snapshots. At least 1001 must change, so a
        // few redrawn pixels alone do not pass.
        int changed = 0;
        for (int y = 0; y < after.getHeight(); y++) {
            for (int x = 0; x < after.getWidth(); x++) {
                changed += after.getPixel(x, y) != before.getPixel(x, y) ? 1 : 0;
            }
        }
        assertTrue(changed > 1000);
    }

    @Test
    public void trafficOnFromTheMenuShowsColouredRoadsOverUdp() throws Exception {
        openMap(true, true);
        trafficOnShowsColouredRoads();
    }

    @Test
    public void trafficOnFromTheMenuShowsColouredRoadsOverHttp() throws Exception {
        openMap(false, true);
        trafficOnShowsColouredRoads();
    }

    @Test
    public void aRefusedLogonTurnsTrafficOff() throws Exception {
        // No app accounts on the server, so the logon that traffic needs is refused.
        openMap(false, false);
        shadowOf(map).clickMenuItem(MENU_REALTRAFFIC);
        // await does not fail on timeout, so the next assertion reports the failure if value 7
        // never returns to 0.
        await(() -> new GDSystemConfig().getValue(7) == 0);
        assertEquals(0, new GDSystemConfig().getValue(7));
        // The loading toast is still the latest, so the refusal raised no other toast.
        assertEquals(map.getString(R.string.toast_loadingrealdata), ShadowToast.getTextOfLatestToast());
    }
}
