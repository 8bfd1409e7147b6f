/*
 * Tracks the map scale level, keeps MapEngine's GD_SCALE_LEVEL in step with it, and draws the
 * level as text. create must be called before use: it registers for view and day/night
 * notifications and reads the current level from the engine. In view mode 2 the level may not drop
 * below 9. Entering that mode saves the level and raises it if needed, and leaving it restores the
 * saved level. Zooming changes the cached level and writes it to the engine, so the cache and the
 * engine stay equal only while every change goes through this object.
 */
package com.autonavi.xmgd.middleware.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.autonavi.xmgd.middleware.notifier.DayNightNotifier;
import com.autonavi.xmgd.middleware.notifier.MapViewChangedNotifier;
import com.autonavi.xmgd.middleware.notifier.Notifier;
import com.autonavi.xmgd.middleware.utility.GraphicCanvas;
import com.meltadex.mek.Const;
import com.meltadex.mek.MapEngine;

public class ScaleObject implements Notifier.IEventListener {
    private int mScaleLevel;
    private int mViewMode;
    private int mSavedScaleLevel;
    private boolean mNightMode;
    /**
     * This is the lowest scale level allowed while the view mode is 2.
     */
    private final int mMinLevel = 9;
    
    public ScaleObject() {        
    }

    public ScaleObject create(int viewMode) {
        MapViewChangedNotifier.getNotifier().addListener(this);
        DayNightNotifier.getNotifier().addListener(this);
        
        mScaleLevel = MapEngine.MEK_GetParam(Const.GD_SCALE_LEVEL);
        mViewMode = viewMode;
        
        // A level already below the minimum is clamped when the object is created in view mode 2;
        // for example, 5 becomes 9.
        if (mViewMode == 2) {
            mScaleLevel = Math.max(mScaleLevel, mMinLevel);
            MapEngine.MEK_SetParam(Const.GD_SCALE_LEVEL, mScaleLevel);            
        }
        
        // -1 means no level has been saved yet, so leaving view mode 2 restores nothing.
        mSavedScaleLevel = -1;
        
        return this;
    }

    public void destroy() {
        MapViewChangedNotifier.getNotifier().removeListener(this);
        DayNightNotifier.getNotifier().removeListener(this);
    }
    
    public boolean zoomIn(MapObject mapObject) {
        if (canZoomIn(mapObject) == true) {
            // The level is incremented before it is written, so 11 becomes 12, the highest level
            // canZoomIn allows.
            MapEngine.MEK_SetParam(Const.GD_SCALE_LEVEL, ++mScaleLevel);

            return true;
        }

        return false;
    }

    /**
     * 可否放大
     */
    public boolean canZoomIn(MapObject mapObject) {
        return mScaleLevel < 12;
    }

    /**
     * 缩小地图
     */
    public boolean zoomOut(MapObject mapObject) {
        if (canZoomOut(mapObject) == true) {
            MapEngine.MEK_SetParam(Const.GD_SCALE_LEVEL, --mScaleLevel);
            
            return true;
        }

        return false;
    }

    public boolean canZoomOut(MapObject mapObject) {
        // Zooming out stops at 9 in view mode 2 and at 0 in other modes.
        return mViewMode == 2 ? mScaleLevel > mMinLevel : mScaleLevel > 0; 
    }

    void draw(Canvas canvas, Rect drawRect) {
        int color = mNightMode ? Color.BLUE : Color.WHITE;
        // The text is drawn 8 pixels from the left and 68 pixels above the bottom of drawRect, in
        // blue at night and white by day.
        GraphicCanvas.drawText(canvas, "比例尺:" + mScaleLevel, 8,
                drawRect.height() - 68, color, 22, 0, true);
    }
    
    private int compareViewMode(int preViewMode, int currViewMode) {
        // Returns 1 when entering view mode 2, -1 when leaving it, and 0 for a change between
        // other modes or no change.
        if (preViewMode == 2
                && currViewMode != 2) {
            // Leaving view mode 2
            return -1;
        } else if (preViewMode != 2
                && currViewMode == 2) {
            // Entering view mode 2
            return 1;
        }
        
        return 0;
    }

    @Override
    public void onEventOccured(Notifier notifier, Object obj) {
        if (notifier instanceof MapViewChangedNotifier) {
            if (obj instanceof MapObject) {
                MapObject mapObject = (MapObject) obj;
                int viewMode = mapObject.getViewMode();
                int result = compareViewMode(mViewMode, viewMode);
                
                if (result == 1) {
                    // Entering view mode 2
                    
                    mSavedScaleLevel = mScaleLevel;
                    
                    // For example, level 5 is saved and raised to 9, and leaving view mode 2 later
                    // restores 5. A level already at 9 or above is saved but kept.
                    if (mScaleLevel < mMinLevel) {
                        mScaleLevel = mMinLevel;
                        
                        MapEngine.MEK_SetParam(Const.GD_SCALE_LEVEL, mScaleLevel);
                    }
                } else if (result == -1) {
                    // Leaving view mode 2
                    
                    if (mSavedScaleLevel > -1) {
                        // Restore the saved scale level.
                        
                        mScaleLevel = mSavedScaleLevel;
                        MapEngine.MEK_SetParam(Const.GD_SCALE_LEVEL, mScaleLevel);                        
                    }
                }
                
                mViewMode = viewMode;   // Modified the view mode.
            }
        } else if (notifier instanceof DayNightNotifier) {
            if (obj instanceof Integer) {
                // A day/night value of 0 selects night mode; any other integer selects day.
                mNightMode = ((Integer) obj).intValue() == 0;
            }
        }
    }    
}
