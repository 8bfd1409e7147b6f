/*
 * Singleton that turns LbsService callbacks into Notifier events. Each event reuses one
 * NotifierParam with mType 0 for a location fix, 1 for satellites and 2 for a status change. The
 * mock mode loads a file through MockGps, unregisters from the real service, reports provider 2
 * status 2 and starts mockTimer. disconnectMock reverses those steps. The last reported provider
 * and status are kept in statusValues for isCurrentGpsValid.
 */
package com.autonavi.xmgd.middleware.notifier;

import android.content.Context;
import android.location.LocationProvider;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.utility.LbsService;
import com.autonavi.xmgd.middleware.utility.MockGps;
import com.autonavi.xmgd.middleware.utility.Timer;
import com.meltadex.mek.GPSINFO;

public class LocationNotifier extends Notifier implements
        LbsService.ILbsListener{

    public final class LocationUpdate {
        public GPSINFO mGpsInfo;
        public int mProvider;
        public boolean mIsGaoCoordinate;
        
        public LocationUpdate() {
            super();
        }
    }
    
    /**
     * Holds the loaded mock track; getMockStartPoint, getMockEndPoint and connectMock read its
     * first and last fixes.
     */
    MockGps mockGps = new MockGps();
    
    // *****************************************
    // 生命周期范围内的static成员
    // *****************************************
    private static LocationNotifier instance = null;

    public synchronized static LocationNotifier getNotifier() {
        if (instance == null) {
            instance = new LocationNotifier();
        }
        return instance;
    }

    // *****************************************
    // 生命周期范围内的数据成员
    // *****************************************
    private boolean mockConnected;

    // *****************************************
    // 临时变量,不具有上下文关联性
    // *****************************************
    private NotifierParam param = new NotifierParam();
    /**
     * param, locationUpdate and statusValues are shared by every event, so a listener that needs a
     * value after its callback returns has to copy it, because the next event overwrites it.
     */
    private LocationUpdate locationUpdate = new LocationUpdate();
    private int[] statusValues = new int[2];
    /**
     * Mock ticks every 250 ms once started; its listener is built with this notifier.
     */
    private Timer mockTimer = new Timer(250L,new LocationTimerListener(this));

    // *****************************************
    // 生命周期范围内的static方法
    // *****************************************
    private LocationNotifier() {
        super();
        // Registration happens once in the constructor; connectMock and disconnectMock later swap
        // it off and on.
        LbsService.getService().registerListener(this);
    }

    @Override
    public void destroy() {
        super.destroy();

        if (mockConnected) {
            mockConnected = false;
            mockTimer.stop();
        }

        LbsService.getService().unregisterListener(this);
        // destroy unregisters and also frees the shared LbsService, so the service is not left
        // running after the notifier is gone.
        LbsService.getService().freeService();

        instance = null;
    }

    // *****************************************
    // 生命周期范围内的其他public method
    // *****************************************

    public GPSINFO getMockStartPoint(){
    	return mockGps.pullFirst();
    }

    public GPSINFO getMockEndPoint(){
    	return mockGps.pullLast();
    }

    public GPSINFO[] connectMock(String path){
    	GPSINFO[] gpsInfos = null;
    	// If loading fails, nothing changes and null is returned; otherwise the result holds the
    	// track's first and last fixes.
    	if (mockGps.loadMockFile(path)) {
    		mockConnected = true;
    		// Unregistering first keeps real fixes from mixing with mock fixes while the mock is
    		// running.
    		LbsService.getService().unregisterListener(this);
    		// Reports AVAILABLE on PROVIDER_MOCK, which makes isCurrentGpsValid return true while
    		// the mock runs.
    		onStatusChanged(PROVIDER_MOCK,LocationProvider.AVAILABLE);
    		// The sum is 5918, passed to start.
    		mockTimer.start(1313+4605);
    		gpsInfos = new GPSINFO[2];
    		gpsInfos[0] = mockGps.pullFirst();
    		gpsInfos[1] = mockGps.pullLast();
    	}
    	return gpsInfos;
    }
    
    public boolean disconnectMock(){
    	boolean result = false;
    	//disconnect the "stub lbs"
    	if (mockConnected) {
    		mockConnected = false;
    		mockTimer.stop();
    		// After the mock, the reported status is OUT_OF_SERVICE when the system GPS status is 0
    		// and TEMPORARILY_UNAVAILABLE otherwise.
    		onStatusChanged(PROVIDER_MOCK,
    				((App.getApp().getSystemGpsStatus() == 0)?(LocationProvider.OUT_OF_SERVICE)
    						:(LocationProvider.TEMPORARILY_UNAVAILABLE)));
    		//reconnect the origin lbs
    		LbsService.getService().registerListener(this);
    		result = true;
    	}
    	return result;
    }
    
    public boolean isConntectMock(){
    	return mockConnected;
    }
    
    public boolean connect(Context context) {
    	LbsService.getService().start(context);
        
        return true;
    }

    public boolean disconnect() {
        return LbsService.getService().stop();
    }

    /**
     * @param context
     * @return 1(有GPS) 2(有网络和经纬度) -1(没有网络) -2(请求失败)
     */
    public int requestMyLocation(Context context) {
        // A GPS status of AVAILABLE is checked first, so the network is only tried when GPS has no
        // usable status.
        if (LbsService.getService().getGpsStatus() == LocationProvider.AVAILABLE) {
            return 1;
        }
        if (App.getApp().getSystemNetworkGpsStatus() == 1) {
            return LbsService.getService().startUseNetwork(context) ?  2 : -2;
        }
        return -1;
    }
    
    public boolean isCurrentGpsValid() {
        // Tests only the last reported status, whichever provider sent it.
        return statusValues[1] == LocationProvider.AVAILABLE;
    }

    @Override
    public void onLocationUpdate(int nProvider, GPSINFO GpsInfo, boolean  bIsGaoCoordinate) {
    	param.mType = 0;
    	param.mObject = locationUpdate;
        locationUpdate.mProvider = nProvider;
        locationUpdate.mGpsInfo = GpsInfo;
        locationUpdate.mIsGaoCoordinate = bIsGaoCoordinate;
        // Once a fix arrives from PROVIDER_NETWORK while network positioning is running, network
        // positioning is stopped.
        if((PROVIDER_NETWORK == nProvider)&&LbsService.getService().isNetworlLbsStart()){
        	LbsService.getService().stopUseNetwork();
        }
        trigger(param);
    }
    
    @Override
    public void onSatellitesUpdate(Iterable obj) {
    	param.mType = 1;
    	param.mObject = obj;
        trigger(param);
    }

    @Override
    public void onStatusChanged(int nProvider, int nStatus) {
    	param.mType = 2;
    	// The shared array is set as the payload before it is filled, which is fine because
    	// listeners are only called afterward by trigger.
    	param.mObject = statusValues;
        statusValues[0] = nProvider;
        statusValues[1] = nStatus;
        trigger(param);
    }

}
