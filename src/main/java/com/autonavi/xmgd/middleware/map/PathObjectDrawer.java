/*
 * Paints an engine path object onto a Canvas: route lines first as layered colour gradients, then
 * arrows, then icons for start, end, extended and sound points. Every engine coordinate is shifted
 * by the display rectangle's left and top. Line colours and widths come from ThemeObject for the
 * current scale level. At small scale levels the point lists are thinned before drawing.
 */
package com.autonavi.xmgd.middleware.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.autonavi.xmgd.middleware.utility.GraphicCanvas;
import com.meltadex.mek.ARROWOBJECT;
import com.meltadex.mek.Const;
import com.meltadex.mek.LINEOBJECT;
import com.meltadex.mek.MAPPOINT;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.PATHOBJECT;

import java.util.ArrayList;
import java.util.List;

public class PathObjectDrawer {
	
	private Paint paint = new Paint();

	private final int routeWidth = 18;
	private final int routeStep = 2;
	private boolean antialias;
	private boolean showSoundPoint;
	private boolean passedWithUnpassedColor;

	public PathObjectDrawer() {
		setAntialias(true);
		setShowSoundPoint(true);
		setPassedRouteWithUnpassedColor(false);
	}

	public void setAntialias(boolean bitmap) {
		antialias = bitmap;
	}

	public void setShowSoundPoint(boolean show) {
		showSoundPoint = show;
	}

	public void setPassedRouteWithUnpassedColor(boolean with) {
		passedWithUnpassedColor = with;
	}

	/**
	 * Screen coordinates of the start, end and extended points of the path.
	 * 
	 * @return list of int[3] holding x and y, or null if there are none
	 */
	public List getPathNodeCoordinate(PATHOBJECT obj, Rect displayRect) {

		if (obj == null)
			return null;

		List list = new ArrayList();

		for (int i = 0; i < obj.lPointNum; ++i) {

			if (obj.pPoint[i].lType == 1 || obj.pPoint[i].lType == 10
					|| obj.pPoint[i].lType == 11 || obj.pPoint[i].lType == 12
					|| obj.pPoint[i].lType == 13 || obj.pPoint[i].lType == 2) {

				int[] coord = new int[3];
				coord[0] = obj.pPoint[i].ptPnt.x + displayRect.left;
				coord[1] = obj.pPoint[i].ptPnt.y + displayRect.top;
				list.add(coord);
			} else if (!showSoundPoint && obj.pPoint[i].lType == 3) {
				int flag = obj.pPoint[i].lType;
			}
		}

		return list.size() > 0 ? list : null;
	}

	public void drawPath(Canvas canvas, PATHOBJECT obj, Rect displayRect) {

		if (obj == null)
			return;

		// Any exception inside is caught and dropped, so a failure leaves whatever was already
		// drawn.
		try {
			int iMapCenX = 0;
			int iMapCenY = 0;
			if (displayRect != null) {
				iMapCenX = displayRect.left;
				iMapCenY = displayRect.top;
			}

			MAPPOINT curPoint = new MAPPOINT();
			curPoint.x = obj.Arrow.Arrow.ptArrow.x;
			curPoint.y = obj.Arrow.Arrow.ptArrow.y;

			// Lines are drawn before icons so the icons stay on top.
			drawLines(canvas, obj.pLine, obj.lLineNum, false, displayRect);

			drawArrows(canvas, obj.pLineArrow, obj.lLineArrowNum, displayRect);

			// icons for start, end, extended and sound points
			for (int i = 0; i < obj.lPointNum; ++i) {
				int cursorId = 0;

				if (obj.pPoint[i].lType == 1) {
					cursorId = 54;
				} else if (obj.pPoint[i].lType == 2) {
					cursorId = 56;
				} else if (obj.pPoint[i].lType == 10
						|| obj.pPoint[i].lType == 11
						|| obj.pPoint[i].lType == 12
						|| obj.pPoint[i].lType == 13) {
					cursorId = 55;
				} else if (obj.pPoint[i].lType == 3) {
					cursorId = 57;
					// Sound points (type 3) are skipped entirely when showSoundPoint is false.
					if (!showSoundPoint) {
						continue;
					}
				} else {

					cursorId = 55;
				}

				// The icon id passed is cursorId minus 30.
				GraphicCanvas.drawMapIcon(canvas, cursorId - 30,
						obj.pPoint[i].ptPnt.x + displayRect.left,
						obj.pPoint[i].ptPnt.y + displayRect.top);
			}

			for (int i = 0; i < obj.lPointNum; ++i) {
				if (obj.pPoint[i].lType != 3) {
					continue;
				}

				if ((obj.pPoint[i].wFlag & 0x0001) == 0) {
					short wAngle = obj.pPoint[i].wFlag;
				}
			}
		} catch (Exception e) {

		}
	}

	// lines flagged 0x20 are drawn as colour gradient layers, the others in a single colour
	private void drawLines(Canvas canvas, LINEOBJECT[] laneLines,
			int laneLineNum, boolean clear, Rect displayRect) {

		if (laneLines == null || laneLines.length <= 0)
			return;

		int[] argb = new int[8];
		int[] fp = new int[8];

		int scaleLevel = MapEngine.MEK_GetParam(Const.GD_SCALE_LEVEL);

		// Colours are read for the current scale level and forced opaque below by OR-ing 0xff into
		// the alpha byte.
		final int colorSStart = ThemeObject.getColor(scaleLevel,
				ThemeObject.NAVILINE_ROUTE, 1);
		final int colorSRouteEnd = ThemeObject.getColor(scaleLevel,
				ThemeObject.NAVILINE_ROUTE, 0);

		final int colorSEnd = ThemeObject.getColor(scaleLevel,
				ThemeObject.NAVILINE_ROUTE_ED, 0);

		final int widthSStart = ThemeObject.getWidth(scaleLevel,
				ThemeObject.NAVILINE_ROUTE, 0);

		int coreColor = 0xff << 24 | colorSStart;
		int endCoreColor = 0xff << 24 | colorSRouteEnd;
		int edgeColor = 0xff << 24 | colorSEnd;

		if (laneLines != null
				&& (MapObject.getObject().getViewMode() != 2 || !clear)) {

			int width = widthSStart;

			// Four is added to the theme width, with a floor of 8. For example, a theme width of 6
			// gives 10.
			width += 4;

			if (width < 8) {
				width = 8;
			}

			// fp receives widths and argb receives colours for each layer, widest first.
			int stepNum = buildGradient(coreColor, endCoreColor, width, fp, argb);

			int[] array = new int[1];
			for (int j = 0; j < stepNum; j++) {
				for (int i = 0; i < laneLineNum; ++i) {
					// Flagged lines, or every line when passedWithUnpassedColor is set, get the
					// full gradient. Each layer is drawn over all lines before the next, narrower
					// one.
					if ((laneLines[i].cTypeDt & 0x20) != 0
							|| passedWithUnpassedColor) {

						// The count is reset to the full array length on every layer before
						// simplifying.
						array[0] = laneLines[i].pPntArray.length;
						MAPPOINT[] pts = laneLines[i].pPntArray.clone();

						// thin out the points at small scale levels
						if (scaleLevel < 5) {
							simplifyPoints(pts, array);
						}

						int color = 0xff << 24 | argb[j];
						GraphicCanvas
								.drawSmoothPath(
										canvas,
										pts,
										0,
										array[0],
										fp[j] + 2,
										color, 255,
										displayRect.left, displayRect.top,
										true);
					}
				}
			}

			// Unflagged lines get a single stroke in edgeColor at the widest layer width plus 2.
			if (!passedWithUnpassedColor) {
				for (int i = 0; i < laneLineNum; i++) {
					if ((laneLines[i].cTypeDt & 0x20) == 0) {

						GraphicCanvas.drawSmoothPath(canvas,
								laneLines[i].pPntArray,
								fp[0] + 2,
								edgeColor, displayRect.left, displayRect.top,
								true);

					}
				}
			}
		}
	}

	private void drawArrows(Canvas canvas, ARROWOBJECT[] laneArrows,
			int laneArrowNum, Rect displayRect) {

	}

	// drops points close to their predecessor, then nearly collinear points
	private void simplifyPoints(MAPPOINT[] pts, int[] ptNum) {

		// Compacts pts in place and reports the new count through ptNum[0]; the first and last
		// points are always kept.
		if (ptNum[0] < 3) {
			return;
		}
		final int iMaxDistP = 2;
		int i = 0, j = 0, m = 0;
		// First pass keeps a point only if it is more than 2 px from the last kept point in x or
		// y. For example, (0,0),(1,1),(5,0),(9,0) becomes (0,0),(5,0),(9,0).
		for (i = 1, m = 0, j = ptNum[0] - 1; i < j; i++) {
			int deltaX = Math.abs(pts[m].x - pts[i].x);
			int deltaY = Math.abs(pts[m].y - pts[i].y);

			if (deltaX > iMaxDistP || deltaY > iMaxDistP) {
				m++;
				pts[m] = pts[i];
			}
		}
		pts[m + 1] = pts[j];
		ptNum[0] = m + 2;

		j = ptNum[0] - 1;
		// Second pass drops a point whose turn has a cross product of at most 2 while the x
		// components keep their direction. The example above ends as (0,0),(9,0).
		for (i = 1, m = 0; i < j; i++) {
			int xv1 = pts[i].x - pts[m].x;
			int yv1 = pts[i].y - pts[m].y;
			int xv2 = pts[i + 1].x - pts[i].x;
			int yv2 = pts[i + 1].y - pts[i].y;
			int cross = Math.abs(xv1 * yv2 - xv2 * yv1);
			int dot = xv1 * xv2;

			if (cross > iMaxDistP || dot < 0) {
				m++;
				pts[m] = pts[i];
			}
		}
		pts[m + 1] = pts[j];

		ptNum[0] = m + 2;

	}

	// fills fp with the layer widths and argb with the layer colours, returns the layer count
	private int buildGradient(int iFrontColor, int iBackColor, int size,
			int[] fp, int[] argb) {

		byte[] byGradient = { 0, 0, 0, 0, 0, 0, 0, 0, 3, 3, 3, 3, 4, 4, 4, 4,
				5, 5, 5, 5, 6, 6, 6, 6, 7, 7, 7, 7, 8, 8, 8 };
		byte[] percent = { 0, 0, 0, 64, 80, 63, 40, 34, 32 };
		int backR = (iFrontColor & 0xff0000) >> 16;
		int backG = (iFrontColor & 0x00ff00) >> 8;
		int backB = (iFrontColor & 0x0000ff);
		int frontR = (iBackColor & 0xff0000) >> 16;
		int frontG = (iBackColor & 0x00ff00) >> 8;
		int frontB = (iBackColor & 0x0000ff);
		// size indexes the table directly, so it must be below 31. Every width from 8 upward
		// yields at least 3 layers.
		int nCount = byGradient[size];
		int i;
		int nDelta;
		// Widths step down by size / nCount. For example, size 12 gives 4 layers with fp = 10, 7,
		// 4, 1.
		for (i = 0; i < nCount; i++) {
			nDelta = size / nCount;
			fp[nCount - 1 - i] = nDelta * i + 1;
		}

		for (i = 0; i < nCount; i++) {
			int red, green, blue;
			// Layer 0 has iFrontColor's RGB, and each next layer moves toward iBackColor by
			// percent[nCount] * i / 256 of the difference.
			red = backR + ((frontR - backR) * percent[nCount] * i >> 8);
			green = backG + ((frontG - backG) * percent[nCount] * i >> 8);
			blue = backB + ((frontB - backB) * percent[nCount] * i >> 8);
			argb[i] = red << 16 | green << 8 | blue;
		}
		return nCount;

	}
}
