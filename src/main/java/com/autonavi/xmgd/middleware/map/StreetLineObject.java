/*
 * Fetches the engine's line objects into one reused wrapper and hands that wrapper to a drawer
 * that draws with antialiasing on.
 */
package com.autonavi.xmgd.middleware.map;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.meltadex.mek.Const;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.wrapperLINEOBJECT;

public class StreetLineObject {
	private wrapperLINEOBJECT lineObject = new wrapperLINEOBJECT();

	private StreetLineObjectDrawer drawer = new StreetLineObjectDrawer();
	
	public StreetLineObject() {
		drawer.setAntialias(true);
	}
	
	public boolean readData() {
		// Cleared first so that stale lines are not drawn again when this read skips the fetch or
		// the fetch fails.
		lineObject.lobj = null;
		if (MapEngine.MEK_GetParam(Const.GD_MAP_MODE) != 2 
				&& MapEngine.MEK_GetParam(Const.GD_MAP_BLOCK) > 0) {
			return MapEngine.MEK_Get3DLineObject(lineObject) > 0;
		} else {
			return false;
		}
	}

	void draw(Canvas canvas, Rect clipRect) {
		// Draws whatever the last readData left, so it should follow a readData call.
		drawer.drawStreetLineObject(canvas, lineObject, clipRect);
	}
}
