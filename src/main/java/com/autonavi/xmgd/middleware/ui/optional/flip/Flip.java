/*
 * A frame that shows one of its child views at a time, the front view. clearViews removes them
 * all; the index of the front view is kept across an activity restart through
 * onMySaveInstanceState and onMyRestoreInstanceState.
 */
package com.autonavi.xmgd.middleware.ui.optional.flip;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class Flip extends FrameLayout {

	private static final String KEY_FRONT = "Flip.front";

	protected int front;

	public Flip(Context context) {
		super(context);
	}

	public Flip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void clearViews() {
		removeAllViews();
		front = 0;
	}

	public void onMySaveInstanceState(Bundle bundle) {
		bundle.putInt(KEY_FRONT, front);
	}

	public void onMyRestoreInstanceState(Bundle bundle) {
		showFront(bundle.getInt(KEY_FRONT, 0));
	}

	/**
	 * Shows child index and hides the others.
	 */
	protected void showFront(int index) {
		front = getChildCount() > 0 ? index % getChildCount() : 0;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == front ? View.VISIBLE : View.GONE);
		}
	}
}
