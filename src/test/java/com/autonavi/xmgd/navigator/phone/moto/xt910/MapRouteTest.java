/*
 * Tests route planning, simulated driving and GPS guidance on the map, and holds the static
 * helpers that the other map tests reuse. openMap prepares the app behind the licence check and
 * launches Map, and closeMap leaves the app through exitApp so the next test starts a fresh App.
 * Commands reach the map the way other screens send them, through onNewIntent. target selects the
 * data-set POI at a coordinate for setStart or setDest, and fix and gps feed GPS locations while
 * advancing the main looper. The tests then read the guidance panel's distances, the map status,
 * saved files and pixels of a drawn frame.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.autonavi.xmgd.controls.GDHighwayGuide;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.map.GaoCoordinate;
import com.autonavi.xmgd.middleware.map.MapObject;
import com.autonavi.xmgd.middleware.map.ZoomObject;
import com.autonavi.xmgd.middleware.ui.MapView;
import com.meltadex.mek.POI;
import com.meltadex.mek.ROADNODE;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Route planning, simulation and guidance on the map screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class MapRouteTest {

    /** 北京站 and 天安门 in the data set */
    static final int[] STATION = { 116427000, 39903000 };
    /**
     * Coordinates are degrees × 1,000,000. gps divides them by 1e6 to get WGS84 degrees.
     */
    static final int[] TIANANMEN = { 116397500, 39908700 };

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ScreenWalker walker;
    private Map map;

    @After
    public void close() {
        closeMap(walker, map);
    }

    /** Opens the map behind the licence check, as Register and Logo leave the app. */
    static Map openMap(ScreenWalker walker, File tmp) throws Exception {
        ScreenWalker.setUpBehindRegister(tmp);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Context context = RuntimeEnvironment.getApplication();
        Map map = (Map) walker.launch(new Intent(context, Map.class));
        walker.run(Map.class, true, 1000, null);
        return map;
    }

    /**
     * Leaves the app as the user's exit does (exitApp, then the map's end), so that the next test
     * starts a fresh App.
     */
    static void closeMap(ScreenWalker walker, Map map) {
        // Skipped if the test already destroyed the map. If Map is still the walker's current
        // screen, its controller drives it through pause, stop and destroy. Otherwise the App is
        // destroyed directly.
        if (!map.isDestroyed()) {
            send(map, "exitApp");
            if (walker.current() == map) {
                walker.controller().pause().stop().destroy();
            } else {
                App.getApp().destroy();
            }
        }
    }

    /** Sends a command as other screens do (Map is singleTask, so it arrives through onNewIntent). */
    static void send(Map map, Intent intent) {
        // Called through reflection because onNewIntent is protected.
        ReflectionHelpers.callInstanceMethod(map, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
    }

    static void send(Map map, String action) {
        send(map, new Intent("com.autonavi.xmgd.action." + action));
    }

    static void target(int[] lonLat) {
        // Takes the data-set POI at that coordinate and makes it the current search result, which
        // the following setStart or setDest command uses.
        POI poi = new PoiApply().getPoiFromCoord(lonLat[0], lonLat[1]);
        PoiSearchResult.getIntentance().setPoi(poi);
    }

    /** A fix from the GPS receiver (WGS84 degrees). */
    static void fix(double lon, double lat) {
        // Speed 10 and bearing 90 are set on every fix, with the current time.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lon);
        l.setLatitude(lat);
        l.setSpeed(10);
        l.setBearing(90);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
    }

    /** One frame of the display (Robolectric lays the views out but draws them only when asked). */
    static void frame(Map map) {
        View root = map.getWindow().getDecorView();
        // Draws the whole window once into a bitmap the size of the decor view.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The receiver's fixes at one place, one a second. */
    static void gps(double lon, double lat, int seconds) {
        // Each fix is followed by one second of main-looper time, so timers tied to fix arrival
        // see them spaced as a real receiver would send them.
        for (int i = 0; i < seconds; i++) {
            fix(lon, lat);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    static int status() {
        return MapStatusManage.getManage().getMapStatus();
    }

    /** The panel's "2km" / "350m" in metres. */
    static int metres(TextView view) {
        String s = view.getText().toString().trim();
        // Cuts off the two-letter "km" or the one-letter "m": "2km" gives 2 × 1000 = 2000 and
        // "350m" gives 350. Any other suffix or a decimal value makes parseInt throw.
        return s.endsWith("km") ? Integer.parseInt(s.substring(0, s.length() - 2).trim()) * 1000
                : Integer.parseInt(s.substring(0, s.length() - 1).trim());
    }

    @Test
    public void aRouteToADataSetPoiSimulatesToArrivalCountingDown() throws Exception {
        walker = new ScreenWalker(new File("target/screens/route"));
        map = openMap(walker, tmp.getRoot());
        target(STATION);
        send(map, "setDest");
        // no fix yet: "plan from the car?"
        assertTrue(walker.run(Map.class, true, 2000, (owner, dialog, texts) -> DialogInterface.BUTTON_POSITIVE));
        walker.run(Map.class, false, 1000, null);
        TextView rest = (TextView) map.findViewById(R.id.restDistance);
        TextView next = (TextView) map.findViewById(R.id.nextCrossDistanceView);
        // A planned route from the car to the station must be longer than 1000 m.
        assertTrue(metres(rest) > 1000);
        walker.report(map, null);
        send(map, "beginMock");
        assertEquals(6, status());
        List<Integer> seen = new ArrayList<Integer>();
        boolean ended = false;
        // Up to 400 rounds of 200 each, ending early when a dialog appears. The callback returns 0
        // to leave it open. The next-crossing distance is recorded every round.
        for (int i = 0; i < 400 && !ended; i++) {
            ended = walker.run(Map.class, true, 200, (owner, dialog, texts) -> 0);
            seen.add(metres(next));
        }
        assertTrue(ended);
        walker.report(map, null);
        // The next-crossing distance may never rise, and it must fall from over 1000 m at the
        // start to under 100 m at the end.
        for (int i = 1; i < seen.size(); i++) {
            assertTrue(seen.toString(), seen.get(i) <= seen.get(i - 1));
        }
        assertTrue(seen.toString(), seen.get(0) > 1000 && seen.get(seen.size() - 1) < 100);
        // the end-of-drive dialog: delete the route
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, status());
    }

    @Test
    public void aGpsFixMovesTheCar() throws Exception {
        walker = new ScreenWalker(null);
        map = openMap(walker, tmp.getRoot());
        fix(116.4110, 39.9146);
        shadowOf(Looper.getMainLooper()).idle();
        GaoCoordinate car = new GaoCoordinate(0, 0);
        MapObject.getObject().getCarCenter(car);
        // A tolerance of 5 coordinate units allows for rounding in the conversion from the fix's
        // degrees.
        assertEquals(116411000, car.getLongitude(), 5);
        assertEquals(39914600, car.getLatitude(), 5);
    }

    @Test
    public void gpsGuidanceCountsDownAndLeavingTheRouteReplans() throws Exception {
        walker = new ScreenWalker(new File("target/screens/guidance"));
        map = openMap(walker, tmp.getRoot());
        // the receiver reports a fix once a status period has seen fixes arrive
        gps(TIANANMEN[0] / 1e6, TIANANMEN[1] / 1e6, 6);
        target(STATION);
        send(map, "setDest");
        // One frame is drawn before the wait.
        frame(map);
        walker.run(Map.class, false, 1000, null);
        assertEquals(8, status());
        TextView rest = (TextView) map.findViewById(R.id.restDistance);
        int start = metres(rest);
        for (int i = 1; i <= 3; i++) {
            // Fixes at 1/4, 2/4 and 3/4 of the way to the station, two seconds each. For i = 1 the
            // longitude is 116397500 + 29500 / 4 = 116404875 (116.404875°) and the latitude is
            // 39908700 − 5700 / 4 = 39907275.
            gps((TIANANMEN[0] + (STATION[0] - TIANANMEN[0]) * i / 4) / 1e6, (TIANANMEN[1] + (STATION[1] - TIANANMEN[1]) * i / 4) / 1e6, 2);
        }
        walker.report(map, null);
        assertTrue(metres(rest) + " of " + start, metres(rest) < start);
        // A point north of the line between the two places. It must bring the leave-route toast
        // while the status stays at 8.
        gps(116.4110, 39.9250, 3);
        assertEquals(map.getString(R.string.toast_leeway), ShadowToast.getTextOfLatestToast());
        assertEquals(8, status());
        walker.report(map, null);
    }

    @Test
    public void exitSavesTheRouteAndTheNextStartPlansItAgain() throws Exception {
        walker = new ScreenWalker(new File("target/screens/restore"));
        map = openMap(walker, tmp.getRoot());
        target(STATION);
        send(map, "setDest");
        walker.run(Map.class, true, 2000, (owner, dialog, texts) -> DialogInterface.BUTTON_POSITIVE);
        walker.run(Map.class, false, 1000, null);
        send(map, "exitApp");
        assertTrue(map.isFinishing());
        walker.controller().pause().stop().destroy();
        // The saved route is read back from the data folder as a serialized ROADNODE array. Its
        // second node must lie within 10000 units of the station's longitude.
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(tmp.getRoot(), "autonavidata50/saveroute.dat")));
        ROADNODE[] saved = (ROADNODE[]) in.readObject();
        in.close();
        assertEquals(STATION[0], saved[1].lLon, 10000);

        walker = new ScreenWalker(new File("target/screens/restore2"));
        // The same data folder is reused, so this start finds the saved route and must plan it
        // again without any command.
        map = openMap(walker, tmp.getRoot());
        walker.run(Map.class, false, 1000, null);
        assertTrue(map.findViewById(R.id.restDistance).isShown());
        assertTrue(metres((TextView) map.findViewById(R.id.restDistance)) > 1000);
    }

    @Test
    public void aDriveThroughAViaPointShowsJunctionCloseUpCamerasAndTheWholeRoute() throws Exception {
        walker = new ScreenWalker(new File("target/screens/drive"));
        map = openMap(walker, tmp.getRoot());
        target(new int[] { 116370000, 39908700 });
        send(map, "setStart");
        target(new int[] { 116410500, 39909300 });
        send(map, "setDest");
        walker.run(Map.class, true, 2000, (owner, dialog, texts) -> DialogInterface.BUTTON_POSITIVE);
        walker.run(Map.class, false, 800, null);
        MapObject.getObject().moveTo(new GaoCoordinate(TIANANMEN[0], TIANANMEN[1]));
        // The map is moved to Tiananmen and "pass here" is picked there, which adds a via point
        // between the start and the destination.
        MapMenuTest.pick(map, R.string.list_passhere);
        walker.run(Map.class, false, 800, null);
        // The first click must show the whole route. The second click, before the simulation
        // starts, returns the view.
        map.findViewById(R.id.nextCrossDistanceView).performClick();
        assertTrue(((MapView) map.findViewById(R.id.mapview)).isWholeViewShown());
        walker.report(map, null);
        map.findViewById(R.id.nextCrossDistanceView).performClick();
        send(map, "beginMock");
        boolean closeUp = false, camera = false, ended = false;
        for (int i = 0; i < 400 && !ended; i++) {
            ended = walker.run(Map.class, true, 150, (owner, dialog, texts) -> 0);
            // The junction close-up is reported only the first time it appears. The camera flag
            // stays true once the icon has been visible in any round.
            if (!closeUp && ZoomObject.getObject().isShown()) {
                closeUp = true;
                walker.report(map, null);
            }
            camera |= map.findViewById(R.id.cameraIcon).getVisibility() == View.VISIBLE;
        }
        assertTrue(ended);
        assertTrue(closeUp);
        assertTrue(camera);
    }

    @Test
    public void nearingANodeOnAMultiLaneRoadShowsItsLanesWithTheMiddleOnesForStraightOn() throws Exception {
        walker = new ScreenWalker(new File("target/screens/lanes"));
        map = openMap(walker, tmp.getRoot());
        // both ends on 长安街, whose lanes are 4115 (straight or left, straight, straight, straight or right)
        target(new int[] { 116352000, 39908700 });
        send(map, "setStart");
        target(new int[] { 116380000, 39908700 });
        send(map, "setDest");
        walker.run(Map.class, true, 2000, (owner, dialog, texts) -> DialogInterface.BUTTON_POSITIVE);
        walker.run(Map.class, false, 800, null);
        send(map, "beginMock");
        TextView next = (TextView) map.findViewById(R.id.nextCrossDistanceView);
        // Stops once the next crossing is within 900 m, or after 400 rounds.
        for (int i = 0; i < 400 && metres(next) > 900; i++) {
            walker.run(Map.class, false, 150, null);
        }
        walker.report(map, null);
        View root = map.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        int[] at = new int[2];
        map.findViewById(R.id.mapview).getLocationInWindow(at);
        // MapOpera.drawCarLanes, portrait: from (map_nextdirwidth_port + map_spacing, map_roadnameheight + map_spacing)
        int x = at[0] + 100 + 4 + 3, y = at[1] + 40 + 4 + 3;
        assertEquals(0xFF404040, shot.getPixel(x, y));       // lane 1: Lane41, not for this turn
        assertEquals(0xFF1E50C8, shot.getPixel(x + 24, y));  // lane 2: Lane1, recommended
        assertEquals(0xFF1E50C8, shot.getPixel(x + 48, y));  // lane 3: Lane1, recommended
        assertEquals(0xFF404040, shot.getPixel(x + 72, y));  // lane 4: Lane51
        send(map, "stopMock");
    }

    @Test
    public void onTheAirportExpresswayTheHighwayGuideShowsTheServiceArea() throws Exception {
        walker = new ScreenWalker(new File("target/screens/highway"));
        map = openMap(walker, tmp.getRoot());
        target(new int[] { 116461000, 39967000 });
        send(map, "setStart");
        target(new int[] { 116603000, 40080000 });
        send(map, "setDest");
        walker.run(Map.class, true, 2000, (owner, dialog, texts) -> DialogInterface.BUTTON_POSITIVE);
        walker.run(Map.class, false, 800, null);
        send(map, "beginMock");
        walker.run(Map.class, false, 800, null);
        GDHighwayGuide guide = (GDHighwayGuide) map.findViewById(R.id.guidePost);
        // 800 of simulated driving must be enough for the highway guide to show.
        assertEquals(View.VISIBLE, guide.getVisibility());
        walker.report(map, null);
        send(map, "stopMock");
    }
}
