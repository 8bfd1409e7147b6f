/*
 * Fetches the engine's named 3D points into one reused wrapper and hands that wrapper to a drawer
 * with antialiasing on.
 */
package com.autonavi.xmgd.middleware.map;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.meltadex.mek.Const;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.wrapperPOINT3D;

public class StreetPoiObject {
	private wrapperPOINT3D poiObject = new wrapperPOINT3D();

	private StreetPoiObjectDrawer drawer = new StreetPoiObjectDrawer();
	
	public StreetPoiObject() {
		drawer.setAntialias(true);
	}

	public boolean readData() {
		// Cleared first so that draw shows nothing when this read skips the fetch or the fetch
		// fails.
		poiObject.wrapper = null;
		if (MapEngine.MEK_GetParam(Const.GD_MAP_MODE) != 2 
				&& MapEngine.MEK_GetParam(Const.GD_MAP_BLOCK) > 0) {
			return MapEngine.MEK_GetPoint3DObject(poiObject) > 0;
		} else {
			return false;
		}
	}

	void draw(Canvas canvas, Rect clipRect) {
		drawer.drawStreetPointObject(canvas, poiObject, clipRect);
	}
}
