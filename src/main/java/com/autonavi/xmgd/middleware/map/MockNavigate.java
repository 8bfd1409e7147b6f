/*
 * Runs a simulated drive along a route through the MapEngine simulation calls, with a Timer whose
 * ticks each read the engine's navigation info. Each tick reports that info to the listener and to
 * NavigateNotifier. status holds 0 stopped, 1 running, 2 paused: start() moves it to 1,
 * pause/resume toggle 1 and 2, and stop() or the final arrival return it to 0. A single reused
 * notifierParam carries the event codes 0 start, 1 stop, 2 running, 3 completed, 7 paused and 8
 * resume. Route, map-center and setting notifications stop, pause or resume the run, or retune it.
 */
package com.autonavi.xmgd.middleware.map;

import android.util.Log;

import com.autonavi.xmgd.middleware.app.Setting;
import com.autonavi.xmgd.middleware.notifier.MapCenterChangedNotifier;
import com.autonavi.xmgd.middleware.notifier.NavigateNotifier;
import com.autonavi.xmgd.middleware.notifier.Notifier;
import com.autonavi.xmgd.middleware.notifier.NotifierParam;
import com.autonavi.xmgd.middleware.notifier.RouteNotifier;
import com.autonavi.xmgd.middleware.notifier.SettingChangedNotifier;
import com.autonavi.xmgd.middleware.utility.Timer;
import com.meltadex.mek.CARINFO;
import com.meltadex.mek.Const;
import com.meltadex.mek.MapEngine;

public class MockNavigate extends BaseNavigate implements Notifier.IEventListener {
	/**
	 * Number of runs before completion; 0 means repeat the route forever.
	 */
	private int						maxLoop;
	/**
	 * Count of arrivals in the current run, reset to 0 by start() and advanced by mockAgain().
	 */
	private int						currentLoop;
	private int						status; //0 stopped 1 running 2 paused
	/**
	 * One instance is reused for every NavigateNotifier event, so mType and mObject are
	 * overwritten before each trigger.
	 */
	private NotifierParam			notifierParam = new NotifierParam();
	private int						adminCode; //当前的图幅码（地图中心点）
	private CARINFO					carInfo2 = new CARINFO();
	private final int				lowEnergyDelay = 1000; // 低功耗时的timer间隔
	private long					savedDelay; // 切换至低功耗前保存的timer间隔
	
	public MockNavigate() {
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

	public void setMaxLoop(int value) {
		maxLoop = Math.max(0, value);
	}
	
	public int getCurrentLoop() {
		return currentLoop;
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setListener(INavigateListener listener) {
		// A null listener becomes the inherited lazy listener, so later callbacks never hit null.
		mListener = listener == null ? mLazyListener : listener;
	}
	
	@Override
	public boolean start(PathObject path, INavigateListener listener, int interval) {
		// 初始条件约束
		if(null == path || !path.routeExist())  return false;
		// Only a running session is rejected; a paused one (status 2) is restarted, with its timer
		// stopped below.
		if(status == 1) return false;
		// 结束上一次状态
		if(null != mTimer) {
			mTimer.stop();
			mTimer = null;
		}
		// 初始化同时开启仿真
		if(MapEngine.MEK_StartSimulate() != 1) {
			Log.e("middleware", "MockNavigate.start.MEK_StartSimulate error:" + MapEngine.MEK_GetLastError());
			return false;
		}
		// 通知MEK进入仿真态
		if(MapEngine.MEK_Simulating() != 1) {
			Log.e("middleware", "MockNavigate.start.MEK_Simulating error:" + MapEngine.MEK_GetLastError());
		}
		// 记录图幅码
		adminCode = MapObject.getObject().getMapCenterAdmincode();
		// 准备就绪 
		status = 1;
		mPathObject = path;
		mListener = listener == null ? mLazyListener : listener;
		currentLoop = 0;
		// 低功耗检测
		if(1 == Setting.getObject().getValue(Setting.SETTING_LOWENERGY)) {
			// Low-energy mode overrides the caller's interval with the fixed 1000 delay.
			savedDelay = interval;
			interval = lowEnergyDelay;
		}
		// 开始
		mTimer = new Timer(interval, new MockNavigateTimerListener(this));
		// Listener and notifier learn of the start before the timer starts, so they see it before
		// the first tick.
		mListener.onStart();
		notifierParam.mType = 0; // start
		notifierParam.mObject = this;
		NavigateNotifier.getNotifier().trigger(notifierParam);
		mTimer.start(interval);
		// 返回
		return true;
	}
	
	@Override
	public boolean stop() {
		// Returns false when already stopped; otherwise it tears down in order and notifies the
		// current listener before swapping in the lazy one.
		if(status == 0) return false;

		if(null != mTimer) {
			mTimer.stop();
			mTimer = null;
		}
		// 结束仿真
		if(MapEngine.MEK_EndSimulate() != 1) {
			Log.e("middleware", "MockNavigate.stop.MEK_EndSimulate error:" + MapEngine.MEK_GetLastError());
		}		
		// 恢复
		if(status != 0) {
			MapObject.getObject().moveBack();
		}
		// 恢复
		zeroNavigateInfo();
		// 停止状态
		status = 0;
		mListener.onStop();
		// 恢复
		mPathObject = null;
		mListener = mLazyListener;
		notifierParam.mType = 1; // stop
		notifierParam.mObject = this;
		NavigateNotifier.getNotifier().trigger(notifierParam);
		// 返回
		return true;
	}

	private boolean resume() {
		if(null == mTimer) return false;
		
		// Only a paused session with a timer that accepts the resume goes back to running.
		if(status == 2 && mTimer.resume() != false) {
			status = 1;
			mListener.onResume();
			// 加上对resumeNotifier事件的处理
			notifierParam.mType = 8; // resume
			notifierParam.mObject = this;
			NavigateNotifier.getNotifier().trigger(notifierParam);
			return true;	
		}	
		return false;	
	}
	
	private boolean pause() {
		if(null == mTimer) return false;
		
		// Only a running session with a timer that accepts the pause moves to paused.
		if(status == 1 && mTimer.pause() != false) {
			status = 2;
			mListener.onPause();
			//加上对pasuedNotifier事件的处理
			notifierParam.mType = 7; // paused
			notifierParam.mObject = this;
			NavigateNotifier.getNotifier().trigger(notifierParam);
			return true;
		}
		return false;
	}
	
	@Override
	protected int getSpeed() {
		// Maps the engine's demo speed level to a speed: 0 gives 60, 1 gives 80, 2 gives 100, 3
		// gives 160, and any other level gives 0.
		int from = MapEngine.MEK_GetParam(Const.GD_DEMO_SPEED);
		int speed = 0;
		if(from == 0) {
			speed = 60;
		} else if(from == 1) {
			speed = 80;
		} else if(from == 2) {
			speed = 100;
		} else if(from == 3) {
			speed = 160;
		}
		return speed;
	}
	
	final void doTimer() {
		// 检查仿真状态
		if(MapEngine.MEK_Simulating() != 1) {
			Log.e("middleware", "MockNavigate.doTimer.MEK_Simulating error:" + MapEngine.MEK_GetLastError());
		}
		// 信息恢复
		zeroNavigateInfo();
		if(MapEngine.MEK_GetNavigateInfo(mNavigateInfo.mRoadNode, mNavigateInfo.mNaviSound, mSoundBuf, mSoundBuf.length, 1) == 0) {
			Log.e("middleware", "MockNavigate.doTimer.MEK_GetNavigateInfo error:" + MapEngine.MEK_GetLastError());
		}
		// Sound text is attached only when the engine wrote a non-empty string into the buffer.
		if(0 != mSoundBuf[0]) mNavigateInfo.mNaviSoundText = mSoundBuf;
		fillCarInfo();
		fillDogObject(mNavigateInfo.mSpeed);
		fillGuidePost();
		
		// 到达终点时重新仿真或结束
		if(mNavigateInfo.mRoadNode.cSoundType == 99) {
			if(mockAgain()) {
				mListener.onRepeat(currentLoop);
			} else {
				// 运行中，尚未通知停止
				mListener.onRunning(mNavigateInfo);
				notifierParam.mType = 2; // running
				notifierParam.mObject = mNavigateInfo;
				NavigateNotifier.getNotifier().trigger(notifierParam);
				// 状态改变
				zeroNavigateInfo();
				status = 0;
				mTimer.stop();
				if(MapEngine.MEK_EndSimulate() != 1) {
					Log.e("middleware", "MockNavigate.doTimer.MEK_EndSimulate error:" + MapEngine.MEK_GetLastError());
				}
				mListener.onCompleted();
				notifierParam.mType = 3; // completed
				notifierParam.mObject = this;
				NavigateNotifier.getNotifier().trigger(notifierParam);
				// 恢复
				mPathObject = null;
				mListener = mLazyListener;
			}
		} else {
			// A normal tick first reports any change of map-center region, then the running info.
			notifyAdminChanged(mListener);
			mListener.onRunning(mNavigateInfo);
			notifierParam.mType = 2; // running
			notifierParam.mObject = mNavigateInfo;
			NavigateNotifier.getNotifier().trigger(notifierParam);
		}
	}

	/** 重新进入仿真 */
	private boolean mockAgain() {
		// Counted before the check, so with maxLoop 3 the first and second arrivals restart and
		// the third returns false, for three runs in all.
		currentLoop++;

		// With maxLoop 0 the condition never holds and the route repeats forever.
		if(0 != maxLoop && currentLoop >= maxLoop) return false;
		// 结束一次仿真
		if(MapEngine.MEK_EndSimulate() != 1) {
			Log.e("middleware", "MockNavigate.mockAgain.MEK_EndSimulate error:" + MapEngine.MEK_GetLastError());
		}
		// 仿真开始
		if(MapEngine.MEK_StartSimulate() != 1) {
			Log.e("middleware", "MockNavigate.mockAgain.MEK_StartSimulate error:" + MapEngine.MEK_GetLastError());
		}
		// 结束
		return true;
	}
	
	private void notifyAdminChanged(INavigateListener listener) {
		int temp = MapObject.getObject().getMapCenterAdmincode();
		// Only fires on a change; the stored code is updated before the callback, so each change
		// is reported once with the old and new code.
		if(temp == adminCode) {
			return ;
		}
		int preAdmin = adminCode;
		adminCode = temp;
		listener.onAdminChanged(preAdmin, adminCode);
	}
	
	@Override
	public void onEventOccured(Notifier notifier, Object param) {
		if(notifier instanceof RouteNotifier) {
			// A route event of type 0 ends the simulation.
			if(param instanceof NotifierParam && ((NotifierParam) param).mType == 0) {
				stop();
			}
		} else if(notifier instanceof MapCenterChangedNotifier) {
			if(param instanceof Integer) {
				int newState = ((Integer) param).intValue();
				// Map-center state 1 pauses the timer and 0 resumes it; other values are ignored.
				if(1 == newState) {
					pause();
				} else if(0 == newState){
					resume();
				}
			}
		}
		// onSettingChanged事件
		else if(notifier instanceof SettingChangedNotifier) {
			if(param instanceof int[]) {
				int[] values = (int[])param;
				// Setting events arrive as int[] with the setting id at index 0 and the new value
				// at index 2.
				if(values[0] == Setting.SETTING_DEMOSPEED) {
					MapEngine.MEK_SetParam(Const.GD_DEMO_SPEED, values[2]);
				} else if(values[0] == Setting.SETTING_DEBUGMODE) {
					// 调试模式在此无需处理
				} else if(values[0] == Setting.SETTING_LOWENERGY) {
					if(values[2] == 1) {
						// 切换至低功耗模式
						if(null != mTimer) {
							// The current delay is saved before the 1000 low-energy delay is
							// applied, and it is restored when the mode is turned off.
							savedDelay = mTimer.getDelay();
							mTimer.setDelay(lowEnergyDelay);
						}
					} else {
						// 恢复，前提是保存和恢复一一对应（低功耗模式：normal<->battery）
						if(null != mTimer) {
							mTimer.setDelay(savedDelay);
						}
					}
				}
			}
		}
	}	
}
