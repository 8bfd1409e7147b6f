/*
 * Starts TtsService on the stub data set and checks that prompts come out as PCM written to an
 * AudioTrack, which Robolectric's shadow reports to a listener. The listener appends each write to
 * a shared buffer and wakes any waiter. speak waits for an earlier prompt to end, clears the
 * buffer, starts the prompt and waits for its first data. One test checks that a welcome prompt
 * yields audio, the other that two role settings give different audio for the same sentence.
 */
package com.meltadex.tts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;


import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.app.Setting;
import com.autonavi.xmgd.middleware.utility.Tool;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class TtsServiceTest {

    /**
     * Shared between the thread writing audio and the test thread; every access holds its monitor.
     */
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    private final ShadowAudioTrack.OnAudioDataWrittenListener track =
            new ShadowAudioTrack.OnAudioDataWrittenListener() {
                @Override
                public void onAudioDataWritten(AudioTrack audioTrack, byte[] data, AudioFormat format) {
                    synchronized (pcm) {
                        pcm.write(data, 0, data.length);
                        // Wakes speak's wait as soon as any data arrives.
                        pcm.notifyAll();
                    }
                }
            };
    private TtsService tts;

    @Before
    public void startService() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAudioTrack.addAudioDataListener(track);
        // as App.initTts starts it
        tts = TtsService.getService(context, "stubs/data/autonavidata50", App.TTSDATA,
                "/data/data/" + context.getPackageName() + "/");
        assertNotNull(tts);
    }

    @After
    public void freeService() {
        tts.freeService();
        ShadowAudioTrack.removeAudioDataListener(track);
    }

    private byte[] speak(String text) throws InterruptedException {
        // a prompt asked for while one still plays is dropped, as MapActivity's are
        for (int i = 0; i < 100 && tts.isPlaying(); i++) {
            // Waits up to 100 times 50 ms, five seconds, for an earlier prompt to finish.
            Thread.sleep(50);
        }
        synchronized (pcm) {
            // Reset and play happen under the lock, so no write lands between them; wait releases
            // the lock so the listener can append.
            pcm.reset();
            tts.play(Tool.getBytes(text));
            for (int i = 0; i < 100 && pcm.size() == 0; i++) {
                pcm.wait(50);
            }
            // Returns whatever arrived within the wait, possibly only the start of the prompt;
            // callers check its length or compare two such results.
            return pcm.toByteArray();
        }
    }

    @Test
    public void welcomePromptIsSpokenIntoTheAudioTrack() throws Exception {
        tts.setRole(1280, Setting.getObject().getValue(Setting.SETTING_ROLE));
        tts.setLanguage(0);

        assertTrue(speak("[z1]欢迎使用导航").length > 0);
    }

    @Test
    public void theRoleSettingChangesTheVoice() throws Exception {
        // The role is read from Setting, so changing it between prompts must change the voice:
        // roles 3 and 4 here.
        Setting.getObject().putValue(Setting.SETTING_ROLE, 3);
        byte[] first = speak("前方路口左转");
        Setting.getObject().putValue(Setting.SETTING_ROLE, 4);
        byte[] second = speak("前方路口左转");

        assertTrue(first.length > 0 && second.length > 0);
        assertFalse(Arrays.equals(first, second));
    }
}
