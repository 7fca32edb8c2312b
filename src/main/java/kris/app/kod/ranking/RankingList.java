/*
 * Draws eight textured cards on a tilted ellipse with OpenGL ES 1.x and turns them with gestures.
 * loadTexture paints each card bitmap from images, a rank name and up to six song lines, uploads
 * it, and starts the worker thread. rotateAngle turns the shared angle into per-card positions,
 * and drawSelf sorts the cards by depth before drawing. Gesture callbacks set rotateX, scrollAngle
 * or rotateMode and notify obj. run wakes on that notify, animates angle and requests renders. A
 * tap rotation ends by opening the tapped item; freeRefreshThread stops the loop.
 */
package kris.app.kod.ranking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import kris.app.kod.R;
import kris.app.kod.myview.BNShape;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;
import kris.app.kod.util.Convert;

public class RankingList extends BNShape implements Runnable, GestureDetector.OnGestureListener{
	private static final String TAG="RankingView";
	/**
	 * One GL texture per card; index i matches card slot i in position and the values held in
	 * zOrder.
	 */
	private int[] textures;
	private FloatBuffer bVertexBuffer;
	private FloatBuffer bTextureBuffer;
	private Thread thread;
	public boolean runFlag=false;
	/**
	 * Fling strength: each run step moves angle by sqrt(|rotateX|) and moves rotateX one toward
	 * zero, e.g. 4 gives steps of 2, 1.73, 1.41 and 1 degrees.
	 */
	private int rotateX=0;
	/**
	 * Degrees left to turn for a tap; run spends one per step.
	 */
	private float scrollAngle=0;
	private boolean clockwise=false;
	/**
	 * Used only as the monitor that run waits on and the gesture callbacks notify.
	 */
	private byte[] obj = new byte[0];
	private byte rotateMode = 0;  //0,停止；1，自由轮动；2,停在单项
	private float tiltAngle=60;  //圆沿x轴旋转的角度
	
	private int selectedId;
	/////////////////////////////////
	public static  float width,height;
	/**
	 * Read during construction: maxY is derived from a, so a must already hold its value before a
	 * RankingList is built.
	 */
	public static  float a, b;   //椭圆的两个大小
	
	//列表顶端压缩的距离
	private float maxY;
	
	private static final float wScale=(float) (2.076);
	private static final float hScale=(float) (1.0);
	//水平和垂直左右范围
	private static final float baseLeft=(float) (-9.08);
	private static final float baseRight=(float) (13.16);
	private static final float baseTop=(float)(4.1);
	private static final float baseButtom=(float)(-8.85);
	
	//position angle
	private float angle;
	/**
	 * Three floats per card: [i*3] is x, [i*3+1] is z (the depth used for sorting and hit
	 * testing), and [i*3+2] is y.
	 */
	private float[] position;
	/**
	 * Card indices ordered by ascending z; drawSelf rebuilds it each frame and onSingleTapUp reads
	 * it.
	 */
	private int[] zOrder;
	
	public RankingList(GLSurfaceView glView,float scale,float x, float y, float z) {
		super(glView,scale,x, y, z);
		float k=(float)Math.toRadians(tiltAngle);
		// Vertical spread of the ring: with tiltAngle 60, maxY is about 1.73·a.
		maxY=(float)(Math.sin(k) * 2 * a);
		//position setting
		angle=0;
		zOrder=new int[8];
		position=new float[24];
		// Runs after maxY is set and position is allocated, because both are used when filling
		// positions.
		rotateAngle();
		
		// The card quad is centred on the origin, so glTranslatef in drawSelf places each card's
		// centre.
		w = 416*scale;
		h = 488*scale;
		float vVertices[]=new float[]{
				-w/2,h/2,
				-w/2,-h/2,
				w/2,-h/2,
				w/2,h/2
		};
		
		bVertexBuffer=Common.getInstance(null).fBuffer(vVertices);
		
		// Maps the whole 512x512 bitmap onto the quad, with row 0 of the bitmap at the quad's top
		// edge.
		float[] mTextureCoors=new float[]{
				0.0f,0.0f,
				0.0f,1.0f,
				1.0f,1.0f,
				1.0f,0.0f
		};
		bTextureBuffer=Common.getInstance(null).fBuffer(mTextureCoors);
	}
	
	

	@Override
	public void drawSelf(GL10 gl) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, bVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, bTextureBuffer);
		
		// Insertion sort by z: cards with smaller z are drawn first, and later cards paint over
		// them.
		zOrder[0] = 0;
		for(int i = 1; i < zOrder.length; i++) 
		{
            int index = i - 1;
            zOrder[i] = i;
            while(index >= 0 && position[zOrder[index+1]*3+1] < position[zOrder[index]*3+1]) 
            {
                int temp = zOrder[index+1];
                zOrder[index+1] = zOrder[index];
                zOrder[index] = temp;
                index--;
            }
        }//z坐标的插入排序
		// 如果深度测试没打开，则还使用绘图的顺序来决定一个像素的显示内容.
		for (int i=0;i<zOrder.length;i++){			
			gl.glPushMatrix();
			// The argument order is deliberate: y comes from slot +2 and z from slot +1.
			gl.glTranslatef(position[zOrder[i]*3], position[zOrder[i]*3+2], position[zOrder[i]*3+1]);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[zOrder[i]]);
			gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
			gl.glPopMatrix();
		}
		
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}
	
	public void freeRefreshThread(){
		// The flag is cleared before notifying, so the woken run loop sees false and exits instead
		// of waiting again.
		runFlag=false;
		synchronized (obj) {
			obj.notify();
		}
	}
	
	@Override
	public void freeTexture(GL10 gl){
		gl.glDeleteTextures(textures.length, textures, 0);
		// Null after deletion, so loadTexture must run again before the next drawSelf.
		textures=null;
		Log.i(TAG, "************** exit!!!");
	}

	@Override
	public void loadTexture(Context context, GL10 gl) {
		Bitmap titleBm;
		Bitmap bgBm;
		Bitmap tempBm;
		
		InputStream is = context.getResources().openRawResource(R.drawable.rankitem_top);
		titleBm = BitmapFactory.decodeStream(is);
		// Copied as mutable ARGB_8888 so it matches the canvas format used below.
		titleBm = titleBm.copy(Bitmap.Config.ARGB_8888, true);
		
		InputStream is2 = context.getResources().openRawResource(R.drawable.rankitem_bg);
		bgBm = BitmapFactory.decodeStream(is2);
		bgBm = bgBm.copy(Bitmap.Config.ARGB_8888, true);
		
		Paint rankNamePaint = new Paint();
		Paint songNamePaint = new Paint();
		String typename="隶书";
		Typeface tf= Typeface.create(typename, Typeface.NORMAL);
		rankNamePaint.setTypeface(tf);
		songNamePaint.setTypeface(tf);
		rankNamePaint.setColor(Color.WHITE);
		songNamePaint.setColor(Color.WHITE);

		rankNamePaint.setTextSize(35);	
		songNamePaint.setTextSize(38);
		rankNamePaint.setTextScaleX((float) 1.2);
		songNamePaint.setTextScaleX((float) 0.92);
		
		textures=new int[8];
		gl.glGenTextures(textures.length, textures, 0);
		for (int i = 0; i < textures.length; i++)	{
			// Centres the rank name, shifted 30 px right; for example, a 200 px wide name starts
			// at x 186.
			int textWidth=(int)rankNamePaint.measureText(context.getString(Constant.rankName[i]));
			// 各排行项的背景图，资源ID连续排列
			InputStream itemIs = context.getResources().openRawResource(R.drawable.rank_all + i);
			tempBm = BitmapFactory.decodeStream(itemIs).copy(Bitmap.Config.ARGB_8888, true);
			// Each card is painted on a 512x512 power-of-two canvas. Layers are drawn in order:
			// background at y 22, item image, then title; later layers cover earlier ones.
			Bitmap textureBitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(textureBitmap);
			c.drawBitmap(bgBm, 0, 22 , null);
			c.drawBitmap(tempBm, 8 , 28, null);
			c.drawBitmap(titleBm, 12 , 0, null);
			c.drawText(context.getString(Constant.rankName[i]), (512-textWidth)/2+30, 90, rankNamePaint);
			
			if (Common.ktv_mode == Constant.KTV_MODE_SINGLE || Common.ktv_mode == Constant.KTV_MODE_DEMO) {
				File rankFile = new File(Common.inandon_dir + Constant.sigTopFile[i] + ".txt");
				Log.i("RankingList", "+++++++++++++++rankFile = " + rankFile.getName());
				// && binds tighter than ||, so this reads as (demo and the file exists) or (single
				// and this list is flagged updated).
				if (Common.ktv_mode == Constant.KTV_MODE_DEMO && rankFile.exists() || Common.ktv_mode == Constant.KTV_MODE_SINGLE && Common.isTopUpdate[i]) {
    				// Capped at six records; num then drops any partial trailing record. For
    				// example, 6.5 records' worth of bytes gives num 6.
    				int len = (int)rankFile.length();
    				if (len > Constant.SONG_ITEM_SIZE * 6) {
    					len = Constant.SONG_ITEM_SIZE * 6;
    				}
    				byte[] topSongs = new byte[len];
    				FileInputStream fin = null;
    				try {
    					fin = new FileInputStream(rankFile);
    					fin.read(topSongs);
    					Convert.convertKoreanToUnicode(topSongs);
    					int num = len / Constant.SONG_ITEM_SIZE;
    					// Sets Common's shared globals before getSongStringArray is called per
    					// row; firResultArr holds 0..num-1 here.
    					Common.gTempArr = topSongs;
    					Common.filterLength = 0;
    					Common.firResultCnt = 0;
    					Common.firResultArr = new int[num];
    					for (int j = 0; j < num; j++) {
    						Common.firResultArr[Common.firResultCnt ++] = j;
    					}
    					for (int j = 0; j < num; j++) {
    						String[] info = new String[2];
    						Common.getInstance(null).getSongStringArray(j, info);
    						
                            info[0] = (j+1) + "." + info[0];
                            // Rows are 66 px apart from baseline 154, with the second string
                            // right-aligned to x 506, 6 px lower; for example, j=2 puts them at
                            // 286 and 292.
                            c.drawText(info[0], 12, 154+j*66, songNamePaint);
                            if (info[1] != null)
                            {
    	                        textWidth = (int)songNamePaint.measureText(info[1]);
    	                        c.drawText(info[1], 506-textWidth, 160+j*66, songNamePaint);
                            }
    					}
    				} catch (IOException e) {
    					e.printStackTrace();
    				} finally {
    					if (fin != null) {
    						try {
    							fin.close();
    						} catch (IOException e) {
    							e.printStackTrace();
    						}
    					}
    				}
    			}
			}
			else if (Common.ktv_mode == Constant.KTV_MODE_NETWORK) {
				if (Common.isTopUpdate[i]) {
        			// Song indices for list i, copied into firResultArr.
        			int[] topSongs = Common.topDataArr.get(i);
        			Common.gTempArr = Common.songArr;
        			Common.filterLength = 0;
					Common.firResultCnt = 0;
					
					Common.firResultArr = new int[topSongs.length];
					for (int k = 0; k < topSongs.length; k++) {
						Common.firResultArr[Common.firResultCnt ++] = topSongs[k];
					}
	                // At most six lines fit on a card, even when the list is longer.
	                int num = (topSongs.length >= 6) ? 6 : topSongs.length;
					for (int j = 0; j < num; j++) {
						String[] info = new String[2];
						Common.getInstance(null).getSongStringArray(j, info);
						
						info[0] = (j+1) + "." + info[0];
						c.drawText(info[0], 12, 154+j*66, songNamePaint);
						if (info[1] != null){
	                        textWidth = (int) songNamePaint.measureText(info[1]);
	                        c.drawText(info[1], 506-textWidth, 160+j*66, songNamePaint);
						}
					}
				}
			}
			
			// Per-card source image and stream are released before the next card opens its own.
			tempBm.recycle();
			try {
				itemIs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i]);
			
			// Linear filtering with no mipmaps, and clamping so edge texels do not wrap.
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);
			//绘制贴图
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, textureBitmap, 0);
			//获取纹理后回收Bitmap
			textureBitmap.recycle();
		}
    	bgBm.recycle();
    	titleBm.recycle();
		try {
			is.close();
			is2.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The worker is started only once, even if loadTexture runs again.
		if (thread==null){
			thread=new Thread(this);
			thread.setName("RankingThread");
			thread.start();
		}
		
	}
	
	//旋转角度计算
	private void rotateAngle(){
		// Places card i/45 (0..7) at angle t on an ellipse using radius ab/sqrt(a²cos²t+b²sin²t):
		// b at t=0 and a at t=90. Depth is scaled by cos 60° = 0.5. tt maps t to a height, so
		// t=270 gives the lowest y and the largest z, which is the front card; t=90 gives the
		// highest.
		for (int i=0;i<360;i+=45){			
			float t = (i + angle) % 360;
			float tt;
			if (t >= 0 && t <= 90){
				tt = t + 90;
			}else if (t > 90 && t <= 270){
				tt = 270 - t;
			}else{
				tt = t - 270; 
			}
			float k = (float)Math.toRadians(t);
			float radius=(float)Math.sqrt((float)(a * a * Math.cos(k) * Math.cos(k) + b * b * Math.sin(k) * Math.sin(k)));
			radius = a * b / radius;
			position[i/45 * 3] = (float)Math.cos(Math.toRadians(t)) * radius;
			position[i/45 * 3 + 1] = -(float)Math.sin(Math.toRadians(t)) * radius * (float)Math.cos((float)Math.toRadians(tiltAngle));
			position[i/45 * 3 + 2] = tt/180 * maxY - 1.6f;
		}
	}

	@Override
	public void run() {
		runFlag=true;
		while(runFlag){
			// Reset before waiting; a gesture sets the mode and then notifies, so the mode read
			// after waking is the one that gesture set. A gesture or stop that came between the
			// reset and the wait is seen here instead of being waited for.
			rotateMode = 0;
			
			synchronized (obj) {
				try {
					if (rotateMode == 0 && runFlag) obj.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.i(TAG, "rotateMode = " + rotateMode);
			if (rotateMode == 1)
			{
				// Fling decay: the loop ends when rotateX reaches zero, either from decay or
				// because a tap set it to zero.
				while(rotateX!=0){
					if (rotateX>0){
						angle = (float) ((angle + Math.sqrt((double)rotateX)) % 360);
						rotateX--;
					}else{
						angle = (float)((angle + 360 - Math.sqrt((double)-rotateX)) % 360);
						rotateX++;
					}
					
					rotateAngle();
					mGLSurfaceView.requestRender();
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			else if (rotateMode == 2)  // rotate to a certain angle
			{
				// Steps one degree every 4 ms until the tapped card reaches 270, then opens that
				// item via changeContent(ENTER_RANKITEM).
				while (scrollAngle > 0)
				{
					// Clockwise lowers angle by one degree; the other direction raises it.
					if (clockwise){
						angle = (float)((angle + 360 - 1)%360);
					}
					else
					{
						angle = (angle + 1) % 360;
					}
					rotateAngle();
					mGLSurfaceView.requestRender();
					
					scrollAngle--;

					try {
						Thread.sleep(4);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// Recorded before changeContent so the opened item knows which list was tapped.
				Common.curRankItem = selectedId;
				Common.getInstance(null).changeContent(Constant.ENTER_RANKITEM);
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		Log.i(TAG, "onDown");
		return false;
	}

	//快速滑动，傻瓜型
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.i(TAG, "onFling:velocityX=" + velocityX);
		// The int cast applies to velocityX before dividing, so 1000 px/s gives 12; the sign gives
		// the direction.
		rotateX = (int) velocityX/80;
		rotateMode = 1;
		synchronized (obj) {
			obj.notify();
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Log.i(TAG, "onLongPress");
	}

	//慢速滑动，缓存
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Log.i(TAG, "distanceX = " + distanceX + " ; distanceY = " + distanceY);
		// A 40 px drag turns the ring 10 degrees; dragging right, which gives a negative
		// distanceX, raises angle.
		angle=(float) ((angle + 360 - distanceX/4 ) % 360);
		rotateAngle();
		mGLSurfaceView.requestRender();		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.i(TAG, "onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.i(TAG, "onSingleTapUp");
		
		// Taps act only while idle. During a fling a tap stops it, and during a tap rotation taps
		// are ignored.
		if (rotateMode == 0)
		{
			Log.i(TAG, "onSingleTapUp"+e.getX()+" : "+e.getY());
			float a, b, m, n, w1, h1;
			m = e.getX() / width;   //点击的水平坐标
			n = e.getY() / height;  //点击的垂直坐标
			Log.i(TAG, "m="+m+" n="+n);
			float ra, rb;
			// 根据z轴来由远到近查找，一般取近的item.
			for (int i = zOrder.length-1; i >= 0; i--)
			{
				//左极限
				a = baseLeft + position[zOrder[i] * 3 + 1] * wScale;
				//右极限
				b = baseRight - position[zOrder[i] * 3 + 1] * wScale;
				//上极限
				n = baseTop - position[zOrder[i] * 3 + 1] * hScale;
				//下极限
				w1 = baseButtom + position[zOrder[i] * 3 + 1] * hScale;
				// Builds the card's screen box as fractions of width and height; the limits narrow
				// as z grows. Cards are tested from the end of zOrder, so the one painted last,
				// which is on top, wins.
				m = (position[zOrder[i] * 3] - a)/ (b - a);
				h1 = (n - position[zOrder[i] * 3 + 2])/(n - w1);
				ra =(position[zOrder[i] * 3] + w - a)/(b - a);
				rb = (n - position[zOrder[i] * 3 + 2] + h)/(n - w1);
				Log.i(TAG, "z="+ position[zOrder[i] * 3 + 1]+".." + a +" "+ b+" "+ n+" "+w1+" "+m+" "+h1+" "+ra+" "+rb);
				if (m <= e.getX() / width   //左极限小于水平坐标
						&& e.getX() / width <= ra//点击的水平坐标小于右极限
						&& h1 <= e.getY() / height//上极限小于垂直坐标
						&&  e.getY() / height <= rb )//点击的垂直坐标小于下极限
				{
					selectedId = zOrder[i];
					
					Log.i(TAG, "************** item " + zOrder[i] + " clicked!----rotate angle =" + angle +" ---my angle="+ ( zOrder[i]*45 + angle)%360);
					// Turns the tapped card to 270, the front. For example, t=200 goes up 70
					// degrees, t=300 goes down 30, and t=30 goes down 120.
					float t = (zOrder[i] * 45 + angle)%360;
					Log.i(TAG, "t = " + t);
					if (t >= 90 && t <= 270)
					{
						clockwise = false;
						scrollAngle = (270-t);
					}
					else
					{
						clockwise = true;
						if (t > 270)
						{
							scrollAngle = (t-270);
						}
						else
						{
							scrollAngle = (90+t);
						}
					}
					Log.i(TAG, "scroll Angle = " + scrollAngle);
					
					// Set before notify so that run reads mode 2 when it wakes.
					rotateMode = 2;
					synchronized (obj) {
						obj.notify();
					}
					
					return false;
				}
			}
		}
		else if (rotateMode == 1) // stop
		{
			// Makes the fling loop in run end at its next check.
			rotateX = 0;
		}
		
		return false;
	}
}
