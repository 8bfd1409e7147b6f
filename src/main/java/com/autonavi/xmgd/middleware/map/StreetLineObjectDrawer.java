/*
 * Draws the engine's street-block lines, the same way as the ordinary road net.
 */
package com.autonavi.xmgd.middleware.map;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.meltadex.mek.wrapperLINEOBJECT;

class StreetLineObjectDrawer extends LineObjectDrawer {

	void drawStreetLineObject(Canvas canvas, wrapperLINEOBJECT lineObject, Rect rect) {
		drawLines(canvas, lineObject, rect);
	}
}
