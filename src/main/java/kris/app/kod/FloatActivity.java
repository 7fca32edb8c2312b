/*
 * Shows one floating panel, chosen by the byte extra Constant.ARG0, by adding it straight to the
 * WindowManager instead of setting it as the activity's content. onCreate builds the matching
 * BNView subclass and its window size, attaches its mView, and installs a touch listener that
 * closes the panel when a finger is lifted outside its bounds. globalHandler, published along with
 * the activity through Common.mFloatAct, routes FLOAT_CASE messages to whichever selection or
 * cloud panel exists. closeMySelf and onDestroy can both remove the window, and the
 * Common.mFloatAct check keeps the removal from happening twice.
 */
package kris.app.kod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import kris.app.kod.collect.ColCtlView;
import kris.app.kod.collect.ColLoginView;
import kris.app.kod.myview.BNView;
import kris.app.kod.other.BBEControlView;
import kris.app.kod.other.ChangeBGView;
import kris.app.kod.other.MICControlView;
import kris.app.kod.other.SceneView;
import kris.app.kod.other.ServiceView;
import kris.app.kod.other.SpeakerControlView;
import kris.app.kod.other.VoiceControlView;
import kris.app.kod.query.Handwriting;
import kris.app.kod.query.PinyinQuery;
import kris.app.kod.query.StrokeQuery;
import kris.app.kod.query.TextcntQuery;
import kris.app.kod.selected.SelectedPlayedView;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

public class FloatActivity extends Activity {
	
	/**
	 * The panel being shown. It is the same object as the one typed field below that this instance
	 * sets, so reference checks such as view == mSelectedPlayedView tell which kind of panel is
	 * open.
	 */
	private BNView view;
	/**
	 * Size of the panel's view, read on the first touch because getWidth and getHeight are 0 until
	 * layout. A width of 0 means the size has not been read yet.
	 */
	private int width , height;
	/**
	 * Panel kind taken from the Constant.ARG0 extra. It is -1 when the extra is missing, and then
	 * no window is added.
	 */
	private byte viewType;
	//About Picture Selected
	private SelectedPlayedView mSelectedPlayedView = null;
	//About Query
	private PinyinQuery mPinyinQuery = null;
	private StrokeQuery mStrokeQuery = null;
	private TextcntQuery mTextcntQuery = null;
	private Handwriting mHandwriting = null;
	//About EyeVolView
	private SceneView mSceneView = null;
	private ServiceView mServiceView = null;
	private VoiceControlView mVoiceControlView = null;
	//Cloud Collect Control View
	private ColLoginView mColLoginView = null;
	private ColCtlView mColCtlView = null;
	//Change BackGround Picture
	private ChangeBGView mChangeBGView = null;
	//Music Audio Control
	private BBEControlView mBBEControlView = null;
	private MICControlView mMICControlView = null;
	private SpeakerControlView mSpeakerControlView = null;
	
    public Handler globalHandler = null;

	@Override  
	public void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);

	    Intent getIn = getIntent();
	    viewType = getIn.getByteExtra(Constant.ARG0, (byte) -1);
	    
	    WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		// RGBA_8888 gives the window an alpha channel, so translucent parts of the panel blend
		// over what lies behind it.
		wmParams.format = PixelFormat.RGBA_8888; 
		switch(viewType){
			
			case Constant.SCENE:
				mSceneView = new SceneView(this);
				view = mSceneView;
				//Here we have to set layout for the view.
				wmParams.width = Constant.toActualW(864);
				wmParams.height = Constant.toActualH(625);
				break;
			case Constant.SERVICE:
				mServiceView = new ServiceView(this);
				view = mServiceView;
				//Here we have to set layout for the view.
				wmParams.width = Constant.toActualW(882);
				wmParams.height = Constant.toActualH(370);
				break;
			case Constant.VOICE:
				mVoiceControlView = new VoiceControlView(this);
				view = mVoiceControlView;
				//Here we have to set layout for the view.
				wmParams.width = Constant.toActualW(1092);
				wmParams.height = Constant.toActualH(622);
				break;
			case Constant.QUERY_HANDWRITING:
				// Query panels also read a second byte extra, Constant.ARG1, and pass it to the
				// panel as its mode. It is -1 when absent.
				byte mode = getIn.getByteExtra(Constant.ARG1, (byte) -1);
				mHandwriting = new Handwriting(this, mode);
				view = mHandwriting;
				wmParams.width = LayoutParams.WRAP_CONTENT;
				wmParams.height = LayoutParams.WRAP_CONTENT;
				break;
			case Constant.QUERY_STROKE:
				mode = getIn.getByteExtra(Constant.ARG1, (byte) -1);
				mStrokeQuery = new StrokeQuery(this, mode);
				view = mStrokeQuery;
				// Shifts the window vertically by 166 units passed through Constant.toActualH,
				// like the other sizes here.
				wmParams.y = Constant.toActualH(166);
				wmParams.width = Constant.toActualW(744); 
				wmParams.height = Constant.toActualH(190);	
				break;
			case Constant.QUERY_PINYIN:
				mode = getIn.getByteExtra(Constant.ARG1, (byte) -1);
				mPinyinQuery = new PinyinQuery(this, mode);
				view = mPinyinQuery;
				wmParams.y = Constant.toActualH(166);
				wmParams.width = LayoutParams.WRAP_CONTENT; 
				wmParams.height = Constant.toActualH(230);	
				break;
			case Constant.QUERY_TEXTCOUNT:
				mTextcntQuery = new TextcntQuery(this);
				view = mTextcntQuery;
				wmParams.y = Constant.toActualH(192);
				wmParams.width = Constant.toActualW(830); 
				wmParams.height = Constant.toActualH(170);	
				break;
			case Constant.ENTER_MYCOL:
				// This flag stays true until the panel closes (outside touch below, or the
				// panel's own close/back button), which stops the 2 s polling.
				Common.ifSelectedVisbile = true;
				mColCtlView = new ColCtlView(this);
				view = mColCtlView;
				wmParams.x = Constant.toActualW(6);
				wmParams.width = LayoutParams.WRAP_CONTENT; 
				wmParams.height = LayoutParams.WRAP_CONTENT;	
				break;
			case Constant.SELECTED:
				// Uses the same flag as the cloud panel above, but the outside-touch handler
				// clears it only for this selected-list panel.
				Common.ifSelectedVisbile = true;
				mSelectedPlayedView = new SelectedPlayedView(this, false);
				view = mSelectedPlayedView;
				wmParams.x = Constant.toActualW(812);
				// A negative y moves this panel up while x moves it to the right.
				wmParams.y = -Constant.toActualH(34);
				wmParams.width = LayoutParams.WRAP_CONTENT; 
				wmParams.height = LayoutParams.WRAP_CONTENT;	
				break;
				
			case Constant.COLLECTION:
				mColLoginView = new ColLoginView(this);
				view = mColLoginView;
				wmParams.width = Constant.toActualW(790); 
				wmParams.height = Constant.toActualH(552);	
				break;
				
			case Constant.CHANGE_BG:
				mChangeBGView = new ChangeBGView(this);
				view = mChangeBGView;
				wmParams.width = Constant.toActualW(708); 
				wmParams.height = Constant.toActualH(390);	
				break;
			case Constant.BBE_CONTROL:
				mBBEControlView = new BBEControlView(this);
				view = mBBEControlView;
				wmParams.width = Constant.toActualW(646); 
				wmParams.height = Constant.toActualH(525);	
				break;
			case Constant.MIC_CONTROL:
				mMICControlView = new MICControlView(this);
				view = mMICControlView;
				wmParams.width = Constant.toActualW(646); 
				wmParams.height = Constant.toActualH(525);	
				break;
			case Constant.SPEAKER_CONTROL:
				mSpeakerControlView = new SpeakerControlView(this);
				view = mSpeakerControlView;
				wmParams.width = Constant.toActualW(802); 
				wmParams.height = Constant.toActualH(566);	
				break;
				
			default:
				break;
		}
		// Only a kind read from the intent reaches addView. The window then stays until
		// closeMySelf or onDestroy removes it.
		if(viewType != -1){
			WindowManager mWm =  (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			Log.i("++++++++++++++++++++++++++++FloatActivity", "add mView : " + view);
			mWm.addView(view.mView, wmParams);	    
			//Close the view when the user lifts the finger outside of it.
			view.mView.setOnTouchListener(new OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(width == 0){
						width = view.mView.getWidth();
						height = view.mView.getHeight();
					}
					if(event.getAction() == MotionEvent.ACTION_UP){
						float x = event.getX();
						float y = event.getY();
						// Coordinates are relative to the view, so a point at or past any edge
						// counts as outside. For example, with width 800 a lift at x = 800 or x =
						// -5 closes the panel, while one at x = 400 with y inside does not.
						if(x <=0 || x>= width || y <= 0 || y>=height){
							Log.i("FloatActivity", "finish");
							if(view == mSelectedPlayedView){
								Common.ifSelectedVisbile = false;
							}
							else if(view == mColCtlView){
								//Control to stop collect data from cloud;
								mColCtlView.stopDataRequest();
							}
							closeMySelf(view);
						}
					}
					// Returning true consumes every event, including those inside the panel, so
					// the root view's own onTouchEvent never receives them.
					return true;
				}
			});
		}
		
		// Created in onCreate on the main thread, so handleMessage runs there and can update the
		// panels directly.
		globalHandler = new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
					case Constant.FLOAT_CASE:
						Log.i("FloatActivity", "****************arg1 = " + msg.arg1);
						// arg1 UPDATE_SELECTED_SONGS sends selection updates to the selected-list
						// panel when it exists, otherwise to the cloud panel; UPDATE_MYLOVE
						// refreshes only the cloud panel.
						switch(msg.arg1){
							case Constant.UPDATE_SELECTED_SONGS:
								if(mSelectedPlayedView != null){
									mSelectedPlayedView.updateSelected(msg);
								}
								else{
									//Update to ColCtlView
									if(mColCtlView != null){
										mColCtlView.updateSelectedData(msg);
									}
								}
								break;
							case Constant.UPDATE_MYLOVE:
								if(mColCtlView != null){
									mColCtlView.updateColData();
								}
								break;
							default:
								break;
						}
						break;
				}
			}
		};
		
		// Set last, after the handler exists, so code that reaches globalHandler through
		// Common.mFloatAct finds it ready.
		Common.mFloatAct = this;
	}  
    
	public void closeMySelf(BNView v){
		WindowManager mWm =  (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		mWm.removeView(v.mView);
		Log.i("-------------------------------FloatActivity", "remove mView : " + view);
		// Cleared before finish(), so the identity check in onDestroy fails and removeView is not
		// called a second time on the same view.
		Common.mFloatAct = null;
		finish();
	}
	
	/**
	 * Back, or a finish by the system, skips closeMySelf: the window and the global reference are
	 * released here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Common.mFloatAct == this) {
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(view.mView);
			Common.mFloatAct = null;
		}
	}

}
