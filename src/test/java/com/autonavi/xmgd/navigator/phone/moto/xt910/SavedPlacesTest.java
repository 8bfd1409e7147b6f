/*
 * Tests favourites, destination history and home, which the app stores in the copied data folder.
 * start prepares App as after Logo with a fixed search area and a new walker, and restart runs the
 * same setup on the same temporary folder, so only what was written to disk survives. Entries are
 * added through the screens or directly with PoiApply, then read back through the search menu and
 * the SearchResult list. Tests expand the list's first group to reach a row's detail and its
 * buttons.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.autonavi.xmgd.global.Global;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.utility.Tool;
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

import java.util.List;

/** Favourites, destination history and home: kept in the data folder, listed and changed. */
@RunWith(RobolectricTestRunner.class)
public class SavedPlacesTest {

    /**
     * Holds the data folder that restarts reuse within one test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private ScreenWalker walker;

    @Before
    public void setUp() throws Exception {
        // Copies the stub data and runs the setup that has to come before App.create.
        ScreenWalker.setUpBehindRegister(tmp.getRoot());
        start();
    }

    /** App as Logo leaves it before the map, with the search area the map's centre gives. */
    private void start() {
        // Cleared before create, so the singleton holds no POI or total from earlier.
        PoiSearchResult.getIntentance().destroy();
        assertTrue(App.getApp().create(context));
        Global.cache_Statu = context.getSharedPreferences("CACHE_STATUS", Context.MODE_PRIVATE);
        PoiSearchResult.getIntentance().setSearchAdmincode(110100);
        // A new walker has no current screen, so the next launch starts fresh.
        walker = new ScreenWalker(null);
    }

    /** The app starts again on the same data folder, with nothing kept in memory by the lists. */
    private void restart() throws Exception {
        // Copies the stub files over the same folder again; files the app wrote that are not in
        // the stub set stay as they are.
        ScreenWalker.setUpBehindRegister(tmp.getRoot());
        start();
    }

    /** Opens the search menu and picks the row titled with the string resource. */
    private void searchMenu(int title) {
        ScreenWalker.pickRow(walker.launch(new Intent(context, SearchPoi.class)), title);
    }

    /** Shows the result list with the first group expanded. */
    private List<String> listWithFirstRowOpen() {
        // The first group is expanded so its child row, with the favourite, edit and delete
        // buttons, is shown.
        assertTrue(walker.run(SearchResult.class, false, 5000, null));
        ((ExpandableListView) walker.current().findViewById(R.id.list_expandablelist)).expandGroup(0);
        // Lets the list lay out the expanded child before texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        return walker.report(walker.current(), null);
    }

    private List<String> searchResultsFor(String keyword) {
        Activity search = walker.launch(new Intent(context, GeneralSearch.class));
        ((AutoCompleteTextView) search.findViewById(R.id.edit_keyword)).setText(keyword);
        search.findViewById(R.id.btn_search).performClick();
        return listWithFirstRowOpen();
    }

    /**
     * Names go in as bytes through Tool.getBytes; the coordinates and admin code are the engine's
     * integer fields.
     */
    static POI poi(String name, int lon, int lat, int admin) {
        POI poi = new POI();
        poi.copyName(Tool.getBytes(name));
        poi.lLon = lon;
        poi.lLat = lat;
        poi.lAdminCode = admin;
        return poi;
    }

    private void answerLatestDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFavouriteAddedFromASearchResultSurvivesARestart() throws Exception {
        searchResultsFor("北京饭店");
        // The favourite button of the expanded result row saves the POI.
        walker.current().findViewById(R.id.favorite_poi).performClick();
        assertEquals(context.getString(R.string.toast_addfavosuccess), ShadowToast.getTextOfLatestToast());

        // The favourites are read back from the data folder, not from memory.
        restart();
        searchMenu(R.string.title_name_favorite);
        List<String> texts = listWithFirstRowOpen();

        assertTrue(texts.contains("北京饭店"));
        assertTrue(texts.contains("北京市东城区东长安街33号"));
        assertEquals(1, PoiSearchResult.getIntentance().getTotalNumber());
    }

    @Test
    public void aChildRowShowsTheAreaOfItsOwnGroup() {
        // 北京饭店 (东城区) is listed first, 京伦饭店 (朝阳区) second; the list is then scrolled so that
        // the first row's detail is at the top, above the second row
        new PoiApply().addFavorite(poi("京伦饭店", 116446000, 39908000, 110105));
        new PoiApply().addFavorite(poi("北京饭店", 116410500, 39909300, 110101));
        searchMenu(R.string.title_name_favorite);
        assertTrue(walker.run(SearchResult.class, false, 5000, null));
        ExpandableListView list = (ExpandableListView) walker.current().findViewById(R.id.list_expandablelist);
        shadowOf(Looper.getMainLooper()).idle();
        list.expandGroup(0);
        // Flat position 0 is group 0's header and position 1 its expanded child, so the detail is
        // scrolled to the top.
        list.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        // findViewById returns the first match, the detail of group 0, whose admin code 110101 is
        // 东城区.
        assertEquals("东城区", ((TextView) walker.current().findViewById(R.id.area_favoritecontent)).getText().toString());
    }

    @Test
    public void aFavouriteIsEditedShownOnTheMapAndMadeStartAndDestination() {
        new PoiApply().addFavorite(poi("北京饭店", 116410500, 39909300, 110101));
        searchMenu(R.string.title_name_favorite);
        listWithFirstRowOpen();
        Activity list = walker.current();

        list.findViewById(R.id.setStart_favorite).performClick();
        // Each getNextStartedActivity call takes one intent, so every button's own intent is
        // checked.
        assertEquals("com.autonavi.xmgd.action.setStart", shadowOf(list).getNextStartedActivity().getAction());
        list.findViewById(R.id.setDest_favorite).performClick();
        assertEquals("com.autonavi.xmgd.action.setDest", shadowOf(list).getNextStartedActivity().getAction());
        list.findViewById(R.id.view_favoritemap).performClick();
        Intent show = shadowOf(list).getNextStartedActivity();
        assertEquals("com.autonavi.xmgd.action.showMap", show.getAction());
        // The bundle names the screen that asked for the map.
        assertEquals(SearchResult.class.getName(), show.getBundleExtra("bundle").getString("activityName"));
        // Showing a favourite on the map puts it into PoiSearchResult.
        assertEquals("北京饭店", Tool.getString(PoiSearchResult.getIntentance().getPoi().szName));

        // A new result screen is launched from the same stored favourites.
        walker.launch(new Intent(context, SearchResult.class));
        listWithFirstRowOpen();
        walker.current().findViewById(R.id.edit_favorite).performClick();
        assertTrue(walker.run(FavoriteEdit.class, false, 5000, null));
        ((EditText) walker.current().findViewById(R.id.tel_edit)).setText("010-12345678");
        walker.current().findViewById(R.id.btn_poiedit_save).performClick();
        assertEquals(context.getString(R.string.toast_savesuccess), ShadowToast.getTextOfLatestToast());
        // Back from the editor; listWithFirstRowOpen then waits for the list again.
        walker.current().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertTrue(listWithFirstRowOpen().contains("010-12345678"));
    }

    @Test
    public void historyEntriesAreListedDeletedAndTheRestSurvivesARestart() throws Exception {
        // the map adds a destination to the history when it is set (MapOpera)
        new PoiApply().addHistory(poi("北京站", 116427000, 39903000, 110101));
        new PoiApply().addHistory(poi("天坛公园", 116410000, 39882000, 110101));
        searchMenu(R.string.title_name_history);
        List<String> texts = listWithFirstRowOpen();
        // The destination added last is listed first.
        assertTrue(texts.indexOf("天坛公园") < texts.indexOf("北京站"));

        // Deletes the first row, the newest entry, after the confirmation.
        walker.current().findViewById(R.id.delete_history).performClick();
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.toast_delsuccess), ShadowToast.getTextOfLatestToast());

        restart();
        searchMenu(R.string.title_name_history);
        texts = listWithFirstRowOpen();
        assertTrue(texts.contains("北京站"));
        assertFalse(texts.contains("天坛公园"));
    }

    @Test
    public void clearingTheFavouritesEmptiesTheList() throws Exception {
        new PoiApply().addFavorite(poi("北京饭店", 116410500, 39909300, 110101));
        new PoiApply().addFavorite(poi("北京站", 116427000, 39903000, 110101));
        searchMenu(R.string.title_name_favorite);
        assertTrue(walker.run(SearchResult.class, false, 5000, null));
        // The result screen's menu item with id 1 clears the favourites after a confirmation.
        shadowOf(walker.current()).clickMenuItem(1);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ((ExpandableListView) walker.current().findViewById(R.id.list_expandablelist)).getExpandableListAdapter().getGroupCount());

        restart();
        // After the restart, the stored favourites are also empty.
        assertEquals(0, PoiSearchResult.getIntentance().searchFavorite());
    }

    @Test
    public void goHomeSetsTheSavedHomeAsDestination() throws Exception {
        // With no home saved, the go-home row only shows a toast.
        searchMenu(R.string.menu_gohome);
        assertEquals(context.getString(R.string.toast_sethomefirst), ShadowToast.getTextOfLatestToast());
        // the map sets home from its current point (MapOpera)
        new PoiApply().setHome(poi("北京站", 116427000, 39903000, 110101));

        restart();
        searchMenu(R.string.menu_gohome);

        // With a home saved, go-home starts the setDest action from the application.
        assertEquals("com.autonavi.xmgd.action.setDest", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertEquals("北京站", Tool.getString(PoiSearchResult.getIntentance().getPoi().szName));
    }
}
