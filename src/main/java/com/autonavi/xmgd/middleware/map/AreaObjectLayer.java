/*
 * Holds the area polygons fetched from the map engine and passes them to an AreaObjectDrawer,
 * logging how long each step takes. readData replaces the held data, and draw paints whatever the
 * last read left.
 */
package com.autonavi.xmgd.middleware.map;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;

import com.meltadex.mek.MapEngine;
import com.meltadex.mek.wrapperAREAOBJECT;

//区画层， 用于处理区画的显示逻辑
class AreaObjectLayer {

    
    //区画数据，用于地图引擎返回区画数据
    private wrapperAREAOBJECT areaData;
    //区画绘制类，用于绘制区画
    private AreaObjectDrawer areaDrawer;

    public AreaObjectLayer() {
        areaData = new wrapperAREAOBJECT();
        areaDrawer = new AreaObjectDrawer();
        areaDrawer.setAntialias(true);
    }
    
    //读取区画数据
    public boolean readData() {
        // Cleared first, so if the engine fills nothing, draw sees null and paints no stale areas.
        areaData.aobjs = null;
        long begint = SystemClock.currentThreadTimeMillis();
        
        int aCntSize = MapEngine.MEK_GetAreaObject(areaData);
        
        long elapse = (SystemClock.currentThreadTimeMillis() - begint);
        Log.i("read", "area count=" + aCntSize + "," + elapse + " ms");
        
        // True only when the engine reports at least one area.
        return aCntSize > 0;
    }
    
    //绘制区画
    void draw(Canvas c, Rect rect) {
        // Timing uses the calling thread's CPU time, not wall-clock time.
        long begint = SystemClock.currentThreadTimeMillis();
        
        areaDrawer.drawAreas(c, areaData, rect);
        long elapse = (SystemClock.currentThreadTimeMillis() - begint);
        Log.i("read", "draw area=" + elapse + " ms");
    }

}
