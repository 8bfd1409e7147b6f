/*
 * Caches dog-engine search results for one condition. A search runs only when the condition
 * differs from the last one; it clears the old results and converts each hit's position to screen
 * coordinates through the map engine. searchDogList and searchSoundableDog share that cache.
 * searchUserData queries on every call and fills its own wrapper, POI and sound buffer.
 */
package com.autonavi.xmgd.middleware.map;

import android.util.Log;

import com.autonavi.xmgd.middleware.utility.Tool;
import com.meltadex.dog50.ASESAFEDATA;
import com.meltadex.dog50.ASESEARCHCOND;
import com.meltadex.dog50.ASEUSERPOI;
import com.meltadex.dog50.DogEngine50;
import com.meltadex.dog50.wrapperASESAFEDATA;
import com.meltadex.dog50.wrapperASEUSERPOI;
import com.meltadex.mek.MapEngine;

import java.io.Serializable;

public final class DogObject implements Serializable {

    private static final long serialVersionUID = 4900166056129993051L;

    private wrapperASESAFEDATA safeDataWrapper = new wrapperASESAFEDATA();

    private ASESAFEDATA soundableSafeData = new ASESAFEDATA();

    private int searchResultCount;

    private ASESEARCHCOND lastCondition = new ASESEARCHCOND();
    
    private int[] screenXBuf = new int[1];
    
    private int[] screenYBuf = new int[1];
    
    private int[] lonBuf = new int[1];
    
    private int[] latBuf = new int[1];

    public ASESAFEDATA[] getMapDogList() {
        return safeDataWrapper.wrapper;
    }

    /**
     * Returns null when the search left no sound text.
     */
    public ASESAFEDATA getSoundableDog() {
        if(soundableSafeData.szSound.buffer != null)
            Log.i("dog", "getSoundableDog: " + Tool.getString(soundableSafeData.szSound.buffer));
        return soundableSafeData.szSound.buffer != null ? soundableSafeData
                : null;
    }

    private wrapperASEUSERPOI userDataWrapper = new wrapperASEUSERPOI();
    
    private ASEUSERPOI userPoi = new ASEUSERPOI();
    
    private byte[] userSoundBuf = new byte[500];
    
    public ASEUSERPOI[] getUserDogList(){
    	return userDataWrapper.wrapper; 	
    }
    
    /**
     * Returns the shared sound buffer, which the next searchUserData overwrites, or null when its
     * first byte is 0.
     */
    public byte[] getUserSoundableDog(ASEUSERPOI poi){
    	poi.myCopy(userPoi);
    	return userSoundBuf[0]==0?null:userSoundBuf;
    }

    ASESAFEDATA[] searchDogList(ASESEARCHCOND condition) {
        ASESAFEDATA[] list = null;
        if (condition != null) {
            execute(condition);
            list = safeDataWrapper.wrapper;
        }
        return list;
    }

    ASESAFEDATA searchSoundableDog(ASESEARCHCOND condition) {
        ASESAFEDATA dog = null;
        if (condition == null) {
            dog = null;
        } else {
            execute(condition);
            dog = soundableSafeData;
        }
        return dog;
    }
    
    /**
     * The wrapper, POI and first sound byte are reset first, so a search that fills nothing reads
     * as empty rather than as the previous result.
     */
    int searchUserData(ASESEARCHCOND condition) {
    	userDataWrapper.wrapper = null;
    	userPoi.zero();
    	userSoundBuf[0] = 0;
        return DogEngine50.ASE_SearchUserData(condition, userDataWrapper, userSoundBuf, userPoi);
    }

    /**
     * lastCondition is left unchanged, so a later search with the same condition skips the engine
     * and returns these cleared results.
     */
    final void zero() {
        safeDataWrapper.zero();
        soundableSafeData.zero();
        searchResultCount = 0;
    }

    /**
     * Writes the screen position into the data object itself, using one-element arrays as the
     * engine's out parameters.
     */
    private void convertToScreen(ASESAFEDATA data) {
        lonBuf[0] = data.lCamXLon;
    	latBuf[0] = data.lCamYLat;
    	MapEngine.MEK_ConvertCoord(1, screenXBuf, screenYBuf, lonBuf, latBuf);
    	data.lScrX = screenXBuf[0];
    	data.lScrY = screenYBuf[0];
    }

    private void execute(ASESEARCHCOND condition) {
        // Identical conditions reuse the stored results, which keeps the back-to-back searches in
        // BaseNavigate.fillDogObject to a single engine call.
        if (!lastCondition.isSame(condition)) {
            lastCondition.copy(condition);

            zero();

            searchResultCount = DogEngine50.ASE_SearchInDataWithString(
                    lastCondition, soundableSafeData, safeDataWrapper);
            if(soundableSafeData.szSound.buffer != null)
            Log.i("dog", "execute: " + Tool.getString(soundableSafeData.szSound.buffer));
            // The soundable entry is converted even when the search filled nothing.
            convertToScreen(soundableSafeData);
            if (safeDataWrapper.wrapper != null) {
                for (final ASESAFEDATA data : safeDataWrapper.wrapper) {
                    convertToScreen(data);
                    switch (data.ucKind) {
                        default:
                            break;
                    }
                }
            }
        }

    }
}
