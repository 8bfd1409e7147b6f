/*
 * Checks that GoogleVoiceSearchService starts the GoogleVoiceSearch activity and that the phrases
 * the system recognizer returns to it reach the caller's listener in order. The test builds that
 * activity from the started intent and fakes the recognizer's reply, since Robolectric runs
 * neither by itself.
 */
package com.autonavi.xmgd.voicesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import com.autonavi.xmgd.middleware.voicesearch.IVoiceSearch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleVoiceSearchTest {

    @Test
    public void recognizedPhrasesReachTheListener() {
        final List<String> heard = new ArrayList<String>();
        // A plain activity stands in as the caller that asks for the search.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleVoiceSearchService.getService().startVoiceSearch(caller, new IVoiceSearch.IVoiceSearchResult() {
            @Override
            public void onReceiveResult(Iterator<String> keywords) {
                while (keywords.hasNext()) {
                    heard.add(keywords.next());
                }
            }
        });
        Intent started = shadowOf(caller).getNextStartedActivity();
        // Built from the intent the service started, so it gets the same extras.
        GoogleVoiceSearch search = Robolectric.buildActivity(GoogleVoiceSearch.class, started).setup().get();

        ShadowActivity.IntentForResult recognize = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognize.intent.getAction());
        Intent answer = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(Arrays.asList("天安门", "天坛")));
        // Faking the recognizer's reply runs the search activity's result handling, which hands
        // the phrases to the listener.
        shadowOf(search).receiveResult(recognize.intent, Activity.RESULT_OK, answer);

        assertEquals(Arrays.asList("天安门", "天坛"), heard);
        // The search activity finishes once the phrases are delivered.
        assertTrue(search.isFinishing());
    }
}
