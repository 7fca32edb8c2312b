/*
 * Builds the song-list screen as one AbsoluteLayout holding a query-type bar, a song list, a page
 * bar and, depending on Common.mMsg at construction, two language panels. The query-type bar
 * either toggles the long language panel or opens FloatActivity with a stroke, text-count or
 * pinyin query code. Picking an entry in a language panel replaces the shared Common.mMsg with a
 * QUERY_SONGS request. It then posts a breadcrumb string, reruns Common.querySongList and reloads
 * the SongListView. updateSongList lets other code trigger the same reload without a new query.
 */
package kris.app.kod.singer_song;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import kris.app.kod.FloatActivity;
import kris.app.kod.R;
import kris.app.kod.myview.BNView;
import kris.app.kod.myview.MyGLInterface;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

public class SongListLayer extends BNView implements MyGLInterface {
	/**
	 * The language panels are built only when Common.mMsg.arg1 is SELECTSONG_NAME, else null.
	 */
	private QueryTypeView mQueryType; 
	/**
	 * Long language panel, shown or hidden by the type button; its otherese entry toggles
	 * mShortLangView.
	 */
	private LongLangView mLongLangView;
	private ShortLangView mShortLangView;
	/**
	 * Shows the results of Common's current query; it is paired with pageBar, which it receives at
	 * construction.
	 */
	private SongListView mSongListView;
	private PageSelectBarView pageBar;
	/**
	 * x and y are design-pixel coordinates, converted when the layout params are set at the end.
	 */
	public SongListLayer(Context context , int x , int y){
		super(context);
		
		mView = new AbsoluteLayout(mContext);

		mQueryType = new QueryTypeView(mContext , 1 , 110 , 0);
		mQueryType.setOnTouchListener(new View.OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				// Focus is taken on every event, before the action is checked.
				v.requestFocus();
				
				if (event.getAction() == MotionEvent.ACTION_UP)
				{	
					Intent start;
					switch(v.getId())
					{
					case R.id.type:		
						// the language panels exist only if Common.mMsg.arg1 was SELECTSONG_NAME at build time
						if(mLongLangView != null){
							// Hiding the long panel also hides the short one; showing it leaves
							// the short panel hidden until otherese is pressed.
							if(mLongLangView.mView.getVisibility() == View.VISIBLE){
								mLongLangView.mView.setVisibility(View.INVISIBLE);
								mShortLangView.mView.setVisibility(View.INVISIBLE);
							}
							else			
								mLongLangView.mView.setVisibility(View.VISIBLE);
						}			
						break;
					case R.id.stroke:
						start = new Intent(mContext,
								FloatActivity.class);
						start.putExtra(Constant.ARG0, Constant.QUERY_STROKE);
						// Stroke and pinyin pass byte 1 as ARG1; text count passes no ARG1.
						start.putExtra(Constant.ARG1, (byte) 1);
						mContext.startActivity(start);
				
						break;
					case R.id.textnum:
						start = new Intent(mContext,
								FloatActivity.class);
						start.putExtra(Constant.ARG0, Constant.QUERY_TEXTCOUNT);
						mContext.startActivity(start);
						
						break;
					case R.id.pinyin:
						start = new Intent(mContext,
								FloatActivity.class);
						start.putExtra(Constant.ARG0, Constant.QUERY_PINYIN);
						start.putExtra(Constant.ARG1, (byte) 1);
						mContext.startActivity(start);					
						break;
	
					}
				}
            
				return true;
			}
			
		});
		
		// Checked once here; a layer built while arg1 is anything else, for example
		// SELECTSONG_LTYPE after a language pick, has no language panels.
		if(Common.mMsg.arg1 == Constant.SELECTSONG_NAME){
			// The short panel is added before the long one, so the long panel draws above it;
			// otherese calls bringToFront to lift it.
			mShortLangView = new ShortLangView(mContext , 574 ,163);
			mShortLangView.mView.setVisibility(View.INVISIBLE);
			mShortLangView.setOnTouchListener(new View.OnTouchListener(){

				public boolean onTouch(View v, MotionEvent event) {
					v.requestFocus();
					
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						// A fresh Message replaces Common.mMsg, so no field of the previous query
						// carries over; unset fields keep Message defaults.
						Common.mMsg = Message.obtain();
						Message msg = Message.obtain();
						msg.what = Constant.HOME_CASE;
						msg.arg1 = Constant.CHANGE_NAVIGATION;
						
						Bundle bundle = new Bundle();
						// Breadcrumb text: the song-name label, then ">", then the chosen
						// language.
						String str = mContext.getString(R.string.songname_select);
						str += ">";
						
						switch(v.getId())
						{
						case R.id.cambodian:
							str += mContext.getString(R.string.language_cambodia);
							Common.mMsg.what = Constant.QUERY_SONGS;
							Common.mMsg.arg1 = Constant.SELECTSONG_LTYPE;
							Common.mMsg.arg2 = Constant.LANGUAGE_CAMBODIA;
							break;
						case R.id.russian:
							str += mContext.getString(R.string.language_russian);
							Common.mMsg.what = Constant.QUERY_SONGS;
							Common.mMsg.arg1 = Constant.SELECTSONG_LTYPE;
							Common.mMsg.arg2 = Constant.LANGUAGE_RUSSIAN;
							break;
						case R.id.vietnamese:
							str += mContext.getString(R.string.language_vietnam);
							Common.mMsg.what = Constant.QUERY_SONGS;
							Common.mMsg.arg1 = Constant.SELECTSONG_LTYPE;
							Common.mMsg.arg2 = Constant.LANGUAGE_VIETNAM;
							break;
						case R.id.indonesian:
							str += mContext.getString(R.string.language_indonesia);
							Common.mMsg.what = Constant.QUERY_SONGS;
							Common.mMsg.arg1 = Constant.SELECTSONG_LTYPE;
							Common.mMsg.arg2 = Constant.LANGUAGE_INDONESIA;
							break;
						}
						
						// Posts the breadcrumb text with HOME_CASE/CHANGE_NAVIGATION, then queries with
						// the new Common.mMsg and reloads the list; the query must run before
						// updateSongList.
						bundle.putString("str", str);
						msg.setData(bundle);
						Common.getInstance(null).sendMessage(msg);
						
						Common.getInstance(null).querySongList();
						
						mSongListView.updateSongList();
					}
					return true;
				}
			});
			((AbsoluteLayout)mView).addView(mShortLangView.mView);
			
			// Placed at the left edge, 112 design pixels down.
			mLongLangView = new LongLangView(mContext , 0 ,112);
			mLongLangView.setOnTouchListener(new View.OnTouchListener(){

				public boolean onTouch(View v, MotionEvent event) {
					v.requestFocus();
					
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						// Common.mMsg is replaced on every release, including otherese, which
						// sends no query afterwards.
						Common.mMsg = Message.obtain();
						Message msg = Message.obtain();
						msg.what = Constant.HOME_CASE;
						msg.arg1 = Constant.CHANGE_NAVIGATION;
						
						Bundle bundle = new Bundle();
						String str = mContext.getString(R.string.songname_select);
						str += ">";
						switch(v.getId())
						{
						case R.id.chinese:
							str += mContext.getString(R.string.language_chinese);
							Common.mMsg.what = Constant.QUERY_SONGS;
							Common.mMsg.arg1 = Constant.SELECTSONG_LTYPE;
							Common.mMsg.arg2 = Constant.LANGUAGE_CHINESE;
							break;
						case R.id.cantonese:
							str += mContext.getString(R.string.language_cantonese);
							Common.mMsg.what = Constant.QUERY_SONGS;
							Common.mMsg.arg1 = Constant.SELECTSONG_LTYPE;
							Common.mMsg.arg2 = Constant.LANGUAGE_CANTONESE;
							break;
						case R.id.minnan:
							str += mContext.getString(R.string.language_taiwan);
							Common.mMsg.what = Constant.QUERY_SONGS;
							Common.mMsg.arg1 = Constant.SELECTSONG_LTYPE;
							Common.mMsg.arg2 = Constant.LANGUAGE_TAIWAN;
							break;
						case R.id.english:
							str += mContext.getString(R.string.language_english);
							Common.mMsg.what = Constant.QUERY_SONGS;
							Common.mMsg.arg1 = Constant.SELECTSONG_LTYPE;
							Common.mMsg.arg2 = Constant.LANGUAGE_ENGLISH;
							break;
						case R.id.japanese:
							str += mContext.getString(R.string.language_japanese);
							Common.mMsg.what = Constant.QUERY_SONGS;
							Common.mMsg.arg1 = Constant.SELECTSONG_LTYPE;
							Common.mMsg.arg2 = Constant.LANGUAGE_JAPANESE;
							break;
						case R.id.korean:
							str += mContext.getString(R.string.language_korean);
							Common.mMsg.what = Constant.QUERY_SONGS;
							Common.mMsg.arg1 = Constant.SELECTSONG_LTYPE;
							Common.mMsg.arg2 = Constant.LANGUAGE_KOREAN;
							break;
						case R.id.cambodian:
							str += mContext.getString(R.string.language_cambodia);
							Common.mMsg.what = Constant.QUERY_SONGS;
							Common.mMsg.arg1 = Constant.SELECTSONG_LTYPE;
							Common.mMsg.arg2 = Constant.LANGUAGE_CAMBODIA;
							break;
						case R.id.dance:
							str += mContext.getString(R.string.dance);
							Common.mMsg.what = Constant.QUERY_SONGS;
							Common.mMsg.arg1 = Constant.SELECTSONG_DANCE;
							Common.mMsg.arg2 = Constant.ALL_DATA;
							break;
						case R.id.otherese:
							// toggles the panel with the further languages
							if(mShortLangView.mView.getVisibility() == View.VISIBLE){
								mShortLangView.mView.setVisibility(View.INVISIBLE);
							}else{
								mShortLangView.mView.bringToFront();
								mShortLangView.mView.setVisibility(View.VISIBLE);
							}
							break;
						// For all songs arg1 is SELECTSONG_NAME and arg2 stays at the Message default.
						case R.id.all_lang:
							str += mContext.getString(R.string.all_songs);
							Common.mMsg.what = Constant.QUERY_SONGS;
							Common.mMsg.arg1 = Constant.SELECTSONG_NAME;
							break;
						}
						// otherese only toggles the short panel: no breadcrumb, query or reload.
						if(v.getId() != R.id.otherese)
						{
							bundle.putString("str", str);
							msg.setData(bundle);
							Common.getInstance(null).sendMessage(msg);
							
							Common.getInstance(null).querySongList();
							
							mSongListView.updateSongList();
						}
					}
					return true;
				}
			});
			((AbsoluteLayout)mView).addView(mLongLangView.mView);
		}
	
		Log.i("SongListLayer" , "---------------lastViewId = " + Common.lastViewId);
		pageBar = new PageSelectBarView(mContext , 280 , 580);
				// pageBar is created first because SongListView takes it as an argument.
				mSongListView = new SongListView(mContext ,pageBar ,  1,  46,   180);
    	
    	((AbsoluteLayout)mView).addView(mQueryType.mView);
    	((AbsoluteLayout)mView).addView(mSongListView.mView);
    	((AbsoluteLayout)mView).addView(pageBar.mView);
	     
    	// Places the whole layer at the converted (x, y) with wrap-content size.
    	mView.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,AbsoluteLayout.LayoutParams.WRAP_CONTENT,Constant.toActualW(x),Constant.toActualH(y)));
	}
	 /**
	  * Nothing is released when the layer exits.
	  */
	 @Override
	public void exitClear() {
	
	}
	 
	 /**
	  * Reloads from whatever result Common holds; it does not call querySongList, so that must run
	  * first for new data.
	  */
	 public void updateSongList(){
		 mSongListView.updateSongList();
	 }
}
