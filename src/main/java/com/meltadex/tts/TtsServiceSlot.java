/*
 * Mirrors the speech service with its own interfaces, whose engine contract adds setters for role
 * and language. It keeps one static instance and one static engine and registers for setting
 * changes in its constructor. Playback, listener and volume calls are forwarded to the engine,
 * while role and language parameters go straight to the TtsEngine natives. getService keeps a new
 * instance only when the engine is non-null after construction.
 */
package com.meltadex.tts;

import android.content.Context;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.app.Setting;
import com.autonavi.xmgd.middleware.notifier.Notifier;
import com.autonavi.xmgd.middleware.notifier.SettingChangedNotifier;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.meltadex.mek.wrapperByteBuffer;

public final class TtsServiceSlot implements Notifier.IEventListener {
	public interface ITTSEngine {
		/*
		 * 释放引擎
		 */
		int releaseTTSEngine();

		/*
		 * 播放语音
		 */
		void play(byte[] pstrText);

		/*
		 * 停止播放
		 */
		void stop();

		/*
		 * 是否正在播放
		 */
		boolean isPlaying();

		/*
		 * 设置监听，用于接收合成状态和播放状态
		 */
		void setTTSListener(ITTSListener listener);

		int getMaxVolume();

		int getVolume();

		void setVolume(int volume);

		/*
		 * 设置TTS发音人
		 */
		boolean setTTSRole(int role);

		/**
		 * 设置语言
		 * 
		 * @param language
		 */
		boolean setTTSLanguage(int language);
	}

	public interface ITTSListener {
		// 表示已经准备好合成后的音频流
		void onReady();

		// 表示当前缓冲区已经播放完毕
		void onCompleted();

		// 表示合成失败
		void onParseError(String msg);

		// 表示在播放音频的时候遇到意外中断之类
		void onPlayError(String msg);
	}

	private static TtsServiceSlot sharedInstance = null;
	private static ITTSEngine engine = null;

	private int role;

	private TtsServiceSlot(Context context, String path, String config, String lic) {
		engine = null;
		SettingChangedNotifier.getNotifier().addListener(this);
	}

	/**
	 * Builds at most once, and only when the app enables TTS. An instance whose engine is still
	 * null afterwards is discarded, and null is returned.
	 */
	public synchronized static TtsServiceSlot getService(Context context,
			String path, String config, String lic) {
		if (sharedInstance == null && App.getApp().isUseTTSService()) {
			sharedInstance = new TtsServiceSlot(context, path, config, lic);

			// 创建语音模块失败时，不允许创建实例
			if (engine == null) {
				SettingChangedNotifier.getNotifier().removeListener(sharedInstance);
				sharedInstance = null;
			}
		}

		return sharedInstance;
	}

	public synchronized static TtsServiceSlot getService() {
		return sharedInstance;
	}

	/**
	 * The engine is released before the statics are cleared, because the release call goes through
	 * the static reference.
	 */
	public void freeService() {
		if (sharedInstance != null) {
			engine.releaseTTSEngine();
			SettingChangedNotifier.getNotifier().removeListener(this);
			engine = null;
			sharedInstance = null;
		}
	}

	/**
	 * 静音播放(向库请求一段PCM数据，结果不作使用)
	 */
	public void playSilence() {
		String text = "[z1]小马哥";
		byte[] pstrText = Tool.getBytes(text);

		// Calls the native directly, bypassing both the engine and the listener, so no completion
		// or error callback follows.
		TtsEngine.getPcmStream(pstrText, new wrapperByteBuffer());
	}

	public void play(byte[] pstrText) {
		// Drops null, zero-length and zero-first-byte input, so the engine never receives it.
		if ((pstrText == null) || (pstrText.length == 0) || (pstrText[0] == 0)) {
			return;
		}

		engine.play(pstrText);
	}

	public void stop() {
		engine.stop();
	}

	public boolean isPlaying() {
		return engine.isPlaying();
	}

	/**
	 * Stores the value before the native call so setLanguage can apply it again; the native result
	 * is returned unchanged.
	 */
	public int setRole(int nId, int lValue) {
		role = lValue;
		return TtsEngine.ivTTS_SetParam(nId, lValue);
	}

	public void setLanguage(int key) {
		if (1 == key) {
			TtsEngine.ivTTS_SetParam(0x100, 2);
			TtsEngine.ivTTS_SetParam(0x500, 0x13);
		} else {
			TtsEngine.ivTTS_SetParam(0x100, 1);
			TtsEngine.ivTTS_SetParam(0x500, role);
		}
	}

	public void setListener(ITTSListener listener) {
		engine.setTTSListener(listener);
	}

	public int getMaxVolume() {
		return engine.getMaxVolume();
	}

	public int getVolume() {
		return engine.getVolume();
	}

	public void setVolume(int volume) {
		engine.setVolume(volume);
	}

	@Override
	public void onEventOccured(Notifier notifier, Object changedValue) {
		if (notifier instanceof SettingChangedNotifier
				&& changedValue instanceof int[]) {
			int[] changed = (int[]) changedValue;
			if (changed[0] == Setting.SETTING_ROLE) {
				setRole(0x500, changed[2]);
			}
		}
	}
}
