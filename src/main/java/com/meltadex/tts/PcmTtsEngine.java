/*
 * Turns text into PCM with the native synthesizer and plays it through one streaming AudioTrack.
 * create links the native engine once and builds the singleton. play hands the text to a
 * single-thread executor, whose PlayTask fetches the whole PCM buffer, writes it to the track and
 * signals the outcome by posting a message code to EngineHandler on the main looper. errorMessage
 * is written on the worker thread just before a failure message is sent and is read when the
 * handler runs, so listener callbacks always arrive on the main thread.
 */
package com.meltadex.tts;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.autonavi.xmgd.middleware.utility.Tool;
import com.meltadex.mek.wrapperByteBuffer;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

final class PcmTtsEngine implements TtsService.ITTSEngine {
    private static PcmTtsEngine sharedInstance = null;

    private ExecutorService executor = null;
    private Handler mHandler;
    TtsService.ITTSListener listener = null;
    AudioTrack audioTrack; // 播放音频
    int sampleRate;// 采样率
    int channelConfig;// 声道配置
    int audioFormat; // 音频格式
    String errorMessage;

    /**
     * Returns the existing instance, or builds one only if ivTTS_Create returns 0; otherwise it
     * returns null, which TtsService treats as failure.
     */
    static PcmTtsEngine create(Context context, String path, String config,
            String lic) {
        if (null == sharedInstance) {
            if (TtsEngine.ivTTS_Create(path, config, lic) == 0) {
                sharedInstance = new PcmTtsEngine(16529, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
            }
        }

        return sharedInstance;
    }

    private PcmTtsEngine(int sampleRateInHz, int channelConfig, int audioFormat) {
        this.sampleRate = sampleRateInHz;
        this.channelConfig = channelConfig;
        this.audioFormat = audioFormat;

        init();
        // A single worker thread runs PlayTasks one at a time, in the order they were submitted.
        executor = Executors.newSingleThreadExecutor();

        mHandler = new EngineHandler(this, Looper.getMainLooper());
    }

    private void init() {
        int streamType = AudioManager.STREAM_MUSIC;
        int mode = AudioTrack.MODE_STREAM; // 表示是静态配置还是流式配置

        int bufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRate,
                channelConfig, audioFormat);
        audioTrack = new AudioTrack(streamType, sampleRate, channelConfig,
                audioFormat, bufferSizeInBytes, mode);
    }

    @Override
    public int releaseTTSEngine() {
        int ret;

        if (null != sharedInstance) {
            // Stops the track, lets the executor finish queued tasks while refusing new ones and
            // waits for them, and then releases the track and destroys the native engine.
            if (null != this.audioTrack) {
                this.audioTrack.stop();
            }

            sharedInstance = null;

            if (null != executor) {
                executor.shutdown();
                try {
                    executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                executor = null;
            }

            if (null != this.audioTrack) {
                this.audioTrack.release();
            }

            ret = TtsEngine.ivTTS_Destroy();
        } else {
            ret = 0;
        }

        return ret;
    }

    private void playAudioTrack(byte[] audiodata, int offsetinbytes,
            int sizeinbytes) {

        Log.i("TtsEngine3", "playAudioTrack state=" + audioTrack.getState());
        if (audiodata == null || audiodata.length == 0) {
            return;
        }

        try {
            // Each call starts the track, writes the whole buffer in one blocking write and then
            // stops the track, which keeps the worker thread busy for the whole utterance.
            audioTrack.play();

            Log.i("TtsEngine3", "playAudioTrack paly  state="
                    + audioTrack.getState());
            int num = audioTrack.write(audiodata, offsetinbytes, sizeinbytes);
            audioTrack.stop();
            Log.i("TtsEngine3", "write ok   num = "+num);
        } catch (IllegalStateException e) {
            Log.i("TtsEngine3", "catch IllegalStateException...e="+e.toString());
            errorMessage =e.toString();
            // Failures are reported with code 5, which the handler turns into onParseError.
            mHandler.sendEmptyMessage(5);
        } catch (Exception e) {
            Log.i("TtsEngine3", "catch exception...e="+e.toString());
            errorMessage =e.toString();
            mHandler.sendEmptyMessage(5);
        }

    }

    private class PlayTask implements Runnable {
        Random random = new Random(System.currentTimeMillis());

        /**
         * Copies the caller's bytes, so later changes to that array do not affect the queued task.
         * A null argument is kept and later replaced by a sample text.
         */
        PlayTask(byte[] text) {

            if (null != text) {
                int length = text.length;

                this.text = new byte[length];

                for (int i = 0; i < length; i++) {
                    this.text[i] = text[i];
                }

                return;
            }

            this.text = null;
        }

        private byte[] text;

        @Override
        public void run() {
            doRun();
        }

        // 未给出文本时随机选取一段示例文本
        private byte[] randomText() {
            String[] texts = { "研究人员相信2012年底将确定上帝粒子是否存在",
                    "英科学家研发世界上最强大激光，可撕裂空间结构",
                    "台湾智能手机厂商宏达电周一表示，它预计第四季度营收和智能手机销量可能会比第三季度更低，原因包括公司即将发布的新机型手机的销售存在不确定性，市场竞争加剧和全球经济发展前景不明朗" };

            // Picks one of the fixed sample strings using a generator seeded from the current
            // time.
            return Tool.getBytes(texts[random.nextInt(texts.length)]);
        }

        private void doRun() {
            try {

                if (text == null)
                    text = randomText();

                wrapperByteBuffer byteBuffer = new wrapperByteBuffer();

                TtsEngine.getPcmStream(text, byteBuffer);
                // A null buffer means the native call produced no audio, and code 0 reports this
                // as a parse error with a fixed message.
                if (byteBuffer.buffer == null) {

                    errorMessage = "getPcmStream fail";
                    mHandler.sendEmptyMessage(0);

                } else {

                    byte[] pcmData = byteBuffer.buffer;

                    // Audio is skipped if the track is already playing, yet completion is still
                    // signalled, so the listener receives onCompleted even when nothing was
                    // played.
                    if (pcmData != null && !isPlaying()) {
                        playAudioTrack(pcmData, 0, pcmData.length);
                    }

                    mHandler.sendEmptyMessage(4);
                }

            } catch (Exception e) {
                errorMessage = e.toString();
                mHandler.sendEmptyMessage(5);
            }
        }

    }

    @Override
    public void play(byte[] pstrText) {
        // Requests made while the track is playing are dropped; all others queue behind any
        // pending task.
        if (isPlaying())
            return;
        executor.execute(new PlayTask(pstrText));
    }

    @Override
    public void stop() {
        Log.i("TtsEngine3", "stop  state="+audioTrack.getState());
        if (audioTrack != null) {
            try {
                audioTrack.stop();
            } catch (java.lang.IllegalStateException e) {
                // 播放器状态异常时忽略
            }
        }
    }

    @Override
    public boolean isPlaying() {

        if (audioTrack != null) {
            // Only PLAYSTATE_PLAYING counts as playing; a stopped or paused track reads as not
            // playing.
            int state = audioTrack.getPlayState();
            if (state == AudioTrack.PLAYSTATE_PLAYING)
                return true;
            else
                return false;
        }

        return false;
    }

    @Override
    public void setTTSListener(TtsService.ITTSListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMaxVolume() {
        // Volume is not handled here: both getters return 0 and setVolume does nothing.
        return 0;
    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    public void setVolume(int volume) {
    }

}
