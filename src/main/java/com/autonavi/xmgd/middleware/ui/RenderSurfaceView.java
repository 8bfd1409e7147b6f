/*
 * SurfaceView that registers itself as its own holder callback and forwards surface creation,
 * resizing and destruction to a Renderer. setRenderer must be called before the surface is
 * created, because these callbacks use the renderer without a null check; only requestRender
 * tolerates a missing renderer.
 */
package com.autonavi.xmgd.middleware.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 渲染用的表面视图
 */
class RenderSurfaceView extends SurfaceView implements
		android.view.SurfaceHolder.Callback {

	/**
	 * 构造函数
	 * 不为属性集默认赋值
	 * @param paramContext 屏幕界面的上下文
	 */
	public RenderSurfaceView(Context paramContext) {
		this(paramContext, null);
	}

	/**
	 * 构造函数
	 * 初始化时按照属性集初始化
	 * @param paramContext 屏幕界面的上下文
	 * @param paramAttributeSet 屏幕界面的属性
	 */
	public RenderSurfaceView(Context paramContext,
			AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		init(paramContext);
	}

	/**
	 * 初始化界面属性
	 * @param paramContext 屏幕界面的上下文
	 */
	private void init(Context paramContext) {
		// GlRenderer fetches this same holder again through getHolder when it creates its EGL
		// surface.
		this.holder = getHolder();
		this.holder.addCallback(this);
		this.holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
	}

	/**
	 * 创建时回调
	 * @param paramSurfaceHolder 界面属性类
	 */
	public void surfaceCreated(SurfaceHolder paramSurfaceHolder) {
		this.renderer.onSurfaceCreated2();
	}

	/**
	 * 销毁时回调
	 * @param paramSurfaceHolder 界面属性类
	 */
	public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder) {
		this.renderer.onSurfaceDestroyed();
	}

	/**
	 * 改变时回调
	 * @param paramSurfaceHolder 界面属性类
	 * @param format 变换的某个属性对应的类型
	 * @param width 尺寸x
	 * @param height 尺寸y
	 */
	public void surfaceChanged(SurfaceHolder paramSurfaceHolder,
			int format, int width, int height) {
		// The pixel format argument is ignored; width and height go to the renderer, which needs
		// them before drawFrame will draw anything.
		this.renderer.onSurfaceChanged2(width, height);
		// The flag defaults to false, so a resize redraws only after setRedrawOnResize(true).
		if (this.redrawOnResize) {
			this.renderer.drawFrame();
		}
	}

	/**
	 * 窗口焦点改变时回调
	 * @param hasWindowFocus 焦点
	 */
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}

	/**
	 * 关闭窗口时 
	 */
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * 设置渲染器
	 * @param paramRenderer 渲染类的对象
	 */
	protected void setRenderer(Renderer paramRenderer) {
		this.renderer = paramRenderer;
	}

	/**
	 * Allows or stops drawing by the renderer (false while the view is hidden).
	 */
	void setRenderEnabled(boolean enable) {
		if (this.renderer != null) {
			this.renderer.setRenderEnabled(enable);
		}
	}

	/**
	 * 刷新界面
	 */
	final void requestRender() 
	{
		if (this.renderer != null) 
		{
			// Draws synchronously on the calling thread; no render thread is involved here.
			this.renderer.drawFrame();
		}
	}

	/**
	 * 设置标识
	 * 当一个渲染的表面被重新分配后，surfaceChanged()函数将马上被调用。
	 * 这个值设置为真表面自己渲染
	 * @param redrawOnResize 标识 
	 */
	protected void setRedrawOnResize(boolean redrawOnResize) {
		this.redrawOnResize = redrawOnResize;
	}

	// --- 私有成员

	// 渲染类对象
	private Renderer renderer;
	// 一个标识，当一个渲染的表面被重新分配后，surfaceChanged()函数将马上被调用。
	// 这个值设置为真表面自己渲染
	private boolean redrawOnResize;
	// 表面属性类
	private SurfaceHolder holder;
}
