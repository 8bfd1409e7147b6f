/*
 * Drives the app's POI search screens under Robolectric through a ScreenWalker: it types a
 * keyword, presses search and checks the result screen's texts, the total in the PoiSearchResult
 * singleton and the keyword cache in shared preferences. setUp copies the stub data folder, sets
 * App up as after registration and clears the search result. Most tests then call behindLogo and
 * launch a search screen directly, while the first test walks from Logo through the map's menu.
 * The search helper reuses the walker's top screen when it is already of the asked class, so later
 * searches keep that screen's state.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.xmgd.global.Global;
import com.autonavi.xmgd.middleware.app.App;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The search jobs behind the map's search menu, each run on input typed into its screen. */
@RunWith(RobolectricTestRunner.class)
public class PoiSearchJobsTest {

    /**
     * Gives each test its own folder for the copied data set, so files written by one test do not
     * reach the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built anew for each test with no output folder, so report prints each screen's texts but
     * writes no screenshots.
     */
    private ScreenWalker walker;

    @Before
    public void setUp() throws Exception {
        // Points App.NAVIDATA at this test's copy of the data, which has to happen before App is
        // created in behindLogo.
        ScreenWalker.setUpBehindRegister(tmp.getRoot());
        // PoiSearchResult is a static singleton, so without this the total and admin code left by
        // an earlier test in the same JVM would carry over.
        PoiSearchResult.getIntentance().destroy();
        walker = new ScreenWalker(null);
    }

    /** App as Logo leaves it before the map: engines up, keyword caches open; Beijing searched. */
    private void behindLogo() {
        // create returns false on failure, which stops the test here rather than later inside a
        // screen.
        assertTrue(App.getApp().create(context));
        // Sets the same static preference handle that ScreenWalker.setUpBehindLogo sets, so
        // screens launched directly, skipping Logo, find it set.
        Global.cache_Statu = context.getSharedPreferences("CACHE_STATUS", Context.MODE_PRIVATE);
        // The city test relies on this starting value and checks that it becomes 440100 after a
        // city is picked.
        PoiSearchResult.getIntentance().setSearchAdmincode(110100);
    }

    /** Types the keyword into the search screen, presses search and waits for the result list. */
    private List<String> search(Class<? extends Activity> screen, String keyword) {
        // When the top screen is already of this class, as after back() or a city pick, it
        // searches there so that screen's state is kept; otherwise it launches a new one.
        return search(walker.current() != null && screen.isInstance(walker.current()) ? walker.current()
                : walker.launch(new Intent(context, screen)), keyword);
    }

    private List<String> search(Activity a, String keyword) {
        ((AutoCompleteTextView) a.findViewById(R.id.edit_keyword)).setText(keyword);
        // The click only starts the search; the result screen becomes current when walker.run
        // follows the activity the app started.
        a.findViewById(R.id.btn_search).performClick();
        // Gives the search up to 10 s of real time; a false here means SearchResult never came to
        // the top.
        assertTrue(walker.run(SearchResult.class, false, 10000, null));
        // The visible texts of the result screen, its list rows included, which the tests check
        // with contains and indexOf.
        return walker.report(walker.current(), null);
    }

    @Test
    public void generalSearchFromTheMapMenuListsTheMatchesAndKeepsTheKeyword() {
        // Full walk from the first screen, so Logo must hand over to Map within 30 s.
        walker.launch(new Intent(context, Logo.class));
        assertTrue(walker.run(Map.class, false, 30000, null));
        // The map's menu item with id 1 is expected to start SearchPoi.
        shadowOf(walker.current()).clickMenuItem(1);
        assertTrue(walker.run(SearchPoi.class, false, 5000, null));
        ListView list = (ListView) walker.current().findViewById(R.id.list_listactivity);
        shadowOf(list).performItemClick(0);
        assertTrue(walker.run(GeneralSearch.class, false, 5000, null));

        // GeneralSearch is already on top here, so the keyword goes into that walked-to screen.
        List<String> texts = search(GeneralSearch.class, "王府井");

        assertTrue(texts.contains("王府井百货大楼"));
        assertTrue(texts.contains("全聚德王府井店"));
        assertTrue(texts.contains("麦当劳王府井店"));
        // One group for each of the three names checked above.
        assertEquals(3, ((ExpandableListView) walker.current().findViewById(R.id.list_expandablelist)).getExpandableListAdapter().getGroupCount());
        // The successful keyword is stored under key "0" of the CACHE_GENERAL preferences.
        assertEquals("王府井", context.getSharedPreferences("CACHE_GENERAL", Context.MODE_PRIVATE).getString("0", null));
    }

    @Test
    public void anEmptyKeywordIsRefused() {
        behindLogo();
        GeneralSearch screen = (GeneralSearch) walker.launch(new Intent(context, GeneralSearch.class));
        ((AutoCompleteTextView) screen.findViewById(R.id.edit_keyword)).setText("\n");
        screen.findViewById(R.id.btn_search).performClick();

        // The refusal shows the hint string as a toast instead of starting a search.
        assertEquals(context.getString(R.string.hint_generalsearch), ShadowToast.getTextOfLatestToast());
        assertFalse(walker.run(SearchResult.class, false, 1000, null));
        // A refused keyword is not cached at all.
        assertEquals(0, context.getSharedPreferences("CACHE_GENERAL", Context.MODE_PRIVATE).getAll().size());
    }

    @Test
    public void addressSearchFindsTheDoorAddresses() {
        behindLogo();
        List<String> texts = search(Address.class, "帅府园");

        assertTrue(texts.contains("全聚德王府井店"));
        assertTrue(texts.contains("北京协和医院"));
        // Both door addresses found make the whole total of 2.
        assertEquals(2, PoiSearchResult.getIntentance().getTotalNumber());
    }

    @Test
    public void crossSearchFindsTheCrossing() {
        behindLogo();
        List<String> texts = search(Cross.class, "王府井大街");

        assertTrue(texts.contains("王府井大街与长安街交叉口"));
        assertEquals(1, PoiSearchResult.getIntentance().getTotalNumber());
    }

    @Test
    public void aroundSearchOfAMainClassListsItsPoisNearestFirst() {
        behindLogo();
        Activity classes = walker.launch(new Intent(context, AroundMainClass.class));
        // The main classes are listed as rows of the screen's list; the texts are collected before
        // any row is tapped.
        List<String> rows = walker.report(classes, null);
        assertTrue(rows.contains("住宿服务"));
        // the first class ("all classes") is not listed: row 3 is the fourth main class
        shadowOf((ListView) classes.findViewById(R.id.list_listactivity)).performItemClick(3);
        assertTrue(walker.run(SearchResult.class, false, 5000, null));

        List<String> texts = walker.report(walker.current(), null);
        // Rows come in result order, so the first index is the nearer POI.
        assertTrue(texts.indexOf("北京饭店") < texts.indexOf("京伦饭店"));
        assertEquals(2, PoiSearchResult.getIntentance().getTotalNumber());
    }

    @Test
    public void aroundSearchOfASubClassGoesThroughTheSubClassList() {
        behindLogo();
        Activity classes = walker.launch(new Intent(context, AroundMainClass.class));
        // Row 0 leads to the sub-class list rather than straight to results.
        shadowOf((ListView) classes.findViewById(R.id.list_listactivity)).performItemClick(0);
        assertTrue(walker.run(AroundSubClass.class, false, 5000, null));
        // The first sub class starts the search around the point.
        shadowOf((ListView) walker.current().findViewById(R.id.list_listactivity)).performItemClick(0);
        assertTrue(walker.run(SearchResult.class, false, 5000, null));

        List<String> texts = walker.report(walker.current(), null);
        assertTrue(texts.indexOf("前门都一处烧麦馆") < texts.indexOf("全聚德王府井店"));
        assertFalse(texts.contains("中关村湘菜馆"));
    }

    @Test
    public void aCityChosenInCitySelectBecomesTheSearchArea() {
        behindLogo();
        GeneralSearch screen = (GeneralSearch) walker.launch(new Intent(context, GeneralSearch.class));
        // The area button starts CitySelect for a result; the request is taken from the screen's
        // own shadow.
        screen.findViewById(R.id.btn_area).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Drains the app's started-activity queue; otherwise the walker.run in search would find
        // CitySelect there and launch it on top.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // CitySelect is built by hand with the request intent, so that its result can be handed
        // back to the waiting screen below.
        CitySelect cities = Robolectric.buildActivity(CitySelect.class, request).setup().get();
        ExpandableListView list = (ExpandableListView) cities.findViewById(R.id.list_expandablelist);
        // every province of the data set, the last one (广东省) too
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        // With only group 2 expanded, flat positions 0 to 2 are the three group headers and
        // position 3 is group 2's first child, the city checked below.
        list.expandGroup(2);
        list.performItemClick(null, 3, 0);
        assertTrue(cities.isFinishing());
        // Delivers CitySelect's result code and intent to the search screen as the system would
        // after it finished.
        shadowOf(screen).receiveResult(request, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());

        assertTrue(((TextView) screen.findViewById(R.id.text_area)).getText().toString().contains("广州"));
        List<String> texts = search(GeneralSearch.class, "天河");
        assertTrue(texts.contains("天河城"));
        // The picked city replaced the 110100 that behindLogo set.
        assertEquals(440100, PoiSearchResult.getIntentance().getSearchAdminCode());
    }

    /** Opens the search menu (查找) and the screen of the row titled title. */
    private Activity fromSearchMenu(int title, Class<? extends Activity> screen) {
        // pickRow matches the row's visible text against the string resource and throws an
        // AssertionError if no row has it.
        ScreenWalker.pickRow(walker.launch(new Intent(context, SearchPoi.class)), title);
        assertTrue(walker.run(screen, false, 5000, null));
        return walker.current();
    }

    /** Back from the result list: the searching screen again. */
    private Activity back(Class<? extends Activity> screen) {
        // Back on the result list; the wanted search screen must then be on top within 5 s.
        walker.current().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(walker.run(screen, false, 5000, null));
        return walker.current();
    }

    @Test
    public void keyWordSearchFromTheSearchMenuListsTheMatches() {
        behindLogo();
        Activity keyWord = fromSearchMenu(R.string.title_name_keyword, KeyWord.class);
        List<String> texts = search(keyWord, "大学");
        assertTrue(texts.contains("北京大学"));
        assertTrue(texts.contains("清华大学"));
        assertEquals(2, PoiSearchResult.getIntentance().getTotalNumber());

        // The second search runs on the returned screen and must not keep the rows of the first.
        texts = search(back(KeyWord.class), "饭店");
        assertTrue(texts.contains("北京饭店"));
        assertTrue(texts.contains("京伦饭店"));
        assertFalse(texts.contains("北京大学"));
    }

    @Test
    public void spellSearchFromTheSearchMenuListsTheMatches() {
        behindLogo();
        Activity spell = fromSearchMenu(R.string.title_name_spell, Spell.class);
        // Spelling initials typed into the Spell screen.
        List<String> texts = search(spell, "ttgy");
        assertTrue(texts.contains("天坛公园"));
        assertEquals(1, PoiSearchResult.getIntentance().getTotalNumber());

        texts = search(back(Spell.class), "xd");
        assertTrue(texts.contains("西单大悦城"));
        assertTrue(texts.contains("西单超市"));
        assertFalse(texts.contains("天坛公园"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void inChineseTheGeneralSearchAlsoMatchesSpellingInitials() {
        behindLogo();
        // With no screen on top, a fresh GeneralSearch is launched.
        List<String> texts = search(GeneralSearch.class, "wfj");

        assertTrue(texts.contains("王府井百货大楼"));
        assertTrue(texts.contains("全聚德王府井店"));
        assertTrue(texts.contains("麦当劳王府井店"));
        assertEquals(3, PoiSearchResult.getIntentance().getTotalNumber());
    }
}
