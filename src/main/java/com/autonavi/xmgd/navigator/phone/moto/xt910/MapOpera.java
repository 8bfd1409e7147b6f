/*
 * Sits between the map activity, its view and the map controller for one navigation screen: it
 * reads persisted settings, reacts to setting, day/night, location and route events, and paints
 * overlays such as the car icon, lane arrows, sky, labels and frames. Most user actions read the
 * map center or car center from the controller, resolve a POI there, rebuild the route nodes,
 * request planning and move MapStatusManage to a new numbered status that later calls branch on.
 * Real-time traffic follows a logon, fetch and three-minute refresh cycle. Cell or Wi-Fi
 * positioning posts XML through HTTPService and feeds the parsed position back to the activity.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.NinePatchDrawable;
import android.location.GpsSatellite;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.WindowManager;

import com.autonavi.xmgd.controls.ASEUSERPOIEx;
import com.autonavi.xmgd.controls.ASEUserPoiExManage;
import com.autonavi.xmgd.controls.GDSystemConfig;
import com.autonavi.xmgd.global.Global;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.app.Setting;
import com.autonavi.xmgd.middleware.map.BaseNavigate;
import com.autonavi.xmgd.middleware.map.CarObject;
import com.autonavi.xmgd.middleware.map.GaoCoordinate;
import com.autonavi.xmgd.middleware.map.MapObject;
import com.autonavi.xmgd.middleware.map.PathObject;
import com.autonavi.xmgd.middleware.map.ScrCoordinate;
import com.autonavi.xmgd.middleware.map.SkyObject;
import com.autonavi.xmgd.middleware.notifier.DayNightNotifier;
import com.autonavi.xmgd.middleware.notifier.Notifier;
import com.autonavi.xmgd.middleware.notifier.SettingChangedNotifier;
import com.autonavi.xmgd.middleware.poi.PoiController;
import com.autonavi.xmgd.middleware.ui.MapActivity;
import com.autonavi.xmgd.middleware.ui.MapView;
import com.autonavi.xmgd.middleware.utility.GraphicCanvas;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.middleware.utility.Yaho;
import com.autonavi.xmgd.networkapp.CellIdInfoManager;
import com.autonavi.xmgd.networkapp.GDRealtraffic;
import com.autonavi.xmgd.networkapp.GDTimer;
import com.autonavi.xmgd.networkapp.HTTPService;
import com.autonavi.xmgd.networkapp.IRealTrafficListener;
import com.autonavi.xmgd.networkapp.ITimerListener;
import com.autonavi.xmgd.realtraffic46.RealTraffic;
import com.autonavi.xmgd.toolbox.positionsms.PosSMSPOI;
import com.autonavi.xmgd.toolbox.positionsms.PositionSmsManager;
import com.meltadex.dog50.ASEUDHEAD;
import com.meltadex.mek.GPSINFO;
import com.meltadex.mek.MAPPOINT;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.POI;
import com.meltadex.mek.ROADINFO;
import com.meltadex.mek.ROADNODE;
import com.meltadex.mek.wrapperEventContentEx;
import com.meltadex.tts.TtsService;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * One instance serves a map screen; setMapConfig rebinds it to a recreated activity, controller
 * and view without rereading most settings.
 */
public class MapOpera implements Notifier.IEventListener, HTTPService.IHttpListener, Serializable
{
	private static final long serialVersionUID = 3461045451008532909L;

	/**
	 * Persisted settings keyed by number; this class reads keys 3, 7, 9, 10, 15, 17 and 20, and
	 * writes keys 1, 3, 7 and 10.
	 */
	private GDSystemConfig mSystemConfig = new GDSystemConfig();

	// 定位状态
	private boolean mLocationStatus = false;

	// 卫星数量
	private int mSatelliteNum = 0;

	// 地图当前方向角
	private int carAngle = 90;

	// showMap的poi点
	private POI showmappoi = null;

	// 全程导航动线点
	private ROADNODE roadInfo[] = new ROADNODE[6];// 依次为起点(0),终点(1),中间点1(2),中间点2(3),中间点3(4),中间点4(5)

	// 用于路线列表的roadnode信息
	PathObject.PathInfo mPathInfo = null;

	// 记录正在显示哪一个路线点
	int mShowCrossIndex = -1;

	// Gps消息实例
	private GPSINFO mGpsInfo = null;

	// 电子眼位置列表
	ArrayList<Point> cameraList = new ArrayList<Point>();

	// true:显示bmCamera1 false:显示bmCamera2
	boolean isCamera = true;

	// Poi命令集合
	PoiApply poiapply = new PoiApply();

	// 模拟导航
	BaseNavigate.NavigateInfo naviInfo = null;

	// 是否进行过缩放
	boolean hasZoomOut = false;

	/**
	 * Hosting activity; supplies resources, the window flags and system services used throughout.
	 */
	private Map mMap;

	/**
	 * View repainted after most map changes; it also owns the whole-view overlay toggled by
	 * switchWholeView.
	 */
	private MapView mMapView;

	// 主控类实例
	private MapActivity.IMapController mMapController;

	// 天空
	Bitmap skyImg = null;

	/**
	 * Orientation and day flag that the cached skyImg was loaded for; drawSky drops the cache when
	 * either differs from the current values.
	 */
	boolean drawSky_lastIsPort = false;
	boolean drawSky_lastIsDay = false;

	// 日夜标志
	private boolean mIsDay;

	// 语音开启
	private boolean enableTTS;

	// 测速开启
	private boolean enableDog;

	// 自动回车
	private boolean autoBackCar;

	/**
	 * Two camera icons loaded once in the constructor; drawCameraOnMap alternates between them on
	 * each call so the markers blink.
	 */
	Bitmap bmCamera1;
	Bitmap bmCamera2;

	// 实时路况
	private GDRealtraffic real;
	/**
	 * Set after the first successful logon, so later doRealTraffic calls fetch directly instead of
	 * logging on again.
	 */
	boolean isRtLogon = false;
	/**
	 * Admin code whose traffic directory was last selected; 0 means none, which forces
	 * isCurCityHasRT to select again.
	 */
	int lastTMCAdminCode = 0;

	// 实时路况每隔3分钟刷新一次
	private final long rtDelayMillis = 3 * 60 * 1000;
	/**
	 * Repeating traffic refresh; doGetRealTraff starts it, while closeRealTraffic and destroy stop
	 * it.
	 */
	private final GDTimer rtTimer = new GDTimer(rtDelayMillis, new ITimerListener() {
		@Override
		public void onTimer()
		{
			doRtTimer();
		}
	});

	/**
	 * Single pending utterance for delayed playback; a newer deferred playTTS call overwrites it.
	 */
	private byte[] ttsText = null;

	/**
	 * Polls every 200 ms while a deferred utterance waits; once the TTS service reports it is not
	 * playing, the timer stops itself and plays ttsText.
	 */
	private GDTimer ttsTimer = new GDTimer(200, new ITimerListener() {
		@Override
		public void onTimer()
		{
			// While no TTS service exists the check fails and the timer simply keeps polling.
			if (TtsService.getService() != null && !TtsService.getService().isPlaying())
			{
				ttsTimer.stop();
				playDelayTTS();
			}
		}
	});

	// 基站定位请求的监听ID
	private final int ID_LISTENER_CELLID = 10;

  	/**
  	 * The three collaborators are stored first because every settings step below calls into mMap
  	 * or mMapController.
  	 */
  	public MapOpera(Map _map, MapActivity.IMapController _controller, MapView _view)
  	{
  		mMap = _map;
  		mMapView = _view;
  		mMapController = _controller;

  		// 设置实况地图样式
  		int iTmpValue = mSystemConfig.getValue(3);
  		// Config key 3 selects the day flag: 0 day, 1 night, 2 follows the controller's night
  		// state; any other value leaves mIsDay at its default false.
  		if (iTmpValue == 0)
  		{
  			mIsDay = true;
  		}
  		else if (iTmpValue == 1)
  		{
  			mIsDay = false;
  		}
  		else if (iTmpValue == 2)// 自动模式，由主控程序控制
  		{
  			mIsDay = !mMapController.isNight();
  		}

  		// 设置语音播报
  		enableTTS = (mSystemConfig.getValue(10) ==1);

  		// 设置测速播报
  		enableDog = (mSystemConfig.getValue(17) ==1);

  		//设置自动回车
  		autoBackCar = (mSystemConfig.getValue(9) == 1);

  		// 设置屏保控制
  		if(mSystemConfig.getValue(15) == 1)
  		{
  			// Keep-screen-on follows key 15; onEventOccured and setMapConfig apply the same rule
  			// later.
  			mMap.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  		}
  		else
  		{
  			mMap.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  		}

  		// 设置Debug
  		if(mSystemConfig.getValue(20)== 1)
  		{
  			// Debug setting maps to controller parameter 8: value 2 when on, 1 when off, the same
  			// mapping onEventOccured applies on change.
  			mMapController.setParam(8, 2);
  		}
  		else
  	  		mMapController.setParam(8, 1);


  		// Icons come from the navigation data directory; drawCameraOnMap skips drawing whenever
  		// the chosen icon is null.
  		bmCamera1 = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard +
				"SafeIcon/SAFEICON_1.PNG");
 		bmCamera2 = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard +
				"SafeIcon/SAFEICON_2.PNG");

 		// 实时路况
 		if(Yaho.config[38])
			real = RealTraffic.getService();
		else
			real = com.autonavi.xmgd.realtraffic50.RealTraffic.getService();

		// 设置地图初始浏览状态，之后的地图状态通过此状态进行变化
		if (MapStatusManage.getManage().getHistory().size() == 0)
		{
	  		// Status 0 is seeded only when the history is empty, so a recreated instance keeps the
	  		// status history that onMapCenterChanged, showMapBack and showCrossBack read.
	  		MapStatusManage.getManage().setMapStatus(0, "MapOpera");
		}

		// Both registrations are removed again in destroy.
		SettingChangedNotifier.getNotifier().addListener(this);
		DayNightNotifier.getNotifier().addListener(this);
  	}

  	/**
  	 * Rebinds to new host objects; only the keep-screen-on flag is reapplied, while the TTS,
  	 * camera, auto-back and day flags keep their current values.
  	 */
  	public void setMapConfig(Map _map, MapActivity.IMapController _controller, MapView _view)
	{
		mMap = _map;
  		mMapView = _view;
  		mMapController = _controller;

  		// 设置屏保控制
  		if(mSystemConfig.getValue(15) == 1)
  		{
  			mMap.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  		}
  		else
  		{
  			mMap.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  		}
	}

  	/**
  	 * Teardown: unregisters listeners, writes 0 to key 7 so real traffic starts off next time,
  	 * stops both timers and frees the traffic service chosen in the constructor.
  	 */
  	public void destroy()
	{
		SettingChangedNotifier.getNotifier().removeListener(this);
		DayNightNotifier.getNotifier().removeListener(this);
		
		if (HTTPService.getService() != null)
		{
			HTTPService.getService().unregisterListener(this);
		}

		// 关闭实时路况设置
		mSystemConfig.putValue(7, 0);

		rtTimer.stop();
		real.freeService();
		ttsTimer.stop();
	}

	/**
	 * Settings events carry an int array whose element 0 is the setting id and element 2 the new
	 * value, with 1 meaning on for every toggle handled here; day/night events only force a full
	 * repaint.
	 */
	@Override
	public void onEventOccured(Notifier source, Object param)
	{
		if( source instanceof DayNightNotifier )
		{
			mMapView.repaint(true);
		}

		if( source instanceof SettingChangedNotifier && param instanceof int[] )
		{
			int[] itmp = (int[])param;
			if( itmp[0] == Setting.SETTING_VOICE )
			{
				enableTTS = (itmp[2]==1);
				mMap.updateVoiceIcon();
				// Turning voice off also cuts any utterance that is playing.
				if (!enableTTS)
					stopTTS();
			}
			else if (itmp[0] == Setting.SETTING_VIEWMODE)
			{
				// A view-mode change refreshes the switch icon with the current carAngle plus the
				// zoom and scale icons.
				mMap.setViewSwitchIcon(mMapController.getViewMode(), getCarAngle());
				mMap.updateZoomButton();
				mMap.updateScaleIcon();
			}
			else if (itmp[0] == Setting.SETTING_AUTOBACKCAR)
			{
				autoBackCar = (itmp[2] == 1);
			}
			else if (itmp[0] == Setting.SETTING_DOG)
			{
				enableDog = (itmp[2] == 1);
			}
			else if (itmp[0] == Setting.SETTING_REALTRAFFIC)
			{
				// Opening is guarded by isTMCOpened, so a repeated on event does nothing, while
				// closing resets every time.
				if (itmp[2] == 1)
					openRealTraffic();
				else
					closeRealTraffic();
			}
			else if (itmp[0] == Setting.SETTING_WAKELOCK)
			{
				if (itmp[2] == 1)
				{
					mMap.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				else
				{
					mMap.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
			else if (itmp[0] == Setting.SETTING_DEBUGMODE)
			{
				if (itmp[2] == 1)
					mMapController.setParam(8, 2);
				else
					mMapController.setParam(8, 1);
			}
		}
	}
	/**
	 * Only persists key 10; enableTTS is not touched here and changes when a voice settings event
	 * reaches onEventOccured.
	 */
	public void setTTSEnable(boolean flag)
	{
		if (flag)
			mSystemConfig.putValue(10, 1);
		else
			mSystemConfig.putValue(10, 0);
	}

	public boolean getTTSEnable()
	{
		return enableTTS;
	}

	public boolean getDogEnable()
	{
		return enableDog;
	}


	/**
	 * Speaks at once when the TTS service is idle. If speech is already playing, the text is kept
	 * and retried by ttsTimer only when IsTTSRight is true, otherwise it is dropped. Nothing is
	 * spoken while voice is off or Global.isPhoneCalling is set.
	 */
	public void playTTS(byte[] ttsText,boolean IsTTSRight)
	{
		if (enableTTS && !Global.isPhoneCalling)
		{
			if(TtsService.getService().isPlaying() == false)
			{
				mMapController.playTTS(ttsText);
			}
			else if (IsTTSRight)
			{
				// 正在播放时延后播放
				this.ttsText = ttsText;
				ttsTimer.start();
			}
		}
	}

	/**
	 * Same rules as the byte-array overload; a deferred string is converted with Tool.getBytes so
	 * playDelayTTS can use the byte form.
	 */
	public void playTTS(String text,boolean IsTTSRight)
	{
		if (enableTTS && !Global.isPhoneCalling)
		{
			if(TtsService.getService().isPlaying() == false)
			{
				mMapController.playTTS(text);
			}
			else if (IsTTSRight)
			{
				// 正在播放时延后播放
				ttsText = Tool.getBytes(text);
				ttsTimer.start();
			}
		}
	}

	/**
	 * Rechecks enableTTS because voice may have been switched off during the wait.
	 */
	private void playDelayTTS()
	{
		if (enableTTS && ttsText != null)
		{
			mMapController.playTTS(ttsText);
		}
	}

	public void stopTTS()
	{
		mMapController.stopTTS();
	}

	public boolean getAutoBackCar()
	{
		return this.autoBackCar;
	}

  	// MAP状态变化及显示UI
	public void onMapCenterChanged(int centerByCar)
	{

		// With centerByCar 0 each status falls back to its partner one lower (1 and 2 to 0, 4 to
		// 3, 7 to 6, 9 to 8); status 5 is instead restored from the history entry before it.
		if (centerByCar == 0)
		{
			switch (MapStatusManage.getManage().getMapStatus())
			{
				case 1:
					MapStatusManage.getManage().setMapStatus(0, "onMapCenterChanged");
					break;

				case 2:
					MapStatusManage.getManage().setMapStatus(0, "onMapCenterChanged");
					break;

				case 4:
					MapStatusManage.getManage().setMapStatus(3, "onMapCenterChanged");
					break;

				case 5:
					ArrayList<MapStatusManage.StatusData> tempList = MapStatusManage.getManage().getHistory();
					// Reads the entry before the current one, so the history must hold at least
					// two entries; for example a history ending 3, 5 yields status 3.
					int tempStatus = tempList.get(tempList.size() - 2).mStatus;
					switch (tempStatus)
					{
					case 0:
					case 1:
						MapStatusManage.getManage().setMapStatus(0, "onMapCenterChanged");
						break;

					case 3:
					case 4:
					case 8:
					case 9:
						MapStatusManage.getManage().setMapStatus(3, "onMapCenterChanged");
						break;
					case 6:
					case 7:
						MapStatusManage.getManage().setMapStatus(6, "onMapCenterChanged");
						break;
					default:
						break;
					}
					break;

				case 7:
					MapStatusManage.getManage().setMapStatus(6, "onMapCenterChanged");
					break;

				case 9:
					MapStatusManage.getManage().setMapStatus(8, "onMapCenterChanged");
					break;

				default:
					break;
			}
		}
		else if (centerByCar == 1)
		{
			// With centerByCar 1 the reverse pairing applies: 0 to 1, 3 to 4, 6 to 7 and 8 to 9,
			// and statuses 6 and 8 also clear the camera markers.
			switch (MapStatusManage.getManage().getMapStatus())
			{
			case 0:
				MapStatusManage.getManage().setMapStatus(1, "onMapCenterChanged");
				break;
			case 3:
				MapStatusManage.getManage().setMapStatus(4, "onMapCenterChanged");
				break;
			case 6:
				clearCameraList();
				MapStatusManage.getManage().setMapStatus(7, "onMapCenterChanged");
				break;
			case 8:
				clearCameraList();
				Log.i("STOPNAVI","onMapCenterChanged__MapStatus_Navi");
				MapStatusManage.getManage().setMapStatus(9, "onMapCenterChanged");
				break;
			default:
				break;
			}
		}
	}

	// 地图是否被移动过
	public boolean getIsMoved()
	{
		// Compares exact integer coordinates, so an offset of a single unit already counts as
		// moved.
		GaoCoordinate mapCenter = new GaoCoordinate(0,0);
		GaoCoordinate carCenter = new GaoCoordinate(0,0);
		mMapController.getMapCenter(mapCenter);
		mMapController.getCarCenter(carCenter);
		if (mapCenter.getLatitude() != carCenter.getLatitude() ||
			mapCenter.getLongitude() != carCenter.getLongitude())
			return true;
		return false;
	}

	public void onDayNightChanged(int dayNight)
	{
		// Only 0 means day; every other value sets night.
		if (dayNight == 0)
		{
			mIsDay = true;
		}
		else
		{
			mIsDay = false;
		}
	}

	public boolean getIsDay()
	{
		return mIsDay;
	}

	public void onLocationStatusChanged(int type, int nStatus)
	{
		// Only status 2 counts as located. Status 0 also resets the satellite count and refreshes
		// the GPS icon, while other values leave the count unchanged.
		if (nStatus == 2)
		{
			mLocationStatus = true;
		}
		else
		{
			mLocationStatus = false;
		}
		if (nStatus == 0)
		{
			mSatelliteNum = 0;
			mMap.updateGpsIcon();
		}

	}

	public void onLocationStatusUpdate(int type, GPSINFO gpsinfo)
	{
		// A fresh fix replaces any position setStart patched in, so isGaoCoor returns to false.
		mGpsInfo = gpsinfo;
		isGaoCoor = false;
	}

	/**
	 * True after setStart copied a chosen coordinate into mGpsInfo; cleared by the next real fix.
	 */
	boolean isGaoCoor = false;

	public void setIsGaoCoor(boolean isGaoCoor)
	{
		this.isGaoCoor = isGaoCoor;
	}

	public boolean getIsGaoCoor()
	{
		return this.isGaoCoor;
	}

	public void onSatellitesUpdate(Iterable<GpsSatellite> satellites)
	{
		if (satellites == null)
		{
			mSatelliteNum = 0;
			return;
		}
		// The SNR is read inside the loop condition, so the first negative-SNR satellite is
		// consumed and ends counting: SNRs 30, 25, -1, 40 give 2.
		int num = 0;
		Iterator<GpsSatellite> iter = satellites.iterator();
		// 遇到信噪比为负的卫星即停止计数
		while (iter != null && iter.hasNext() && (int) iter.next().getSnr() >= 0)
		{
			num++;
		}
		mSatelliteNum = num;
	}

	public boolean getLocationStatus()
	{
		return mLocationStatus;
	}

	public GPSINFO getGPSInfo()
	{
		return mGpsInfo;
	}

	public int getSatelliteNum()
	{
		return mSatelliteNum;
	}

	public void onZoomCross(int iZoomType)
	{

		// Only type 0 clears the flag; drawCarLanes reads it to move the lane arrows.
		if (iZoomType == 0)
		{
			hasZoomOut = false;
		}
		else
		{
			hasZoomOut = true;
		}
		mMapView.repaint(true);
	}

	// 是否进行过缩放
	public boolean gethasZoomOut()
	{
		return hasZoomOut;
	}

	// 回车
	public void goCar()
	{
		// moveBack returns the map to the car and the repaint shows the move at once.
		mMapController.moveBack();
		mMapView.repaint(true);
	}

	// 取得地图比例尺
	public int getScale()
	{
		return mMapController.getScale();
	}

	public int getViewMode()
	{
		return mMapController.getViewMode();
	}

	// 地图放大缩小
	public void zoomIn()
	{
		mMapController.zoomIn();
		mMapView.repaint(true);
	}

	public void zoomOut()
	{
		mMapController.zoomOut();
		mMapView.repaint(true);
	}

	public String getCurrentRoadName()
	{
		// An empty road name from the controller is replaced by the localized default string.
		String currentRoadName = "";
		currentRoadName = mMapController.getCurrentRoadName();
		if ("".equals(currentRoadName))
			currentRoadName = Tool.getString(mMap, R.string.raod_name_default);
		return currentRoadName;
	}

	/*
	 * 得到当前车标的方向角
	 */
	public int getCarAngle()
	{
		return carAngle;

	}

	public boolean hasRoute()
	{
		int mapStatus = MapStatusManage.getManage().getMapStatus();
		// Statuses 3 to 10 all count as having a route; 0, 1 and 2 do not.
		if (mapStatus == 3 || mapStatus == 4
				|| mapStatus == 5 || mapStatus == 6
				|| mapStatus == 7
				|| mapStatus == 8
				|| mapStatus == 9
				|| mapStatus == 10
				)
			return true;
		return false;
	}

	public boolean getIsMock()
	{
		// Status 6 is the one startMock sets; getIsNavi below tests status 8.
		return (MapStatusManage.getManage().getMapStatus()==6)?true:false;
	}

	public boolean getIsNavi()
	{
		return (MapStatusManage.getManage().getMapStatus()==8)?true:false;
	}

	public boolean setStart()
	{
		int mapStatus = MapStatusManage.getManage().getMapStatus();
		// In statuses 7 and 9 the stored route slots are dropped and the navigation panel hidden
		// before relocating.
		if (mapStatus == 7)
		{
			clearRoadInfo();
			mMap.setNaviViewVisible(false);
		}
		else if (mapStatus == 9)
		{
			clearRoadInfo();
			mMap.setNaviViewVisible(false);
		}

		GaoCoordinate mapCenter = new GaoCoordinate(0, 0);
		mMapController.getMapCenter(mapCenter);
		// Returns false without touching state when the map center has no city data or no POI
		// resolves there.
		if (MapObject.getObject().existCityData(mapCenter.getLongitude(), mapCenter.getLatitude()) == 0)
			return false;
		if (poiapply.getPoiFromCoord(mapCenter.getLongitude(), mapCenter.getLatitude()) == null)
			return false;

		// locateTo uses the current map center. Only on success is the cached fix overwritten with
		// that coordinate and flagged by isGaoCoor, the status reset to 0 and the move-map view
		// refreshed.
		boolean bMap = mMapController.locateTo();
		if (bMap)
		{
			if (mGpsInfo != null)
			{
				mGpsInfo.lLon = mapCenter.getLongitude();
				mGpsInfo.lLat = mapCenter.getLatitude();
				isGaoCoor = true;
			}
			mMapView.repaint(true);

			MapStatusManage.getManage().setMapStatus(0, "setStart");

			mMap.updateMoveMapView();
		}

		return bMap;
	}

	/**
	 * Unlike the no-argument form this skips the city-data and POI checks, clears the route when
	 * locateTo fails, and resets the status to 0 in both outcomes.
	 */
	public void setStart(POI poi)
	{

		int mapStatus = MapStatusManage.getManage().getMapStatus();
		if (mapStatus == 7)
		{
			clearRoadInfo();
			mMap.setNaviViewVisible(false);
		}
		if (mapStatus == 9)
		{
			clearRoadInfo();
			mMap.setNaviViewVisible(false);
		}

		GaoCoordinate mapCenter = new GaoCoordinate(poi.lLon, poi.lLat);
		boolean bMap = mMapController.locateTo(mapCenter);
		if (bMap == false)
			mMapController.clearRoute();
		else
		{
			if (mGpsInfo != null)
			{
				mGpsInfo.lLon = poi.lLon;
				mGpsInfo.lLat = poi.lLat;
				isGaoCoor = true;
			}
		}
		mMapView.repaint(true);

		MapStatusManage.getManage().setMapStatus(0, "setStart");

		mMap.updateMoveMapView();

	}

	/**
	 * Result codes returned by serMid.
	 */
	public static final int SETMID_POIINVAILD = -1;
	public static final int SETMID_OUTOFRANGE = 0;
	public static final int SETMID_SUCCESS = 1;

	/**
	 * Adds the map center as a middle node. The path node list has slots for start, end and up to
	 * four middle points; the count of filled slots gives the middle index nEndNum - 1, so start
	 * and end alone give index 1. Six filled slots means no room and returns 0.
	 */
	public int serMid()
	{
		GaoCoordinate mapCenter = new GaoCoordinate(0, 0);
		mMapController.getMapCenter(mapCenter);
		if (poiapply.getPoiFromCoord(mapCenter.getLongitude(), mapCenter.getLatitude()) == null)
			return -1;

		int nEndNum = 0;
		PathObject.PathNode[] nodesInfo = mMapController.getPathNodeList();
		for (PathObject.PathNode info : nodesInfo)
		{
			if (info != null)
			{
				nEndNum++;
			}
		}

		if (nEndNum >= 6)
		{
			return 0;
		}
		else
		{
			// In statuses 8 and 9 the start node is moved to the car's current position so the
			// replanned route begins at the car.
			if (MapStatusManage.getManage().getMapStatus() == 8 ||
					MapStatusManage.getManage().getMapStatus() == 9)
			{
				GaoCoordinate carCenter = new GaoCoordinate(0, 0);
				mMapController.getCarCenter(carCenter);
				mMapController.addStartNode(carCenter, null);
			}

			mMapController.addMiddleNode(mapCenter, null, nEndNum - 1);


			// Dialog 1 is shown before the planning request here, in setDest and in
			// confirmSetDest.
			mMap.showMapDialog(1);
			mMapController.requestPlanRoute();
			mMapView.repaint(true);
		}

		return 1;
	}


	// 导航目的地
	public void setDest()
	{
		// Without a location fix the center is staged in tempDest and dialog 6 is shown, leaving
		// planning for a later confirmSetDest.
		if (mLocationStatus == false)
		{
			// 导航至此
			GaoCoordinate mapCenter = new GaoCoordinate(0, 0);
			mMapController.getMapCenter(mapCenter);
			tempDest.setLongitude(mapCenter.getLongitude());
			tempDest.setLatitude(mapCenter.getLatitude());

			mMap.showMapDialog(6);
		}
		else
		{
			GaoCoordinate mapCenter = new GaoCoordinate(0, 0);
			GaoCoordinate carCenter = new GaoCoordinate(0, 0);
			mMapController.getMapCenter(mapCenter);
			mMapController.getCarCenter(carCenter);
			// History records the shown POI when the center sits exactly on it, otherwise whatever
			// POI resolves at the center; nothing is recorded when none does.
			if (showmappoi != null
					&& (mapCenter.getLongitude() == showmappoi.lLon && mapCenter.getLatitude() == showmappoi.lLat))
			{
				poiapply.addHistory(showmappoi);
			}
			else
			{
				POI historyPoi = poiapply.getPoiFromCoord(mapCenter.getLongitude(), mapCenter.getLatitude());
				if (historyPoi != null)
					poiapply.addHistory(historyPoi);
			}

			deleteRoute();

			if (MapStatusManage.getManage().getMapStatus() == 6 ||
					MapStatusManage.getManage().getMapStatus() == 7)
			{
				ROADINFO roadInfo = MapObject.getObject().getPathObject().getStartNode();
				carCenter.setLongitude(roadInfo.lLon);
				carCenter.setLatitude(roadInfo.lLat);
				mMapController.clearRoute();
				mMapController.addStartNode(carCenter, null);
			}
			else
			{
				mMapController.clearRoute();
				mMapController.addStartNode(carCenter, null);
			}
			// The route is rebuilt from scratch in this order: cleared, start added, end added,
			// then planning requested.
			mMapController.addEndNode(mapCenter, null);

			mMap.showMapDialog(1);
			mMapController.requestPlanRoute();
			mMapView.repaint(true);
		}
	}

	/**
	 * With a fix, planning is deferred: the flag is consumed by planRouteAfterDraw on the next
	 * draw pass.
	 */
	public void setDest(POI poi)
	{
		if (mLocationStatus == false)
		{
			// 导航至此
			tempDest.setLongitude(poi.lLon);
			tempDest.setLatitude(poi.lLat);
			mMap.showMapDialog(6);
		}
		else
		{
			tempDest.setLongitude(poi.lLon);
			tempDest.setLatitude(poi.lLat);
			shouldPlanRoute = true;
		}
	}

	/**
	 * The flag is cleared before planning so a repaint triggered by confirmSetDest cannot start a
	 * second plan.
	 */
	public void planRouteAfterDraw()
	{
		if (shouldPlanRoute)
		{
			shouldPlanRoute = false;
			confirmSetDest();
		}
	}

	/**
	 * Destination staged by setDest for confirmSetDest, plus the one-shot flag planRouteAfterDraw
	 * checks.
	 */
	GaoCoordinate tempDest = new GaoCoordinate(0,0);
	boolean shouldPlanRoute = false;

	/**
	 * History takes the first match among the shown POI, the last search result and a coordinate
	 * lookup, each compared by exact coordinates with tempDest.
	 */
	public void confirmSetDest()
	{
		GaoCoordinate carCenter = new GaoCoordinate(0, 0);
		mMapController.getCarCenter(carCenter);
		POI tempPoi = PoiSearchResult.getIntentance().getPoi();
		if (showmappoi != null
				&& (tempDest.getLongitude() == showmappoi.lLon && tempDest.getLatitude() == showmappoi.lLat))
		{
			poiapply.addHistory(showmappoi);
		}
		else if ((tempPoi != null && tempDest.getLongitude() == tempPoi.lLon && tempDest.getLatitude() == tempPoi.lLat))
		{
			poiapply.addHistory(tempPoi);
		}
		else
		{
			POI historyPoi = poiapply.getPoiFromCoord(tempDest.getLongitude(), tempDest.getLatitude());
			if (historyPoi != null)
				poiapply.addHistory(historyPoi);
		}
		// In status 6 or 7 the start is the existing route's start node rather than the car, so
		// the new route keeps the same origin.
		if (MapStatusManage.getManage().getMapStatus() == 6
				|| MapStatusManage.getManage().getMapStatus() == 7)
		{
			ROADINFO roadInfo = MapObject.getObject().getPathObject().getStartNode();
			carCenter.setLongitude(roadInfo.lLon);
			carCenter.setLatitude(roadInfo.lLat);
			mMapController.clearRoute();
			mMapController.addStartNode(carCenter, null);
		}
		else
		{
			mMapController.clearRoute();
			mMapController.addStartNode(carCenter, null);
		}
		mMapController.addEndNode(tempDest, null);

		mMap.showMapDialog(1);
		mMapController.requestPlanRoute();
		mMapView.repaint(true);
	}

	// 替换车标点
	public void replanRoute()
	{
		// Only in status 8 is the start node replaced by the car position before planning.
		if (getIsNavi())
		{
			GaoCoordinate tempPoint = new GaoCoordinate(0, 0);
			mMapController.getCarCenter(tempPoint);
			mMapController.addStartNode(tempPoint, null);
			mMapController.requestPlanRoute();
		}
		else
		{
			mMapController.requestPlanRoute();
		}
	}

	// 重新规划路线
	public void planRoute()
	{
		mMapController.requestPlanRoute();
	}

	// 删除路线
	public void deleteRoute()
	{
		// Clears the route and cameras, then drops each route status to its counterpart without a
		// route: 3, 6, 7 and 8 to 0; 4 and 9 to 1; 5 to 2.
		mMapController.clearRoute();
		clearCameraList();
		mMapView.repaint(true);

		switch (MapStatusManage.getManage().getMapStatus())
		{
		case 3:
		case 6:
		case 7:
		case 8:
			MapStatusManage.getManage().setMapStatus(0, "deleteRoute");
			break;
		case 4:
		case 9:
			MapStatusManage.getManage().setMapStatus(1, "deleteRoute");
			break;
		case 5:
			MapStatusManage.getManage().setMapStatus(2, "deleteRoute");
			break;
		default:
			break;
		}
	}

	public void routeCalFailed()
	{
		MapStatusManage.getManage().setMapStatus(0, "routeCalFailed");
	}

	// 添加POI到工作台
	/*
	 * return 1: 当前不在地图内 (与addASEUserPoi的失败值相同)
	 * return 1: 未获取到POI
	 * 其它: addASEUserPoi的返回值
	 */
	public int addToDsp()
	{
		POI curPoi;
		GaoCoordinate mapCenter = new GaoCoordinate(0, 0);
		mMapController.getMapCenter(mapCenter);
		if (showmappoi != null
				&& (mapCenter.getLongitude() == showmappoi.lLon && mapCenter.getLatitude() == showmappoi.lLat))
		{
			curPoi = showmappoi;
		}
		else
		{
			curPoi = poiapply.getPoiFromCoord(mapCenter.getLongitude(), mapCenter.getLatitude());
		}

		if (MapObject.getObject().existCityData(mapCenter.getLongitude(), mapCenter.getLatitude()) == 0)
			return 1;

		if (curPoi == null)
			return 1;
		else
		{
			// Builds a user POI from the chosen POI: area from its town, an empty date-time, its
			// name, and a header with its coordinates and the name's byte length, every other
			// header field zero.
			ASEUSERPOIEx aseuserpoi = new ASEUSERPOIEx();
			aseuserpoi.mASEUserPoi.copyAreaName(curPoi.szTown);
			aseuserpoi.mASEUserPoi.copyDateTime(Tool.getBytes(""));
			aseuserpoi.mASEUserPoi.copyName(curPoi.szName);
			ASEUDHEAD asudhead = new ASEUDHEAD();
			asudhead.lLon = curPoi.lLon;
			asudhead.lLat = curPoi.lLat;
			asudhead.ucFlag = 0;
			asudhead.ucLength = (short) curPoi.szName.length;
			asudhead.usAngle = 0;
			asudhead.usSpeed = 0;
			asudhead.usType = 0;
			aseuserpoi.mASEUserPoi.copyASEUDHEAD(asudhead);
			return ASEUserPoiExManage.getManage().addASEUserPoi(aseuserpoi);
		}
	}

	// 地图角标点
	public void showMap()
	{
		// Requires a current search result. The map moves to it and the status becomes 2 from 0 or
		// 1, or 5 from any route status including 10; other statuses are left as they are.
		showmappoi = PoiSearchResult.getIntentance().getPoi();
		GaoCoordinate coordinate = new GaoCoordinate(showmappoi.lLon, showmappoi.lLat);
		mMapController.moveTo(coordinate);

		switch (MapStatusManage.getManage().getMapStatus())
		{
		case 0:
		case 1:
			MapStatusManage.getManage().setMapStatus(2, "showMap");
			break;
		case 3:
		case 4:
		case 6:
		case 7:
		case 8:
		case 9:
			MapStatusManage.getManage().setMapStatus(5, "showMap");
			break;

		case 10:
			MapStatusManage.getManage().setMapStatus(5, "showMap");
			break;

		default:
			break;
		}

	}

	// 是否附图
	public boolean getIsShowMap()
	{
		int tempMapStatus = MapStatusManage.getManage().getMapStatus();
		return tempMapStatus == 2 ||
				tempMapStatus == 5;
	}

	// 需要附图的Poi绘制
	public void drawShowMapPoi(Canvas canvas)
	{
		// Lays the name out in a label box above the POI. A name that fits is centered on one
		// line; otherwise line one takes what fits and line two the rest, truncated with an
		// ellipsis when the rest also overflows.
		if (getIsShowMap())
		{
			String[] szDrawName = new String[2];
			GaoCoordinate poiCoordinate = new GaoCoordinate(showmappoi.lLon, showmappoi.lLat);
			ScrCoordinate scrCoordinate = new ScrCoordinate(poiCoordinate);
			int x = scrCoordinate.getCoordinateX();
			int y = scrCoordinate.getCoordinateY();
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

			// 绘制POI
			int tTextSize = mMap.getResources().getInteger(R.integer.map_showmap_textsize);
			paint.setTextSize(tTextSize);
			paint.setColor(Color.BLACK);
			String poiname = Tool.getString(showmappoi.szName);
			float fTemp = paint.measureText(poiname);
			/**
			 * 第一：计算文本的长度，与图片的长度相减，如果小于0，直接在中央居中 第二：如果文本长度大于poi的方图，
			 * 计算最少分成几行 第三：如果超过两行的话，在第二行 ／ 之后的写成“…”，十分合适
			 */
			Bitmap bitmap = Tool.loadImage(mMap, R.drawable.poi_box_tall);
			// Usable text width is the box bitmap width minus 10 pixels.
			int fWidth = bitmap.getWidth() - 10;
			int nFlag;
			if (fTemp > fWidth)
			{
				// breakText returns how many leading characters fit within fWidth.
				nFlag = paint.breakText(poiname, true, fWidth, null);
			}
			else
				nFlag = poiname.length();

			int nLength = poiname.length();
			if(nLength > nFlag)
			{
				String strRest = poiname.substring(nFlag, nLength);
				float fTemp2 = paint.measureText(strRest);
				int nFlag2;
				if (fTemp2 > fWidth)
				{
					nFlag2 = paint.breakText(strRest, true, fWidth, null);
				}
				else
					nFlag2 = nLength - nFlag + 1;

				// Example: a 20-character name with 8 fitting per line gives nFlag 8, 12 left and
				// nFlag2 8; since 12 > 8, line two is characters 8 to 13 plus "...".
				if (nLength - nFlag > nFlag2)
				{
					szDrawName[0] = poiname.substring(0, nFlag);
					szDrawName[1] = poiname.substring(nFlag, nFlag2 + nFlag - 2);
					szDrawName[1] = szDrawName[1] + "...";
				}
				else
				{
					szDrawName[0] = poiname.substring(0, nFlag);
					szDrawName[1] = poiname.substring(nFlag, nLength);
				}

				// The box bottom sits 2 pixels above the POI point, centered horizontally on it.
				int nLeft = x - (bitmap.getWidth()>>1);
				int nTop = y - 2 - bitmap.getHeight();
				GraphicCanvas.drawImage(canvas, bitmap, nLeft, nTop, null);

				//绘制文字
				int nOffsetX = x - ((int) (fTemp - fTemp2) >> 1);
				int nOffsetY=nTop + mMap.getResources().getInteger(R.integer.map_showmap_text_y_offset_doubleline);
				GraphicCanvas.drawText(canvas, szDrawName[0], nOffsetX, nOffsetY, paint);
				GraphicCanvas.drawText(canvas, szDrawName[1], nOffsetX, nOffsetY+tTextSize+5, paint);
			}
			else if(nLength > 0)
			{
				int nLeft = x - (bitmap.getWidth()>>1);
				int nTop = y - 2 - bitmap.getHeight();
				GraphicCanvas.drawImage(canvas, bitmap, nLeft, nTop, null);

				int nOffsetY=nTop + mMap.getResources().getInteger(R.integer.map_showmap_text_y_offset_singleline),nOffsetX=x - ((int) fTemp >> 1);
				GraphicCanvas.drawText(canvas, poiname, nOffsetX, nOffsetY, paint);
				
			}
		}
	}

	// 保存路线信息
	public void setPathInfo(PathObject.PathInfo pathInfo)
	{
		// A path without road nodes is ignored, keeping the previous route slots and status.
		if (pathInfo.mRoadNode == null)
		{
			Log.i( "setPathInfo", "mRoadNode == null");
		}
		else
		{
			mPathInfo = pathInfo;
			// Slots are refilled by node sound type: 21 fills slot 0, 22 and 90 to 92 fill slot 1,
			// 86 to 89 fill slots 2 to 5, and other types are skipped; a later node of the same
			// type replaces an earlier one. The status then becomes 3.
			clearRoadInfo();
			int nCount = pathInfo.mRoadNode.length;
			for (int i = 0; i < nCount; i++)
			{
				if (pathInfo.mRoadNode[i].cSoundType == 21)
					roadInfo[0] = pathInfo.mRoadNode[i];
				else if (pathInfo.mRoadNode[i].cSoundType == 22
						|| pathInfo.mRoadNode[i].cSoundType == 90
						|| pathInfo.mRoadNode[i].cSoundType == 91
						|| pathInfo.mRoadNode[i].cSoundType == 92)
					roadInfo[1] = pathInfo.mRoadNode[i];
				else if (pathInfo.mRoadNode[i].cSoundType == 86)
					roadInfo[2] = pathInfo.mRoadNode[i];
				else if (pathInfo.mRoadNode[i].cSoundType == 87)
					roadInfo[3] = pathInfo.mRoadNode[i];
				else if (pathInfo.mRoadNode[i].cSoundType == 88)
					roadInfo[4] = pathInfo.mRoadNode[i];
				else if (pathInfo.mRoadNode[i].cSoundType == 89)
					roadInfo[5] = pathInfo.mRoadNode[i];
			}
			MapStatusManage.getManage().setMapStatus(3, "setPathInfo");

		}
	}

	/**
	 * Refreshes the node list used for cross browsing without touching the route slots or the
	 * status.
	 */
	public void updatePathInfo(PathObject.PathInfo pathInfo)
	{
		if (pathInfo.mRoadNode != null)
		{
			mPathInfo = pathInfo;
		}
	}

	private void clearRoadInfo()
	{
		int nCount = roadInfo.length;
		for (int i = 0; i < nCount; i++)
			roadInfo[i] = null;
	}

	// 绘制路线点
	public void drawRouteCross(Canvas canvas)
	{
		// While status 10 is active, draws an orange dot with a white-centered radial gradient at
		// every road node.
		if (getIsShowCross())
		{
			if (mPathInfo == null || mPathInfo.mRoadNode == null)
				return;
			ROADNODE[] roadNode = mPathInfo.mRoadNode;
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setStyle(Paint.Style.FILL_AND_STROKE);
			p.setColor(Color.rgb(255, 165, 0));
			Log.i("drawRouteCross", "roadNode" + roadNode.length);
			for (int i = 0, len = roadNode.length; i < len; ++i)
			{
				ScrCoordinate tCoor = new ScrCoordinate(new GaoCoordinate(roadNode[i].lLon, roadNode[i].lLat));
				RadialGradient shader = new RadialGradient(tCoor.getCoordinateX(), tCoor
						.getCoordinateY(), mMap.getResources().getInteger(
						R.integer.map_showcross_radius), Color.WHITE, Color.rgb(255, 165, 0),
						Shader.TileMode.CLAMP);
				p.setShader(shader);
				canvas.drawCircle(tCoor.getCoordinateX(), tCoor.getCoordinateY(), mMap
						.getResources().getInteger(R.integer.map_showcross_radius), p);
			}
		}
	}

	// 显示路线点
	public void showCross(int Index)
	{
		// The index must lie inside mRoadNode. Controller parameter 10 is set to 1 here and back
		// to 0 in showCrossBack.
		mShowCrossIndex = Index;
		if (mPathInfo == null || mPathInfo.mRoadNode == null)
			return;
		ROADNODE[] roadNode = mPathInfo.mRoadNode;
		mMapController.setParam(10, 1);
		mMapController.moveTo(new GaoCoordinate(roadNode[mShowCrossIndex].lLon, roadNode[mShowCrossIndex].lLat));// 地图移动
		MapStatusManage.getManage().setMapStatus(10, "showCross");
	}

	// 是否显示路线点
	public boolean getIsShowCross()
	{

		if (MapStatusManage.getManage().getMapStatus() == 10)
			return true;
		return false;
	}

	// 上一个路线点
	public void goPriorCross()
	{
		if (mPathInfo == null || mPathInfo.mRoadNode == null)
			return;
		ROADNODE[] roadNode = mPathInfo.mRoadNode;
		// Clamps at the first node; the map is recentered even when the index did not change.
		if (mShowCrossIndex != 0)
			mShowCrossIndex--;

		mMapController.moveTo(new GaoCoordinate(roadNode[mShowCrossIndex].lLon,
				roadNode[mShowCrossIndex].lLat));
		mMapView.repaint(true);
	}

	public boolean canGoPriorCross()
	{
		return mShowCrossIndex != 0;
	}

	// 下一个路线点
	public void goNextCross()
	{
		if (mPathInfo == null || mPathInfo.mRoadNode == null)
			return;
		ROADNODE[] roadNode = mPathInfo.mRoadNode;
		// Clamps at the last node, again recentering each time.
		if (mShowCrossIndex != roadNode.length - 1)
			mShowCrossIndex++;

		mMapController.moveTo(new GaoCoordinate(roadNode[mShowCrossIndex].lLon,
				roadNode[mShowCrossIndex].lLat));
		mMapView.repaint(true);
	}

	public boolean canGoNextCross()
	{
		if (mPathInfo == null || mPathInfo.mRoadNode == null)
			return false;
		ROADNODE[] roadNode = mPathInfo.mRoadNode;
		return mShowCrossIndex != roadNode.length - 1;
	}

	// 绘制附图
	public void drawShowCrossPoi(Canvas canvas)
	{
		// Same label layout as drawShowMapPoi but with the node's next-road name and a fixed
		// cutoff: more than 2*nFlag-1 characters truncates line two to nFlag-1 characters plus
		// "...", so nFlag 8 with 20 characters shows characters 8 to 14.
		if (MapStatusManage.getManage().getMapStatus() == 10
				&& mShowCrossIndex != -1)
		{
			if (mPathInfo == null || mPathInfo.mRoadNode == null)
				return;
			ROADNODE[] roadNode = mPathInfo.mRoadNode;

			String[] szDrawName = new String[2];
			GaoCoordinate coorCoordinate = new GaoCoordinate(roadNode[mShowCrossIndex].lLon,
					roadNode[mShowCrossIndex].lLat);
			ScrCoordinate scrCoordinate = new ScrCoordinate(coorCoordinate);
			int x = scrCoordinate.getCoordinateX();
			int y = scrCoordinate.getCoordinateY();
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

			// 绘制POI
			int tTextSize = mMap.getResources().getInteger(R.integer.map_showmap_textsize);
			paint.setTextSize(tTextSize);
			paint.setColor(Color.BLACK);
			String poiname = Tool.getString(roadNode[mShowCrossIndex].szNextName);
			float ftemp = paint.measureText(poiname);
			/**
			 * 第一：计算文本的长度，与图片的长度相减，如果小于0，直接在中央居中 第二：如果文本长度大于poi的方图，
			 * 计算最少分成几行 第三：如果超过两行的话，在第二行 ／ 之后的写成“…”，十分合适
			 */
			Bitmap bitmap = Tool.loadImage(mMap, R.drawable.poi_box_tall);
			int tempWeight = bitmap.getWidth() - 10;
			int nFlag;
			if (ftemp > tempWeight)
			{
				nFlag = paint.breakText(poiname, true, tempWeight, null);
			}
			else
				nFlag = poiname.length();
			int charNum=poiname.length();

			if (charNum > nFlag)
			{
				if (charNum > nFlag * 2 - 1)
				{
					szDrawName[0] = poiname.substring(0, nFlag);
					szDrawName[1] = poiname.substring(nFlag, nFlag * 2 - 1);
					szDrawName[1] = szDrawName[1] + "...";
				}
				else
				{
					szDrawName[0] = poiname.substring(0, nFlag);
					szDrawName[1] = poiname.substring(nFlag, charNum);
				}

				int nLeft = x - (bitmap.getWidth()>>1);
				int nTop = y - 2 - bitmap.getHeight();
				GraphicCanvas.drawImage(canvas, bitmap, nLeft, nTop, null);

				// Estimates line one's width as nFlag/charNum of the full width: ftemp 250, 20
				// characters and nFlag 8 give 100, so the text starts 50 pixels left of x.
				int nOffsetX = x - (nFlag * (int) ftemp / charNum >> 1);
				int nOffsetY=nTop + mMap.getResources().getInteger(R.integer.map_showmap_text_y_offset_doubleline);
				GraphicCanvas.drawText(canvas, szDrawName[0], nOffsetX, nOffsetY, paint);
				GraphicCanvas.drawText(canvas, szDrawName[1], nOffsetX, nOffsetY + tTextSize + 5, paint);
			}
			else if (charNum>0)
			{
				int nLeft = x - (bitmap.getWidth()>>1);
				int nTop = y - 2 - bitmap.getHeight();
				GraphicCanvas.drawImage(canvas, bitmap, nLeft, nTop, null);

				int nOffsetY=nTop + mMap.getResources().getInteger(R.integer.map_showmap_text_y_offset_singleline);
				int nOffsetX=x - ((int) ftemp >> 1);
				GraphicCanvas.drawText(canvas, poiname, nOffsetX, nOffsetY, paint);
			}

		}
	}

	// 绘制车到终点的连线
	public void drawStartEndLine(Canvas canvas)
	{
		// Draws a red 3-pixel line from the car to the slot-1 node, only with a route and while
		// the map is still centered on the car.
		if (hasRoute() && roadInfo[1] != null && getIsMoved() == false)
		{
			GaoCoordinate carCoor = new GaoCoordinate(0, 0);
			mMapController.getCarCenter(carCoor);
			GaoCoordinate endCoor = new GaoCoordinate(roadInfo[1].lLon, roadInfo[1].lLat);
			GaoCoordinate[] goCoordinates = new GaoCoordinate[2];
			goCoordinates[0] = carCoor;
			goCoordinates[1] = endCoor;

			ScrCoordinate[] scrCoordinates = Tool.GaoLine2ScrLine(goCoordinates);
			Paint p = new Paint();
			p.setColor(Color.RED);
			p.setStrokeWidth(3);
			p.setAntiAlias(true);
			canvas.drawLine(scrCoordinates[0].getCoordinateX(), scrCoordinates[0]
					.getCoordinateY(), scrCoordinates[1].getCoordinateX(), scrCoordinates[1]
					.getCoordinateY(), p);
		}
	}

	// 绘制线路诱导
	public void drawWholeViewRoutesInfo(Canvas canvas, List<int[]> pPoint)
	{
		// Each point anchors its icon's bottom-left corner: the first uses 24.png, the last
		// 26.png, the rest 25.png, and a one-point list gets only the first icon. Images are
		// loaded on every call.
		if (pPoint != null)
		{
			int nCount = pPoint.size();
			for (int i = 0; i < nCount; i++)
			{
				if (i == 0)
				{
					Bitmap bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "24.png");
					GraphicCanvas.drawImage(canvas, bitmap, pPoint.get(i)[0], pPoint.get(i)[1] - bitmap.getHeight(), null);
				}
				else if (i == pPoint.size() - 1)
				{
					Bitmap bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "26.png");
					GraphicCanvas.drawImage(canvas, bitmap, pPoint.get(i)[0], pPoint.get(i)[1] - bitmap.getHeight(), null);
				}
				else
				{
					Bitmap bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "25.png");
					GraphicCanvas.drawImage(canvas, bitmap, pPoint.get(i)[0], pPoint.get(i)[1] - bitmap.getHeight(), null);
				}
			}
		}
	}
	/**
	 * Restores the status that preceded the shown-POI view from the entry before the current one;
	 * the history needs at least two entries.
	 */
	public void showMapBack()
	{
		ArrayList<MapStatusManage.StatusData> tempList = MapStatusManage.getManage().getHistory();
		int tempStatus = tempList.get(tempList.size() - 2).mStatus;
		switch (tempStatus)
		{
		case 0:
		case 1:
			MapStatusManage.getManage().setMapStatus(0, "showMapBack");
			break;
		case 3:
		case 4:
		case 8:
		case 9:
			MapStatusManage.getManage().setMapStatus(3, "showMapBack");
			break;
		case 6:
		case 7:
			MapStatusManage.getManage().setMapStatus(6, "showMapBack");
			break;
		// Statuses 5 and 10 can alternate while browsing; the loop steps back two entries at a
		// time past that run.
		case 10:
			// 此情形时需往上判断2层才能获知所需的地图模式
			int loopNum = 0;
			while(tempList.get(tempList.size() - (loopNum + 3)).mStatus == 5)
			{
				loopNum += 2;
			}

			// Example with history 0, 3, 5, 10, 5: the loop stops with loopNum 2, the entry three
			// back is 5, and the entry four back is 3, so status 3 is set.
			if (tempList.get(tempList.size() - (loopNum - 2 + 3)).mStatus == 5)
			{
				switch (tempList.get(tempList.size() - (loopNum + 2)).mStatus)
				{
				case 0:
				case 1:
					MapStatusManage.getManage().setMapStatus(0, "showMapBack");
					break;
				case 3:
				case 4:
				case 8:
				case 9:
					MapStatusManage.getManage().setMapStatus(3, "showMapBack");
					break;
				case 6:
				case 7:
					MapStatusManage.getManage().setMapStatus(6, "showMapBack");
					break;
				case 10:
					MapStatusManage.getManage().setMapStatus(3, "showMapBack");
					break;
				default:
					break;
				}

				// This break leaves the outer switch, so status 10 below is set only when the
				// check above fails.
				break;
			}

			MapStatusManage.getManage().setMapStatus(10, "showMapBack");
			break;
		default:
			break;
		}

		// A resulting status 2 is not kept; it is reduced to 0.
		if (MapStatusManage.getManage().getMapStatus() == 2)
			MapStatusManage.getManage().setMapStatus(0, "showMapBack");
	}
	/**
	 * Leaves cross browsing by restoring from the history entry before the current one, after
	 * resetting controller parameter 10.
	 */
	public void showCrossBack()
	{
		ArrayList<MapStatusManage.StatusData> tempList = MapStatusManage.getManage().getHistory();
		int tempStatus = tempList.get(tempList.size() - 2).mStatus;
		mMapController.setParam(10, 0);// 地图中心在中间

		switch (tempStatus)
		{
		case 2:
			MapStatusManage.getManage().setMapStatus(2, "showCrossBack");
			break;
		case 3:
		case 4:
		case 8:
		case 9:
			MapStatusManage.getManage().setMapStatus(3, "showCrossBack");
			break;
		case 5:
			MapStatusManage.getManage().setMapStatus(5, "showCrossBack");
			break;
		case 6:
		case 7:
			MapStatusManage.getManage().setMapStatus(6, "showCrossBack");
			break;
		default:
			// For any other prior status the current status stays, unless it is 2, which becomes
			// 0.
			if (MapStatusManage.getManage().getMapStatus() == 2)
			{
				MapStatusManage.getManage().setMapStatus(0, "showMapBack");
			}

			break;
		}
	}

	// 模拟导航
	public void startMock(int speed)
	{
		// 判断当前状态
		if (MapStatusManage.getManage().getMapStatus() == 8)
		{
			// A running navigation in status 8 is stopped before mock driving starts.
			stopNavi();
		}
		mMapController.startMock(speed);
		MapStatusManage.getManage().setMapStatus(6, "startMock");// 开启模拟
	}

	public void stopMock()
	{
		mMapController.stopMock();
		cameraList.clear();
		// Status 3 keeps the planned route while ending the mock run.
		MapStatusManage.getManage().setMapStatus(3, "stopMock");
	}

	// 实时导航
	public void startNavi()
	{
		// Starting navigation does not change the map status here.
		mMapController.startNavigate();
		mMapView.repaint(true);
	}

	public void stopNavi()
	{
		mMapController.stopNavigate();
		cameraList.clear();
		mMapView.repaint(true);
	}

	// 添加点至收藏夹
	public int addToFavorite()
	{
		/**
		 * 返回-1 收藏夹已满 0 所选点不在地图内或添加失败 1 添加成功
		 */
		if (PoiSearchResult.getIntentance().getFavoriteCount() >= Global.MAXFAVO)
			return -1;
		GaoCoordinate mapCoordinate = new GaoCoordinate(0, 0);
		mMapController.getMapCenter(mapCoordinate);
		if (MapObject.getObject().existCityData(mapCoordinate.getLongitude(), mapCoordinate.getLatitude()) == 0)
			return 0;
		if (showmappoi != null
				&& (mapCoordinate.getLongitude() == showmappoi.lLon && mapCoordinate.getLatitude() == showmappoi.lLat))
		{
			boolean bTemp = poiapply.addFavorite(showmappoi);
			if (bTemp)
			{
				// When the favorites list is the one currently bound, it is reloaded to show the
				// new entry.
				if (PoiSearchResult.getIntentance().getAdapter() != null
					&& PoiSearchResult.getIntentance().getAdapter().toString() == "FavoriteExpandableListAdapter")
					PoiSearchResult.getIntentance().searchFavorite();
				return 1;
			}
			else
				return 0;

		}
		else
		{
			POI favoritePoi = poiapply
					.getPoiFromCoord(mapCoordinate.getLongitude(), mapCoordinate.getLatitude());

			if (favoritePoi != null)
			{
				boolean bTemp = poiapply.addFavorite(favoritePoi);
				if (bTemp)
				{
					if (PoiSearchResult.getIntentance().getAdapter() != null
							&& PoiSearchResult.getIntentance().getAdapter().toString() == "FavoriteExpandableListAdapter")
						PoiSearchResult.getIntentance().searchFavorite();
					return 1;
				}
				else
					return 0;
			}
			else
			{
				return 0;
			}
		}
	}

	// 添加点至家
	public boolean setToHome()
	{

		// Uses the same POI choice as addToFavorite after the city-data check; the lookup result
		// goes to setHome as returned.
		GaoCoordinate mapCoordinate = new GaoCoordinate(0, 0);
		mMapController.getMapCenter(mapCoordinate);
		if (MapObject.getObject().existCityData(mapCoordinate.getLongitude(), mapCoordinate.getLatitude()) == 0)
			return false;
		if (showmappoi != null
				&& (mapCoordinate.getLongitude() == showmappoi.lLon && mapCoordinate.getLatitude() == showmappoi.lLat))
		{
			return poiapply.setHome(showmappoi);
		}
		else
		{
			POI homePoi = poiapply.getPoiFromCoord(mapCoordinate.getLongitude(), mapCoordinate
					.getLatitude());
			return poiapply.setHome(homePoi);
		}
	}

	// 将当前地图中心点位置组装好准备发送短信
	public PosSMSPOI getPosSms()
	{
		// Returns null without city data or when no POI resolves at the map center.
		GaoCoordinate mapCoor = new GaoCoordinate(0, 0);
		mMapController.getMapCenter(mapCoor);
		if (MapObject.getObject().existCityData(mapCoor.getLongitude(), mapCoor.getLatitude()) == 0)
			return null;
		if (showmappoi != null
				&& (mapCoor.getLongitude() == showmappoi.lLon && mapCoor.getLatitude() == showmappoi.lLat))
		{
			return PositionSmsManager.getService().getSmsPoiFromPoi(showmappoi);
		}
		else
		{
			POI poi = poiapply.getPoiFromCoord(mapCoor.getLongitude(), mapCoor.getLatitude());
			if (poi != null)
			  return PositionSmsManager.getService().getSmsPoiFromPoi(poi);
			else {
				return null;
			}
		}
	}

	// 车标绘制
	CarObject.CarDrawInfo mCarinfo = null;

	/**
	 * Only caches the draw info for drawCar and updates the view-switch icon; nothing is painted
	 * on the canvas here.
	 */
	public void drawNaviCar(Canvas canvas, CarObject.CarDrawInfo cardrawInfo)
	{
		mCarinfo = cardrawInfo;
		mMap.setViewSwitchIcon(cardrawInfo.viewmode, cardrawInfo.angle);
	}
	/**
	 * Reads mCarinfo, so drawNaviCar must have run first.
	 */
	public void drawCar(Canvas canvas)
	{

		CarObject.CarDrawInfo cardrawInfo = mCarinfo;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		carAngle = cardrawInfo.angle;
		// Maps 0 to 359 degrees onto 33 frames: 90 gives 8, drawn as frame 9 after the increment;
		// 349 gives 31, frame 32; 359 gives 32, which fails the range check and falls back to
		// frame 1.
		int nIndex = (cardrawInfo.angle * 33) / 360;
		Bitmap bitmap = null;

		// Status 0 or 3 draws the red set B, status 1 the blue set A, and any other status the
		// yellow set C.
		if (cardrawInfo.status != 0 && cardrawInfo.status != 3)
		{
			if (cardrawInfo.status == 1)
			{
				// View mode 2 uses frame 33; view mode 1 uses frame 9 only when the scale is above
				// 3, otherwise the angle frame is used.
				if (cardrawInfo.viewmode == 2)
				{
					bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/blue_car/NAVICAR_A33.PNG");
				}
				else if (cardrawInfo.viewmode == 1 && getScale() > 3)
				{
					bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/blue_car/NAVICAR_A9.PNG");
				}
				else if (nIndex >= 0 && nIndex < 32)
				{
					nIndex++;
					bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/blue_car/NAVICAR_A" + nIndex + ".PNG");
				}
				else
				{
					bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/blue_car/NAVICAR_A1.PNG");
				}
			}
			else
			{
				if (cardrawInfo.viewmode == 2)
				{
					bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/yellow_car/NAVICAR_C33.PNG");
				}
				else if (cardrawInfo.viewmode == 1 && getScale() > 3)
				{
					bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/yellow_car/NAVICAR_C9.PNG");
				}
				else if (nIndex >= 0 && nIndex < 32)
				{
					nIndex++;
					bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/yellow_car/NAVICAR_C" + nIndex + ".PNG");
				}
				else
				{
					bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/yellow_car/NAVICAR_C1.PNG");
				}
			}
		}
		else
		{
			if (cardrawInfo.viewmode == 2)
			{
				bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/red_car/NAVICAR_B33.PNG");
			}
			else if (cardrawInfo.viewmode == 1)
			{
				// In the red set view mode 1 takes frame 9 regardless of scale.
				bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/red_car/NAVICAR_B9.PNG");
			}
			else if (nIndex >= 0 && nIndex < 32)
			{
				nIndex++;
				bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/red_car/NAVICAR_B" + nIndex + ".PNG");
			}
			else
			{
				bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/red_car/NAVICAR_B1.PNG");
			}
		}
		// The icon is centered on the car's screen point.
		if (bitmap != null)
			GraphicCanvas.drawImage(canvas, bitmap, cardrawInfo.x - bitmap.getWidth() / 2, cardrawInfo.y - bitmap.getHeight() / 2, paint);
	}
	/**
	 * Same icon choice as drawCar except view mode 1 takes frame 9 at any scale; the info comes
	 * from the argument, and carAngle is updated too.
	 */
	public void drawCarInWholeView(Canvas canvas, CarObject.CarDrawInfo cardrawInfo)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		carAngle = cardrawInfo.angle;
		int nIndex = (cardrawInfo.angle * 33) / 360;
		Bitmap bitmap = null;

		if (cardrawInfo.status != 0 && cardrawInfo.status != 3)
		{
			if (cardrawInfo.status == 1)
			{
				if (cardrawInfo.viewmode == 2)
				{
					bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/blue_car/NAVICAR_A33.PNG");
				}
				else if (cardrawInfo.viewmode == 1)
				{
					bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/blue_car/NAVICAR_A9.PNG");
				}
				else if (nIndex >= 0 && nIndex < 32)
				{
					nIndex++;
					bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/blue_car/NAVICAR_A" + nIndex + ".PNG");
				}
				else
				{
					bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/blue_car/NAVICAR_A1.PNG");
				}
			}
			else
			{
				if (cardrawInfo.viewmode == 2)
				{
					bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/yellow_car/NAVICAR_C33.PNG");
				}
				else if (cardrawInfo.viewmode == 1)
				{
					bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/yellow_car/NAVICAR_C9.PNG");
				}
				else if (nIndex >= 0 && nIndex < 32)
				{
					nIndex++;
					bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/yellow_car/NAVICAR_C" + nIndex + ".PNG");
				}
				else
				{
					bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/yellow_car/NAVICAR_C1.PNG");
				}
			}
		}
		else
		{
			if (cardrawInfo.viewmode == 2)
			{
				bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/red_car/NAVICAR_B33.PNG");
			}
			else if (cardrawInfo.viewmode == 1)
			{
				bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/red_car/NAVICAR_B9.PNG");
			}
			else if (nIndex >= 0 && nIndex < 32)
			{
				nIndex++;
				bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/red_car/NAVICAR_B" + nIndex + ".PNG");
			}
			else
			{
				bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/red_car/NAVICAR_B1.PNG");
			}
		}
		if (bitmap != null)
			GraphicCanvas.drawImage(canvas, bitmap, cardrawInfo.x - bitmap.getWidth() / 2, cardrawInfo.y - bitmap.getHeight() / 2, paint);
	}
	/**
	 * Same selection as drawCarInWholeView, used while the crossing zoom is drawn.
	 */
	public void drawCarInZoom(Canvas canvas, CarObject.CarDrawInfo cardrawInfo)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		carAngle = cardrawInfo.angle;
		int nIndex = (cardrawInfo.angle * 33) / 360;
		Bitmap bitmap = null;

		if (cardrawInfo.status != 0 && cardrawInfo.status != 3)
		{
			if (cardrawInfo.status == 1)
			{
				if (cardrawInfo.viewmode == 2)
				{
					bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/blue_car/NAVICAR_A33.PNG");
				}
				else if (cardrawInfo.viewmode == 1)
				{
					bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/blue_car/NAVICAR_A9.PNG");
				}
				else if (nIndex >= 0 && nIndex < 32)
				{
					nIndex++;
					bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/blue_car/NAVICAR_A" + nIndex + ".PNG");
				}
				else
				{
					bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/blue_car/NAVICAR_A1.PNG");
				}
			}
			else
			{
				if (cardrawInfo.viewmode == 2)
				{
					bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/yellow_car/NAVICAR_C33.PNG");
				}
				else if (cardrawInfo.viewmode == 1)
				{
					bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/yellow_car/NAVICAR_C9.PNG");
				}
				else if (nIndex >= 0 && nIndex < 32)
				{
					nIndex++;
					bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/yellow_car/NAVICAR_C" + nIndex + ".PNG");
				}
				else
				{
					bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/yellow_car/NAVICAR_C1.PNG");
				}
			}
		}
		else
		{
			if (cardrawInfo.viewmode == 2)
			{
				bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/red_car/NAVICAR_B33.PNG");
			}
			else if (cardrawInfo.viewmode == 1)
			{
				bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/red_car/NAVICAR_B9.PNG");
			}
			else if (nIndex >= 0 && nIndex < 32)
			{
				nIndex++;
				bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/red_car/NAVICAR_B" + nIndex + ".PNG");
			}
			else
			{
				bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "car_icon/red_car/NAVICAR_B1.PNG");
			}
		}
		if (bitmap != null)
			GraphicCanvas.drawImage(canvas, bitmap, cardrawInfo.x - bitmap.getWidth() / 2, cardrawInfo.y - bitmap.getHeight() / 2, paint);
	}
	// 地图缩放进度条绘制
	public void drawZoomProgressBar(Canvas canvas, Rect renderRect, int nextDis)
	{
		// The calibration strip sits tTemp pixels above the bottom of renderRect and spans its
		// full width; the progress bar fills the strip's padded interior.
		int tTemp = mMap.getResources().getInteger(R.integer.map_zoommapprocess_y);
		Tool.loadImage(mMap, R.drawable.zoom_cursor);

		int tTemp2 = renderRect.height();
		int tTemp3 = renderRect.width();
		NinePatchDrawable remainCalibrationDraw = (NinePatchDrawable)mMap.getResources().getDrawable(R.drawable.zoom_remain_dis_calibration);
		int popBoxTop = remainCalibrationDraw.getIntrinsicHeight();
		remainCalibrationDraw.setBounds(0, tTemp2 - popBoxTop - tTemp, tTemp3,tTemp2 - tTemp);
		remainCalibrationDraw.draw(canvas);

		NinePatchDrawable remainProcessDraw;
		remainProcessDraw = (NinePatchDrawable) mMap.getResources().getDrawable(
				R.drawable.zoom_remain_dis_progress);
		Rect padding = new Rect();
		remainCalibrationDraw.getPadding(padding);
		Rect rect = new Rect(0+padding.left,
				tTemp2 - popBoxTop+padding.top - tTemp,tTemp3-padding.right,tTemp2-padding.bottom - tTemp);
		// Shrinks the bar from the right by nextDis/200 of its width: width 400 with nextDis 100
		// cuts 200 pixels, and nextDis 200 leaves it empty.
		rect.right -= rect.width()*nextDis/200;
		remainProcessDraw.setBounds(rect);
		remainProcessDraw.draw(canvas);

		// The cursor is centered horizontally on the bar's right end and vertically on its bottom
		// edge.
		if(nextDis>0)
		{
			//缩放进度条的调节按钮的位置跟随缩放调节比例而改变
			Bitmap cur2 = Tool.loadImage(mMap, R.drawable.zoom_cursor);
			float tempX = rect.right-cur2.getWidth() / 2;
			int tempY = rect.top;
			canvas.drawBitmap(cur2, tempX, tempY+rect.height()-cur2.getHeight()/2, null);
		}
	}

	// 地图预览绘制边框
	public void drawZoomoutFrame(Canvas canvas, Rect renderRect)
	{
		// Places four nine-patch borders around renderRect using the zoom-view offsets; in
		// portrait the bottom border's top moves down by tTemp and its bottom by 5, and the side
		// borders extend by tTemp.
		boolean portFlag = getIsPort();
		int tTemp = mMap.getResources().getInteger(R.integer.map_downoffset);// 竖屏下地图上下均有缩进
		NinePatch upBorder = loadNinePatch(R.drawable.up_border);
		NinePatch downBorder = loadNinePatch(R.drawable.down_border);
		NinePatch leftBorder = loadNinePatch(R.drawable.left_border);
		NinePatch rightBorder = loadNinePatch(R.drawable.right_border);

		int paddingLeft = mMap.getResources()
				.getInteger(R.integer.map_zoomtopborderoffset_left);
		int paddingTop = mMap.getResources().getInteger(R.integer.map_zoomtopborderoffset_top);// 地图上边框起始点
		int paddingLeft_Left = mMap.getResources()
				.getInteger(R.integer.map_zoomleftborderoffset_left);
		int paddingLeft_Top = mMap.getResources()
				.getInteger(R.integer.map_zoomleftborderoffset_left);

		Rect rectTop = new Rect(renderRect.left + paddingLeft, renderRect.top - paddingTop,
				renderRect.right - paddingLeft, renderRect.top + upBorder.getHeight() - paddingTop);

		Rect rectBottom = new Rect(renderRect.left + paddingLeft, renderRect.bottom
				- downBorder.getHeight() + paddingTop + (portFlag ? tTemp : 0), renderRect.right
				- paddingLeft, renderRect.bottom + paddingTop + (portFlag ? 5 : 0));

		Rect rectLeft = new Rect(renderRect.left - paddingLeft_Left, renderRect.top
				- paddingLeft_Top, renderRect.left + leftBorder.getWidth() - paddingLeft_Left,
				renderRect.bottom + paddingLeft_Top + (portFlag ? tTemp : 0));

		Rect rectRight = new Rect(renderRect.right - rightBorder.getWidth() + paddingLeft_Left,
				renderRect.top - paddingLeft_Top, renderRect.right + paddingLeft_Left,
				renderRect.bottom + paddingLeft_Top + (portFlag ? tTemp : 0));

		upBorder.draw(canvas, rectTop);
		downBorder.draw(canvas, rectBottom);
		leftBorder.draw(canvas, rectLeft);
		rightBorder.draw(canvas, rectRight);
	}

	// 全图界面绘边框
	public void drawWholeViewFrame(Canvas canvas, Rect renderRect)
	{
		// Same layout as drawZoomoutFrame with the whole-view offsets; here in portrait both edges
		// of the bottom border move by tTemp.
		boolean portFlag = getIsPort();
		int tTemp = mMap.getResources().getInteger(R.integer.map_downoffset);// 竖屏下地图上下均有缩进
		NinePatch upBorder = loadNinePatch(R.drawable.up_border);
		NinePatch downBorder = loadNinePatch(R.drawable.down_border);
		NinePatch leftBorder = loadNinePatch(R.drawable.left_border);
		NinePatch rightBorder = loadNinePatch(R.drawable.right_border);

		int paddingLeft = mMap.getResources()
				.getInteger(R.integer.map_wholetopborderoffset_left);
		int paddingTop = mMap.getResources().getInteger(R.integer.map_wholetopborderoffset_top);// 地图上边框起始点
		int paddingLeft_Left = mMap.getResources()
				.getInteger(R.integer.map_wholeleftborderoffset_left);
		int paddingLeft_Top = mMap.getResources()
				.getInteger(R.integer.map_wholeleftborderoffset_left);

		Rect rectTop = new Rect(renderRect.left + paddingLeft, renderRect.top - paddingTop,
				renderRect.right - paddingLeft, renderRect.top + upBorder.getHeight() - paddingTop);

		Rect rectBottom = new Rect(renderRect.left + paddingLeft, renderRect.bottom
				- downBorder.getHeight() + paddingTop + (portFlag ? tTemp : 0), renderRect.right
				- paddingLeft, renderRect.bottom + paddingTop + (portFlag ? tTemp : 0));

		Rect rectLeft = new Rect(renderRect.left - paddingLeft_Left, renderRect.top
				- paddingLeft_Top, renderRect.left + leftBorder.getWidth() - paddingLeft_Left,
				renderRect.bottom + paddingLeft_Top + (portFlag ? tTemp : 0));

		Rect rectRight = new Rect(renderRect.right - rightBorder.getWidth() + paddingLeft_Left,
				renderRect.top - paddingLeft_Top, renderRect.right + paddingLeft_Left,
				renderRect.bottom + paddingLeft_Top + (portFlag ? tTemp : 0));

		upBorder.draw(canvas, rectTop);
		downBorder.draw(canvas, rectBottom);
		leftBorder.draw(canvas, rectLeft);
		rightBorder.draw(canvas, rectRight);
	}

	// 载入图片
	public NinePatch loadNinePatch(int id)
	{
		// Resource id 0 returns null; otherwise the decoded bitmap's nine-patch chunk becomes the
		// stretch data.
		if (id == 0)
			return null;
		NinePatch mNinePatch = null;
		Bitmap bmp = BitmapFactory.decodeResource(App.getApp().getApplicationContext().getResources(), id);
		if (bmp != null)
		{
			// Bitmap中获取NinePatch中的数据
			byte[] chunk = bmp.getNinePatchChunk();
			mNinePatch = new NinePatch(bmp, chunk, null);
		}

		return mNinePatch;
	}

	// 绘制动线
	public void drawMoveLine(Canvas canvas, int         x1, int         y1, int         x2, int         y2)
	{
		// Draws a red dashed segment between the two points only when the map is off the car and
		// no cross is being browsed.
		if (!getIsShowCross() && getIsMoved() == true)
		{
			MAPPOINT[] tPoint = new MAPPOINT[2];
			for(int i=0;i<2;i++)
				tPoint[i] = new MAPPOINT();

			tPoint[0].x = x1;
			tPoint[0].y = y1;
			tPoint[1].x = x2;
			tPoint[1].y = y2;
			GraphicCanvas.drawDashPath(canvas, tPoint, 2,Color.RED,true);
		}
	}

	public void drawCrossCursor(Canvas canvas, int scrX, int scrY)
	{
		// The cursor image is centered on the given screen point.
		Bitmap bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "cursor.png");
		if (bitmap != null)
		{
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			GraphicCanvas.drawImage(canvas, bitmap, scrX - bitmap.getWidth() / 2, scrY - bitmap.getHeight() / 2, paint);
		}

	}

	// 绘制距离
	public void drawDistant(Canvas canvas, int scrX, int scrY, double dis)
	{
		String distance = null;
		// Formats distances in metres: 1500 gives "1.5km", 100000000 or more is capped to
		// "99999.0km", 500.0 gives "500.0m", and negatives print "0  m".
		if (dis >= 1_000)
		{
			if (dis >= 100_000_000)
				distance = 99999.0 + "km";
			else
				distance = (new DecimalFormat("####.0")).format((double) dis / 1000) + "km";
		}
		else if (dis >= 0)
		{
			distance = dis + "m";
		}
		else
		{
			distance = 0 + "  m";
		}

		// Draws the text twice at the same spot: first white with the wider back stroke as an
		// outline, then dark gray with the normal stroke on top.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setTextSize(mMap.getResources().getDimension(R.dimen.map_distance_textsize));
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(mMap.getResources().getDimension(
				R.dimen.map_distance_backstrokewidth));
		GraphicCanvas.drawText(canvas, distance, scrX + mMap.getResources().getInteger(R.integer.map_distance_x_offset), scrY
				- mMap.getResources().getInteger(R.integer.map_distance_y_offset), paint);
		paint.setColor(Color.DKGRAY);
		paint.setStrokeWidth(mMap.getResources().getDimension(R.dimen.map_distance_strokewidth));
		GraphicCanvas.drawText(canvas, distance, scrX + mMap.getResources().getInteger(R.integer.map_distance_x_offset), scrY
				- mMap.getResources().getInteger(R.integer.map_distance_y_offset), paint);
	}

	// 绘制电子眼返回点
	public void drawCameraOnMap(Canvas canvas, Rect renderRect)
	{
		// Each call swaps the icon, so successive repaints blink the markers; points with either
		// coordinate equal to -20 are skipped.
		if (!cameraList.isEmpty())
		{
			Paint tPaint = new Paint();
			Bitmap drawBitmap;
			if (isCamera)
			{
				drawBitmap = bmCamera1;
				isCamera = false;
			}
			else
			{
				drawBitmap = bmCamera2;
				isCamera = true;
			}

			for(int i=0;i<cameraList.size();i++)
			{
				Point point = cameraList.get(i);
				if (point.x != -20 && point.y != -20)
				{
					if(drawBitmap!=null)
						canvas.drawBitmap(drawBitmap, point.x, point.y, tPaint);
				}
			}
		}
	}

	// 清空电子眼列表
	public void clearCameraList()
	{
		cameraList.clear();
	}

	/**
	 * Coordinates are stored as given and later used as the icon's top-left corner.
	 */
	public void addCameraLocation(int ix, int iy)
	{
		Point tempPoint = new Point();
		tempPoint.set(ix, iy);
		cameraList.add(tempPoint);
	}

	// 实时导航
	public void onMockOrNaviRunning(BaseNavigate.NavigateInfo pInfo)
	{
		// Stored for drawCarLanes and replaced on each navigation update.
		naviInfo = pInfo;
	}

	// 绘制车道线
	public boolean drawCarLanes(Canvas canvas, Rect renderRect)
	{
		// Returns false on every path. Lanes are drawn only in status 8 or 6 with a road node from
		// onMockOrNaviRunning, and only while the map is centered on the car.
		boolean nRet = false;
		BaseNavigate.NavigateInfo naviInfo = null;
		if (getIsNavi() || getIsMock())
		{
			if (this.naviInfo != null && this.naviInfo.mRoadNode != null)
				naviInfo = this.naviInfo;
			else
				return nRet;
		}
		else
		{
			return nRet;
		}
		ROADNODE roadInfo = naviInfo.mRoadNode;

		int tTemp = mMap.getResources().getInteger(R.integer.map_roadnameheight);
		int tTemp1 = mMap.getResources().getInteger(R.integer.map_nextdirwidth_land);
		int tTemp2 = mMap.getResources().getInteger(R.integer.map_nextdirwidth_port);
		int tTemp3 = mMap.getResources().getInteger(R.integer.map_spacing);

		// Four anchors: landscape uses LLPt normally and LBPt when zoomed out or in whole view;
		// portrait uses PBPt normally and PLPt when zoomed out or in whole view.
		Integer[] LLPt = {tTemp1+tTemp3, tTemp+tTemp3};
		Integer[] LBPt =  {(renderRect.width()>>1)+tTemp3, tTemp+tTemp3};
		Integer[] PLPt = {tTemp3, (renderRect.height()>>1)+tTemp3};
		Integer[] PBPt = {tTemp2+tTemp3, tTemp+tTemp3};

		int ix,iy;
		if (!getIsPort())
		{
			if (gethasZoomOut() || mMapView.isWholeViewShown())
			{
				ix = LBPt[0];
				iy = LBPt[1];
			}
			else
			{
				ix = LLPt[0];
				iy = LLPt[1];
			}
		}
		else
		{
			if (gethasZoomOut() || mMapView.isWholeViewShown())
			{
				ix = PLPt[0];
				iy = PLPt[1];
			}
			else
			{
				ix = PBPt[0];
				iy = PBPt[1];
			}
		}

		if (!getIsMoved() && roadInfo.szLane != null)
		{
			int tCount = roadInfo.szLane.length;
			// At most 8 lanes are drawn.
			if (tCount > 8)
				tCount = 8;
			Paint paint = new Paint();
			for (int i = 0; i < tCount; i++)
			{
				// The low 7 bits hold an ASCII digit or letter: below 'A' subtract 48, otherwise
				// 55, so '3' gives 3 and 'B' gives 11. A set high bit picks LaneN.PNG, a clear one
				// LaneN1.PNG.
				byte b = (byte)(roadInfo.szLane[i]&0x7f);
				if( b < 65 )
					b -= 48;
				else
					b -= 55;
				int tWidth = 0;
				if ((roadInfo.szLane[i] & 0x80) != 0)
				{
					Bitmap bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "carLane/Lane" + (Byte.valueOf(b)).toString() + ".PNG");
					if(bitmap!=null)
					{
						GraphicCanvas.drawImage(canvas, bitmap, ix, iy, paint);
						tWidth = bitmap.getWidth();
					}
				}
				else
				{
					Bitmap bitmap = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "carLane/Lane" + (Byte.valueOf(b)).toString() + "1.PNG");
					if(bitmap!=null)
					{
						GraphicCanvas.drawImage(canvas, bitmap, ix, iy, paint);
						tWidth = bitmap.getWidth();
					}
				}
				// Lanes are laid left to right; a missing image adds no width.
				ix += tWidth;
			}
		}
		return nRet;
	}

	// 天空渲染
	public void drawSky(Canvas canvas, SkyObject.SkyDrawInfo skyInfo)
	{
		if (skyInfo.viewmode == 2)
		{
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// The cached sky is discarded when orientation or the day flag changed since the last
			// draw.
			if (drawSky_lastIsPort != getIsPort() || drawSky_lastIsDay != skyInfo.isDay)
				skyImg = null;
			drawSky_lastIsPort = getIsPort();
			drawSky_lastIsDay = skyInfo.isDay;
			// 为无天空图片
			if (skyImg == null)
			{
				if (drawSky_lastIsPort == false)
				{
					if (drawSky_lastIsDay == true)
						skyImg = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "sky_day_land.PNG");
					else
						skyImg = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "sky_night_land.PNG");
				}
				else
				{
					if (drawSky_lastIsDay == true)
						skyImg = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "sky_day_port.PNG");
					else
						skyImg = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "sky_night_port.PNG");
				}
			}

			// Elevation indexes the per-orientation height array, so it must stay within that
			// resource array; the rect spans the full screen width and that height from the top.
			int nStarLevel = MapObject.getObject().getElevation();
			int[] screenSize = App.getApp().getScreenSize();

			if (getIsPort() == false)
			{

				int[] tempHeight = mMap.getResources().getIntArray(R.array.sky_height_land);
				Rect src = new Rect();
				src.left = 0;
				src.right = screenSize[0];
				src.top = 0;
				src.bottom = tempHeight[nStarLevel];
				GraphicCanvas.drawImage(canvas, skyImg, null, src, paint);
			}
			else
			{
				int[] tempHeight = mMap.getResources().getIntArray(R.array.sky_height_port);
				Rect src = new Rect();
				src.left = 0;
				src.right = screenSize[0];
				src.top = 0;
				src.bottom = tempHeight[nStarLevel];
				GraphicCanvas.drawImage(canvas, skyImg, null, src, paint);
			}
		}
	}

	// 导航视图切换
	public void switchViewMode()
	{
		// On success the new view mode is stored in key 1 and the icon refreshed.
		if (mMapController.switchNextViewMode())
		{
			mMap.setViewSwitchIcon(mMapController.getViewMode(), carAngle);
			mSystemConfig.putValue(1, mMapController.getViewMode());
			mMapView.repaint(true);
		}
	}

	// 导航日夜切换
	public void switchDayNightMode()
	{
		// Writes the opposite of the current flag using the constructor's encoding: day writes 1
		// and night writes 0. mIsDay itself is not changed here.
		if (mSystemConfig.putValue(3, mIsDay ? 1 : 0))
		{
			mMap.setViewSwitchIcon(mMapController.getViewMode(), carAngle);
			mMapView.repaint(true);
		}
	}

	// 是否竖屏
	boolean getIsPort()
	{
		return mMap.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? true : false;
	}

	// 保存当前路线
	public boolean saveDestinations()
	{
		String filepath = App.NAVIDATA + "saveroute.dat";
		// With no route the file is overwritten with null, which readDestinations rejects;
		// otherwise the six route slots are copied in order. Returns true in both cases.
		if (roadInfo[1] == null ||  !hasRoute())  // 无路线
		{
			Tool.writeObjectFile(filepath, null, false);
		}
		else
		{
			ROADNODE[] roadNode =new ROADNODE[roadInfo.length];
			for(int i=0;i<roadInfo.length;i++)
			{
				roadNode[i] = roadInfo[i];
			}
			Tool.writeObjectFile(filepath, roadNode, false);
		}

		return true;
	}

	// 读取路线
	public boolean readDestinations()
	{
		boolean nRet = false;
		String filepath = App.NAVIDATA + "saveroute.dat";
		Object temp = Tool.readObjectFile(filepath);
		if( temp == null || !(temp instanceof ROADNODE[]) )
			return nRet;
		// Expects slots 0 and 1 filled. Middle slot i is added at index i - 1, the same numbering
		// serMid uses. Returns false only when the file is missing or not a ROADNODE array.
		ROADNODE[] roadNode = (ROADNODE[])temp;
		if (roadNode != null)
		{
			// 设置起点、终点和中间点后规划路线
			mMapController.addStartNode(new GaoCoordinate(roadNode[0].lLon, roadNode[0].lLat), null);
			mMapController.addEndNode(new GaoCoordinate(roadNode[1].lLon, roadNode[1].lLat), null);
			for (int i = 2; i < 6; i++)
			{
				if (roadNode[i] != null)
				{
					mMapController.addMiddleNode(new GaoCoordinate(roadNode[i].lLon,
							roadNode[i].lLat), null, i - 1);
				}
			}

			mMapController.requestPlanRoute();
		}

		return true;
	}

	// 路况
	boolean isTMCOpened = false;

	/*
	 * 开启实时路况
	 */
	public void openRealTraffic()
	{
		if (!isTMCOpened)
		{
			isTMCOpened = true;
			mSystemConfig.putValue(7,1);
			// Key 7 and controller parameter 9 are turned on first; when the city has no traffic
			// data only key 7 is reset, and isTMCOpened stays true.
			mMapController.setParam(9, 1);
			if (isCurCityHasRT())
			{
				// 开启实时路况，显示loading以及自动登陆、自动换城市。
				App.getApp().showToast(
						Tool.getString(mMap, R.string.toast_loadingrealdata));
				doRealTraffic();
			}
			else
			{
				App.getApp().showToast(Tool.getString(mMap, R.string.toast_citynorealdata));
				mSystemConfig.putValue(7, 0);
			}

		}
	}

	/*
	 * 关闭实时路况
	 */
	public void closeRealTraffic()
	{
		// Clears the opened flag, key 7 and parameter 9 and stops refreshing; the logon state is
		// kept for the next open.
		isTMCOpened = false;

		mSystemConfig.putValue(7, 0);
		mMapController.setParam(9, 0);
		mMapView.repaint(true);

		rtTimer.stop();
	}

	public boolean getRTstatus()
	{
		return (mSystemConfig.getValue(7) == 1);
	}

	// 判断当前城市是否有实时交通数据
	private boolean isCurCityHasRT()
	{
		// Uses the map center's admin code; the threshold below rejects codes under 10000.
		GaoCoordinate gao = new GaoCoordinate(0, 0);
		mMapController.getMapCenter(gao);
		int lon = gao.getLongitude();
		int lat = gao.getLatitude();
		GaoCoordinate gcd = new GaoCoordinate(lon, lat);
		int tmpcode = new PoiController().getAdminCode(gcd);
		if (tmpcode < 10_000)// 没有城市数据
			return false;
		// Example: last 110105 and new 110108 both round to 110100 and 110000, so the city counts
		// as unchanged and nothing is reselected.
		if(lastTMCAdminCode / 100 * 100 == tmpcode / 100 * 100 && lastTMCAdminCode /10000 *10000 == tmpcode /10000*10000)
		{
			// 与上一次选中的城市相同
			return true;
		}
		lastTMCAdminCode = tmpcode;
		// Tries the directory for the code rounded to ten-thousands, then to hundreds, such as
		// 110000 then 110100; on either success the full code goes to the traffic service. Failing
		// both resets lastTMCAdminCode to 0.
		if (MapEngine.MEK_TmcSelectCityDir((lastTMCAdminCode / 10_000) * 10_000) != 0)
		{
			real.setCurCity(lastTMCAdminCode);
			return true;
		}
		if (MapEngine.MEK_TmcSelectCityDir((lastTMCAdminCode / 100) * 100) != 0)
		{
			real.setCurCity(lastTMCAdminCode);
			return true;
		}

		lastTMCAdminCode = 0;
		return false;
	}

	/*
	 * 获取实时路况数据
	 */
	public void doRealTraffic()
	{
		// 设置consumer监听
		real.setListener(new IRealTrafficListener() {

			// The listener is replaced on each doRealTraffic call. A successful logon marks the
			// session and fetches at once; a failed one only clears key 7.
			@Override
			public void onLogonResult(boolean isSuccess)
			{
				if (isSuccess)
				{
					isRtLogon = true;
					doGetRealTraff();
				}
				else
				{
					mSystemConfig.putValue(7, 0);

				}
			}

			@Override
			public void onRealTrafficUpdated(wrapperEventContentEx mEventEx)
			{
				// Hands the admin info to the engine; only a return of 1 triggers a repaint.
				int dleng = mEventEx.admininfo.length;
				int findNum = MapEngine.MEK_SetTrafficEvent(mEventEx.admininfo, dleng);
				if (findNum==1)
				{
					mMapView.repaint(true);
				}
			}

			@Override
			public void onRealTrafficUpdatedFail()
			{
				// A failed update retries immediately, which also restarts the refresh timer.
				doGetRealTraff();
			}

			@Override
			public void onTimeOut(int requestId)
			{
				// Request id 0 shows the logon-timeout text and any other id the data-timeout
				// text; both cancel the request and clear key 7.
				if (requestId == 0)
				{
					App.getApp().showToast(
							Tool.getString(mMap, R.string.toast_reallogontimeout));
					real.cancelRequest();
					mSystemConfig.putValue(7, 0);
				}
				else
				{
					App.getApp().showToast(
							Tool.getString(mMap, R.string.toast_realdatarequesetimeout));
					real.cancelRequest();
					mSystemConfig.putValue(7, 0);
				}
			}
		});

		// Logon happens once per instance; afterwards traffic is fetched directly.
		if (!isRtLogon)// 未登陆
		{
			real.logon();
		}
		else
		// 已经登陆
		{
			doGetRealTraff();
		}
	}

	public void doGetRealTraff()
	{
		real.getRealTraffic();
		// Restarting with the delay schedules the next refresh three minutes after this fetch.
		rtTimer.start(rtDelayMillis);
	}

	private void doRtTimer()
	{
		// Stops refreshing once the app instance is gone.
		if (App.instance == null)
		{
			rtTimer.stop();
			return;
		}

		// Each tick reruns the city check, which may select a new city's directory. Leaving
		// covered areas clears key 7 while the timer keeps running, and the toast appears only
		// when an activity of this package is on top.
		if (isCurCityHasRT())
		{
			real.getRealTraffic();
		}
		else
		{
			if (isAppActive())
				App.getApp().showToast(Tool.getString(mMap, R.string.toast_citynorealdata));
			mSystemConfig.putValue(7, 0);
		}
	}

	//获取基站信息并搜索定位
	public boolean startCellIdLocation()
	{
		// Registers under ID_LISTENER_CELLID so onHttpRequestFinish can recognize the reply. GSM
		// and CDMA cells send cell data, no cell info falls back to Wi-Fi, and any other radio
		// type sends nothing; returns true in every case.
		HTTPService.getService().registerListener(this, ID_LISTENER_CELLID);
		CellIdInfoManager CellIdInfoManager = new CellIdInfoManager();
		CellIdInfoManager.CellIdInfo cellInfo = CellIdInfoManager.getNearCellIdInfo( mMap );
		if(cellInfo!=null)
		{
			if(cellInfo.radioType.equals("gsm"))
			{
				sendGsmCellIdInfoToServer(cellInfo);
			}
			else if(cellInfo.radioType.equals("cdma"))
			{
				sendCdmaCellIdInfoToServer(cellInfo);
			}
		}
		else
		{
			this.sendWIFIInfoToServer();
		}
		return true ;
	}

		//发送gsm信息到服务器
		private void sendGsmCellIdInfoToServer(CellIdInfoManager.CellIdInfo cellInfo)
		{
			String mIMEI = getImei();
			WifiInfo wifiInfo=getWifiInfo();
		    String cellMNC=cellInfo.mobileNetworkCode;
		    long cellLAC=cellInfo.locationAreaCode;
		    long cellID=cellInfo.cellId;

		    // The request carries the network code, area code, connected Wi-Fi BSSID and signal
		    // level, cell id and device id, with fixed service and system codes.
		    String xmlInfo="<?xml version=\"1.0\" encoding=\"GBK\" ?>"
				+"<og><servcode>14</servcode>"
				+"<mnc>"+cellMNC+"</mnc>"
				+"<lac>"+cellLAC+"</lac>"
				+"<macs>"+wifiInfo.getBSSID()+","+wifiInfo.getRssi()+"</macs>"
				+"<cellid>"+cellID+"</cellid>"
				+"<imei>"+mIMEI+"</imei>"
				+"<syscode>9041</syscode>"
				+"</og>";

		    int byRet[] = new int[1];
		  Log.i("nothing",xmlInfo);
			byte[] requestData = xmlInfo.getBytes();
			// Posts the XML bytes to the location service; the reply arrives in
			// onHttpRequestFinish.
			HTTPService.getService().submitUploadRequest("http://location.example:8080/giswireless/service", requestData, byRet, ID_LISTENER_CELLID, 10);
		}

		//发送cdma信息到服务器
		private void sendCdmaCellIdInfoToServer(CellIdInfoManager.CellIdInfo cellInfo)
		{
			String mIMEI = getImei();
			WifiInfo wifiInfo=getWifiInfo();
		    String cellMNC=cellInfo.mobileNetworkCode;
		    long cellNID=cellInfo.networkId;
		    long cellSID=cellInfo.systemId;
		    long cellBID=cellInfo.baseStationId;
		    double cellLON=cellInfo.baseStationLongitude;
		    double cellLAT=cellInfo.baseStationLatitude;

		    // The CDMA form leaves area and cell id empty and adds network, system and
		    // base-station ids plus the base station's coordinates, with a cdma flag of 1.
		    String xmlInfo="<?xml version=\"1.0\" encoding=\"GBK\" ?>"
				+"<og><servcode>14</servcode>"
				+"<mnc>"+cellMNC+"</mnc>"
				+"<lac></lac>"
				+"<cellid></cellid>"
				+"<macs>"+wifiInfo.getBSSID()+","+wifiInfo.getRssi()+"</macs>"
				+"<nid>"+cellNID+"</nid>"
				+"<sid>"+cellSID+"</sid>"
				+"<bid>"+cellBID+"</bid>"
				+"<lon>"+cellLON+"</lon>"
				+"<lat>"+cellLAT+"</lat>"
				+"<cdma>1</cdma>"
				+"<imei>"+mIMEI+"</imei>"
				+"<syscode>9041</syscode>"
				+"</og>";

		    int byRet[] = new int[1];
		  Log.i("nothing",xmlInfo);
			byte[] requestData = xmlInfo.getBytes();
			HTTPService.getService().submitUploadRequest("http://location.example:8080/giswireless/service", requestData, byRet, ID_LISTENER_CELLID, 10);

		}

		//发送wifi信息到服务器
		private void sendWIFIInfoToServer()
		{
			String mIMEI = getImei();
			WifiInfo wifiInfo=getWifiInfo();

		    // The Wi-Fi-only form sends just the access point, its signal level and the device id.
		    String xmlInfo="<?xml version=\"1.0\" encoding=\"GBK\" ?>"
				+"<og><servcode>14</servcode>"
		    	+"<mnc></mnc>"
				+"<macs>"+wifiInfo.getBSSID()+","+wifiInfo.getRssi()+"</macs>"
				+"<imei>"+mIMEI+"</imei>"
				+"<syscode>9041</syscode>"
				+"</og>";

		    int byRet[] = new int[1];
		  Log.i("nothing",xmlInfo);
			byte[] requestData = xmlInfo.getBytes();
			HTTPService.getService().submitUploadRequest("http://location.example:8080/giswireless/service", requestData, byRet, ID_LISTENER_CELLID, 10);
		}

		public WifiInfo getWifiInfo() {
			// Details of the current Wi-Fi connection; each send method reads its BSSID and RSSI.
			WifiManager wifiManager = (WifiManager) mMap.getSystemService(Context.WIFI_SERVICE);
			return wifiManager.getConnectionInfo();
		}

		@Override
		public void onHttpException(Exception e, int id, int listenerId)
		{
			//do nothing
		}

		@Override
		public void onHttpRequestFinish(byte[] data, int len, int id, int listenerId)
		{
			try
			{
				// Replies for other listener ids are ignored.
				if(listenerId==ID_LISTENER_CELLID)
				{
					String strTempGPS=new String(data);
					String cenx=null;
					String ceny=null;
					int nStart=strTempGPS.indexOf("<cenx>");

					if(nStart!=-1)
					{
						nStart=nStart+"<cenx>".length();
						int nEnd=strTempGPS.indexOf("</cenx>");
						// Text between the tags is trimmed; a missing closing tag makes substring
						// throw, and the catch below turns that into the failure toast.
						cenx=strTempGPS.substring(nStart,nEnd).trim();
					}
					nStart=strTempGPS.indexOf("<ceny>");
					if(nStart!=-1)
					{
						nStart=nStart+"<ceny>".length();
						int nEnd=strTempGPS.indexOf("</ceny>");
						ceny=strTempGPS.substring(nStart,nEnd).trim();
					}
					if(cenx!=null&&ceny!=null)
					{
						GPSINFO gpsinfo=new GPSINFO();

						// Degrees become integers in millionths: 116.397128 gives 116397128.
						gpsinfo.lLon=(int)(Double.valueOf(cenx)*1e6);
						gpsinfo.lLat=(int)(Double.valueOf(ceny)*1e6);
						// Builds a fix stamped with the current local time, zero satellites and
						// speed, and fixed east and north hemispheres, then hands it to the
						// activity.
						gpsinfo.cStatus='V';
						gpsinfo.cLongitude='E';
						gpsinfo.cLatitude='N';
						Calendar tTemp = Calendar.getInstance();
						gpsinfo.cYear=(byte) (tTemp.get(Calendar.YEAR));
						gpsinfo.cMonth=(byte) (tTemp.get(Calendar.MONTH)+1);
						gpsinfo.cDay=(byte) (tTemp.get(Calendar.DAY_OF_MONTH));
						gpsinfo.cHour=(byte) (tTemp.get(Calendar.HOUR_OF_DAY));
						gpsinfo.cMinute=(byte) (tTemp.get(Calendar.MINUTE));
						gpsinfo.cSecond=(byte) (tTemp.get(Calendar.SECOND));
						gpsinfo.cSatelliteNum=0;
						gpsinfo.dSpeed=0;
						gpsinfo.dAzimuth=1;
						gpsinfo.dHDOP=1;
						gpsinfo.dAltitude=1;
                      mMap.onMyLocationUpdate(1, gpsinfo, true);

					}
					else
					{
						// A reply missing either tag shows the same toast as a parse failure.
						App.getApp().showToast("无法获取到经纬度！");
					}
				}
			}
			catch (Exception ingored)
	        {
				App.getApp().showToast("无法获取到经纬度！");
			}
		}

		@Override
		public void onHttpRequestByteReceived(int currReadBytes, int id, int listenerId)
		{
			//do nothing
		}

		@Override
		public void onHttpTaskCanceled(byte[] data, int len, int id, int listenerId)
		{
			//do nothing
		}

		@Override
		public void onHttpTimeOut(String error, int id, int listenerId)
		{
			//do nothing
		}

		// 获取手机的IMEI
		protected final String getImei()
		{
			// Device id from App, placed in every location request.
			return App.getApp().getImei();
		}


	public void switchWholeView() {
		// Toggles the overview according to its current visibility.
		if(mMapView.isWholeViewShown())
		{
			mMapView.hideWholeView();
		} else {
			mMapView.showWholeView(0x000000ff);
		}
	}

	public void hideWholeView() {
		mMapView.hideWholeView();
	}

	public void setAdmincodeForSearch()
	{
		GaoCoordinate coor = new GaoCoordinate(0,0);
		MapObject.getObject().getMapCenter(coor);
		PoiController tempPoiController=new PoiController();
		int admincode = tempPoiController.getAdminCode(coor);
		// Rounds the center's admin code down to hundreds before storing it: 110105 becomes
		// 110100.
		admincode = admincode / 100;
		admincode *= 100;
		PoiSearchResult.getIntentance().setSearchAdmincode(admincode);
	}


	public boolean  isAppActive( ) {

		// Tests whether the top task's top activity class starts with this package name; the
		// running-task result must hold at least one entry.
		return (( ActivityManager )mMap.getSystemService(Context.ACTIVITY_SERVICE)).
        getRunningTasks(1).get(0).topActivity.getClassName().startsWith("com.autonavi.xmgd.navigator.phone.moto.xt910");
	}

}
