/*
 * On each tick, reports the user idle if touches since the last tick did not outnumber resumes,
 * then zeroes both counters so each interval is counted afresh.
 */
package com.autonavi.xmgd.middleware.notifier;

import com.autonavi.xmgd.middleware.utility.Timer;

class ScreenActiveTimerListener implements Timer.ITimerListener {

	final ScreenActiveNotifier owner;

	ScreenActiveTimerListener(ScreenActiveNotifier san) {
		owner = san;
	}

	@Override
	public void onTimer() {
		if (owner.touchEventCount <= owner.resumeCount) {
			owner.onUserIdle();
		}
		owner.touchEventCount = 0;
		owner.resumeCount = 0;
	}

}
