/*
 * Runs the position-SMS flow under Robolectric: a text composed from a POI and a picked contact,
 * sent and received positions listed, and a listed one turned into a navigation destination. setUp
 * gives each test a fresh data root and App, a newly built PositionSmsManager with no stored
 * records, and a station record made from the POI at fixed coordinates. Sent texts are read back
 * through Robolectric's SmsManager shadow. Received ones are injected as a raw PDU broadcast.
 * Destinations are checked through the PoiSearchResult singleton.
 */
package com.autonavi.xmgd.toolbox.positionsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.navigator.phone.moto.xt910.Map;
import com.autonavi.xmgd.navigator.phone.moto.xt910.PoiApply;
import com.autonavi.xmgd.navigator.phone.moto.xt910.PoiSearchResult;
import com.autonavi.xmgd.navigator.phone.moto.xt910.R;
import com.autonavi.xmgd.navigator.phone.moto.xt910.ScreenWalker;
import com.meltadex.mek.POI;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

/** Position SMS: sent from the map's current point, received, listed, and set as destination. */
@RunWith(RobolectricTestRunner.class)
public class PositionSmsTest {

    /** The device's contacts: one contact (id 7, 张三) with one phone number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns one row whatever its selection; MatrixCursor rejects a row whose
            // length differs from the projection, so a phone query must ask for one column and any
            // other query for two.
            MatrixCursor c = new MatrixCursor(projection);
            // Phone lookups are told apart by "phones" in the URI; every other query is answered
            // as the contact itself.
            if (uri.toString().contains("phones")) {
                c.addRow(new Object[] { "13800000001" });
            } else {
                // Values are placed by position: the id first, then the display name.
                c.addRow(new Object[] { 7, "张三" });
            }
            return c;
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
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final ScreenWalker walker = new ScreenWalker(null);
    /**
     * Rebuilt in setUp for each test; its phone number is set only by the test that sends it
     * directly.
     */
    private PosSMSPOI station;

    @Before
    public void setUp() throws Exception {
        ScreenWalker.setUpBehindRegister(tmp.getRoot());
        assertTrue(App.getApp().create(context));
        // the manager registers its SMS receiver with the application it is built in
        ReflectionHelpers.setStaticField(PositionSmsManager.class, "instance", null);
        // Empties the stored records so that get(0) below is this test's own record.
        PositionSmsManager.getService().clearPosSMS();
        // the map centre at 北京站, as MapOpera.getPosSms makes it
        POI poi = new PoiApply().getPoiFromCoord(116427000, 39903000);
        station = PositionSmsManager.getService().getSmsPoiFromPoi(poi);
    }

    @Test
    public void posSmsSendTextsThePositionToAPickedContact() throws Exception {
        // Registers Contacts under the contacts authority so the activity's lookups reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Intent fromMap = new Intent(context, PosSmsSend.class).putExtra("possmspoi", station)
                .putExtra("backactivity", Map.class.getName());
        Activity send = walker.launch(fromMap);
        Button contact = (Button) send.findViewById(R.id.contact_sendpossms);
        contact.performClick();
        // The contact button starts a picker for a result; its reply is faked with the URI of
        // contact 7.
        Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
        Uri picked = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The lookup may finish later, so this polls up to 250 times 20 ms, five seconds, idling
        // the main looper to deliver posted updates.
        for (int i = 0; i < 250 && !"张三".equals(contact.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("13800000001", ((EditText) send.findViewById(R.id.number_sendpossms)).getText().toString());
        send.findViewById(R.id.possms_send).performClick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("13800000001", sms.getDestinationAddress());
        // The text carries "(autonavi)", then the POI name, longitude and latitude, separated by
        // commas.
        assertEquals("(autonavi)" + station.getPpoiName() + "," + station.getLongitude() + "," + station.getLatitude(), sms.getText());
        // Sending also stores a record tagged as sent, with the picked contact's name.
        PosSMSPOI record = PositionSmsManager.getService().getPosSMSList().get(0);
        assertEquals("张三", record.getContactName());
        assertEquals(PosSMSPOI.SMSPOI_SEND, record.getType());
    }

    @Test
    public void aSentPositionIsListedAndSetAsDestination() {
        station.setPhoneNumber("13800000001");
        // Sending straight through the manager stores the record that the list activity then
        // shows.
        PositionSmsManager.getService().sendPositionSMS(station);
        Activity list = walker.launch(new Intent(context, PositionSmsActivity.class));
        ExpandableListView view = (ExpandableListView) list.findViewById(R.id.list_possms);
        ExpandableListAdapter adapter = view.getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        // The group and child views are built directly from the adapter, without laying out the
        // list.
        View group = adapter.getGroupView(0, false, null, view);
        assertEquals(station.getPpoiName(), ((TextView) group.findViewById(R.id.item_name_possms)).getText().toString());
        View child = adapter.getChildView(0, 0, true, null, view);
        child.findViewById(R.id.setDest_possms).performClick();
        assertEquals("com.autonavi.xmgd.action.setDest", shadowOf(list).getNextStartedActivity().getAction());
        POI dest = PoiSearchResult.getIntentance().getPoi();
        // The destination's name is a byte field, decoded with Tool.getString before comparing.
        assertEquals(station.getPpoiName(), Tool.getString(dest.szName));
        assertEquals(station.getLongitude(), dest.lLon);
        assertEquals(station.getLatitude(), dest.lLat);
    }

    @Test
    public void aReceivedPositionTextIsListed() throws Exception {
        byte[] pdu = deliverPdu("13800000002", "(autonavi)北京站,116427000,39903000");
        // Broadcast as the system would deliver it, with the PDU under "pdus"; idling the looper
        // lets the receiver registered for this application handle it.
        context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu }));
        shadowOf(Looper.getMainLooper()).idle();
        PosSMSPOI record = PositionSmsManager.getService().getPosSMSList().get(0);
        assertEquals("北京站", record.getPpoiName());
        assertEquals("13800000002", record.getPhoneNumber());
        assertEquals(PositionSmsManager.FLAG_RECIEVE, record.getType());
    }

    /** A GSM SMS-DELIVER PDU with a UCS-2 body, as the radio hands it to the system. */
    private static byte[] deliverPdu(String from, String text) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(0x00); // no service centre address
        out.write(0x04); // SMS-DELIVER, no more messages
        // The address length counts digits, not bytes: 11 for "13800000002".
        out.write(from.length());
        out.write(0x81);
        // Digits go two to a byte, low nibble first, and an odd count pads the last high nibble
        // with 0xF, so "13800000002" starts with 0x31 and ends with 0xF2; only digits 0 to 9
        // encode correctly.
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | (from.charAt(i) - '0'));
        }
        out.write(0x00); // protocol identifier
        out.write(0x08); // UCS-2
        out.write(new byte[] { 0x62, 0x21, 0x61, 0x21, 0x43, 0x65, 0x23 }, 0, 7); // 2026-12-16 12:34:56 +08:00
        // UCS-2 text is written as UTF-16BE: the 32 characters of the sample text make 64 bytes.
        byte[] body = text.getBytes(java.nio.charset.Charset.forName("UTF-16BE"));
        // The user data length is a single byte counting octets, and write keeps only its low 8
        // bits, so the body must stay short enough for one byte.
        out.write(body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }
}
