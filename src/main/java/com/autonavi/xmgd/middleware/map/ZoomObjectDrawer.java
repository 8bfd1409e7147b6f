/*
 * Draws the enlarged junction view that the map engine supplies as a ZOOMOBJECT. When the object's
 * flag is 0, it paints a theme background and then renders vector roads, the route path, labels,
 * the guide arrow and the car itself. Otherwise it fetches a background picture and an arrow
 * picture from the engine by number and scales both into the target rectangle. The decoded bitmaps
 * and their source rectangles are cached in fields keyed by the last picture and arrow numbers. As
 * a result, repeated frames for the same junction skip the engine fetch and decode.
 */
package com.autonavi.xmgd.middleware.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.utility.GraphicCanvas;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.meltadex.mek.Const;
import com.meltadex.mek.GUIDEARROW;
import com.meltadex.mek.MAPPOINT;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.ZOOMOBJECT;
import com.meltadex.mek.wrapperByteBuffer;
import com.meltadex.mek.wrapperIntegerBuffer;

//放大背景绘制类
public class ZoomObjectDrawer {
	
	/**
	 * Degree-to-radian factor used only by drawGuideArrow to place the arrowhead corners.
	 */
	private final double degToRad = 0.017444444444444446;
	/**
	 * Width at index 0 and height at index 1 of the cached background picture; drawing is skipped
	 * while either is 0.
	 */
	private int [] picSize;//zoom picture size
	/**
	 * Width and height of the arrow picture, written by MEK_GetBMPBuf2 through this array.
	 */
	private int [] arrowSize;//zoom arrow picture size
	/**
	 * Source rectangle inside picBitmap: either a copy of drawRect, or the whole bitmap when its
	 * size differs from bitmapRect.
	 */
	private Rect picRect;
	private Rect arrowRect;
	
	/**
	 * Picture number held in picBitmap; -1 matches no real number, so the first picture-mode draw
	 * always fetches.
	 */
	private int lastPicNo = -1;
	private wrapperByteBuffer picBuffer = new wrapperByteBuffer();
	/**
	 * Arrow number held in arrowBitmap, with the same -1 start as lastPicNo.
	 */
	private int lastArrowNo = -1;
	private wrapperIntegerBuffer arrowBuffer = new wrapperIntegerBuffer();
	
	private Bitmap picBitmap;
	private Bitmap arrowBitmap;
	
	/**
	 * One instance is reused for every car draw, so a frame allocates no new draw info.
	 */
	private CarObject.CarDrawInfo carDrawInfo = new CarObject.CarDrawInfo();
	private CarObject car;

	private PathObjectDrawer pathDrawer = new PathObjectDrawer();//路径绘制对象

	/**
	 * car may be null; the vector view then draws no car marker.
	 */
	public ZoomObjectDrawer(CarObject car)
	{
		picSize = new int[2];
		arrowSize = new int[2];
		picRect = new Rect();
		arrowRect = new Rect();

		pathDrawer .setAntialias(true);
		
		this.car = car;
		
	}
	
	/**
	 * drawRect is the on-screen target; bitmapRect is the size an engine picture must have for
	 * drawRect to serve as its source rectangle. drawOverlay runs last, so anything it adds lies
	 * over both modes.
	 */
	public void drawZoomObject(Canvas c,ZOOMOBJECT zoom,Rect drawRect,Rect bitmapRect)
	{
		if(zoom.lFlag==0)//矢量图
		{
			// The scale level doubles as the theme colour index; OR-ing 0xFF000000 forces a fully
			// opaque background.
			int nBkColor = MapEngine.MEK_GetParam(Const.GD_SCALE_LEVEL);
			nBkColor = 0xFF000000 | ThemeObject.getColor(nBkColor, ThemeObject.CSS_BKGND, 0);
			GraphicCanvas.fillRect(c, drawRect.left, drawRect.top,
					drawRect.width(), drawRect.height(), nBkColor);

			// Roads are drawn after the fill so they cover the background.
			drawZoomRoads(c, zoom, drawRect);
		}
		else//真实图片
		{
			drawZoomPictures(c, zoom, drawRect,bitmapRect);
		}	
		
		drawOverlay(c, zoom, drawRect);
	}
	
	private void drawOverlay(Canvas c,ZOOMOBJECT zoom,Rect drawRect)
	{
	
	}
	
	//绘制真实图片
	private void drawZoomPictures(Canvas c,ZOOMOBJECT zoom, Rect drawRect,Rect bitmapRect)
	{
			
		Paint paint = new Paint();
		boolean showZoomBmp = true;
		
		//optimize large number bmp rendering
		if(showZoomBmp)
		{

			// A fetch happens only when the picture number changes. lastPicNo is updated even when
			// ret is not 1, so a failed number is not retried, and the previous bitmap and sizes
			// stay in use.
			if(lastPicNo != zoom.lPicNo ) {
				lastPicNo = zoom.lPicNo;
				int ret = MapEngine.MEK_GetBMPBuf(0,
									zoom.lPicNo,
									zoom.lChinaRoadID,
									picBuffer);

				if(ret == 1) {
					picBitmap = Tool.loadBMP(picBuffer.buffer);
					picSize[0] = picBitmap.getWidth();
					picSize[1] = picBitmap.getHeight();
					
					// Example: bitmapRect 480x320 and a 480x320 picture keep picRect equal to
					// drawRect; an 800x480 picture gives picRect (0,0,800,480), so the whole image
					// is scaled into drawRect.
					picRect.set(drawRect);
					if(picSize[0]!=bitmapRect.width() || picSize[1]!=bitmapRect.height())
					{
						picRect.left = 0;
						picRect.top = 0;
						picRect.right = picSize[0] ;
						picRect.bottom = picSize[1] ;
					}								
					
				}
				Log.i("zoom", "mZoomPicID=" + lastPicNo + ",w=" + picSize[0]
				                                            + ",h=" + picSize[1]+",ret="+ret);

			}
			// Guards the frames before any picture has loaded successfully.
			if(null != picBitmap && picSize[0] > 0 && picSize[1] > 0) {
					GraphicCanvas.drawImage(c, picBitmap, picRect, drawRect, null);

			}
			
			//增加arrow 箭头zoom图 贴图
			if(lastArrowNo != zoom.lArrNo) {
								
				// The arrow uses the same change-only cache. MEK_GetBMPBuf2 fills arrowBuffer with
				// pixel ints and arrowSize with the dimensions, from which an ARGB_8888 bitmap is
				// built directly.
				lastArrowNo = zoom.lArrNo;
				//箭头zoom图
				int ret =MapEngine.MEK_GetBMPBuf2(0, zoom.lArrNo, zoom.lChinaRoadID, arrowBuffer, arrowSize,0);
				if(ret== 1){
					arrowBitmap = Bitmap.createBitmap(arrowBuffer.buffer, arrowSize[0], arrowSize[1],Bitmap.Config.ARGB_8888);
					
					arrowRect.set(drawRect);
					if(arrowSize[0] !=bitmapRect.width() || arrowSize[1]!=bitmapRect.height())
					{
						arrowRect.left = 0;
						arrowRect.top = 0;
						arrowRect.right = arrowSize[0];
						arrowRect.bottom = arrowSize[1];
					}	
				}
				Log.i("zoom", "mZoomArrowPicID=" + lastArrowNo + ",w=" + arrowSize[0] + ",h=" + arrowSize[1]+",ret="+ret);									
			}
			// The arrow is drawn after the picture, so it sits on top of it.
			if(arrowBuffer.buffer != null && arrowSize[0] > 0 && arrowSize[1] > 0) {
				GraphicCanvas.drawImage(c, arrowBitmap, arrowRect, drawRect, null);
			}
		}
	}
	
	/**
	 * Every road polyline is stroked in three passes: 10px in colour 1, 8px in colour 0, then 2px
	 * in the lane colour. All outlines are drawn before any fill, so at junctions the fills cover
	 * the neighbouring outlines and joined roads read as one surface.
	 */
	private void drawZoomRoads(Canvas c,ZOOMOBJECT zoom, Rect drawRect)
	{
		final int COLOR_NUM = 3;
		
		int[] nColor = new int[COLOR_NUM];
		// The scale level selects the theme colours used for roads, lanes and the guide arrow.
		int nColorIndex = MapEngine.MEK_GetParam(Const.GD_SCALE_LEVEL);

		//rgb颜色
		nColor[0] = 0xFF000000 | ThemeObject.getColor(nColorIndex, ThemeObject.CSS_ROAD, 0);
		nColor[1] = 0xFF000000 | ThemeObject.getColor(nColorIndex, ThemeObject.CSS_ROAD, 1);
		nColor[2] =0xFF000000 | ThemeObject.getColor(nColorIndex, ThemeObject.CSS_LANE, 0);

		Paint paint;
		Boolean bEnableAntiAlias=true;
		if(bEnableAntiAlias)
		{
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		else
		{
			paint = new Paint();
		}
		
		//绘制路
		//-----------------------描边--------------------
		final int edgeWidth0 = 10;
		final int edgeWidth = 8;
		final int edgeWidth1 = 2;

		paint.setStrokeWidth(edgeWidth0);
		paint.setColor(nColor[1]);
		for (int i = 0; i < zoom.lLineNum; i++) {
			GraphicCanvas.drawSmoothPath(c, zoom.pLine[i].pPntArray,
					edgeWidth0, nColor[1], drawRect.left, drawRect.top, true);
		}
		
		paint.setStrokeWidth(edgeWidth);
		paint.setColor(nColor[0]);
		for (int i = 0; i < zoom.lLineNum; i++) {
			GraphicCanvas.drawSmoothPath(c, zoom.pLine[i].pPntArray,
					edgeWidth, nColor[0], drawRect.left, drawRect.top, true);
		}

		//-----------------------画分隔线--------------------
		paint.setStrokeWidth(edgeWidth1);
		paint.setColor(nColor[2]);
		for (int i = 0; i < zoom.lLineNum; i++) {
			GraphicCanvas.drawSmoothPath(c, zoom.pLine[i].pPntArray,
					edgeWidth1, nColor[2], drawRect.left, drawRect.top, true);
					
		}
		

		// The engine's font value is converted by App.decomposeMEKFontSize; only its low 16 bits
		// become the text size.
		int size = MapEngine.MEK_GetParam(Const.GD_FONT_SIZE);
		size = App.decomposeMEKFontSize(size);

		int textalign = 0;

		if (textalign == 0) {
			paint.setTextAlign(Paint.Align.LEFT);
		} else if (textalign == 1) {
			paint.setTextAlign(Paint.Align.CENTER);
		} else {
			paint.setTextAlign(Paint.Align.RIGHT);
		}




		paint.setTextSize(size & 0x0000FFFF);

		//标志路名和电子眼，隧道等
		pathDrawer.drawPath(c,zoom.Path,drawRect);
		for (int i = 0; i < zoom.lPointNum; i++) {
			String str = Tool.getString(zoom.pPoint[i].szName);
			// Label positions are relative to drawRect, so they are shifted by its top-left corner
			// just like the line points.
			int px = drawRect.left + zoom.pPoint[i].ptName.x;
			int py = drawRect.top + zoom.pPoint[i].ptName.y;
			GraphicCanvas.drawMapText(c, str, px, py, 0xffffff00, 0, paint);
		}
		
		//绘制引导箭头
		drawGuideArrow(c, nColorIndex, zoom.Path.Arrow, drawRect);
		
		// 绘制车标
		if (zoom.Car.nScrX > 0 && zoom.Car.nScrY > 0 && car != null) {
			carDrawInfo.x = zoom.Car.nScrX;
			carDrawInfo.y = zoom.Car.nScrY;
			carDrawInfo.angle = zoom.Car.lAngle;
			carDrawInfo.status = car.getStatus();
			carDrawInfo.isDay = car.isDay();
			carDrawInfo.viewmode = 0;
			carDrawInfo.rect = drawRect;
			car.draw(c, carDrawInfo);
		}
		
	}//end draw zoom object

	//绘制引导箭头
	private void drawGuideArrow(Canvas c,int scale, GUIDEARROW Arrow,
			Rect rect) {
		if (Arrow == null || Arrow.pArrowTail == null)
			return;

		int nColor = 0xff000000 | ThemeObject.getColor(scale, ThemeObject.CSS_ARROW, 1);//rgb颜色
		for (int i = 0; i < Arrow.pArrowTail.length; i++) {
			GraphicCanvas.drawSmoothPath(c, Arrow.pArrowTail[i].pPntArray,
					18, nColor, rect.left, rect.top, true);
		}

		int nFillColor = 0xff000000 | ThemeObject.getColor(scale, ThemeObject.CSS_ARROW, 0);
		for (int i = 0; i < Arrow.pArrowTail.length; i++) {
			GraphicCanvas.drawSmoothPath(c, Arrow.pArrowTail[i].pPntArray,
					14, nFillColor, rect.left, rect.top, true);
		}

		// Point 0 (repeated as 6 to close the shape) is the tip, 30 along the angle. Points 1 and
		// 5 are wing corners 20 to each side, 2 and 4 are 10 to each side, and 3 is ptArrow.
		// Example: angle 0 at (100,100) gives tip (130,100), with wings near (100,120) and
		// (100,80).
		MAPPOINT Pos = new MAPPOINT();
		int arrowValue = Arrow.Arrow.lAngle;
		MAPPOINT Points[] = new MAPPOINT[7];
		for (int i = 0; i < Points.length; i++) {
			Points[i] = new MAPPOINT();
		}

		Pos.x = Arrow.Arrow.ptArrow.x;
		Pos.y = Arrow.Arrow.ptArrow.y;
		
		double d = 30.0;
		double w = 20.0;
		double f = 10;
		
		int InArrow = 0;// 是否箭头朝内

		// With InArrow 0, dis1 and dis2 are the two perpendiculars to the arrow direction, at +90
		// and +270 degrees.
		int dis1 = Arrow.Arrow.lAngle + 90 + InArrow * 180;
		int dis2 = Arrow.Arrow.lAngle + 270 - InArrow * 180;

		Points[0].x = Points[6].x = (int) (Pos.x + d * Math.cos(arrowValue * degToRad));
		Points[0].y = Points[6].y = (int) (Pos.y + d * Math.sin(arrowValue * degToRad));

		Points[1].x = (int) (Pos.x + w * Math.cos(dis1 * degToRad));
		Points[1].y = (int) (Pos.y + w * Math.sin(dis1 * degToRad));

		Points[2].x = (int) (Pos.x + f * Math.cos(dis1 * degToRad));
		Points[2].y = (int) (Pos.y + f * Math.sin(dis1 * degToRad));

		Points[3].x = Pos.x;
		Points[3].y = Pos.y;

		Points[4].x = (int) (Pos.x + f * Math.cos(dis2 * degToRad));
		Points[4].y = (int) (Pos.y + f * Math.sin(dis2 * degToRad));

		Points[5].x = (int) (Pos.x + w * Math.cos(dis2 * degToRad));
		Points[5].y = (int) (Pos.y + w * Math.sin(dis2 * degToRad));

		GraphicCanvas.fillPolygon(c, Points, nFillColor,
				rect.left, rect.top, true);

		// Indices 2 and 3 are skipped, so the head's base, running from point 2 through 3 to 4
		// along the shaft, gets no outline and blends into the tail.
		for (int i = 0; i < 6; i++) {
			if (i != 2 && i != 3)//底线不绘制
			GraphicCanvas.drawSmoothPath(c, Points, i, 2, 2, nColor,
					255, rect.left, rect.top, true);
		}

	}

}
