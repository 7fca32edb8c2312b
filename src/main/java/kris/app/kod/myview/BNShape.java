/*
 * Abstract base for textured shapes drawn through GL10. It keeps the surface view, position and
 * scale, while subclasses load, draw and free their texture.
 */
package kris.app.kod.myview;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public abstract class BNShape {
	public GLSurfaceView mGLSurfaceView;
	public float x;
	public float y;
	public float z;
	/**
	 * Width and height stay zero until a subclass sets them.
	 */
	public float w;
	public float h;
	public float scale;

	public BNShape(GLSurfaceView mGLSurfaceView,float scale, float x, float y,
			float z) {
		this.mGLSurfaceView = mGLSurfaceView;
		this.scale = scale;
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public abstract void loadTexture(Context context, GL10 gl);

	public abstract void drawSelf(GL10 gl);
	
	public abstract void freeTexture(GL10 gl);
}
