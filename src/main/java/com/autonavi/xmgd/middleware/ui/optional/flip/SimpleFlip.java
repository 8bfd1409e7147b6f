/*
 * A Flip of two views: flip turns the other one to the front, at once or with a short fade.
 */
package com.autonavi.xmgd.middleware.ui.optional.flip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;

public class SimpleFlip extends Flip {

	private static final long DURATION = 300;

	public SimpleFlip(Context context) {
		super(context);
	}

	public SimpleFlip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @return the view in front, or null when there is none
	 */
	public View frontView() {
		return getChildCount() > 0 ? getChildAt(front) : null;
	}

	/**
	 * @param animate true fades the new front view in
	 */
	public void flip(boolean animate) {
		showFront(front + 1);
		View view = frontView();
		if (animate && view != null) {
			AlphaAnimation fade = new AlphaAnimation(0f, 1f);
			fade.setDuration(DURATION);
			view.startAnimation(fade);
		}
	}
}
