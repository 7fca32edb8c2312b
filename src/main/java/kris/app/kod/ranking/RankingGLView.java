/*
 * Translucent OpenGL surface, ordered on top of the window, that hosts a RankingList. The
 * constructor sizes the view, sets RankingList's static geometry from the scaled size, and routes
 * every touch to a GestureDetector backed by the list. The renderer sets a perspective projection
 * and loads the list's textures when the surface is created, then draws the list 6.5 units into
 * the screen. exitClear stops the list's refresh thread, sets freeFlag and requests a frame, in
 * which the renderer frees the textures instead of drawing.
 */
package kris.app.kod.ranking;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import kris.app.kod.myview.MyGLInterface;
import kris.app.kod.util.Constant;

public class RankingGLView extends GLSurfaceView implements View.OnTouchListener,MyGLInterface{
	 
    private RankingList mRankingView;
    private SceneRenderer mRenderer; 
    private GestureDetector gesture;
    /**
     * Once exitClear sets it, every later frame frees textures instead of drawing; nothing resets
     * it.
     */
    private boolean freeFlag=false;
    public RankingGLView(Context context,RankingLayer rankingLayer,int x,int y,int w,int h) {
        super(context); 
        // An RGBA config with 8 alpha bits and a translucent holder format let the areas cleared
        // to alpha 0 show the views beneath.
        this.setZOrderOnTop(true);
        this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
                 
        mRenderer = new SceneRenderer();	            
        this.setRenderer(mRenderer);
		 
		// Frames are drawn only when requested, as in exitClear, or when the surface changes, not
		// continuously.
		this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);   
		this.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(w),Constant.toActualH(h),Constant.toActualW(x),Constant.toActualH(y)));        	
        // The static geometry is set before the list is built. b scales a by the view's aspect: a
        // scaled 800x400 view gives b = 2 * 4.8 = 9.6.
        RankingList.a=4.8f;
        RankingList.b=Constant.toActualW(w)/(float)Constant.toActualH(h)*RankingList.a;
        RankingList.width=Constant.toActualW(w);
        RankingList.height=Constant.toActualH(h);
		mRankingView = new RankingList(this, 0.01f, 0.0f, 0.0f, 0.0f); 
		// The list itself is the gesture listener, so flings and taps reach RankingList.
		gesture = new GestureDetector(mRankingView);   
		this.setOnTouchListener(this); 
    }
    
    
    @Override
    public void exitClear()
    {  
    	mRankingView.freeRefreshThread();
    	freeFlag=true;
		this.requestRender();
		// Pauses the caller 10 ms after the freeing frame is requested; an interrupt is only
		// printed.
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) { 
			e.printStackTrace();
		}  
    }
    
    private class SceneRenderer implements GLSurfaceView.Renderer {

		@Override
		public void onDrawFrame(GL10 gl) {
			if(freeFlag)
			{
				mRankingView.freeTexture(gl);
			}
			else
			{
			 	gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	            gl.glMatrixMode(GL10.GL_MODELVIEW); 
	            gl.glLoadIdentity(); 
	            gl.glTranslatef(0, 0, -6.5f); 
	            mRankingView.drawSelf(gl); 	
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {   
	        gl.glViewport(0, 0, width, height);       
	        gl.glMatrixMode(GL10.GL_PROJECTION); 
	        gl.glLoadIdentity();
	        
	        // For an 800x400 surface the ratio is 2, so the frustum spans x from -2 to 2 and y
	        // from -1 to 1, from depth 1 to 100.
	        float ratio = (float)width/height; 
	        gl.glFrustumf(-ratio, ratio, -1, 1, 1, 100);
			// Camera at the origin looking down negative z with y up, matching the -6.5 translate
			// in onDrawFrame.
			GLU.gluLookAt(gl,0f,0f,0f,0f,0f,-1f,0f,1f,0f);
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {    
	        gl.glDisable(GL10.GL_DITHER);                 
	        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,GL10.GL_NICEST);	 
	        gl.glClearColor(0,0,0,0); 	        
	       	        
	        gl.glShadeModel(GL10.GL_SMOOTH);                
	        // Depth testing and back-face culling order the 3D geometry, and alpha blending lets
	        // translucent texels mix with what is behind.
	        gl.glEnable(GL10.GL_DEPTH_TEST);
	        gl.glEnable(GL10.GL_CULL_FACE);
	        
	        gl.glEnable(GL10.GL_BLEND);
	        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); 
	        // Textures are loaded here because the GL context is current in this callback, on the
	        // render thread.
	        mRankingView.loadTexture(RankingGLView.this.getContext(), gl);	 
		}
    }

 
	 
	 
	@Override
	public boolean onTouch(View view, MotionEvent event) { 
		if(gesture!=null) gesture.onTouchEvent(event);
		// Always consumes the touch, so views below never receive it.
		return true;
	}
	     
}
