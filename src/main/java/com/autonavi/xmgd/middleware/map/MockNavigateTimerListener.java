/*
 * Forwards each tick of a Timer to the MockNavigate it was built with, by calling doTimer.
 */
package com.autonavi.xmgd.middleware.map;

import com.autonavi.xmgd.middleware.utility.Timer;

class MockNavigateTimerListener implements Timer.ITimerListener {
    
    //数据成员，外部类实例
    final MockNavigate navigate;
    
    /**
     * The instance is fixed at construction and used for every tick.
     */
    MockNavigateTimerListener(MockNavigate navigate) {
        this.navigate = navigate;
    }

    @Override
    public void onTimer() {        
        navigate.doTimer();
    }

}
