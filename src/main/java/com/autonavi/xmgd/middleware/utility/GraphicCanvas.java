/*
 * Static drawing helpers shared by the map drawers and screens. Point arrays are engine MAPPOINTs
 * in screen pixels; dx and dy shift every point (the top-left corner of the drawing rectangle).
 * Each call builds its own Paint unless the caller passes one, so no state is kept between calls.
 * Map labels (drawName, drawMapText) are PoiLabelRenderer's, map icons MapPictureRes's.
 */
package com.autonavi.xmgd.middleware.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.autonavi.xmgd.middleware.map.PoiLabelRenderer;
import com.meltadex.mek.MAPPOINT;

public final class GraphicCanvas {

	private GraphicCanvas() {
	}

	public static void fillRect(Canvas canvas, int x, int y, int width, int height, int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	/**
	 * Draws map icon id (see MapPictureRes.getMapIcon) centred on x, y; an icon that is not there
	 * draws nothing.
	 */
	public static void drawMapIcon(Canvas canvas, int id, int x, int y) {
		Bitmap icon = MapPictureRes.getRes().getMapIcon(id);
		if (icon != null) {
			canvas.drawBitmap(icon, x - (icon.getWidth() >> 1), y - (icon.getHeight() >> 1), null);
		}
	}

	/**
	 * Joins n points from start, shifted by dx, dy.
	 */
	private static Path toPath(MAPPOINT[] points, int start, int n, int dx, int dy) {
		Path path = new Path();
		for (int i = 0; i < n; i++) {
			MAPPOINT p = points[start + i];
			if (i == 0) {
				path.moveTo(p.x + dx, p.y + dy);
			} else {
				path.lineTo(p.x + dx, p.y + dy);
			}
		}
		return path;
	}

	private static Paint linePaint(int width, int color, boolean antialias, boolean round) {
		Paint paint = antialias ? new Paint(Paint.ANTI_ALIAS_FLAG) : new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setColor(color);
		if (round) {
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
		}
		return paint;
	}

	/**
	 * A line with round joins and ends.
	 */
	public static void drawSmoothPath(Canvas canvas, MAPPOINT[] points, int width, int color,
			int dx, int dy, boolean antialias) {
		if (points == null) {
			return;
		}
		drawSmoothPath(canvas, points, 0, points.length, width, color, color >>> 24, dx, dy,
				antialias);
	}

	/**
	 * The same for n points from start, with the colour's alpha replaced by alpha.
	 */
	public static void drawSmoothPath(Canvas canvas, MAPPOINT[] points, int start, int n,
			int width, int color, int alpha, int dx, int dy, boolean antialias) {
		if (points == null || n < 2) {
			return;
		}
		Paint paint = linePaint(width, color, antialias, true);
		paint.setAlpha(alpha);
		canvas.drawPath(toPath(points, start, n, dx, dy), paint);
	}

	/**
	 * A line with sharp joins and flat ends.
	 */
	public static void drawPath(Canvas canvas, MAPPOINT[] points, int width, int color, int dx,
			int dy, boolean antialias) {
		if (points == null || points.length < 2) {
			return;
		}
		canvas.drawPath(toPath(points, 0, points.length, dx, dy),
				linePaint(width, color, antialias, false));
	}

	/**
	 * A dashed line with round joins: dashes twice the width long, gaps one width.
	 */
	public static void drawSmoothDashPath(Canvas canvas, MAPPOINT[] points, int width, int color,
			int dx, int dy) {
		if (points == null || points.length < 2) {
			return;
		}
		Paint paint = linePaint(width, color, true, true);
		paint.setStrokeCap(Paint.Cap.BUTT);
		paint.setPathEffect(new DashPathEffect(new float[] { width * 2 + 2, width + 2 }, 0));
		canvas.drawPath(toPath(points, 0, points.length, dx, dy), paint);
	}

	/**
	 * A railway: a solid line in edgeColor with dashes in fillColor two pixels narrower on top.
	 */
	public static void drawSmoothRailway(Canvas canvas, MAPPOINT[] points, int width,
			int fillColor, int edgeColor, int dx, int dy) {
		if (points == null || points.length < 2) {
			return;
		}
		Path path = toPath(points, 0, points.length, dx, dy);
		canvas.drawPath(path, linePaint(width, edgeColor, true, true));
		Paint paint = linePaint(width > 2 ? width - 2 : 1, fillColor, true, true);
		paint.setStrokeCap(Paint.Cap.BUTT);
		paint.setPathEffect(new DashPathEffect(new float[] { width * 3, width * 3 }, 0));
		canvas.drawPath(path, paint);
	}

	/**
	 * A dashed line through the first n points, not shifted.
	 */
	public static void drawDashPath(Canvas canvas, MAPPOINT[] points, int n, int color,
			boolean antialias) {
		if (points == null || n < 2) {
			return;
		}
		Paint paint = linePaint(2, color, antialias, false);
		paint.setPathEffect(new DashPathEffect(new float[] { 8, 6 }, 0));
		canvas.drawPath(toPath(points, 0, n, 0, 0), paint);
	}

	public static void fillPolygon(Canvas canvas, MAPPOINT[] points, int dx, int dy, Paint paint) {
		if (points == null || points.length < 3) {
			return;
		}
		Path path = toPath(points, 0, points.length, dx, dy);
		path.close();
		canvas.drawPath(path, paint);
	}

	public static void fillPolygon(Canvas canvas, MAPPOINT[] points, int color, int dx, int dy,
			boolean antialias) {
		Paint paint = antialias ? new Paint(Paint.ANTI_ALIAS_FLAG) : new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		fillPolygon(canvas, points, dx, dy, paint);
	}

	/**
	 * x, y is the text's top-left corner when the paint aligns left (centre top for centre
	 * alignment, right top for right alignment).
	 */
	public static void drawText(Canvas canvas, String text, int x, int y, Paint paint) {
		if (text == null) {
			return;
		}
		canvas.drawText(text, x, y - paint.ascent(), paint);
	}

	/**
	 * align: 0 left, 1 centre, 2 right.
	 */
	public static void drawText(Canvas canvas, String text, int x, int y, int color, int size,
			int align, boolean antialias) {
		Paint paint = antialias ? new Paint(Paint.ANTI_ALIAS_FLAG) : new Paint();
		paint.setColor(color);
		paint.setTextSize(size);
		paint.setTextAlign(align == 1 ? Paint.Align.CENTER : align == 2 ? Paint.Align.RIGHT
				: Paint.Align.LEFT);
		drawText(canvas, text, x, y, paint);
	}

	public static void fillRoundRect(Canvas canvas, Rect rect, float rx, float ry, int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawRoundRect(new RectF(rect), rx, ry, paint);
	}

	public static void drawRoundRect(Canvas canvas, Rect rect, float rx, float ry, int color,
			int width) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setColor(color);
		canvas.drawRoundRect(new RectF(rect), rx, ry, paint);
	}

	public static void drawImage(Canvas canvas, Bitmap bitmap, int x, int y, Paint paint) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, x, y, paint);
		}
	}

	/**
	 * src null takes the whole bitmap.
	 */
	public static void drawImage(Canvas canvas, Bitmap bitmap, Rect src, Rect dst, Paint paint) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, src, dst, paint);
		}
	}

	/**
	 * A map label, split into two rows when longer than numCharPerRow, in fcolor with an fstyle
	 * halo.
	 */
	public static void drawName(Canvas canvas, String text, int x, int y, int lineHeight,
			int numCharPerRow, int fcolor, int fstyle, Paint paint) {
		PoiLabelRenderer.drawName(canvas, text, x, y, lineHeight, numCharPerRow, fcolor, fstyle, paint);
	}

	/**
	 * One label row in fcolor over a 3-pixel halo in fstyle.
	 */
	public static void drawMapText(Canvas canvas, String text, int x, int y, int fcolor,
			int fstyle, Paint paint) {
		PoiLabelRenderer.drawMapText(canvas, text, x, y, fcolor, fstyle, paint);
	}
}
