/*
 * Sends speech features to the stub recognizer through FeaturePool and checks the reply. The test
 * fills an SProto with the recognizer's address, the domain, a 16 kHz sample rate and an n-best
 * count of 3, then starts the pool. It computes features from half a second of a synthetic tone
 * with PcmToFea, queues them and marks the end of input. The listener keeps the first reply line
 * and the disconnect code, and a latch lets the test thread wait for the disconnect.
 */
package com.controller.Http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prilaren.android.pcmtofea.PcmToFea;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import stubserver.VoiceServer;

@RunWith(RobolectricTestRunner.class)
public class FeaturePoolTest {

    @Before
    public void startServer() throws Exception {
        VoiceServer.install("stubs/data/autonavidata50");
        StubServer.start(80);
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void uploadedFeaturesGetTheRecognizersResultList() throws Exception {
        // One-element arrays let the anonymous listener write results that the test thread reads
        // after the latch opens.
        final CountDownLatch done = new CountDownLatch(1);
        final String[] response = new String[1];
        final int[] result = new int[1];
        FeaturePool.SProto proto = new FeaturePool.SProto();
        proto.m_szUrl = "http://speech.example/cgi-bin/cvs15.cgi";
        proto.m_szAppId = "VoiceGO!";
        proto.m_szDom = "ShangHaiPOI";
        proto.m_iSampRate = 16000;
        // The reply must hold exactly this many n-best entries.
        proto.m_iNum_Nbest = 3;
        FeaturePool pool = FeaturePool.createInstance(RuntimeEnvironment.getApplication(), proto,
                new FeaturePool.OnCommunicatingListener() {
                    public void onConnected(String szUrl, Object oExt) {
                    }

                    public int onResponse(String szUrl, URLConnection oConn, Object oExt) {
                        try {
                            // Only the first line is read; it holds the JSON reply.
                            response[0] = new BufferedReader(new InputStreamReader(oConn.getInputStream())).readLine();
                            return DISCON_CANCEL;
                        } catch (IOException e) {
                            return DISCON_IO_FAIL;
                        }
                    }

                    public void onDisconnected(String szUrl, int iRes, Object oExt) {
                        result[0] = iRes;
                        done.countDown();
                    }
                }, null);
        // The pool must start successfully before features are queued.
        assertTrue(pool.start(null));

        // half a second of a 440 Hz tone through the 16 kHz front end
        PcmToFea fea = PcmToFea.create(16000);
        fea.startWaveToFea();
        // 8000 samples at 16000 Hz is half a second; an amplitude of 8000 stays well inside the
        // short range.
        short[] pcm = new short[8000];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000));
        }
        fea.addSample(pcm);
        byte[] features = fea.getData();
        fea.close();
        // After the features are queued, markupNoMoreFeature marks the input as complete.
        pool.putFeature(features, features.length);
        pool.markupNoMoreFeature();

        // Waits at most 20 seconds, so a lost reply fails the test instead of hanging it.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(FeaturePool.OnCommunicatingListener.DISCON_FINISH, result[0]);
        JSONArray nbest = new JSONObject(response[0]).getJSONArray("nbest");
        assertEquals(3, nbest.length());
        // Each entry reads "name (lat ,lon)", so " (31." checks that the first one has a latitude
        // of 31 point something.
        assertTrue(nbest.getString(0), nbest.getString(0).contains(" (31."));
    }
}
