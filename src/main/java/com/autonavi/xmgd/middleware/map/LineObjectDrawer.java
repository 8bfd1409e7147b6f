/*
 * Draws the engine's line objects in two passes over the same array. The first pass uses width and
 * colour slot 1. It draws tunnel-flagged lines dashed or double-stroked, and a stroke for ordinary
 * lines outside types 22 to 39 and 26. The second pass uses slot 0 and draws the main stroke for
 * each line by type, including railways and tunnels. Because the second pass runs after the first
 * has finished for every line, its strokes always lie on top of the first pass's strokes.
 */
package com.autonavi.xmgd.middleware.map;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.autonavi.xmgd.middleware.utility.GraphicCanvas;
import com.meltadex.mek.Const;
import com.meltadex.mek.LINEOBJECT;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.wrapperLINEOBJECT;

class LineObjectDrawer {
    private boolean antialias;
    
    public void setAntialias(boolean antialias) {
        this.antialias = antialias;
    }
    
    /**
     * 按照线类型绘制线
     * @param c
     * @param lines
     * @param rect
     */
    public void drawLines(Canvas c, wrapperLINEOBJECT lines, Rect rect) {
        
        // Missing or empty data draws nothing.
        if (lines == null || lines.lobj == null || lines.lobj.length <1) return;
        
        int dx = 0, dy = 0;
        if(rect != null) {
            dx = rect.left;
            dy = rect.top;
        } else {
            rect = new Rect();
        }
        LINEOBJECT[] lobj = lines.lobj;
        int aCntSize = lobj.length;
        // The scale level selects theme widths and colours for every line and switches tunnels to
        // dashes at level 9 and above.
        int scale = MapEngine.MEK_GetParam(Const.GD_SCALE_LEVEL);
        

        //先画隧道
        for (int i = 0; i < aCntSize; i++) {
            //隧道
            if( lobj[i].cZLevel != 0 ||
                (lobj[i].cZLevel == 0
                  && 0 == 0) ) {
                  
                  // The first pass takes width slot 1 for the line's type.
                  int width = ThemeObject.getWidth(scale, lobj[i].cType,1);
                  if (0 != 0) {
                      break;
                  }
                  // Type 21 is left out here; the second pass draws it as a railway.
                  if (lobj[i].cType != 21) {
                      //隧道
                      if ((lobj[i].cTypeDt & 0x0001) ==  0x0001)//1：隧道 2：地面
                      {
                          // Below level 9, a tunnel gets colour 1 at full width, then colour 0 two
                          // pixels narrower. For example, width 8 gives a 6px core with a 1px edge
                          // on each side.
                          if(scale >= 9) {
                              GraphicCanvas.drawSmoothDashPath(c, lobj[i].pPntArray, width, 0xff000000 | ThemeObject.getColor(scale, lobj[i].cType, 1), rect.left, rect.top);
                          }
                          else {
                              int c0 = 0xff000000 | ThemeObject.getColor(scale,lobj[i].cType,0);
                              int c1 = 0xff000000 | ThemeObject.getColor(scale,lobj[i].cType,1);
                              
                              GraphicCanvas.drawPath(c, lobj[i].pPntArray, width, c1, rect.left, rect.top, true);
                              
                              GraphicCanvas.drawPath(c, lobj[i].pPntArray, width - 2,c0,rect.left,rect.top,true);
                          }
                      }//end if
                      else if(lobj[i].cType != 26 && 
                              !(lobj[i].cType >= 22 
                                && lobj[i].cType <= 39) )
                      {
                          
                          // Non-tunnel lines outside type 26 and types 22 to 39 get a single
                          // colour-1 stroke here, which the second pass then covers.
                          int c0 = 0xff000000 | ThemeObject.getColor(scale, lobj[i].cType,0);
                          int c1 = 0xff000000 | ThemeObject.getColor(scale, lobj[i].cType,1);
                          
                          if(0 != 2
                                  && 0 != 1)
                          {
                              GraphicCanvas.drawSmoothPath(c,lobj[i].pPntArray,width,c1,rect.left,rect.top,antialias);
                          }
                      }
                  }
              }
        }
        
        lobj = lines.lobj;
        //立交桥
        for (int i = 0; i < aCntSize; i++) {
            if( lobj[i].cZLevel != 0 ||
                (lobj[i].cZLevel == 0
                      && 0 == 0) ) {
                      
                      // The second pass takes width slot 0 and fill colour 0 for the line's type.
                      int width = ThemeObject.getWidth(scale, lobj[i].cType,0);
                      int c0 = 0xff000000 | ThemeObject.getColor(scale, lobj[i].cType,0);
                      if (0 != 0) {
                          width = 1;
                      }
                      
                      // Railways use fixed white and dark grey rather than theme colours.
                      if (lobj[i].cType == 21){
                          GraphicCanvas.drawSmoothRailway(c,lobj[i].pPntArray,width, 0xffffffff, 0xff323232, rect.left, rect.top);
                      }
                      else if(lobj[i].cType != 26) {
                          if((lobj[i].cTypeDt & 0x0004) != 0 && 0 == 1)
                          {
                              //绘制建议避让区段（繁忙）
                              int nOperaColor = 0xff000000 | ThemeObject.getColor(scale, ThemeObject.OPERA_AVOIDROAD, 0);
                              GraphicCanvas.drawPath(c,lobj[i].pPntArray,width,nOperaColor,rect.left,rect.top,true);
                          }
                          else if((lobj[i].cTypeDt & 0x0002) != 2  
                                  || 0 != 1)
                          {
                              
                              // Tunnel lines are dashed at level 9 and above, otherwise solid in
                              // colour 0, on top of their first-pass stroke.
                              if ((lobj[i].cTypeDt & 0x0001) ==0x0001) {//1：隧道 2：地面
                                  //高架桥
                                  if(scale >= 9) {
                                      GraphicCanvas.drawSmoothDashPath(c, lobj[i].pPntArray, width, 0xff000000 | ThemeObject.getColor(scale, lobj[i].cType, 0), rect.left, rect.top);
                                  }
                                  else {
                                      int c1 = 0xff000000 | ThemeObject.getColor(scale,lobj[i].cType,0);
                                      GraphicCanvas.drawPath(c, lobj[i].pPntArray, width, c1, rect.left, rect.top, true);
                                  }
                              }
                              else {
                                  
                                  // Non-tunnel lines: types 22, 32, 33, 36 and 38 get a solid
                                  // path, 24 and 39 a dashed path, and type 27 nothing at scale 2.
                                  if(lobj[i].cType == 22) {
                                      GraphicCanvas.drawPath(c,lobj[i].pPntArray,width,c0,rect.left,rect.top,true);
                                  }
                                  else if(lobj[i].cType == 24) {	                                          
                                      int c1 = 0xff000000 | ThemeObject.getColor(scale,lobj[i].cType,0);
                                      GraphicCanvas.drawSmoothDashPath(c,lobj[i].pPntArray,width,c1,rect.left,rect.top);
                                  }
                                  else if (lobj[i].cType == 32){
                                      GraphicCanvas.drawPath(c,lobj[i].pPntArray,width,c0,rect.left,rect.top,true);
                                  }
                                  else if (lobj[i].cType == 33){//高速公路
                                      GraphicCanvas.drawPath(c,lobj[i].pPntArray,width,c0,rect.left,rect.top,true);
                                  }
                                  else if (lobj[i].cType == 36){//分道
                                      GraphicCanvas.drawPath(c,lobj[i].pPntArray,width,c0,rect.left,rect.top,true);
                                  }
                                  else if (lobj[i].cType == 38){//国道
                                      GraphicCanvas.drawPath(c,lobj[i].pPntArray,width,c0,rect.left,rect.top,true);
                                  } else if (lobj[i].cType == 39){ //快速路
                                      int c1 = 0xff000000 | ThemeObject.getColor(scale, lobj[i].cType, 0);
                                      GraphicCanvas.drawSmoothDashPath(c,lobj[i].pPntArray,width,c1,rect.left,rect.top);										
                                  } else if (lobj[i].cType == 27 && scale == 2) {//步行道，此比例尺下不绘制
                                  } else {
                                      // Every other type gets a smooth path that follows the
                                      // antialias flag.
                                      int c1 = 0xff000000 | ThemeObject.getColor(scale,lobj[i].cType,0);
                                      GraphicCanvas.drawSmoothPath(c,lobj[i].pPntArray,width,c1,rect.left,rect.top,antialias);
                                  }
                              }									
                          }
                      }
                  }
        }
    }
}
