/*
 * Wraps a native speech synthesizer. The static natives create, configure, synthesize and destroy
 * one library-level engine, and because they are static, any call to them from any class first
 * runs the static block that links the library. play hands a copy of the text to an executor task,
 * which runs synthesis and then either reports failure to the listener or sends a success message
 * through the handler. playState tracks idle (0), synthesizing (1) and stopped (2). lock guards
 * every access to the MediaPlayer, which stop, isPlaying and releaseTTSEngine may each set to
 * null.
 */
package com.meltadex.tts;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import com.meltadex.mek.wrapperByteBuffer;

import java.io.File;
import java.util.concurrent.ExecutorService;

final class TtsEngine implements TtsService.ITTSEngine {
	private static TtsEngine instance = null;

	private ExecutorService executor;
	private MediaPlayer mediaPlayer = null;
	private Object lock;

	private int playState;
	private int pendingState;

	private Context context;
	private TtsService.ITTSListener listener;
	private Handler handler;

	private class SynthTask implements Runnable {

		/**
		 * Copies the bytes, so the caller may change or reuse its array while the task waits in
		 * the executor.
		 */
		SynthTask(byte[] literal) {
			int length = literal.length;

			text = new byte[length];

			for (int i = 0; i < length; i++) {
				text[i] = literal[i];
			}
		}

		private byte[] text;

		@Override
		public void run() {
			doRun();
		}

		private void doRun() {
			int ret = ivTTS_SynthText(text);

			// Any nonzero native result counts as failure, and the listener is then called
			// directly on the executor thread rather than through the handler.
			if (0 != ret) {
				playState = 0;
				if (listener != null) {
					listener.onParseError("ivTTS_SynthText() fail.");
				}

				return;
			}

			handler.sendEmptyMessage(0);
		}
	}

	public static native int ivTTS_Create(String Path, String Config, String Lic);
	public static native int ivTTS_SetParam(int nId, int lValue);
	public static native int ivTTS_Destroy();
	public static native int ivTTS_SynthText(byte[] pstrText);
	public static native int getPcmStream(byte[] pstrText, wrapperByteBuffer sample);

	@Override
	public int releaseTTSEngine() {
		int ret;

		if (null != instance) {
			// 先停止掉播放器
			synchronized (lock) {
				if (null != this.mediaPlayer) {
					this.mediaPlayer.stop();
					this.mediaPlayer.release();
					this.mediaPlayer = null;
				}
			}

			instance = null;

			if (null != executor) {
				executor.shutdown();
				executor = null;
			}

			ret = ivTTS_Destroy();
		} else {
			ret = 0;
		}

		return ret;
	}

	@Override
	public void play(byte[] text) {
		if (null == text) {
			return;
		}

		// A new task starts only when the engine is idle; a call made while synthesizing or
		// stopped is dropped, not queued.
		if (playState == 0) {
			playState = 1;
			executor.execute(new SynthTask(text));
		}
	}

	@Override
	public void stop() {
		pendingState = 0;

		// Only the synthesizing state moves to stopped; the native call already running is left to
		// finish.
		if (playState == 1) {
			playState = 2;
		}

		synchronized (lock) {
			if (null != this.mediaPlayer) {
				try {
					this.mediaPlayer.stop();
				} catch (java.lang.IllegalStateException e) {
					// 播放器状态异常时忽略
				}
				this.mediaPlayer.release();
				this.mediaPlayer = null;
			}
		}
	}

	@Override
	public boolean isPlaying() {
		boolean ok;

		// State 1 counts as playing without asking the player, so the time spent synthesizing also
		// reads as busy.
		if (playState == 1) {
			ok = true;
		} else {
			synchronized (lock) {
				if (null != this.mediaPlayer) {
					ok = this.mediaPlayer.isPlaying();
				} else {
					ok = false;
				}
			}
		}

		return ok;
	}

	@Override
	public void setTTSListener(TtsService.ITTSListener listener) {
		this.listener = listener;
	}

	@Override
	public int getMaxVolume() {
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		// Reports one more than the stream maximum, and setVolume subtracts one again, so a stream
		// maximum of 15 is shown as 16 and setVolume(16) sets the stream to 15.
		return am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + 1;
	}

	@Override
	public int getVolume() {
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		return am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void setVolume(int volume) {
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		am.setStreamVolume(AudioManager.STREAM_MUSIC, volume - 1, 0);
	}

	static {
		try {
			// If the library cannot be found by name, fixed absolute file paths are tried. A
			// second failure is swallowed, so the natives stay unlinked and any later native call
			// throws UnsatisfiedLinkError.
			System.loadLibrary("TtsEngine");
		} catch (UnsatisfiedLinkError e) {
			try {
				File file = new File("/data/data/com.autonavi.xmgd.navigator/libTtsEngine.so");
				if(file.exists()) {
					System.load("/data/data/com.autonavi.xmgd.navigator/libTtsEngine.so");
				} else {
					System.load("/data/libTtsEngine.so");
				}
			} catch (UnsatisfiedLinkError ee) {
			}
		}
	}
}
