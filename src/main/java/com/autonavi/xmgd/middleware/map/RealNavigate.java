/*
 * Runs live GPS navigation along a planned route. A timer drives doTimer, which asks the listener
 * for a GPS fix, hands it to MapEngine, reads back guidance and reports it to the listener and to
 * NavigateNotifier. start, stop, pause and resume move mStatus between 0, 1 and 2, and each
 * broadcasts a NavigateNotifier event whose mType tells which: 0 start, 1 stop, 7 pause, 8 resume,
 * 2 running, 3 completed, and 4 and 5 before and after leeway. Route, map-centre and setting
 * notifications arrive through onEventOccured; they stop, pause or resume the run, or toggle debug
 * logging and low-energy sampling. The single notifyParam object is reused for every broadcast.
 */
package com.autonavi.xmgd.middleware.map;

import android.util.Log;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.app.Setting;
import com.autonavi.xmgd.middleware.notifier.LocationNotifier;
import com.autonavi.xmgd.middleware.notifier.MapCenterChangedNotifier;
import com.autonavi.xmgd.middleware.notifier.NavigateNotifier;
import com.autonavi.xmgd.middleware.notifier.Notifier;
import com.autonavi.xmgd.middleware.notifier.NotifierParam;
import com.autonavi.xmgd.middleware.notifier.RouteNotifier;
import com.autonavi.xmgd.middleware.notifier.SettingChangedNotifier;
import com.autonavi.xmgd.middleware.utility.GPSDRWriter;
import com.autonavi.xmgd.middleware.utility.Timer;
import com.meltadex.mek.CARINFO;
import com.meltadex.mek.GPSDRINFO;
import com.meltadex.mek.GPSINFO;
import com.meltadex.mek.MapEngine;

import java.util.Calendar;

public class RealNavigate extends BaseNavigate implements
		Notifier.IEventListener {
	private GPSDRINFO gpsDrInfo = new GPSDRINFO();
	private GPSINFO mGpsInfo = new GPSINFO();
	private boolean[] gpsValid = new boolean[1];
	private NotifierParam notifyParam = new NotifierParam();
	private GPSDRWriter gpsWriter;
	private boolean mDebug;
	private int tickCount;
	private CARINFO carInfo = new CARINFO();
	private int mAdminCode;
	private int mStatus; 					// /< 状态：0：尚未开始，1：正在运行，2：已暂停
	private boolean mLowEnergy;

	public interface IRealNavigateListener extends INavigateListener {
		boolean onNeedGpsInfo(GPSINFO gpsinfo, boolean[] valid);

		void onBeforeLeeway();

		void onAfterLeeway(PathObject.PathInfo pathInfo);
	}

	/**
	 * The constructor registers with three notifiers. destroy must be called to unregister them,
	 * or this object keeps receiving their events.
	 */
	public RealNavigate() {
		mLazyListener = new LazyNavigateListener(this);
		mListener = mLazyListener;

		RouteNotifier.getNotifier().addListener(this);
		MapCenterChangedNotifier.getNotifier().addListener(this);
		SettingChangedNotifier.getNotifier().addListener(this);
	}

	public void destroy() {
		RouteNotifier.getNotifier().removeListener(this);
		MapCenterChangedNotifier.getNotifier().removeListener(this);
		SettingChangedNotifier.getNotifier().removeListener(this);

		stop();
	}

	public int getStatus() {
		return mStatus;
	}

	@Override
	public boolean start(PathObject pathInfo, INavigateListener listener,
			int timerInterval) {
		// The listener must be an IRealNavigateListener because doTimer casts mListener to that
		// type and calls its GPS and leeway callbacks.
		if (pathInfo == null || pathInfo.routeExist() == false
				|| (listener instanceof IRealNavigateListener) == false) {

			return false;
		}

		if (mStatus == 1) {
			// Do nothing, because navigate has started.

			return false;
		}

		// Any timer left from a paused or earlier run is dropped before a new one is built.
		if (mTimer != null) {
			mTimer.stop();
			mTimer = null;
		}

		tickCount = 0;
		mPathObject = pathInfo;
		mListener = listener == null ? mLazyListener : listener;
		mTimer = new Timer(timerInterval, new RealNavigateTimerListener(this));
		// The admin code at the map centre is recorded here so that notifyAdminChanged can report
		// the first change.
		mAdminCode = MapObject.getObject().getMapCenterAdmincode();
		mStatus = 1;

		mListener.onStart();

		notifyParam.mType = 0;
		notifyParam.mObject = this;
		NavigateNotifier.getNotifier().trigger(notifyParam);

		mTimer.start(timerInterval);

		return true;
	}

	@Override
	public boolean stop() {
		// Stopping when already at status 0 does nothing and broadcasts nothing.
		if (mStatus == 0) {
			return false;
		}

		if (mTimer != null) {
			mTimer.stop();
			mTimer = null;
		}

		mStatus = 0;

		mListener.onStop();

		notifyParam.mType = 1;
		notifyParam.mObject = this;
		NavigateNotifier.getNotifier().trigger(notifyParam);

		return true;
	}

	private boolean resume() {
		// resume acts only when the timer exists and the status is 2; pause acts only when the
		// timer exists and the status is 1. Each changes the status only after the timer has
		// accepted the call.
		if (mTimer == null || mStatus != 2) {
			return false;
		}

		if (mTimer.resume() == false) {
			return false;
		}

		mStatus = 1;

		mListener.onResume();

		notifyParam.mType = 8;
		notifyParam.mObject = this;
		NavigateNotifier.getNotifier().trigger(notifyParam);

		return true;
	}

	private boolean pause() {
		if (mTimer == null || mStatus != 1) {
			return false;
		}

		if (mTimer.pause() == false) {
			return false;
		}

		mStatus = 2;

		mListener.onPause();

		notifyParam.mType = 7;
		notifyParam.mObject = this;
		NavigateNotifier.getNotifier().trigger(notifyParam);

		return true;
	}

	public void setListener(IRealNavigateListener listener) {
		mListener = listener == null ? mLazyListener : listener;
	}

	@Override
	protected int getSpeed() {
		// The speed of the last dispatched fix is truncated toward zero.
		return (int) gpsDrInfo.Gps.dSpeed;
	}

	private void toGaoCoordinate(GPSINFO info) {
		// The fix is converted from geographic values to GaoCoordinate values in place.
		GaoCoordinate gaoCoordinate = new GaoCoordinate(new GeoCoordinate(
				info.lLon, info.lLat));
		info.lLon = gaoCoordinate.getLongitude();
		info.lLat = gaoCoordinate.getLatitude();
	}

	final void doTimer() {
		IRealNavigateListener listener = (IRealNavigateListener) mListener;

		// When the listener has no fix, the last one is reused but marked 'V'. Its seconds field
		// is advanced with wrap-around, so 59 becomes 0.
		if (listener.onNeedGpsInfo(mGpsInfo, gpsValid) == false) {
			mGpsInfo.cStatus = 'V';
			mGpsInfo.cSecond = (byte) (mGpsInfo.cSecond + 1 > 59 ? 0
					: mGpsInfo.cSecond + 1);
		}

		// Without low energy mode only every fourth tick takes the new fix.

		if ((mLowEnergy == false && tickCount++ % 4 == 0) || mLowEnergy == true) {
			// tickCount only advances when low energy is off, because && skips the increment
			// otherwise. In that case ticks 0, 4, 8 and so on copy the fix into gpsDrInfo, while
			// in low-energy mode every tick copies it.
			GPSINFO.fill(gpsDrInfo.Gps, mGpsInfo);

			// Gps detection.

			if (gpsValid[0] == false) {
				// If GPS detection disabled, set coordinate value be gao type.

				toGaoCoordinate(gpsDrInfo.Gps);
			}

			// The fix counts as valid if either the new fix or the stored one is 'A'; only then is
			// the admin code rechecked.
			if (mGpsInfo.cStatus == 'A'
					|| gpsDrInfo.Gps.cStatus == 'A') {
				// Valid data, and notify admin changed.

				notifyAdminChanged(listener);
			} else {
				// Set invalid status.

				gpsDrInfo.Gps.cStatus = 'V';
			}
		}

		// No gyro data is supplied. ldTime is 100 in low-energy mode and 25 otherwise, four times
		// apart like the sampling rate above.
		gpsDrInfo.Gyro.lUseable = 0;
		gpsDrInfo.Gyro.ldAngle = 0;
		gpsDrInfo.Gyro.ldPules = 0;
		gpsDrInfo.Gyro.ldTime = mLowEnergy ? 100 : 25;

		gpsDrInfo.dwFlag = 1;

		if (mDebug) {
			// The log writer is created once, on the first debug tick, with a name built from the
			// year, the one-based month and the day, without padding. Later ticks append to that
			// same file.
			if (gpsWriter == null) {
				Calendar mCalendar = Calendar.getInstance();
				int year = mCalendar.get(Calendar.YEAR);
				int month = mCalendar.get(Calendar.MONTH) + 1;
				int day = mCalendar.get(Calendar.DAY_OF_MONTH);
				String dateString = year + "_" + month + "_" + day;
				gpsWriter = new GPSDRWriter(App.NAVIDATA + "gps" + dateString
						+ ".log", true);
			}

			gpsWriter.writeOneSignInfo(gpsDrInfo);
		}

		// The engine returns 1 when the map needs redrawing. That request is passed on only if
		// LocationNotifier also reports a valid GPS fix.
		boolean mRedrawMap = MapEngine.MEK_DispatchGpsDR(gpsDrInfo,
				gpsDrInfo.Gps.lLon, gpsDrInfo.Gps.lLat) == 1;

		// Fill navigate information.

		zeroNavigateInfo();

		mNavigateInfo.mNeedRedrawMap = mRedrawMap == true
				&& LocationNotifier.getNotifier().isCurrentGpsValid();

		if (MapEngine.MEK_GetNavigateInfo(mNavigateInfo.mRoadNode,
				mNavigateInfo.mNaviSound, mSoundBuf, mSoundBuf.length, 1) == 0) {
			Log.e("middleware",
					"RealNavigate.doTimer.MEK_GetNavigateInfo error:"
							+ MapEngine.MEK_GetLastError());
		}

		// The spoken-text buffer is attached only when the engine wrote something into its first
		// element.
		if (mSoundBuf[0] != 0) {
			mNavigateInfo.mNaviSoundText = mSoundBuf;
		}

		fillCarInfo();
		fillDogObject(mNavigateInfo.mSpeed);
		fillGuidePost();

		// Sound type 99 ends the run: a final running report is sent, the info is zeroed and the
		// timer is stopped, and then onCompleted is called and event 3 is broadcast. mStatus
		// returns to 0 when the timer is stopped.
		if (mNavigateInfo.mRoadNode.cSoundType == 99) {
			listener.onRunning(mNavigateInfo);

			notifyParam.mType = 2;
			notifyParam.mObject = mNavigateInfo;
			NavigateNotifier.getNotifier().trigger(notifyParam);

			zeroNavigateInfo();

			mTimer.stop();
			mStatus = 0;

			listener.onCompleted();

			notifyParam.mType = 3;
			notifyParam.mObject = this;
			NavigateNotifier.getNotifier().trigger(notifyParam);
		} else if (mNavigateInfo.mRoadNode.cSoundType == 96) {
			// Entered leeway.

			listener.onBeforeLeeway();

			notifyParam.mType = 4;
			notifyParam.mObject = this;
			NavigateNotifier.getNotifier().trigger(notifyParam);

			PathObject.PathInfo pathInfo = null;

			// The route is replanned only when planWhenLeeway returns true. Otherwise
			// onAfterLeeway and event 5 receive a null path.
			if (mPathObject.planWhenLeeway()) {
				pathInfo = mPathObject.getPathInfo();
			}

			listener.onAfterLeeway(pathInfo);

			notifyParam.mType = 5;
			notifyParam.mObject = pathInfo;
			NavigateNotifier.getNotifier().trigger(notifyParam);
		} else {
			listener.onRunning(mNavigateInfo);

			notifyParam.mType = 2;
			notifyParam.mObject = mNavigateInfo;
			NavigateNotifier.getNotifier().trigger(notifyParam);
		}

		// This runs after the fix was dispatched, so the 'E' mark stays in gpsDrInfo.Gps until a
		// later fill overwrites it.
		if (Setting.getObject().getValue(
				Setting.SETTING_LOWENERGY) == 0) {
			// Low energy setting off: mark the GPS status as 'E'.

			gpsDrInfo.Gps.cStatus = 69;
		}
	}

	private void notifyAdminChanged(INavigateListener listener) {
		int mCurrAdmin = MapObject.getObject()
				.getMapCenterAdmincode();

		// Only a change is reported. The stored code is updated first, and the listener receives
		// the previous code and then the new one.
		if (mCurrAdmin != mAdminCode) {
			int preAdmin = mAdminCode;
			mAdminCode = mCurrAdmin;

			listener.onAdminChanged(preAdmin, mAdminCode);
		}
	}

	@Override
	public void onEventOccured(Notifier notifier, Object obj) {
		if (notifier instanceof RouteNotifier) {
			// Route notifier.

			if (obj instanceof NotifierParam) {
				NotifierParam param = (NotifierParam) obj;
				// Route event type 0 stops navigation.
				if (param.mType == 0) {
					stop();
				}
			}
		} else if (notifier instanceof MapCenterChangedNotifier) {
			// Map center changed notifier.

			if (obj instanceof Integer) {
				int eventName = ((Integer) obj).intValue();
				// Map-centre event 1 pauses and event 0 resumes; other values are ignored.
				if (eventName == 1) {
					pause();
				} else if (eventName == 0) {
					resume();
				}
			}
		} else if (notifier instanceof SettingChangedNotifier) {
			if (obj instanceof int[]) {
				int[] values = (int[]) obj;
				// values[0] names the setting and values[2] carries its new value, where 1 means
				// on.
				if (values[0] == Setting.SETTING_DEBUGMODE) {
					mDebug = values[2] == 1 ? true : false;
				} else if (values[0] == Setting.SETTING_LOWENERGY) {
					mLowEnergy = values[2] == 1 ? true : false;
				}
			}
		}
	}
}
