/*
 * Draws a marker between the car position and the map center while the map has been moved off the
 * car. A MapCenterChangedNotifier value of 1 turns it on and any other Integer turns it off; a
 * DayNightNotifier value of 0 selects day colours. updateLine() reads car and map info from the
 * engine and clips the car-to-center segment into clippedPoints. draw() then packs those points,
 * the distance and the view mode into one reused drawInfo and hands it to the installed drawer.
 * Events arrive only after register() and stop after destroy().
 */
package com.autonavi.xmgd.middleware.map;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.autonavi.xmgd.middleware.notifier.DayNightNotifier;
import com.autonavi.xmgd.middleware.notifier.MapCenterChangedNotifier;
import com.autonavi.xmgd.middleware.notifier.Notifier;
import com.meltadex.mek.CARINFO;
import com.meltadex.mek.Const;
import com.meltadex.mek.MAPINFO;
import com.meltadex.mek.MAPPOINT;
import com.meltadex.mek.MAPRECT;
import com.meltadex.mek.MapEngine;

public class MoveIndicatorObject implements Notifier.IEventListener {
	/**
	 * Per-frame data for a drawer: (cx, cy) comes from the car end and (mx, my) from the
	 * map-center end of the clipped segment, and both are used as canvas coordinates.
	 */
	public final class MoveIndicatorDrawInfo {
		public int		cx;
		public int		cy;
		public int		mx;
		public int		my;
		public boolean	isDay;
		public Rect		rect;
		public double	distance;
		public int		viewmode;

		public MoveIndicatorDrawInfo() {

		}
	}

	public interface IMoveIndicatorObjectDrawer {
		public void draw(Canvas canvas, MoveIndicatorDrawInfo drawInfo);
	}

	/**
	 * Used whenever no custom drawer is installed or null is passed to installDrawer.
	 */
	private final MoveIndicatorObjectDrawer		defaultDrawer = new MoveIndicatorObjectDrawer();
	private IMoveIndicatorObjectDrawer			drawer = defaultDrawer;
	private boolean								isDay;
	private MAPINFO								mapInfo = new MAPINFO();
	private CARINFO								carInfo = new CARINFO();
	private boolean								active;
	/**
	 * Preallocated in the constructor and refilled on every update, so no points are allocated per
	 * frame.
	 */
	private MAPPOINT[]							linePoints = new MAPPOINT[2];
	private MAPPOINT[]							clippedPoints = new MAPPOINT[2];
	private int[]								clipCount = new int[1];
	private MAPRECT								clipRect = new MAPRECT();
	private final MoveIndicatorDrawInfo			drawInfo = new MoveIndicatorDrawInfo();

	MoveIndicatorObject() {
		// 初始化line的points
		for(int i = 0; i < linePoints.length; ++i) {
			linePoints[i] = new MAPPOINT();
		}
		for(int i = 0; i < clippedPoints.length; i++) {
			clippedPoints[i] = new MAPPOINT();
		}
	}

	MoveIndicatorObject register() {
		MapCenterChangedNotifier.getNotifier().addListener(this);
		DayNightNotifier.getNotifier().addListener(this);
		// 默认使用圆形样式
		defaultDrawer.setStyle(2);
		return this;
	}

	void destroy() {
		MapCenterChangedNotifier.getNotifier().removeListener(this);
		DayNightNotifier.getNotifier().removeListener(this);
	}

	public void installDrawer(IMoveIndicatorObjectDrawer drawer) {
		this.drawer = drawer == null ? defaultDrawer : drawer;
	}

	void updateLine() {
		if(!active) {
			return;
		}
		MapEngine.MEK_GetMapInfo(mapInfo);
		MapEngine.MEK_GetCarInfo(carInfo);

		linePoints[0].x = carInfo.lLon;
		linePoints[0].y = carInfo.lLat;
		linePoints[1].x = mapInfo.lLon;
		linePoints[1].y = mapInfo.lLat;

		// 以两点为对角的外接矩形
		clipRect.x1 = linePoints[0].x <= linePoints[1].x ? linePoints[0].x : linePoints[1].x;
		clipRect.y1 = linePoints[0].y >= linePoints[1].y ? linePoints[0].y : linePoints[1].y;
		clipRect.x2 = linePoints[0].x + linePoints[1].x - clipRect.x1;
		clipRect.y2 = linePoints[0].y + linePoints[1].y - clipRect.y1;

		// Writes the clipped segment into clippedPoints, which draw() reads.
		MapEngine.MEK_LineToLine(linePoints, 2, clippedPoints, clipCount, clipRect);
	}

	/**
	 * Relies on the points and info left by the last updateLine(), so updateLine() must run first.
	 */
	void draw(Canvas canvas, Rect rect) {
		if(!active) {
			return;
		}
		drawInfo.mx = clippedPoints[1].x;
		drawInfo.my = clippedPoints[1].y;
		drawInfo.cx = clippedPoints[0].x;
		drawInfo.cy = clippedPoints[0].y;
		drawInfo.isDay = isDay;
		drawInfo.rect = rect;
		drawInfo.viewmode = MapEngine.MEK_GetParam(Const.GD_MAP_MODE);
		// Distance is computed from the raw car and map-center positions, not from the clipped
		// points.
		drawInfo.distance = MapEngine.MEK_CalcDistance(carInfo.lLon, carInfo.lLat, mapInfo.lLon, mapInfo.lLat);
		drawer.draw(canvas, drawInfo);
	}

	@Override
	public void onEventOccured(Notifier notifier, Object param) {
		if(notifier instanceof MapCenterChangedNotifier) {
			if(param instanceof Integer) {
				active = ((Integer) param).intValue() == 1;
			}
		} else if(notifier instanceof DayNightNotifier) {
			if(param instanceof Integer) {
				isDay = ((Integer) param).intValue() == 0;
			}
		}
	}
}
