/*
 * Tracks whether the map engine currently reports a zoom object during navigation, and draws it
 * into an owned bitmap. Navigation events start or stop tracking, and each navigate event of type
 * 2 polls the engine. Polling is skipped while the map center is moving or while a real-3D view
 * with data is active. Changes are broadcast through ZoomNotifier: 1 on first appearance, 3 on
 * each successful read, 0 when hidden, 2 after a resize.
 */
package com.autonavi.xmgd.middleware.map;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.autonavi.xmgd.middleware.app.Resource;
import com.autonavi.xmgd.middleware.notifier.DayNightNotifier;
import com.autonavi.xmgd.middleware.notifier.LocationNotifier;
import com.autonavi.xmgd.middleware.notifier.MapCenterChangedNotifier;
import com.autonavi.xmgd.middleware.notifier.MapViewChangedNotifier;
import com.autonavi.xmgd.middleware.notifier.NavigateNotifier;
import com.autonavi.xmgd.middleware.notifier.Notifier;
import com.autonavi.xmgd.middleware.notifier.NotifierParam;
import com.autonavi.xmgd.middleware.notifier.ZoomNotifier;
import com.meltadex.mek.Const;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.ZOOMOBJECT;

public final class ZoomObject extends RectObject implements Notifier.IEventListener {
	private static ZoomObject instance = null;

	/**
	 * Set by navigate type 0 and cleared by types 1 and 3; no read or draw happens while it is
	 * false.
	 */
	private boolean started;
	/**
	 * True between a center-change event of type 1 and one of type 0 or 2.
	 */
	private boolean centerChanging;
	private boolean real3d;

	/**
	 * Counts consecutive successful reads. Only the first fires trigger(1), and reset() fires 0
	 * only if the count is above zero, so each show or hide is announced once.
	 */
	private int showCount;
	private boolean shown;
	private ZOOMOBJECT zoomData = new ZOOMOBJECT();

	/* Graphics */
	private Bitmap bitmap;
	private Canvas canvas;

	private ZoomObjectDrawer drawer;
	private ZoomCarObject carObject;

	/**
	 * Lazy singleton; destroy() clears instance, and listeners are added again only by create().
	 */
	public static synchronized ZoomObject getObject() {
		if (instance == null) {
			instance = new ZoomObject();
		}

		return instance;
	}

	private ZoomObject() {
		carObject = new ZoomCarObject().registerListeners();
		drawer = new ZoomObjectDrawer(carObject);
	}

	public ZoomObject create(Context context) {
		NavigateNotifier.getNotifier().addListener(this);
		MapViewChangedNotifier.getNotifier().addListener(this);
		MapCenterChangedNotifier.getNotifier().addListener(this);

		showCount = 0;
		shown = false;

		return this;
	}

	public void destroy() {
		NavigateNotifier.getNotifier().removeListener(this);
		MapViewChangedNotifier.getNotifier().removeListener(this);
		MapCenterChangedNotifier.getNotifier().removeListener(this);
		carObject.destroy();

		instance = null;
	}

	public CarObject getCarObject() {
		return carObject;
	}

	/**
	 * Hides the zoom view in the engine and locally, and always fires 0.
	 */
	public void onClick() {
		MapEngine.MEK_SetParam(Const.GD_ZOOM_VISIBLE, 0);
		shown = false;
		showCount = 0;

		ZoomNotifier.getNotifier().trigger(0);
	}

	public boolean isShown() {
		return shown;
	}

	/**
	 * Returns -1 while hidden; otherwise the engine's flag from the last read.
	 */
	public int getZoomType() {
		return shown ? zoomData.lFlag : -1;
	}

	/**
	 * The real-3D state is re-evaluated on each poll. Both a real-3D view and an empty engine
	 * result go through reset().
	 */
	private boolean readData() {
		boolean result = false;

		if (started && !centerChanging) {
			MapObject mapObject = MapObject.getObject();

			real3d = (2 == mapObject.getViewMode() && mapObject
					.existReal3dData());

			if (!real3d) {
				shown = MapEngine.MEK_GetZoomObject(zoomData) != 0;

				if (shown) {
					showCount++;
					if (showCount == 1) {
						ZoomNotifier.getNotifier().trigger(1);
					}

					result = true;
				} else {
					reset();
				}
			} else {
				reset();
			}
		}

		return result;
	}

	public Bitmap draw() {
		draw(canvas);
		return bitmap;
	}

	/**
	 * Draws only the data from the last successful read; it never polls the engine itself.
	 */
	public void draw(Canvas canvas) {
		if (started && !centerChanging && !real3d) {
			if (shown) {

				drawer.drawZoomObject(canvas, zoomData, getPaddingRect(),
						getRect());
			}
		}
	}

	public void onConfigurationChanged(Configuration oldConfig,
			Configuration newConfig) {
		// Row 0 of mZoomCrossSize is for portrait and row 1 for any other orientation, each
		// holding width, height and the two paddings.
		if (newConfig.orientation != oldConfig.orientation) {
			int orientation = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? 0
					: 1;
			setSize(Resource.getResource().mZoomCrossSize[orientation][0],
					Resource.getResource().mZoomCrossSize[orientation][1],
					Resource.getResource().mZoomCrossSize[orientation][2],
					Resource.getResource().mZoomCrossSize[orientation][3]);
		}
	}

	@Override
	public boolean setSize(int width, int height) {
		return setSize(width, height, mPaddingX, mPaddingY);
	}

	@Override
	public boolean setSize(int width, int height, int paddingX, int paddingY) {
		boolean result = false;

		result = super.setSize(width, height, paddingX, paddingY);

		if (result) {
			// Same packing as the whole view: inner height in the high 16 bits, inner width in the
			// low.
			int lZoomWindowSize = (((height - mPaddingY - mPaddingY) << 16) & 0xFFFF0000)
					| ((width - mPaddingX - mPaddingX) & 0x0000FFFF);

			MapEngine.MEK_SetParam(Const.GD_ZOOMWIN_SIZE, lZoomWindowSize);

			// Recreate buffer ...
			createBuffer();

			ZoomNotifier.getNotifier().trigger(2);

			Log.d("middleware", "ZoomObject.setSize(" + width + "," + height
					+ ")");
		}

		return result;
	}

	@Override
	public void setPadding(int paddingX, int paddingY) {
		super.setPadding(paddingX, paddingY);

		int lZoomWindowSize = (((mHeight - mPaddingY - mPaddingY) << 16) & 0xFFFF0000)
				| ((mWidth - mPaddingX - mPaddingX) & 0x0000FFFF);
		MapEngine.MEK_SetParam(Const.GD_ZOOMWIN_SIZE, lZoomWindowSize);
	}

	@Override
	public boolean setPosition(int x, int y) {
		return super.setPosition(x, y);
	}

	/**
	 * If allocation runs out of memory, bitmap and canvas may both be left null, and draw() then
	 * passes a null canvas.
	 */
	private void createBuffer() {
		try {
			if (bitmap != null) {
				canvas = null;
				bitmap.recycle();
			}
			bitmap = Bitmap.createBitmap(mWidth, mHeight,
					Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
		} catch (OutOfMemoryError outOfMemoryError) {
			Log.i("error", "ZoomObject.createZoomGraphics OutOfMemory.");
		}
	}

	/**
	 * Returns true only when a shown state was actually cleared.
	 */
	private boolean reset() {
		boolean result = false;

		if (showCount > 0) {
			showCount = 0;
			shown = false;

			ZoomNotifier.getNotifier().trigger(0);

			result = true;
		}

		return result;
	}

	@Override
	public void onEventOccured(Notifier notifier, Object object) {
		if (notifier instanceof NavigateNotifier) {
			if (object instanceof NotifierParam) {
				int type = ((NotifierParam) object).mType;
				if (type == 0) {
					started = true;
					Log.d("middleware", "ZoomObject.onEventOccured.mStart=true");
				} else if (type == 1
						|| type == 3) {
					started = false;
					reset();
					Log.d("middleware",
							"ZoomObject.onEventOccured.mStart=false");
				} else if (type == 2) {
					if (readData()) {
						ZoomNotifier.getNotifier()
								.trigger(3);
					}
				}
			}
		} else if (notifier instanceof MapViewChangedNotifier) {
			if (object instanceof MapObject) {
				MapObject mapObject = (MapObject) object;
				if (2 == mapObject.getViewMode()
						&& mapObject.existReal3dData()) {
					reset();
				}
			}
		} else if (notifier instanceof MapCenterChangedNotifier) {
			if (object instanceof Integer) {
				int type = ((Integer) object).intValue();
				if (type == 1) {
					centerChanging = true;
					if (showCount > 0) {
						shown = false;
						showCount = 0;
						ZoomNotifier.getNotifier().trigger(0);
					}
				} else if (type == 0
						|| type == 2) {
					centerChanging = false;
				}
			}
		}
	}

	/**
	 * Car marker for the zoom view, with its own day/night, navigation and location listeners.
	 */
	private final class ZoomCarObject extends CarObject {
		@Override
		public ZoomCarObject registerListeners() {
			DayNightNotifier.getNotifier().addListener(this);
			NavigateNotifier.getNotifier().addListener(this);
			LocationNotifier.getNotifier().addListener(this);

			return this;
		}

		@Override
		public void destroy() {
			DayNightNotifier.getNotifier().removeListener(this);
			NavigateNotifier.getNotifier().removeListener(this);
			LocationNotifier.getNotifier().removeListener(this);

			super.destroy();
		}
	}
}
