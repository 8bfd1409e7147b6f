/*
 * Holds a screen point in pixels. The point is either given directly or projected from a
 * GaoCoordinate by MapEngine.MEK_ConvertCoord with mode 1, the same call PoiLayerObject uses.
 */
package com.autonavi.xmgd.middleware.map;

import com.meltadex.mek.MapEngine;

public final class ScrCoordinate {
	private int screenX;
	private int screenY; 

	public ScrCoordinate() {
	}

	public ScrCoordinate(int ox, int oy) {
		screenX = ox;
		screenY = oy;
	}
	
	public ScrCoordinate(GaoCoordinate coordinate) {
		int[] tmpScreenX = new int[1];
		int[] tmpScreenY = new int[1];

		// The result is read once at construction and does not follow later map moves.
		MapEngine.MEK_ConvertCoord(1, tmpScreenX, tmpScreenY,
				new int[] { coordinate.getLongitude() },
				new int[] { coordinate.getLatitude() });
		screenX = tmpScreenX[0];
		screenY = tmpScreenY[0];
	}

	public void setCoordinate(int ox, int oy) {
		screenX = ox;
		screenY = oy;
	}

	public int getCoordinateX() {
		return screenX;
	}

	public int getCoordinateY() {
		return screenY;
	}

}
