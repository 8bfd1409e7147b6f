/*
 * Holds the line objects fetched from the map engine and passes them to a LineObjectDrawer,
 * logging the time of each step. readData replaces the held data, and draw paints whatever the
 * last read left.
 */
package com.autonavi.xmgd.middleware.map;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;

import com.meltadex.mek.MapEngine;
import com.meltadex.mek.wrapperLINEOBJECT;

//线层， 用于处理线的显示逻辑
class LineObjectLayer {
    
    private wrapperLINEOBJECT lineData;//线数据，用于地图引擎返回线数据
    private LineObjectDrawer lineDrawer;//线绘制类，用于绘制线

    public LineObjectLayer() {
        lineData = new wrapperLINEOBJECT();
        lineDrawer = new LineObjectDrawer();
        lineDrawer.setAntialias(true);
    }
    
    //读取线数据
    public boolean readData() {
        // Cleared first, so an engine call that fills nothing leaves null and draw paints nothing.
        lineData.lobj = null;
        long begint = SystemClock.currentThreadTimeMillis();
        
        int lCntSize = MapEngine.MEK_GetLineObject(lineData);
        
        long elapse = (SystemClock.currentThreadTimeMillis() - begint);
        Log.i("read", "line count=" + lCntSize + "," + elapse + " ms");
        // True only when the engine reports at least one line.
        return lCntSize > 0;
    }
    
    //绘制线
    void draw(Canvas c, Rect rect) {
        // Timing uses the calling thread's CPU time, not wall-clock time.
        long begint = SystemClock.currentThreadTimeMillis();
        
        lineDrawer.drawLines(c, lineData, rect);
        long elapse = (SystemClock.currentThreadTimeMillis() - begint);
        Log.i("read", "draw line=" + elapse + " ms");
    }
}
