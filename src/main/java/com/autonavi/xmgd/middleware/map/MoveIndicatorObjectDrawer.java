/*
 * Default painter for the move indicator, in the day or night colour. Style 0 draws a dashed line
 * from the car point to the map point with a crosshair at the map point. Style 2 draws a ring
 * around the map point with a filled dot on the side facing the car. Any other style draws neither
 * shape, and the distance label is always drawn. One Paint is shared by all parts, so any
 * temporary stroke width or fill style is restored after use.
 */
package com.autonavi.xmgd.middleware.map;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.utility.GraphicCanvas;
import com.meltadex.mek.Const;
import com.meltadex.mek.MAPPOINT;
import com.meltadex.mek.MapEngine;

import java.text.DecimalFormat;

public class MoveIndicatorObjectDrawer implements MoveIndicatorObject.IMoveIndicatorObjectDrawer {
	private Paint					paint;
	private int						style;
	// 用于线条绘制的点数
	private final MAPPOINT[]		points = new MAPPOINT[2];
	// 日间时的颜色
	private final int				dayColor = 0xff880000;
	// 夜间时的颜色
	private final int				nightColor = 0xff00ffff;

	public MoveIndicatorObjectDrawer() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		for(int i = 0; i < points.length; i++) {
			points[i] = new MAPPOINT();
		}
	}

	public void setStyle(int moveIndicatorStyle) {
		style = moveIndicatorStyle;
	}

	@Override
	public void draw(Canvas canvas, MoveIndicatorObject.MoveIndicatorDrawInfo drawInfo) {
		points[0].x = drawInfo.cx;
		points[0].y = drawInfo.cy;
		points[1].x = drawInfo.mx;
		points[1].y = drawInfo.my;
		// Line
		if(style == 0) {
			drawDashedLine(canvas, drawInfo);
			drawCrosshair(canvas, drawInfo);
		}
		// Circle
		else if(style == 2) {
			drawCircleIndicator(canvas, drawInfo);
		}
		drawDistance(canvas, drawInfo);
	}

	private void drawDashedLine(Canvas canvas, MoveIndicatorObject.MoveIndicatorDrawInfo drawInfo) {
		GraphicCanvas.drawDashPath(canvas, points, points.length, drawInfo.isDay ? dayColor : nightColor, true);
	}

	private void drawCrosshair(Canvas canvas, MoveIndicatorObject.MoveIndicatorDrawInfo drawInfo) {
		paint.setColor(drawInfo.isDay ? dayColor : nightColor);
		// Two 18-pixel strokes centred on the map point, from mx-9 to mx+9 and from my-9 to my+9.
		canvas.drawLine(drawInfo.mx - 9, drawInfo.my, drawInfo.mx - 9 + 18, drawInfo.my, paint);
		canvas.drawLine(drawInfo.mx, drawInfo.my - 9, drawInfo.mx, drawInfo.my - 9 + 18, paint);
	}

	private void drawCircleIndicator(Canvas canvas, MoveIndicatorObject.MoveIndicatorDrawInfo drawInfo) {
		paint.setColor(drawInfo.isDay ? dayColor : nightColor);
		int coef = 28;
		float prev = paint.getStrokeWidth();
		paint.setStrokeWidth(2);
		canvas.drawCircle(drawInfo.mx, drawInfo.my, coef, paint);
		paint.setStrokeWidth(prev);
		// 在圆周上朝向车位的一侧画一个实心小圆点
		int coefCircle = coef;
		// Length of the vector from the car point to the map point.
		double dist = Math.sqrt((points[1].y - points[0].y) * (points[1].y - points[0].y)
				+ (points[1].x - points[0].x) * (points[1].x - points[0].x));
		// asin only returns angles from -90 to 90 degrees, so for a map point left of the car the
		// sign flips to put the dot on the car's side. With the car at (0,0) and the map point at
		// (100,0) the dot is at x 72; with the map point at (-100,0) it is at x -72.
		if(points[1].x < points[0].x) {
			dist = -dist;
			coefCircle = -coef;
		}
		double angle = dist == 0 ? 0 : Math.asin((1.0 * (points[1].y - points[0].y)) / dist);
		// Steps back from the map point along the direction toward the car by the ring radius of
		// 28, so the dot sits on the ring.
		int indicatorX = (int) (drawInfo.mx - coefCircle * Math.cos(angle));
		int indicatorY = (int) (drawInfo.my - coefCircle * Math.sin(angle));
		Paint.Style p = paint.getStyle();
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(indicatorX, indicatorY, 8, paint);
		paint.setStyle(p);
	}

	private void drawDistance(Canvas canvas, MoveIndicatorObject.MoveIndicatorDrawInfo drawInfo) {
		String distanceString;
		paint.setTextSize(App.decomposeMEKFontSize(MapEngine.MEK_GetParam(Const.GD_FONT_SIZE)));

		double length = drawInfo.distance;
		// Distances of 1000 and up are shown in km with one decimal (1234 shows as 1.2km). Shorter
		// ones are truncated to whole metres, so 999.9 shows as 999m.
		if(length >= 1000) {
			DecimalFormat df = new DecimalFormat("####.0");
			distanceString = df.format(length / 1000) + "km";
		} else {
			int len = (int) length;
			distanceString = len + "m";

		}
		paint.setColor(drawInfo.isDay ? dayColor : nightColor);
		// The label sits 18 right of and 28 below the map point, clear of the crosshair's 9-pixel
		// arms.
		GraphicCanvas.drawText(canvas, distanceString, drawInfo.mx + 18, drawInfo.my + 28, paint);
	}
}
