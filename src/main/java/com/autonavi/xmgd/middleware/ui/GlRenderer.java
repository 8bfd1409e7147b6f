/*
 * Renderer driven by RenderSurfaceView's surface callbacks: onSurfaceCreated2 builds the EGL
 * context and surface, onSurfaceChanged2 sets the viewport and perspective projection, drawFrame
 * draws a spinning triangle and swaps buffers, and onSurfaceDestroyed tears EGL down. The enabled
 * and running flags and the stored size gate drawing, so frames appear only between creation and destruction
 * and only with a non-zero size.
 */
package com.autonavi.xmgd.middleware.ui;

import android.opengl.GLU;
import android.os.SystemClock;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL渲染器
 * 实现渲染器接口
 */
class GlRenderer implements Renderer {

	/**
	 * 构造函数
	 * @param paramRenderSurfaceView 渲染窗口对象 
	 */
	public GlRenderer(RenderSurfaceView paramRenderSurfaceView) {
		this.enabled = true;
		this.mesh = new TriangleMesh();
		this.surfaceView = paramRenderSurfaceView;
	}

	public void setRenderEnabled(boolean enable) {
		this.enabled = enable;
	}

	/* (non-Javadoc)
	 * @see com.autonavi.xmgd.middleware.ui.Renderer#drawFrame()
	 */
	public final void drawFrame() 
	{
		// Before the first onSurfaceChanged2 the size is 0, so nothing is drawn.
		if ((this.enabled) && (this.running) && (mWidth > 0) && (mHeight > 0))
		{
			drawScene(this.gl);
			this.eglHelper.swapBuffers();
		}
	}

	/**
	 * 初始化场景
	 * @param gl 1.0版的glrenderer 
	 */
	private void initScene(GL10 gl) 
	{
	}

	/**
	 * 释放场景
	 * @param gl 1.0版的glrenderer 
	 */
	private void releaseScene(GL10 gl) 
	{
	}

	/**
	 * 画场景
	 * @param gl 1.0版的glrenderer 
	 */
	protected void drawScene(GL10 gl) 
	{
		gl.glDisable(GL10.GL_DITHER);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		// The eye sits at z = -5 looking at the origin, so the triangle at z = 0 is 5 units away,
		// inside the 3 to 7 depth range set in onSurfaceChanged2.
		GLU.gluLookAt(gl, 
		              0.0F,0.0F, -5.0F, 
		              0.0F, 0.0F, 0.0F, 
		              0.0F, 1.0F, 0.0F);
		gl.glEnableClientState( GL10.GL_VERTEX_ARRAY);
		// Uptime modulo 4000 ms scaled by 0.09 gives 0 to 359.91 degrees, one turn every 4 s; for
		// example, uptime 12345 gives 345 and then 31.05 degrees.
		int orientation = (int)(SystemClock.uptimeMillis() % 4000L);
		gl.glRotatef(0.09F * orientation, 0.0F, 0.0F, 1.0F);
		this.mesh.draw(gl);
	}

	/**
	 * 创建表面
	 */
	public void onSurfaceCreated2() 
	{
		// 初始化egl辅助类
		this.eglHelper = new EglHelper();
		// Requests a 16-bit depth buffer and a window-capable surface; the list ends with
		// EGL_NONE.
		this.eglHelper.initialize(new int[] {
			 EGL10.EGL_DEPTH_SIZE,
			 16, 
			EGL10.EGL_SURFACE_TYPE,
			 EGL10.EGL_WINDOW_BIT, 
			 EGL10.EGL_NONE });

		// 创建gl表面
		this.gl = ((GL10)this.eglHelper.createGlSurface(this.surfaceView.getHolder()));
		// 创建场景
		initScene(this.gl);
		this.running = true;
	}

	/**
	 * 销毁表面
	 */
	public void onSurfaceDestroyed() 
	{
		if (this.gl != null) 
		{
			releaseScene(this.gl);
		}

		// Assumes onSurfaceCreated2 has already run, since eglHelper is created there.
		this.eglHelper.finish();
		this.running = false;
	}

	/**
	 * 设置新表面尺寸
	 * @param width 宽
	 * @param height 高 
	 */
	public void onSurfaceChanged2(int width, int height) 
	{
		// 设置显示窗口  
		this.mWidth = width;
		this.mHeight = height;
		// Needs the gl field set by onSurfaceCreated2.
		this.gl.glViewport(0, 0, width, height);
		// Aspect ratio by float division, e.g. 800×480 gives 1.667; a zero height gives Infinity,
		// but drawFrame skips that size.
		float factor = (float) width / height;
		// 设置透视投影
		this.gl.glMatrixMode(GL10.GL_PROJECTION);
		this.gl.glLoadIdentity();
		this.gl.glFrustumf(-factor, factor, -1.0F, 1.0F, 3.0F, 7.0F);
	}

	// -------

	// private, const fields

	// 是否允许绘制
	private boolean enabled;
	// 模型对象
	private GlRenderer.TriangleMesh mesh;

	// protected, non-const fields

	// gl对象
	protected GL10 gl;

	// private, non-const fields

	// egl辅助类
	private EglHelper eglHelper;
	// 是否在运行
	private boolean running;
	// 宽和高
	private int mWidth, mHeight;
	// 显示层对象
	private RenderSurfaceView surfaceView;

	
	
	/**
	 * 
	 * 实际变换
	 *
	 */
	class TriangleMesh {

		private FloatBuffer vertices;
		private FloatBuffer texCoords;
		private ShortBuffer indices;

		public TriangleMesh() {

			// GL reads native-order direct buffers; the sizes are 3 vertices × 3 floats × 4 bytes
			// = 36, 3 × 2 × 4 = 24 texture bytes, and 3 shorts × 2 = 6 index bytes.
			ByteBuffer vertices = ByteBuffer.allocateDirect(4 * (3 * 3)); // 4bytes/float;
			vertices.order(ByteOrder.nativeOrder());
			this.vertices = vertices.asFloatBuffer();

			ByteBuffer texCoords = ByteBuffer.allocateDirect(4 * (3 * 2)); // 4bytes/float;
			texCoords.order(ByteOrder.nativeOrder());
			this.texCoords = texCoords.asFloatBuffer();

			ByteBuffer indices = ByteBuffer.allocateDirect(2 * 3); // 2bytes/short;
			indices.order(ByteOrder.nativeOrder());
			this.indices = indices.asShortBuffer();

			float[] aVertices = new float[] { -0.5f, -0.25f, 0, // bl
					0.5f, -0.25f, 0, // br
					0, 0.559016994f, 0 }; // top

			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					this.vertices.put(aVertices[i * 3 + j] * 2);
				}
			}

			float[] aTexCoords = new float[] { -0.5f, -0.25f, 0, // bl
					0.5f, -0.25f, 0, // br
					0, 0.559016994f, 0 }; // top

			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 2; j++) {
					// Reads only x and y of each 3-float row and maps them by ×2 + 0.5; for
					// example, the top (0, 0.559) becomes (0.5, 1.618).
					this.texCoords.put(aTexCoords[i * 3 + j] * 2 + 0.5f);
				}
			}

			for (int i = 0; i < 3; i++) {
				this.indices.put((short) i);
			}

			((Buffer) this.vertices).position(0);
			((Buffer) this.texCoords).position(0);
			((Buffer) this.indices).position(0);
		}

		public void draw(GL10 gl) {
			gl.glFrontFace(GL10.GL_CCW);

			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 3, GL10.GL_UNSIGNED_SHORT,
					indices);
		}
	}

}
