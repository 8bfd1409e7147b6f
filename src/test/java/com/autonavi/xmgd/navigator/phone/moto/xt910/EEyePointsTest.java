package com.autonavi.xmgd.navigator.phone.moto.xt910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.autonavi.xmgd.controls.ASEUSERPOIEx;
import com.autonavi.xmgd.controls.ASEUserPoiExManage;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.networkapp.HTTPService;
import com.autonavi.xmgd.networkapp.NetworkSetup;
import com.meltadex.dog50.ASEUDHEAD;
import com.meltadex.dog50.ASESEARCHCOND;
import com.meltadex.dog50.DogEngine50;
import com.meltadex.dog50.wrapperASEUSERPOI;
import com.meltadex.mek.POI;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import stubserver.StubServer;

/** The user's e-eye points: listed, edited, deleted and cleared, and kept by the camera engine. */
@RunWith(RobolectricTestRunner.class)
public class EEyePointsTest {

    /**
     * Its root becomes the data folder prepared by setUpBehindLogo.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final ScreenWalker walker = new ScreenWalker(null);

    @Before
    public void setUp() throws Exception {
        ScreenWalker.setUpBehindLogo(tmp.getRoot());
        // The manager fixes its file's path when its class is first used, which in this shared
        // sandbox may have been under an earlier test's data folder.
        Field file = ASEUserPoiExManage.class.getDeclaredField("ASEUserPoiData");
        file.setAccessible(true);
        // The private static field is overwritten through reflection with the current NAVIDATA
        // path.
        file.set(null, App.NAVIDATA + "ASEUserPoiData");
        // The manager is destroyed after the path is changed; the tests then expect it to hold
        // only the points they add themselves.
        ASEUserPoiExManage.getManage().destroy();
    }

    /** Adds the road point nearest to lon/lat as the map's "add e-eye" does (MapOpera.addToDsp). */
    private int addFromMap(int lon, int lat) {
        // The stored point takes its name, town and coordinates from the POI found here, not from
        // the raw lon/lat.
        POI poi = new PoiApply().getPoiFromCoord(lon, lat);
        ASEUSERPOIEx point = new ASEUSERPOIEx();
        point.mASEUserPoi.copyAreaName(poi.szTown);
        point.mASEUserPoi.copyName(poi.szName);
        ASEUDHEAD head = new ASEUDHEAD();
        head.lLon = poi.lLon;
        head.lLat = poi.lLat;
        point.mASEUserPoi.copyASEUDHEAD(head);
        // Returns ADD_DSP_SUCCESS for a new point and ADD_DSP_REPEAT for one already stored at the
        // same place.
        return ASEUserPoiExManage.getManage().addASEUserPoi(point);
    }

    /** The camera engine's user points at lon/lat, as it finds them ahead of a car standing there. */
    private wrapperASEUSERPOI engineAt(int lon, int lat) {
        ASESEARCHCOND car = new ASESEARCHCOND();
        car.lLon = lon;
        car.lLat = lat;
        wrapperASEUSERPOI found = new wrapperASEUSERPOI();
        // The engine leaves wrapper null when it finds no user point, as the delete tests assert.
        DogEngine50.ASE_SearchUserData(car, found, null, null);
        return found;
    }

    private List<String> openList() {
        // Picks the e-eye row on the SearchPoi screen; the walker then waits up to 5000 ms for
        // DspManage to become current.
        ScreenWalker.pickRow(walker.launch(new Intent(context, SearchPoi.class)), R.string.title_name_dsp);
        assertTrue(walker.run(DspManage.class, false, 5000, null));
        ((ExpandableListView) walker.current().findViewById(R.id.list_expandablelist)).expandGroup(0);
        // Idling lets the expanded group's rows bind before their texts are collected.
        shadowOf(Looper.getMainLooper()).idle();
        return walker.report(walker.current(), null);
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPointFromTheMapIsListedAndItsSpeedLimitReachesTheCameraEngine() {
        assertEquals(ASEUserPoiExManage.ADD_DSP_SUCCESS, addFromMap(116411000, 39912000));
        // A second add at the same spot is rejected, so the engine still holds exactly one point.
        assertEquals(ASEUserPoiExManage.ADD_DSP_REPEAT, addFromMap(116411000, 39912000));
        assertEquals(1, engineAt(116411000, 39912000).wrapper.length);

        List<String> texts = openList();
        assertTrue(texts.contains("王府井大街"));
        assertTrue(texts.contains("东城区"));

        walker.current().findViewById(R.id.edit_dsp).performClick();
        assertTrue(walker.run(DspEdit.class, false, 5000, null));
        ((Spinner) walker.current().findViewById(R.id.type_dspedit)).setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        walker.current().findViewById(R.id.btn_dspedit_save).performClick();

        assertEquals(context.getString(R.string.toast_savesuccess), ShadowToast.getTextOfLatestToast());
        wrapperASEUSERPOI found = engineAt(116411000, 39912000);
        assertEquals(1, found.wrapper.length);
        assertEquals(3, found.wrapper[0].stPH.usType);
        assertEquals(60, found.wrapper[0].stPH.usSpeed);
    }

    @Test
    public void deletedAndClearedPointsLeaveTheCameraEngine() {
        addFromMap(116411000, 39912000);
        addFromMap(116397500, 39880000);
        openList();

        // the newest point is listed first
        walker.current().findViewById(R.id.delete_dsp).performClick();
        confirm();
        assertEquals(context.getString(R.string.toast_delsuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(null, engineAt(116397500, 39880000).wrapper);
        assertEquals(1, engineAt(116411000, 39912000).wrapper.length);

        // Menu item 1 clears every point once the dialog is confirmed.
        shadowOf(walker.current()).clickMenuItem(1);
        confirm();
        assertEquals(null, engineAt(116411000, 39912000).wrapper);
        assertEquals(0, ((ExpandableListView) walker.current().findViewById(R.id.list_expandablelist)).getExpandableListAdapter().getGroupCount());
        assertEquals(0, ASEUserPoiExManage.getManage().getList().size());
    }

    @Test
    public void anUploadedPointClearedHereComesBackByDownloadAndReachesTheCameraEngine() throws Exception {
        // Network access and a stub server on port 8080 stand in for the upload and download
        // service.
        NetworkSetup.connectWifi();
        StubServer.start(8080);
        try {
            addFromMap(116411000, 39912000);
            openList();
            walker.current().findViewById(R.id.upload_dsp).performClick();
            // Polls until the upload's success toast appears, because the upload finishes off the
            // main thread.
            NetworkSetup.await(() -> context.getString(R.string.toast_uploadsuccess).equals(ShadowToast.getTextOfLatestToast()));
            shadowOf(walker.current()).clickMenuItem(1);
            confirm();
            assertEquals(null, engineAt(116411000, 39912000).wrapper);

            // Menu item 3 downloads the uploaded points, bringing back the one that was cleared.
            shadowOf(walker.current()).clickMenuItem(3);
            NetworkSetup.await(() -> context.getString(R.string.toast_downloadsuccess).equals(ShadowToast.getTextOfLatestToast()));

            assertEquals(1, ASEUserPoiExManage.getManage().getList().size());
            assertEquals(1, engineAt(116411000, 39912000).wrapper.length);
        } finally {
            // Runs even when an assertion fails, so the HTTP service and the stub server do not
            // stay alive for later tests.
            HTTPService.getService().freeService();
            StubServer.stop();
        }
    }
}
