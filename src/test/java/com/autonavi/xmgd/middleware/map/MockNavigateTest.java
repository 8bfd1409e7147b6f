/*
 * Tests route planning in PathObject and the simulated drive run by MockNavigate. setUp brings App
 * to the state ScreenWalker leaves it in after registration, loads the settings and starts the map
 * engine on App.NAVIDATA's mapdata folder. Each test plans a route between two fixed coordinates,
 * starts a MockNavigate with a listener and a 100 ms interval, then advances the main looper's
 * fake clock so that the drive's ticks run with no real waiting. tearDown destroys the mock and
 * the map object, because that state is static and would otherwise reach later tests.
 */
package com.autonavi.xmgd.middleware.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.app.Setting;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.navigator.phone.moto.xt910.ScreenWalker;
import com.meltadex.mek.MapEngine;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MockNavigateTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept in a field so that tearDown can destroy it even after a failed assertion.
     */
    private MockNavigate mock;

    @Before
    public void setUp() throws Exception {
        // App as Register leaves it, with the settings and the engine started as App.create
        // starts them (without its TTS step).
        ScreenWalker.setUpBehindRegister(tmp.getRoot());
        Context context = RuntimeEnvironment.getApplication();
        Setting.getObject().create(context).load();
        // App.NAVIDATA is read here as the set-up above left it.
        String mapdata = App.NAVIDATA + "mapdata/";
        // The engine returns 1 on a successful start, and every later call depends on it.
        assertEquals(1, MapEngine.MEK_Initialize(mapdata, mapdata, mapdata));
    }

    @After
    public void tearDown() {
        // App state is static: leave nothing registered for the tests that follow.
        if (mock != null)
            mock.destroy();
        MapObject.getObject().destroy();
    }

    @Test
    public void plannedRouteIsDrivenToTheEnd() {
        PathObject path = new PathObject();
        // Both ends are snapped to roads: 长安街 and 东二环路.
        assertTrue(path.addStartNode(new GaoCoordinate(116400000, 39909000), null));
        assertTrue(path.addEndNode(new GaoCoordinate(116434100, 39930000), null));

        PathObject.PathInfo info = path.planOneRoute();

        assertEquals(2, info.mRoadNode.length);
        assertEquals(21, info.mRoadNode[0].cSoundType);
        assertEquals(22, info.mRoadNode[1].cSoundType);
        // The first node's distance to the next node equals the whole route's length, so the route
        // runs as one stretch from start to end.
        assertEquals(info.mPathInfo.lTotalDis, info.mRoadNode[0].lNextDis);
        assertEquals("东二环路", Tool.getString(info.mRoadNode[0].szNextName));

        final List<Integer> remaining = new ArrayList<Integer>();
        final boolean[] completed = new boolean[1];
        mock = new MockNavigate();
        // With the loop limit at 1 the run is expected to end by itself, which the completed flag
        // and status 0 below confirm.
        mock.setMaxLoop(1);
        assertTrue(mock.start(path, new DefaultNavigateListener(mock) {
            @Override
            public void onRunning(BaseNavigate.NavigateInfo running) {
                remaining.add(running.mRoadNode.lRemainDis);
            }

            @Override
            public void onCompleted() {
                completed[0] = true;
            }
        }, 100));

        // Sixty seconds of fake time run every tick scheduled on the main looper in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

        assertTrue(completed[0]);
        assertEquals(0, mock.getStatus());
        // At the demo speed level 1 (80 km/h) each tick drives 22 m.
        assertEquals(22, remaining.get(0) - remaining.get(1), 1);
        // The last reported remaining distance is less than one tick's travel, so the drive got to
        // within one step of the end.
        assertTrue(remaining.get(remaining.size() - 1) <= 20);
    }

    @Test
    public void leavingLowEnergyModeBringsBackTheStartingPace() {
        PathObject path = new PathObject();
        assertTrue(path.addStartNode(new GaoCoordinate(116400000, 39909000), null));
        assertTrue(path.addEndNode(new GaoCoordinate(116434100, 39930000), null));
        path.planOneRoute();

        final int[] ticks = new int[1];
        final boolean[] completed = new boolean[1];
        // Set before start(), so the run takes its first delay from low-energy mode.
        Setting.getObject().putValue(Setting.SETTING_LOWENERGY, 1);
        mock = new MockNavigate();
        mock.setMaxLoop(1);
        assertTrue(mock.start(path, new DefaultNavigateListener(mock) {
            @Override
            public void onRunning(BaseNavigate.NavigateInfo running) {
                ticks[0]++;
            }

            @Override
            public void onCompleted() {
                completed[0] = true;
            }
        }, 100));
        // Cleared after start(), so only the first tick uses the low-energy delay.
        Setting.getObject().putValue(Setting.SETTING_LOWENERGY, 0);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The first tick comes at the low-energy 1000 ms, then one every 100 ms.
        assertFalse(completed[0]);
        // A first tick at 1000 ms, then ten more at 100 ms each within the remaining 1000 ms,
        // gives 1 + 10 = 11, with 1 of tolerance at the edge.
        assertEquals(11, ticks[0], 1);
    }
}
