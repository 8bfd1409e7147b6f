/*
 * Coalesces repaint requests for one view. The first invalidate repaints and closes the gate, and
 * later calls while it is closed only increment mCount. drawFinished reopens the gate and, if
 * requests were counted, issues one repaint in the last request's mode.
 */
package com.autonavi.xmgd.middleware.utility;

import android.util.Log;
import android.view.View;

public class ViewRepaint {
	private boolean canRepaint; 
	private View view;
	private int mCount;
	private int repaintMode;
	
	public ViewRepaint(View view) {
		super();
		this.view = view;		
		canRepaint = true;
	}
	
	public void drawFinished() {
		canRepaint = true;
		if (mCount > 0) {
			if (repaintMode == 0) {
				this.invalidate();
			} else {
				this.postInvalidate();
			}
		}
	}
	
	public void invalidate() {
		if (view != null) {
			repaintMode = 0;
			if (this.canRepaint) {
				mCount = 0;
				this.canRepaint = false;
				view.invalidate();
			} else {
				++mCount;
			}
		}
	}
	
	private void postInvalidate() {
		if (view != null) {
			repaintMode = 1;
			boolean canRepaint = this.canRepaint;
			if (this.canRepaint) {
				mCount = 0;
				this.canRepaint = false;
				view.postInvalidate();
			} else {
				++mCount;
			}
			
			Log.i("middleware", "ViewRepaint.postInvalidate." + "mCount=" + mCount + "," + canRepaint);
		}
	}

}
