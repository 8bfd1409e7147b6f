/*
 * Wraps the EGL 1.0 calls for one window surface: initialize picks a config and creates a context,
 * createGlSurface binds a window surface and returns its GL interface, swapBuffers presents each
 * frame, and finish releases everything. The display, config, context and surface fields are
 * shared across these calls, so initialize must run first.
 */
package com.autonavi.xmgd.middleware.ui;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * Egl辅助类
 * 设置一些egl属性
 */
class EglHelper {

	/**
	 * 构造函数
	 */
	public EglHelper() {
	}

	/**
	 * 初始化
	 * @param configSpec 设置属性的数组
	 */
	public void initialize(int[] configSpec) {
		// 获得egl核心  
		egl = (EGL10) EGLContext.getEGL();
		// 获得显示对象  
		display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // 初始化版本 
		int[] version = new int[2];
		egl.eglInitialize(display, version);
		EGLConfig[] configs = new EGLConfig[1];
		int[] num_config = new int[1];
		// Asks for at most one matching config and keeps the first slot.
		egl.eglChooseConfig(display, configSpec, configs, 1, num_config);
		config = configs[0];
		// 创建EGLContext上下文  
		context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
		// Starts with no surface, so the first createGlSurface has nothing to destroy.
		surface = null;
	}

	/**
	 * 创建egl界面
	 * @param holder 原始表面
	 * @return egl对象
	 */
	public GL createGlSurface(SurfaceHolder holder) 
	{
		if (surface != null) 
		{
			// The old surface is unbound from the current context before it is destroyed and
			// replaced.
			egl.eglMakeCurrent( display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface(display, surface);
		}


		// 创建界面  
		surface = egl.eglCreateWindowSurface(display, config, holder, null);
		// 修改画面为当前显示上下文和渲染表面  
		try 
		{
			Thread.sleep(100);
		}
		catch (InterruptedException e) 
		{
			// An interrupt only prints the trace; binding still goes ahead.
			e.printStackTrace();
		}
		
		egl.eglMakeCurrent(display, surface, surface, context);
		// 返回EGLContext上下文的GL操作接口
		return context.getGL();
	}

	/**
	 * 同步数据
	 * @return 上下文是否未丢失
	 */
	public boolean swapBuffers() {
		egl.eglSwapBuffers(display, surface);
		// Only a lost context yields false; any other error still reports true.
		return egl.eglGetError() != EGL11.EGL_CONTEXT_LOST;
	}

	/**
	 * 终止egl的上下文
	 */
	public void finish() 
	{
		if (surface != null) 
		{
			// Teardown runs surface, then context, then display, and each field is nulled so a
			// repeated finish does nothing.
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface(display, surface);
			surface = null;
		}
		
		if (context != null) 
		{
			egl.eglDestroyContext(display, context);
			context = null;
		}
		
		if (display != null) 
		{
			egl.eglTerminate(display);
			display = null;
		}
	}
	
	// 私有变量
	
	// egl对象
	private EGL10 egl;
	// egl显示对象
	private EGLDisplay display;
	// egl配置
	private EGLConfig config;
	// egl上下文
	private EGLContext context;
	// egl表面
	private EGLSurface surface;
};
