/*
 * Fills each area polygon in a theme colour chosen by its type. At scale levels 0 and 1, it also
 * outlines every area except type 2. Antialiasing follows the flag given to setAntialias before
 * drawing.
 */
package com.autonavi.xmgd.middleware.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.autonavi.xmgd.middleware.utility.GraphicCanvas;
import com.meltadex.mek.AREAOBJECT;
import com.meltadex.mek.Const;
import com.meltadex.mek.MAPPOINT;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.wrapperAREAOBJECT;

// 区画绘制类，此类支持抗据齿
class AreaObjectDrawer {
    private boolean antialias;

    public void setAntialias(boolean antialias) {
        this.antialias = antialias;
    }
    
    /**
     * 按照区画类型绘制区画，效果是填充区画，如置空背景，建筑物等。
     * @param c
     * @param areaData
     * @param rect
     */
    public void drawAreas(Canvas c, wrapperAREAOBJECT areaData, Rect rect) {
        // Missing or empty data draws nothing and skips the scale query.
        if (areaData == null || areaData.aobjs == null || areaData.aobjs.length <1) return;
        
        // The scale level selects the theme colour set and decides whether outlines are drawn.
        int scale = MapEngine.MEK_GetParam(Const.GD_SCALE_LEVEL);
        final int areaColorNum = 4;
        int[] areaColors=new int[areaColorNum];

        AREAOBJECT[] areas = areaData.aobjs;
        int aCntSize = areas.length;
        
        final int polygonNum = 2;
        MAPPOINT polygonPoints[] = new MAPPOINT[polygonNum];
        for(int j=0; j<polygonNum; j++) {
            polygonPoints[j] = new MAPPOINT();
        }
        
        polygonPoints[0].x = 100;
        polygonPoints[0].y = 100;
        
        polygonPoints[1].x = 400;
        polygonPoints[1].y = 100;
        
        // 区画颜色按类型索引：0背景 1行政区 2水系 3绿地
        areaColors[0] = 0xff000000 | ThemeObject.getColor(scale, ThemeObject.AEA_BKGND, 0);
        areaColors[1] = 0xff000000 | ThemeObject.getColor(scale, ThemeObject.AEA_ADMIN, 0);
        areaColors[2] = 0xff000000 | ThemeObject.getColor(scale, ThemeObject.AEA_WATER, 0);
        areaColors[3] = 0xff000000 | ThemeObject.getColor(scale, ThemeObject.AEA_GREENBELT, 0);

        // A fresh Paint per call applies the current antialias flag.
        Paint paint;
        if(antialias) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        else {
            paint = new Paint();
        }
        
        // 绘制，使用fillPolygon接口
        paint.setStyle(Paint.Style.FILL);
        for(int i=0; i<aCntSize; i++) {
            // cType indexes areaColors directly, so it must lie in 0 to 3; any other value throws
            // ArrayIndexOutOfBoundsException.
            paint.setColor(areaColors[areas[i].cType]);
            // Polygon points are offset by the rectangle's top-left corner.
            GraphicCanvas.fillPolygon(c, areas[i].pPntArray, rect.left, rect.top, paint);
            
            
            // 绘制边线（水系除外）
            if(scale <= 1) {
                // The outline is 1px in the same colour as the fill.
                if (areas[i].cType != 2)  {
                    GraphicCanvas.drawPath(c, areas[i].pPntArray, 1, areaColors[areas[i].cType], rect.left, rect.top, true);
                }
            }
             
        }
        
        
    }
}
