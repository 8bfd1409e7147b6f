/*
 * Tests the navigation contacts: device contacts tagged through ContactsTool are listed with their
 * place and phone, one can become the destination or be untagged, and clearing the list untags all
 * of them while favourites stay. DeviceContacts, an in-memory SQLite ContentProvider, is
 * registered under the contacts authority so the app's queries and tag writes reach its contacts
 * and data tables. setUp registers it, prepares the app behind the logo, sets the search admin
 * code and inserts three contacts, each with a name row and a phone row. openContacts walks from
 * SearchPoi to SearchResult, expands the list and returns the texts on screen.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ExpandableListView;

import com.autonavi.xmgd.contact.ContactsTool;
import com.autonavi.xmgd.contact.ContactsTool5;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.meltadex.mek.POI;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Navigation contacts: the device's contacts tagged with the navigation group, listed and untagged. */
@RunWith(RobolectricTestRunner.class)
public class NaviContactsTest {

    /** The device's contacts provider: contacts, and their name and phone data rows. */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Created in memory in onCreate, so each registration starts with empty tables.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // contacts has one row per person. data has one row per name or phone, linked to its
            // person by contact_id and told apart by mimetype.
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, contact_id INTEGER,"
                    + " mimetype TEXT, display_name TEXT, data1 TEXT, data_sync1 TEXT, data_sync2 TEXT, data_sync3 TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any URI with more than one path segment is treated as a phone query. The mimetype
            // condition keeps only phone rows. For example, a data/phones URI has segments data
            // and phones: it queries the data table, phone rows only.
            if (uri.getPathSegments().size() > 1) { // data/phones
                selection = "mimetype = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' AND " + selection;
            }
            // The first path segment names the table, so contacts URIs read contacts and data URIs
            // read data.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(uri.getPathSegments().get(0), values, selection, args);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the given URI; SQLiteDatabase.insert returns -1 when the
            // insert fails.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(uri.getPathSegments().get(0), selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private final ScreenWalker walker = new ScreenWalker(null);

    @Before
    public void setUp() throws Exception {
        // Routes every resolver call on the contacts authority to DeviceContacts. It must come
        // before the person calls, which insert through the resolver.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        ScreenWalker.setUpBehindLogo(tmp.getRoot());
        // Sets PoiSearchResult's search admin code before any screen opens.
        PoiSearchResult.getIntentance().setSearchAdmincode(110100);
        // Three contacts, of which the tests tag only some, so an untagged one shows whether the
        // list filters.
        person(1, "张三", "13800000001");
        person(2, "李四", "13800000002");
        person(3, "王五", "13800000003");
    }

    /**
     * Writes one contacts row and two data rows under the same id. d is reused, so the phone row
     * keeps the name columns, and only mimetype and data1 change between the two inserts.
     */
    private void person(long id, String name, String phone) {
        ContentValues c = new ContentValues();
        c.put("_id", id);
        c.put("display_name", name);
        c.put("has_phone_number", 1);
        resolver.insert(ContactsContract.Contacts.CONTENT_URI, c);
        ContentValues d = new ContentValues();
        d.put("raw_contact_id", id);
        d.put("contact_id", id);
        d.put("display_name", name);
        d.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        resolver.insert(ContactsContract.Data.CONTENT_URI, d);
        d.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        d.put("data1", phone);
        resolver.insert(ContactsContract.Data.CONTENT_URI, d);
    }

    /** Tags the contact with the navigation group and a place, as the map stores a picked contact. */
    private void tag(String name, int lon, int lat) {
        // ContactsTool writes the tag through the resolver, so it lands in DeviceContacts. lon and
        // lat are passed as decimal strings.
        ContactsTool.getInstance().addContactFieldSdk(resolver, name, ContactsTool.CONTACT_FIELDNAME,
                String.valueOf(lon), String.valueOf(lat));
    }

    private List<String> openContacts() {
        // Picks the contacts row on the search menu; the list shows on SearchResult.
        ScreenWalker.pickRow(walker.launch(new Intent(context, SearchPoi.class)), R.string.title_contact);
        assertTrue(walker.run(SearchResult.class, false, 5000, null));
        ((ExpandableListView) walker.current().findViewById(R.id.list_expandablelist)).expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        return walker.report(walker.current(), null);
    }

    @Test
    public void taggedContactsAreListedWithTheirPlaceAndPhoneAndUntaggedOneByOne() {
        // The check runs first because tag goes through the ContactsTool instance, and this test
        // needs the ContactsTool5 subclass.
        assertTrue(ContactsTool.getInstance() instanceof ContactsTool5);
        // Tags the first and third contacts; the second stays untagged and must not be listed.
        tag("张三", 116397500, 39908700);
        tag("王五", 116461000, 39908500);

        List<String> texts = openContacts();
        assertTrue(texts.contains("张三"));
        assertTrue(texts.contains("13800000001"));
        // The place text comes from the tagged coordinates, not from the contact rows.
        assertTrue(texts.contains("东城区"));
        assertTrue(texts.contains("王五"));
        assertTrue(!texts.contains("李四"));

        // Setting the destination starts the setDest action and stores the contact's place as the
        // current POI, whose lLon equals the tagged lon 116397500.
        walker.current().findViewById(R.id.setDest_contact).performClick();
        assertEquals("com.autonavi.xmgd.action.setDest", shadowOf(walker.current()).getNextStartedActivity().getAction());
        assertEquals(116397500, PoiSearchResult.getIntentance().getPoi().lLon);

        // Deleting untags only the expanded contact, which leaves a total of 1, and that result is
        // the third contact.
        walker.current().findViewById(R.id.delete_contact).performClick();
        assertEquals(1, PoiSearchResult.getIntentance().getTotalNumber());
        assertEquals("王五", Tool.getString(PoiSearchResult.getIntentance().getResult()[0].szName));
    }

    @Test
    public void clearingTheContactsUntagsThemAllAndLeavesTheFavourites() {
        // A favourite is stored first so the test can show that clearing contacts leaves
        // favourites alone.
        POI favourite = new POI();
        favourite.copyName(Tool.getBytes("北京站"));
        new PoiApply().addFavorite(favourite);
        tag("张三", 116397500, 39908700);
        tag("李四", 116410000, 39882000);
        openContacts();

        // Menu item 1 plus the positive answer untags every listed contact: searchContact then
        // finds 0, and the favourite count stays 1.
        shadowOf(walker.current()).clickMenuItem(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, PoiSearchResult.getIntentance().searchContact(resolver));
        assertEquals(1, PoiSearchResult.getIntentance().getFavoriteCount());
    }
}
