/*
 * Draws map point objects from the engine onto a Canvas: for each POINTOBJECT it draws a centered
 * picture, a fallback map icon, a name label, and for some types a road shield. drawPointObjects
 * drives everything: it reads language, font size and scale level from MapEngine once, then per
 * object fetches bitmaps, resolves the type, picks theme colors and calls drawName,
 * drawWrappedText or drawRoadShield. All labels go through drawMapText, which paints a 3-pixel
 * halo in one color and then the text in another. The antiAlias flag and the shared bounds Rect
 * are instance state that every call reads or overwrites.
 */
package com.autonavi.xmgd.middleware.map;

import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.utility.GraphicCanvas;
import com.autonavi.xmgd.middleware.utility.MapPictureRes;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.meltadex.mek.Const;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.POINTOBJECT;
import com.meltadex.mek.wrapperIntegerBuffer;
import com.meltadex.mek.wrapperPOINTOBJECT;

public class PoiLabelRenderer {
	/**
	 * Read only when drawPointObjects builds its Paint, so a change applies from the next draw
	 * call onward.
	 */
	public void setAntialias(boolean value) {
		antiAlias = value;
	}

	public void setHighQuality(boolean value) {
		highQuality = value;
	}

	public void drawPointObjects(Canvas canvas, wrapperPOINTOBJECT wpoint,
			Rect clipBox) {
		// A null wrapper, null array or empty array draws nothing; null entries inside the array
		// are skipped one by one in the loop below.
		if (wpoint == null || wpoint.ptobj == null || wpoint.ptobj.length <= 0) {
			return;
		}
		int language = MapEngine.MEK_GetParam(Const.GD_LANGUAGE);
		int xOffset = 0;
		int yOffset = 0;
		// The clip box's top-left is added to the fallback icon, label and shield positions; with
		// a null clipBox the offsets stay 0.
		if (clipBox != null) {
			xOffset = clipBox.left;
			yOffset = clipBox.top;
		}

		int coun = wpoint.ptobj.length;
		int[] iconSize = new int[2];
		int[] imageSize = new int[2];

		// One Paint is shared by every label in the loop, and drawMapText changes its color and
		// stroke width on each call, so nothing can rely on those values being kept between
		// objects.
		Paint paint = null;
		if (antiAlias) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		} else {
			paint = new Paint();
		}
		int align = 0;
		if (align == 0) {
			paint.setTextAlign(Align.LEFT);
		} else if (align == 1) {
			paint.setTextAlign(Align.CENTER);
		} else {
			paint.setTextAlign(Align.RIGHT);
		}
		int fontSize = MapEngine.MEK_GetParam(Const.GD_FONT_SIZE);
		int tSize = App.decomposeMEKFontSize(fontSize);
		paint.setTextSize(tSize);

		// Scale level is passed to ThemeObject.getColor so label colors follow the current zoom.
		int nScale = MapEngine.MEK_GetParam(Const.GD_SCALE_LEVEL);
		/**
		 * 画点要相
		 */
		int[] tempGetSumType = new int[1];
		POINTOBJECT po = null;
		for (int i = 0; i < coun; i++) {
			po = wpoint.ptobj[i];
			if (po == null) {
				continue;
			}
			// Fresh buffers per object, so a bitmap found for one object is never drawn for the
			// next one.
			wrapperIntegerBuffer iconDataBuf = new wrapperIntegerBuffer();
			wrapperIntegerBuffer imgDataBuf = new wrapperIntegerBuffer();
			// icon by point type, image by image id
			MapEngine.MEK_GetBMPBuf2(10, po.lType, -1,
					iconDataBuf, iconSize, 0x99FFBB);
			MapEngine.MEK_GetBMPBuf2(9, po.nImageID, -1,
					imgDataBuf, imageSize, 0x99FFBB);

			// The image looked up by nImageID wins over the type icon. Either bitmap is centered
			// on ptPnt: a 32x24 image at (100, 80) gets its top-left corner at (84, 68).
			if (imgDataBuf.buffer != null) {
				int lx = imageSize[0];
				int ly = imageSize[1];
				canvas.drawBitmap(imgDataBuf.buffer, 0, lx, po.ptPnt.x
						- (lx >> 1), po.ptPnt.y - (ly >> 1),
						lx, ly, true, paint);
			} else if (iconDataBuf.buffer != null) {
				int lx = iconSize[0];
				int ly = iconSize[1];
				canvas.drawBitmap(iconDataBuf.buffer, 0, lx, po.ptPnt.x
						- (lx >> 1), po.ptPnt.y - (ly >> 1),
						lx, ly, true, paint);
			} else {
				// Types 90 to 97 get no fallback icon; of these, 90, 92, 94, 95 and 96 are drawn
				// as road shields at the end of the loop.
				if ((po.lType >= 90 && po.lType <= 97)) {
					// 下面还有一次绘制，所以这里可以不用绘制了
				} else if (po.lType > 30) {
					// Only wFlag 59 to 74 has a fallback icon; subtracting 30 gives icon indexes
					// 29 to 44, so wFlag 60 draws icon 30.
					if (po.wFlag >= 59 && po.wFlag <= 74) {
						GraphicCanvas.drawMapIcon(canvas, po.wFlag - 30,
								po.ptPnt.x + xOffset, po.ptPnt.y
										+ yOffset);
					}
				}
			}

			/**
			 * 画点文字
			 */
			if (po.lType < 0) {
				// A negative type is replaced by the summary type from MEK_GetSumType and written
				// back into po, so the object in wpoint keeps the resolved type for the rest of
				// this pass and for any later use.
				tempGetSumType[0] = po.lType;
				MapEngine.MEK_GetSumType(po.lType, tempGetSumType);
				po.lType = tempGetSumType[0];
			}

			// A name whose first character is 0 is empty and gets no label; types 90 to 97 carry
			// their name on the shield instead.
			if (po.szName[0] != 0
					&& !(po.lType >= 90 && po.lType <= 97)) {
				int fstyle = 0x00;
				int fcolor = 0x00;

				// Types from 26 up use the POI text colors; 26 to 34 override them with the entry
				// PT_CAPTIAL plus the offset, so type 28 uses PT_CAPTIAL + 2. Types below 26 use
				// the road text colors. Entry 0 is the text color and entry 1 the halo color.
				if (po.lType >= 26) {
					int index = po.lType - 26;
					fstyle = ThemeObject.getColor(nScale, ThemeObject.TXT_POI,
							0);
					fcolor = ThemeObject.getColor(nScale, ThemeObject.TXT_POI,
							1);
					if (po.lType >= 26 && po.lType <= 34) {
						fstyle = ThemeObject.getColor(nScale, index
								+ ThemeObject.PT_CAPTIAL, 0);
						fcolor = ThemeObject.getColor(nScale, index
								+ ThemeObject.PT_CAPTIAL, 1);
					}
				} else {
					fstyle = ThemeObject.getColor(nScale, ThemeObject.TXT_ROAD,
							0);
					fcolor = ThemeObject.getColor(nScale, ThemeObject.TXT_ROAD,
							1);
				}
				String iStr = Tool.getString(po.szName);
				// Language 1 wraps at 12 characters per row using Tool.split; any other language
				// splits at 6 characters. OR-ing 0xff000000 forces both colors fully opaque.
				if (language == 1) {
					drawWrappedText(canvas, iStr, po.ptName.x
							+ xOffset, po.ptName.y + yOffset, tSize, 12,
							fstyle | 0xff000000, fcolor | 0xff000000, paint);
				} else {
					drawName(canvas, iStr, po.ptName.x
							+ xOffset, po.ptName.y + yOffset, tSize, 6, fstyle
							| 0xff000000, fcolor | 0xff000000, paint);
				}
			}
			// Shields are drawn after the label pass, so they sit on top of anything drawn earlier
			// for this object.
			if ((po.lType >= 90 && po.lType <= 97)&&(po.lType != 91) && (po.lType !=93) && (po.lType !=97)) {
				drawRoadShield(canvas,po.lType,po.ptPnt.x + xOffset,po.ptPnt.y + yOffset,Tool.getString(po.szName),tSize);
			}

		}

	}

	/** Draws a string on the canvas, split into two rows in the middle when too long */
	public static void drawName(final Canvas canvas, final String text, int x, int y,
			int lineHeight, int numCharPerRow, int fcolor, int fstyle,
			Paint paint) {
		int textLen = text.length();

		// The text origin is moved left and up by half the line height; with lineHeight 20 a point
		// at (200, 100) starts the text at (190, 90).
		int textX = x - (lineHeight >> 1);
		int textY = y - (lineHeight >> 1);

		if (textLen > numCharPerRow) {
			// The split is at the middle, not at a word break: a 9-character name with 6 per row
			// gives rows of 4 and 5 characters, the second one lineHeight lower.
			int mid = textLen >> 1;

			String[] textList = { text.substring(0, mid),
					text.substring(mid, textLen) };

			drawMapText(canvas, textList[0], textX, textY, fcolor, fstyle, paint);
			drawMapText(canvas, textList[1], textX, textY + lineHeight,
					fcolor, fstyle, paint);
		} else {
			drawMapText(canvas, text, textX, textY, fcolor, fstyle, paint);
		}
	}

	/** Draws a string on the canvas with selective newline character */
	private void drawWrappedText(final Canvas canvas, final String text,
			int xPos, int yPos, int lineHeight, int numCharPerRow, int fcolor,
			int fstyle, Paint paint) {
		int textLen = text.length();

		int textX = xPos - (lineHeight >> 1);
		int textY = yPos - (lineHeight >> 1);

		if (textLen > numCharPerRow) {
			// Tool.split gives the length of the first row; 0 or a length reaching the end of the
			// text means no usable break, and the whole text is drawn on one row.
			int firstRowSize = Tool.split(text, numCharPerRow);

			if (firstRowSize == 0 || firstRowSize >= textLen) {
				drawMapText(canvas, text, textX, textY, fcolor, fstyle, paint);
			} else {
				String[] textList = { text.substring(0, firstRowSize),
						text.substring(firstRowSize, textLen) };

				drawMapText(canvas, textList[0], textX, textY, fcolor, fstyle,
						paint);
				drawMapText(canvas, textList[1], textX, textY + lineHeight,
						fcolor, fstyle, paint);
			}
		} else {
			drawMapText(canvas, text, textX, textY, fcolor, fstyle, paint);
		}
	}

	/** Draws a road shield */
	private void drawRoadShield(final Canvas canvas, int nType, int cx,
			int cy, final String text, int fontSize) {
		// The shield has its own anti-aliased Paint, so the shared label Paint is neither used nor
		// changed here.
		Paint txtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		txtPaint.setTextSize(fontSize);
		// The shield's palette index is nType minus getRoadIconFromId(); the same index selects
		// fillColors and strokeColors in the fallback branch.
		txtPaint
				.setColor(textColors[nType
						- MapPictureRes.getRes().getRoadIconFromId()]);
		txtPaint.setTextAlign(Align.CENTER);
		txtPaint.setStyle(Style.FILL_AND_STROKE);
		// The shield is 28 pixels wider than the text: text measuring 40 pixels gives a width of
		// 68.
		int realShieldWidth = (int) txtPaint.measureText(text) + 28;

		NinePatch roadIcon = MapPictureRes.getRes().getRoadIcon(nType);
		if (roadIcon != null) {
			// The nine-patch is always 58 pixels tall and centered on (cx, cy); with width 68 the
			// box spans cx-34 to cx+34 and cy-29 to cy+29.
			bounds.left = cx - (realShieldWidth >> 1);
			bounds.top = cy - (58 >> 1);
			bounds.right = bounds.left + realShieldWidth;
			bounds.bottom = bounds.top + 58;

			roadIcon.draw(canvas, bounds, txtPaint);
		} else // there is no good 9 patch image
		{
			// Without a nine-patch a rounded box is drawn instead, 20 pixels narrower than the
			// shield and 18 taller than the font: width 68 and font 20 give 48 by 38, filled
			// first, then outlined with a 1-pixel stroke at radius 6.
			int nRealHeight = fontSize + 18;
			int nRealWidth = realShieldWidth - 20;

			bounds.left = cx - (nRealWidth >> 1);
			bounds.top = cy - (nRealHeight >> 1);
			bounds.right = bounds.left + nRealWidth;
			bounds.bottom = bounds.top + nRealHeight;

			GraphicCanvas.fillRoundRect(
					canvas,
					bounds,
					6.0F,
					6.0F,
					fillColors[nType
							- MapPictureRes.getRes().getRoadIconFromId()]);
			GraphicCanvas.drawRoundRect(
					canvas,
					bounds,
					6.0F,
					6.0F,
					strokeColors[nType
							- MapPictureRes.getRes().getRoadIconFromId()],
					1);
		}

		// Text is center-aligned at cx and drawn at cy minus half the font size, over whichever
		// background was drawn.
		GraphicCanvas.drawText(canvas, text, cx, cy - (fontSize >> 1), txtPaint);
	}

	public static void drawMapText(Canvas canvas, String text, int x, int y,
			int fcolor, int fstyle, Paint paint) {
		// Halo first, then text: the 3-pixel stroke in fstyle is laid down and the same string is
		// redrawn at width 0 in fcolor on top. Reversing the order would cover the text with its
		// own halo.
		paint.setColor(fstyle);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(3);
		GraphicCanvas.drawText(canvas, text, x, y, paint);

		paint.setColor(fcolor);
		paint.setStyle(Style.FILL);
		paint.setStrokeWidth(0);
		GraphicCanvas.drawText(canvas, text, x, y, paint);
	}

	/**
	 * A single Rect reused by every drawRoadShield call; each call overwrites all four sides
	 * before drawing.
	 */
	private Rect bounds = new Rect();
	private boolean antiAlias;
	private boolean highQuality;

	/**
	 * fillColors, strokeColors and textColors are parallel tables of 8 entries indexed by the
	 * shield offset computed in drawRoadShield.
	 */
	private final int fillColors[] = { 0xff009944, 0, 0xffee0000,
			0, 0xffffa61f, 0xfff0f0f0, 
			0xfff0f0f0, 0 };
	private final int strokeColors[] = { 0xffffffff, 0, 0xffffffff,
			0, 0xff000000, 0xff000000, 
			0xff000000, 0 };
	private final int textColors[] = { 0xfff0f0f0, 0, 0xfff0f0f0,
			0, 0xff0f0f0f, 0xff0f0f0f, 
			0xff0f0f0f, 0 };
}
