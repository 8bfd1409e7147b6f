/*
 * Tests the settings screen SystemConfig, which @Before reaches by opening the map through
 * MapRouteTest.openMap, clicking options menu item 2 and choosing the system-config row of
 * MainMenu. Each change is checked where it lands: the MapObject view mode, Setting values,
 * PathRule, shared preferences and the drawable of the map's voice button. The helpers find a list
 * row by its shown text and click it, and they idle the main looper after each click or dialog
 * button so posted work runs before the assertions. The fields keep the walker, the map, the map's
 * controller for restarting and destroying it, and the settings activity.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.xmgd.controls.GDCarModeBuilder;
import com.autonavi.xmgd.controls.GDMultiScreen;
import com.autonavi.xmgd.controls.GDTitle;
import com.autonavi.xmgd.middleware.app.Setting;
import com.autonavi.xmgd.middleware.map.MapObject;
import com.autonavi.xmgd.middleware.map.PathRule;
import com.autonavi.xmgd.middleware.notifier.DayNightNotifier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** The settings screen, reached from the map through the main menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class SystemConfigTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared by the test and openSettings; a test that restarts the map builds a second walker
     * instead.
     */
    private ScreenWalker walker;
    private Map map;
    /**
     * Read right after openMap, before the walker moves on to MainMenu, and later used to drive
     * the map through restart, pause, stop and destroy.
     */
    private ActivityController<Map> mapScreen;
    private SystemConfig config;

    /** Map → options menu → main menu → settings. */
    @Before
    public void openSettings() throws Exception {
        // a day/night notifier left by an earlier test holds a receiver of that test's application
        ReflectionHelpers.setStaticField(DayNightNotifier.class, "instance", null);
        walker = new ScreenWalker(new File("target/screens/settings"));
        map = MapRouteTest.openMap(walker, tmp.getRoot());
        mapScreen = walker.controller();
        // Options menu item 2 opens MainMenu, which the next line waits for.
        shadowOf(map).clickMenuItem(2);
        assertTrue(walker.run(MainMenu.class, false, 5000, null));
        ListView menu = (ListView) walker.current().findViewById(R.id.list_listactivity);
        // The row is found by its text, so the test does not depend on the order of the main-menu
        // rows.
        click(menu, row(menu, R.id.item_text_listactivity, walker.current().getString(R.string.mainmenu_systemconfig)));
        assertTrue(walker.run(SystemConfig.class, false, 5000, null));
        config = (SystemConfig) walker.current();
    }

    /**
     * Looked up again on each call, since the list is read after settings changes.
     */
    private ListView list() {
        return (ListView) config.findViewById(R.id.list_listactivity);
    }

    /** The row of list whose text view id shows text. */
    private static int row(ListView list, int id, String text) {
        // Builds every row's view through the adapter, with no view to reuse, and compares the
        // text of the view with the given id; the first match wins.
        for (int i = 0; i < list.getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) v.findViewById(id)).getText().toString())) {
                return i;
            }
        }
        // Fails the test with the missing text when no row shows it.
        throw new AssertionError("no row " + text);
    }

    /**
     * Idles after the click so that dialogs or screens opened by the item handler exist on return.
     */
    private static void click(ListView list, int row) {
        shadowOf(list).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Settings rows carry their title in R.id.item_text, while main-menu rows use
     * item_text_listactivity.
     */
    private void pick(int titleId) {
        click(list(), row(list(), R.id.item_text, config.getString(titleId)));
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theThreeDViewAndVoiceReachTheMapAndAreKeptAcrossARestart() throws Exception {
        pick(R.string.list_viewmode);
        AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
        walker.report(config, modes);
        // Selects the third item, which the assertion below expects as view mode 2 in MapObject.
        shadowOf(modes).clickOnItem(2);
        press(modes, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, MapObject.getObject().getViewMode());
        walker.report(map, null);
        // One pick on the voice row switches it straight away, with no dialog; the row then shows
        // item 0 of switch_dialog_items.
        pick(R.string.list_voice);
        View voiceRow = list().getAdapter().getView(row(list(), R.id.item_text, config.getString(R.string.list_voice)), null, list());
        assertEquals(config.getResources().getStringArray(R.array.switch_dialog_items)[0],
                ((TextView) voiceRow.findViewById(R.id.item_value)).getText().toString());
        walker.report(config, null);
        View voice = map.findViewById(R.id.btnVoice);
        // The map's voice button has already picked up the change while the settings screen is
        // open.
        assertEquals(R.drawable.button_voice_disable, shadowOf(voice.getBackground()).getCreatedFromResId());

        // Back on the map the user leaves the app, and starts it again.
        mapScreen.restart().resume();
        // Back on the map opens a confirmation dialog, and its positive button finishes the map.
        map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(map.isFinishing());
        // The old map is taken through its full lifecycle before a new walker reopens it, so the
        // values checked next come from stored state.
        mapScreen.pause().stop().destroy();
        ScreenWalker again = new ScreenWalker(new File("target/screens/settings-restart"));
        map = MapRouteTest.openMap(again, tmp.getRoot());
        assertEquals(2, MapObject.getObject().getViewMode());
        again.report(map, null);
        assertEquals(R.drawable.button_voice_disable,
                shadowOf(map.findViewById(R.id.btnVoice).getBackground()).getCreatedFromResId());
    }

    @Test
    public void resetKeepsTheRouteRuleAndBringsTheDisclaimerBack() {
        // A route rule of 2 is set before the reset, to show that the reset leaves it alone.
        new PathRule().setRule(2);
        pick(R.string.list_voice);
        // Picking the voice row once turns SETTING_VOICE to 0, so the reset has something to
        // restore.
        assertEquals(0, Setting.getObject().getValue(Setting.SETTING_VOICE));
        // Stored as true so that the reset's clearing of it can be seen.
        config.getSharedPreferences("DO_NOT_REMIND", Context.MODE_PRIVATE).edit().putBoolean("remind", true).commit();
        ((GDTitle) config.findViewById(R.id.title_simplelist)).getLeftView().performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        walker.report(config, ask);
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Setting.getObject().getValue(Setting.SETTING_VOICE));
        assertEquals(2, new PathRule().getRule());
        // The default true means this passes only if the reset writes false; removing the key
        // would fail it.
        assertFalse(config.getSharedPreferences("DO_NOT_REMIND", Context.MODE_PRIVATE).getBoolean("remind", true));
    }

    @Test
    public void carModeShowsPagedButtonsThatStepTheirValueAlsoForRoutes() {
        // Counted in list mode, before car mode replaces the list with buttons.
        int options = list().getCount();
        pick(R.string.list_carmode);
        GDCarModeBuilder grid = ReflectionHelpers.getField(config, "mCarModeBuilder");
        // Six buttons per screen, rounded up: with 8 options, (8 + 5) / 6 = 2 screens.
        assertEquals((options + 5) / 6, grid.getScreenCount());
        assertEquals(View.VISIBLE, config.findViewById(R.id.carmode_indicator).getVisibility());
        Button viewMode = grid.getButton(2);
        assertTrue(viewMode.getText().toString().startsWith(config.getString(R.string.list_viewmode)));
        viewMode.performClick();
        // One click steps the view mode to 1, and the button text then contains item 1 of
        // view_dialog_items.
        assertEquals(1, MapObject.getObject().getViewMode());
        assertTrue(viewMode.getText().toString().contains(config.getResources().getStringArray(R.array.view_dialog_items)[1]));
        walker.report(config, null);

        // Map menu item 0 opens RoutesManage, which uses the same car-mode button grid.
        shadowOf(map).clickMenuItem(0);
        assertTrue(walker.run(RoutesManage.class, false, 5000, null));
        GDCarModeBuilder routes = ReflectionHelpers.getField(walker.current(), "mCarModeBuilder");
        assertEquals(walker.current().getString(R.string.list_routerule), routes.getButton(0).getText().toString());
        assertTrue(routes.getButton(0).isEnabled());
        // no route: simulation, details and deletion are off
        assertFalse(routes.getButton(1).isEnabled());
        // Button 3 is disabled too, with no route stored.
        assertFalse(routes.getButton(3).isEnabled());
        // each opening of the rule dialog starts from the stored rule
        routes.getButton(0).performClick();
        // The first opening picks item 1 and the second picks item 0; the stored rule ends at 0.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        routes.getButton(0).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(0, new PathRule().getRule());
    }

    /**
     * Down time and event time are both at, y is fixed at 40 and meta state is 0; only x changes
     * between events.
     */
    private static void touch(View v, int action, float x, long at) {
        v.dispatchTouchEvent(MotionEvent.obtain(at, at, action, x, 40, 0));
    }

    @Test
    public void carModePagesFollowAFingerThatCatchesThemWhileTheySettle() {
        pick(R.string.list_carmode);
        GDMultiScreen pages = (GDMultiScreen) config.findViewById(R.id.mtsWorkspace);
        long t = SystemClock.uptimeMillis();
        touch(pages, MotionEvent.ACTION_DOWN, 400, t);
        touch(pages, MotionEvent.ACTION_MOVE, 300, t + 50);
        touch(pages, MotionEvent.ACTION_MOVE, 200, t + 100);
        touch(pages, MotionEvent.ACTION_UP, 200, t + 150);
        // After a 200 px drag to the left, the pages stand at scroll 100 when the finger lifts.
        int released = pages.getScrollX();
        assertEquals(100, released);
        // A new touch while the pages settle catches them, so the next move is measured from where
        // they are, not from where they were heading.
        touch(pages, MotionEvent.ACTION_DOWN, 200, t + 200);
        touch(pages, MotionEvent.ACTION_MOVE, 260, t + 250);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pages.computeScroll();
        // The 60 px move to the right lowers the scroll from 100 to 40, even after 100 ms of
        // looper time and a computeScroll.
        assertEquals(released - 60, pages.getScrollX());
    }
}
