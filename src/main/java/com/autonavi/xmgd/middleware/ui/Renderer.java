package com.autonavi.xmgd.middleware.ui;

/**
 * 渲染器接口
 */
interface Renderer {

	// 画帧
	public abstract void drawFrame();

	// 创建表面
	public abstract void onSurfaceCreated2();

	// 销毁表面
	public abstract void onSurfaceDestroyed();

	// 设置表面尺寸
	public abstract void onSurfaceChanged2(int width, int height);

	// 允许或禁止绘制
	public abstract void setRenderEnabled(boolean enable);
	
}
