/*
 * Colours and widths of everything the drawers paint, by element type, in one of a few palettes.
 * getColor and getWidth take the engine scale level (0 far to 12 near), the element type and a
 * slot: slot 0 is the fill (for texts the text itself), slot 1 the edge (for texts the halo).
 * Colours are RGB without alpha. Line types are the engine's line codes (21 railway, 22 to 39
 * roads), area types 0 to 3 the engine's area codes. Widths grow with the scale level; colours do
 * not depend on it. create picks the palette from the custom-map setting and follows later
 * changes of that setting until destroy.
 */
package com.autonavi.xmgd.middleware.map;

import com.autonavi.xmgd.middleware.app.Setting;
import com.autonavi.xmgd.middleware.notifier.Notifier;
import com.autonavi.xmgd.middleware.notifier.SettingChangedNotifier;

public final class ThemeObject implements Notifier.IEventListener {

	public static final int AEA_BKGND = 0;
	public static final int AEA_ADMIN = 1;
	public static final int AEA_WATER = 2;
	public static final int AEA_GREENBELT = 3;
	public static final int NAVILINE_ROUTE = 4;
	public static final int NAVILINE_ROUTE_ED = 5;
	public static final int OPERA_AVOIDROAD = 6;
	public static final int TXT_POI = 7;
	public static final int TXT_ROAD = 8;
	public static final int TXT_ROAD2D = 9;
	public static final int CSS_BKGND = 10;
	public static final int CSS_ROAD = 11;
	public static final int CSS_LANE = 12;
	public static final int CSS_ARROW = 13;
	public static final int RD_RAILWAY = 21;
	public static final int RD_FREEWAY = 33;
	/**
	 * Texts of the POI types 26 to 34 use PT_CAPTIAL + (type - 26).
	 */
	public static final int PT_CAPTIAL = 40;
	private static final int TYPE_COUNT = 49;

	/**
	 * Palette names in the languages of App.getSystemLanguage: 0 simplified Chinese, 1 English,
	 * 2 traditional Chinese.
	 */
	private static final String[][] NAMES = {
		{ "标准", "Standard", "標準" },
		{ "夜间", "Night", "夜間" },
	};

	/**
	 * [palette][type] = {fill, edge}
	 */
	private static final int[][][] COLORS = new int[NAMES.length][TYPE_COUNT][];

	/**
	 * [type] = {fill width, edge width} at the nearest scale level, the same in every palette.
	 */
	private static final int[][] WIDTHS = new int[TYPE_COUNT][];

	static {
		int[][] day = COLORS[0];
		int[][] night = COLORS[1];
		for (int t = 0; t < TYPE_COUNT; t++) {
			day[t] = new int[] { 0xFFFFFF, 0xB8B0A0 };
			night[t] = new int[] { 0x5A6070, 0x2A2F3A };
			WIDTHS[t] = new int[] { 1, 1 };
		}
		day[AEA_BKGND] = new int[] { 0xF4F0E8, 0xD8D0C0 };
		day[AEA_ADMIN] = new int[] { 0xEFEBE2, 0xB0A898 };
		day[AEA_WATER] = new int[] { 0x9CC3F0, 0x7AA8DC };
		day[AEA_GREENBELT] = new int[] { 0xB9DFA4, 0x98C884 };
		day[NAVILINE_ROUTE] = new int[] { 0x0A3C9A, 0x1E6EFF };
		day[NAVILINE_ROUTE_ED] = new int[] { 0x8080A0, 0x606080 };
		day[OPERA_AVOIDROAD] = new int[] { 0xE03030, 0xA02020 };
		day[TXT_POI] = new int[] { 0x303030, 0xFFFFFF };
		day[TXT_ROAD] = new int[] { 0x202020, 0xFFFFFF };
		day[TXT_ROAD2D] = new int[] { 0x202020, 0xFFFFFF };
		day[CSS_BKGND] = new int[] { 0x404850, 0x404850 };
		day[CSS_ROAD] = new int[] { 0xFFFFFF, 0x202020 };
		day[CSS_LANE] = new int[] { 0xC0C0C0, 0xC0C0C0 };
		day[CSS_ARROW] = new int[] { 0x30A0FF, 0xFFFFFF };
		day[RD_RAILWAY] = new int[] { 0x808080, 0x606060 };
		day[24] = new int[] { 0xC8C0B0, 0xA8A090 };
		day[27] = new int[] { 0xE8E0D0, 0xC8C0B0 };
		day[32] = new int[] { 0xFFF2AF, 0xC8B060 };
		day[RD_FREEWAY] = new int[] { 0xF8A848, 0xC07820 };
		day[36] = new int[] { 0xFFE08A, 0xC0A050 };
		day[38] = new int[] { 0xFFD060, 0xC09030 };
		day[39] = new int[] { 0xFFB870, 0xC08040 };
		day[PT_CAPTIAL] = new int[] { 0xC00000, 0xFFFFFF };
		day[PT_CAPTIAL + 1] = new int[] { 0x800000, 0xFFFFFF };
		for (int t = PT_CAPTIAL + 2; t < TYPE_COUNT; t++) {
			day[t] = new int[] { 0x404040, 0xFFFFFF };
		}

		night[AEA_BKGND] = new int[] { 0x1E2430, 0x2A3040 };
		night[AEA_ADMIN] = new int[] { 0x232A38, 0x404858 };
		night[AEA_WATER] = new int[] { 0x1C3A5C, 0x16304C };
		night[AEA_GREENBELT] = new int[] { 0x1F3A2A, 0x183022 };
		night[NAVILINE_ROUTE] = new int[] { 0x2060C0, 0x40A0FF };
		night[NAVILINE_ROUTE_ED] = new int[] { 0x505068, 0x404058 };
		night[OPERA_AVOIDROAD] = new int[] { 0xC03030, 0x802020 };
		night[TXT_POI] = new int[] { 0xE0E0E0, 0x000000 };
		night[TXT_ROAD] = new int[] { 0xF0F0F0, 0x000000 };
		night[TXT_ROAD2D] = new int[] { 0xF0F0F0, 0x000000 };
		night[CSS_BKGND] = new int[] { 0x101820, 0x101820 };
		night[CSS_ROAD] = new int[] { 0x707888, 0x000000 };
		night[CSS_LANE] = new int[] { 0xA0A0A0, 0xA0A0A0 };
		night[CSS_ARROW] = new int[] { 0x40A0FF, 0x000000 };
		night[RD_RAILWAY] = new int[] { 0x606060, 0x404040 };
		night[32] = new int[] { 0x8C8050, 0x4A4430 };
		night[RD_FREEWAY] = new int[] { 0xB07030, 0x603C18 };
		night[36] = new int[] { 0x907848, 0x4C4028 };
		night[38] = new int[] { 0xA08040, 0x544420 };
		night[39] = new int[] { 0x986840, 0x503820 };
		night[PT_CAPTIAL] = new int[] { 0xFF8080, 0x000000 };
		for (int t = PT_CAPTIAL + 1; t < TYPE_COUNT; t++) {
			night[t] = new int[] { 0xD0D0D0, 0x000000 };
		}

		WIDTHS[NAVILINE_ROUTE] = new int[] { 8, 10 };
		WIDTHS[RD_RAILWAY] = new int[] { 3, 5 };
		for (int t = 22; t <= 39; t++) {
			WIDTHS[t] = new int[] { 6, 8 };
		}
		WIDTHS[24] = new int[] { 4, 6 };
		WIDTHS[27] = new int[] { 3, 5 };
		WIDTHS[32] = new int[] { 8, 10 };
		WIDTHS[RD_FREEWAY] = new int[] { 10, 12 };
		WIDTHS[36] = new int[] { 8, 10 };
		WIDTHS[38] = new int[] { 9, 11 };
		WIDTHS[39] = new int[] { 9, 11 };
	}

	private static ThemeObject instance = null;
	private static int paletteIndex = 0;

	public synchronized static ThemeObject getObject() {
		if (instance == null) {
			instance = new ThemeObject();
		}
		return instance;
	}

	private ThemeObject() {
	}

	/**
	 * Uses the given palette (palette 0 for a number that names none) and follows the custom-map
	 * setting from now on.
	 */
	public boolean create(int palette) {
		paletteIndex = palette >= 0 && palette < NAMES.length ? palette : 0;
		SettingChangedNotifier.getNotifier().addListener(this);
		return true;
	}

	public boolean destroy() {
		SettingChangedNotifier.getNotifier().removeListener(this);
		instance = null;
		return true;
	}

	public static int getColor(int scaleLevel, int type, int slot) {
		return COLORS[paletteIndex][type][slot];
	}

	/**
	 * The width at the nearest level (12) shrinks linearly to a quarter at level 0, never below 1.
	 */
	public static int getWidth(int scaleLevel, int type, int slot) {
		int width = WIDTHS[type][slot] * (scaleLevel + 4) / 16;
		return width < 1 ? 1 : width;
	}

	public static int getPaletteCount() {
		return NAMES.length;
	}

	public static int getPaletteIndex() {
		return paletteIndex;
	}

	public static String[] getAllPalettleName(int language) {
		int column = language >= 0 && language <= 2 ? language : 1;
		String[] names = new String[NAMES.length];
		for (int i = 0; i < NAMES.length; i++) {
			names[i] = NAMES[i][column];
		}
		return names;
	}

	@Override
	public void onEventOccured(Notifier notifier, Object param) {
		if (notifier instanceof SettingChangedNotifier && param instanceof int[]) {
			int[] values = (int[]) param;
			if (values[0] == Setting.SETTING_CUSTOMMAP && values[2] >= 0 && values[2] < NAMES.length) {
				paletteIndex = values[2];
			}
		}
	}
}
