/*
 * Keeps one shared whole-route overview image, built from data the map engine returns, plus a car
 * marker drawn from a second, lighter read. Route, day/night and navigation events switch the view
 * on or off and clear the dataRead and drawn flags; the next draw() then reads the engine again
 * and repaints every layer into the bitmap it owns. setSize must succeed before draw(), since that
 * is where the bitmap and canvas are created. Engine parameters changed while reading or drawing
 * are put back afterwards.
 */
package com.autonavi.xmgd.middleware.map;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;

import com.autonavi.xmgd.middleware.app.Resource;
import com.autonavi.xmgd.middleware.notifier.DayNightNotifier;
import com.autonavi.xmgd.middleware.notifier.LocationNotifier;
import com.autonavi.xmgd.middleware.notifier.NavigateNotifier;
import com.autonavi.xmgd.middleware.notifier.Notifier;
import com.autonavi.xmgd.middleware.notifier.NotifierParam;
import com.autonavi.xmgd.middleware.notifier.RouteNotifier;
import com.autonavi.xmgd.middleware.notifier.WholeViewNotifier;
import com.meltadex.mek.CARINFO;
import com.meltadex.mek.Const;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.wrapperAREAOBJECT;
import com.meltadex.mek.wrapperLINEOBJECT;
import com.meltadex.mek.wrapperMAPVIEWOBJECT;
import com.meltadex.mek.wrapperPOINTOBJECT;

import java.util.List;

public final class WholeViewObject extends RectObject implements
		Notifier.IEventListener {
	/* Objects */
	private static WholeViewObject instance = null;

	/**
	 * Set only by route events of type 2 or navigate events of type 5 with an object. Reads,
	 * drawing and simple reads all do nothing while it is false.
	 */
	private boolean enabled;

	/**
	 * Cache flags, always cleared together. Once both are false, the next draw() reads the engine
	 * and repaints.
	 */
	private boolean drawn;
	private boolean dataRead;

	/* Whole View Data */
	private wrapperMAPVIEWOBJECT wholeViewData = new wrapperMAPVIEWOBJECT();

	/* Whole View Graphics */
	private Canvas canvas;
	/**
	 * Null until setSize succeeds, and replaced on each successful resize. canvas always draws
	 * into it.
	 */
	private Bitmap bitmap;

	/* View Object Drawer */
	private AreaObjectDrawer areaDrawer = new AreaObjectDrawer();
	/**
	 * Reused wrapper. Before each draw, its array is pointed at the current view's areas; the same
	 * holds for lineData and pointData.
	 */
	private wrapperAREAOBJECT areaData = new wrapperAREAOBJECT();

	private LineObjectDrawer lineDrawer = new LineObjectDrawer();
	private wrapperLINEOBJECT lineData = new wrapperLINEOBJECT();

	private PoiLabelRenderer pointDrawer = new PoiLabelRenderer();
	private wrapperPOINTOBJECT pointData = new wrapperPOINTOBJECT();

	private PathObjectDrawer pathDrawer = new PathObjectDrawer();

	private boolean simpleMode;

	private final CarObject.CarDrawInfo carDrawInfo = new CarObject.CarDrawInfo();

	/**
	 * Refilled on every successful draw() with the engine forced to mode 1. drawCarOnView takes
	 * the car position from it.
	 */
	private wrapperMAPVIEWOBJECT simpleWholeViewData = new wrapperMAPVIEWOBJECT();

	private WholeViewCarObject carObject;

	/**
	 * Lazy singleton. destroy() clears instance, so the next call builds a fresh object whose own
	 * listeners are added only by create().
	 */
	public static synchronized WholeViewObject getObject() {
		if (instance == null) {
			instance = new WholeViewObject();
		}

		return instance;
	}

	/**
	 * Car listeners are registered here at once; the outer object's listeners wait for create().
	 */
	private WholeViewObject() {
		carObject = new WholeViewCarObject().registerListeners();
	}

	public WholeViewObject create(Context context) {
		DayNightNotifier.getNotifier().addListener(this);
		RouteNotifier.getNotifier().addListener(this);
		NavigateNotifier.getNotifier().addListener(this);

		return this;
	}

	public void destroy() {
		DayNightNotifier.getNotifier().removeListener(this);
		RouteNotifier.getNotifier().removeListener(this);
		NavigateNotifier.getNotifier().removeListener(this);
		carObject.destroy();
		instance = null;
	}

	public CarObject getCarObject() {
		return carObject;
	}

	/**
	 * The engine mode is written on every call. The caches are cleared, and an immediate draw() is
	 * made, only when the mode actually changes.
	 */
	public void setSimpleMode(boolean simpleMode, boolean drawImmediately) {
		if (simpleMode) {
			MapEngine.MEK_SetParam(Const.GD_WHOLE_VIEW_MODE, 1);
		} else {
			MapEngine.MEK_SetParam(Const.GD_WHOLE_VIEW_MODE, 0);
		}

		if (this.simpleMode != simpleMode) {
			this.simpleMode = simpleMode;
			dataRead = false;
			drawn = false;
			if (drawImmediately)
				draw();
		}
	}

	public boolean canShow() {
		return enabled;
	}

	/**
	 * Maps the first view object's path into the padded rect. Returns null when disabled or when
	 * the engine read fails.
	 */
	public List getPathNodeCoordinate() {
		if (readData()) {
			return pathDrawer.getPathNodeCoordinate(
					wholeViewData.mapviewobj[0].Path, getPaddingRect());
		}

		return null;
	}

	/**
	 * The bitmap is painted at most once per cache cycle. The simple read still runs on every
	 * successful call, so the car position stays current while the bitmap is reused. The bitmap is
	 * returned even when nothing was drawn.
	 */
	public Bitmap draw() {
		if (readData()) {
			if (!drawn) {
				drawn = true;
				long time = SystemClock.currentThreadTimeMillis();
				draw(canvas);
				Log.i("read", "draw whole view="
						+ (SystemClock.currentThreadTimeMillis() - time)
						+ " ms");
			}
			readSimpleData();
		}

		return bitmap;
	}

	/**
	 * Draws onto the caller's canvas, not into the owned bitmap. Does nothing until a simple read
	 * has filled mapviewobj.
	 */
	public void drawCarOnView(Canvas canvas) {
		if (simpleWholeViewData.mapviewobj != null) {
			drawCar(canvas, simpleWholeViewData.mapviewobj[0].Car,
					getPaddingRect());
		}
	}

	/**
	 * Returns true when enabled and the data is already cached, or when the engine returns 1. A
	 * failed read leaves dataRead false, so the next call tries again.
	 */
	private boolean readData() {
		boolean bRet = false;

		if (enabled) {
			bRet = true;
			if (!dataRead) {
				long time = SystemClock.currentThreadTimeMillis();
				// Cleared first so that a failed read leaves null, which draw(Canvas) checks
				// before painting.
				wholeViewData.mapviewobj = null;
				int iResult = MapEngine.MEK_GetWholeView(wholeViewData, 1, 1);
				dataRead = (iResult == 1 ? true : false);
				Log.i("read", "read whole view="
						+ (SystemClock.currentThreadTimeMillis() - time)
						+ " ms");

				bRet = iResult == 1 ? true : false;
			}
		}

		return bRet;
	}

	private boolean readSimpleData() {
		boolean bRet = false;

		if (enabled) {
			// Disable complex whole view feature.
			int mode = MapEngine.MEK_GetParam(Const.GD_WHOLE_VIEW_MODE);
			if (mode != 1) {
				MapEngine.MEK_SetParam(Const.GD_WHOLE_VIEW_MODE, 1);
			}

			long time = SystemClock.currentThreadTimeMillis();
			simpleWholeViewData.mapviewobj = null;
			int iResult = MapEngine.MEK_GetWholeView(simpleWholeViewData, 1, 1);
			Log.i("read", "read simple whole view="
					+ (SystemClock.currentThreadTimeMillis() - time) + " ms");

			MapEngine.MEK_SetParam(Const.GD_WHOLE_VIEW_MODE, mode);

			bRet = iResult == 1 ? true : false;
		}

		return bRet;
	}

	/**
	 * Scale level and map mode are set to the view's own values while the layers are drawn, then
	 * restored. Layers go water, areas, lines, points, path, each painting over the ones before.
	 */
	private void draw(Canvas canvas) {
		if (enabled && wholeViewData.mapviewobj != null
				&& wholeViewData.mapviewobj.length > 0) {
			int level = MapEngine.MEK_GetParam(Const.GD_SCALE_LEVEL);
			int mode = MapEngine.MEK_GetParam(Const.GD_MAP_MODE);
			MapEngine.MEK_SetParam(Const.GD_SCALE_LEVEL,
					wholeViewData.mapviewobj[0].lScaleLevel);
			MapEngine.MEK_SetParam(Const.GD_MAP_MODE,
					wholeViewData.mapviewobj[0].nMapMode);

			Rect rect = getPaddingRect();

			Paint paint = new Paint();

			// Draw background of water ..
			paint.setColor(0xFF000000
					| ThemeObject.getColor(0, ThemeObject.AEA_WATER, 0));
			canvas.drawRect(rect, paint);

			if (wholeViewData.mapviewobj[0].lAreaNum > 0) {
				areaData.aobjs = wholeViewData.mapviewobj[0].pArea;
				areaDrawer.drawAreas(canvas, areaData, rect);
			}

			if (wholeViewData.mapviewobj[0].lLineNum > 0) {
				lineData.lobj = wholeViewData.mapviewobj[0].pLine;
				lineDrawer.drawLines(canvas, lineData, rect);
			}

			if (wholeViewData.mapviewobj[0].lPointNum > 0) {
				pointData.ptobj = wholeViewData.mapviewobj[0].pPoint;
				pointDrawer.drawPointObjects(canvas, pointData, rect);
			}

			if (wholeViewData.mapviewobj[0].Path != null) {
				pathDrawer.setPassedRouteWithUnpassedColor(true);
				pathDrawer.setShowSoundPoint(false);
				pathDrawer.drawPath(canvas, wholeViewData.mapviewobj[0].Path,
						rect);
			}

			MapEngine.MEK_SetParam(Const.GD_SCALE_LEVEL, level);
			MapEngine.MEK_SetParam(Const.GD_MAP_MODE, mode);
		}
	}

	/**
	 * Fills the single shared carDrawInfo on each call; viewmode is always 0 here.
	 */
	private void drawCar(Canvas canvas, CARINFO car, Rect rect) {
		carDrawInfo.x = car.nScrX;
		carDrawInfo.y = car.nScrY;
		carDrawInfo.angle = car.lAngle;
		carDrawInfo.status = carObject.getStatus();
		carDrawInfo.isDay = carObject.isDay();
		carDrawInfo.viewmode = 0;
		carDrawInfo.rect = rect;
		carObject.draw(canvas, carDrawInfo);
	}

	/**
	 * Row 0 of mWholeViewSize is for portrait and row 1 for any other orientation. Each row holds
	 * width, height, paddingX and paddingY in setSize order. The caches are cleared on any change,
	 * even one where the orientation stays the same.
	 */
	public void onConfigurationChanged(Configuration oldConfig,
			Configuration newConfig) {
		if (newConfig.orientation != oldConfig.orientation) {
			int orientation = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? 0
					: 1;
			setSize(Resource.getResource().mWholeViewSize[orientation][0],
					Resource.getResource().mWholeViewSize[orientation][1],
					Resource.getResource().mWholeViewSize[orientation][2],
					Resource.getResource().mWholeViewSize[orientation][3]);
		}
		dataRead = false;
		drawn = false;
	}

	/**
	 * Keeps the current padding.
	 */
	@Override
	public boolean setSize(int width, int height) {
		return setSize(width, height, mPaddingX, mPaddingY);
	}

	@Override
	public boolean setSize(int width, int height, int paddingX, int paddingY) {
		boolean result = false;

		result = super.setSize(width, height, paddingX, paddingY);

		if (result) {
			// Packs the inner size into one int, height in the high 16 bits and width in the low.
			// For example, 200x150 with padding 10,5 gives 140<<16 | 180 = 0x008C00B4.
			int lWholeViewWindowSize = (((height - mPaddingY - mPaddingY) << 16) & 0xFFFF0000)
					| ((width - mPaddingX - mPaddingX) & 0x0000FFFF);
			MapEngine.MEK_SetParam(Const.GD_WHOLEVIEW_SIZE,
					lWholeViewWindowSize);

			// The old buffer is recycled before a new one of the full, unpadded size is created.
			if (bitmap != null) {
				canvas = null;
				bitmap.recycle();
			}

			bitmap = Bitmap.createBitmap(mWidth, mHeight,
					Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
		}
		return result;
	}

	/**
	 * Only the engine's window size changes here. The bitmap keeps its size, because width and
	 * height are unchanged.
	 */
	@Override
	public void setPadding(int paddingX, int paddingY) {
		super.setPadding(paddingX, paddingY);

		int lWholeViewWindowSize = (((mHeight - mPaddingY - mPaddingY) << 16) & 0xFFFF0000)
				| ((mWidth - mPaddingX - mPaddingX) & 0x0000FFFF);
		MapEngine.MEK_SetParam(Const.GD_WHOLEVIEW_SIZE, lWholeViewWindowSize);
	}

	@Override
	public boolean setPosition(int x, int y) {

		return super.setPosition(x, y);
	}

	@Override
	public void onEventOccured(Notifier notifier, Object object) {
		if (notifier instanceof RouteNotifier) {
			if (object instanceof NotifierParam) {
				NotifierParam param = (NotifierParam) object;
				// Route type 0 disables the view and clears the caches, and WholeViewNotifier
				// fires 0. Type 2 only re-enables the view, keeping any cached image.
				if (param.mType == 0) {
					this.enabled = false;
					this.dataRead = false;
					drawn = false;
					WholeViewNotifier.getNotifier().trigger(0);
				} else if (param.mType == 2) {
					this.enabled = true;
				}
			}
		} else if (notifier instanceof DayNightNotifier) {
			// A day/night switch only clears the caches when enabled, so the image is repainted
			// with the new theme on the next draw().
			if (enabled) {
				this.dataRead = false;
				drawn = false;
			}
		} else if (notifier instanceof NavigateNotifier) {
			if (object instanceof NotifierParam) {
				NotifierParam param = (NotifierParam) object;
				// Navigate type 5 enables the view when an object is attached. Without one, it
				// disables the view and fires 0.
				if (param.mType == 5) {
					if (param.mObject != null) {
						enabled = true;
						this.dataRead = false;
						drawn = false;
					} else {
						enabled = false;
						this.dataRead = false;
						drawn = false;
						WholeViewNotifier.getNotifier().trigger(0);
					}
				}
			}
		}
	}

	/**
	 * Car marker with its own day/night, navigation and location listeners; destroy removes the
	 * same three before the base cleanup.
	 */
	private final class WholeViewCarObject extends CarObject {
		@Override
		public WholeViewCarObject registerListeners() {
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
