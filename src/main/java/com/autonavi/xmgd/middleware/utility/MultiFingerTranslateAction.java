/*
 * Turns a two-finger drag into discrete direction events. The midpoint of both fingers at
 * pointer-down is the origin, and each move measures the current midpoint's offset from it in
 * cells of sensitivity pixels. When the cell changes more along one axis than the other, a single
 * onMove with that direction is sent. Down, move and up are also passed on as onMultiFingerDown,
 * onMultiFingerMove and onMultiFingerUp.
 */
package com.autonavi.xmgd.middleware.utility;

import android.view.MotionEvent;

/**
 * 本类是多手指移动逻辑接口类
 *
 */
public class MultiFingerTranslateAction {

	private IMultiFingerMoveListener listener;
	private int[] firstFingerStart = new int[2];
	private int[] secondFingerStart = new int[2];
	private int lastXCell;
	private int lastYCell;
	/**
	 * Pixels per cell; a larger value needs a longer drag before an onMove is sent.
	 */
	private int sensitivity = 18;
	private int pointerCount;
	public MultiFingerTranslateAction(IMultiFingerMoveListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 设置距离灵敏度参数，影响手指应该移动多少像素距离才触发拖动事件
	 * @param sensitivity 灵敏度，建议18左右
	 */
	public void setSensitivityParam(int sensitivity) {
		// 灵敏度不能小于1
		this.sensitivity = Math.max(sensitivity, 1);
	}
	
	/**
	 * 通知触屏事件，必须在最新的方式中进行触屏事件通知
	 * 
	 * @param event 触屏动作事件
	 * @return 是否是多手指缩放或拖动事件，返回true表示本接口已经处理了，请外部不用处理了
	 */
	public boolean notifyTouchEvent(MotionEvent event) {
		boolean ret = false;
		pointerCount = event.getPointerCount();
		// Single-pointer events return false so the caller can handle them; any event with two or
		// more pointers returns true, even an unhandled action.
		if (pointerCount > 1) {
			try {
				int index1 = 0;
				int index2 = 1;

				int x1 = (int)event.getX(index1);
				int y1 = (int)event.getY(index1);
				int x2 = (int)event.getX(index2);
				int y2 = (int)event.getY(index2);
				
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_POINTER_DOWN:
				case MotionEvent.ACTION_POINTER_2_DOWN:
					this.handleFingersDown(x1, y1, x2, y2);
					break;
				
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_POINTER_2_UP:
					this.handleFingersUp();
					break;
				case MotionEvent.ACTION_MOVE:
					this.handleFingersMove(x1, y1, x2, y2);
					break;
				}
										
				ret = true;
			} 
			catch (ArrayIndexOutOfBoundsException e) {	
				ret = true;
				// An invalid pointer is treated as the fingers lifting, so the listener still gets
				// onMultiFingerUp.
				this.handleFingersUp(); // 最后一根手指放下的轻微时间差可能会导致索引溢出异常
			}
			catch (IllegalArgumentException e) {
				ret = true;
				this.handleFingersUp(); // 手指索引无效
			}
		}
		
		return ret;
	}
	
	private void handleFingersDown(int x1, int y1, int x2, int y2) {
		firstFingerStart[0] = x1;
		firstFingerStart[1] = y1;
		secondFingerStart[0] = x2;
		secondFingerStart[1] = y2;
		// The cell counters restart at zero because the new midpoint becomes the origin.
		lastXCell = 0;
		lastYCell = 0;
		this.listener.onMultiFingerDown();
	}
	
	private void handleFingersUp() {
		this.listener.onMultiFingerUp();
	}
	
	private void handleFingersMove(int x1, int y1, int x2, int y2) {
		// Addition binds tighter than the shift, so this is the average of the two x values: 100
		// and 201 give 150.
		int originX = firstFingerStart[0] + secondFingerStart[0] >> 1;
		int originY = firstFingerStart[1] + secondFingerStart[1] >> 1;
		
		int x = (x1 + x2 >> 1) - originX;
		int y = (y1 + y2 >> 1) - originY;
		
		// 把偏移量转换成单元格
		int xCellCount = x / sensitivity;
		// Integer division truncates toward zero, so cell 0 covers -17 to 17 pixels with
		// sensitivity 18 and is twice as wide as the other cells.
		int yCellCount = y / sensitivity;
		
		int dx = Math.abs(xCellCount - lastXCell);
		int dy = Math.abs(yCellCount - lastYCell);
		// 偏移量差值大的表示要移动，否则忽略，这个有一定的用户体验优化作用
		if (dy > dx) {
			// 要作上下移动
			if (yCellCount < lastYCell) { // 上移
				// Screen y grows downward, so a shrinking y cell, meaning fingers moving up, is
				// reported as DIR_SOUTH, and moving down as DIR_NORTH.
				this.listener.onMove(pointerCount, 
						IMultiFingerMoveListener.DIR_SOUTH);
			} else { // 下移
				this.listener.onMove(pointerCount, 
						IMultiFingerMoveListener.DIR_NORTH);
			}
		} else if (dy < dx){
			// 左右移动
			if (xCellCount < lastXCell) { // 左移
				this.listener.onMove(pointerCount, 
						IMultiFingerMoveListener.DIR_WEST);
			} else { // 右移
				this.listener.onMove(pointerCount, 
						IMultiFingerMoveListener.DIR_EAST);
			}
			
		}
		
		// Saved even when dx equals dy, including when both are 0, so no onMove is sent for a tie;
		// onMultiFingerMove is called on every move.
		lastXCell = xCellCount;
		lastYCell = yCellCount;
		
		this.listener.onMultiFingerMove();
	}
	
	public interface IMultiFingerMoveListener {
		int DIR_NORTH = 0;
		int DIR_SOUTH = 1;
		int DIR_EAST = 2;
		int DIR_WEST = 3;
		
		/**
		 * 多手指已经按下
		 */
		void onMultiFingerDown();
		
		/**
		 * 多手指已经松开
		 */
		void onMultiFingerUp();
		
		/**
		 * 多手指在移动, 本接口只在多手指放下之后调用
		 */
		void onMultiFingerMove();
		
		/**
		 * 手指向某个方向移动
		 * 
		 * @param pointer 手指个数
		 * @param dir 移动的方向，见接口内DIR_*的定义
		 */
		void onMove(int pointer, int dir);
	}
}
