/*
 * Multi-finger listener that only logs each move's direction; the down, move and up callbacks do
 * nothing.
 */
package com.autonavi.xmgd.middleware.ui;

import android.util.Log;

import com.autonavi.xmgd.middleware.utility.MultiFingerTranslateAction;

class MultiFingerMoveLogger implements MultiFingerTranslateAction.IMultiFingerMoveListener {

	@Override
	public void onMove(int pointer, int direction) {
		Log.i("test","direction = "+direction);
	}

	@Override
	public void onMultiFingerDown() {
		
	}

	@Override
	public void onMultiFingerMove() {			
	}

	@Override
	public void onMultiFingerUp() {
	}
	
	MultiFingerMoveLogger(MapView mapView) {
		this.mapView = mapView;
	}
	
	/**
	 * Held for the caller but not read by the methods here.
	 */
	final MapView mapView;
	
}
