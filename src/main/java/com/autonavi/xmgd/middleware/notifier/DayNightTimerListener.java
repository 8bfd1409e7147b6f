/*
 * Passes each tick of the day/night timer to the owner's onTimeChanged, which rechecks whether it
 * is day or night.
 */
package com.autonavi.xmgd.middleware.notifier;

import com.autonavi.xmgd.middleware.utility.Timer;

class DayNightTimerListener implements Timer.ITimerListener {

    private final DayNightNotifier owner;

    DayNightTimerListener(DayNightNotifier o) {
        super();
        owner = o;
    }

    @Override
	public void onTimer() {
    	owner.onTimeChanged();
    }

}
