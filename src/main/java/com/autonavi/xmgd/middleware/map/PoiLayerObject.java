/*
 * Draws a set of POIs as bitmaps over the map and finds which one a touch lands on. addPoiLayer
 * stores the POI list, a flat array of type/resource-id pairs and a hit box, and decodes one
 * bitmap per pair. draw and getTouchPoi both project each POI through MapEngine.MEK_ConvertCoord
 * into the shared one-element buffers. Only one layer is held at a time, and both remove methods
 * drop it.
 */
package com.autonavi.xmgd.middleware.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.utility.GraphicCanvas;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.POI;

import java.util.ArrayList;

public class PoiLayerObject {
	private ArrayList pois;
	private int[] typeResourceIds;
	private Bitmap[] bitmaps;
	/**
	 * These one-element arrays are reused as in/out buffers for MEK_ConvertCoord on every POI, so
	 * no arrays are allocated while drawing or hit-testing.
	 */
	private int[] screenX = new int[1];
	private int[] screenY = new int[1];
	private int[] lonBuf = new int[1];
	private int[] latBuf = new int[1];

	private Rect boundsRect;

	public void addPoiLayer(ArrayList pois, int[] typeResourceIds,
			Rect boundRect) {
		this.pois = pois;
		this.typeResourceIds = typeResourceIds;
		boundsRect = boundRect;

		// typeResourceIds is read as pairs: each even slot holds a POI type and the next odd slot
		// holds the drawable resource to show for it. Bitmap j belongs to pair j, so four entries
		// give two bitmaps.
		if (typeResourceIds != null) {
			int bitmapLength;
			if (typeResourceIds.length == 1) {
				bitmapLength = 1;
			} else {
				bitmapLength = typeResourceIds.length >> 1;
			}

			bitmaps = new Bitmap[bitmapLength];
			for (int i = 0, j = 0; j < bitmapLength; i += 2, j++) {
				bitmaps[j] = BitmapFactory.decodeResource(App.getApp()
						.getApplicationContext().getResources(),
						typeResourceIds[typeResourceIds.length == 1 ? 0 : i + 1]);
			}
		}
	}

	public boolean removePoiLayer(ArrayList pois) {
		this.pois = null;
		typeResourceIds = null;
		bitmaps = null;

		return true;
	}

	public void removeAllPoiLayer() {
		pois = null;
		typeResourceIds = null;
		bitmaps = null;
	}

	public POI getTouchPoi(int x, int y) {
		if (pois != null && boundsRect != null) {
			// A POI counts as touched when its screen point lies strictly within half the box
			// width and half the box height of the touch. With a 40x30 box, a POI at (100,200)
			// matches a touch at (115,210), since 15 < 20 and 10 < 15. The first match in list
			// order wins.
			int halfWidth = boundsRect.width() >> 1;
			int halfHeight = boundsRect.height() >> 1;
			int size = pois.size();
			POI tmpPoi;

			for (int i = 0; i < size; i++) {
				tmpPoi = (POI) pois.get(i);

				lonBuf[0] = tmpPoi.lLon;
				latBuf[0] = tmpPoi.lLat;
				MapEngine.MEK_ConvertCoord(1, screenX, screenY, lonBuf, latBuf);

				// Points with a zero or negative screen coordinate are skipped, here and in draw.
				if (screenX[0] > 0
						&& screenY[0] > 0
						&& Math.abs(screenX[0] - x) < halfWidth
						&& Math.abs(screenY[0] - y) < halfHeight) {
					// Touched point.

					return tmpPoi;
				}
			}
		}

		return null;
	}

	void draw(Canvas canvas, Rect displayRect) {
		if (pois != null && typeResourceIds != null) {
			int size = pois.size();
			POI poi;
			Paint paint = new Paint();

			for (int i = 0; i < size; i++) {
				poi = (POI) pois.get(i);

				lonBuf[0] = poi.lLon;
				latBuf[0] = poi.lLat;
				MapEngine.MEK_ConvertCoord(1, screenX, screenY, lonBuf, latBuf);

				if (screenX[0] > 0 && screenY[0] > 0) {
					for (int j = 0, length = typeResourceIds.length; j < length; j += 2) {
						// A single-entry array matches every POI. Otherwise the first pair whose
						// type equals nPOIType picks the bitmap, and break stops at that pair even
						// when its bitmap did not decode.
						if (typeResourceIds.length == 1
								|| (typeResourceIds[j] == poi.nPOIType)) {
							if (bitmaps[j >> 1] != null) {
								// The icon is centred on the point, so a 32-pixel-wide bitmap at x
								// 100 starts at x 84.
								int startX = screenX[0]
										- (bitmaps[j >> 1].getWidth() >> 1);
								int startY = screenY[0]
										- (bitmaps[j >> 1].getHeight() >> 1);

								GraphicCanvas.drawImage(canvas,
										bitmaps[j >> 1], startX, startY, paint);
							}

							break;
						}
					}
				}
			}
		}
	}
}
