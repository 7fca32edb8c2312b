/*
 * Manages twenty textured items that drift toward the viewer through a 3D field while bobbing up
 * and down, and maps a tap on an item to a song-list query. loadTexture starts a background thread
 * that moves every item each 100 ms and asks the GL view to render. drawSelf runs on the GL thread
 * and sorts the items far to near before drawing them, so blending layers correctly. The sorted
 * order stays in the static zOrder array, which onTouchEvent reuses to test the nearest item
 * first. Item fields are written by the thread and read during drawing and touch handling; runFlag
 * stops the loop.
 */
package kris.app.kod.feature;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import kris.app.kod.R;
import kris.app.kod.myview.BNShape;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

public class FeatureInsideView extends BNShape implements Runnable{
	private FeatureItem[] items;
	private Thread th;
	public boolean runFlag = false;
	/**
	 * Indexes into items ordered by ascending z (farthest first), rebuilt on every draw.
	 */
	private static int [] zOrder;
	public static float width;
	public static float height;
	
	/**
	 * minY is the bobbing floor; each step an item advances Zoffset in z and moves Xoffset away
	 * from x 0, and it wraps from maxZ back to minZ.
	 */
	private static float minY = 1.66f, Xoffset = 0.01f, Zoffset = 0.04f, maxZ = -0.8f, minZ = -9.8f;
	/**
	 * Bobbing ceiling chosen by (int)-z: z -9.8 gives 9.8, truncated to 9, so the ceiling is 7.5;
	 * z -0.85 gives index 0 and a ceiling of 4.8, so farther items rise higher.
	 */
	private static float [] maxY = {4.8f, 5.1f, 5.4f, 5.7f, 6.0f, 6.3f, 6.6f, 6.9f, 7.2f, 7.5f};
	/**
	 * Vertical step per tick is chosen by i%5, so items 0, 5, 10 and 15 share 0.12, items 1, 6, 11
	 * and 16 share 0.16, and so on.
	 */
	private static float[] speedY = {0.12f, 0.16f, 0.22f, 0.20f, 0.24f};

	public FeatureInsideView(GLSurfaceView glSurfaceView, float scale, float x, float y, float z) {
		super(glSurfaceView, scale, x, y, z);
		
		items = new FeatureItem[20];
		zOrder = new int[items.length];
		
		Random rdm = new Random();
		for (int i = 0; i < items.length; i++) {
			float xRandom = rdm.nextFloat();
			boolean xNegative = rdm.nextBoolean();
			float yRandom = rdm.nextFloat();
			boolean down = rdm.nextBoolean();
			float zRandom = rdm.nextFloat();
			float xValue;
			if (xNegative) {
				xValue = xRandom*7;
			} else {
				xValue = -xRandom*7;
			}
			// Initial x lies within ±7, y within 1.66..4.66 and z within -9.8..-1.8; each item is
			// 200x200 before scaling, and i selects both its texture and its tap action.
			items[i] = new FeatureItem(glSurfaceView, i, down, scale, xValue, minY + 3*yRandom, minZ+8*zRandom, 200, 200);
		}
	}

	@Override
	public void drawSelf(GL10 gl) {
		// Texturing and both client arrays are enabled once around all items and disabled
		// afterwards; FeatureItem.drawSelf relies on this state.
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		int cnt = items.length, i, j;
		// Insertion sort by ascending z, rebuilt from identity every frame, so the farthest item
		// is drawn first and nearer translucent items blend over it.
		zOrder[0] = 0;
		for (i = 1; i < cnt; i++) {
			j = i-1;
			zOrder[i] = i;
			while(j >= 0 && items[zOrder[j+1]].z < items[zOrder[j]].z) {
				int temp = zOrder[j+1];
				zOrder[j+1] = zOrder[j];
				zOrder[j] = temp;
				j--;
			}
		}
		
		for (i = 0; i < cnt; i++) {
			items[zOrder[i]].drawSelf(gl);
		}
		
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        
        gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	@Override
	public void freeTexture(GL10 gl) {
		Log.i("FeatureInsideView", "freeTrxture start-------------");
		for (int i = 0; i < items.length; i++) {
			items[i].freeTexture(gl);
		}
		Log.i("FeatureInsideView", "freeTrxture ended-------------");
	}

	@Override
	public void loadTexture(Context context, GL10 gl) {
		for (int i = 0; i < items.length; i++) {
			items[i].loadTexture(context, gl);
		}
		// A new surface calls this again; the null check keeps a single animation thread while
		// textures are reloaded.
		if (th == null) {
			th = new Thread(this);
			th.setName("FeatureThread");
			th.start();
		}
	}
	
	public boolean onTouchEvent(MotionEvent e) {
		// Every action returns true; consuming ACTION_DOWN is what lets the later ACTION_UP reach
		// this view.
		if (e.getAction() == MotionEvent.ACTION_UP) {
			// Walks from nearest to farthest so the top item wins; the farthest item is tested last.
			for (int i = items.length-1; i >= 0; i--) {
				// Touch coordinates divided by the view's pixel size give fractions 0..1, the
				// units FeatureItem.isClicked expects.
				if (items[zOrder[i]].isClicked(e.getX()/width, e.getY()/height)) {
					Log.i("*****", "item "+zOrder[i]+" clicked!");
					Message msg = Message.obtain();
					msg.what = Constant.HOME_CASE;
					msg.arg1 = Constant.CHANGE_NAVIGATION;
					Bundle b = new Bundle();
					String str = mGLSurfaceView.getResources().getString(R.string.feature_select);
					str += ">";
					// item names are consecutive string resources starting at this id
					str += mGLSurfaceView.getResources().getString(R.string.feature01 + zOrder[i]);
					b.putString("str", str);
					msg.setData(b);
					Common.getInstance(null).sendMessage(msg);
					
					Common.mMsg = new Message();
					Common.mMsg.what = Constant.QUERY_SONGS;
					// Items 6 and 19 read the new-song ranking; readRanking replaces mMsg with arg1
					// SELECTSONG_RANKING, so arg1 SELECTSONG_NEW_ADD (new songs) is set after it.
					switch (zOrder[i]) {
					case 0:
						Common.mMsg.arg1 = Constant.SELECTSONG_DANCE;
						Common.mMsg.arg2 = Constant.DANCE_DISCO;
						break;
					case 1:
						Common.mMsg.arg1 = Constant.SELECTSONG_CATEGORY;
						Common.mMsg.arg2 = Constant.CATEGORY_CHILD;
						break;
					case 2:
						Common.mMsg.arg1 = Constant.SELECTSONG_CATEGORY;
						Common.mMsg.arg2 = Constant.CATEGORY_REVOLUTION;
						break;
					case 3:
						Common.mMsg.arg1 = Constant.SELECTSONG_DANCE;
						Common.mMsg.arg2 = Constant.DANCE_WALTZ;
						break;
					case 4:
						Common.mMsg.arg1 = Constant.SELECTSONG_CATEGORY;
						Common.mMsg.arg2 = Constant.CATEGORY_NOSTOMANIA;
						break;
					case 5:
						Common.mMsg.arg1 = Constant.SELECTSONG_DANCE;
						Common.mMsg.arg2 = Constant.DANCE_JITTERBUG;
						break;
					case 6:
					case 19:
						Common.getInstance(null).readRanking(7);
						Common.mMsg.arg1 = Constant.SELECTSONG_NEW_ADD;
						break;
					case 7:
						Common.mMsg.arg1 = Constant.SELECTSONG_DANCE;
						Common.mMsg.arg2 = Constant.DANCE_SLOWROLL;
						break;
					case 8:
						Common.mMsg.arg1 = Constant.SELECTSONG_ALL_MEN;
						break;
					case 9:
						Common.mMsg.arg1 = Constant.SELECTSONG_ALL_WOMEN;
						break;
					case 10:
						Common.mMsg.arg1 = Constant.SELECTSONG_DANCE;
						Common.mMsg.arg2 = Constant.DANCE_HIGH_SPEED;
						break;
					case 11:
						Common.mMsg.arg1 = Constant.SELECTSONG_DANCE;
						Common.mMsg.arg2 = Constant.DANCE_RUMBA;
						break;
					case 12:
						Common.mMsg.arg1 = Constant.SELECTSONG_CATEGORY;
						Common.mMsg.arg2 = Constant.CATEGORY_CHORUS;
						break;
					case 13:
						Common.mMsg.arg1 = Constant.SELECTSONG_DANCE;
						Common.mMsg.arg2 = Constant.DANCE_MEDLEY;
						break;
					case 14:
						Common.mMsg.arg1 = Constant.SELECTSONG_CATEGORY;
						Common.mMsg.arg2 = Constant.CATEGORY_BIRTHDAY;
						break;
					case 15:
						Common.mMsg.arg1 = Constant.SELECTSONG_DANCE;
						Common.mMsg.arg2 = Constant.DANCE_TANGO;
						break;
					case 16:
						Common.mMsg.arg1 = Constant.SELECTSONG_CATEGORY;
						Common.mMsg.arg2 = Constant.CATEGORY_JOYOUS;
						break;
					case 17:
						Common.mMsg.arg1 = Constant.SELECTSONG_CATEGORY;
						Common.mMsg.arg2 = Constant.CATEGORY_DRAMA;
						break;
					case 18:
						Common.mMsg.arg1 = Constant.SELECTSONG_CATEGORY;
						Common.mMsg.arg2 = Constant.CATEGORY_CROSSTALK;
						break;
					}
					Common.getInstance(null).changeContent(Constant.ENTER_SONGLIST);
					break;
				}
			}
			return true;
		} else {
			return true;
		}
	}

	@Override
	public void run() {
		// exitClear clearing this flag ends the loop after the current pass and its sleep.
		runFlag = true;
		float offsetY;
		Random rdm = new Random();
		
		while (runFlag) {
			for (int i = 0; i < items.length; i++) {
				offsetY = speedY[i%5];
				// A falling item turns upward once y is at or below minY, stepping back up in the
				// same tick; a rising item mirrors this against its depth ceiling.
				if (items[i].down) {
					if(items[i].y <= minY) {
						items[i].y += offsetY;
						items[i].down = false;
					} else {
						items[i].y -= offsetY;
					}
				} else {
					if (items[i].y >= maxY[(int)-items[i].z]) {
						items[i].y -= offsetY;
						items[i].down = true;
					} else {
						items[i].y += offsetY;
					}
				}
				
				// An item that reaches maxZ restarts at the far plane minZ with a new x within ±9
				// and y within 1.66..7.66.
				if (items[i].z >= maxZ) {
					items[i].z = minZ;
					float xRandom = rdm.nextFloat();
					float yRandom = rdm.nextFloat();
					boolean xNegative = rdm.nextBoolean();
					float xValue;
					if (xNegative) {
						xValue = xRandom*9;
					} else {
						xValue = -xRandom*9;
					}
					items[i].x = xValue;
					items[i].y = minY + 6*yRandom;
				} else {
					// From z -9.8 an item needs (9.8-0.8)/0.04 = 225 steps, about 22.5 s at 100 ms
					// each, to reach maxZ; the outward x drift spreads items apart as they
					// approach.
					items[i].z += Zoffset;
					if (items[i].x > 0) {
						items[i].x += Xoffset;
					} else {
						items[i].x -= Xoffset; 
					}
					
					// Items in the last 0.28 before maxZ, about seven steps, are flagged to fade;
					// FeatureItem.drawSelf clears fade after each draw, so it has to be set again
					// on every step.
					if (items[i].z >= -1.08) {
						items[i].fade = true;
					} else {
						items[i].fade = false;
					}
				}
			}
			// The surface renders only on request, so this call drives redraws at about ten per
			// second.
			mGLSurfaceView.requestRender();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
