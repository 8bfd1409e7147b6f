/*
 * Sends command intents to a running Map activity and checks the route status from
 * MapRouteTest.status(), the map and car centres from MapObject, and which screen the back-to-car
 * button starts. Each test opens the map with MapRouteTest.openMap in a temporary folder and
 * closes it with closeMap afterwards. Commands are intents whose action begins with
 * com.autonavi.xmgd.action. and whose extras sit in a Bundle under "bundle"; plain ones go through
 * MapRouteTest.send by name. planToStation leaves a planned route that several tests start from,
 * and intents from other apps first pass through Nothing, which turns them into map commands.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.map.GaoCoordinate;
import com.autonavi.xmgd.middleware.map.MapObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The commands other screens send to the map, and the external entry through Nothing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class MapCommandsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ScreenWalker walker;
    private Map map;

    @Before
    public void open() throws Exception {
        walker = new ScreenWalker(new File("target/screens/commands"));
        map = MapRouteTest.openMap(walker, tmp.getRoot());
    }


    @After
    public void close() {
        MapRouteTest.closeMap(walker, map);
    }

    /**
     * The Bundle goes in one extra named "bundle" rather than as separate extras.
     */
    private static Intent command(String action, Bundle bundle) {
        return new Intent("com.autonavi.xmgd.action." + action).putExtra("bundle", bundle);
    }

    /**
     * Sets the station as the target, sends setDest and answers the dialog that follows; the
     * second run lets the route settle for 800 ms with no dialog answering.
     */
    private void planToStation() {
        MapRouteTest.target(MapRouteTest.STATION);
        MapRouteTest.send(map, "setDest");
        // The lambda presses the positive button of any dialog shown while waiting, and run must
        // report the map back in front within 2000 ms.
        assertTrue(walker.run(Map.class, true, 2000, (owner, dialog, texts) -> DialogInterface.BUTTON_POSITIVE));
        walker.run(Map.class, false, 800, null);
    }

    /**
     * getMapCenter fills the coordinate passed in; the zeros are only its starting values.
     */
    private static GaoCoordinate center() {
        GaoCoordinate c = new GaoCoordinate(0, 0);
        MapObject.getObject().getMapCenter(c);
        return c;
    }

    private static GaoCoordinate car() {
        GaoCoordinate c = new GaoCoordinate(0, 0);
        MapObject.getObject().getCarCenter(c);
        return c;
    }

    /**
     * Status values are compared as the map reports them: 8 once planned, 6 while mocking, back to
     * 8 on stopMock and 0 after deleteRoute.
     */
    @Test
    public void setStartSetDestMockAndDeleteRoute() {
        MapRouteTest.target(MapRouteTest.TIANANMEN);
        MapRouteTest.send(map, "setStart");
        // setStart puts the car at the targeted POI, so the car's longitude equals the POI's.
        assertEquals(PoiSearchResult.getIntentance().getPoi().lLon, car().getLongitude());
        planToStation();
        assertEquals(8, MapRouteTest.status());
        MapRouteTest.send(map, "beginMock");
        assertEquals(6, MapRouteTest.status());
        // Lets the mock drive for 500 ms before it is stopped.
        walker.run(Map.class, false, 500, null);
        MapRouteTest.send(map, "stopMock");
        assertEquals(8, MapRouteTest.status());
        MapRouteTest.send(map, "recalRoute");
        MapRouteTest.frame(map);
        walker.run(Map.class, false, 800, null);
        // The remaining-distance view shows while a route exists and is hidden again after
        // deleteRoute.
        assertTrue(map.findViewById(R.id.restDistance).isShown());
        MapRouteTest.send(map, "deleteRoute");
        assertEquals(0, MapRouteTest.status());
        assertFalse(map.findViewById(R.id.restDistance).isShown());
    }

    @Test
    public void showCrossGoesBackToTheRouteDetails() {
        planToStation();
        Bundle cross = new Bundle();
        // Position 1 selects which route node the cross view shows.
        cross.putInt("position", 1);
        MapRouteTest.send(map, command("showCross", cross));
        assertEquals(10, MapRouteTest.status());
        assertEquals(View.INVISIBLE, map.findViewById(R.id.currentPoint).getVisibility());
        // the indicator steps back to the previous node of the route, the start
        GaoCoordinate end = center();
        ((ViewGroup) map.findViewById(R.id.indicateButton)).getChildAt(0).performClick();
        // The centre was captured before the click, so any step of the indicator changes its
        // longitude.
        assertTrue(center().getLongitude() != end.getLongitude());
        map.findViewById(R.id.btnCarback).performClick();
        // From the cross view, the back-to-car button starts RoutesInfo instead of returning to
        // the car.
        assertEquals(RoutesInfo.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showMapGoesBackToTheList() {
        MapRouteTest.target(MapRouteTest.TIANANMEN);
        Bundle show = new Bundle();
        // activityName names the screen the map returns to when the back-to-car button is pressed.
        show.putString("activityName", SearchResult.class.getName());
        MapRouteTest.send(map, command("showMap", show));
        // showMap centres the map on the targeted POI and reports status 2.
        assertEquals(2, MapRouteTest.status());
        GaoCoordinate center = new GaoCoordinate(0, 0);
        MapObject.getObject().getMapCenter(center);
        assertEquals(PoiSearchResult.getIntentance().getPoi().lLon, center.getLongitude());
        map.findViewById(R.id.btnCarback).performClick();
        assertEquals(SearchResult.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherAppsShowMapAndNaviReachTheRunningMap() {
        // the SHOWMAP command comes without its trailing comma, the NAVI command with it
        Intent show = ScreenWalker.resolved(new Intent("com.autonavi.xmgd.ACTION", Uri.parse("SHOWMAP:116.3975,39.9087")));
        // setup() takes Nothing through to resumed; the intent it starts goes through the
        // application, which is why the application's shadow is asked for it.
        Robolectric.buildActivity(Nothing.class, show).setup();
        Intent toMap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // SHOWMAP arrives as setStart, which puts both the car and the map centre on the given
        // point.
        assertEquals("com.autonavi.xmgd.action.setStart", toMap.getAction());
        MapRouteTest.send(map, toMap);
        assertEquals(PoiSearchResult.getIntentance().getPoi().lLon, car().getLongitude());
        assertEquals(PoiSearchResult.getIntentance().getPoi().lLon, center().getLongitude());

        // NAVI plans a route to the point, so the same dialog answering as planToStation is needed
        // before status 8 is reached.
        Intent navi = ScreenWalker.resolved(new Intent("com.autonavi.xmgd.ACTION", Uri.parse("NAVI:116.4270,39.9030,")));
        Robolectric.buildActivity(Nothing.class, navi).setup();
        MapRouteTest.send(map, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(walker.run(Map.class, true, 2000, (owner, dialog, texts) -> DialogInterface.BUTTON_POSITIVE));
        walker.run(Map.class, false, 800, null);
        assertEquals(8, MapRouteTest.status());
    }

    @Test
    public void aMapCommandRelaunchedFromHistoryRestartsAndLeavesTheRunningMap() {
        // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY marks the intent as replayed from recent apps.
        Intent again = new Intent(RuntimeEnvironment.getApplication(), Map.class)
                .setAction("com.autonavi.xmgd.action.showMap")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        // Only create() is run: the relaunched Map finishes at once, and destroy() then shows it
        // started Start.
        ActivityController<Map> relaunched = Robolectric.buildActivity(Map.class, again).create();
        assertTrue(relaunched.get().isFinishing());
        relaunched.destroy();
        assertEquals(Start.class.getName(), shadowOf(relaunched.get()).getNextStartedActivity().getComponent().getClassName());
        // The app stays created and the map opened in open() still plans routes, so the relaunch
        // left it untouched.
        assertTrue(App.getApp().hasCreateSuccess());
        planToStation();
        assertEquals(8, MapRouteTest.status());
    }
}
