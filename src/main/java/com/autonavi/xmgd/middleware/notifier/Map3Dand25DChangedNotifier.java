/*
 * Broadcasts a Boolean telling listeners whether real 3D map data is available at the current
 * position. It recomputes the value whenever the map center changes with an Integer payload or a
 * NavigateNotifier event arrives with mType 2. It subscribes to both sources in the constructor
 * and unsubscribes in destroy.
 */
package com.autonavi.xmgd.middleware.notifier;

import com.meltadex.mek.Const;
import com.meltadex.mek.MapEngine;

public class Map3Dand25DChangedNotifier extends Notifier implements Notifier.IEventListener {

	/**
	 * 生命周期范围内的static成员
	 */
	private static Map3Dand25DChangedNotifier instance = null;

	/**
	 * 生命周期范围内的public static method
	 */
	public synchronized static Map3Dand25DChangedNotifier getNotifier() {
		if (instance == null) {
			instance = new Map3Dand25DChangedNotifier();
		}
		return instance;
	}

	/**
	 * 生命周期范围内的private constructor
	 */
	private Map3Dand25DChangedNotifier() {
		super();

		MapCenterChangedNotifier.getNotifier().addListener(this);
		
		NavigateNotifier.getNotifier().addListener(this);
	}

	@Override
	public void destroy() {
		super.destroy();

		MapCenterChangedNotifier.getNotifier().removeListener(this);
		
		NavigateNotifier.getNotifier().removeListener(this);
		
		instance = null;
	}

	/**
	 * 生命周期范围内的private method
	 */
    private boolean existReal3dData(){
    	int mapMode = MapEngine.MEK_GetParam(Const.GD_MAP_MODE);
    	int bRtn = 0;
    	// Block data is only queried in map mode 2; in any other mode the result is false.
    	if(2 == mapMode){
    		bRtn = MapEngine.MEK_GetParam(Const.GD_MAP_BLOCK);
    	}
    	
        return (0 !=bRtn); 
    }

	/**
	 * public method
	 */
    @Override
    public void onEventOccured(Notifier notifier, Object param) {
    	if(notifier instanceof NavigateNotifier){
    		// Only mType 2 events from the navigation notifier lead to a recheck; other navigation
    		// events are ignored.
    		if ((param instanceof NotifierParam) && (((NotifierParam)param).mType == 2)) {
    			// The boolean result is autoboxed, so listeners receive a Boolean.
    			trigger(existReal3dData());
            }
    	}
    	else if((notifier instanceof MapCenterChangedNotifier)&&(param instanceof Integer)){
	    	trigger(existReal3dData());
    	}
    }
}
