/*
 * Acts as the GnssStatus callback for platforms that no longer deliver GpsStatus events. Each
 * callback keeps the satellite state as a GpsStatus on the provider and then passes on the
 * GpsStatus event of the same meaning.
 */
package com.autonavi.xmgd.middleware.utility;

import android.location.GnssStatus;
import android.location.GpsStatus;

// 保存 GnssStatus.Callback 对象
class GnssStatusForwarder extends GnssStatus.Callback {
	// LbsService 对象,用于回调触发后向该对象转发事件
	final LbsService.GpsLocationProvider lbsService;

	private int timeToFirstFix = 0;

	GnssStatusForwarder(LbsService.GpsLocationProvider service) {
		lbsService = service;
	}

	@Override
	public void onStarted() {
		lbsService.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
	}

	@Override
	public void onStopped() {
		lbsService.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
	}

	@Override
	public void onFirstFix(int ttffMillis) {
		timeToFirstFix = ttffMillis;
		lbsService.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
	}

	@Override
	public void onSatelliteStatusChanged(GnssStatus status) {
		lbsService.gnssStatus = GpsStatus.create(status, timeToFirstFix);
		lbsService.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
	}
}
