package kris.app.kod.home;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import kris.app.kod.R;
import kris.app.kod.myview.MyGLInterface;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

/**
 * 首页菜单：歌名、歌星、排行榜、特色、歌迷、新歌六个入口，3列2行排在视图上
 */
public class HomeGLView extends GLSurfaceView implements MyGLInterface{
	/**
	 * Six entries fill the grid, so iconIds, clickIds and textRows must each hold COLS * ROWS = 6
	 * items in the same entry order. pick() can return any cell from 0 to 5.
	 */
	private static final int COLS = 3, ROWS = 2;
	// entry order: 0 song names, 1 singers, 2 rankings, 3 features, 4 fans, 5 new songs
	private static final int[] iconIds = {R.drawable.song_name, R.drawable.singer, R.drawable.top_list,
			R.drawable.features, R.drawable.fan, R.drawable.new_song};
	/**
	 * clickIds[i] is drawn in place of iconIds[i] while entry i is pressed.
	 */
	private static final int[] clickIds = {R.drawable.song_name_click, R.drawable.singer_click, R.drawable.top_list_click,
			R.drawable.feature_click, R.drawable.fan_click, R.drawable.new_song_click};
	// caption rows of Common.multiLangImg
	private static final int[] textRows = {134, 105, 125, 49, 28, 135};
	
	private SceneRenderer mRenderer;
	private FloatBuffer bVertexBuffer;
	private FloatBuffer bTextureBuffer;
	/**
	 * Texture ids, null until the GL thread has loaded them and again after they are freed.
	 */
	private volatile int[] iconTex, clickTex, textTex;
	/**
	 * exitClear sets this and the GL thread reads it, hence volatile. Nothing here clears it, so
	 * from exitClear on every frame only frees textures and draws nothing.
	 */
	private volatile boolean freeFlag = false;
	// entry under the finger, -1 for none
	private volatile int pressed = -1;
	// design size (the GL projection) and actual size (touch coordinates)
	private float designW, designH, width, height;

	public HomeGLView(Context context, int xx, int yy, int ww, int hh) {
		super(context);
		// Drawn above the window with a translucent surface so the layout's background shows
		// through the cleared alpha of 0.
		this.setZOrderOnTop(true);
		// The 8 alpha bits are what the translucent surface format set below needs.
		this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		
		mRenderer = new SceneRenderer();
		this.setRenderer(mRenderer);
		// Nothing moves; a frame is drawn only when the pressed entry changes.
		this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		
		// Drawing uses the design size and touch uses the actual size. Both are split into the
		// same 3x2 grid, so a drawn cell and its touch cell cover the same area.
		designW = ww;
		designH = hh;
		width = Constant.toActualW(ww);
		height = Constant.toActualH(hh);
		setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(ww), Constant.toActualH(hh), Constant.toActualW(xx), Constant.toActualH(yy)));
		
		// A unit quad, top-left at the origin; drawQuad scales it to the entry's rectangle.
		bVertexBuffer = Common.getInstance(null).fBuffer(new float[] {0, 0, 0, 1, 1, 1, 1, 0});
		// Texture coordinates equal the vertex coordinates, so each image corner lands on the same
		// quad corner. In the y-down projection the fan runs top-left, bottom-left, bottom-right,
		// top-right. That is counterclockwise on screen, the front face that GL_CULL_FACE keeps;
		// reversed, every quad would be culled.
		bTextureBuffer = Common.getInstance(null).fBuffer(new float[] {0, 0, 0, 1, 1, 1, 1, 0});
	}
	
	/**
	 * Returns the entry whose grid cell holds the point (view pixels), or -1.
	 */
	private int pick(float x, float y) {
		// x == width would give column 3 and spill into the next row's index, so the right and
		// bottom edges count as outside.
		if (width <= 0 || height <= 0 || x < 0 || y < 0 || x >= width || y >= height) {
			return -1;
		}
		// Example: a 900x400 view touched at (650, 250) gives row (int)(500/400) = 1 and column
		// (int)(1950/900) = 2, which is entry 1*3+2 = 5.
		return (int) (y * ROWS / height) * COLS + (int) (x * COLS / width);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int idx = pick(e.getX(), e.getY());
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Dragging off every cell sets pressed to -1, so a finger lifted outside opens
			// nothing.
			if (idx != pressed) {
				pressed = idx;
				requestRender();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pressed = -1;
			requestRender();
			// only a finger lifted inside an entry opens it
			if (e.getAction() == MotionEvent.ACTION_UP && idx >= 0) {
				onItemClick(idx);
			}
			break;
		}
		// Returning true for ACTION_DOWN is what makes Android deliver the later MOVE and UP
		// events here.
		return true;
	}
	
	private void sendNavigation(String str) {
		Message msg = Message.obtain();
		msg.what = Constant.HOME_CASE;
		msg.arg1 = Constant.CHANGE_NAVIGATION;
		Bundle b = new Bundle();
		b.putString("str", str);
		msg.setData(b);
		Common.getInstance(null).sendMessage(msg);
	}
	
	private void onItemClick(int idx) {
		Log.i("HomeGLView", "item " + idx + " clicked!");
		switch (idx) {
		case 0:
			// 歌名点歌：全部歌曲
			sendNavigation(getResources().getString(R.string.songname_select) + ">" + getResources().getString(R.string.all_songs));
			Common.mMsg = new Message();
			Common.mMsg.what = Constant.QUERY_SONGS;
			Common.mMsg.arg1 = Constant.SELECTSONG_NAME;
			Common.getInstance(null).changeContent(Constant.ENTER_SONGLIST);
			break;
		case 5:
			// 新歌：单机模式先读新歌榜到tmpSongArr; readRanking overwrites mMsg, so it is set after
			sendNavigation(getResources().getString(R.string.newsong_select));
			if (Common.ktv_mode == Constant.KTV_MODE_SINGLE) {
				Common.getInstance(null).readRanking(7);
			}
			Common.mMsg = new Message();
			Common.mMsg.what = Constant.QUERY_SONGS;
			Common.mMsg.arg1 = Constant.SELECTSONG_NEW_ADD;
			Common.getInstance(null).changeContent(Constant.ENTER_SONGLIST);
			break;
		default:
			// 1 singers, 2 rankings, 3 features, 4 fans -> views 3..6
			Common.getInstance(null).changeContent(idx + 2);
			break;
		}
	}
	
	private void drawQuad(GL10 gl, int tex, float x, float y, float w, float h) {
		// Push and pop leave the modelview at identity for the next quad. Translate then scale
		// turns the unit quad into a w by h rectangle at (x, y), in design pixels.
		gl.glPushMatrix();
		gl.glTranslatef(x, y, 0);
		gl.glScalef(w, h, 1);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tex);
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
		gl.glPopMatrix();
	}
	
	private void freeTexture(GL10 gl) {
		// Only iconTex marks loaded textures. clickTex and textTex are used only behind that
		// check, so they keep the deleted ids.
		if (iconTex != null) {
			gl.glDeleteTextures(iconTex.length, iconTex, 0);
			gl.glDeleteTextures(clickTex.length, clickTex, 0);
			gl.glDeleteTextures(textTex.length, textTex, 0);
			iconTex = null;
			Log.i("HomeGLView", "freeTexture");
		}
	}

	private class SceneRenderer implements GLSurfaceView.Renderer {
		public void onDrawFrame(GL10 gl) {
			// Textures must be deleted on the GL thread, so exitClear only sets freeFlag.
			if (freeFlag) {
				freeTexture(gl);
				return;
			}
			// The clear runs even before textures exist, so the surface stays transparent until
			// they are loaded.
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			if (iconTex == null) {
				return;
			}
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, bVertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, bTextureBuffer);
			
			// Each entry fills one grid cell: icon square centred at the top, caption below it.
			float cellW = designW / COLS, cellH = designH / ROWS;
			float iconS = cellH * 0.64f, textW = iconS * 1.3f, textH = iconS * 0.3f;
			// Example with a design height of 400: cellH = 200 and iconS = 128, with a 166.4 by
			// 38.4 caption. The icon starts 14 below the cell top and the caption 6 below the
			// icon, ending at 186.4 of the 200.
			for (int i = 0; i < iconTex.length; i++) {
				float left = (i % COLS) * cellW, top = (i / COLS) * cellH;
				float iconTop = top + cellH * 0.07f;
				drawQuad(gl, i == pressed ? clickTex[i] : iconTex[i], left + (cellW - iconS) / 2, iconTop, iconS, iconS);
				drawQuad(gl, textTex[i], left + (cellW - textW) / 2, iconTop + iconS + cellH * 0.03f, textW, textH);
			}
			
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
 
		public void onSurfaceChanged(GL10 gl, int w, int h) {
			Log.i("HomeGLView", w + " : " + h);
			// The projection ignores w and h, so the design area is stretched over whatever size
			// the surface has.
			gl.glViewport(0, 0, w, h);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			// Design pixels of the view, y down, so quads sit on the same grid that pick() uses.
			gl.glOrthof(0, designW, designH, 0, -1, 1);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
		}
 
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// 关闭抗抖动
			gl.glDisable(GL10.GL_DITHER);
			// 设置屏幕背景色RGBA
			gl.glClearColor(0, 0, 0, 0);
			gl.glShadeModel(GL10.GL_SMOOTH);
			gl.glEnable(GL10.GL_CULL_FACE);
			gl.glDisable(GL10.GL_DEPTH_TEST);
			// 开启混合
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			// A new GL context has lost any earlier textures, so they are loaded every time.
			Context context = getContext();
			Common common = Common.getInstance(null);
			int[] icon = new int[iconIds.length], click = new int[iconIds.length], text = new int[iconIds.length];
			for (int i = 0; i < iconIds.length; i++) {
				icon[i] = common.initTexture(context, gl, iconIds[i]);
				click[i] = common.initTexture(context, gl, clickIds[i]);
				// Captions follow Common.curLanguage as it was when the surface was created, since
				// textures are loaded only here.
				text[i] = common.initTexture(context, gl, Common.multiLangImg[textRows[i]][Common.curLanguage]);
			}
			// iconTex is written last because it is the readiness check in onDrawFrame,
			// freeTexture and exitClear. Once it reads non-null, the volatile write has made both
			// arrays above visible.
			clickTex = click;
			textTex = text;
			iconTex = icon;
		}
	}
	
	@Override
	public void exitClear() {
		freeFlag = true;
		pressed = -1;
		// Only a GL thread that loaded textures has anything to free; it does so on its next frame.
		if (iconTex != null) {
			requestRender();
			try {
				// The sleep only gives the GL thread a short chance to run the freeing frame; it
				// does not wait for that frame to finish.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
