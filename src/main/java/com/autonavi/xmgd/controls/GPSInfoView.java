/*
 * Draws nothing itself: onDraw hands the canvas to the GPSInfo that was passed in as the
 * constructor's context.
 */
package com.autonavi.xmgd.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.autonavi.xmgd.navigator.phone.moto.xt910.GPSInfo;

public class GPSInfoView extends View {

	GPSInfo gps = null;
	
	public GPSInfoView(Context context) {
		this(context, null);
	}

	public GPSInfoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GPSInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Fails with ClassCastException unless the context is a GPSInfo.
		gps = (GPSInfo)context;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		gps.drawGPSInfo(canvas);
	}
}
