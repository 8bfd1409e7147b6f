/*
 * Provides one process-wide speech service that builds a PcmTtsEngine when created and forwards
 * playback, listener and volume calls to it, while parameter changes go straight to the TtsEngine
 * natives. The service registers for setting changes, so a changed role reaches the native engine.
 * It also keeps the last role, so setLanguage can restore it. getService with arguments must
 * succeed before the no-argument getService or any instance method is of use.
 */
package com.meltadex.tts;

import android.content.Context;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.app.Setting;
import com.autonavi.xmgd.middleware.notifier.Notifier;
import com.autonavi.xmgd.middleware.notifier.SettingChangedNotifier;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.meltadex.mek.wrapperByteBuffer;

public final class TtsService implements Notifier.IEventListener {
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

	private static TtsService sharedInstance = null;
	private static ITTSEngine engine = null;

	private int role;

	private TtsService(Context context, String path, String config, String lic) {
		engine = PcmTtsEngine.create(context, path, config, lic);
		SettingChangedNotifier.getNotifier().addListener(this);
	}

	/**
	 * Builds the instance only when none exists and the app enables TTS. If engine creation fails,
	 * the new instance is dropped and null is returned, so callers must check for null.
	 */
	public synchronized static TtsService getService(Context context,
			String path, String config, String lic) {
		if (sharedInstance == null && App.getApp().isUseTTSService()) {
			sharedInstance = new TtsService(context, path, config, lic);

			// 创建语音模块失败时，不允许创建TtsService实例
			if (engine == null) {
				SettingChangedNotifier.getNotifier().removeListener(sharedInstance);
				sharedInstance = null;
			}
		}

		return sharedInstance;
	}

	public synchronized static TtsService getService() {
		return sharedInstance;
	}

	/**
	 * Releases the shared engine and clears both statics, so a later getService call with
	 * arguments creates everything again.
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

		TtsEngine.getPcmStream(pstrText, new wrapperByteBuffer());
	}

	public void play(byte[] pstrText) {
		// Null input, empty input and text whose first byte is zero are all ignored before they
		// reach the engine.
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

	public int setRole(int nId, int lValue) {
		role = lValue;
		return TtsEngine.ivTTS_SetParam(nId, lValue);
	}

	public void setLanguage(int key) {
		if (1 == key) {
			// Key 1 sets both parameters to fixed values; any other key restores the role last
			// stored by setRole.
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
			// The setting id is read from index 0 and the new role from index 2.
			if (changed[0] == Setting.SETTING_ROLE) {
				setRole(0x500, changed[2]);
			}
		}
	}
}
