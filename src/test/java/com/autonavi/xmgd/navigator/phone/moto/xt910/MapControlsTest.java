/*
 * Drives the Map activity's 2D map view and its overlay buttons with synthetic touch events,
 * clicks, sensor events and setting changes, reading results back from MapObject, Setting and the
 * overlay text views. Each test opens a fresh map with MapRouteTest.openMap in a temporary folder
 * and closes it afterwards. walker.run is called with a time in milliseconds between acting and
 * checking. touch sends one single-finger event and idles 20 ms after it, while pinch builds a
 * two-finger gesture whose second finger has a chosen pointer id.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.autonavi.xmgd.controls.GDBackCarButton;
import com.autonavi.xmgd.middleware.app.Setting;
import com.autonavi.xmgd.middleware.map.GaoCoordinate;
import com.autonavi.xmgd.middleware.map.MapObject;
import com.autonavi.xmgd.middleware.ui.MapView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Moving, zooming and turning the map with its overlay controls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class MapControlsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ScreenWalker walker;
    private Map map;

    @After
    public void close() {
        MapRouteTest.closeMap(walker, map);
    }

    @Before
    public void open() throws Exception {
        walker = new ScreenWalker(new File("target/screens/controls"));
        map = MapRouteTest.openMap(walker, tmp.getRoot());
    }

    /**
     * Finds the 2D map child by its simple class name; a map view without one fails the test.
     */
    private View map2d() {
        ViewGroup mapView = (ViewGroup) map.findViewById(R.id.mapview);
        for (int i = 0; i < mapView.getChildCount(); i++) {
            View v = mapView.getChildAt(i);
            if (v.getClass().getSimpleName().equals("Map2dView")) {
                return v;
            }
        }
        throw new AssertionError("no 2D map view");
    }

    private static GaoCoordinate center() {
        GaoCoordinate gc = new GaoCoordinate(0, 0);
        MapObject.getObject().getMapCenter(gc);
        return gc;
    }

    /**
     * Down time and event time are both t, and idling 20 ms after each event runs what the view
     * posted before the next event arrives.
     */
    private void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void aDragMovesTheMapAndBackToCarReturns() {
        View v = map2d();
        GaoCoordinate before = center();
        // Five moves of 20 px up and left take the finger from (240,400) to (140,300); the test
        // expects the centre to gain longitude and lose latitude.
        touch(v, MotionEvent.ACTION_DOWN, 240, 400);
        for (int i = 1; i <= 5; i++) {
            touch(v, MotionEvent.ACTION_MOVE, 240 - 20 * i, 400 - 20 * i);
        }
        touch(v, MotionEvent.ACTION_UP, 140, 300);
        walker.run(Map.class, false, 500, null);
        GaoCoordinate moved = center();
        assertTrue(moved.getLongitude() > before.getLongitude());
        assertTrue(moved.getLatitude() < before.getLatitude());
        // The back-to-car button shows once the map has left the car, and pressing it restores the
        // exact earlier centre.
        GDBackCarButton back = (GDBackCarButton) map.findViewById(R.id.btnCarback);
        assertEquals(View.VISIBLE, back.getVisibility());
        walker.report(map, null);
        back.performClick();
        walker.run(Map.class, false, 300, null);
        assertEquals(before.getLongitude(), center().getLongitude());
        assertEquals(before.getLatitude(), center().getLatitude());
    }

    @Test
    public void zoomButtonsAndPinchChangeTheScale() {
        TextView scale = (TextView) map.findViewById(R.id.scale_text);
        ViewGroup zoom = (ViewGroup) map.findViewById(R.id.zoomButton);
        String start = scale.getText().toString();
        // Child 1 changes the scale and child 0 undoes it, so after both the text is the starting
        // one again.
        zoom.getChildAt(1).performClick();
        assertNotEquals(start, scale.getText().toString());
        zoom.getChildAt(0).performClick();
        assertEquals(start, scale.getText().toString());
        View v = map2d();
        // A second pointer id of 1 makes this the ordinary pinch, where ids match indices.
        pinch(v, 1);
        walker.run(Map.class, false, 300, null);
        assertNotEquals(start, scale.getText().toString());
    }

    @Test
    public void aPinchWithFingersWhoseIdsAreNotTheirIndicesZooms() {
        TextView scale = (TextView) map.findViewById(R.id.scale_text);
        String start = scale.getText().toString();
        View v = map2d();
        // the finger with id 1 was lifted, so the second finger's id is 2 at index 1
        pinch(v, 2);
        walker.run(Map.class, false, 300, null);
        assertNotEquals(start, scale.getText().toString());
    }

    @Test
    public void theViewSwitchGoesNorthUpCarUpAnd3d() {
        // Three clicks return to the first mode and the three modes seen differ, so the switch
        // cycles through exactly three.
        View sw = map.findViewById(R.id.btnViewSwitch);
        int first = MapObject.getObject().getViewMode();
        sw.performClick();
        int second = MapObject.getObject().getViewMode();
        sw.performClick();
        int third = MapObject.getObject().getViewMode();
        sw.performClick();
        assertEquals(first, MapObject.getObject().getViewMode());
        assertEquals(3, new java.util.HashSet<Integer>(java.util.Arrays.asList(first, second, third)).size());
        // in 3D the map draws and zoom tilts it
        while (MapObject.getObject().getViewMode() != 2) {
            sw.performClick();
        }
        walker.report(map, null);
        int elevation = MapObject.getObject().getElevation();
        ((ViewGroup) map.findViewById(R.id.zoomButton)).getChildAt(0).performClick();
        assertNotEquals(elevation, MapObject.getObject().getElevation());
        walker.report(map, null);
    }

    @Test
    public void theCompassTurnsTheMap() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Registers an orientation sensor so getDefaultSensor returns one and the map can listen
        // to it.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        Setting.getObject().putValue(Setting.SETTING_COMPASS, 1);
        Sensor s = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        for (int i = 1; i <= 20; i++) {
            // Twenty events 20 ms apart (timestamps in nanoseconds, 20,000,000 each) all report an
            // azimuth of 90.
            shadowOf(sm).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                    .setSensor(s).setTimestamp(i * 20000000L).setValues(new float[] { 90f, 0f, 0f }).build());
        }
        // After 1.5 s the map angle must be 90 within 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(90, MapObject.getObject().getAngle(), 2);
    }

    @Test
    public void nightThemeSwitchesTheSkinsAndRoadNameAndScaleShow() {
        TextView road = (TextView) map.findViewById(R.id.roadname);
        TextView scale = (TextView) map.findViewById(R.id.scale_text);
        assertTrue(road.getText().length() > 0);
        // The scale reads digits then M, with an optional K, such as 500M or 2KM.
        assertTrue(scale.getText().toString().matches("\\d+K?M"));
        // Theme 0 draws the road name in black and theme 1 in white.
        Setting.getObject().putValue(Setting.SETTING_THEMEMODE, 0);
        walker.run(Map.class, false, 300, null);
        assertEquals(Color.BLACK, road.getCurrentTextColor());
        Setting.getObject().putValue(Setting.SETTING_THEMEMODE, 1);
        walker.run(Map.class, false, 300, null);
        assertEquals(Color.WHITE, road.getCurrentTextColor());
        walker.report(map, null);
    }

    @Test
    public void theDayNightSwitchTurnsADayMapToNightAndKeepsTheView() {
        Setting.getObject().putValue(Setting.SETTING_THEMEMODE, 0);
        walker.run(Map.class, false, 300, null);
        int view = MapObject.getObject().getViewMode();
        ((MapOpera) ReflectionHelpers.getField(map, "mMapOpera")).switchDayNightMode();
        walker.run(Map.class, false, 300, null);
        assertEquals(1, Setting.getObject().getValue(Setting.SETTING_THEMEMODE));
        assertEquals(Color.WHITE, ((TextView) map.findViewById(R.id.roadname)).getCurrentTextColor());
        assertEquals(view, MapObject.getObject().getViewMode());
    }

    @Test
    public void movingOutOfTheMapDataWarns() {
        // Moves the map to a point the test expects to lie outside the loaded map data; idling
        // lets the toast show.
        MapObject.getObject().moveTo(new GaoCoordinate(100000000, 30000000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(map.getString(R.string.toast_currentnodata), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theVoiceButtonSwitchesSpeechOffAndOn() {
        View voice = map.findViewById(R.id.btnVoice);
        // Each click flips the voice setting, so two clicks restore the starting value.
        int before = Setting.getObject().getValue(Setting.SETTING_VOICE);
        voice.performClick();
        assertNotEquals(before, Setting.getObject().getValue(Setting.SETTING_VOICE));
        voice.performClick();
        assertEquals(before, Setting.getObject().getValue(Setting.SETTING_VOICE));
    }

    @Test
    public void turningTheDeviceKeepsTheRoute() {
        MapRouteTest.target(MapRouteTest.STATION);
        MapRouteTest.send(map, "setDest");
        walker.run(Map.class, true, 2000, (owner, dialog, texts) -> android.content.DialogInterface.BUTTON_POSITIVE);
        walker.run(Map.class, false, 800, null);
        // +land adds the landscape qualifier to the current configuration.
        RuntimeEnvironment.setQualifiers("+land");
        // The walker's private controller drives the activity, so the configuration change goes
        // through it.
        ActivityController<?> controller = ReflectionHelpers.getField(walker, "controller");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // The map is read again from the controller, since the change can replace the activity,
        // and close() then works on the current one.
        map = (Map) controller.get();
        walker.run(Map.class, false, 500, null);
        // The planned route survives the turn: status stays 8 and the remaining distance still
        // shows.
        assertEquals(8, MapRouteTest.status());
        assertEquals(View.VISIBLE, map.findViewById(R.id.restDistance).getVisibility());
    }

    /** Spreads two fingers, the second with the given pointer id, apart across the view. */
    private static void pinch(View v, int secondId) {
        // Pointer 0 always has id 0, and pointer 1 gets secondId, so ids and indices can be made
        // to differ.
        MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        props[0].id = 0;
        props[1].id = secondId;
        long t = SystemClock.uptimeMillis();
        // The first finger goes down alone with the plain ACTION_DOWN, whose single pointer has id
        // 0.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 400, 0));
        for (int step = 0; step <= 30; step++) {
            MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
            // Fingers start 80 px apart at x 200 and 280 and spread 10 px a step; at step 30 they
            // sit at 50 and 430, 380 px apart.
            c[0].x = 200 - 5 * step;
            c[0].y = 400;
            c[1].x = 280 + 5 * step;
            c[1].y = 400;
            // Step 0 puts pointer index 1 down and step 30 lifts it, with moves in between; the
            // index is shifted into the action's pointer-index bits.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : step == 30 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            // Each step is 20 ms after the previous one, so the gesture lasts 600 ms; both
            // pointers are passed with x and y precision 1.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, action, 2, props, c, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }
}
