/*
 * Drives the feedback screens under Robolectric against a local HTTP server on port 8080, which is
 * started before each test and stopped after. setUp points the app at a fresh temporary folder,
 * clears the static NetLogcat instance, starts the server and connects Wi-Fi; tearDown stops the
 * server and frees the HTTPService if one exists. The helpers build on each other: clickRow picks
 * a menu row by its shown text, open reaches the Feedback menu from wherever the walker stands,
 * report fills and sends a form, and history waits until the history list has groups. Server
 * replies arrive later than the clicks that ask for them, so checks on toasts, list contents and
 * detail text wait through NetworkSetup.await first.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.autonavi.xmgd.logcat.NetLogcat;
import com.autonavi.xmgd.middleware.app.App;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import stubserver.StubServer;

/** The feedback screens: reports typed in are sent to the stand-in server, which answers history and detail. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackScreensTest {

    /**
     * A new folder for each test, handed to setUpBehindLogo as the root for app data, so saved
     * reports and logs from one test are not seen by the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Tracks the screen currently driven; launch starts one, and run waits for the named screen to
     * be in front.
     */
    private final ScreenWalker walker = new ScreenWalker(null);

    @Before
    public void setUp() throws Exception {
        // Runs before the log reset and server start, so the data folder is already this test's
        // own when anything first touches it.
        ScreenWalker.setUpBehindLogo(tmp.getRoot());
        // the error log fixes its file when first used, maybe under an earlier test's data folder
        ReflectionHelpers.setStaticField(NetLogcat.class, "instance", null);
        // The same port is posted to directly in
        // aDetailWithAnErrorTypeTheAppDoesNotKnowIsStillShown; stopping it in tearDown lets the
        // next test bind it again.
        StubServer.start(8080);
        NetworkSetup.connectWifi();
    }

    @After
    public void tearDown() {
        StubServer.stop();
        // Frees the service only when one was created, leaving none behind for the next test.
        if (HTTPService.serviceExisted()) {
            HTTPService.getService().freeService();
        }
    }

    /**
     * Matches rows by the text the adapter renders rather than by position, building each row view
     * fresh with getView(i, null, list); a title with no row fails the test with its text.
     */
    private void clickRow(Activity menu, int title) {
        ListView list = (ListView) menu.findViewById(R.id.list_listactivity);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView text = (TextView) adapter.getView(i, null, list).findViewById(R.id.item_text_listactivity);
            if (text.getText().toString().equals(context.getString(title))) {
                // The shadow's item click reaches the list's click listener just as a tap on row i
                // would.
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no row " + context.getString(title));
    }

    /** Picks a row of the feedback menu, going back to it from a feedback screen as its Back key does. */
    private Activity open(int row, Class<? extends Activity> screen) {
        // Three cases: on a feedback form or the history, Back returns to the menu; on any other
        // screen the menu is launched fresh; already on the menu, nothing is done. After report
        // the walker sits on GeneralFeedback, so history() first goes Back.
        Activity current = walker.current();
        if (current instanceof GeneralFeedback || current instanceof FeedbackHistory) {
            current.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(walker.run(Feedback.class, false, 5000, null));
        } else if (!(current instanceof Feedback)) {
            walker.launch(new Intent(context, Feedback.class));
        }
        clickRow(walker.current(), row);
        assertTrue(walker.run(screen, false, 5000, null));
        return walker.current();
    }

    /**
     * The assertEquals after the wait shows both the expected and the latest toast text when they
     * differ.
     */
    private void awaitToast(int text) throws Exception {
        final String s = context.getString(text);
        NetworkSetup.await(() -> s.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(s, ShadowToast.getTextOfLatestToast());
    }

    /** Types a problem into the software or e-eye form and sends it. */
    private void report(int row, String problem) throws Exception {
        // Both the software and the electronic-eye rows open GeneralFeedback; the row clicked
        // decides which kind of report is sent.
        Activity form = open(row, GeneralFeedback.class);
        ((EditText) form.findViewById(R.id.entry_detail)).setText(problem);
        form.findViewById(R.id.up).performClick();
        awaitToast(R.string.feedback_committed);
    }

    /**
     * Only usable when the history holds at least one group, since it waits for a nonzero count;
     * an empty history is checked through its toast instead.
     */
    private ExpandableListView history() throws Exception {
        final ExpandableListView list = (ExpandableListView) open(R.string.feedback_history, FeedbackHistory.class)
                .findViewById(R.id.list);
        NetworkSetup.await(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        return list;
    }

    @Test
    public void aSoftwareProblemIsSentAndAnEmptyOneRefused() throws Exception {
        // A detail of only a newline counts as empty: the feedback_notnull toast appears and
        // nothing is sent.
        Activity form = open(R.string.feedback_software, GeneralFeedback.class);
        ((EditText) form.findViewById(R.id.entry_detail)).setText("\n");
        form.findViewById(R.id.up).performClick();
        assertEquals(context.getString(R.string.feedback_notnull), ShadowToast.getTextOfLatestToast());
        // No dialog shows at all, so the refusal comes before any waiting dialog or request.
        assertFalse(ShadowDialog.getShownDialogs().size() > 0);

        ((EditText) form.findViewById(R.id.entry_detail)).setText("导航时地图不刷新");
        form.findViewById(R.id.up).performClick();
        // Right after the click the latest dialog is the waiting one, still showing, because the
        // reply has not arrived yet; it is gone once the committed toast shows.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        awaitToast(R.string.feedback_committed);
        assertFalse(wait.isShowing());
    }

    @Test
    public void aPoiErrorIsListedInTheHistoryAndItsDetailShown() throws Exception {
        // Reaches the POI form through DataFeedbackList instead of the Feedback menu.
        clickRow(walker.launch(new Intent(context, DataFeedbackList.class)), R.string.feedback_poi);
        assertTrue(walker.run(DataFeedback.class, false, 5000, null));
        Activity form = walker.current();
        ((EditText) form.findViewById(R.id.name_edit)).setText("北京饭店");
        ((EditText) form.findViewById(R.id.addr_edit)).setText("东长安街33号");
        ((EditText) form.findViewById(R.id.tel_edit)).setText("010-65137766");
        ((Spinner) form.findViewById(R.id.err_type_spinner)).setSelection(2);
        // Name, address, phone and error type are filled but the detail is empty, so this first
        // send is refused with feedback_fill_notfull.
        form.findViewById(R.id.up).performClick();
        assertEquals(context.getString(R.string.feedback_fill_notfull), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.entry_detail)).setText("电话已改");
        form.findViewById(R.id.up).performClick();
        awaitToast(R.string.feedback_committed);

        // History groups are Map.Entry items keyed by the category title; the POI report files
        // under feedback_err_data.
        ExpandableListView list = history();
        assertEquals(context.getString(R.string.feedback_err_data),
                ((java.util.Map.Entry<?, ?>) list.getExpandableListAdapter().getGroup(0)).getKey());
        // Expanding and then idling the looper lays out the child rows, so (group 0, child 0) maps
        // to a flat position, 1 here since group 0's header is position 0.
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        assertTrue(walker.run(FeedbackDetail.class, false, 5000, null));
        final TextView info = (TextView) walker.current().findViewById(R.id.info);
        NetworkSetup.await(() -> info.getText().length() > 0);

        String text = info.getText().toString();
        assertTrue(text, text.contains("北京饭店"));
        assertTrue(text, text.contains("东长安街33号"));
        assertTrue(text, text.contains("010-65137766"));
        // Spinner position 2 was chosen above, so the third entry of poi_err_type must appear in
        // the detail text.
        assertTrue(text, text.contains(context.getResources().getStringArray(R.array.poi_err_type)[2]));
        assertTrue(text, text.contains("电话已改"));
        // A report just sent shows the feedback_status_no status.
        assertTrue(text, text.contains(context.getString(R.string.feedback_status_no)));
    }

    @Test
    public void aDetailWithAnErrorTypeTheAppDoesNotKnowIsStillShown() throws Exception {
        // Posts straight to the server, bypassing the app's form, with an errtype of 99 that the
        // test treats as one the app has no text for.
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:8080/naviservices/data").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("<opg><activitycode>0012</activitycode><imei>1</imei><type>0</type>"
                + "<name>北京饭店</name><errtype>99</errtype></opg>").getBytes("UTF-8"));
        // The \A delimiter makes the whole reply a single token.
        String reply = new Scanner(post.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        Intent detail = new Intent(context, FeedbackDetail.class);
        // (?s) lets .* match across line breaks, so the digits inside <id> are kept from a
        // multi-line reply; a reply without <id> passes through unchanged.
        detail.putExtra("id", reply.replaceAll("(?s).*<id>(\\d+)</id>.*", "$1")).putExtra("type", "0").putExtra("datatype", "0");
        final TextView info = (TextView) walker.launch(detail).findViewById(R.id.info);
        NetworkSetup.await(() -> info.getText().length() > 0);
        assertTrue(info.getText().toString(), info.getText().toString().contains("北京饭店"));
    }

    @Test
    public void clearingAHistoryGroupWaitsForTheServerAndRemovesIt() throws Exception {
        // A report sent from the feedback_camera row files under feedback_err_eye in the history.
        report(R.string.feedback_camera, "测速点位置不对");
        ExpandableListView list = history();
        assertEquals(context.getString(R.string.feedback_err_eye),
                ((java.util.Map.Entry<?, ?>) list.getExpandableListAdapter().getGroup(0)).getKey());

        // The clear button asks for confirmation first; only the positive button goes on to send
        // the request.
        list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the confirmation's work so the waiting dialog with feedback_plswait is up
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.feedback_plswait),
                ((TextView) wait.findViewById(R.id.message)).getText().toString());
        // The group is removed only after the server answers, and the waiting dialog is dismissed
        // by then.
        NetworkSetup.await(() -> list.getExpandableListAdapter().getGroupCount() == 0);
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        assertFalse(wait.isShowing());

        // With nothing left, opening the history gives the feedback_empty toast instead of a list.
        open(R.string.feedback_history, FeedbackHistory.class);
        awaitToast(R.string.feedback_empty);
    }

    @Test
    public void aReportTheServerDoesNotKnowIsRefusedAndLogged() throws Exception {
        Intent detail = new Intent(context, FeedbackDetail.class);
        // An id, type and empty datatype the server does not know, so the detail request fails.
        detail.putExtra("id", "99").putExtra("type", "2").putExtra("datatype", "");
        Activity screen = walker.launch(detail);
        awaitToast(R.string.feedback_request_fail);
        // The failed request shows the feedback_request_fail toast and finishes the screen.
        assertTrue(screen.isFinishing());

        // The error log holds Java-serialized String objects, and this one is read back by
        // readObject; it lies in this test's folder because NetLogcat was reset in setUp.
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(App.NAVIDATA, "neterror.txt")));
        assertEquals("FeedbackDetail:0004\n", in.readObject());
        in.close();
    }

    @Test
    public void theServiceCentreIsCalledOnceConfirmed() {
        // The service centre row asks for confirmation; idling lets the dialog show before its
        // positive button is pressed.
        clickRow(walker.launch(new Intent(context, Feedback.class)), R.string.feedback_service_center);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The call is started through the application, so its shadow records the next started
        // activity.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4005550100", call.getDataString());
    }
}
