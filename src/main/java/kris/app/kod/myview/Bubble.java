/*
 * Draws one textured quad for a bubble that holds an avatar image. The constructor scales the
 * given width and height and builds a centred rectangle and its texture coordinates once.
 * loadTexture has to be called before drawSelf, otherwise texureId is still 0 when it is bound,
 * and freeTexture deletes the texture.
 */
package kris.app.kod.myview;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import kris.app.kod.R;
import kris.app.kod.util.Common;

/**
 * 一个气泡，球里面有头像
 */
public class Bubble extends BNShape {
	private FloatBuffer bVertexBuffer;
	private FloatBuffer bTextureBuffer;
	private int texureId = 0;
	private int id;

	public Bubble(GLSurfaceView mGLSurfaceView, int id, float scale, float x,
			float y, float z, float _w, float _h) {
		super(mGLSurfaceView, scale, x, y, z);
		this.id = id;
		w = _w * scale;
		h = _h * scale;
		// Corners run top-left, bottom-left, bottom-right, top-right around the origin; e.g. w=2,
		// h=1 gives (-1,0.5), (-1,-0.5), (1,-0.5), (1,0.5).
		float[] vertex = { -w / 2, h / 2, -w / 2, -h / 2, w / 2, -h / 2, w / 2,
				h / 2, };
		bVertexBuffer = Common.getInstance(null).fBuffer(vertex);

		// Texture coordinates pair with the vertex corners in the same order.
		float[] bTextureS = { 0.0f, 0.0f, 0.0f, 1f, 1f, 1f, 1f, 0f };
		bTextureBuffer = Common.getInstance(null).fBuffer(bTextureS);
	}

	@Override
	public void drawSelf(GL10 gl) {
		// The translation accumulates on the current matrix; no push or pop happens here.
		gl.glTranslatef(x, y, z);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, bVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, bTextureBuffer);
		// 绑定当前纹理
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texureId);
		// A fan over the four corners fills the quad as two triangles.
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
	}

	@Override
	public void freeTexture(GL10 gl) {
		int[] textures = new int[1];
		textures[0] = texureId;
		gl.glDeleteTextures(1, textures, 0);
		Log.i("###", "freeTexture " + texureId);
	}

	@Override
	public void loadTexture(Context context, GL10 gl) {
		// 头像图片资源id连续排列，按id偏移取图
		texureId = Common.getInstance(null).initTexture(context, gl,
				R.drawable.bubble0 + id);
		Log.i("***", "loadTexture " + texureId);
	}

}
