/*
 * Tests the map's current-point menu, whose items act on the point at the map centre, and its
 * options menu. Each test gets a fresh data folder and an opened Map from MapRouteTest.openMap,
 * and the map is closed again after the test. Most tests follow the same pattern: move the map to
 * a coordinate, open the menu through pick, tap one titled row, then check the toast, the stored
 * counts, the route nodes or the activity started next. The Contacts provider answers the contact
 * lookups made after a contact is picked and keeps the values of the last update it received, so
 * the tests can check them.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.xmgd.contact.ContactsTool;
import com.autonavi.xmgd.controls.ASEUserPoiExManage;
import com.autonavi.xmgd.middleware.app.Setting;
import com.autonavi.xmgd.middleware.map.GaoCoordinate;
import com.autonavi.xmgd.middleware.map.MapObject;
import com.autonavi.xmgd.middleware.map.PathObject;
import com.autonavi.xmgd.toolbox.gpscamera.CameraPreview;
import com.autonavi.xmgd.toolbox.positionsms.PosSmsSend;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The current-point menu and the options menu of the map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class MapMenuTest {

    /** Map's option menu item ids */
    private static final int MENU_ROUTESMANAGE = 0, MENU_SEARCHPOI = 1, MENU_MAINMENU = 2, MENU_REALTRAFFIC = 3;

    /** 北京站 in the data set */
    private static final GaoCoordinate STATION = new GaoCoordinate(116427000, 39903000);

    /**
     * A new folder for each test. openMap uses it as the app's data root, so favourites, cameras
     * and saved routes from one test do not reach the next one.
     */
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
        // Directory given to the walker for the screens it reports during these tests.
        walker = new ScreenWalker(new File("target/screens/menu"));
        map = MapRouteTest.openMap(walker, tmp.getRoot());
    }

    /** Opens the current-point menu and taps the item with that title. */
    private void pick(int titleId) {
        pick(map, titleId);
    }

    /**
     * Taps the current-point button, waits for its list dialog, then finds the row whose text
     * equals the string resource and clicks it. The test fails if no row matches. The looper is
     * idled after both clicks so the dialog exists before it is read and the item's work has run
     * before the caller checks anything.
     */
    static void pick(Map map, int titleId) {
        map.findViewById(R.id.current_point_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = findList(dialog.getWindow().getDecorView());
        String title = map.getString(titleId);
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh from the adapter instead of read from the list's children,
            // so rows outside the laid-out area are checked as well.
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.item_text_listactivity)).getText().toString())) {
                list.performItemClick(row, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no item " + title);
    }

    /**
     * Depth-first search of the view tree that returns the first ListView it finds, or null if the
     * tree has none.
     */
    static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    private void moveMapTo(GaoCoordinate c) {
        MapObject.getObject().moveTo(c);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the class of the next activity the map started, or null if nothing was started or
     * the intent names no component.
     */
    private Class<?> nextStarted() {
        Intent next = shadowOf(map).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : classOf(next);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded fails the test instead of being passed back as a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void toHereFromHereAndPassHerePlanTheRoute() {
        moveMapTo(STATION);
        // the current-point button's extra half is "to here"
        map.findViewById(R.id.current_point_right).performClick();
        // no GPS fix yet: the map asks whether to start from the car
        assertTrue(walker.run(Map.class, true, 2000, (owner, d, texts) -> DialogInterface.BUTTON_POSITIVE));
        walker.run(Map.class, false, 1500, null);
        // Planning from the car must fill the first path node.
        PathObject.PathNode[] nodes = MapObject.getObject().getPathObject().getPathNodeList();
        assertNotNull(nodes[0]);
        // A second point away from the station, used as the pass-here point.
        GaoCoordinate middle = new GaoCoordinate(116411000, 39914600);
        moveMapTo(middle);
        pick(R.string.list_passhere);
        walker.run(Map.class, false, 1500, null);
        // Counts the filled nodes. After the pass-here point is added to the planned route, three
        // are expected.
        int count = 0;
        for (PathObject.PathNode n : MapObject.getObject().getPathObject().getPathNodeList()) {
            count += n != null ? 1 : 0;
        }
        assertEquals(3, count);
        walker.report(map, null);
        moveMapTo(STATION);
        pick(R.string.list_fromhere);
        // "From here" places the car at the centre point, so reading the car centre should give
        // the station's coordinates exactly.
        GaoCoordinate car = new GaoCoordinate(0, 0);
        MapObject.getObject().getCarCenter(car);
        assertEquals(STATION.getLongitude(), car.getLongitude());
        assertEquals(STATION.getLatitude(), car.getLatitude());
    }

    @Test
    public void favouriteSafetyCameraAndHomeAreStored() {
        moveMapTo(STATION);
        // Counts are read before and after each item so the check does not depend on data left in
        // the shared singletons.
        int favourites = PoiSearchResult.getIntentance().getFavoriteCount();
        pick(R.string.list_stowfavorite);
        assertEquals(map.getString(R.string.toast_addfavosuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(favourites + 1, PoiSearchResult.getIntentance().getFavoriteCount());
        int cameras = ASEUserPoiExManage.getManage().getCount();
        pick(R.string.list_stowdsp);
        assertEquals(map.getString(R.string.toast_adddspsuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(cameras + 1, ASEUserPoiExManage.getManage().getCount());
        // Setting home is checked only by the toast and by PoiApply returning a home that is not
        // null.
        pick(R.string.list_sethome);
        assertEquals(map.getString(R.string.toast_sethomesuccess), ShadowToast.getTextOfLatestToast());
        assertNotNull(new PoiApply().getHome());
    }

    /** The device's contact list, holding one contact (id 7, 张三, raw contact 9) and recording updates. */
    public static class Contacts extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance. The tests read the last
         * updated values through the class. Each update replaces the previous copy.
         */
        static ContentValues updated;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.equals(ContactsContract.Data.CONTENT_URI)) { // his structured-name row
                MatrixCursor name = new MatrixCursor(new String[] { ContactsContract.Data._ID, ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.DISPLAY_NAME });
                name.addRow(new Object[] { 21, 9, "张三" });
                return name;
            }
            MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
            if (!uri.toString().contains("phone")) {
                c.addRow(new Object[] { 7, "张三" });
            }
            return c;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Keeps a copy of the values for the assertions and reports one row changed.
            updated = new ContentValues(values);
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void whereTheMapHasNoDataFavouriteAndSafetyCameraAreRefused() {
        // A point where the map has no data. Both stores must refuse, and the camera count must
        // stay unchanged.
        moveMapTo(new GaoCoordinate(100000000, 30000000));
        int cameras = ASEUserPoiExManage.getManage().getCount();
        pick(R.string.list_stowdsp);
        assertEquals(map.getString(R.string.toast_adddspfailure), ShadowToast.getTextOfLatestToast());
        assertEquals(cameras, ASEUserPoiExManage.getManage().getCount());
        pick(R.string.list_stowfavorite);
        assertEquals(map.getString(R.string.toast_addfavofailure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeAsContactTagsThePickedContactForTheContactList() {
        // Registers Contacts under the contacts authority so the map's queries and updates after
        // the pick reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        moveMapTo(STATION);
        pick(R.string.list_stowcontact);
        Intent pick = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        // Answers the pick with contact 7's URI, as the picker would.
        shadowOf(map).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The update marks the row with ContactsTool's field name in data_sync1 and stores the
        // point's longitude as text in data_sync2.
        assertEquals(ContactsTool.CONTACT_FIELDNAME, Contacts.updated.getAsString("data_sync1"));
        assertEquals(String.valueOf(STATION.getLongitude()), Contacts.updated.getAsString("data_sync2"));
    }

    @Test
    public void storeAsContactTagsTheNameRowOfThePickedContactsRawContact() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Cleared first, because a value left by the previous test would let the assertion pass
        // without any update.
        Contacts.updated = null;
        moveMapTo(STATION);
        pick(R.string.list_stowcontact);
        Intent pick = shadowOf(map).getNextStartedActivityForResult().intent;
        shadowOf(map).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // The updated row must belong to raw contact 9, the one named in the Data-table cursor,
        // not to contact id 7.
        assertEquals("9", Contacts.updated.getAsString(ContactsContract.Data.RAW_CONTACT_ID));
    }

    @Test
    public void smsPhotoAndFeedbackOpenTheirScreens() {
        moveMapTo(STATION);
        pick(R.string.list_sendSMS);
        assertEquals(PosSmsSend.class, nextStarted());
        pick(R.string.list_sendPIC);
        assertEquals(CameraPreview.class, nextStarted());
        moveMapTo(new GaoCoordinate(116411000, 39914600));
        pick(R.string.list_datafeedback);
        assertEquals(DataFeedbackList.class, nextStarted());
    }

    @Test
    public void theOptionsMenuOpensSearchRoutesMainMenuAndSwitchesTraffic() {
        // Each menu id is clicked in turn, and the activity it started is read off the queue
        // before the next click.
        shadowOf(map).clickMenuItem(MENU_SEARCHPOI);
        assertEquals(SearchPoi.class, nextStarted());
        shadowOf(map).clickMenuItem(MENU_ROUTESMANAGE);
        assertEquals(RoutesManage.class, nextStarted());
        shadowOf(map).clickMenuItem(MENU_MAINMENU);
        assertEquals(MainMenu.class, nextStarted());
        shadowOf(map).clickMenuItem(MENU_REALTRAFFIC);
        assertEquals(map.getString(R.string.toast_loadingrealdata), ShadowToast.getTextOfLatestToast());
        // The first real-traffic click shows the loading toast and sets the setting to 1. The
        // second click sets it back to 0.
        assertEquals(1, Setting.getObject().getValue(Setting.SETTING_REALTRAFFIC));
        shadowOf(map).clickMenuItem(MENU_REALTRAFFIC);
        assertEquals(0, Setting.getObject().getValue(Setting.SETTING_REALTRAFFIC));
    }
}
