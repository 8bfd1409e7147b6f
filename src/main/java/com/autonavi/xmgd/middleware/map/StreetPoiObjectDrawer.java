/*
 * Draws the name label of each engine point at the point's own name position. Font size comes from
 * an engine parameter, and fill and frame colours come from the theme for the current scale level.
 * Setup runs once per call, and then the loop draws each label.
 */
package com.autonavi.xmgd.middleware.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.utility.GraphicCanvas;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.meltadex.mek.Const;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.POINT3D;
import com.meltadex.mek.wrapperPOINT3D;

public class StreetPoiObjectDrawer {
	private boolean antialias;
	
	public void setAntialias(boolean v) {
		antialias = v;
	}
	
	public void drawStreetPointObject(Canvas canvas, wrapperPOINT3D poiObject, Rect rect) {
		// Null or empty input draws nothing.
		if (poiObject == null 
				|| poiObject.wrapper == null 
				|| poiObject.wrapper.length <= 0) {
			return;
		}
		
		int left = rect != null ? rect.left : 0;
		int top = rect != null ? rect.top : 0;
		
		int count = poiObject.wrapper.length;
		
		// A fresh Paint is made on every call, so flag and size changes here do not reach other
		// drawers.
		Paint paint = antialias ? new Paint(Paint.ANTI_ALIAS_FLAG) : new Paint();
		int align = 0;
		if (align == 0) {
			paint.setTextAlign(Paint.Align.LEFT);
		} else if (align == 1) {
			paint.setTextAlign(Paint.Align.CENTER);
		} else {
			paint.setTextAlign(Paint.Align.RIGHT);
		}
		
		int param = MapEngine.MEK_GetParam(Const.GD_FONT_SIZE);
		// The raw engine parameter has to be decoded by App before it can be used as a pixel size.
		int fontSize = App.decomposeMEKFontSize(param);
		paint.setTextSize(fontSize);
			
		POINT3D[] pois = poiObject.wrapper;
		
		int level = MapEngine.MEK_GetParam(Const.GD_SCALE_LEVEL);
		// Index 0 is the fill colour and index 1 the frame colour for road text at this level.
		int colorFrom = ThemeObject.getColor(level, ThemeObject.TXT_ROAD2D, 0);
		int frameColor = ThemeObject.getColor(level, ThemeObject.TXT_ROAD2D, 1);
		
		for (int i = 0; i < count; ++i) {
			// A zero first element marks an empty name, which is skipped.
			if (pois[i].szName[0] == 0) {
				continue;
			}
			GraphicCanvas.drawName(canvas, 
					Tool.getString(pois[i].szName), 
					pois[i].ptName.x,
					pois[i].ptName.y, 
					fontSize, 
					6, 
					0xff000000 | colorFrom, 
					0xff000000 | frameColor, 
					paint);
		}
	}
}
