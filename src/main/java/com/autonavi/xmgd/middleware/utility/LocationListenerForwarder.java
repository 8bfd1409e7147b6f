/*
 * Acts as the Android LocationListener for the GPS provider. Each of the four callbacks writes an
 * info log line under the tag LocationListener. It then passes its arguments unchanged to the
 * provider method of the same name.
 */
package com.autonavi.xmgd.middleware.utility;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

//　保存 LocationListener 对象
class LocationListenerForwarder implements LocationListener {
	// LbsService 对象,用于监听器触发后向该对象的成员转发事件
	final LbsService.GpsLocationProvider lbsService;
	
	// 构造方法
	LocationListenerForwarder(LbsService.GpsLocationProvider service) {
		lbsService = service;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		Log.i("LocationListener", "onLocationChanged");
		lbsService.onLocationChanged(location);
	}

	
	@Override
	public void onProviderDisabled(String provider) {
		Log.i("LocationListener", "onProviderDisabled");
		lbsService.onProviderDisabled(provider);
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.i("LocationListener", "onProviderEnabled");
		lbsService.onProviderEnabled(provider);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.i("LocationListener", "onStatusChanged"); 
		// Only the callback name is logged; the provider name, status code and extras are
		// forwarded but never written to the log.
		lbsService.onStatusChanged(provider, status, extras);
	}
}
