/*
 * Checks route management and route details against a route that planRoute sets up from the car to
 * a point east of it. The map is opened through MapRouteTest.openMap and driven from then on by
 * its own ActivityController instead of by the walker. open pauses and stops the map around
 * building the screen the map asked for, and toMap hands the returning intent to the same map
 * through newIntent, restart and resume. The assertions compare screen texts with what MapEngine
 * reports for the computed path, and with the rule, mock and junction state held by MapObject,
 * PathRule and MapStatusManage. Screenshots of each reported screen go to target/screens/routes.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.xmgd.middleware.map.GaoCoordinate;
import com.autonavi.xmgd.middleware.map.MapObject;
import com.autonavi.xmgd.middleware.map.PathRule;
import com.autonavi.xmgd.middleware.notifier.Notifier;
import com.autonavi.xmgd.middleware.notifier.NotifierParam;
import com.autonavi.xmgd.middleware.notifier.RouteNotifier;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.meltadex.mek.Const;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.PATHSTATISTICINFO;
import com.meltadex.mek.wrapperROADNODE;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Route management and route details, reached from the map's menu with a planned route. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class RoutesTest {

    /**
     * Gives each test its own copy of the data set.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ScreenWalker walker;
    private Map map;
    private ActivityController<Map> mapScreen;

    /** Plans a route from the car to a point about 300 m east of it. */
    @Before
    public void planRoute() throws Exception {
        // The output folder is created if missing; screenshots are numbered in the order screens
        // are reported.
        walker = new ScreenWalker(new File("target/screens/routes"));
        map = MapRouteTest.openMap(walker, tmp.getRoot());
        // Taken while the map is on top; from here on the map's lifecycle is driven directly
        // through this controller.
        mapScreen = walker.controller();
        GaoCoordinate car = new GaoCoordinate(0, 0);
        // Fills car with the car's current position.
        MapObject.getObject().getCarCenter(car);
        // Only the longitude moves, so the destination lies due east of the car.
        PoiSearchResult.getIntentance().setPoi(new PoiApply().getPoiFromCoord(car.getLongitude() + 3500, car.getLatitude()));
        MapRouteTest.send(map, "setDest");
        // Runs until a dialog shows over the map and presses the positive button of each new
        // dialog it sees.
        walker.run(Map.class, true, 3000, (owner, dialog, texts) -> DialogInterface.BUTTON_POSITIVE);
        // More time for planning; the result is not used, and the assertion below is the real
        // check.
        walker.run(Map.class, false, 1500, null);
        assertTrue(MapObject.getObject().getPathObject().routeExist());
    }

    /** Starts the screen that from asked for, the map staying below it. */
    private <T extends Activity> T open(Activity from, Class<T> cls) {
        // Reads the intent that from started and checks that it names cls.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // The map is paused before the new screen is created and stopped after it, the order
        // ScreenWalker.launch also uses.
        if (from == map) {
            mapScreen.pause();
        }
        T screen = Robolectric.buildActivity(cls, next).setup().get();
        if (from == map) {
            mapScreen.stop();
        }
        // Prints the screen's texts and writes its screenshot.
        walker.report(screen, null);
        return screen;
    }

    /** Brings the map back with the intent that from sent it (singleTask: through onNewIntent). */
    private void toMap(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Resolves the intent through the package manager, so an intent that names no class is
        // also checked to land on Map.
        assertEquals(Map.class.getName(), map.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        // Reuses the existing map instance instead of building a new one, which is how a
        // singleTask activity takes the intent.
        mapScreen.newIntent(next).restart().resume();
        walker.report(map, null);
        walker.run(Map.class, false, 1000, null);
    }

    /** Lets the app run (its timers and background work) until done holds, at most 3 s. */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // Each step moves the main looper 100 ms of simulated time and sleeps 20 ms of real time
        // so background threads can progress; done is checked once more after the deadline.
        long end = System.currentTimeMillis() + 3000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    private static String title(ListView list, int row) {
        // Builds the row from the adapter, so the title can be read even if the list has not laid
        // the row out.
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) v.findViewById(R.id.item_text_route_manage)).getText().toString();
    }

    @Test
    public void theRuleDialogStoresTheRuleAndReplansTheRoute() throws Exception {
        // The map's menu item with id 0 opens route management.
        shadowOf(map).clickMenuItem(0);
        RoutesManage manage = open(map, RoutesManage.class);
        ListView list = (ListView) manage.findViewById(R.id.list_listactivity);
        assertEquals(4, list.getCount());
        // Row 0 opens the rule dialog; item 3 is chosen and checked at the end as rule 3.
        shadowOf(list).performItemClick(0);
        AlertDialog rules = (AlertDialog) ShadowDialog.getLatestDialog();
        walker.report(manage, rules);
        shadowOf(rules).clickOnItem(3);
        AlertDialog replan = (AlertDialog) ShadowDialog.getLatestDialog();
        walker.report(manage, replan);
        final List<Integer> events = new ArrayList<Integer>();
        // Registered before the click, so the replanning event cannot be missed; it records each
        // notifier event's type.
        Notifier.IEventListener l = (n, p) -> events.add(((NotifierParam) p).mType);
        RouteNotifier.getNotifier().addListener(l);
        replan.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, which finishes the manage screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manage.isFinishing());
        toMap(manage);
        // Waits up to 3 s for an event of type 2 before the listener is removed.
        assertTrue(waitFor(() -> events.contains(2)));
        RouteNotifier.getNotifier().removeListener(l);
        // The rule is both stored and passed to the engine.
        assertEquals(3, new PathRule().getRule());
        assertEquals(3, MapEngine.MEK_GetParam(Const.GD_PATH_COMPUTE_RULE));
    }

    @Test
    public void simulateRunsTheMockAndDeleteAsksThenClearsTheRoute() {
        shadowOf(map).clickMenuItem(0);
        RoutesManage manage = open(map, RoutesManage.class);
        ListView list = (ListView) manage.findViewById(R.id.list_listactivity);
        assertEquals(manage.getString(R.string.list_beginsimu), title(list, 1));
        // Row 1 starts the simulation and sends the app back to the map.
        shadowOf(list).performItemClick(1);
        toMap(manage);
        assertEquals(1, MapObject.getObject().getMockNavigate().getStatus());
        shadowOf(map).clickMenuItem(0);
        manage = open(map, RoutesManage.class);
        list = (ListView) manage.findViewById(R.id.list_listactivity);
        // Once the mock runs, the reopened screen offers to stop it.
        assertEquals(manage.getString(R.string.list_stopsimu), title(list, 1));
        // the mock drives on to the end while the screen is open: it offers to begin again
        walker.run(Map.class, true, 20000, (owner, dialog, texts) -> 0);
        assertEquals(manage.getString(R.string.list_beginsimu), title(list, 1));
        // Row 3 asks for confirmation before deleting.
        shadowOf(list).performItemClick(3);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        walker.report(manage, confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        toMap(manage);
        assertFalse(MapObject.getObject().getPathObject().routeExist());
        // the screen followed the route's removal: only the rule is left to pick
        shadowOf(list).performItemClick(3);
        // The earlier confirm dialog is not shown again.
        assertFalse(confirm.isShowing());
    }

    @Test
    public void detailsShowTheComputedRouteAndARowOpensItsJunctionOnTheMap() {
        shadowOf(map).clickMenuItem(0);
        RoutesManage manage = open(map, RoutesManage.class);
        shadowOf((ListView) manage.findViewById(R.id.list_listactivity)).performItemClick(2);
        RoutesInfo info = open(manage, RoutesInfo.class);
        PATHSTATISTICINFO stats = new PATHSTATISTICINFO();
        // Statistics of path 0 are read from the engine, the same source the details screen shows.
        MapEngine.MEK_GetPathStatisticInfo(stats, 0);
        assertEquals(info.getString(R.string.text_distance) + stats.lTotalDis + "m", text(info, R.id.textTotalDistant));
        // The planned short route passes no fee stations.
        assertEquals(info.getString(R.string.text_feestation) + "0" + info.getString(R.string.text_feestationunit),
                text(info, R.id.textFeeStation));
        wrapperROADNODE nodes = new wrapperROADNODE();
        MapEngine.MEK_GetPathList(nodes);
        ListView list = (ListView) info.findViewById(R.id.RouteInfoList);
        // One row for each road node of the path.
        assertEquals(nodes.roadnode.length, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.item_title_icon)).getDrawable()).getBitmap());
        assertEquals(Tool.getString(nodes.roadnode[0].szNextName), text(row, R.id.item_text_next));
        assertEquals(nodes.roadnode[0].lNextDis + "m", text(row, R.id.item_text_nextdis));
        // Row 1 opens its junction on the map, reached through toMap.
        shadowOf(list).performItemClick(1);
        toMap(info);
        assertEquals(10, MapStatusManage.getManage().getMapStatus());
        GaoCoordinate centre = new GaoCoordinate(0, 0);
        MapObject.getObject().getMapCenter(centre);
        // The map is centred on node 1's coordinates.
        assertEquals(nodes.roadnode[1].lLon, centre.getLongitude());
        assertEquals(nodes.roadnode[1].lLat, centre.getLatitude());
        // Back on the junction returns to the details
        map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // open checks that the map started RoutesInfo again.
        info = open(map, RoutesInfo.class);
        assertEquals(nodes.roadnode.length, ((ListView) info.findViewById(R.id.RouteInfoList)).getCount());
    }

    private static String text(Activity a, int id) {
        // Searches the whole window, so ids outside the content view are found too.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
