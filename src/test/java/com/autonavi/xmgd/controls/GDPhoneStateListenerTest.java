/*
 * Checks that an incoming call stops text-to-speech that is in the middle of playing and sets
 * Global.isPhoneCalling. An audio-data listener on the shadow AudioTrack signals that speech has
 * reached the audio output and then holds that audio thread until the test releases it, so
 * playback is still running when the shadow TelephonyManager switches to ringing. The ringing
 * state reaches the GDPhoneStateListener that was registered through TelephonyManager.listen. The
 * finally block releases the held thread, frees the TTS service and removes the static audio
 * listener whether or not the assertions passed.
 */
package com.autonavi.xmgd.controls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.autonavi.xmgd.global.Global;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.meltadex.tts.TtsService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class GDPhoneStateListenerTest {

    @Test
    public void ringingStopsTheSpeech() throws Exception {
        // Counted down on the first audio write, which shows playback really started rather than
        // only being queued.
        final CountDownLatch speaking = new CountDownLatch(1);
        // Opened only in the finally block, so the audio thread stays blocked through every
        // assertion.
        final CountDownLatch callTaken = new CountDownLatch(1);
        // holds the speech in the middle of its audio until the phone has rung
        ShadowAudioTrack.OnAudioDataWrittenListener track = new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack audioTrack, byte[] data, AudioFormat format) {
                speaking.countDown();
                try {
                    // The 5-second limit stops the audio thread from hanging if the finally block
                    // is never reached.
                    callTaken.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching the exception cleared.
                    Thread.currentThread().interrupt();
                }
            }
        };
        // Registered before play() so that the first write is caught; the registration is static
        // and is removed in finally.
        ShadowAudioTrack.addAudioDataListener(track);
        Context context = RuntimeEnvironment.getApplication();
        TtsService tts = TtsService.getService(context, "stubs/data/autonavidata50", App.TTSDATA,
                "/data/data/" + context.getPackageName() + "/");
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The listener has to be registered before the call state changes, or the ringing is never
        // delivered to it.
        tm.listen(new GDPhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
        try {
            tts.play(Tool.getBytes("前方五百米右转"));
            assertTrue(speaking.await(5, TimeUnit.SECONDS));
            assertTrue(tts.isPlaying());

            // The shadow passes the new state to the registered listeners, and the assertions
            // below follow with no looper idling in between.
            shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);

            assertFalse(tts.isPlaying());
            assertTrue(Global.isPhoneCalling);
        } finally {
            // Released first, so the blocked audio write can return before the service is freed.
            callTaken.countDown();
            tts.freeService();
            ShadowAudioTrack.removeAudioDataListener(track);
        }
    }
}
