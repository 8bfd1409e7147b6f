/*
 * Fetches the engine's area objects into one reused wrapper and hands that wrapper to a drawer
 * that draws with antialiasing on.
 */
package com.autonavi.xmgd.middleware.map;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.meltadex.mek.Const;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.wrapperAREAOBJECT;

public class StreetAreaObject {
	private wrapperAREAOBJECT areaObject = new wrapperAREAOBJECT();

	private StreetAreaObjectDrawer drawer = new StreetAreaObjectDrawer();
	
	public StreetAreaObject() {
		drawer.setAntialias(true);
	}

	public boolean readData() {
		// Cleared first so that draw never shows the previous frame's areas when the mode is 2,
		// there is no block, or the fetch fails.
		areaObject.aobjs = null;
		if (MapEngine.MEK_GetParam(Const.GD_MAP_MODE) != 2 
				&& MapEngine.MEK_GetParam(Const.GD_MAP_BLOCK) > 0) {
			// True only when the engine reports a positive count.
			return MapEngine.MEK_Get3DAreaObject(areaObject) > 0;
		} else {
			return false;
		}
	}

	void draw(Canvas canvas, Rect clipRect) {
		drawer.draw2dAreaObject(canvas, areaObject, clipRect);
	}
}
