/*
 * Hosts a translucent GL surface above the window that draws one FeatureInsideView, which owns the
 * floating items and the thread that animates them. Rendering happens only on request, and that
 * thread requests each frame. The inside view is built on the first surface creation, and its
 * textures are reloaded each time a surface is created. exitClear sets freeFlag so the next frame
 * frees textures on the GL thread instead of drawing; nothing here clears freeFlag again, so later
 * frames keep freeing rather than drawing.
 */
package kris.app.kod.feature;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import kris.app.kod.myview.MyGLInterface;
import kris.app.kod.util.Constant;

/**
 * 特色
 */
public class FeatureGLView extends GLSurfaceView implements MyGLInterface{
	private SceneRenderer mRenderer;
	private FeatureInsideView mFeatureInside;
	private boolean freeFlag = false;

	public FeatureGLView(Context context, int xx, int yy, int ww, int hh) {
		super(context);
		// Z-order on top, an RGBA8888 config with a 16-bit depth buffer and a translucent holder
		// format together let the fully transparent clear colour show the views beneath.
		this.setZOrderOnTop(true);
		this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		
		mRenderer = new SceneRenderer();
		this.setRenderer(mRenderer);
		this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		// The inside view's static width and height hold the actual pixel size so touch
		// coordinates can be turned into 0..1 fractions for hit testing.
		FeatureInsideView.width = Constant.toActualW(ww);
		FeatureInsideView.height = Constant.toActualH(hh);
		setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(ww), Constant.toActualH(hh), Constant.toActualW(xx), Constant.toActualH(yy)));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// mFeatureInside is created in onSurfaceCreated; a touch before then is not handled.
		return mFeatureInside != null && mFeatureInside.onTouchEvent(motionEvent);
	} 

	private class SceneRenderer implements GLSurfaceView.Renderer {
		public void onDrawFrame(GL10 gl) {
			// Runs on the GL thread, where textures must be deleted; mFeatureInside is set in
			// onSurfaceCreated, which comes before the first draw.
			if (freeFlag) {
				mFeatureInside.freeTexture(gl);
			} else {
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT); 
				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glLoadIdentity();
				// Pushes the whole scene 2 units into the screen before each item adds its own
				// translation.
				gl.glTranslatef(0, 0, -2);
				mFeatureInside.drawSelf(gl);
			}
		}
 
		public void onSurfaceChanged(GL10 gl, int width, int height) { 
			Log.i("GLView", width +" : "+height);
			gl.glViewport(0, 0, width, height);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			// E.g. a 1024x600 surface gives a ratio of about 1.71, so at the near plane (distance
			// 1) the frustum spans -1.71..1.71 horizontally and -1..1 vertically.
			float ratio = (float) width / height;
			gl.glFrustumf(-ratio, ratio, -1, 1, 1, 100);
			// Applied to the projection matrix, so the eye sits at y 2.4 looking down -z, and
			// onDrawFrame's modelview reset leaves this camera offset in place.
			GLU.gluLookAt(gl, 0.0f, 2.4f, 0.0f, 0.0f, 2.4f, -1.0f, 0f, 1.0f, 0f);
		}
 
		public void onSurfaceCreated(GL10 gl, EGLConfig config) { 
			// 关闭抗抖动 
			gl.glDisable(GL10.GL_DITHER);
			// 设置特定Hint项目的模式，这里为设置为使用精细模式 
			gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
			// 设置屏幕背景色RGBA 
			gl.glClearColor(0, 0, 0, 0);
			// 启用阴影平滑 
			gl.glShadeModel(GL10.GL_SMOOTH);
			// 启用背面剪裁 
			gl.glEnable(GL10.GL_CULL_FACE);
			// 开启混合
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			// Kept when the surface is created again, so item positions and the animation thread
			// carry over; only textures are reloaded, because a new surface can come with a new GL
			// context.
			if (mFeatureInside == null) {
				mFeatureInside = new FeatureInsideView(FeatureGLView.this, 0.02f, 0, 0, 0);
			}
			mFeatureInside.loadTexture(getContext(), gl);
		}
	}
	
	@Override
	public void exitClear() {
		Log.i("FeatureGLView", "exitClear start-----------------");
		// Stops the animation thread (there is none before the surface was created); the 10 ms
		// sleep gives the render thread a chance to free textures, with no wait for completion.
		if (mFeatureInside != null) mFeatureInside.runFlag = false;
		freeFlag = true;
		requestRender();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Log.i("FeatureGLView", "exitClear ended-----------------");
	}
}
