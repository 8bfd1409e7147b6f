package com.autonavi.xmgd.realtraffic50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.autonavi.xmgd.navigator.phone.moto.xt910.ScreenWalker;
import com.autonavi.xmgd.networkapp.GDRealtraffic;
import com.autonavi.xmgd.networkapp.HTTPService;
import com.autonavi.xmgd.networkapp.IRealTrafficListener;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.TRAFFICINFO;
import com.meltadex.mek.wrapperEventContentEx;
import com.meltadex.mek.wrapperTRAFFICINFO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import stubserver.TrafficServer;

@RunWith(RobolectricTestRunner.class)
public class RealTrafficTest {

    static final int CITY = 110101;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private TrafficServer server;
    private GDRealtraffic real;
    private final Boolean[] logon = new Boolean[1];
    private final wrapperEventContentEx[] events = new wrapperEventContentEx[1];

    @Before
    public void setUp() throws Exception {
        String data = ScreenWalker.setUpBehindRegister(tmp.getRoot()).getPath();
        MapEngine.MEK_Initialize(data + "/mapdata/", data + "/mapdata/", data + "/mapdata/");
        server = new TrafficServer(data);
        // the device is on Wi-Fi, named as Android names it (HTTPService reads the type name)
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        server.start();
        StubServer.start(80);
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
        HTTPService.getService().freeService();
        server.stop();
        StubServer.stop();
    }

    /** Runs the main looper until the answer is in. */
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
        assertTrue(MapEngine.MEK_GetTrafficInfo(traffic) > 0);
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
