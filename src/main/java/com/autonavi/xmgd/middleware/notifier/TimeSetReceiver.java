/*
 * Passes the system's time-set broadcast to the owner's onTimeChanged, so a manual clock change
 * rechecks day or night at once instead of at the next minute tick.
 */
package com.autonavi.xmgd.middleware.notifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TimeSetReceiver extends BroadcastReceiver {

	private final DayNightNotifier owner;

	TimeSetReceiver(DayNightNotifier o) {
		super();
		owner = o;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		owner.onTimeChanged();
	}

}
