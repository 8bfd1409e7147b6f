/*
 * Runs the Prilaren voice search against a local stub server. In one test the search screen,
 * opened from SearchPoi, records a synthetic tone; the server's reply is listed as POIs, and one
 * of them is set as destination. The other test feeds a reply string straight to the activity's
 * listener to check how its decimal coordinates become integer POI fields. setUp installs the
 * voice data under the test's data root and starts the stub server on port 80; tearDown stops it
 * and clears the microphone source so that no later test reads it.
 */
package com.autonavi.xmgd.voicesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.autonavi.xmgd.navigator.phone.moto.xt910.PoiSearchResult;
import com.autonavi.xmgd.navigator.phone.moto.xt910.R;
import com.autonavi.xmgd.navigator.phone.moto.xt910.ScreenWalker;
import com.autonavi.xmgd.navigator.phone.moto.xt910.SearchPoi;
import com.meltadex.mek.POI;
import com.prilaren.VR_Demo.VR_DemoActivityTest.SpeechThenSilence;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import stubserver.StubServer;
import stubserver.VoiceServer;

@RunWith(RobolectricTestRunner.class)
public class PrilarenVoiceSearchTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Returns the data folder into which the server's voice data is installed.
        File data = ScreenWalker.setUpBehindLogo(tmp.getRoot());
        VoiceServer.install(data.getPath());
        StubServer.start(80);
    }

    @After
    public void tearDown() {
        StubServer.stop();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void voiceSearchFromSearchPoiListsTheServersPois() throws Exception {
        SearchPoi searchPoi = Robolectric.buildActivity(SearchPoi.class).setup().get();
        // Picks the voice-search row by its title string.
        ScreenWalker.pickRow(searchPoi, R.string.title_voicesearch);
        Intent started = shadowOf(searchPoi).getNextStartedActivity();
        PrilarenVoiceSearch search = Robolectric.buildActivity(PrilarenVoiceSearch.class, started).setup().get();

        // The microphone source must be set before the click, so that recording reads the tone.
        ShadowAudioRecord.setSource(new SpeechThenSilence());
        search.findViewById(R.id.btn_search).performClick();

        ExpandableListView list = (ExpandableListView) search.findViewById(R.id.list_poi);
        // Polls up to 1500 times 20 ms, about 30 seconds, for the server round trip to fill the
        // list.
        for (int i = 0; i < 1500 && list.getExpandableListAdapter().getGroupCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // the data set's POIs of the ShangHaiPOI domain
        ExpandableListAdapter pois = list.getExpandableListAdapter();
        assertTrue(pois.getGroupCount() > 0);
        // One group is listed for each result PoiSearchResult holds.
        assertEquals(pois.getGroupCount(), PoiSearchResult.getIntentance().getTotalNumber());
        // Latitudes are in millionths of a degree, so integer division by 1000000 gives whole
        // degrees: 31229076 gives 31.
        assertTrue(PoiSearchResult.getIntentance().getResult()[0].lLat / 1000000 == 31);

        // and the user sets one as destination
        list.expandGroup(0);
        View detail = pois.getChildView(0, 0, true, null, list);
        detail.findViewById(R.id.setDest_voicepoi).performClick();
        assertEquals("com.autonavi.xmgd.action.setDest", shadowOf(search).getNextStartedActivity().getAction());
    }

    @Test
    public void aReplysSixDecimalCoordinatesAreStoredExactly() throws Exception {
        // Built without an intent, since only the listener is used.
        PrilarenVoiceSearch search = Robolectric.buildActivity(PrilarenVoiceSearch.class).setup().get();
        // mListener is private, so reflection fetches it to inject a reply without a server.
        Field listener = PrilarenVoiceSearch.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((PrilarenVoiceSearchService.IVoiceSearchListener) listener.get(search))
                .onReceiveResult("{\"nbest\":[\"People's Square (31.229076 ,121.473701)\"]}");

        POI poi = PoiSearchResult.getIntentance().getResult()[0];
        // The reply gives latitude first: 31.229076 is stored as 31229076 and 121.473701 as
        // 121473701, with no rounding loss.
        assertEquals(31229076, poi.lLat);
        assertEquals(121473701, poi.lLon);
    }
}
