package com.autonavi.xmgd.middleware.utility;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 定时器
 */
public final class Timer extends Handler {
	/**
	 * 定时器回调接口
	 */
    public interface ITimerListener{
    	/**
    	 * 定时器回调事件
    	 */
    	public void onTimer();
    }
    //定时器的状态
	public  static final int TIMER_STOP    = 0x0;//停止
	public  static final int TIMER_RUNNING = 0x1;//运行
	public  static final int TIMER_PAUSE   = 0x2;//暂停

	private int mStatus = TIMER_STOP;
	private ITimerListener  mTimerListener = null;
	
	//定时器周期
	private long mDelay;
	
	//定时器运行及计数的时间
	private int  mRepeatTimes;
	private int  mCount;
	private long mLastTime;
	
	/**
	 * 获取间隔
	 * @return 获取间隔
	 */
	public long getDelay() {
		return mDelay;
	}
	
	/**
	 * 构造函数
	 * @param wait 事件周期
	 * @param timerListener 回调
	 */
	public  Timer(long wait, ITimerListener timerListener) {
		super(Looper.getMainLooper());
		mDelay = wait;
		mTimerListener = timerListener;
	}

	/**
	 * 获取状态
	 * @return 状态
	 * 		Timer 常量
	 */
	public int getStatus() {
		return mStatus;
	}

	/**
	 * 启动(WITH PERIOD)
	 * 
	 * @param timeSpace
	 *            Timer 时间间隔
	 */
	public void start(long timeSpace) {
		if (mStatus != TIMER_RUNNING) {
			mStatus = TIMER_RUNNING;			
			scheduleNext(timeSpace);			
		}
	}

	/**
	 * 启动(WITHOUT PERIOD)
	 */
	public void start() {
		if (mStatus != TIMER_RUNNING) {
			mStatus = TIMER_RUNNING;			
			onTick();			
		}
	}

	/**
	 * 启动(WITH PERIOD)
	 * 
	 * @param timeSpace
	 *            Timer 时间间隔
	 * @param repeatTimes
	 *            表示运行的次数, 0 表示没有限制
	 */
	public void startWithTimes(long timeSpace, int repeatTimes) {
		mRepeatTimes = repeatTimes;
		mCount = 0;

		start(timeSpace);
	}

	/**
	 * 启动(WITHOUT PERIOD)
	 * 
	 * @param repeatTimes
	 *            表示运行的次数, 0 表示没有限制
	 */
	public void startWithTimes(int repeatTimes) {
		mRepeatTimes = repeatTimes;
		mCount = 0;

		start();
	}

	/**
	 * 停止
	 */
	public void stop() {
		if (mStatus == TIMER_RUNNING || mStatus == TIMER_PAUSE) {
			removeMessages(0);			
			mStatus = TIMER_STOP;
			mCount = 0;
		}
	}

	/**
	 * 暂停
	 * @return 是否可以执行
	 */
	public boolean pause() {
		boolean ret = false;
		if (mStatus == TIMER_RUNNING) {
			mStatus = TIMER_PAUSE;
			ret = true;
		}
		return ret;
	}

	/**
	 * 从暂停状态中恢复
	 * @return 是否可以执行
	 */
	public boolean resume() {
		boolean ret = false;
		if (mStatus == TIMER_PAUSE) {
			mStatus = TIMER_RUNNING;
			scheduleNext(mDelay);
			ret = true;
		}
		return ret;
	}

	/**
	 * 设置事件触发周期
	 *
	 * @param delay 主要对WORK/RUNNING状态有效
	 *
	 * @return void
	 */
	public void setDelay(long delay){
		mDelay = delay;
	}
	
	/**
	 * 触发下一次执行事件
	 * @param wait 时间间隔
	 */
	private void scheduleNext(long wait) {
		removeMessages(0);
		sendEmptyMessageDelayed(0, wait);
	}

	/**
	 * 到达时间,定时器触发
	 */
	private void onTick() {
		if (mStatus == TIMER_PAUSE) {
			return;
		}
		mCount++;
		
		if (mRepeatTimes > 0 && mCount > mRepeatTimes) {
			stop();
		}
		else {			
			//回调事件执行完再等待下一个定时
			if (mTimerListener != null && mStatus == TIMER_RUNNING) {
				mTimerListener.onTimer();
			}
			
			if (mStatus == TIMER_RUNNING) {
				mLastTime = System.currentTimeMillis();
				scheduleNext(mDelay);
			}
		}
	}

	/**
	 * 事件触发
	 */
	@Override
	public void handleMessage(Message m) {
		onTick();
	}

}
