/*
 * Lazily loads and caches map icon bitmaps from files named by icon number under App.NAVIDATA +
 * App.ImageOnSDCard, and keeps a range of road nine-patch slots. The process-wide instance comes
 * from getRes and is dropped by destroy.
 */
package com.autonavi.xmgd.middleware.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.NinePatch;

import com.autonavi.xmgd.middleware.app.App;

/**
 * 地图要用的图片资源
 */
public class MapPictureRes {

	private static MapPictureRes instance = null;

	/**
	 * 要取的图片资源的个数
	 */
	private final int iconCount = 43;
	/**
	 * icon的起始序号
	 */
	private final int iconStart = 1;

	/**
	 * 固定的mapIcon的资源图，按icon序号索引
	 */
	private Bitmap[] mapIcons = new Bitmap[iconCount + 1];

	public static MapPictureRes getRes() {
		if (instance == null) {
			instance = new MapPictureRes();
		}
		return instance;
	}

	public int loadRoadNinePatch(Context c) {
		return 0;
	}

	/**
	 * 释放单例
	 * 
	 */
	public void destroy() {
		instance = null;
	}

	public int getRoadIconFromId() {
		return 90;
	}

	/**
	 * 存放extra图标
	 */
	private final int roadIconEnd = 97;
	/**
	 * The two roadIconEnd terms cancel, so the start equals getRoadIconFromId(), that is 90; with
	 * an end of 97 the array has 8 slots.
	 */
	private final int roadIconStart = roadIconEnd - roadIconEnd + getRoadIconFromId();
	private NinePatch[] roadIcons = new NinePatch[roadIconEnd - roadIconStart + 1];

	private MapPictureRes() {
	}

	/**
	 * 获得Icon
	 * 
	 * @param iconId
	 *            icon id
	 * @return the bitmap
	 */
	public Bitmap getMapIcon(int iconId) {
		Bitmap icon = null;
		// Ids outside 1 to 43 return null without touching the cache.
		if (iconId < iconStart || iconId > iconCount) {
		} else {
			// A slot that is still null after loading is tried again on the next call.
			if (mapIcons[iconId] == null) {
				mapIcons[iconId] = Tool.loadImage(App.NAVIDATA
						+ App.ImageOnSDCard + iconId + ".PNG");
			}
			icon = mapIcons[iconId];
		}

		return icon;
	}

	/**
	 * 获得道路的Icon
	 * 
	 * @param iconId
	 *            icon id
	 * @return the bitmap
	 */
	public NinePatch getRoadIcon(int iconId) {
		NinePatch icon = null;
		if (iconId < roadIconStart || iconId > roadIconEnd) {
		} else {
			// Id 90 maps to index 0 and id 97 to index 7.
			icon = roadIcons[iconId - roadIconStart];
		}
		return icon;
	}

}
