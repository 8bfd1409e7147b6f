/*
 * Holds a rectangle's position, size and inner padding, and builds android Rect views of them on
 * request. The setters report whether anything changed, so callers can skip work when nothing did.
 */
package com.autonavi.xmgd.middleware.map;

import android.graphics.Rect;

public class RectObject {

	private Rect mRect = new Rect();
	protected int mLeft;
	protected int mTop;
	protected int mWidth;
	protected int mHeight;

	protected int mPaddingX;
	protected int mPaddingY;
	protected Rect mPaddingRect = new Rect();

	/**
	 * 设置内间边界
	 */
	public void setPadding(int paddingX, int paddingY) {
		mPaddingX = paddingX;
		mPaddingY = paddingY;
	}

	/**
	 * 设置对象的宽度、高度
	 * 
	 * @return 两者中任一个改变都返回true，否则返回false；
	 */
	protected boolean setSize(int width, int height) {
		if (mWidth != width || mHeight != height) {
			mWidth = width;
			mHeight = height;
			return true;
		}
		return false;
	}

	/**
	 * Padding is only updated when the size changes. A call with the same size and new padding
	 * keeps the old padding.
	 */
	protected boolean setSize(int width, int height, int paddingX, int paddingY) {
		if (mWidth != width || mHeight != height) {
			mWidth = width;
			mHeight = height;
			mPaddingX = paddingX;
			mPaddingY = paddingY;
			return true;
		}
		return false;
	}

	protected boolean setPosition(int left, int top) {
		if (left != mLeft || top != mTop) {
			mLeft = left;
			mTop = top;
			return true;
		}
		return false;
	}

	public int getLeft() {
		return mLeft;
	}

	public int getTop() {
		return mTop;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	/**
	 * The same Rect instance is returned on every call, refilled from the fields, so a caller
	 * holding it sees later changes.
	 */
	public Rect getRect() {
		mRect.left = mLeft;
		mRect.top = mTop;
		mRect.right = mLeft + mWidth;
		mRect.bottom = mTop + mHeight;

		return mRect;
	}

	public Rect getPaddingRect() {
		getRect();

		// Each side is inset by the padding: left 10, width 100 and paddingX 5 give left 15 and
		// right 105.
		mPaddingRect.left = mRect.left + mPaddingX;
		mPaddingRect.top = mRect.top + mPaddingY;
		mPaddingRect.right = mRect.right - mPaddingX;
		mPaddingRect.bottom = mRect.bottom - mPaddingY;

		return mPaddingRect;
	}
}
