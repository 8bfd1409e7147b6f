/*
 * Process-wide table of the app's fixed values: the data folder, the image folder under it, the app
 * version, map font sizes, the sizes of the junction close-up and the whole-route view, the day
 * hours and the 3D car scale. Everything is read from the app's resources (the xmgd_* arrays and
 * strings) when the singleton is built, so the context set by App.initFirst must exist by then.
 * destroy drops the singleton, and the next getResource reads the resources again.
 */
package com.autonavi.xmgd.middleware.app;

import android.content.res.Resources;
import android.content.res.TypedArray;

import com.autonavi.xmgd.navigator.phone.moto.xt910.R;

public final class Resource {

	private static Resource instance = null;

	/**
	 * Data folder, ending in '/'.
	 */
	public String mNavidata;
	/**
	 * Image folder relative to mNavidata, ending in '/'; App appends the screen-class folder.
	 */
	public String mImageOnSDCard;
	public String mApkVersion;
	/**
	 * Map font size for each value of the font-size setting.
	 */
	public int[] mFontSize;
	/**
	 * Map font size for each value of the font-size setting while navigating.
	 */
	public int[] mFontSizeWhenNavi;
	/**
	 * Row 0 portrait, row 1 landscape: width, height, padding x, padding y, left and top margin.
	 */
	public int[][] mZoomCrossSize;
	public int[][] mWholeViewSize;
	/**
	 * First and last day hour, both inclusive.
	 */
	public int[] mDayRange;
	public float mCar3dScale;
	/**
	 * Set by loadWelcomeText; null when there is no welcome text.
	 */
	public String mWelcomeVoice;

	public synchronized static Resource getResource() {
		if (instance == null) {
			instance = new Resource();
		}
		return instance;
	}

	private Resource() {
		Resources res = App.getApp().getApplicationContext().getResources();
		mNavidata = res.getString(R.string.xmgd_data_path);
		mImageOnSDCard = res.getString(R.string.xmgd_picture_folder);
		mApkVersion = res.getString(R.string.xmgd_apk_version);
		mFontSize = res.getIntArray(R.array.xmgd_poi_font_size);
		mFontSizeWhenNavi = res.getIntArray(R.array.xmgd_navi_poi_font_size);
		mZoomCrossSize = toRows(res.getIntArray(R.array.xmgd_zoomcross_size));
		mWholeViewSize = toRows(res.getIntArray(R.array.xmgd_wholeview_size));
		mDayRange = res.getIntArray(R.array.xmgd_day_night_range);
		TypedArray scale = res.obtainTypedArray(R.array.xmgd_3d_car_scale);
		mCar3dScale = scale.getFloat(0, 1.0f);
		scale.recycle();
	}

	/**
	 * Splits a flat table into a portrait row and a landscape row of equal length.
	 */
	private static int[][] toRows(int[] values) {
		int n = values.length / 2;
		int[][] rows = new int[2][n];
		System.arraycopy(values, 0, rows[0], 0, n);
		System.arraycopy(values, n, rows[1], 0, n);
		return rows;
	}

	public void loadWelcomeText() {
		String text = App.getApp().getApplicationContext().getResources().getString(R.string.xmgd_welcome_voice);
		mWelcomeVoice = text.length() == 0 ? null : text;
	}

	public void destroy() {
		instance = null;
	}
}
