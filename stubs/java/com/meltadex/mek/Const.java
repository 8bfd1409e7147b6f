/*
 * Stand-in for the map engine's Const (com.meltadex.mek): the parameter keys of
 * MapEngine.MEK_GetParam / MEK_SetParam. Sizes are packed as height << 16 | width, the car
 * position as y << 16 | x.
 */
package com.meltadex.mek;

public final class Const {

	public static final int GD_MAPWIN_SIZE = 0;
	public static final int GD_ZOOMWIN_SIZE = 1;
	public static final int GD_WHOLEVIEW_SIZE = 2;
	public static final int GD_MAP_3DTYPE = 3;
	public static final int GD_MAP_3DBLCMODE = 4;
	public static final int GD_2D_BLOCK = 5;
	public static final int GD_MAP_BLOCK = 6;
	public static final int GD_CAR_DIR_NUM = 7;
	public static final int GD_ICON_SIZE = 8;
	public static final int GD_OVERSPEED_WARN = 9;
	public static final int GD_FONT_SIZE = 10;
	public static final int GD_POI_DENSITY = 11;
	public static final int GD_DEMO_SPEED = 12;
	public static final int GD_MAP_MODE = 13;
	public static final int GD_PATH_COMPUTE_RULE = 14;
	public static final int GD_POI_PRIORITY = 15;
	public static final int GD_LANGUAGE = 16;
	public static final int GD_SOUND_FREQUENCY = 17;
	public static final int GD_SCALE_LEVEL = 18;
	public static final int GD_MAP_ANGLE = 19;
	public static final int GD_MAP_ELEVATION = 20;
	public static final int GD_CAR_POS = 21;
	public static final int GD_PATHING = 22;
	public static final int GD_WHOLE_VIEW_MODE = 23;
	public static final int GD_ZOOM_VISIBLE = 24;
}
