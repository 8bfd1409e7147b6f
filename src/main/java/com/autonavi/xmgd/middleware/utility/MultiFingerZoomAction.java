/*
 * Turns a two-finger pinch into stepwise scaling of a virtual rectangle centred on a base width
 * and height. Each time the finger distance grows or shrinks by more than sensitivity pixels, the
 * width changes by stepLarge or stepSmall and the new rectangle is sent with onScale. When the
 * fingers lift, a width that strayed from the base by more than half the threshold produces
 * onZoomIn or onZoomOut. Pointer-down resets the rectangle to the base size.
 */
package com.autonavi.xmgd.middleware.utility;

import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * 本类是多手指缩放逻辑接口类
 * 
 */
public class MultiFingerZoomAction {

	private IMultiFingerZoomListener listener;
	private int[] firstFingerStart = new int[2];
	private int[] secondFingerStart = new int[2];
	private int lastDistance;
	private int width;
	private Rect zoomRect = new Rect();
	/**
	 * Width excess in pixels beyond which onScale reports an index of 1 or -1; half of it decides
	 * zooming when the fingers lift.
	 */
	private int threshold = 260;
	private int baseWidth;
	private int baseHeight;
	private final float aspectRatio;
	private int sensitivity = 8;
	private float scale = 1f;
	/**
	 * With the defaults, stepSmall is 8 and stepLarge is (int) 12.0 = 12, so growing moves faster
	 * than shrinking.
	 */
	private int stepSmall = (int) (sensitivity * scale); // 缩小时每次变化的宽度
	private int stepLarge = (int) (stepSmall * 1.5f); // 放大时每次变化的宽度

	public MultiFingerZoomAction(IMultiFingerZoomListener listener,
			int baseWidth, int baseHeight) {
		this.listener = listener;
		this.baseWidth = baseWidth;
		this.baseHeight = baseHeight;
		// Height follows width at this base ratio: a 480x800 base gives about 1.667.
		aspectRatio = baseHeight * 1.0f / baseWidth;
		reset();
	}

	/**
	 * 设置距离灵敏度和是否启用快速放大
	 * 
	 * @param sensitivity
	 *            两点之间的距离微量变化灵敏度，即距离至少变化多大才触发一次逻辑处理
	 * @param rate
	 *            快速放大对正常放大的倍数
	 * @param maxScaleDiff
	 *            开启快速放大之后，最多可以支持的尺寸比例和拉伸倍数的差别
	 */
	public void setSensitivityParam(int sensitivity, float rate,
			int maxScaleDiff) {
		this.sensitivity = sensitivity;
		this.scale = rate;
		this.threshold = maxScaleDiff;
		// Steps are recomputed from the new values, for example sensitivity 10 and rate 2 give
		// stepSmall 20 and stepLarge 30.
		stepSmall = (int) (this.sensitivity * this.scale);
		stepLarge = (int) (stepSmall * 1.5f);
	}

	/**
	 * 通知触屏事件，必须在最新的方式中进行触屏事件通知
	 * 
	 * @param event
	 *            触屏动作事件
	 * @return 是否是多手指缩放或拖动事件，返回true表示本接口已经处理了，请外部不用处理了
	 */
	public boolean notifyTouchEvent(MotionEvent event) {
		boolean ret = false;
		if (event.getPointerCount() > 1) {
			try {
				int x1 = (int) event.getX(0);
				int y1 = (int) event.getY(0);
				int x2 = (int) event.getX(1);
				int y2 = (int) event.getY(1);

				// 执行手指触屏事件
				ret = this.mockTouchEvent(event.getAction(), x1, y1, x2, y2);
			} catch (ArrayIndexOutOfBoundsException e) { // 最后一根手指放下的轻微时间差可能会导致索引溢出异常
				ret = true;
				this.handleFingersUp();
			} catch (IllegalArgumentException e) {
				ret = true;
				this.handleFingersUp();
			}
		}

		return ret;
	}
	
	/**
	 * Lets callers feed raw actions and coordinates without a MotionEvent; it always returns true,
	 * and actions other than pointer down, pointer up and move change nothing.
	 */
	public boolean mockTouchEvent(int action, int x1, int y1, int x2, int y2) {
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
		
		return true;
	}

	private void handleFingersDown(int x1, int y1, int x2, int y2) {
		firstFingerStart[0] = x1;
		firstFingerStart[1] = y1;
		secondFingerStart[0] = x2;
		secondFingerStart[1] = y2;
		// The starting distance is stored before reset, and reset touches only the width and
		// rectangle, so the first move compares against the finger spread at touch-down.
		lastDistance = (int) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2)
					* (y1 - y2));

		this.reset();
		this.listener.onMultiFingerDown();
	}

	private void handleFingersUp() {
		if (width > baseWidth) { // 放大
			// With threshold 260 and base width 480, lifting zooms in only when width exceeds 610
			// and zooms out only when it is below 350.
			if (width - baseWidth > threshold >> 1) {
				this.listener.onZoomIn();
			}
		} else if (width < baseWidth) { // 缩小
			if (baseWidth - width > threshold >> 1) {
				this.listener.onZoomOut();
			}
		}

		this.listener.onMultiFingerUp();
	}

	private void handleFingersMove(int x1, int y1, int x2, int y2) {
		int distance = (int) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2)
				* (y1 - y2));

		// lastDistance moves only when a step is taken, so slow pinches add up until they pass
		// sensitivity.
		int delta = distance - lastDistance;
		// 在指定的距离立即执行缩放逻辑
		if (delta > sensitivity) { // 放大
            lastDistance = distance;
            int index = this.applyScale(stepLarge);
            this.listener.onScale(zoomRect, index);
		} else if (delta < -sensitivity) { // 缩小
			lastDistance = distance;
			int index = this.applyScale(-stepSmall);
			this.listener.onScale(zoomRect, index);
		}

		this.listener.onMultiFingerMove();
	}

	private int applyScale(int delta) {
		width += delta;
		int height = (int) (aspectRatio * width);
		// The rectangle stays centred; the shift halves the difference, so width 492 on a 480x800
		// base gives left -6, height 820 and top -10.
		zoomRect.left = baseWidth - width >> 1;
		zoomRect.right = zoomRect.left + width;
		zoomRect.top = baseHeight - height >> 1;
		zoomRect.bottom = zoomRect.top + height;
		// 1：超出放大阈值，-1：超出缩小阈值，0：其他
		return width > baseWidth + threshold ? 1
				: (width < baseWidth - threshold ? -1
						: 0);
	}

	private void reset() {
		width = baseWidth;
		// Restores the base width and the full base rectangle, so each pinch starts from scale 1.
		zoomRect.set(0, 0, baseWidth, baseHeight);
	}

	public interface IMultiFingerZoomListener {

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
		 * 获得每次调用都会缩放的矩形
		 * 
		 * @param rect
		 * @param index
		 */
		void onScale(Rect rect, int index);

		/**
		 * 手指要放大地图
		 */
		void onZoomIn();

		/**
		 * 手指要放小地图
		 */
		void onZoomOut();

	}
}
