/*
 * Shared base for the navigation drivers. It owns one NavigateInfo snapshot that subclasses refill
 * from the map engine on each step through fillCarInfo, fillDogObject and fillGuidePost, and reset
 * with zeroNavigateInfo. Subclasses supply start, stop and getSpeed, and fillCarInfo calls
 * getSpeed, so that value must be current when it runs.
 */
package com.autonavi.xmgd.middleware.map;

import com.autonavi.xmgd.middleware.utility.Timer;
import com.meltadex.dog50.ASESEARCHCOND;
import com.meltadex.mek.CARINFO;
import com.meltadex.mek.GUIDEPOST;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.NAVISOUND;
import com.meltadex.mek.ROADNODE;
import com.meltadex.mek.wrapperGUIDEPOST;

import java.io.Serializable;

/**
 * 模拟导航和GPS导航的抽象基类, 定义了基本的数据
 */
public abstract class BaseNavigate {

    public static interface INavigateListener {
        void onStart();

        void onRunning(final NavigateInfo info);

        void onPause();

        void onResume();

        void onCompleted();

        void onStop();

        void onRepeat(int archorIndex);
        
        void onAdminChanged(int nOldAdminCode, int nNewAdminCode);
    }

    /**
     * A single mutable snapshot reused for every update; its final fields are zeroed and refilled
     * in place, so a listener that keeps a reference sees later changes.
     */
    public static final class NavigateInfo implements Serializable {
        public final ROADNODE mRoadNode = new ROADNODE();
        public final NAVISOUND mNaviSound = new NAVISOUND();
        public byte[] mNaviSoundText;
        public int mSpeed, mAngle, mGaoLonE6, mGaoLatE6;
        public final DogObject mDogObject = new DogObject();
        public GUIDEPOST[] mGuidePost;
        public boolean mNeedRedrawMap;

    }

    protected boolean mDebug, mLowEnergy;
    protected INavigateListener mLazyListener;
    protected INavigateListener mListener; 
    protected Timer mTimer;
    protected PathObject mPathObject;
    protected NavigateInfo mNavigateInfo = new NavigateInfo();
    
    protected final byte[] mSoundBuf = new byte[500];
    protected ASESEARCHCOND mDogCondition = new ASESEARCHCOND();
    
    private CARINFO carInfo = new CARINFO();
    private final wrapperGUIDEPOST guidePostWrapper = new wrapperGUIDEPOST();

    /**
     * Both listener fields start at the same default bound to this instance, so neither is null
     * until a subclass replaces them.
     */
    protected BaseNavigate() {
        mLazyListener = new DefaultNavigateListener(this);
        mListener = mLazyListener;
    }

    public abstract boolean stop();

    public abstract boolean start(PathObject pathObject,
            INavigateListener listener, int interval);

    protected abstract int getSpeed();

    /**
     * mNeedRedrawMap is set to true so the first update after a reset redraws the map.
     */
    protected final void zeroNavigateInfo() {
        mNavigateInfo.mRoadNode.zero();
        mNavigateInfo.mNaviSound.zero();
        mNavigateInfo.mNaviSoundText = null;

        mNavigateInfo.mSpeed = 0;
        mNavigateInfo.mAngle = 0;
        mNavigateInfo.mGaoLonE6 = 0;
        mNavigateInfo.mGaoLatE6 = 0;

        mNavigateInfo.mDogObject.zero();
        mNavigateInfo.mGuidePost = null;
        mNavigateInfo.mNeedRedrawMap = true;

    }

    protected final void fillCarInfo() {
        MapEngine.MEK_GetCarInfo(carInfo);
        mNavigateInfo.mAngle = carInfo.lAngle;
        mNavigateInfo.mGaoLonE6 = carInfo.lLon;
        mNavigateInfo.mGaoLatE6 = carInfo.lLat;
        // Speed comes from the subclass, not from the engine's car record.
        mNavigateInfo.mSpeed = getSpeed();
    }

    /**
     * All three searches use one condition built from the given speed and the engine's current car
     * angle and position. The first two hit DogObject's condition cache, so only one engine search
     * runs for them.
     */
    protected final void fillDogObject(int speed) {
        MapEngine.MEK_GetCarInfo(carInfo);

        mDogCondition.usSpeed = speed;
        mDogCondition.usAngle = carInfo.lAngle;
        mDogCondition.lLon = carInfo.lLon;
        mDogCondition.lLat = carInfo.lLat;

        mNavigateInfo.mDogObject.searchDogList(mDogCondition); // Search dog list.
        mNavigateInfo.mDogObject.searchSoundableDog(mDogCondition); // Search soundable dog.
        mNavigateInfo.mDogObject.searchUserData(mDogCondition);
    }

    protected final void fillGuidePost() {
        // Cleared first so a value left from an earlier call can't be taken as this call's result;
        // only a positive return counts as a guide post being present.
        guidePostWrapper.guidepost = null;
        if (MapEngine.MEK_GetGuidePost(guidePostWrapper) > 0) {
            mNavigateInfo.mGuidePost = guidePostWrapper.guidepost;
        } else {
            mNavigateInfo.mGuidePost = null;
        }
    }
    
}
