/*
 * Builds a row of four image buttons inside an absolute layout and turns each tap into navigation.
 * Each IView is created with a number from 1 to 4 that onClick matches against the tapped view's
 * id, so those numbers and the case labels must stay in step. Three of the buttons drive the song
 * list through the shared Common singleton. The remaining button opens FloatActivity instead.
 */
package kris.app.kod.fans;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;

import kris.app.kod.FloatActivity;
import kris.app.kod.R;
import kris.app.kod.myview.BNView;
import kris.app.kod.myview.IView;
import kris.app.kod.myview.MyGLInterface;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

/**
 * 歌迷
 */
public class FansView extends BNView implements View.OnClickListener, MyGLInterface{
	
	/**
	 * x and y are design-space coordinates; only this container's position is converted with
	 * Constant.toActualW/H, while the buttons get the offsets 0, 287, 577 and 863, each 248 by
	 * 379.
	 */
	public FansView(Context context, int x, int y) {
		super(context);
		mView = new AbsoluteLayout(mContext);
		
		// The value 1 here lines up with case 1 in onClick, as 2, 3 and 4 do for the buttons
		// below.
		IView dance = new IView(mContext, 1, 0, 0, 248, 379, R.drawable.fans_dance, R.drawable.fans_dance_click);
		dance.setOnClickListener(this);
		((AbsoluteLayout)mView).addView(dance);
		
		IView myLove = new IView(mContext, 2, 287, 0, 248, 379, R.drawable.fans_mylove, R.drawable.fans_mylove_click);
		myLove.setOnClickListener(this);
		((AbsoluteLayout)mView).addView(myLove);
		
		IView movie = new IView(mContext, 3, 577, 0, 248, 379, R.drawable.fans_movie, R.drawable.fans_movie_click);
		movie.setOnClickListener(this);
		((AbsoluteLayout)mView).addView(movie);
		
		IView drama = new IView(mContext, 4, 863, 0, 248, 379, R.drawable.fans_drama, R.drawable.fans_drama_click);
		drama.setOnClickListener(this);
		((AbsoluteLayout)mView).addView(drama);
		
		// WRAP_CONTENT lets the container size follow its four children; only its position is
		// scaled to the actual screen.
		mView.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, Constant.toActualW(x), Constant.toActualH(y)));
	}
	
	@Override
	public void exitClear() {
	}
	
	@Override
	public void onClick(View arg0) {
		// Every branch except 2 posts a breadcrumb string "fans>item" in msg.what HOME_CASE, then
		// stores Common.mMsg before changeContent(ENTER_SONGLIST), so mMsg must be set first.
		Message msg = Message.obtain();
		msg.what = Constant.HOME_CASE;
		msg.arg1 = Constant.CHANGE_NAVIGATION;
		Bundle b = new Bundle();
		// Every breadcrumb starts with the fans label plus a '>' separator, and each case appends
		// its own label, giving fans label > dance label for button 1.
		String str = mContext.getString(R.string.fans);
		str += ">";
		switch (arg0.getId()) {
		case 1:
			str += mContext.getString(R.string.dance_marrow);
			b.putString("str", str);
			msg.setData(b);
			Common.getInstance(null).sendMessage(msg);
			
			// arg1 picks the selection kind and arg2 the subset within it; this case uses the
			// dance kind with ALL_DATA, while cases 3 and 4 use the category kind with the movie
			// or drama category.
			Common.mMsg = new Message();
			Common.mMsg.what = Constant.QUERY_SONGS;
			Common.mMsg.arg1 = Constant.SELECTSONG_DANCE;
			Common.mMsg.arg2 = Constant.ALL_DATA;
			Common.getInstance(null).changeContent(Constant.ENTER_SONGLIST);
			break;
		case 2:
			// Button 2 sends no breadcrumb and sets no song query; it starts FloatActivity with
			// ARG0 set to COLLECTION.
			Intent intent = new Intent(mContext, FloatActivity.class);
			intent.putExtra(Constant.ARG0, Constant.COLLECTION);
			mContext.startActivity(intent);
			break;
		case 3:
			str += mContext.getString(R.string.movie_marrow);
			b.putString("str", str);
			msg.setData(b);
			Common.getInstance(null).sendMessage(msg);
			
			Common.mMsg = new Message();
			Common.mMsg.what = Constant.QUERY_SONGS;
			Common.mMsg.arg1 = Constant.SELECTSONG_CATEGORY;
			Common.mMsg.arg2 = Constant.CATEGORY_MOVIE;
			Common.getInstance(null).changeContent(Constant.ENTER_SONGLIST);
			break;
		case 4:
			str += mContext.getString(R.string.drama_enjoy);
			b.putString("str", str);
			msg.setData(b);
			Common.getInstance(null).sendMessage(msg);
			
			Common.mMsg = new Message();
			Common.mMsg.what = Constant.QUERY_SONGS;
			Common.mMsg.arg1 = Constant.SELECTSONG_CATEGORY;
			Common.mMsg.arg2 = Constant.CATEGORY_DRAMA;
			Common.getInstance(null).changeContent(Constant.ENTER_SONGLIST);
			break;
		// Ids other than 1 to 4 have no effect.
		default:
			
			break;
		}
	}
}
