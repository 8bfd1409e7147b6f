/*
 * Starts the voice recognition demo as the launcher would and checks that a spoken request comes
 * back from the local stub server as a list of POIs. The request is a synthetic tone fed through
 * Robolectric's AudioRecord shadow. SpeechThenSilence is that microphone source, and
 * PrilarenVoiceSearchTest uses it too. The stub server serves the installed voice data on port 80
 * for each test and is stopped afterwards, and the audio source is cleared.
 */
package com.prilaren.VR_Demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import com.autonavi.xmgd.navigator.phone.moto.xt910.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import stubserver.StubServer;
import stubserver.VoiceServer;

@RunWith(RobolectricTestRunner.class)
public class VR_DemoActivityTest {

    /** The microphone: half a second of a 440 Hz tone, then silence. */
    public static class SpeechThenSilence implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Counts samples across reads, so the tone ends after 8000 samples in total however the
         * reads are split.
         */
        private int sample = 0;

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            for (int i = 0; i < size; i++, sample++) {
                // 8000 samples at 16 kHz is half a second; sample 4 gives 8000 times
                // sin(2π·440·4/16000), about 5099 after the cast.
                data[offset + i] = sample < 8000
                        ? (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000)) : 0;
            }
            // Always fills and reports the whole request, blocking or not.
            return size;
        }
    }

    @Before
    public void startServer() throws Exception {
        VoiceServer.install("stubs/data/autonavidata50");
        StubServer.start(80);
    }

    @After
    public void stopServer() {
        StubServer.stop();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void startedFromTheLauncherASpokenRequestShowsTheServersResultList() throws Exception {
        ShadowAudioRecord.setSource(new SpeechThenSilence());
        Context context = RuntimeEnvironment.getApplication();
        // Limited to this package so only its own launcher entries are listed.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        Intent start = null;
        // Keeps the demo's launcher entry and checks its label.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (info.activityInfo.name.equals(VR_DemoActivity.class.getName())) {
                start = new Intent(launcher).setClassName(context, info.activityInfo.name);
                assertEquals("语音识别演示", info.loadLabel(context.getPackageManager()).toString());
            }
        }
        // Fails if the demo is not registered as a launcher entry.
        assertNotNull(start);
        VR_DemoActivity activity = Robolectric.buildActivity(VR_DemoActivity.class, start).setup().get();

        activity.findViewById(R.id.btn_speak).performClick();

        TextView result = (TextView) activity.findViewById(R.id.vrlist);
        // Polls up to 1500 times 20 ms, about 30 seconds, for the server's reply to fill the text.
        for (int i = 0; i < 1500 && result.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // POIs of the ShangHaiPOI domain, one "name (lat ,lon)" a line
        String text = result.getText().toString();
        // The reply must hold latitudes of 31 point something and none of 39 point something.
        assertTrue(text, text.contains(" (31.") && !text.contains(" (39."));
    }
}
