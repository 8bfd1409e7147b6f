/*
 * Tests the map's "my location" menu item, which locates the phone from its cell and shows the
 * result on the map. Before each test the app is set up behind the licence check, StubServer
 * listens on port 8080, Wi-Fi is connected, the location permissions are granted, and the app is
 * launched from Logo until Map is shown. Each test sets the telephony state on the shadow
 * TelephonyManager, clicks the menu item, and waits until a success or failure toast appears
 * before checking the map centre. Teardown stops the server and frees the HTTP service if one was
 * created.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.autonavi.xmgd.middleware.map.GaoCoordinate;
import com.autonavi.xmgd.middleware.map.MapObject;
import com.autonavi.xmgd.networkapp.HTTPService;
import com.autonavi.xmgd.networkapp.NetworkSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** "My location" from the map's menu: network positioning through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MapNetworkLocationTest {

    /** Map's MENU_MYLOCATION */
    private static final int MENU_MYLOCATION = 4;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Map map;

    @Before
    public void openMap() throws Exception {
        // Must run before the launch, so that Logo goes straight on to Map.
        ScreenWalker.setUpBehindRegister(tmp.getRoot());
        StubServer.start(8080);
        NetworkSetup.connectWifi();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ScreenWalker walker = new ScreenWalker(null);
        walker.launch(new Intent(RuntimeEnvironment.getApplication(), Logo.class));
        // Allows up to 30000 for the run from Logo to Map. The test stops here if Map never
        // appears.
        assertTrue(walker.run(Map.class, false, 30000, null));
        map = (Map) walker.current();
    }

    @After
    public void tearDown() {
        StubServer.stop();
        // The service exists only if a request was made, so it is freed only in that case.
        if (HTTPService.serviceExisted()) {
            HTTPService.getService().freeService();
        }
    }

    @Test
    public void theCdmaBaseStationsPlaceMakesItsNearestPoiTheStart() throws Exception {
        TelephonyManager tm = (TelephonyManager) map.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_CDMA);
        shadowOf(tm).setSimOperator("46003");
        CdmaCellLocation cell = new CdmaCellLocation();
        // a base station 30 m from Tian'anmen, in units of 0.25 s
        cell.setCellLocationData(7, (int) (39.9090 * 14400), (int) (116.3975 * 14400), 13824, 1);
        shadowOf(tm).setCellLocation(cell);
        final String located = map.getString(R.string.toast_networklocation);

        shadowOf(map).clickMenuItem(MENU_MYLOCATION);
        // The toast is produced after the network reply arrives, so the test waits for it instead
        // of reading it at once.
        NetworkSetup.await(() -> located.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(located, ShadowToast.getTextOfLatestToast());
        GaoCoordinate centre = new GaoCoordinate(0, 0);
        MapObject.getObject().getMapCenter(centre);
        // The centre is expected at exactly TIANANMEN's data-set coordinates (116397500,
        // 39908700), not at the cell's raw latitude 39.9090.
        assertEquals(116397500, centre.getLongitude());
        assertEquals(39908700, centre.getLatitude());
    }

    @Test
    public void aGsmCellAloneGivesAPlaceAndAnotherCellAnother() throws Exception {
        TelephonyManager tm = (TelephonyManager) map.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_GPRS);
        shadowOf(tm).setNetworkOperator("46000");
        final String located = map.getString(R.string.toast_networklocation);
        int[][] places = new int[2][];
        for (int cid = 0; cid < 2; cid++) {
            GsmCellLocation cell = new GsmCellLocation();
            // Two cells in the same area, with ids 27001 and 27002.
            cell.setLacAndCid(4113, 27001 + cid);
            shadowOf(tm).setCellLocation(cell);
            // Cleared before each click, so the wait cannot be satisfied by the toast from the
            // previous round.
            ShadowToast.reset();
            shadowOf(map).clickMenuItem(MENU_MYLOCATION);
            // Accepts the failure toast as well, so the wait ends either way. The next assertion
            // then requires the success toast.
            NetworkSetup.await(() -> located.equals(ShadowToast.getTextOfLatestToast())
                    || "无法获取到经纬度！".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(located, ShadowToast.getTextOfLatestToast());
            GaoCoordinate centre = new GaoCoordinate(0, 0);
            MapObject.getObject().getMapCenter(centre);
            places[cid] = new int[] { centre.getLongitude(), centre.getLatitude() };
        }
        // The two cells must place the map at different points.
        assertFalse(java.util.Arrays.equals(places[0], places[1]));
    }

    @Test
    public void withNeitherCellNorWifiTheServerFindsNoPlace() throws Exception {
        // No cell location is set and there is no Wi-Fi scan data, so the reply must be the
        // failure toast.
        shadowOf(map).clickMenuItem(MENU_MYLOCATION);
        NetworkSetup.await(() -> "无法获取到经纬度！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("无法获取到经纬度！", ShadowToast.getTextOfLatestToast());
    }
}
