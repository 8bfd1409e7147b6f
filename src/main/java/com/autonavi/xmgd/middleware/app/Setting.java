/*
 * The user's settings, one int per SETTING_* key, kept in memory and persisted in the private
 * preferences "setting". create takes the context, load reads the stored values (each missing one
 * from the defaults in R.array.xmgd_default_preferences), save writes all of them back. putValue
 * changes one value and, only when it really changes, tells SettingChangedNotifier with
 * int[]{key, old value, new value}. reset puts every key back to its default the same way.
 * The keys 0 to 20 are the item ids of controls.GDSystemConfig.
 */
package com.autonavi.xmgd.middleware.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.autonavi.xmgd.middleware.notifier.SettingChangedNotifier;
import com.autonavi.xmgd.navigator.phone.moto.xt910.R;

public final class Setting {

	public static final int SETTING_FONTSIZE = 0;
	public static final int SETTING_VIEWMODE = 1;
	public static final int SETTING_MAPDETAIL = 2;
	public static final int SETTING_THEMEMODE = 3;
	public static final int SETTING_CARMODE = 4;
	public static final int SETTING_LOWENERGY = 5;
	public static final int SETTING_WEATHER = 6;
	public static final int SETTING_REALTRAFFIC = 7;
	public static final int SETTING_DEMOSPEED = 8;
	public static final int SETTING_AUTOBACKCAR = 9;
	public static final int SETTING_VOICE = 10;
	public static final int SETTING_VOICEFREQ = 11;
	public static final int SETTING_ROLE = 12;
	public static final int SETTING_CUSTOMMAP = 13;
	public static final int SETTING_AUTOZOOMFONT = 14;
	public static final int SETTING_WAKELOCK = 15;
	public static final int SETTING_MOVEMODE = 16;
	public static final int SETTING_DOG = 17;
	public static final int SETTING_ROADBOOK = 18;
	public static final int SETTING_PRIORITY = 19;
	public static final int SETTING_DEBUGMODE = 20;
	public static final int SETTING_COMPUTERULE = 21;
	public static final int SETTING_COMPASS = 22;
	private static final int SETTING_COUNT = 23;

	private static final String PREFERENCES = "setting";

	private static Setting instance = null;

	private Context context;
	private final int[] values = new int[SETTING_COUNT];
	private final int[] defaults = new int[SETTING_COUNT];

	public synchronized static Setting getObject() {
		if (instance == null) {
			instance = new Setting();
		}
		return instance;
	}

	private Setting() {
	}

	/**
	 * Keeps the context and reads the defaults; the values stay as they are until load.
	 */
	public Setting create(Context context1) {
		context = context1;
		int[] table = context.getResources().getIntArray(R.array.xmgd_default_preferences);
		System.arraycopy(table, 0, defaults, 0, Math.min(table.length, SETTING_COUNT));
		return this;
	}

	public void load() {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, 0);
		for (int i = 0; i < SETTING_COUNT; i++) {
			values[i] = preferences.getInt(key(i), defaults[i]);
		}
	}

	public void save() {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, 0).edit();
		for (int i = 0; i < SETTING_COUNT; i++) {
			editor.putInt(key(i), values[i]);
		}
		editor.commit();
	}

	public void destroy() {
		instance = null;
	}

	public int getValue(int key) {
		return values[key];
	}

	/**
	 * @return false for an unknown key, true otherwise (also when the value is unchanged)
	 */
	public boolean putValue(int key, int value) {
		if (key < 0 || key >= SETTING_COUNT) {
			return false;
		}
		int old = values[key];
		if (old != value) {
			values[key] = value;
			SettingChangedNotifier.getNotifier().trigger(new int[] { key, old, value });
		}
		return true;
	}

	public void reset() {
		for (int i = 0; i < SETTING_COUNT; i++) {
			putValue(i, defaults[i]);
		}
	}

	private static String key(int i) {
		return "SETTING_" + i;
	}
}
