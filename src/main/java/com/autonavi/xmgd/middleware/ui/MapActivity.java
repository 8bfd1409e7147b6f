/*
 * Runs the map screen as a base activity whose subclasses override the empty onMy* hooks. onCreate
 * creates the shared App once, builds listener and drawer adapters, and registers them with the
 * map engine singletons and five notifiers. onDestroy undoes these steps and tears App down unless
 * the instance is being retained across a configuration change. Engine callbacks arrive through
 * the inner listener classes and onEventOccured, and are forwarded to the hooks, mostly on the
 * engine thread. MapControllerImpl keeps an int array of parameters that switch drawers, GPS and
 * other engine features. That array and three boolean flags go into the Bundle and come back on
 * restore, and the flags decide whether compass readings may rotate the map.
 */
package com.autonavi.xmgd.middleware.ui;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.SensorListener;
import android.location.LocationProvider;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.app.Setting;
import com.autonavi.xmgd.middleware.map.BaseNavigate;
import com.autonavi.xmgd.middleware.map.CarObject;
import com.autonavi.xmgd.middleware.map.GaoCoordinate;
import com.autonavi.xmgd.middleware.map.IProgressListener;
import com.autonavi.xmgd.middleware.map.MapObject;
import com.autonavi.xmgd.middleware.map.MoveIndicatorObject;
import com.autonavi.xmgd.middleware.map.PathObject;
import com.autonavi.xmgd.middleware.map.RealNavigate;
import com.autonavi.xmgd.middleware.map.SkyObject;
import com.autonavi.xmgd.middleware.map.WholeViewObject;
import com.autonavi.xmgd.middleware.map.ZoomObject;
import com.autonavi.xmgd.middleware.notifier.DayNightNotifier;
import com.autonavi.xmgd.middleware.notifier.LocationNotifier;
import com.autonavi.xmgd.middleware.notifier.MapCenterChangedNotifier;
import com.autonavi.xmgd.middleware.notifier.Notifier;
import com.autonavi.xmgd.middleware.notifier.NotifierParam;
import com.autonavi.xmgd.middleware.notifier.RouteNotifier;
import com.autonavi.xmgd.middleware.notifier.ScreenActiveNotifier;
import com.autonavi.xmgd.middleware.notifier.SettingChangedNotifier;
import com.autonavi.xmgd.middleware.poi.PoiController;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.meltadex.mek.Const;
import com.meltadex.mek.GPSINFO;
import com.meltadex.mek.MAPINFO;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.POI;
import com.meltadex.tts.TtsService;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives compass readings from SensorDispatcher as a SensorListener and notifier events as an
 * IEventListener. Each registration made in onCreate has a matching removal in onDestroy, so both
 * methods must be changed together.
 */
public class MapActivity extends UiActivity implements
		android.hardware.SensorListener, Notifier.IEventListener {
	/**
	 * Static, so other code can ask whether a map screen is showing. It is set true in onStart and
	 * onResume and false in onPause and onStop.
	 */
	public static boolean isMapOnForeground = false;
	/**
	 * Static so it outlives an activity that is recreated after a configuration change. onCreate
	 * clears it only when there is no saved state, and onDestroy clears it only when no instance
	 * is being retained.
	 */
	private static PoiController poiController;
	private IMapController mapController;
	private BaseNavigate.INavigateListener mockNavigateListener;
	private RealNavigate.IRealNavigateListener realNavigateListener;
	private IProgressListener routePlanListener;
	private IProgressListener searchListener;
	private CarObject.ICarObjectDrawer carInMapDrawer;
	private CarObject.ICarObjectDrawer carZoomDrawer;
	private CarObject.ICarObjectDrawer carWholeViewDrawer;
	private MoveIndicatorObject.IMoveIndicatorObjectDrawer moveIndicatorDrawer;
	private SkyObject.ISkyObjectDrawer skyDrawer;
	private MapView mapView;
	private SensorDispatcher compassHelper;
	/**
	 * Set by onRetainNonConfigurationInstance. onDestroy reads it to keep App and poiController
	 * alive for the next instance.
	 */
	private boolean retainingInstance;
	/**
	 * Stays true until the first onStart after a fresh create, so the starting day/night mode is
	 * reported to onMyDayNightChanged once only.
	 */
	private boolean firstStartPending;
	/**
	 * These three flags are updated from notifier events, and all must be false for
	 * onSensorChanged to turn the map. They are saved and restored at INDEX_changing, INDEX_fixed
	 * and INDEX_routing.
	 */
	private boolean mapCenterChanging;
	private boolean gpsFixed;
	private boolean routing;
	/**
	 * The last known admin code of the map center, compared on each map-center event to detect
	 * that the region changed.
	 */
	private int adminCode;

	/*
	 * Android Activity中的方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A subclass can return false from onMyAppPreCreate to stop right after super.onCreate,
		// leaving every other field unset.
		if (!onMyAppPreCreate()) {
			return;
		}
		Log.i("test", "MapActivity:"
				+ (savedInstanceState == null ? "null" : "not null")
				+ ",App.instance="
				+ (App.instance == null ? "null" : "not null"));
		firstStartPending = true;
		this.savedState = savedInstanceState;
		// No saved state means a fresh start: the static poiController is dropped and App is
		// created. The result is reported to onMyAppCreate as 0 with no message, or as 1 with
		// App.getLastError().
		if (savedInstanceState == null) {
			poiController = null;
			// when do development,don't invoke create
			if (!App.getApp().isDeveloperCall()) {
				App.getApp().create(getApplicationContext());
			}
			if (App.getApp().hasCreateSuccess()) {
				onMyAppCreate(0, null);
				App.getApp().onConfigurationChanged(
						getResources().getConfiguration());
			} else {
				onMyAppCreate(1, App.getLastError());
			}
		} else {
			// When restoring with no App instance left, creation stops here.
			if (App.instance == null) {
				return;
			}
			App.getApp().onConfigurationChanged(
					getResources().getConfiguration());
		}
		// Components are built only if App creation succeeded; otherwise mapController stays null
		// and only the compass dispatcher below is made.
		if (App.getApp().hasCreateSuccess()) {
			// 创建各部件
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mapController = new MapControllerImpl();
			mockNavigateListener = new MockNavigateListener();
			realNavigateListener = new RealNavigateListener();
			routePlanListener = new RoutePlanProgressListener();
			searchListener = new SearchProgressListener();
			carInMapDrawer = new CarInMapDrawer();
			carZoomDrawer = new CarZoomDrawer();
			carWholeViewDrawer = new CarWholeViewDrawer();
			moveIndicatorDrawer = new MoveIndicatorDrawer();
			skyDrawer = new SkyDrawer();
			// Attaching these listeners sends engine callbacks back into this instance; onDestroy
			// sets each of them to null again.
			MapObject.getObject().getMockNavigate()
					.setListener(mockNavigateListener);
			MapObject.getObject().getRealNavigate()
					.setListener(realNavigateListener);
			MapObject.getObject().getPathObject().setListener(routePlanListener);
			// A controller that survived a configuration change is reused, and only its listener
			// is pointed at this instance.
			if (poiController == null) {
				poiController = new PoiController();
			}
			poiController.setListener(searchListener);
			// 监听几个Notifier的事件
			getWindow().setCallback(
					ScreenActiveNotifier.getNotifier().create(this));
			LocationNotifier.getNotifier().addListener(this);
			MapCenterChangedNotifier.getNotifier().addListener(this);
			DayNightNotifier.getNotifier().addListener(this);
			SettingChangedNotifier.getNotifier().addListener(this);
			RouteNotifier.getNotifier().addListener(this);
			// Seeds adminCode so that a map-center event reports an admin change only when the
			// region really differs from the one at start-up.
			adminCode = MapObject.getObject().getMapCenterAdmincode();
			// Restore must run after mapController exists, because restoreState replays every
			// saved param through setParam.
			if (savedInstanceState != null) {
				restoreState(savedInstanceState);
			}
		}
		// Made whether or not App creation succeeded, since onStop and onResume call it.
		compassHelper = new SensorDispatcher(this);
		compassHelper.addListener(this);
	}

	@Override
	protected void onDestroy() {
		Log.i("test", "MapActivity onDestroy");
		// Teardown follows onCreate: listeners and drawers are detached from the engine
		// singletons, the map view and window notifier are released, and this instance is
		// unregistered.
		if (App.getApp().hasCreateSuccess() && compassHelper != null) {
			MapObject.getObject().getMockNavigate().setListener(null);
			MapObject.getObject().getRealNavigate().setListener(null);
			MapObject.getObject().getPathObject().setListener(null);
			poiController.setListener(null);
			MapObject.getObject().getCarObject().installDrawer(null);
			ZoomObject.getObject().getCarObject().installDrawer(null);
			WholeViewObject.getObject().getCarObject().installDrawer(null);
			MapObject.getObject().getMoveIndicatorObject().installDrawer(null);
			MapObject.getObject().getSkyObject().installDrawer(null);
			if (mapView != null) {
				mapView.onDestroy();
			}
			ScreenActiveNotifier.getNotifier().destroy();
			LocationNotifier.getNotifier().removeListener(this);
			MapCenterChangedNotifier.getNotifier().removeListener(this);
			DayNightNotifier.getNotifier().removeListener(this);
			SettingChangedNotifier.getNotifier().removeListener(this);
			RouteNotifier.getNotifier().removeListener(this);
			compassHelper.removeListener(this);
			// After a configuration change the next instance reuses App and the static
			// poiController, so only a real finish destroys them.
			if (!retainingInstance) {
				poiController = null;
				App.getApp().destroy();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (App.getApp().hasCreateSuccess()) {
			isMapOnForeground = true;
			// The MapView is looked up once, by its tag, in the window's view tree, since this
			// class sets no layout itself. Once found, it receives any saved view state and a full
			// repaint.
			if (mapView == null) {
				View decorView = getWindow().getDecorView();
				if (decorView instanceof ViewGroup) {
					View v = ((ViewGroup) decorView).findViewWithTag(new String(
							"toothmonkey"));
					if (v instanceof MapView) {
						mapView = (MapView) v;
						if (savedState != null) {
							mapView.onMyRestoreInstanceState(savedState);
						}
						mapView.repaint(true);
					}
				}
			}
			// Only the first start after a fresh create picks a day/night mode. After a restore,
			// or on later starts, this is skipped.
			if (savedState == null && firstStartPending) {
				firstStartPending = false;
				int themeMode = Setting.getObject().getValue(
						Setting.SETTING_THEMEMODE);
				// 昼夜模式 0:昼 1:夜
				int mode;
				// Theme settings 0 and 1 force day or night, and 2 follows
				// mapController.isNight(). Any other value falls back to day, so for example a
				// setting of 2 at night gives mode 1.
				if (themeMode == 0) {
					mode = 0;
				} else if (themeMode == 1) {
					mode = 1;
				} else if (themeMode == 2) {
					if (mapController.isNight()) {
						mode = 1;
					} else {
						mode = 0;
					}

				} else {
					mode = 0;
				}
				onMyDayNightChanged(mode);
			}
		}

	}

	@Override
	protected void onStop() {
		isMapOnForeground = false;
		// The compass stops here and is started again in onResume, but only when SETTING_COMPASS
		// is 1.
		if (compassHelper != null) {
			compassHelper.stop();
		}
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isMapOnForeground = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isMapOnForeground = true;
		if (compassHelper != null
				&& (1 == Setting.getObject().getValue(Setting.SETTING_COMPASS))) {
			compassHelper.start();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A full repaint, done only once onStart has found the view.
		if (mapView != null) {
			mapView.repaint(true);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks the coming destruction as a configuration change for onDestroy; the returned
		// object is simply the superclass's.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Controller params and flags are written first, then the MapView adds its own entries to
		// the same Bundle.
		saveState(outState);
		if (mapView != null) {
			mapView.onMySaveInstanceState(outState);
		}
	}

	private void saveState(Bundle outState) {
		if (mapController == null) {
			return;
		}
		// Copies all PARAM_MAX values by index, so on restore each value goes back to the same
		// parameter.
		int[] temp = new int[IMapController.PARAM_MAX];
		for (int i = 0; i < IMapController.PARAM_MAX; i++) {
			temp[i] = mapController.getParam(i);
		}
		outState.putIntArray(SAVEKEY_PARAM, temp);
		outState
				.putBooleanArray(SAVEKEY_BOOLEAN, new boolean[] {
						mapCenterChanging, gpsFixed, routing });
	}

	private void restoreState(Bundle savedInstanceState) {
		int[] temp = savedInstanceState.getIntArray(SAVEKEY_PARAM);
		// Each value is replayed through setParam in index order, so its side effects happen
		// again. For example, a saved PARAM_DRAW_SKY of 1 reinstalls skyDrawer, and a saved
		// PARAM_GPS of 1 reconnects the location notifier.
		for (int i = 0, len = temp.length; i < len; i++) {
			mapController.setParam(i, temp[i]);
		}
		boolean[] tempB = savedInstanceState.getBooleanArray(SAVEKEY_BOOLEAN);
		mapCenterChanging = tempB[INDEX_changing];
		gpsFixed = tempB[INDEX_fixed];
		routing = tempB[INDEX_routing];
	}

	private final static String SAVEKEY_PARAM = "MapActivity.Params";
	private final static String SAVEKEY_BOOLEAN = "MapActivity.Boolean";
	private static final int INDEX_changing = 0;
	private static final int INDEX_fixed = 1;
	private static final int INDEX_routing = 2;
	/**
	 * Kept from onCreate so that onStart can restore the MapView, which is only found later.
	 */
	Bundle savedState;

	/*
	 * Android Sensor中的方法
	 */
	public void onAccuracyChanged(int sensor, int accuracy) {
	}

	public void onSensorChanged(int sensor, float[] values) {
		// values[0], truncated to int, becomes the map angle. This happens only while the map
		// center is not changing, there is no GPS fix and routing is false, so each of those
		// states keeps the compass from turning the map.
		if (mapView != null && !mapCenterChanging && !gpsFixed && !routing) {
			MapObject.getObject().setAngle(((int) values[0]));
			Log.i("gt", "onSensorChanged " + ((int) values[0]));
			mapView.repaint(true);
		}
	}

	/*
	 * IMapController PARAMIdx说明：为SetParam和GetParam等传递参数 PARAM_DRAWCAR_IN_MAP=0:
	 * 使能在移动地图中绘制小车: enable=1 / disable=0
	 * PARAM_DRAWCAR_IN_ZOOM=1:使能在放大地图中绘制小车:enable=1 / disable=0
	 * PARAM_DRAWCAR_IN_WHOLEVIEW=2:使能在全景地图中绘制小车: enable=1 / disable=0
	 * PARAM_DRAW_MOVE_INDICATOR=3: 使能绘制移动指示器: enable=1 / disable=0
	 * PARAM_DRAW_SKY=4: 使能绘制天空: enable=1 / disable=0 PARAM_GPS=5: 使能GPS: enable=1 /
	 * disable=0 PARAM_MOVE_MAP_BITMAP=6 : 使能移动地图位图移动: enable=1 / disable=0
	 * PARAM_MOCK_LOOP=7 : Mock重现的LOOP
	 * PARAM_GPS_TRACKER=8: GPS跟踪模式
	 * PARAM_REALTRAFFIC=9：使能电子狗
	 * PARAM_FREEZE_MAP=10: 锁定地图:lock=1; free=0
	 */
	public interface IMapController {
		/**
		 * Each PARAM_* constant indexes the int array in MapControllerImpl and in the saved
		 * Bundle. PARAM_MAX is that array's length, so a new parameter needs an index below it and
		 * PARAM_MAX raised to match.
		 */
		final static int PARAM_DRAWCAR_IN_MAP = 0;
		final static int PARAM_DRAWCAR_IN_ZOOM = 1;
		final static int PARAM_DRAWCAR_IN_WHOLEVIEW = 2;
		final static int PARAM_DRAW_MOVE_INDICATOR = 3;
		final static int PARAM_DRAW_SKY = 4;
		final static int PARAM_GPS = 5;
		final static int PARAM_MOVE_MAP_BITMAP = 6;
		final static int PARAM_MOCK_LOOP = 7;
		final static int PARAM_GPS_TRACKER = 8;
		final static int PARAM_REALTRAFFIC = 9;
		final static int PARAM_FREEZE_MAP = 10;
		final static int PARAM_MAX = 11;

		/**
		 * Returns the value last stored by setParam, or 0 for an index outside 0 to PARAM_MAX-1.
		 */
		public int getParam(int paramIdx);

		/**
		 * Stores the value and applies it to the engine; the boolean says whether both worked.
		 */
		public boolean setParam(int paramIdx, int param);

		public int getViewMode();

		public boolean switchNextViewMode();

		public int getScale();

		public boolean zoomIn();

		public boolean zoomOut();

		public boolean canZoomIn();

		public boolean canZoomOut();

		public void getMapCenter(GaoCoordinate outMapCenter);

		public void getCarCenter(GaoCoordinate outCarCenter);

		public boolean moveTo(GaoCoordinate coord);

		public boolean moveBack();

		public boolean locateTo(GaoCoordinate coord);

		public boolean locateTo(GPSINFO gps);

		public boolean locateTo();

		public String getCurrentRoadName();

		public Setting getPreferenceSetting();

		public boolean addStartNode(GaoCoordinate coord, byte[] sContext);

		public boolean addMiddleNode(GaoCoordinate coord, byte[] sContext,
				int nIPos);

		public boolean addEndNode(GaoCoordinate coord, byte[] sContext);

		public PathObject.PathNode[] getPathNodeList();

		public boolean clearRoute();

		public PathObject.PathInfo planRoute();

		/**
		 * Returns only whether the request went through, whereas planRoute returns the PathInfo
		 * itself.
		 */
		public boolean requestPlanRoute();

		public boolean startMock(int speed);

		public boolean stopMock();

		public boolean startNavigate();

		public boolean stopNavigate();

		public boolean requestMyLocation();

		public void playTTS(byte[] pTTSData);

		public void playTTS(String str);

		public void stopTTS();

		public boolean isNight(); // 是否为晚上 true/是 false/不是
	}

	/**
	 * Calls lockCurrentOrientation when planning starts and unlockCurrentOrientation when it
	 * finishes, so the two always pair up around one plan. The finished item is cast to PathInfo
	 * for onMyRoutePlanCompleted.
	 */
	private final class RoutePlanProgressListener implements IProgressListener {
		public void onWillStart() {
			lockCurrentOrientation();
		}

		public void onProgressUpdate(int nProgress) {
		}

		public void onFinish(Object pItemFinished) {
			unlockCurrentOrientation();
			onMyRoutePlanCompleted((PathObject.PathInfo) pItemFinished);
		}
	}

	/**
	 * Search pairs the same orientation lock and unlock, and casts the finished item to a POI
	 * array for onMySearchCompleted.
	 */
	private final class SearchProgressListener implements IProgressListener {
		public void onWillStart() {
			lockCurrentOrientation();
		}

		public void onProgressUpdate(int nProgress) {
		}

		public void onFinish(Object pItemFinished) {
			unlockCurrentOrientation();
			onMySearchCompleted((POI[]) pItemFinished);
		}
	}

	/**
	 * Maps mock-navigation callbacks one to one onto the onMyMock* hooks. Admin changes share
	 * onMyAdminChanged with real navigation and with map-center events.
	 */
	private final class MockNavigateListener implements
			BaseNavigate.INavigateListener {
		public void onRunning(BaseNavigate.NavigateInfo info) {
			onMyMockRunning(info);
		}

		public void onStart() {
			onMyMockStart();
		}

		public void onStop() {
			onMyMockStop();
		}

		public void onPause() {
			onMyMockPause();
		}

		public void onResume() {
			onMyMockResume();
		}

		public void onCompleted() {
			onMyMockCompleted();
		}

		public void onRepeat(int nCount) {
			onMyMockRepeat(nCount);
		}

		public void onAdminChanged(int nOldAdminCode, int nNewAdminCode) {
			onMyAdminChanged(nOldAdminCode, nNewAdminCode);
		}
	}

	/**
	 * Forwards real-navigation callbacks to the onMyNavigate* hooks and ignores repeats. The
	 * leeway pair wraps an orientation lock and unlock, like route planning does.
	 */
	private final class RealNavigateListener implements
			RealNavigate.IRealNavigateListener {
		public void onRunning(BaseNavigate.NavigateInfo Info) {
			onMyNavigateRunning(Info);
		}

		public void onStart() {
			onMyNavigateStart();
		}

		public void onStop() {
			onMyNavigateStop();
		}

		public void onPause() {
			onMyNavigatePause();
		}

		public void onResume() {
			onMyNavigateResume();
		}

		public void onCompleted() {
			onMyNavigateCompleted();
		}

		public void onAdminChanged(int nOldAdminCode, int nNewAdminCode) {
			onMyAdminChanged(nOldAdminCode, nNewAdminCode);
		}

		public void onRepeat(int nCount) {
		}

		/**
		 * The hook's return says whether it filled pInfo; the base hook returns false.
		 */
		public boolean onNeedGpsInfo(GPSINFO pInfo, boolean[] isMatched) {
			return onMyNavigateNeedGpsInfo(pInfo, isMatched);
		}

		public void onBeforeLeeway() {
			lockCurrentOrientation();
			onMyNavigateBeforeLeeway();
		}

		public void onAfterLeeway(PathObject.PathInfo pNewPathInfo) {
			unlockCurrentOrientation();
			onMyNavigateAfterLeeway(pNewPathInfo);
		}
	}

	/**
	 * Each drawer adapter here is installed on its engine object by setParam and passes every draw
	 * call to its onMyDraw* hook.
	 */
	private final class CarInMapDrawer implements CarObject.ICarObjectDrawer {
		public void draw(Canvas canvas, CarObject.CarDrawInfo info) {
			onMyDrawCarInMap(canvas, info);
		}
	}

	private final class CarZoomDrawer implements CarObject.ICarObjectDrawer {
		public void draw(Canvas canvas, CarObject.CarDrawInfo info) {
			onMyDrawCarInZoom(canvas, info);
		}
	}

	private final class CarWholeViewDrawer implements CarObject.ICarObjectDrawer {
		public void draw(Canvas canvas, CarObject.CarDrawInfo info) {
			onMyDrawCarInWholeView(canvas, info);
		}
	}

	private final class MoveIndicatorDrawer implements
			MoveIndicatorObject.IMoveIndicatorObjectDrawer {
		public void draw(Canvas canvas,
				MoveIndicatorObject.MoveIndicatorDrawInfo info) {
			onMyDrawMoveIndicator(canvas, info);
		}
	}

	private final class SkyDrawer implements SkyObject.ISkyObjectDrawer {
		public void draw(Canvas canvas, SkyObject.SkyDrawInfo info) {
			onMyDrawSky(canvas, info);
		}
	}

	/**
	 * Delegates to the MapObject singleton, the map engine and the notifiers. params holds the
	 * last value set for each PARAM_* index, and every entry starts at 0.
	 */
	private final class MapControllerImpl implements IMapController {
		private int[] params = new int[PARAM_MAX];

		public boolean setParam(int paramIdx, int param) {
			// An index outside the array fails at the store, before any side effect, so nothing
			// changes and false is returned.
			try {
				params[paramIdx] = param;
			} catch (ArrayIndexOutOfBoundsException e) {
				return false;
			}
			// Drawer params treat 1 as on and any other value as off, installing this activity's
			// adapter or null in its place.
			switch (paramIdx) {
			case PARAM_DRAWCAR_IN_MAP:
				if (param == 1) {
					MapObject.getObject().getCarObject()
							.installDrawer(carInMapDrawer);
				} else {
					MapObject.getObject().getCarObject().installDrawer(null);
				}
				break;
			case PARAM_DRAWCAR_IN_WHOLEVIEW:
				if (param == 1) {
					WholeViewObject.getObject().getCarObject()
							.installDrawer(carWholeViewDrawer);
				} else {
					WholeViewObject.getObject().getCarObject()
							.installDrawer(null);
				}
				break;
			case PARAM_DRAWCAR_IN_ZOOM:
				if (param == 1) {
					ZoomObject.getObject().getCarObject()
							.installDrawer(carZoomDrawer);
				} else {
					ZoomObject.getObject().getCarObject().installDrawer(null);
				}
				break;
			case PARAM_DRAW_MOVE_INDICATOR:
				if (param == 1) {
					MapObject.getObject().getMoveIndicatorObject()
							.installDrawer(moveIndicatorDrawer);
				} else {
					MapObject.getObject().getMoveIndicatorObject()
							.installDrawer(null);
				}
				break;
			case PARAM_DRAW_SKY:
				if (param == 1) {
					MapObject.getObject().getSkyObject()
							.installDrawer(skyDrawer);
				} else {
					MapObject.getObject().getSkyObject().installDrawer(null);
				}
				break;
			// The GPS parameter returns the result of the notifier's connect or disconnect
			// directly, not true.
			case PARAM_GPS:
				if (param == 1) {
					return LocationNotifier.getNotifier().connect(
							App.getApp().getApplicationContext());

				} else {
					return LocationNotifier.getNotifier().disconnect();
				}
			case PARAM_MOCK_LOOP:
				MapObject.getObject().getMockNavigate().setMaxLoop(param);
				break;
			case PARAM_MOVE_MAP_BITMAP:
				break;
			case PARAM_GPS_TRACKER:
				MapObject.getObject().getGpsTracker().setTrackerMode(param);
				break;
			case PARAM_REALTRAFFIC:
				MapObject.getObject().getRealTrafficObject().setOpen(param);
				break;
			// Freezing needs the MapView. Until onStart has found it, the value is stored but
			// false is returned.
			case PARAM_FREEZE_MAP:
				if (mapView != null) {
					mapView.freezeMap = (param == 1);
					return true;
				}
				return false;
			default:
				return false;
			}
			return true;
		}

		/**
		 * Never throws: an index outside 0 to PARAM_MAX-1 gives 0.
		 */
		public int getParam(int paramIdx) {
			try {
				return params[paramIdx];
			} catch (ArrayIndexOutOfBoundsException e) {
				return 0;
			}
		}

		public Setting getPreferenceSetting() {
			return Setting.getObject();
		}

		public void getMapCenter(GaoCoordinate outMapCenter) {
			MapObject.getObject().getMapCenter(outMapCenter);
		}

		public void getCarCenter(GaoCoordinate outCarCenter) {
			MapObject.getObject().getCarCenter(outCarCenter);
		}

		public String getCurrentRoadName() {
			return MapObject.getObject().getCurrentRoadName();
		}

		public boolean zoomIn() {
			return MapObject.getObject().zoomIn();
		}

		public boolean zoomOut() {
			return MapObject.getObject().zoomOut();
		}

		public boolean canZoomIn() {
			return MapObject.getObject().canZoomIn();
		}

		public boolean canZoomOut() {
			return MapObject.getObject().canZoomOut();
		}

		/**
		 * Scale comes straight from the engine's GD_SCALE_LEVEL parameter, not from MapObject.
		 */
		public int getScale() {
			return MapEngine.MEK_GetParam(Const.GD_SCALE_LEVEL);
		}

		public boolean switchNextViewMode() {
			return MapObject.getObject().switchNextViewMode();
		}

		public int getViewMode() {
			return MapObject.getObject().getViewMode();
		}

		public boolean moveTo(GaoCoordinate coord) {
			return MapObject.getObject().moveTo(coord);
		}

		public boolean moveBack() {
			return MapObject.getObject().moveBack();
		}

		public boolean locateTo(GaoCoordinate coord) {
			return MapObject.getObject().locateTo(coord);
		}

		public boolean locateTo(GPSINFO gps) {
			return MapObject.getObject().locateTo(gps);
		}

		/**
		 * With no argument, reads the current map info from the engine and relocates to its
		 * longitude and latitude.
		 */
		public boolean locateTo() {
			MAPINFO info = new MAPINFO();
			MapEngine.MEK_GetMapInfo(info);
			return MapObject.getObject().locateTo(
					new GaoCoordinate(info.lLon, info.lLat));
		}

		public boolean addStartNode(GaoCoordinate coord, byte[] sContext) {
			return MapObject.getObject().getPathObject()
					.addStartNode(coord, null);

		}

		public boolean addMiddleNode(GaoCoordinate coord, byte[] sContext,
				int nIPos) {
			return MapObject.getObject().getPathObject()
					.addMiddleNode(coord, null, nIPos);
		}

		public boolean addEndNode(GaoCoordinate coord, byte[] sContext) {
			return MapObject.getObject().getPathObject()
					.addEndNode(coord, null);
		}

		public PathObject.PathNode[] getPathNodeList() {
			return MapObject.getObject().getPathObject().getPathNodeList();
		}

		public boolean clearRoute() {
			return MapObject.getObject().getPathObject().clearRoute();

		}

		public PathObject.PathInfo planRoute() {
			return MapObject.getObject().getPathObject().planOneRoute();
		}

		public boolean requestPlanRoute() {
			return MapObject.getObject().getPathObject()
					.requestPlanOneRoute();
		}

		/**
		 * Mock and real navigation both run on the shared PathObject that the add-node and plan
		 * calls fill.
		 */
		public boolean startMock(int speed) {
			return MapObject.getObject().getMockNavigate().start(
					MapObject.getObject().getPathObject(), mockNavigateListener,
					speed);
		}

		public boolean stopMock() {
			return MapObject.getObject().getMockNavigate().stop();
		}

		public boolean startNavigate() {
			return MapObject.getObject().getRealNavigate().start(
					MapObject.getObject().getPathObject(),
					realNavigateListener, 250);
		}

		public boolean stopNavigate() {
			return MapObject.getObject().getRealNavigate().stop();
		}

		public boolean requestMyLocation() {
			int error = LocationNotifier.getNotifier().requestMyLocation(
					App.getApp().getApplicationContext());
			// LocationNotifier codes -1 and -2 count as failure; every other value, positive ones
			// included, counts as success.
			return !(error == -1 || error == -2);
		}

		/**
		 * Playback is skipped while TTS is already playing, so a new prompt never cuts off the
		 * current one; stopTTS acts only while something plays.
		 */
		public void playTTS(byte[] pTTSData) {
			if (!TtsService.getService().isPlaying()) {
				TtsService.getService().play(pTTSData);
			}
		}

		/**
		 * String prompts are turned into bytes by Tool.getBytes and pass through the same busy
		 * check.
		 */
		public void playTTS(String str) {
			playTTS(Tool.getBytes(str));
		}

		public void stopTTS() {
			if (TtsService.getService().isPlaying()) {
				TtsService.getService().stop();
			}
		}

		/**
		 * A judge() result of 1 means night, matching the 1 for night used by onMyDayNightChanged.
		 */
		public boolean isNight() {
			return DayNightNotifier.judge() == 1;
		}
	}

	public IMapController getMapController() {
		return mapController;
	}

	public PoiController getPoiController() {
		return poiController;
	}

	/*
	 * 下面方法中，发生事件都在软件引擎线程中调用，如果要修改界面
	 * 最好用自己的Handler使消息转入界面线程处理
	 */

	/**
	 * <H1>线程：界面</H1> App开始创建，在App.create()前调用，可以在这里先干些什么
	 * 
	 * @return true:正常创建 false:停止创建
	 */
	public boolean onMyAppPreCreate() {
		// The base version always goes on with creation; returning false makes onCreate stop right
		// after super.onCreate.
		return true;
	}

	/**
	 * <H1>线程：界面</H1> App创建结束后调用
	 * @param resultCode
	 *            创建的结果 0:成功 1:失败
	 * @param errMsg
	 *            错误信息
	 */
	public void onMyAppCreate(int resultCode, String errMsg) {
	}

	/**
	 * <H1>线程：软件引擎</H1> GPS信息更新时调用
	 * 
	 * @param provider
	 *            当前的provider
	 * @param gpsInfo
	 *            信息
	 * @param isGaoCoordinate
	 *            坐标是不是高德坐标系
	 */
	public void onMyLocationUpdate(int provider, GPSINFO gpsInfo,
			boolean isGaoCoordinate) {
	}

	/**
	 * <H1>线程：软件引擎</H1> Location状态更新时调用
	 * 
	 * @param provider
	 *            当前的mProvider
	 * @param status
	 *            新状态
	 */
	public void onMyLocationStatusChanged(int provider, int status) {
	}

	/**
	 * <H1>线程：软件引擎</H1> 卫星信息更新时调用
	 * 
	 * @param satellites
	 *            值为Satellite集合的一个对象。
	 */
	public void onMySatellitesUpdate(Iterable satellites) {
	}

	/**
	 * <H1>线程：软件引擎</H1> 地图中心点变化时调用
	 * 
	 * @param changeCause
	 *            变化原因 1:人为
	 */
	public void onMyMapCenterChanged(int changeCause) {
	}

	/**
	 * <H1>线程：软件引擎</H1> 按层级变化时调用
	 * 
	 * @param to
	 *            变化新值
	 */
	public void onMyZoomCross(int to) {
	}

	/**
	 * <H1>线程：软件引擎</H1> 地图移动时调用
	 */
	public void onMyMapMoving() {
	}

	/**
	 * <H1>线程：软件引擎</H1> 模拟到家后调用。模拟时才会调用
	 */
	public void onMyMockCompleted() {
	}

	/**
	 * <H1>线程：软件引擎</H1> 模拟一次开始。模拟时才会调用
	 * 
	 * @param repeatCount
	 *            当前是第几次
	 */
	public void onMyMockRepeat(int repeatCount) {
	}

	/**
	 * <H1>线程：软件引擎</H1> 模拟运行时调用。模拟时才会调用
	 * 
	 * @param info
	 *            有效数据见NavigateInfo说明
	 */
	public void onMyMockRunning(BaseNavigate.NavigateInfo info) {
	}

	/**
	 * <H1>线程：软件引擎</H1> 模拟开始执行后调用。模拟时才会调用
	 */
	public void onMyMockStart() {
	}

	/**
	 * <H1>线程：软件引擎</H1> 模拟停止后调用。模拟时才会调用
	 */
	public void onMyMockStop() {
	}

	/**
	 * <H1>线程：软件引擎</H1> 模拟暂停后调用。模拟时才会调用
	 */
	public void onMyMockPause() {
	}

	/**
	 * <H1>线程：软件引擎</H1> 模拟恢复运行后调用。模拟时才会调用
	 */
	public void onMyMockResume() {
	}

	/**
	 * <H1>线程：软件引擎</H1> 导航完成时调用
	 */
	public void onMyNavigateCompleted() {
	}

	/**
	 * <H1>线程：软件引擎</H1> 导航运行时调用
	 */
	public void onMyNavigateRunning(BaseNavigate.NavigateInfo info) {
	}

	/**
	 * <H1>线程：软件引擎</H1> 导航开始后调用
	 */
	public void onMyNavigateStart() {
	}

	/**
	 * <H1>线程：软件引擎</H1> 导航停止后调用
	 */
	public void onMyNavigateStop() {
	}

	/**
	 * <H1>线程：软件引擎</H1> 导航暂停后调用
	 */
	public void onMyNavigatePause() {
	}

	/**
	 * <H1>线程：软件引擎</H1> 导航恢复运行后调用。
	 */
	public void onMyNavigateResume() {
	}

	/**
	 * <H1>线程：软件引擎</H1> onNeedGpsInfo 调用，
	 * 
	 * @param pInfo
	 *            接收
	 * @param isMatched
	 *            这个值填写
	 * @return true:填充了pInfo false:没填充
	 */
	public boolean onMyNavigateNeedGpsInfo(GPSINFO pInfo, boolean[] isMatched) {
		// The default reports that no GPS info was supplied.
		return false;
	}

	/**
	 * <H1>线程：软件引擎</H1> onBeforeLeeway 判断偏航前调用
	 */
	public void onMyNavigateBeforeLeeway() {
	}

	/**
	 * <H1>线程：软件引擎</H1> onAfterLeeway 判断偏航后调用
	 * 
	 * @param pInfo
	 *            路线信息
	 */
	public void onMyNavigateAfterLeeway(PathObject.PathInfo pInfo) {
	}

	/**
	 * <H1>线程：软件引擎</H1> 路径规划完成时调用
	 */
	public void onMyRoutePlanCompleted(PathObject.PathInfo pInfo) {
	}

	/**
	 * <H1>线程：软件引擎</H1> 搜索完成时调用
	 */
	public void onMySearchCompleted(POI[] allPoi) {
	}

	/**
	 * <H1>线程：软件引擎</H1> 昼夜模式切换时调用
	 * 
	 * @param Mode
	 *            新昼夜模式 1:夜 0:昼
	 */
	public void onMyDayNightChanged(int Mode) {
	}

	/**
	 * <H1>线程：软件引擎</H1> 绘制小车时调用
	 */
	public void onMyDrawCarInMap(Canvas canvas, CarObject.CarDrawInfo info) {
	}

	/**
	 * <H1>线程：软件引擎</H1> 绘制小车时调用
	 */
	public void onMyDrawCarInZoom(Canvas canvas, CarObject.CarDrawInfo info) {

	}

	/**
	 * <H1>线程：软件引擎</H1> 绘制小车时调用
	 */
	public void onMyDrawCarInWholeView(Canvas canvas,
			CarObject.CarDrawInfo info) {
	}

	/**
	 * <H1>线程：软件引擎</H1> 绘制地图移动位移位图时调用
	 */
	public void onMyDrawMoveIndicator(Canvas canvas,
			MoveIndicatorObject.MoveIndicatorDrawInfo info) {
	}

	/**
	 * <H1>线程：软件引擎</H1> 绘制天空时调用
	 */
	public void onMyDrawSky(Canvas canvas, SkyObject.SkyDrawInfo info) {
	}

	/**
	 * <H1>线程：软件引擎</H1> 绘制整个移动地图配置对象完成后调用
	 */
	public void onMyDrawSomethingInMap(Canvas canvas, Rect clip) {
	}

	/**
	 * <H1>线程：软件引擎</H1> 绘制整个放大地图配置对象完成后调用
	 */
	public void onMyDrawSomethingInZoom(Canvas canvas, Rect clip) {
	}

	/**
	 * <H1>线程：软件引擎</H1> 绘制整个全景地图配置对象完成后调用
	 */
	public void onMyDrawSomethingInWholeView(Canvas canvas, List listPoiInfo,
			Rect clip) {
	}

	/**
	 * <H1>线程：软件引擎</H1> 绘制地图配置对象完成后调用
	 */
	public void onMyDrawMapWillFinish() {
	}

	/**
	 * <H1>线程：软件引擎</H1> 触摸屏幕时发生此消息
	 * 
	 * @param x
	 *            点的x坐标
	 * @param y
	 *            点的y坐标
	 * @param points
	 *            (MAPPOINTINFO)屏幕所包含的点
	 */
	public void onMyTouchPosition(int x, int y, ArrayList points) {
	}

	/**
	 * <H1>线程：软件引擎</H1> 触摸屏幕时发生此消息,且有POI。可以在这里拿到POI对象
	 * 
	 * @param pPoi
	 *            touch的对象
	 */
	public void onMyTouchPoi(POI pPoi) {
	}

	/**
	 * <H1>线程：软件引擎</H1> 点击事件
	 * 
	 * @param x
	 *            屏幕绝对坐标
	 * @param y
	 *            屏幕绝对坐标
	 */
	public void onMyClick(int x, int y) {
	}

	/**
	 * <H1>线程：软件引擎</H1> 屏幕激活状态变化时调用。
	 * 
	 * @param nActive
	 *            激活状态
	 */
	public void onMyScreenActiveChanged(int nActive) {
	}

	/**
	 * <H1>线程：软件引擎</H1> 地图中心区的行政区域变化时调用。
	 * 
	 * @param nOldAdmin
	 *            旧AdminCode
	 * @param nNewAdmin
	 *            新AdminCode
	 */
	public void onMyAdminChanged(int nOldAdmin, int nNewAdmin) {
	}

	/**
	 * <H1>线程：软件引擎</H1> 引擎中的某个参数发生变化时发生此消息。
	 * 
	 * @param nParamID
	 *            参数ID
	 * @param nExInfo
	 *            相关附加信息
	 */
	public void onMyEngineParamChanged(int nParamID, int nExInfo) {
	}

	/**
	 * Dispatches by sender type. Location and route events carry a NotifierParam, map-center and
	 * day/night events an Integer, and setting changes an int array; an event of any other shape
	 * is ignored.
	 */
	public void onEventOccured(Notifier sender, Object event) {
		if (sender instanceof LocationNotifier) {
			if (event instanceof NotifierParam) {
				NotifierParam np = (NotifierParam) event;
				// mType 0:位置更新 1:卫星更新 2:状态变化
				if (np.mType == 0) {
					LocationNotifier.LocationUpdate lu = (LocationNotifier.LocationUpdate) np.mObject;
					Log.d("middleware", "MapActivity.onEventOccured."
							+ "LocationNotifier.onLocationUpdate..."
							+ lu.mProvider + "," + lu.mGpsInfo.lLon + ","
							+ lu.mGpsInfo.lLat);
					onMyLocationUpdate(lu.mProvider, lu.mGpsInfo,
							lu.mIsGaoCoordinate);
				} else if (np.mType == 1) {
					Iterable sl = (Iterable) np.mObject;
					Log.d("middleware", "MapActivity.onEventOccured."
							+ "LocationNotifier.onSatelliteUpdate...");
					onMySatellitesUpdate(sl);
				} else if (np.mType == 2) {
					// ns[0] is the provider and ns[1] the new status. A status of AVAILABLE sets
					// gpsFixed, which stops the compass from turning the map.
					int[] ns = (int[]) np.mObject;
					gpsFixed = (ns[1] == LocationProvider.AVAILABLE);
					onMyLocationStatusChanged(ns[0], ns[1]);
					Log.d("middleware", "MapActivity.onEventOccured."
							+ "LocationNotifier.onStatusChanged..." + ns[0]
							+ "," + ns[1]);
				}
			}
		} else if (sender instanceof MapCenterChangedNotifier) {
			// A cause of 1 sets mapCenterChanging and any other cause clears it, so compass
			// rotation resumes after the next event with a different cause.
			if (event instanceof Integer) {
				mapCenterChanging = ((Integer) event)
						.intValue() == 1;
				Log.i("test", "MapCenterChangedNotifier");
				onMyMapCenterChanged(((Integer) event).intValue());
				// The admin code is checked on every center change. If the stored code is 5 and
				// the center now gives 7, onMyAdminChanged(5, 7) runs and 7 is stored; a repeat
				// event that gives 7 does nothing.
				int adminCode = MapObject.getObject()
						.getMapCenterAdmincode();
				if (adminCode != this.adminCode) {
					int oldAdminCode = this.adminCode;
					this.adminCode = adminCode;
					onMyAdminChanged(oldAdminCode, this.adminCode);
				}
			}
		} else if (sender instanceof RouteNotifier) {
			if(event instanceof NotifierParam) {
				NotifierParam np = (NotifierParam)event;
				// Route event type 2 sets routing and type 0 clears it; other types leave it
				// unchanged.
				if(np.mType == 2) {
					routing = true;
				} else if(np.mType == 0) {
					routing = false;
				}
			}
		} else if (sender instanceof DayNightNotifier) {
			if (event instanceof Integer) {
				onMyDayNightChanged(((Integer) event).intValue());
			}
		} else if (sender instanceof SettingChangedNotifier) {
			if (event instanceof int[]) {
				int[] int_event = (int[]) event;
				// For the compass setting, int_event[2] holds the new value: 1 starts the
				// dispatcher, 0 stops it, and other values change nothing.
				if (int_event[0] == Setting.SETTING_COMPASS) {
					if (int_event[2] == 1) {
						compassHelper.start();
					} else if (int_event[2] == 0) {
						compassHelper.stop();
					}
				}
			}
		}
	}
}
