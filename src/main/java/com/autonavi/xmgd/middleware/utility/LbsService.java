/*
 * Turns Android location fixes into GPSINFO records and pushes them to registered ILbsListener
 * objects, behind the singleton returned by getService. LbsService keeps started and
 * networkStarted flags and forwards every call to the single GpsLocationProvider. That provider
 * receives fixes, provider status and GPS events from LocationManager, fills one shared GPSINFO
 * and tells each listener. A timer owned by the provider is started and stopped together with GPS
 * listening. updateFixState downgrades or restores AVAILABLE depending on whether new fixes
 * arrived since its previous call.
 */
package com.autonavi.xmgd.middleware.utility;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.autonavi.xmgd.middleware.app.App;
import com.meltadex.mek.GPSINFO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * LBS接口,主要为地图提供车的信号.此类同步模型,用法如下
 * 1. LbsService.start();
 * 2. LbsService.registerListener();
 * 3.LbsService.stop();
 * 4.LbsService.unregisterListener();
 */
public final class LbsService {

	private GpsLocationProvider provider = null;
	private boolean networkStarted = false;
	private boolean started = false;
	/**
	 * Singleton created lazily by getService and cleared again by freeService.
	 */
	private static LbsService instance = null;

	private LbsService() {
		started = networkStarted = false;
		provider = GpsLocationProvider.getInstance();
	}

	/**
	 * 获取LBS外观类单键实例
	 * 
	 * @return
	 */
	static public synchronized LbsService getService() {
		if (instance == null) {
			instance = new LbsService();
		}
		return instance;
	}

	/**
	 * Stops GPS and network listening and drops both singletons, so the next getService builds a
	 * fresh provider; this object's started flags are left as they were.
	 */
	public void freeService() {
		provider.freeService();
		instance = null;
	}

	/**
	 * 开启对系统GPS信号监听
	 * 
	 * @param c
	 * @return
	 */
	public boolean start(Context c) {
		// The provider is asked only while not started. Its start always returns true in this
		// code, so after one call started stays true until stop.
		if (!started) {
			started = provider.start(c);
		}
		return started;
	}

	/**
	 * 停止对系统GPS信号监听
	 * 
	 * @return
	 */
	public boolean stop() {
		if (started) {
			// The value returned means "still started", not success. provider.stop always returns
			// true, so a running service ends with started false and returns false.
			started = !provider.stop();
		}
		return started;
	}

	/**
	 * 注册监听器
	 * 
	 * @param listener
	 */
	public void registerListener(ILbsListener listener) {
		provider.registerListener(listener);
	}

	/**
	 * 取消注册监听器
	 * 
	 * @param listener 监听器
	 */
	public void unregisterListener(ILbsListener listener) {
		provider.unregisterListener(listener);
	}

	/**
	 * 是否启动了网络信号监听
	 * 
	 * @return 是否启动了网络信号监听
	 */
	public boolean isNetworlLbsStart() {
		return networkStarted;
	}

	/**
	 * 使用网络信号，该网络信号为手机基站信号<BR>
	 * 使用该网络信号时，如果系统GPS信号也存在，系统GPS信号会覆盖该信号。
	 * 
	 * @param c 上下文
	 * @return 是否成功
	 */
	public boolean startUseNetwork (Context c) {
		// Same guard as start: the provider's startUseNetwork always returns true, so repeated
		// calls do not register the network listener twice.
		if (!networkStarted) {
			networkStarted = provider.startUseNetwork(c);
		}
		return networkStarted;
	}

	/**
	 * 停止使用网络信号
	 * 
	 * @return 是否成功
	 */
	public boolean stopUseNetwork() {
		if (networkStarted) {
			// As in stop, false afterwards means network listening has ended.
			networkStarted = !provider.stopUseNetwork();
		}
		return networkStarted;
	}

	/**
	 * 获取GPS状态，使用LocationProvider中的状态定义。<br>
	 * 
	 * @return GPS状态（OUT_OF_SERVICE(0), TEMPORARILY_UNAVAILABLE(1),
	 *         AVAILABLE(2)）
	 * @See android.location.LocationProvider#OUT_OF_SERVICE
	 * @See android.location.LocationProvider#TEMPORARILY_UNAVAILABLE
	 * @See android.location.LocationProvider#AVAILABLE
	 */
	public int getGpsStatus() {
		return provider.getGpsStatus();
	}

	/**
	 * LBS监听器
	 */
	public interface ILbsListener {

		/**
		 * 网络提供者
		 */
		public final static int PROVIDER_NETWORK = 1;

		/**
		 * 系统GPS提供者
		 */
		public final static int PROVIDER_GPS = 0;

		/**
		 * 其他提供者
		 */
		public final static int PROVIDER_UNKNOWN = 3;

		/**
		 * 模拟提供者
		 */
		public final static int PROVIDER_MOCK = 2;

		/**
		 * 位置状态更新，有新的信号传过来
		 * 
		 * @param providerType 提供者类型
		 * @param data 位置信号数据
		 * @param mockData 是否是模拟信号
		 */
		void onLocationUpdate(int providerType, GPSINFO data, boolean mockData);

		/**
		 * 状态更新回调，GPS状态信息进行了更新
		 * 
		 * @param providerType 提供者类型
		 * @param status 状态
		 */
		void onStatusChanged(int providerType, int status);

		/**
		 * 卫星更新回调
		 * 
		 * @param it （GpsSatellite 的可遍历对象）
		 * @see android.location.GpsSatellite
		 */
		void onSatellitesUpdate(Iterable it);
	}

	/**
	 * gps,网络监听提供者
	 */
	static final class GpsLocationProvider
	implements LocationListener, GpsStatus.Listener {

		/**
		 * 系统GPS提供者名称
		 */
		private final static String HARS_SYS_PROVIDER = "gps";

		/**
		 * LBS状态刷新周期（毫秒）
		 */
		private static final int GPS_UPDATE_INTERVAL_MSEC = 5186;

		/**
		 * 最多统计的GPS卫星数目
		 */
		private static final int MAX_GPS_SATELLITES = 12;

		/**
		 * 侦听类
		 */
		private ArrayList<ILbsListener> listeners = null;

		/**
		 * GPS信号更新时间定时器
		 */
		private Timer timer = null;

		/**
		 * gps管理
		 */
		private LocationManager gpsManager = null;

		/**
		 * 信号管理
		 */
		private LocationManager networkManager = null;

		/**
		 * LBS状态（OUT_OF_SERVICE,TEMPORARILY_UNAVAILABLE,AVAILABLE）
		 * 
		 * @see LocationProvider
		 */
		private int gpsStatus;

		/**
		 * GPS一下子接收到的GPS信号次数
		 */
		private int fixCount = 0;

		/**
		 * 在一个更新周期内，上一次更新钱接收到的GPS信号次数
		 */
		private int lastFixCount = 0;

		/**
		 * 最后一次更新GPS信号的GPS提供者
		 */
		private String lastProvider = null;

		/**
		 * Gps信息
		 */
		private GPSINFO gpsInfo = new GPSINFO();

		/**
		 * 卫星信息();
		 */
		private Iterable<GpsSatellite> satellites = null;

		/**
		 * 单键
		 */
		private static GpsLocationProvider instance = null;

		private LocationListener networkListener = null;

		/**
		 * 新平台的卫星状态回调及其最近一次的卫星状态
		 */
		private GnssStatusForwarder gnssListener = null;

		GpsStatus gnssStatus = null;

		private GpsLocationProvider() {
			// The timer fires every GPS_UPDATE_INTERVAL_MSEC with a listener bound to this
			// provider; start and stop run and halt it alongside GPS listening.
			timer = new Timer(GPS_UPDATE_INTERVAL_MSEC,
					new LbsServiceTimerListener(this));
			listeners = new ArrayList<ILbsListener>();
			// Network fixes come through their own forwarder object, so
			// removeUpdates(networkListener) in stopUseNetwork leaves the GPS registration on this
			// in place.
			networkListener = new LocationListenerForwarder(this);
		}

		public int getGpsStatus() {
			return gpsStatus;
		}

		/**
		 * Not synchronized itself; LbsService's constructor reaches it from inside the
		 * synchronized getService.
		 */
		public static GpsLocationProvider getInstance() {
			if (instance == null) {
				instance = new GpsLocationProvider();
			}
			return instance;
		}

		public void freeService() {
			stop();
			stopUseNetwork();
			instance = null;
		}

		public boolean start(Context c) {
			// The timer starts before the LocationManager registration, so fix counting is already
			// running when the first fix arrives.
			timer.start();
			return connect(c);
		}

		public boolean stop() {
			timer.stop();
			// Zeroing both counters makes the first fix after a restart register as a change in
			// updateFixState.
			lastFixCount = fixCount = 0;
			return disconnect();
		}

		public void registerListener(ILbsListener listener) {
			// Null is ignored and a listener already present by identity is not added again, so
			// each listener is notified once per event.
			if (listener != null) {
				if (listener instanceof ILbsListener) {
					if (!containsListener(listener)) {
						listeners.add(listener);
					}
				}
			}
		}

		public void unregisterListener(ILbsListener listener) {
			// Removes every entry that is the same object as listener; equals is not consulted,
			// and an unknown listener leaves the list as it was.
			Iterator<ILbsListener> iterator = listeners.iterator();
			while (iterator.hasNext()) {
				if (iterator.next() == listener) {
					iterator.remove();
				}
			}
		}

		private boolean containsListener(ILbsListener listener) {
			boolean contain = false;
			for (ILbsListener item : listeners) {
				if (listener == item) {
					contain = true;
					break;
				}
			}
			return contain;
		}

		public boolean startUseNetwork(Context c) {
			Log.i("LocationListener", "startUseNetwork");
			networkManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
			// A minimum time and distance of 0 ask for every network fix without throttling.
			networkManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,					
					0, 0, networkListener);
			return true;
		}

		public boolean stopUseNetwork() {
			Log.i("LocationListener", "stopUseNetwork");
			if (networkManager != null) {
				networkManager.removeUpdates(networkListener);
			}
			return true;
		}

		/**
		 * LocationListener
		 */

		public void onLocationChanged(Location location) {
			// fixCount rises once per fix; updateFixState compares it with lastFixCount to tell
			// whether fixes are still arriving.
			fixCount++;
			updateFromLocation(location);
		}

		public void onProviderDisabled(String provider) {
			Log.i("lbs", "onProviderDisabled...provider=" + provider);
			// Reported under the gps provider name whichever provider is passed, so listeners
			// always receive PROVIDER_GPS with OUT_OF_SERVICE here.
			onStatusChanged(HARS_SYS_PROVIDER,
					LocationProvider.OUT_OF_SERVICE, null);
			handleProviderDisabled(provider);
		}

		public void onProviderEnabled(String provider) {
			Log.i("lbs", "onProviderEnabled...provider=" + provider);
			handleProviderEnabled(provider);
		}

		public void onStatusChanged(String provider, int status, Bundle bundle) {
			Log.i("lbs", "onStatusChanged...provider="
					+ (provider == null ? "null" : provider) + ",status=" + status);
			// Every status change, including those raised internally by updateFixState and
			// disconnect, passes through here and updates gpsStatus before listeners are told.
			gpsStatus = status;
			if (status == LocationProvider.OUT_OF_SERVICE) {
				// With both counters at zero, the next fix makes updateFixState see a change and
				// raise AVAILABLE again.
				lastFixCount = fixCount = 0;
			}
			notifyStatus(provider, status, bundle);
		}

		/**
		 * GPSStatus.Listener
		 */
		@Override
		public void onGpsStatusChanged(int event) {
			Log.i("lbs", "onGpsStatusChanged...event=" + event);
			handleGpsEvent(event);
		}

		private boolean connect(Context c) {
			gpsManager = (LocationManager) c
					.getSystemService(Context.LOCATION_SERVICE);
			// Time and distance limits of 0 deliver every GPS fix; this provider also registers
			// for GPS status events so satellite lists reach handleGpsEvent.
			gpsManager.requestLocationUpdates(HARS_SYS_PROVIDER, 
					0, 
					0, 
					this);
			if (Build.VERSION.SDK_INT >= 24) {
				gnssListener = new GnssStatusForwarder(this);
				gpsManager.registerGnssStatusCallback(gnssListener);
			} else {
				gpsManager.addGpsStatusListener(this);
			}
			return true;
		}

		private boolean disconnect() {
			if (gpsManager != null) {
				gpsManager.removeUpdates(this);
				if (gnssListener != null) {
					gpsManager.unregisterGnssStatusCallback(gnssListener);
				} else {
					gpsManager.removeGpsStatusListener(this);
				}
				// A system status of 0 maps to OUT_OF_SERVICE and any other value to
				// TEMPORARILY_UNAVAILABLE; listeners are told even though updates have just been
				// removed.
				int status = App.getApp().getSystemGpsStatus();
				if (status == 0) {
					status = LocationProvider.OUT_OF_SERVICE;
				} else {
					status = LocationProvider.TEMPORARILY_UNAVAILABLE;
				}
				onStatusChanged(HARS_SYS_PROVIDER, status, null);
			}
			return true;
		}

		private void notifyLocationUpdate(int providerType) {
			for (ILbsListener listener : listeners) {
				// Every listener gets the same gpsInfo object, which the next fix overwrites, so a
				// listener must copy fields it wants to keep; mockData is always false here.
				listener.onLocationUpdate(providerType, gpsInfo, false);
			}
		}

		private void notifyStatusChanged(int providerType, int status) {
			for (ILbsListener listener : listeners) {
				listener.onStatusChanged(providerType, status);
			}
		}

		private void notifySatellites(Iterable<GpsSatellite> it) {
			for (ILbsListener listener : listeners) {
				listener.onSatellitesUpdate(it);
			}
		}

		/**
		 * Returns 0 until a satellite list has arrived through GPS_EVENT_SATELLITE_STATUS;
		 * otherwise the count never exceeds MAX_GPS_SATELLITES.
		 */
		private int countSatellitesUsed() {
			int count = 0;
			if (satellites != null) {
				Iterator<GpsSatellite> i = satellites.iterator();
				do {
					if (!i.hasNext()) {
						return count;
					}
				} while (!i.next().usedInFix() || ++count < MAX_GPS_SATELLITES);
				return count;
			} else {
				return 0;
			}
		}

		private int providerToType(String provider) {
			// Null maps to PROVIDER_UNKNOWN, "gps" in any case to PROVIDER_GPS, and every other
			// name to PROVIDER_NETWORK; PROVIDER_MOCK is never produced here.
			if (provider != null) {
				if (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
					return ILbsListener.PROVIDER_GPS;
				} else {
					return ILbsListener.PROVIDER_NETWORK;
				}
			} else {
				return ILbsListener.PROVIDER_UNKNOWN;
			}
		}

		private void updateFromLocation(Location location) {
			double accuracy = location.getAccuracy();
			double altitude = location.getAltitude();
			double azimuth = location.getBearing();
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			double speed = location.getSpeed();
			// HDOP is not taken from the fix; every record carries 0.9.
			double hdop = 0.9;
			// Location speed is in metres per second; multiplying by 3.6 gives km/h, so 10 m/s
			// becomes 36.
			speed *= 3.6;

			long ms = location.getTime();
			Bundle extras = location.getExtras();
			int satellites = 0;
			// Date and time fields are computed in the fixed GMT+08:00 offset, independent of the
			// device time zone.
			Calendar calendar = new GregorianCalendar(TimeZone
					.getTimeZone("GMT+08:00"));
			calendar.setTimeInMillis(ms);
			int year = calendar.get(Calendar.YEAR);
			// Calendar months are zero-based, so one is added to get 1 to 12.
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			int second = calendar.get(Calendar.SECOND);

			if (extras != null) {
				satellites = extras.getInt("satellites", 0);
			}

			// Degrees are scaled to integer millionths and truncated toward zero, for example
			// 116.3975 becomes 116397500.
			gpsInfo.lLon = (int) (longitude * 1e6);
			gpsInfo.lLat = (int) (latitude * 1e6);
			gpsInfo.cStatus = 0x41;
			gpsInfo.cLongitude = 0x45;
			gpsInfo.cLatitude = 0x4E;
			// Only the two-digit year fits the byte field, so 2000 + n is stored as n.
			gpsInfo.cYear = ((byte) (year - 2000));
			gpsInfo.cMonth = ((byte) month);
			gpsInfo.cDay = ((byte) day);
			gpsInfo.cHour = ((byte) hour);
			gpsInfo.cMinute = ((byte) minute);
			gpsInfo.cSecond = ((byte) second);
			gpsInfo.cSatelliteNum = ((byte) countSatellitesUsed());
			gpsInfo.dSpeed = speed;
			gpsInfo.dAzimuth = azimuth;
			gpsInfo.dHDOP = hdop;
			gpsInfo.dAltitude = altitude;

			// Remembered so updateFixState can report timer-driven status changes under the
			// provider that last delivered a fix.
			lastProvider = location.getProvider();
			notifyLocationUpdate(providerToType(location.getProvider()));
		}

		/**
		 * If fixCount has not moved since the previous call, an AVAILABLE status drops to
		 * TEMPORARILY_UNAVAILABLE. If it has moved, the count is recorded and any other status
		 * becomes AVAILABLE. Repeated calls with an unchanged state therefore notify nobody.
		 */
		void updateFixState() {
			if (lastFixCount == fixCount) {
				if (gpsStatus == LocationProvider.AVAILABLE) {
					onStatusChanged(lastProvider,
							LocationProvider.TEMPORARILY_UNAVAILABLE, null);
				}
			} else {
				lastFixCount = fixCount;
				if (gpsStatus != LocationProvider.AVAILABLE) {
					onStatusChanged(lastProvider,
							LocationProvider.AVAILABLE, null);
				}
			}
		}

		private void handleProviderDisabled(String provider) {
		}

		private void handleProviderEnabled(String provider) {
		}

		private void notifyStatus(String provider, int status, Bundle bundle) {
			notifyStatusChanged(providerToType(provider), status);
		}

		private void handleGpsEvent(int event) {
			GpsStatus gpsStatus = null;
			if (gpsManager != null) {
				// Stays null before connect has run, in which case satellite and first-fix events
				// are ignored.
				gpsStatus = gnssListener != null ? gnssStatus : gpsManager.getGpsStatus(null);
			}
			switch (event) {
			case GpsStatus.GPS_EVENT_STARTED:
				// GPS hardware starting is reported as TEMPORARILY_UNAVAILABLE, because AVAILABLE
				// comes only from updateFixState once fixes are counted.
				onStatusChanged(HARS_SYS_PROVIDER,
						LocationProvider.TEMPORARILY_UNAVAILABLE, null);
				Log.i("lbs", "GpsStatus.GPS_EVENT_STARTED");
				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				Log.i("lbs", "GpsStatus.GPS_EVENT_STOPPED");
				break;
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				if (gpsStatus != null) {
					gpsStatus.getTimeToFirstFix();
				}
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				if (gpsStatus != null) {
					// Kept so the next fix can fill cSatelliteNum from it, and also passed
					// directly to the listeners.
					satellites = gpsStatus.getSatellites();
					notifySatellites(satellites);
				}
				break;
			}
		}
	}
}
