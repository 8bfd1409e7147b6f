/*
 * Tests the account, online POI search, nearby search and favourites sync screens, with StubServer
 * answering on port 8080 and Wi-Fi connected by NetworkSetup. Each test launches a menu and picks
 * a row to reach its screen. It then drives the screen and waits with NetworkSetup.await on a
 * toast, a dialog message, the title count or a field's text, and asserts afterwards, since a wait
 * that times out raises no error by itself. The helpers act on walker.current(), so they work on
 * whichever screen the walker reached last. tearDown stops the server and frees HTTPService if one
 * was created.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.autonavi.xmgd.controls.GDTitle;
import com.autonavi.xmgd.networkapp.GDPageableListView;
import com.autonavi.xmgd.networkapp.HTTPService;
import com.autonavi.xmgd.networkapp.NetAroundActivity;
import com.autonavi.xmgd.networkapp.NetPoiActivity;
import com.autonavi.xmgd.networkapp.NetworkSetup;
import com.meltadex.mek.POI;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/** The account, online search and sync screens, answered by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OnlineScreensTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final ScreenWalker walker = new ScreenWalker(null);

    @Before
    public void setUp() throws Exception {
        // Prepares the app's data in the temporary folder, so the settings and favourites of one
        // test do not reach the next.
        ScreenWalker.setUpBehindLogo(tmp.getRoot());
        PoiSearchResult.getIntentance().setSearchAdmincode(110100);
        StubServer.start(8080);
        NetworkSetup.connectWifi();
    }

    @After
    public void tearDown() {
        StubServer.stop();
        // HTTPService exists only if a test created it; it is freed so the next test starts
        // without it.
        if (HTTPService.serviceExisted()) {
            HTTPService.getService().freeService();
        }
    }

    /** Opens the search menu and picks the row titled with the string resource. */
    private void searchMenu(int title, Class<? extends Activity> screen) {
        pickRow(walker.launch(new Intent(context, SearchPoi.class)), title, screen);
    }

    private void pickRow(Activity menu, int title, Class<? extends Activity> screen) {
        ScreenWalker.pickRow(menu, title);
        // Fails if the expected screen is not current within 5000 ms.
        assertTrue(walker.run(screen, false, 5000, null));
    }

    /**
     * Waits for the toast and then asserts it, which gives a clear message when the wait timed
     * out.
     */
    private void awaitToast(int text) throws Exception {
        final String s = context.getString(text);
        NetworkSetup.await(() -> s.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(s, ShadowToast.getTextOfLatestToast());
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The "shown/total" count in the title of an online search screen, once it reads as expected. */
    private String awaitCount(Activity screen, final String expected) throws Exception {
        final TextView count = ((GDTitle) screen.findViewById(R.id.title_netpoi)).getLeftView();
        NetworkSetup.await(() -> expected.equals(count.getText().toString()));
        return count.getText().toString();
    }

    /**
     * Waits for the name field, which the screen fills from the stored account after opening.
     */
    private String userName(final String expected) throws Exception {
        final EditText name = (EditText) walker.current().findViewById(R.id.user_name);
        NetworkSetup.await(() -> expected.equals(name.getText().toString()));
        return name.getText().toString();
    }

    /**
     * Works only while UserData is current, since it looks up that screen's fields and commit
     * button.
     */
    private void changeAccount(String name, String password) {
        ((EditText) walker.current().findViewById(R.id.user_name)).setText(name);
        ((EditText) walker.current().findViewById(R.id.user_password)).setText(password);
        walker.current().findViewById(R.id.user_commit).performClick();
    }

    /**
     * The reply arrives asynchronously, so this waits until an AlertDialog is the latest dialog
     * and showing, then reads its message.
     */
    private String awaitDialogMessage() throws Exception {
        NetworkSetup.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /** Opens the account screen from the main menu, going back to the menu as its Back key does. */
    private void openAccount() {
        // A second openAccount in a test leaves UserData with its Back key, as a user would, and
        // must land on MainMenu; otherwise MainMenu is launched fresh.
        Activity current = walker.current();
        if (current instanceof UserData) {
            current.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(walker.run(MainMenu.class, false, 5000, null));
        } else {
            walker.launch(new Intent(context, MainMenu.class));
        }
        pickRow(walker.current(), R.string.mainmenu_userdata, UserData.class);
    }

    @Test
    public void theAccountIsReadChangedAndReadBack() throws Exception {
        openAccount();
        assertEquals("", userName(""));
        changeAccount("driver@example.com", "");
        // No await here: an empty password is refused at once with a toast.
        assertEquals(context.getString(R.string.toast_nopsd), ShadowToast.getTextOfLatestToast());

        changeAccount("driver@example.com", "road66");
        // With a password the change goes to the server, and success comes back as a dialog.
        assertEquals(context.getString(R.string.dialog_message_modifysucess), awaitDialogMessage());

        openAccount();
        assertEquals("driver@example.com", userName("driver@example.com"));
        // Reopening the screen reads back the new name and the new password.
        assertEquals("road66", ((EditText) walker.current().findViewById(R.id.user_password)).getText().toString());
    }

    @Test
    public void anAddressAnotherDeviceHoldsIsAnsweredUserExists() throws Exception {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The device id is set before each change, so the second change comes from a different
        // device using the same address.
        shadowOf(tm).setDeviceId("860000000000001");
        openAccount();
        userName("");
        changeAccount("driver@example.com", "road66");
        assertEquals(context.getString(R.string.dialog_message_modifysucess), awaitDialogMessage());

        shadowOf(tm).setDeviceId("860000000000002");
        openAccount();
        userName("");
        changeAccount("driver@example.com", "other");
        // The second device is refused with the user-exists message.
        assertEquals(context.getString(R.string.dialog_message_user_exist), awaitDialogMessage());
    }

    @Test
    public void netPoiSearchListsTheCitysMatches() throws Exception {
        searchMenu(R.string.title_netpoi, NetPoiActivity.class);
        Activity screen = walker.current();
        assertTrue(walker.report(screen, null).contains("北京市"));
        screen.findViewById(R.id.btn_query_keyword).performClick();
        // With an empty keyword only a hint toast appears.
        assertEquals(context.getString(R.string.hint_netpoi), ShadowToast.getTextOfLatestToast());

        ((AutoCompleteTextView) screen.findViewById(R.id.actv_key_word)).setText("公园");
        screen.findViewById(R.id.btn_query_keyword).performClick();

        assertEquals("3/3", awaitCount(screen, "3/3"));
        List<String> texts = walker.report(screen, null);
        assertTrue(texts.contains("景山公园"));
        assertTrue(texts.contains("天坛公园"));
        assertTrue(texts.contains("北海公园"));
        // The keyword is cached in the CACHE_NETPOI preferences under key "0".
        assertEquals("公园", context.getSharedPreferences("CACHE_NETPOI", 0).getString("0", null));

        // another city, chosen as in the general search
        screen.findViewById(R.id.btn_query_city).performClick();
        // The city button starts CitySelect for a result. The same start is also recorded on the
        // application, and it is taken off here.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // CitySelect is built by hand from the request, and its result is later handed back to the
        // screen with receiveResult.
        CitySelect cities = Robolectric.buildActivity(CitySelect.class, request).setup().get();
        ExpandableListView list = (ExpandableListView) cities.findViewById(R.id.list_expandablelist);
        // Flat position 2 is the first child of group 1 while group 0 stays collapsed: group 0 is
        // at 0, group 1 at 1, its first child at 2.
        list.expandGroup(1);
        list.performItemClick(null, 2, 0);
        shadowOf(screen).receiveResult(request, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertTrue(((TextView) screen.findViewById(R.id.text_netpoi_city)).getText().toString().startsWith("上海"));
        ((AutoCompleteTextView) screen.findViewById(R.id.actv_key_word)).setText("外滩");
        screen.findViewById(R.id.btn_query_keyword).performClick();

        assertEquals("1/1", awaitCount(screen, "1/1"));
        assertTrue(walker.report(screen, null).contains("外滩"));
    }

    @Test
    public void netAroundSearchPagesItsAnswerNearestFirst() throws Exception {
        searchMenu(R.string.title_netaround, NetAroundActivity.class);
        Activity screen = walker.current();
        // The distance dialog's item 1 must become the button's text, the same entry as in the
        // around_distance array.
        screen.findViewById(R.id.btn_query_dis).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog distances = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(distances.getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getResources().getStringArray(R.array.around_distance)[1],
                ((TextView) screen.findViewById(R.id.btn_query_dis)).getText().toString());

        screen.findViewById(R.id.btn_query_keyword).performClick();
        // The first page shows 10 of the 23 results.
        assertEquals("10/23", awaitCount(screen, "10/23"));
        List<String> texts = walker.report(screen, null);
        // The entry named first must be listed above the one named second.
        assertTrue(texts.indexOf("中国银行东长安街支行") < texts.indexOf("北京饭店"));

        // the user scrolls to the end of the list and stops there
        @SuppressWarnings("unchecked")
        GDPageableListView<POI> list = (GDPageableListView<POI>) screen.findViewById(R.id.list_netpoi);
        // Selecting the last row and reporting the scroll as idle makes the list load the next
        // page, which brings the count to 20/23 and the groups to 20.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("20/23", awaitCount(screen, "20/23"));
        assertEquals(20, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void uploadedFavouritesComeBackOnDownload() throws Exception {
        // Two favourites: menu item 2 uploads them, item 1 with confirmation clears the list to 0,
        // and item 3 downloads them back as two groups.
        new PoiApply().addFavorite(SavedPlacesTest.poi("北京饭店", 116410500, 39909300, 110101));
        new PoiApply().addFavorite(SavedPlacesTest.poi("京伦饭店", 116446000, 39908000, 110105));
        searchMenu(R.string.title_name_favorite, SearchResult.class);
        shadowOf(walker.current()).clickMenuItem(2);
        awaitToast(R.string.toast_uploadsuccess);

        shadowOf(walker.current()).clickMenuItem(1);
        confirm();
        assertEquals(0, PoiSearchResult.getIntentance().getTotalNumber());
        shadowOf(walker.current()).clickMenuItem(3);
        awaitToast(R.string.toast_downloadsuccess);

        ExpandableListView list = (ExpandableListView) walker.current().findViewById(R.id.list_expandablelist);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        List<String> texts = walker.report(walker.current(), null);
        // Passing the texts as the message shows what was on screen when the assertion fails.
        assertTrue(texts.toString(), texts.contains("北京饭店"));
        assertTrue(texts.toString(), texts.contains("京伦饭店"));
    }
}
