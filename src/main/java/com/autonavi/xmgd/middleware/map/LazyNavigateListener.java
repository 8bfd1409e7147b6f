/*
 * The real-navigation listener RealNavigate uses while no one else listens: it ignores every event
 * and has no GPS fix to give, so each tick reuses the last fix marked invalid.
 */
package com.autonavi.xmgd.middleware.map;

import com.meltadex.mek.GPSINFO;

class LazyNavigateListener extends DefaultNavigateListener implements RealNavigate.IRealNavigateListener {

	LazyNavigateListener(RealNavigate navigate) {
		super(navigate);
	}

	@Override
	public boolean onNeedGpsInfo(GPSINFO gpsinfo, boolean[] valid) {
		return false;
	}

	@Override
	public void onBeforeLeeway() {
	}

	@Override
	public void onAfterLeeway(PathObject.PathInfo pathInfo) {
	}
}
