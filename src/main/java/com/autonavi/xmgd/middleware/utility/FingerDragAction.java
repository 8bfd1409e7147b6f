/*
 * Turns raw touch events into map drags and finger callbacks. The owner forwards every MotionEvent
 * to notifyTouchEvent. That method reports a lift directly, then hands the event to a
 * GestureDetector. The detector's listener records the press point, pans the map through
 * MapObject.getObject().moveTo once the finger leaves a dead zone, and reports down, move and
 * long-press positions to the optional IDragMapListener. downX and downY are shared by onDown and
 * onScroll, and hold the press point or the last point the map was panned to.
 */
package com.autonavi.xmgd.middleware.utility;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.autonavi.xmgd.middleware.map.MapObject;

public class FingerDragAction
{
	private IDragMapListener dragListener;
	private int downX;
	private int downY;
	/**
	 * Dead-zone size in pixels per axis, starting at 10; setSensitivityParam raises any value
	 * below 1 to 1, so 0 or -5 become 1.
	 */
	private int sensitivityX;
	private int sensitivityY;
	
	private GestureDetector gestureDetector = new GestureDetector(new DragGestureListener());

	public FingerDragAction(IDragMapListener dragListener)
	{
		this.dragListener = dragListener;
		this.sensitivityX = 10;
		this.sensitivityY = 10;
	}

	public void setSensitivityParam(int x, int y) 
	{ 
		this.sensitivityX = Math.max(1, x); 
		this.sensitivityY = Math.max(1, y); 
	}

	/**
	 * 通知ACTION_UP动作到本控件        
	 * @param event
	 * @return
	 */
	public boolean notifyTouchEvent(MotionEvent event)
	{
		// The detector's listener has no lift callback, so the up position is sent from here
		// before the event reaches the detector.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			if (this.dragListener != null)
				this.dragListener.onFingerUp((int)event.getX(), (int)event.getY());
		}
		
		return gestureDetector.onTouchEvent(event);
	}

	private class DragGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e)
		{
			// The press point becomes the anchor that onScroll measures pan offsets from.
			downX = (int) e.getX();
			downY = (int) e.getY();
			if (dragListener != null) 
				dragListener.onFingerDown(downX, downY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
		{
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) 
		{
			if (dragListener != null) dragListener.onFingerLongPress((int)e.getX(), (int)e.getY());
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
		{
			int nowX = (int) e2.getX();
			int nowY = (int) e2.getY();
			// The map moves once either axis reaches its threshold. With anchor (100,100) and
			// sensitivity 10, a finger at (105,108) does nothing, while (112,103) pans by (12,3)
			// and makes (112,103) the new anchor, so each later step is measured from the last pan
			// point.
			if (Math.abs(nowX - downX) < sensitivityX && 
			    Math.abs(nowY - downY) < sensitivityY)
				return super.onScroll(e1, e2, distanceX, distanceY); 

			MapObject.getObject().moveTo(nowX - downX, nowY - downY);
			downX = nowX;
			downY = nowY; 
			if (dragListener != null) 
				dragListener.onFingerMove(nowX, nowY);
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) 
		{ 
			super.onShowPress(e); 
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) 
		{
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) 
		{ 
			return true; 
		}
	}

	public interface IDragMapListener
	{
		public void onFingerDown(int x, int y);
		public void onFingerUp(int x, int y);
		public void onFingerMove(int x, int y);
		public void onFingerLongPress(int x, int y);
	}
}
