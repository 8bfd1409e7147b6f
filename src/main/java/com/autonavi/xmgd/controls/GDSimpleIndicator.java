/*
 * Page dots: one dot for each of total pages, the current one brighter and larger.
 */
package com.autonavi.xmgd.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GDSimpleIndicator extends View {

	private int total;
	private int current;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GDSimpleIndicator(Context context) {
		super(context);
	}

	public GDSimpleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTotal(int total) {
		this.total = total;
		invalidate();
	}

	public void setCurrent(int current) {
		this.current = current;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (total <= 0) {
			return;
		}
		float radius = getHeight() / 4f;
		float step = radius * 4;
		float x = (getWidth() - step * (total - 1)) / 2f;
		float y = getHeight() / 2f;
		for (int i = 0; i < total; i++) {
			paint.setColor(i == current ? 0xffffffff : 0xff808080);
			canvas.drawCircle(x + step * i, y, i == current ? radius : radius * 0.7f, paint);
		}
	}
}
