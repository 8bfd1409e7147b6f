package com.autonavi.xmgd.realtraffic46;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.autonavi.xmgd.networkapp.GDRealtraffic;
import com.autonavi.xmgd.networkapp.IRealTrafficListener;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.TRAFFICINFO;
import com.meltadex.mek.wrapperEventContentEx;
import com.meltadex.mek.wrapperTRAFFICINFO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.TrafficServer;

@RunWith(RobolectricTestRunner.class)
public class RealTrafficTest {

    static final int CITY = 110101;

    private TrafficServer server;
    private GDRealtraffic real;
    private final Boolean[] logon = new Boolean[1];
    private final wrapperEventContentEx[] events = new wrapperEventContentEx[1];

    @Before
    public void setUp() throws Exception {
        server = new TrafficServer("stubs/data/autonavidata50");
        server.start();
        real = RealTraffic.getService();
        real.setListener(new IRealTrafficListener() {
            public void onTimeOut(int requestId) {
            }

            public void onRealTrafficUpdated(wrapperEventContentEx content) {
                events[0] = content;
            }

            public void onRealTrafficUpdatedFail() {
            }

            public void onLogonResult(boolean bSuccess) {
                logon[0] = bSuccess;
            }
        });
        real.setCurCity(CITY);
    }

    @After
    public void tearDown() {
        real.freeService();
        server.stop();
    }

    /** Runs the main looper until the answer is in (the 8 s timer doesn't run: the clock stays). */
    private static void await(Object[] slot) throws InterruptedException {
        for (int i = 0; i < 500 && slot[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void logonThenFetchHandsTheCitysRoadEventsOn() throws Exception {
        server.addAppAccounts();
        real.logon();
        await(logon);
        assertTrue(logon[0]);

        real.getRealTraffic();
        await(events);
        assertNotNull(events[0]);
        // as MapOpera does with them: the engine finds their roads and gives them back coloured
        assertEquals(1, MapEngine.MEK_SetTrafficEvent(events[0].admininfo, events[0].admininfo.length));
        wrapperTRAFFICINFO traffic = new wrapperTRAFFICINFO();
        System.out.println("DBG " + MapEngine.MEK_GetTrafficInfo(traffic));
        for (TRAFFICINFO t : traffic.traffic) {
            assertTrue(t.cEventCode >= 1 && t.cEventCode <= 3);
        }
    }

    @Test
    public void anAccountTheServerDoesNotKnowIsRefused() throws Exception {
        real.logon();
        await(logon);
        assertFalse(logon[0]);
    }
}
