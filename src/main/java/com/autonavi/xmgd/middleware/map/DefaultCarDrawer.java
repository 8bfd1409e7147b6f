/*
 * The car marker used until the screen installs its own: an arrow at the car's screen point,
 * turned by the car angle (degrees clockwise from up). Its colour tells the status: 0 searching
 * grey, 1 GPS fix blue, 2 mock navigation green, 3 GPS off red; the outline is dark by day and
 * white at night.
 */
package com.autonavi.xmgd.middleware.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

class DefaultCarDrawer implements CarObject.ICarObjectDrawer {

	private static final int[] STATUS_COLORS = { 0xff909090, 0xff1e6eff, 0xff20b040, 0xffe03030 };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path arrow = new Path();

	DefaultCarDrawer() {
		arrow.moveTo(0, -18);
		arrow.lineTo(12, 14);
		arrow.lineTo(0, 6);
		arrow.lineTo(-12, 14);
		arrow.close();
		paint.setStrokeWidth(2);
	}

	@Override
	public void draw(Canvas canvas, CarObject.CarDrawInfo info) {
		canvas.save();
		canvas.translate(info.x, info.y);
		canvas.rotate(info.angle);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(info.status >= 0 && info.status < STATUS_COLORS.length ? STATUS_COLORS[info.status]
				: STATUS_COLORS[0]);
		canvas.drawPath(arrow, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(info.isDay ? 0xff202020 : 0xffffffff);
		canvas.drawPath(arrow, paint);
		canvas.restore();
	}
}
