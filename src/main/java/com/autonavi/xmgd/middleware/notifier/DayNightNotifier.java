/*
 * Broadcasts day (0) or night (1) to listeners, based on whether the current hour lies in the
 * resource's day range. A singleton starts a 60-second timer that calls onTimeChanged; in
 * automatic theme mode it broadcasts only when the state flips. It also listens to
 * SettingChangedNotifier: a switch to automatic mode broadcasts the computed state, and any other
 * mode value is passed on as is. destroy undoes every registration the constructor made.
 */
package com.autonavi.xmgd.middleware.notifier;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.app.Resource;
import com.autonavi.xmgd.middleware.app.Setting;
import com.autonavi.xmgd.middleware.utility.Timer;

import java.util.Date;

public final class DayNightNotifier extends Notifier implements
        Notifier.IEventListener {

    // *****************************************
    // Static Method
    // *****************************************
    public synchronized static DayNightNotifier getNotifier() {
        // Lazily created singleton; because destroy clears instance, the next call builds a new
        // notifier and registers the timer, receiver and settings listener again.
        if (instance == null) {
            instance = new DayNightNotifier();
        }
        return instance;
    }

    @Override
    public void destroy() {
        // Base cleanup drops all listeners first, then the timer, the time-change receiver and the
        // settings subscription are released, in the reverse of what the constructor set up.
        super.destroy();

        mTimer.stop();
        App.getApp().getApplicationContext()
                .unregisterReceiver(dayNightReceiver);
        SettingChangedNotifier.getNotifier().removeListener(this);
        instance = null;
    }

    // *****************************************
    // attribute area
    // *****************************************

    private int dayNightState;
    /**
     * Field initializers run before the constructor body, so the receiver exists when the
     * constructor registers it.
     */
    private BroadcastReceiver dayNightReceiver = new TimeSetReceiver( this);
    private Timer mTimer;

    // *****************************************
    // interface method
    // *****************************************
    public static int judge() {
        final int DAY = 0;
        final int NIGHT = 1;

        final Date date = new Date(System.currentTimeMillis());
        final int hour = date.getHours();

        int r = NIGHT;

        // The day range is inclusive at both ends in local hours: with a range of 6 to 18, 18:59
        // counts as day (0) and 19:00 as night (1).
        if (hour >= Resource.getResource().mDayRange[0]
                && hour <= Resource.getResource().mDayRange[1]) {
            r = DAY;
        }

        return r;
    }
    
    /**
     * Always broadcasts the freshly computed state, even when it matches dayNightState.
     */
    public void trigger() {
        final int r = judge();

        trigger(Integer.valueOf(r));
    }

    final void onTimeChanged() {
        Log.i("day","DayNightNotifer.timeChanged");
        int theme = Setting.getObject().getValue(Setting.SETTING_THEMEMODE);
        // 2: automatic day/night switching
        if (theme == 2) {
            final int r = judge();
            // A tick only broadcasts when the state differs from the last one seen, so with
            // automatic mode on, listeners get one event per day/night change and not one per
            // minute.
            if (dayNightState != r) {
                dayNightState = r;
                trigger(Integer.valueOf(dayNightState));
            }
        }
    }

    @Override
	public void onEventOccured(Notifier notifier, Object param) {
        // Settings events carry an int array whose entry 0 is the setting key and entry 2 is the
        // new value; other notifiers and parameter types are ignored.
        if (notifier instanceof SettingChangedNotifier && (param instanceof int[])) {
            final int[] data = (int[]) param;
            final int key = data[0];

            if (key == Setting.SETTING_THEMEMODE) {
                final int value = data[2];
                // Mode 2 means automatic, so the state is recomputed from the clock; any other
                // mode value is broadcast directly as the forced state.
                if (value == 2) {
                    trigger();
                } else {
                    trigger(Integer.valueOf(value));
                }
            }

        }
    }

    // *****************************************
    // helper method
    // *****************************************

    private DayNightNotifier() {
        super();

        // The initial state is stored without being broadcast, so the first timer tick only fires
        // an event if the state has changed since construction.
        dayNightState = judge();

        mTimer = new Timer(60000L, new DayNightTimerListener(
                this));

        final Date currentDate = new Date(System.currentTimeMillis());
        // At 12:00:45, currentSecond is 45, timeSecond is 15 and the timer is started with 15000.
        final int currentSecond = currentDate.getSeconds();
        // first tick at the start of the next minute
        final int timeSecond = 60 - currentSecond;

        mTimer.start(1000 * timeSecond);

        // Listens for the system's time-set broadcast, so a manual clock change can be handled
        // without waiting for the next minute.
        final IntentFilter mIntentFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        App.getApp().getApplicationContext().registerReceiver(dayNightReceiver, mIntentFilter);

        SettingChangedNotifier.getNotifier().addListener(this);
    }

    // *****************************************
    // static attribute
    // *****************************************
    private static DayNightNotifier instance = null;
}
