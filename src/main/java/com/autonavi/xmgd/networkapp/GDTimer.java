/*
 * Repeating timer built on a main-looper Handler: each tick posts message 0 after delayMillis.
 * Handling that message calls the listener and posts the next one while the status is running. A
 * repeat count stops the timer after that many callbacks.
 */
package com.autonavi.xmgd.networkapp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/*
 * 内部定时器，用于延时处理
 */
public final class GDTimer extends Handler
{
	public static final int TIMER_STOP = 0;
	public static final int TIMER_RUNNING = 1;
	public static final int TIMER_PAUSE = 2;
	
	private int status = TIMER_STOP;
	private int times;
	private long delayMillis;
	private int counter;
	private ITimerListener who = null;

	public GDTimer(long millis, ITimerListener listener)
	{
		// Posted ticks run on the main thread; start() without a delay runs its first tick on the
		// calling thread.
		super(Looper.getMainLooper());

		delayMillis = millis;
		who = listener;
	}
	
	public void setDelay(long millis)
	{
		delayMillis = millis;
	}
	
	public long getDelay()
	{
		return delayMillis;
	}
	
	public int getStatus()
	{
		return status;
	}
	
	public void start(long delay)
	{
		if (status != TIMER_RUNNING)
		{
			status = TIMER_RUNNING;

			delay(delay);
		}
	}
	
	public void start()
	{
		if (status != TIMER_RUNNING)
		{
			status = TIMER_RUNNING;
			doHandleMessage();
		}
	}
	
	public void startWithTimes(long delay, int repeat)
	{
		// The count and counter are set even if the timer is already running, in which case start
		// leaves the current schedule unchanged.
		times = repeat;
		counter = 0;

		start(delay);
	}
	
	public void startWithTimes(int repeat)
	{
		times = repeat;
		counter = 0;

		start();
	}
	
	public void stop()
	{
		if (status == TIMER_RUNNING)
		{
			removeMessages(0);
			status = TIMER_STOP;
			counter = 0;
		}
	}
	
	public void pause()
	{
		if (status == TIMER_RUNNING)
			status = TIMER_PAUSE;
	}
	
	public void resume()
	{
		if (status == TIMER_PAUSE)
		{
			status = TIMER_RUNNING;
			// A tick that came while paused posted no next one.
			if (!hasMessages(0))
				delay(delayMillis);
		}
	}
	
	private void delay(long time)
	{
		removeMessages(0);
		sendEmptyMessageDelayed(0, time);
	}
	
	private void doHandleMessage()
	{
		counter += 1;

		// A times value of zero or less means no limit; with times 3, counter values 1 to 3 call
		// the listener and the fourth tick stops the timer.
		if ( (times > 0) && (counter > times) ) {
			stop( );
		} else {
			// While the timer is paused, a tick neither calls the listener nor posts another
			// message.
			if (who != null && status == TIMER_RUNNING)
				who.onTimer();
			if (status == TIMER_RUNNING)
				delay(delayMillis);
		}
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		doHandleMessage();
	}
}
