/*
 * Builds the main control screen, whose content area changes between home, feature, ranking, song
 * list, singer list, fans and ranking-item views according to Common.curViewId. Shared state lives
 * in static fields. Common holds the view ids, mode, room list and server address, and
 * SysService.headByte carries one command byte to the service. When no mode is chosen yet, onStart
 * checks WiFi and posts a HOME_CASE or progress message. handleMyMsg then dispatches HOME_CASE
 * messages on arg1 through room selection, verification-code entry and DIRECT_INTO_HOME, which
 * reveals the controls and loads songs. changeContent must call closeCurrentView before it updates
 * curViewId, because closing dispatches on the current id.
 */
package kris.app.kod;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import kris.app.kod.anim.SelectSongAnim;
import kris.app.kod.fans.FansView;
import kris.app.kod.feature.FeatureGLView;
import kris.app.kod.home.HomeGLView;
import kris.app.kod.myview.IView;
import kris.app.kod.myview.MAbsoluteLayout;
import kris.app.kod.ranking.RankItemRow;
import kris.app.kod.ranking.RankingItem;
import kris.app.kod.ranking.RankingLayer;
import kris.app.kod.service.SysService;
import kris.app.kod.singer_song.SingerListLayer;
import kris.app.kod.singer_song.SongItemView;
import kris.app.kod.singer_song.SongListLayer;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

public class HomeActivity extends MActivity implements View.OnClickListener {	

	/**
	 * Root of the screen; every widget is added here. Content views go in at index 0, so they are
	 * drawn beneath the buttons and labels added in onCreate.
	 */
	private MAbsoluteLayout layout;
	/**
	 * One field per content view. closeCurrentView and onStop set the field of the view they tear
	 * down back to null. The singer list layer is the exception: it is kept while its song list is
	 * shown.
	 */
	private FeatureGLView mFeatureGLView;
	private HomeGLView mHomeGLView;
	private RankingLayer mRankingLayer;
	private SongListLayer mSongListLayer;
	private SingerListLayer mSingerListLayer;
	private FansView mFansView;
	/**
	 * Fifteen buttons. UPDATE_CTL_ICON swaps the images of indexes 7, 8 and 10 by position, so the
	 * order set in onCreate must stay as it is.
	 */
	private IView[] mIViews;
	/**
	 * Shows the value from arr[3] of UPDATE_CTL_ICON.
	 */
	private TextView volumeNum;
	/**
	 * Shows the count from SELECTED_NUM, or arr[4] of UPDATE_CTL_ICON when that byte is present.
	 */
	private TextView selectedNum;
	
	private TextView navigation;    //顶部导航条
	private IView btn_back; //返回按钮
	/**
	 * Added on top of the layout rather than at index 0, so it overlays the other content.
	 */
	private RankingItem mRankingItem;
	/**
	 * One reusable row. ANIM_SELECTSONG shows it, and the end listener of songAnim hides it again.
	 */
	private SongItemView songAnimView;
	/**
	 * Public statics filled in onCreate from the design coordinates 727 and 626, converted with
	 * Constant.toActualW and toActualH.
	 */
	public static int selectedDstX;
	public static int selectedDstY;
	
	/**
	 * Holds the server-address field of the menu dialog between building the dialog and its Save
	 * click.
	 */
	private EditText etIP;
	private EditText eText;
	/**
	 * Non-null only while the room dialog is built and open. KTV_room_select does nothing while it
	 * is set, and each dialog button sets it back to null.
	 */
	private RadioGroup roomSelectRg;
	/**
	 * One animation shared by ANIM_SELECTSONG and ANIM_RANKITEMROW. Its end listener hides both
	 * views, whichever one it was started on.
	 */
	private SelectSongAnim songAnim;
	private RankItemRow mRankItemRow;
	
	private static WakeLock wakelock;
	
	/**
	 * Builds every widget once and hides the controls; onStart and handleMyMsg decide later what
	 * becomes visible.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		layout = new MAbsoluteLayout(this);
		setContentView(layout);
		// Called with this activity before anything else here uses Common; every later call in
		// this class passes null.
		Common.getInstance(this);
		
		// Back button, id 1, at design position 948,582 with size 85x60, using the argument order
		// given below.
		btn_back = new IView(this, 1, 948, 582, 85, 60, R.drawable.btn_back,
				R.drawable.btn_back_click);
		layout.addView(btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null event is safe here: onKeyDown reads the event only on its default branch,
				// which KEYCODE_BACK never reaches.
				HomeActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		// Hidden on the home view. changeContent shows it for every other view.
		btn_back.setVisibility(View.INVISIBLE);
											//(context, id, x, y, w, h, normal image, pressed image)
		mIViews = new IView[15];
		// Images come from Common.multiLangImg[image][Common.curLanguage]. Indexes 0 to 5 form the
		// top row near y 10 to 13, and indexes 6 to 14 the bottom row at y 645.
		mIViews[0] = new IView(this, Constant.CALL, 5, 13, 101, 45, Common.multiLangImg[6][Common.curLanguage], Common.multiLangImg[7][Common.curLanguage]);
		mIViews[1] = new IView(this, Constant.DRINKS, 105, 13, 101, 45,
				Common.multiLangImg[24][Common.curLanguage], 
				Common.multiLangImg[25][Common.curLanguage]);
		mIViews[2] = new IView(this, Constant.SOGOU, 853, 10, 101, 45,
				Common.multiLangImg[107][Common.curLanguage],
				Common.multiLangImg[108][Common.curLanguage]);
		mIViews[3] = new IView(this, Constant.SERVICE, 961, 10, 101, 45,
				Common.multiLangImg[103][Common.curLanguage], 
				Common.multiLangImg[104][Common.curLanguage]);
		mIViews[4] = new IView(this, Constant.SCENE, 1069, 10, 101, 45,
				Common.multiLangImg[97][Common.curLanguage],
				Common.multiLangImg[98][Common.curLanguage]);
		mIViews[5] = new IView(this, Constant.VOICE, 1176, 10, 101, 45,
				Common.multiLangImg[128][Common.curLanguage],
				Common.multiLangImg[129][Common.curLanguage]);
		mIViews[6] = new IView(this, Constant.NEXT, 3, 645, 120, 75,
				Common.multiLangImg[75][Common.curLanguage],
				Common.multiLangImg[76][Common.curLanguage]);
		mIViews[7] = new IView(this, Constant.PAUSE, 126, 645, 120, 75,
				Common.multiLangImg[83][Common.curLanguage], 
				Common.multiLangImg[84][Common.curLanguage]);
		mIViews[8] = new IView(this, Constant.MUTE, 249, 645, 120, 75,
				Common.multiLangImg[72][Common.curLanguage], 
				Common.multiLangImg[73][Common.curLanguage]);
		mIViews[9] = new IView(this, Constant.RESUME, 372, 645, 120, 75,
				Common.multiLangImg[93][Common.curLanguage], 
				Common.multiLangImg[94][Common.curLanguage]);
		mIViews[10] = new IView(this, Constant.GUIDE, 495, 645, 120, 75,
				Common.multiLangImg[50][Common.curLanguage], 
				Common.multiLangImg[51][Common.curLanguage]);
		mIViews[11] = new IView(this, Constant.HOMEPAGE, 618, 645, 120, 75,
				Common.multiLangImg[58][Common.curLanguage], 
				Common.multiLangImg[59][Common.curLanguage]);
		mIViews[12] = new IView(this, Constant.SELECTED, 741, 645, 166, 75,
				Common.multiLangImg[99][Common.curLanguage],
				Common.multiLangImg[102][Common.curLanguage]);
		mIViews[13] = new IView(this, Constant.VOLUME_REDUCE, 910, 645, 182, 75,
				Common.multiLangImg[132][Common.curLanguage],
				Common.multiLangImg[133][Common.curLanguage]);
		mIViews[14] = new IView(this, Constant.VOLUME_ADD, 1095, 645, 182, 75,
				Common.multiLangImg[130][Common.curLanguage], 
				Common.multiLangImg[131][Common.curLanguage]);
		selectedDstX = Constant.toActualW(727);
		selectedDstY = Constant.toActualH(626);		

		// onClick(View) below switches on v.getId() against these same Constant ids, so the id
		// given to each IView picks its action.
		for (int i = 0; i < mIViews.length; i++) {
			mIViews[i].setOnClickListener(this);
			layout.addView(mIViews[i]);
			// The controls stay hidden until onStart with a mode chosen, or until DIRECT_INTO_HOME.
			mIViews[i].setVisibility(View.INVISIBLE);
		}
		
		volumeNum = new TextView(this);
		volumeNum.setGravity(Gravity.CENTER);
		volumeNum.setVisibility(View.INVISIBLE);
		volumeNum.setTextSize(Common.fontSize);
		volumeNum.setTextColor(Color.BLACK);
		// White at alpha 85 out of 255, so the volume label is translucent over the content.
		volumeNum.setBackgroundColor(Color.argb(85, 255, 255, 255));
		volumeNum.setLayoutParams(new AbsoluteLayout.LayoutParams(
				Constant.toActualW(60), Constant.toActualH(30), Constant.toActualW(1060), Constant.toActualH(610)));
		layout.addView(volumeNum);
		
		selectedNum = new TextView(this);
		selectedNum.setVisibility(View.INVISIBLE);
		selectedNum.setTextSize(Common.fontSize);
		selectedNum.setGravity(Gravity.CENTER);
		// Stays empty until SELECTED_NUM or a five-byte UPDATE_CTL_ICON fills it.
		selectedNum.setText(null);
		selectedNum.setLayoutParams(new AbsoluteLayout.LayoutParams(
				Constant.toActualW(42), Constant.toActualH(26), Constant.toActualW(865), Constant.toActualH(646)));
		layout.addView(selectedNum);
		
		// Bold title at design position 20,75. Its text comes from the ENTER_SINGERLIST branch of
		// changeContent or from CHANGE_NAVIGATION.
		navigation = new TextView(this);
		navigation.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		navigation.getPaint().setFakeBoldText(true);
		navigation.setTextSize(Common.fontSize + 5);
		navigation.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, Constant.toActualW(20), Constant.toActualH(75)));
		layout.addView(navigation);
		
		songAnimView = new SongItemView(this, R.drawable.songitembg_g, R.drawable.songitembg_ged);
		layout.addView(songAnimView.mView);
		songAnimView.mView.setVisibility(View.INVISIBLE);
		
		songAnim = new SelectSongAnim(600);
		// Whether songAnim ran on songAnimView or on mRankItemRow, both are hidden when it ends.
		songAnim.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation){
				Log.i("Animation", "onAnimationEnd");
				songAnimView.mView.setVisibility(View.INVISIBLE);
				// mRankItemRow is assigned further down in onCreate, before any animation can run,
				// so it is set by the time this listener fires.
				mRankItemRow.setVisibility(View.INVISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation){
				Log.i("Animation", "onAnimationRepeat");
			}
			@Override
			public void onAnimationStart(Animation animation){
				Log.i("Animation", "onAnimationStart");
			}
		});
		
		mRankItemRow = new RankItemRow(this);
		mRankItemRow.setVisibility(View.INVISIBLE);
		layout.addView(mRankItemRow);
		
		// The service is started only when its static instance is absent, so recreating the
		// activity does not start it twice.
		if (SysService.gService == null) {
			Intent intent = new Intent(this, SysService.class);
			startService(intent);
		}
		
		// The wake lock is static, so it is created once per process and survives recreation of
		// the activity. onStop releases it and onStart takes it again.
		if (wakelock == null) {			
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// FULL_WAKE_LOCK with the tag "kriv"; onStop releases it and onStart takes it again.
			wakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "kriv");
			wakelock.acquire();			
		}
	}

	/**
	 * Rebuilds the content view for curViewId if onStop removed it, then shows the controls. For
	 * example, after onStop on ENTER_RANKING, mRankingLayer is null, so a new layer is added here
	 * at index 0.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// wakelock is non-null here because onCreate always runs before onStart and creates it
		// when absent.
		if (!wakelock.isHeld()) {
			wakelock.acquire();
		}
		Log.i("TAG", "onStart--------------+ ktv_mode = " + Common.ktv_mode
				+ " curViewId = " + Common.curViewId + " homeGLView = "
				+ mHomeGLView);
		if (Common.ktv_mode != Constant.KTV_MODE_UNKNOWN) {
			if (Common.curViewId == Constant.ENTER_HOME) {
				// The null check keeps a first onStart, or a view changeContent already built,
				// from being added twice.
				if (mHomeGLView == null) {
					mHomeGLView = new HomeGLView(this, 0, 46, 1280, 594);
					layout.addView(mHomeGLView, 0);
				}
			} else if (Common.curViewId == Constant.ENTER_FEATURE) {
				if (mFeatureGLView == null) {
					mFeatureGLView = new FeatureGLView(this, 0, 46, 1280, 594);
					layout.addView(mFeatureGLView, 0);
				}
			} else if (Common.curViewId == Constant.ENTER_RANKING) {
				if (mRankingLayer == null) {
					mRankingLayer = new RankingLayer(this,
							0, 0);
					layout.addView(mRankingLayer.mView, 0);
				}
			} else if (Common.curViewId == Constant.ENTER_SONGLIST) {
				if (mSongListLayer == null) {					
					mSongListLayer = new SongListLayer(this, 88, 6);				
					layout.addView(mSongListLayer.mView, 0);
				}
			} else if (Common.curViewId == Constant.ENTER_SINGERLIST) {
				if (mSingerListLayer == null) {					
					mSingerListLayer = new SingerListLayer(this, 88, 6);					
					layout.addView(mSingerListLayer.mView, 0);
				}
			} else if (Common.curViewId == Constant.ENTER_RANKITEM) {
				if (mRankingItem == null) {
					mRankingItem = new RankingItem(this, Common.curRankItem, 346, 60);
					// Added through getView() without an index, so like changeContent it places
					// the ranking item on top.
					layout.addView(mRankingItem.getView());
				}
			}

			// The controls are shown only once a mode is known; in the unknown mode they wait for
			// DIRECT_INTO_HOME.
			volumeNum.setVisibility(View.VISIBLE);		
			selectedNum.setVisibility(View.VISIBLE);
			for (int i = 0; i < mIViews.length; i++) {
				mIViews[i].setVisibility(View.VISIBLE);				
			}
		}

		// KTV_MODE_UNKNOWN means no mode is chosen yet. Without WiFi, FAILED_CONNECT_ROOM offers to
		// exit or continue offline. With WiFi, the room search starts.
		if (Common.ktv_mode == Constant.KTV_MODE_UNKNOWN) {
			ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// Only the WiFi network is checked; any state other than CONNECTED counts as not
			// connected.
			State state = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.getState();
			if (!state.equals(State.CONNECTED)) {
				Message msg = Message.obtain();
				msg.what = Constant.HOME_CASE;
				msg.arg1 = Constant.FAILED_CONNECT_ROOM;
				msg.arg2 = R.string.wifi_not_connected;
				// arg2 carries a string resource id, which the FAILED_CONNECT_ROOM handler uses as
				// the dialog message.
				Common.getInstance(null).sendMessage(msg);
			} else {
				Message msg = Message.obtain();
				msg.what = Constant.SHOW_PROGRESS_DIALOG;
				msg.arg1 = 1;
				msg.arg2 = R.string.searching_rooms;
				Common.getInstance(null).sendMessage(msg);
			}
		}
	}
	
	/**
	 * Does nothing when the requested view is already current. lastViewId is saved first and
	 * closeCurrentView runs while curViewId still names the old view. Most branches then overwrite
	 * lastViewId with ENTER_HOME, which is where back returns. ENTER_SONGLIST and ENTER_RANKITEM
	 * keep the previous id. For example, singer list to song list stores ENTER_SINGERLIST, and
	 * back re-adds the kept singer layer.
	 */
	private void changeContent(int nextViewId) {
		if (nextViewId != Common.curViewId) {
			// The title is hidden by default; only the song-list and singer-list branches show it
			// again.
			navigation.setVisibility(View.INVISIBLE);
			btn_back.setVisibility(View.VISIBLE);
			Common.lastViewId = Common.curViewId;
			closeCurrentView(nextViewId);

			switch (nextViewId) {
			case Constant.ENTER_HOME:
				btn_back.setVisibility(View.INVISIBLE);
				mHomeGLView = new HomeGLView(this, 0, 46, 1280, 594);
				layout.addView(mHomeGLView, 0);
				// -1 marks that home has no earlier view; back on home is handled by the exit
				// logic in onKeyDown instead.
				Common.lastViewId = -1;
				Common.curViewId = Constant.ENTER_HOME;
				break;
			case Constant.ENTER_SONGLIST:
				navigation.setVisibility(View.VISIBLE);
				mSongListLayer = new SongListLayer(this, 88, 6);				
				layout.addView(mSongListLayer.mView, 0);
				Common.curViewId = Constant.ENTER_SONGLIST;
				break;
			case Constant.ENTER_SINGERLIST:				
				String str = getString(R.string.singername_select) + ">" + getString(R.string.all_singers);				
				navigation.setText(str);
				navigation.setVisibility(View.VISIBLE);
				// Common.mMsg is filled with a QUERY_SINGERS request for R.id.singer_area8 before
				// the layer is created or reattached.
				Common.mMsg = new Message();
				Common.mMsg.what = Constant.QUERY_SINGERS;
				Common.mMsg.arg1 = R.id.singer_area8;
				// The layer may still exist after closeCurrentView(ENTER_SONGLIST) kept it, so it is
				// built only when absent.
				if (mSingerListLayer == null) {
					mSingerListLayer = new SingerListLayer(this, 88, 6);					
				}
				layout.addView(mSingerListLayer.mView, 0);
				Common.lastViewId = Constant.ENTER_HOME;
				Common.curViewId = Constant.ENTER_SINGERLIST;
				break;
			case Constant.ENTER_RANKING:
				mRankingLayer = new RankingLayer(this,
						0, 0);
				layout.addView(mRankingLayer.mView, 0);
				Common.lastViewId = Constant.ENTER_HOME;
				Common.curViewId = Constant.ENTER_RANKING;
				break;
			case Constant.ENTER_FEATURE:
				mFeatureGLView = new FeatureGLView(this, 0, 46, 1280, 594);
				layout.addView(mFeatureGLView, 0);
				Common.lastViewId = Constant.ENTER_HOME;
				Common.curViewId = Constant.ENTER_FEATURE;
				break;
			case Constant.ENTER_FANS:
				mFansView = new FansView(this, 90, 144);
				layout.addView(mFansView.mView, 0);
				Common.lastViewId = Constant.ENTER_HOME;
				Common.curViewId = Constant.ENTER_FANS;
				break;
			case Constant.ENTER_RANKITEM:
				// The ranking item is added on top with a scale animation. The previous view's id
				// stays in lastViewId, so back rebuilds the ranking view that closeCurrentView
				// just removed.
				mRankingItem = new RankingItem(this, Common.curRankItem, 346, 60);
				layout.addView(mRankingItem.mView);
				Animation scale = AnimationUtils.loadAnimation(this,
						R.anim.rank_scale);
				mRankingItem.mView.startAnimation(scale);
				Common.curViewId = Constant.ENTER_RANKITEM;
				break;
			}
			
			// Keeps the back button above a ranking item added on top and above any other
			// late-added view.
			btn_back.bringToFront();
		}
	}
	
	/**
	 * MENU opens a dialog to change the server address, and BACK either starts exit on home or
	 * returns to the previous view. Every other key goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtn = false;
		if (keyCode == KeyEvent.KEYCODE_MENU) { //按菜单键
			etIP = new EditText(this);  
			etIP.setInputType(InputType.TYPE_CLASS_PHONE);
	        etIP.setText(Common.s_server_ip);
			AlertDialog.Builder builder = new AlertDialog.Builder(this); 
			builder.setTitle(getResources().getString(R.string.input_hint)); 
			builder.setMessage(getResources().getString(R.string.input_server_ip));
			builder.setView(etIP);  
			builder.setPositiveButton(getResources().getString(R.string.save) , new DialogInterface.OnClickListener() { 					
	            @Override
	            public void onClick(DialogInterface dialog, int whichButton) {   
	            	String tmpStr = etIP.getText().toString();
	            	// An invalid address only shows a toast; the dialog still closes below and
	            	// nothing in Common changes.
	            	if (Common.getInstance(null).isValidIpAddress(tmpStr) == false) {
						Toast.makeText(HomeActivity.this, getResources().getString(R.string.ip_format_err), Toast.LENGTH_SHORT).show();
					} else {		
						// A new address replaces the room list with that one entry, selects room 0
						// and asks for a verification code. The old mode is saved in
						// last_ktv_mode. If s_server_ip is null, or the address is unchanged, only
						// ctlRequestDegree is set to 4.
						if (Common.s_server_ip!= null && !Common.s_server_ip.equals(tmpStr)) {
							Common.ktvArray.clear();
							Common.ktvArray.add(tmpStr);
							Common.roomId = 0;
							
							Message msg = Message.obtain();
							msg.what = Constant.HOME_CASE;
							msg.arg1 = Constant.INPUT_VERIFICATION;
							Common.getInstance(null).sendMessage(msg);
						
							Common.last_ktv_mode = Common.ktv_mode; //回退标志
							// ctlRequestDegree is set to 1 on this path and to 4 on most other
							// paths in this class.
							Common.ctlRequestDegree = 1;
						} else {
							Common.ctlRequestDegree = 4;
						}
					}
					
					// Runs for both valid and invalid input, so a bad address needs the menu key
					// pressed again.
					dialog.cancel();
					etIP = null;
	            }
	        });  
			
			builder.setNegativeButton(getResources().getString(R.string.cancel) , new DialogInterface.OnClickListener() { 					
	            @Override
	            public void onClick(DialogInterface dialog, int whichButton) {   
	                dialog.cancel();  
	            }  
	        });	
			
			AlertDialog dialog = builder.create();
			dialog.show();			
			
			rtn = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (Common.curViewId == Constant.ENTER_HOME) {
				// On the home view the first back press only shows a hint and posts RESET_EXIT_CNT
				// after 4000 ms. A later press while exitCnt is nonzero stops the service and ends
				// the process.
				if (exitCnt == 0) {
					exitCnt++;
					Common.getInstance(null).sendMessage(R.string.again_eixt_app, null);
					globalHandler.sendEmptyMessageDelayed(Constant.RESET_EXIT_CNT, 4000);
				} else {
					if (SysService.gService != null) {
						Intent intent = new Intent(this, SysService.class);
						stopService(intent);
					}
					System.exit(0);
				}				
			} else {
				// Every other view goes back to Common.lastViewId, which the switch in
				// changeContent sets to ENTER_HOME for most views.
				changeContent(Common.lastViewId);
			}
			// BACK is always consumed, so the superclass never sees it.
			rtn = true;
		} else {
			rtn = super.onKeyDown(keyCode, event);
		}

		return rtn;
	}

	/**
	 * Each button either writes a command byte into SysService.headByte[3] or opens another
	 * screen. The byte is queued only when it was set and the service exists.
	 */
	@Override
	public void onClick(View v) {		
		// headByte[3] holds the command for the service; 0 means nothing is sent
		SysService.headByte[3] = 0;
		
		switch (v.getId()) {
		case Constant.GUIDE:
			SysService.headByte[3] = SysService.BGUIDE;
			break;
		case Constant.HOMEPAGE:
			// Goes through Common's changeContent rather than this class's own method.
			Common.getInstance(null).changeContent(Constant.ENTER_HOME);
			break;
		case Constant.MUTE:
			SysService.headByte[3] = SysService.BMUTE;
			break;
		case Constant.NEXT:
			SysService.headByte[3] = SysService.BNEXT;
			break;
		case Constant.PAUSE:
			SysService.headByte[3] = SysService.BPAUSE;
			break;
		case Constant.RESUME:
			SysService.headByte[3] = SysService.BRESUME;
			break;
		case Constant.SELECTED: {
			Intent intent = new Intent(this, FloatActivity.class);
			// Passes the int SELECTED as the extra, unlike the byte extra used for SCENE, SERVICE
			// and VOICE below.
			intent.putExtra(Constant.ARG0, Constant.SELECTED);
			startActivity(intent);
			break;
		}
		case Constant.VOLUME_ADD:			
			SysService.headByte[3] = SysService.BVOLUME_ADD;			
			break;
		case Constant.VOLUME_REDUCE:
			SysService.headByte[3] = SysService.bVOLUME_REDUCE;
			break;
		case Constant.SCENE:
		case Constant.SERVICE:
		case Constant.VOICE: {
			// 场景(11)、服务(12)、声控(15)：按钮 id 即 FloatActivity 的 arg0
			Intent intent1 = new Intent(this, FloatActivity.class);
			// The id is narrowed to a byte, so FloatActivity receives a byte extra on this path.
			byte arg1 = (byte) v.getId();			
			intent1.putExtra(Constant.ARG0, arg1);			
			startActivity(intent1);			
			break;
		}
		default:
			break;
		}

		if (SysService.gService != null && SysService.headByte[3] != 0) {
			// The shared static array itself is handed to putTask, not a copy made here.
			SysService.gService.putTask(SysService.headByte);
		}
	}
	
	/**
	 * Reacts only to HOME_CASE and dispatches on arg1. arg2 and the Bundle carry the payload; any
	 * other what value is ignored.
	 */
	public void handleMyMsg(Message msg) {
		if (msg.what == Constant.HOME_CASE) {
			switch(msg.arg1) {
			case Constant.ENTER_MYCOL: {
				Intent intent = new Intent(this, FloatActivity.class);
				intent.putExtra(Constant.ARG0, Constant.ENTER_MYCOL);			
				startActivity(intent);
				break;
			}
			case Constant.UPDATE_SONGLIST: {
				// Only the layer that is currently shown is refreshed; in any other view the
				// message has no effect.
				if (Common.curViewId == Constant.ENTER_SONGLIST) {
					mSongListLayer.updateSongList();
				} else if (Common.curViewId == Constant.ENTER_SINGERLIST) {
					mSingerListLayer.updateSongList();
				}
				break;
			}
			case Constant.CHANGE_BG: {
				Intent intent = new Intent(this, FloatActivity.class);
				intent.putExtra(Constant.ARG0, Constant.CHANGE_BG);
				startActivity(intent);
				break;
			}
			case Constant.REFRESH_BG: {
				layout.invalidate();
				break;
			}
			case Constant.BBE_CONTROL: {
				Intent intent = new Intent(this, FloatActivity.class);
				intent.putExtra(Constant.ARG0, Constant.BBE_CONTROL);			
				startActivity(intent);
				break;
			}
			case Constant.MIC_CONTROL: {
				Intent intent = new Intent(this, FloatActivity.class);
				intent.putExtra(Constant.ARG0, Constant.MIC_CONTROL);
				startActivity(intent);
				break;
			}
			case Constant.SPEAKER_CONTROL: {
				Intent intent = new Intent(this, FloatActivity.class);
				intent.putExtra(Constant.ARG0, Constant.SPEAKER_CONTROL);
				startActivity(intent);
				break;
			}
			case Constant.KTVROOM_SELECT:
		    {
		    	KTV_room_select();
		    	break;
		    }
			case Constant.INPUT_VERIFICATION:	
				// arg2 is a string resource for the dialog title, and 0 selects the default
				// prompt.
				input_verification(msg.arg2);
				break;
			case Constant.CHANGE_CONTENT:
				changeContent(msg.arg2);
				break;
			case Constant.SELECTED_NUM:
				selectedNum.setText(String.valueOf(msg.arg2));
				break;
			case Constant.CHANGE_NAVIGATION:
				navigation.setText(msg.getData().getString("str"));
				break;
			case Constant.RANKING_SWITCH:
				// mRankingLayer is non-null only while the ranking view is shown, so this message
				// is meant for that view.
				mRankingLayer.switchContent(msg.arg2);
				break;
			case Constant.ANIM_SELECTSONG: {
				// The Bundle carries the start coordinates and the row position. The view is
				// placed at x,y and raised above everything, and songAnim is given the same start
				// point before it runs.
				int x = msg.getData().getInt("Xcoord");
				int y = msg.getData().getInt("Ycoord");			
				int pos = msg.getData().getInt("pos");
				songAnimView.mView.setLayoutParams(new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, x,y));
				songAnimView.mView.setVisibility(View.VISIBLE);
				songAnimView.setPosition(pos);
				songAnimView.mView.bringToFront();
				songAnim.setRawValue(x, y);
				songAnimView.mView.startAnimation(songAnim);
				break;
			}
			case Constant.ANIM_RANKITEMROW: {
				int x = msg.getData().getInt("Xcoord");
				int y = msg.getData().getInt("Ycoord");			
				int pos = msg.getData().getInt("pos");			
				// Same steps as ANIM_SELECTSONG, applied to the ranking row instead of the song
				// row.
				mRankItemRow.setLayoutParams(new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y));
				mRankItemRow.setVisibility(View.VISIBLE);
				mRankItemRow.setPosition(pos);
				mRankItemRow.bringToFront();
				songAnim.setRawValue(x, y);
				mRankItemRow.startAnimation(songAnim);
				break;
			}
			// Common end point of a successful verification, the offline choice and the cancel
			// buttons of the room and code dialogs.
			case Constant.DIRECT_INTO_HOME: {
				volumeNum.setVisibility(View.VISIBLE);
				selectedNum.setVisibility(View.VISIBLE);
				for (int i = 0; i < mIViews.length; i++) {
					mIViews[i].setVisibility(View.VISIBLE);				
				}
				
				// Only the first entry jumps to home; a later DIRECT_INTO_HOME leaves the current
				// view as it is.
				if (Common.ifFirstEnter == true) {
					Common.getInstance(null).changeContent(Constant.ENTER_HOME);
				}
				
				// Outside KTV_MODE_DEMO the song list is requested from the service. In KTV_MODE_DEMO
				// it is loaded on the device.
				if (Common.ktv_mode != Constant.KTV_MODE_DEMO) {
					// Outside demo mode the service must already exist, since gService is
					// dereferenced without a check.
					SysService.gService.putTask(new byte[] {2, Constant.LOAD_SONG_FILE});
				} else {
					// ifFirstEnter is cleared here only in demo mode.
					Common.ifFirstEnter = false;
					// A song.txt in Common.inandon_dir takes priority over the copy bundled in the
					// assets.
					File f = new File(Common.inandon_dir + "song.txt");
					if (f.exists()) {	
						Common.getInstance(null).readSongsFromFile(f, false);
					} else {
						AssetManager am = getResources().getAssets();
						try {
							InputStream is = am.open("song.txt", AssetManager.ACCESS_BUFFER);						
							// The buffer is sized from the asset's length, and the count comes from
							// the buffer length, not from the bytes read. For example, 2275 /
							// SONG_ITEM_SIZE items.
							Common.songArr = new byte[is.available()];
							is.read(Common.songArr);
							is.close();
							Common.songArrCnt = Common.songArr.length / Constant.SONG_ITEM_SIZE;
						} catch (IOException e) {
							// On a read failure both the array and the count are cleared, so the
							// list is empty rather than partly filled.
							Common.songArr = null;
							Common.songArrCnt = 0;
						}				
					}
				}
				// Every path through DIRECT_INTO_HOME ends with ctlRequestDegree set to 4.
				Common.ctlRequestDegree = 4;
				break;
			}
			case Constant.SUCCESS_TO_VERIFY: {
				// Shows a confirmation dialog only; the controls and song loading wait until the
				// user presses the button.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle(R.string.hint);
				builder.setMessage(R.string.success_to_verify);
				builder.setPositiveButton(getResources().getString(R.string.sure) , new DialogInterface.OnClickListener() {  				
		            @Override
		            public void onClick(DialogInterface dialog, int whichButton) {    		            		            	
		            	// Confirming a successful verification continues with DIRECT_INTO_HOME, which
		            	// shows the controls and loads songs.
		            	Message msg = Message.obtain();
						msg.what = Constant.HOME_CASE;
						msg.arg1 = Constant.DIRECT_INTO_HOME;	
						Common.getInstance(null).sendMessage(msg);
		            }  
		        });
				AlertDialog dialog = builder.create();
				dialog.show();
				break;
			}
			case Constant.FAILED_CONNECT_ROOM: { //请确定WIFI是否已经连接！	
				// The dialog appears only on first entry; afterwards a failed connection is
				// ignored here.
				if (Common.ifFirstEnter == true) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle("错误提示");
					// msg.arg2 is a string resource id, for example R.string.wifi_not_connected as
					// posted by onStart.
					builder.setMessage(msg.arg2);
					builder.setPositiveButton("退出程序", new DialogInterface.OnClickListener() {    			 						
			            @Override
			            public void onClick(DialogInterface dialog, int whichButton) {			 					
							if (SysService.gService != null) {
								Intent intent = new Intent(HomeActivity.this, SysService.class);
								stopService(intent);
							}         	
			            	System.exit(0);			            	            	            	
			            }
			        });
					builder.setNegativeButton("直接进入", new DialogInterface.OnClickListener() { 					
			            @Override
			            public void onClick(DialogInterface dialog, int whichButton) {
			            	// Continuing without a network forces KTV_MODE_DEMO and goes through
			            	// DIRECT_INTO_HOME, the same path as a successful verification.
			            	Common.ktv_mode = Constant.KTV_MODE_DEMO;
			            	
			            	Message msg = Message.obtain();
							msg.what = Constant.HOME_CASE;
							msg.arg1 = Constant.DIRECT_INTO_HOME;
							Common.getInstance(null).sendMessage(msg);
			            }  
			        });
					AlertDialog dialog = builder.create();
					dialog.show();
				}
				
				break;
			}
			case Constant.UPDATE_CTL_ICON: {
				// Byte layout: [0] play state, [1] mute, [2] guide mode 1 or 2 or other, [3]
				// volume, and an optional [4] count. For example, {1,0,2,30} shows the pause and
				// voice images, the accompany image and volume 30, and leaves selectedNum
				// unchanged.
				byte[] arr = msg.getData().getByteArray(Constant.ARG0);
				if (arr[0] == 1) {
					// Index 7 is the PAUSE button created in onCreate.
					mIViews[7].setDrawable(R.drawable.pause, R.drawable.pause_click);
				} else {
					mIViews[7].setDrawable(R.drawable.play, R.drawable.play_click);
				}
				
				if (arr[1] == 1) {
					// Index 8 is the MUTE button.
					mIViews[8].setDrawable(R.drawable.mute, R.drawable.mute_click);
				} else {
					mIViews[8].setDrawable(R.drawable.voice, R.drawable.voice_click);
				}
				
				if (arr[2] == 1) {
					// Index 10 is the GUIDE button; values other than 1 and 2 show its guide
					// image.
					mIViews[10].setDrawable(R.drawable.original, R.drawable.original_click);
				} else if (arr[2] == 2) {
					mIViews[10].setDrawable(R.drawable.accompany, R.drawable.accompany_click);
				} else {
					mIViews[10].setDrawable(R.drawable.guide, R.drawable.guide_click);
				}
				
				// Copied from the byte without a mask.
				int value = arr[3];
				volumeNum.setText(String.valueOf(value));
				// arr[4] is a signed byte; the mask turns it into 0..255, so -56 shows as 200.
				if (arr.length >= 5) {
					value = arr[4] & 0xFF;
					selectedNum.setText(String.valueOf(value));
				}
				break;
			}
			default:
				break;
			}
		}
	}
	
	/**
	 * Builds and shows the room dialog, listing Common.ktvArray with one radio button per entry.
	 * Entry 0 is pre-checked when it equals s_server_ip. With an empty list no button exists, the
	 * tag stays -1, and OK only reopens the dialog.
	 */
	private void KTV_room_select() {	
		 if (roomSelectRg == null) {
	    	
		    ScrollView scroll = new ScrollView(this);
	    		    
	        int i, size = Common.ktvArray.size();	        
	        roomSelectRg = new RadioGroup(this);
	        // Tag -1 means no room chosen. Pressing OK in that state closes the dialog and posts
	        // KTVROOM_SELECT, which reopens it.
	        roomSelectRg.setTag(-1);
	        for(i=0; i<size; i++) {
	            final RadioButton rb = new RadioButton(this);	    		        
	        	if(i == 0 && Common.s_server_ip != null && Common.s_server_ip.equals(Common.ktvArray.get(0))) {
	        		rb.setChecked(true); //默认值
	        		roomSelectRg.setTag(0);
	        	}
	        	// The button id equals its index in ktvArray, so checkedId, stored as the tag, can
	        	// be used directly as roomId.
	        	rb.setId(i); 			       	
	            String str = Common.ktvArray.get(i);
	        	rb.setText(str);				          
	            roomSelectRg.addView(rb);
	        }
	        
	        roomSelectRg.setOnCheckedChangeListener(new  OnCheckedChangeListener(){   	
			    @Override
			    public void onCheckedChanged(RadioGroup group, int checkedId) {  
			        group.setTag(checkedId);//将选中项的值存储
			    }  
			}); 
	        	        
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View v = inflater.inflate(R.layout.selectroom_title, null); 
	        ImageView icon = (ImageView)v.findViewById(R.id.roomselect_icon);
	        icon.setImageResource(android.R.drawable.ic_dialog_info);
	        TextView tv = (TextView)v.findViewById(R.id.title_ktv_mode);
	        String str;
	        // The title shows the mode: single mode, or the network mode with Common.n_server_ip.
	        if (Common.ktv_mode == Constant.KTV_MODE_SINGLE) {
	        	str = "(单机版)";
	        } else {
	        	str = "(网络版,服务器IP:" + Common.n_server_ip + ")";
	        }	        	
	        tv.setText(str);
	        builder.setCustomTitle(v);  	        
	        builder.setPositiveButton(getResources().getString(R.string.sure) , new DialogInterface.OnClickListener() {  						
	            @Override
	            public void onClick(DialogInterface dialog, int whichButton) { 
	            	
	            	// The tag is always an Integer, set either by setTag above or by the listener.
	            	Integer num = (Integer)roomSelectRg.getTag();
	            	if (num >= 0) {
	            		Common.roomId = num;
	            		// If the chosen room is the current server, no new verification is
	            		// requested. Otherwise INPUT_VERIFICATION opens the code input.
	            		if (Common.s_server_ip != null && Common.s_server_ip.equals(Common.ktvArray.get(Common.roomId))) {	            			
	            			Common.ctlRequestDegree = 4;
	            		} else {
	            			Message msg = Message.obtain();
	            			msg.what = Constant.HOME_CASE;
	            			msg.arg1 = Constant.INPUT_VERIFICATION;
	            			Common.getInstance(null).sendMessage(msg);
	            		}
	            		dialog.cancel();
	            		// Cleared so that the next KTVROOM_SELECT builds a fresh dialog from the
	            		// current list.
	            		roomSelectRg = null;
	            	} else {
	            		dialog.cancel();
	            		roomSelectRg = null;
		            	
		            	Message msg = Message.obtain();
		            	msg.what = Constant.HOME_CASE;
		            	msg.arg1 = Constant.KTVROOM_SELECT;
		            	Common.getInstance(null).sendMessage(msg);
	            	}
	            }  
	        });  
	        
	        builder.setNegativeButton(getResources().getString(R.string.cancel) , new DialogInterface.OnClickListener() { 					
	            @Override
	            public void onClick(DialogInterface dialog, int whichButton) {   
		            // Declining on first entry falls back to KTV_MODE_DEMO and continues through
		            // DIRECT_INTO_HOME, which loads songs locally.
		            if (Common.ifFirstEnter == true) {
		            	Common.ktv_mode = Constant.KTV_MODE_DEMO;	
		            	
		            	Message msg = Message.obtain();
						msg.what = Constant.HOME_CASE;
						msg.arg1 = Constant.DIRECT_INTO_HOME;
						Common.getInstance(null).sendMessage(msg);
		            }
		            // Cancel sets ctlRequestDegree to 4 whether or not this is the first entry.
		            Common.ctlRequestDegree = 4;
	            	
	                dialog.cancel();   
	                roomSelectRg = null;	                
	            }  
	        });  
	  		       
	        scroll.addView(roomSelectRg);
	        builder.setView(scroll);			  			
	        AlertDialog dialog = builder.create();  
	        // With cancelling off, the dialog closes only through its buttons, and each of them
	        // clears roomSelectRg.
	        dialog.setCancelable(false);       
	        dialog.show();
		 }
	}
	
	/**
	 * Asks for a five-character code. The filter caps input at 5, and OK accepts only exactly 5;
	 * anything shorter reopens the dialog with R.string.error_verification_length as its title.
	 * For example, "123" has length 3, so the dialog is shown again.
	 */
	private void input_verification(int title_str) {		 
		 
		eText = new EditText(this);  
        eText.setInputType(InputType.TYPE_CLASS_PHONE);
        InputFilter.LengthFilter filter = new InputFilter.LengthFilter(5);
        InputFilter[] filters={filter};
        eText.setFilters(filters);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		if (title_str == 0) {
			builder.setTitle(R.string.please_input_verification);
		} else {
			builder.setTitle(title_str);
		}
        builder.setView(eText);  	        
        builder.setPositiveButton(getResources().getString(R.string.send) , new DialogInterface.OnClickListener() {    			 						
        	@Override
        	public void onClick(DialogInterface dialog, int whichButton) {    
        		String tmpStr = eText.getText().toString();
                if (tmpStr.length() == 5) {
                	// Stored with the platform's default charset; nothing is sent from here.
                	Common.verification = tmpStr.getBytes();
                	dialog.cancel();
                	eText = null;
                } else {
                	dialog.cancel(); 
                	eText = null;
                	
                	Message msg = Message.obtain();
                	msg.what = Constant.HOME_CASE;
                	msg.arg1 = Constant.INPUT_VERIFICATION;
                	msg.arg2 = R.string.error_verification_length; //验证码长度不正确,必须是5个字符
                	Common.getInstance(null).sendMessage(msg);
                }                             	            	            	            	            	
        	}  
        });
        
        builder.setNegativeButton(getResources().getString(R.string.cancel) , new DialogInterface.OnClickListener() { 					
        	@Override
        	public void onClick(DialogInterface dialog, int whichButton) { 
        		// Cancel on first entry falls back to demo mode just as the room dialog does.
        		// Later entries only close the dialog.
        		if (Common.ifFirstEnter == true) {
	            	Common.ktv_mode = Constant.KTV_MODE_DEMO;	
	            	
	            	Message msg = Message.obtain();
					msg.what = Constant.HOME_CASE;
					msg.arg1 = Constant.DIRECT_INTO_HOME;
					Common.getInstance(null).sendMessage(msg);
	            }
	            Common.ctlRequestDegree = 4;
        		
        		dialog.cancel();
        		eText = null;
        	}  
        });    
        
        AlertDialog dialog = builder.create();
        // Cancelling is off, so the user must send a code or press Cancel.
        dialog.setCancelable(false);
        dialog.show();
	 }
	
	/**
	 * Tears down the view named by Common.curViewId, which must still be the old id: exitClear is
	 * called, the view is removed from layout and its field is set to null. The field for the
	 * current id must be non-null here. A ranking item is only removed, without exitClear. An id
	 * with no case, such as -1, does nothing.
	 */
	private void closeCurrentView(int next) {
		switch (Common.curViewId) {
		case Constant.ENTER_HOME:
			mHomeGLView.exitClear();
			layout.removeView(mHomeGLView);
			mHomeGLView = null;
			break;
		case Constant.ENTER_SONGLIST:
			mSongListLayer.exitClear();
			layout.removeView(mSongListLayer.mView);
			mSongListLayer = null;
			break;
		case Constant.ENTER_SINGERLIST:	
			// the singer list is kept when moving on to its song list
			if (next == Constant.ENTER_SONGLIST) {
				// The layer is neither cleared nor set to null, so changeContent(ENTER_SINGERLIST)
				// can add the same layer again on back.
				layout.removeView(mSingerListLayer.mView);
			} else {
				mSingerListLayer.exitClear();
				layout.removeView(mSingerListLayer.mView);
				mSingerListLayer = null;
			}				
			break;
		case Constant.ENTER_RANKING:		
			mRankingLayer.exitClear();
			layout.removeView(mRankingLayer.mView);
			mRankingLayer = null;
			break;			
		case Constant.ENTER_FEATURE:
			mFeatureGLView.exitClear();
			layout.removeView(mFeatureGLView);
			mFeatureGLView = null;
			break;
		case Constant.ENTER_FANS:	
			mFansView.exitClear();
			layout.removeView(mFansView.mView);
			mFansView = null;
			break;
		
		case Constant.ENTER_RANKITEM:
			layout.removeView(mRankingItem.mView);
			mRankingItem = null;
			break;
		}
	}
	
	/**
	 * Only the home, feature and ranking views are torn down; onStart rebuilds whichever of them
	 * matches curViewId.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// The screen is kept on only while the app is in front.
		if (wakelock.isHeld()) {
			wakelock.release();
		}
		if (Common.curViewId == Constant.ENTER_HOME) {
			if (mHomeGLView != null) {
				mHomeGLView.exitClear();
				layout.removeView(mHomeGLView);
				mHomeGLView = null;
			}
		} else if (Common.curViewId == Constant.ENTER_FEATURE) {
			if (mFeatureGLView != null) {
				mFeatureGLView.exitClear();
				layout.removeView(mFeatureGLView);
				mFeatureGLView = null;
			}
		} else if (Common.curViewId == Constant.ENTER_RANKING) {
			if (mRankingLayer != null) {
				mRankingLayer.exitClear();
				layout.removeView(mRankingLayer.mView);
				mRankingLayer = null;
			}
		}
	}
}
