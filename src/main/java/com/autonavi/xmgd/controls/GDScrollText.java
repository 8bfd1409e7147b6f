/*
 * A one-line text (road and exit names) that scrolls sideways when it is wider than its view. The
 * marquee runs whether or not the view has focus.
 */
package com.autonavi.xmgd.controls;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class GDScrollText extends TextView {

	public GDScrollText(Context context) {
		super(context);
		init();
	}

	public GDScrollText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GDScrollText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * The marquee of a TextView only runs while it is focused.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
