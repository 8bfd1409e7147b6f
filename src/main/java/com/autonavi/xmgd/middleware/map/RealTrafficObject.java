/*
 * Passes live traffic events to MapEngine and, while switched on, reads back traffic segments and
 * paints them over the map in colours chosen by congestion code. draw paints whatever the last
 * readData call stored, so readData must run before draw.
 */
package com.autonavi.xmgd.middleware.map;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.autonavi.xmgd.middleware.utility.GraphicCanvas;
import com.meltadex.mek.Const;
import com.meltadex.mek.EventContentEx;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.TRAFFICINFO;
import com.meltadex.mek.wrapperTRAFFICINFO;

public class RealTrafficObject {

	private wrapperTRAFFICINFO trafficInfo = new wrapperTRAFFICINFO();

	private int openState;

	public boolean feed(EventContentEx[] EventContentEx_TrafficInfo) {
		if (EventContentEx_TrafficInfo != null
				&& EventContentEx_TrafficInfo.length > 0) {

			// Returns true only when the engine reports 1. A null or empty array never reaches the
			// engine.
			return 1 == MapEngine.MEK_SetTrafficEvent(EventContentEx_TrafficInfo,
					EventContentEx_TrafficInfo.length);
		}

		return false;
	}

	public void setOpen(int bOpen) {
		openState = bOpen;
	}

	boolean readData() {
		// Only an open state of 1 reads or draws anything.
		if (openState == 1) {
			// The previous result is cleared first, so if the engine assigns nothing, draw finds
			// null and paints nothing.
			trafficInfo.traffic = null;

			return MapEngine.MEK_GetTrafficInfo(trafficInfo) > 0;
		}

		return false;
	}

	void draw(Canvas canvas, Rect rect) {
		if (openState == 1 && trafficInfo.traffic != null) {
			TRAFFICINFO traffic;
			int size = trafficInfo.traffic.length;
			// Every segment uses the freeway line width at the current engine scale level.
			int roadWidth = ThemeObject.getWidth(MapEngine
					.MEK_GetParam(Const.GD_SCALE_LEVEL),
					ThemeObject.RD_FREEWAY, 0);

			while (size > 0) {
				// Segments are drawn from the last one to the first. Null entries and codes other
				// than 1, 2 and 3 are skipped.
				traffic = trafficInfo.traffic[--size];
				if (traffic != null) {

					switch (traffic.cEventCode) {
					// Code 1 paints green, 2 orange and 3 red, each offset by the top-left corner
					// of rect.
					case 1:
						GraphicCanvas.drawSmoothPath(canvas,
								traffic.pPntArray, 0,
								traffic.pPntArray.length, roadWidth, 0xff00dd00,
								0xbc, rect.left, rect.top, true);
						break;
					case 2: //橙色: 拥堵
						GraphicCanvas.drawSmoothPath(canvas,
								traffic.pPntArray, 0,
								traffic.pPntArray.length, roadWidth, 0xffffcf00,
								0xbc, rect.left, rect.top, true);
						break;
					case 3: // 路况状态为红色
						GraphicCanvas.drawSmoothPath(canvas,
								traffic.pPntArray, 0,
								traffic.pPntArray.length, roadWidth, 0xffff0073,
								0xbc, rect.left, rect.top, true);
						break;
					}
				}
			}
		}
	}

}
