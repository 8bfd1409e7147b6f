/*
 * The navigation listener a navigator uses while no one else listens: it ignores every event.
 */
package com.autonavi.xmgd.middleware.map;

class DefaultNavigateListener implements BaseNavigate.INavigateListener {

	DefaultNavigateListener(BaseNavigate navigate) {
		super();
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onRunning(BaseNavigate.NavigateInfo info) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onCompleted() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onRepeat(int archorIndex) {
	}

	@Override
	public void onAdminChanged(int nOldAdminCode, int nNewAdminCode) {
	}
}
