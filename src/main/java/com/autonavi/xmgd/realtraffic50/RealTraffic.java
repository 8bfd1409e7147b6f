/*
 * Fetches real-time traffic events over HTTP through the shared HTTPService and hands the decoded
 * events to the registered IRealTrafficListener. When not logged on, getRealTraffic only sends the
 * logon request. onHttpRequestFinish parses the reply and reports it through onLogonResult, and a
 * later getRealTraffic call then sends the data request, whose reply goes through parseRTData to
 * the native RtEngine parser. rtRequestId keeps the pending id of each request kind, so each kind
 * has at most one request in flight. The listener must be set before any reply arrives, because
 * every callback calls it directly.
 */
package com.autonavi.xmgd.realtraffic50;

import android.os.SystemClock;
import android.util.Log;

import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.networkapp.GDRealtraffic;
import com.autonavi.xmgd.networkapp.HTTPService;
import com.autonavi.xmgd.networkapp.IRealTrafficListener;
import com.meltadex.mek.EventContentEx;
import com.meltadex.mek.wrapperEventContentEx;

/**
 * requests real traffic data in two steps:
 * 1. sends a logon request with sid, userid and password
 * 2. sends a data request with the city code and the update mode
 */
public final class RealTraffic extends GDRealtraffic implements
		HTTPService.IHttpListener {

	private static final String RT_DEFAULT_IP = "http://traffic.example:80";
	/**
	 * Id this object registers under with HTTPService; every callback compares its listenerId with
	 * it and ignores any other value.
	 */
	private static final int RT_LISTENER_ID = 1348;
	private static final int RT_MAX_REQ_NUM = 2;
	/**
	 * Sentinel stored in an rtRequestId slot when no request of that kind is pending; logon and
	 * getRealTraffic only submit when their slot holds it.
	 */
	private static final int RT_REQ_STATE_COMPLETE = -2000;
	/**
	 * Delay value handed unchanged to submitDownloadRequest with each request.
	 */
	private static final int RT_DELAY_TIME = 15;
	/**
	 * Indexes into rtRequestId; the same values are passed to onTimeOut to say which request
	 * failed.
	 */
	private static final int RT_LOGON = 0;
	private static final int RT_GETDATA = 1;
	/**
	 * One day in milliseconds (86,400,000), compared against SystemClock.elapsedRealtime
	 * differences.
	 */
	private static final long MILLS_PER_DAY = 24 * 3600 * 1000;

	/**
	 * service obj
	 */
	private static RealTraffic rtService = null;
	/**
	 * service listener
	 */
	private IRealTrafficListener rtListener = null;
	/**
	 * rtRequestId[0]-->rt logon, rtRequestId[1]-->rt data get
	 */
	private int[] rtRequestId;
	/**
	 * logon state
	 */
	private boolean rtLogon;

	/**
	 * http service object
	 */
	private HTTPService mService = null;

	/**
	 * city code set by setCurCity
	 */
	private int mCurCityCode = 0;
	/**
	 * previous city code
	 */
	private int mPreCityCode = -1;
	/**
	 * Stays true until the first successful parse, which forces the first data request into full
	 * mode.
	 */
	private boolean mIsFirstInit = true;
	/**
	 * Set by setCurCity when the code changes and cleared only after a successful parse, so every
	 * request until then asks for full data.
	 */
	private boolean mIsDifferentCity = true;
	/**
	 * whether the last data request was in full mode
	 */
	private boolean mIsFullMode = true; 
	/**
	 * elapsedRealtime of the last successful full-mode parse; it is only read once mIsFirstInit is
	 * false, so its initial 0 never decides the mode.
	 */
	private long mPreUpdateTime;
	/**
	 * control debug output
	 */
	private boolean mIsDebug = true;
	/**
	 * request retry times when not get data,(different from http timeout)
	 */
	private int mCtRetry = 0; 
	/**
	 * request retry times when not logon success,(different from http timeout)
	 */
	private int mLoginRetry = 0;

	/**
	 * Marks both request slots idle, registers for HTTP callbacks and initialises the native
	 * parser; freeService undoes the last two.
	 */
	private RealTraffic() {
		rtRequestId = new int[RT_MAX_REQ_NUM];
		for (int i = 0; i < RT_MAX_REQ_NUM; i++) {
			rtRequestId[i] = RT_REQ_STATE_COMPLETE;
		}
		rtLogon = false;
		mService = HTTPService.getService();
		mService.registerListener(this, RT_LISTENER_ID);
		RtEngine.RT_Parse_Init();
	}

	/**
	 * Builds the single instance on first use and reuses it until freeService clears it, after
	 * which the next call builds and registers a fresh one.
	 */
	public static RealTraffic getService() {
		if (rtService == null) {
			rtService = new RealTraffic();
		}
		return rtService;
	}

	@Override
	public void freeService() {
		// Unregisters, drops the shared instance and releases the native parser.
		if (rtService != null) {
			mService.unregisterListener(this);
			rtService = null;
			RtEngine.RT_Parse_Release();
		}
	}

	@Override
	public void cancelRequest() {
	}

	@Override
	public void setListener(IRealTrafficListener listener) {
		rtListener = listener;
	}

	@Override
	public void setCurCity(int code) {
		// Both codes are set equal below, so the comparison is against the last code passed in;
		// passing the same code again leaves any pending flag set.
		if (code != mPreCityCode) {
			mIsDifferentCity = true;
		}
		mPreCityCode = mCurCityCode = code;
	}

	/**
	 * check if it is necessary to get full rt data.
	 * 
	 * @return true when full rt data is needed
	 */
	private boolean isNeedFullMode() {
		// Checks run in order and any one forces full mode. Example: not the first run, same city,
		// last full update 25 hours ago gives true. A non-zero mCtRetry means a parse just failed,
		// so the retry asks for full data.
		boolean res = false;
		if (mIsFirstInit) {
			res = true;
		} else if (mIsDifferentCity) {
			res = true;
		} else if (SystemClock.elapsedRealtime() - mPreUpdateTime >= MILLS_PER_DAY) {
			print("last full mode update is 24 hours until now");
			res = true;
		} else if (mCtRetry != 0) {
			res = true;
		}
		return res;
	}

	/**
	 * logon to sts.
	 */
	@Override
	public void logon() {
		// Skips the call while a logon is already in flight, so repeated calls do not stack
		// requests.
		if (rtRequestId[RT_LOGON] == RT_REQ_STATE_COMPLETE) {
			RT_Logon logonAttr = new RT_Logon();
			logonAttr.szProvider = Tool.getBytes("");
			logonAttr.szUserID = Tool.getBytes("");
			logonAttr.szSID = Tool.getBytes("abcdefghijklmnopqrstuvwxyz123456");
			logonAttr.szPwd = Tool.getBytes("");
			// HTTPService writes the id it assigns into element 0, which is then stored as the
			// pending logon id.
			int[] requestId = { 1 };
			byte[] url2 = new byte[256];
			// The native call fills the 256-byte buffer with the request part that is appended to
			// RT_DEFAULT_IP.
			RtEngine.RT_Logon_CombURL(logonAttr, url2);
			String url = Tool.getString(url2);
			mService.submitDownloadRequest(RT_DEFAULT_IP + url, requestId,
					RT_LISTENER_ID, RT_DELAY_TIME);
			rtRequestId[RT_LOGON] = requestId[0];
		}
	}

	@Override
	public void getRealTraffic() {
		byte[] url2 = new byte[256];
		// Without a logon this call only starts one; the caller has to call again after
		// onLogonResult(true) to get data.
		if (!rtLogon) {
			logon();
		} else if (rtRequestId[RT_GETDATA] == RT_REQ_STATE_COMPLETE) {
			RT_DataReq req = new RT_DataReq();
			req.nCityCode = mCurCityCode;
			// nMode 0 asks for full data and 1 for the other mode; mIsFullMode records the choice
			// so parseRTData knows whether to stamp mPreUpdateTime.
			if (isNeedFullMode()) {
				req.nMode = 0;
				mIsFullMode = true;
				Log.i("RealTraffic", "full mode");
			} else {
				mIsFullMode = false;
				req.nMode = 1;
			}
			RtEngine.RT_GetRTData_CombURL(req, url2);
			String url = Tool.getString(url2);
			int[] requestId = { 2 };
			mService.submitDownloadRequest(RT_DEFAULT_IP + url, requestId,
					RT_LISTENER_ID, RT_DELAY_TIME);
			rtRequestId[RT_GETDATA] = requestId[0];
		}
	}

	/**
	 * A parse result of 0 means failure. The first failure moves mCtRetry from 0 to 1 and calls
	 * getRealTraffic again, which then picks full mode. A second failure finds 1, which is not
	 * less than 1, so it resets the counter and reports onRealTrafficUpdatedFail. The data slot
	 * was freed before this call, so the retry can submit.
	 */
	private void parseRTData(byte[] data, int size) {
		if (RtEngine.RT_RoadInfo_Parse(data, size) == 0) {
			if (mCtRetry++ < 1) {
				getRealTraffic();// try once more
			} else {
				mCtRetry = 0;
				print("parse error");
				rtListener.onRealTrafficUpdatedFail();
			}
			return;
		}
		mCtRetry = 0;
		print("parse success");
		if (mIsFirstInit) {
			mIsFirstInit = false;
		}
		if (mIsDifferentCity) {
			mIsDifferentCity = false;
		}
		// Only a full update restarts the 24-hour window checked in isNeedFullMode.
		if (mIsFullMode) {
			mPreUpdateTime = SystemClock.elapsedRealtime();
		}
		wrapperEventContentEx_RT eCon = new wrapperEventContentEx_RT();
		int count = RtEngine.RT_GetRoadInfo(eCon);
		// A count of 0 or no array means nothing changed, and the listener is not called.
		if (count != 0 && eCon.eventContents != null) {
			print("have new data");
			wrapperEventContentEx traffic = new wrapperEventContentEx();
			traffic.admininfo = new EventContentEx[eCon.eventContents.length];
			// Copies every parsed event field by field into the EventContentEx type the listener
			// takes.
			for (int i = 0; i < eCon.eventContents.length; i++) {
				traffic.admininfo[i] = new EventContentEx();
				traffic.admininfo[i].iDistance = eCon.eventContents[i].distance;
				traffic.admininfo[i].iDirection = eCon.eventContents[i].direction;
				traffic.admininfo[i].iEndEIflag = eCon.eventContents[i].endEIflag;
				traffic.admininfo[i].iEventBitLength = eCon.eventContents[i].eventBitLength;
				traffic.admininfo[i].iEventID = eCon.eventContents[i].eventID;
				traffic.admininfo[i].iLasttime = eCon.eventContents[i].lasttime;
				traffic.admininfo[i].iLocationID = eCon.eventContents[i].locationID;
				traffic.admininfo[i].iStartEIflag = eCon.eventContents[i].startEIflag;
				traffic.admininfo[i].iSuggestdiv = eCon.eventContents[i].suggestdiv;
				traffic.admininfo[i].szEnventDetail = eCon.eventContents[i].enventDetail;
			}

			rtListener.onRealTrafficUpdated(traffic);
		} else {
			print("not need to update data");
		}
	}

	void print(String msg) {
		if (mIsDebug) {
			Log.i("RealTraffic", msg);
		}
	}

	@Override
	public void onHttpException(Exception exception, int requestId,
			int listenerId) {
		if (listenerId == RT_LISTENER_ID) {
			print("http exception" + exception);
			// Matches the failed id to its slot and frees it, so the next call can resubmit, then
			// reports which kind failed.
			if (requestId == rtRequestId[RT_LOGON]) {
				rtRequestId[RT_LOGON] = RT_REQ_STATE_COMPLETE;
				rtListener.onTimeOut(RT_LOGON);
			} else if (requestId == rtRequestId[RT_GETDATA]) {
				rtRequestId[RT_GETDATA] = RT_REQ_STATE_COMPLETE;
				rtListener.onTimeOut(RT_GETDATA);
			}
		}
	}

	@Override
	public void onHttpRequestByteReceived(int bytesReceived,
			int requestId, int listenerId) {
	}

	@Override
	public void onHttpRequestFinish(byte[] data, int dataLength, int requestId,
			int listenerId) {
		if (listenerId != RT_LISTENER_ID) {
			return;
		}

		if (requestId == rtRequestId[RT_LOGON]) {
			// The slot is freed before parsing so the retry logon below passes the pending check.
			rtRequestId[RT_LOGON] = RT_REQ_STATE_COMPLETE;
			rtLogon = false;
			int res = RtEngine.RT_Logon_Parse(data, dataLength);
			// 1 is the only success result. After the first failure logon is retried with no
			// notification; a second failure resets the counter and reports false.
			if (res == 1) {
				print("login success");
				mLoginRetry = 0;
				rtLogon = true;
			} else {
				print("login error");
				if (mLoginRetry++ < 1) {
					logon();
					return;
				} else {
					mLoginRetry = 0;
				}
			}
			rtListener.onLogonResult(rtLogon);
		} else if (requestId == rtRequestId[RT_GETDATA]) {
			// Freed before parsing so a retry from parseRTData can submit a new data request.
			rtRequestId[RT_GETDATA] = RT_REQ_STATE_COMPLETE;
			parseRTData(data, dataLength);
		}
	}

	@Override
	public void onHttpTaskCanceled(byte[] data, int dataLength, int requestId,
			int listenerId) {
	}

	@Override
	public void onHttpTimeOut(String error, int requestId, int listenerId) {
		if (listenerId != RT_LISTENER_ID) {
			return;
		} else {
			print("http timeout");
		}

		// The requestId is not compared here; a pending logon is cleared first, and the data slot
		// is only cleared when no logon is pending.
		if (rtRequestId[RT_LOGON] != RT_REQ_STATE_COMPLETE) {
			rtRequestId[RT_LOGON] = RT_REQ_STATE_COMPLETE;
			rtListener.onTimeOut(RT_LOGON);
		} else if (rtRequestId[RT_GETDATA] != RT_REQ_STATE_COMPLETE) {
			rtRequestId[RT_GETDATA] = RT_REQ_STATE_COMPLETE;
			rtListener.onTimeOut(RT_GETDATA);
		}
	}

}
