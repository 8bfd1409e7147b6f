/*
 * Draws the engine's 2D street-block areas, the same way as the ordinary areas.
 */
package com.autonavi.xmgd.middleware.map;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.meltadex.mek.wrapperAREAOBJECT;

class StreetAreaObjectDrawer extends AreaObjectDrawer {

	void draw2dAreaObject(Canvas canvas, wrapperAREAOBJECT areaObject, Rect rect) {
		drawAreas(canvas, areaObject, rect);
	}
}
