/*
 * Paints a sky band over the map while the view mode is 2, following mode and day/night changes
 * through the two notifiers it listens to. create registers the listeners and sets the starting
 * mode, readData copies the current state into the shared drawInfo, and draw passes that info to
 * the installed drawer. destroy removes the listeners again.
 */
package com.autonavi.xmgd.middleware.map;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.autonavi.xmgd.middleware.notifier.DayNightNotifier;
import com.autonavi.xmgd.middleware.notifier.MapViewChangedNotifier;
import com.autonavi.xmgd.middleware.notifier.Notifier;
import com.autonavi.xmgd.middleware.utility.GraphicCanvas;

public class SkyObject implements Notifier.IEventListener {
	public interface ISkyObjectDrawer {
		void draw(Canvas canvas, SkyDrawInfo skyDrawInfo);
	}
	
	public final class SkyDrawInfo {
		public int viewmode;
		public boolean isDay;
		public int weather;
		public Rect rect;
	}

	private final class DefaultSkyDrawer implements ISkyObjectDrawer {
		@Override
		public void draw(Canvas canvas, SkyDrawInfo skyDrawInfo) {
			int bkColor = skyDrawInfo.isDay ? 0xFF8888EE : 0xFF0000EE;
			int textColor = skyDrawInfo.isDay ? 0xFF008800 : 0xFFFFFFFF; 
			// The label comes from the outer daytime field, while the colours come from the info's
			// isDay; readData copies the one into the other.
			String text = daytime ? "白天的天空" : "夜晚的天空";
			GraphicCanvas.fillRect(canvas, 
					skyDrawInfo.rect.left, 
					skyDrawInfo.rect.top, 
					skyDrawInfo.rect.width(), 
					skyDrawInfo.rect.height(), 
					bkColor);
			// The text anchor is the rect's centre, found by halving with shifts: a 480x200 rect
			// at (0,0) gives (240,100).
			GraphicCanvas.drawText(canvas, 
					text, 
					skyDrawInfo.rect.left + (skyDrawInfo.rect.width() >> 1), 
					skyDrawInfo.rect.top + (skyDrawInfo.rect.height() >> 1), 
					textColor, 
					28, 
					1, 
					true);
		}
	}
	
	private final DefaultSkyDrawer defaultDrawer = new DefaultSkyDrawer();
	
	/**
	 * Never null, because installDrawer puts defaultDrawer back when given null.
	 */
	private ISkyObjectDrawer drawer = defaultDrawer;
	
	private boolean skyMode;
	
	private boolean daytime;
	
	/**
	 * Reused on every frame. draw sets only rect, so the other fields hold whatever the last
	 * readData in sky mode left there.
	 */
	private SkyDrawInfo drawInfo = new SkyDrawInfo();
	
	public SkyObject create(int viewMode) {
		MapViewChangedNotifier.getNotifier().addListener(this);
		DayNightNotifier.getNotifier().addListener(this);
		skyMode = viewMode == 2;
		return this;
	}
	
	public void destroy() {
		MapViewChangedNotifier.getNotifier().removeListener(this);
		DayNightNotifier.getNotifier().removeListener(this);
	}
	
	public void installDrawer(ISkyObjectDrawer drawer) {
		this.drawer = drawer == null ? defaultDrawer : drawer;
	}
	
	public boolean readData() {
		if (skyMode) {
			drawInfo.isDay = daytime;
			drawInfo.viewmode = 2;
			drawInfo.weather = 0;
		}
		return true;
	}

	void draw(Canvas canvas, Rect clipRect) {
		if (skyMode) {
			drawInfo.rect = new Rect(clipRect);
			// Shifts bottom, not height, right by two, so bottom 800 becomes 200; rect is a
			// copy, so the caller's Rect stays as it was.
			drawInfo.rect.bottom >>= 2;
			drawer.draw(canvas, drawInfo);
		}
	}

	@Override
	public void onEventOccured(Notifier notifier, Object data) {
		if (notifier instanceof MapViewChangedNotifier) {
			if (data instanceof MapObject) {
				skyMode = ((MapObject)data).getViewMode() == 2;
			}
		} else if (notifier instanceof DayNightNotifier) {
			if (data instanceof Integer) {
				// An event value of 0 means day, and any other Integer means night.
				daytime = ((Integer)data).intValue() == 0;
			}
		}
	}
}
