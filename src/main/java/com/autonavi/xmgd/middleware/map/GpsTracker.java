/*
 * Keeps the trail of valid GPS fixes that LocationNotifier reports (in engine coordinates) and
 * draws it on the map. Tracker mode 1 draws the trail as a line; mode 2 (debug) also marks every
 * fix with a dot; any other mode draws nothing. The trail keeps the last MAX_POINTS fixes.
 */
package com.autonavi.xmgd.middleware.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.autonavi.xmgd.middleware.notifier.LocationNotifier;
import com.autonavi.xmgd.middleware.notifier.Notifier;
import com.autonavi.xmgd.middleware.notifier.NotifierParam;
import com.autonavi.xmgd.middleware.utility.GraphicCanvas;
import com.meltadex.mek.GPSINFO;
import com.meltadex.mek.MAPPOINT;

import java.util.ArrayList;

public class GpsTracker implements Notifier.IEventListener {

	private static final int MAX_POINTS = 2000;

	private int trackerMode;
	private final ArrayList<GaoCoordinate> track = new ArrayList<GaoCoordinate>();

	GpsTracker create() {
		LocationNotifier.getNotifier().addListener(this);
		return this;
	}

	void destroy() {
		LocationNotifier.getNotifier().removeListener(this);
		track.clear();
	}

	public void setTrackerMode(int mode) {
		trackerMode = mode;
	}

	void draw(Canvas canvas, Rect rect) {
		if ((trackerMode != 1 && trackerMode != 2) || track.size() < 1) {
			return;
		}
		MAPPOINT[] points = new MAPPOINT[track.size()];
		for (int i = 0; i < points.length; i++) {
			ScrCoordinate scr = new ScrCoordinate(track.get(i));
			points[i] = new MAPPOINT();
			points[i].x = scr.getCoordinateX();
			points[i].y = scr.getCoordinateY();
		}
		GraphicCanvas.drawSmoothPath(canvas, points, 3, 0xffff6000, rect.left, rect.top, true);
		if (trackerMode == 2) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xff0000ff);
			for (int i = 0; i < points.length; i++) {
				canvas.drawCircle(points[i].x + rect.left, points[i].y + rect.top, 3, paint);
			}
		}
	}

	@Override
	public void onEventOccured(Notifier notifier, Object param) {
		if (param instanceof NotifierParam && ((NotifierParam) param).mType == 0) {
			LocationNotifier.LocationUpdate update = (LocationNotifier.LocationUpdate) ((NotifierParam) param).mObject;
			GPSINFO info = update.mGpsInfo;
			if (info == null || info.cStatus != 'A') {
				return;
			}
			GaoCoordinate gao = update.mIsGaoCoordinate ? new GaoCoordinate(info.lLon, info.lLat)
					: new GaoCoordinate(new GeoCoordinate(info.lLon, info.lLat));
			if (track.size() >= MAX_POINTS) {
				track.remove(0);
			}
			track.add(gao);
		}
	}
}
