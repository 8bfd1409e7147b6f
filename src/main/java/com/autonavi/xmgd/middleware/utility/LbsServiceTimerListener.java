/*
 * Relays every timer tick to the wrapped GPS provider, which then refreshes its fix state on each
 * onTimer call.
 */
package com.autonavi.xmgd.middleware.utility;

// 保存计时器监听器
class LbsServiceTimerListener implements Timer.ITimerListener {
	// LbsService 对象,用于计时器触发后向该对象的成员转发事件
	final LbsService.GpsLocationProvider lbsService;
	
	// 构造方法
	LbsServiceTimerListener(LbsService.GpsLocationProvider service) {
		lbsService = service;
	}
	
	@Override
	public void onTimer() {
		lbsService.updateFixState();
	}
}
