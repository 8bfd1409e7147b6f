/*
 * On each timer tick, feeds the owning LocationNotifier the next mock GPS fix, or the last fix
 * when no new one is ready, and sends nothing when neither exists.
 */
package com.autonavi.xmgd.middleware.notifier;

import com.autonavi.xmgd.middleware.utility.LbsService;
import com.autonavi.xmgd.middleware.utility.Timer;
import com.meltadex.mek.GPSINFO;

class LocationTimerListener implements Timer.ITimerListener {
	final LocationNotifier owner;

	LocationTimerListener(LocationNotifier ln) {
		owner = ln;
	}

	@Override
	public void onTimer() {
		GPSINFO gi = owner.mockGps.pull('A');
		// 超时未接受到GPS信息，取上一次的数据
		if (gi == null) {
			gi = owner.mockGps.pullLast();
		}
		if (gi != null) {
			owner.onLocationUpdate(LbsService.ILbsListener.PROVIDER_MOCK, gi, true);
		}
	}
}
