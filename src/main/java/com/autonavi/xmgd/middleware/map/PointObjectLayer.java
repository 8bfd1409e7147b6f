/*
 * Holds the POI data fetched from the map engine and passes it to a PoiLabelRenderer set to
 * antialiased, high-quality drawing. Both steps log their duration. readData replaces the held
 * data, and draw paints whatever the last read left.
 */
package com.autonavi.xmgd.middleware.map;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;

import com.meltadex.mek.MapEngine;
import com.meltadex.mek.wrapperPOINTOBJECT;

class PointObjectLayer {
    
    private wrapperPOINTOBJECT pointData;//点画数据，用于地图引擎返回点画数据
    private PoiLabelRenderer pointDrawer;//点画绘制类，用于绘制点画

    public PointObjectLayer() {
        pointDrawer = new PoiLabelRenderer();
        pointData = new wrapperPOINTOBJECT();
        pointDrawer.setAntialias(true);
        pointDrawer.setHighQuality(true);
    }
    
    //读取点画数据
    public boolean readData() {
        // Cleared first, so an engine call that fills nothing leaves null instead of the previous
        // frame's points.
        pointData.ptobj = null;
        long begint = SystemClock.currentThreadTimeMillis();
        
        int pCntSize = MapEngine.MEK_GetPointObject(pointData);
        
        long elapse = (SystemClock.currentThreadTimeMillis() - begint);
        Log.i("read", "poi count=" + pCntSize + "," + elapse + " ms");
        
        // True only when the engine reports at least one point.
        return pCntSize > 0;
    }
    
    //绘制点画
    void draw(Canvas c, Rect rect) {
        // Timing uses the calling thread's CPU time, not wall-clock time.
        long begint = SystemClock.currentThreadTimeMillis();
        
        pointDrawer.drawPointObjects(c, pointData, rect);
        long elapse = (SystemClock.currentThreadTimeMillis() - begint);
        Log.i("read", "draw poi=" + elapse + " ms");
    }

}
