/*
 * Hands every tick of a Timer to the RealNavigate object given at construction by calling its
 * doTimer method.
 */
package com.autonavi.xmgd.middleware.map;

import com.autonavi.xmgd.middleware.utility.Timer;

class RealNavigateTimerListener implements Timer.ITimerListener {

    private final RealNavigate navigate;

    RealNavigateTimerListener(RealNavigate navigate) {
        super();
        this.navigate = navigate;
    }

    @Override
	public void onTimer() {
    	navigate.doTimer();
    }
    
}
