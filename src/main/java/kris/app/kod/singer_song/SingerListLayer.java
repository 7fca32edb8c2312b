/*
 * Builds the singer search screen from a query type bar, a singer category strip, a page bar and a
 * song list, each placed by design coordinates. Tapping a category stores a singer query in the
 * shared Common.mMsg, runs the query, refreshes the list and sends a navigation breadcrumb.
 * Tapping the query type bar either toggles the category strip or opens FloatActivity for stroke
 * or pinyin input.
 */
package kris.app.kod.singer_song;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import kris.app.kod.FloatActivity;
import kris.app.kod.R;
import kris.app.kod.myview.BNView;
import kris.app.kod.myview.MyGLInterface;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

public class SingerListLayer extends BNView  implements MyGLInterface
{
	private SongListView mSongListView;
	private QueryTypeView mQueryType;
	private SingerTypeStrip mSingerTypeStrip;
	private PageSelectBarView pageBar;

	
	public SingerListLayer(Context context, int x, int y)
	{
		super(context);
		mView = new AbsoluteLayout(mContext);

		mQueryType = new QueryTypeView(mContext, 2, 128, 0);
		mSingerTypeStrip = new SingerTypeStrip(mContext, 0, 112);
		pageBar = new PageSelectBarView(mContext, 274, 580);
		// The list receives the same pageBar that is added below. The list is added first, so the
		// other three children are drawn over it where they overlap.
		mSongListView = new SongListView(mContext, pageBar, 2, 60, 170);
		((AbsoluteLayout)mView).addView(mSongListView.getView());
		((AbsoluteLayout)mView).addView(mQueryType.getView());
		((AbsoluteLayout)mView).addView(mSingerTypeStrip.getView());
		((AbsoluteLayout)mView).addView(pageBar.getView());
		
		mSingerTypeStrip.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				v.requestFocus();
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					Common.mMsg = Message.obtain();
					Common.mMsg.what = Constant.QUERY_SINGERS;
					// The tapped child's view id is itself the query argument, so the ids in the
					// strip layout decide which singer group is queried.
					Common.mMsg.arg1 = v.getId();
					// The query is stored in Common.mMsg before querySongList runs, and the list
					// is refreshed only after that call.
					Common.getInstance(null).querySongList();
					mSongListView.updateSongList();

					//发送信息
					Message msg = Message.obtain();
					msg.what = Constant.HOME_CASE;
					msg.arg1 = Constant.CHANGE_NAVIGATION;
					Bundle msgBundle = new Bundle();
					String str = mContext.getString(R.string.singername_select);
					str += ">";
					// An id outside these eight cases leaves the breadcrumb ending in '>'.
					switch(v.getId())
					{
					case R.id.singer_area1:
						str += mContext.getString(R.string.chinese_man);
						break;
					case R.id.singer_area2:
						str += mContext.getString(R.string.chinese_women);
						break;
					case R.id.singer_area3:
						str += mContext.getString(R.string.hktai_man);
						break;
					case R.id.singer_area4:
						str += mContext.getString(R.string.hktai_women);
						break;
					case R.id.singer_area5:
						str += mContext.getString(R.string.oversea_man);
						break;
					case R.id.singer_area6:
						str += mContext.getString(R.string.oversea_women);
						break;
					case R.id.singer_area7:
						str += mContext.getString(R.string.band);
						break;
					case R.id.singer_area8:
						str += mContext.getString(R.string.all_singers);
						break;
					}
					msgBundle.putString("str", str);
					msg.setData(msgBundle);
					Common.getInstance(null).sendMessage(msg);
				}
				return true;
			}});
		
		mQueryType.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				v.requestFocus();
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					switch(v.getId())
					{
					case R.id.type:
						// Toggling uses INVISIBLE rather than GONE, so the strip keeps its space
						// in the layout while hidden.
						if(mSingerTypeStrip.mView.getVisibility() == View.VISIBLE)
						{
							mSingerTypeStrip.mView.setVisibility(View.INVISIBLE);
						}
						else
						{
							mSingerTypeStrip.mView.setVisibility(View.VISIBLE);
						}
						break;
					case R.id.stroke:
						Intent stroke = new Intent(mContext, FloatActivity.class);
						stroke.putExtra(Constant.ARG0, Constant.QUERY_STROKE);
						// The cast makes putExtra store a byte extra, so the receiving activity
						// must read it as a byte for the value to be found.
						stroke.putExtra(Constant.ARG1, (byte) 2);
						mContext.startActivity(stroke);
						break;
					case R.id.pinyin:
						Intent pinyin = new Intent(mContext, FloatActivity.class);
						pinyin.putExtra(Constant.ARG0, Constant.QUERY_PINYIN);
						pinyin.putExtra(Constant.ARG1, (byte) 2);
						mContext.startActivity(pinyin);
						break;
					}
				}
				return true;
			}});
		// Only this layer's own position is scaled from x and y; the children are placed inside it
		// by the design offsets passed to their constructors.
		mView.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, Constant.toActualW(x), Constant.toActualH(y)));
	}
	
	public void updateSongList()
	{
		mSongListView.updateSongList();
	}
	@Override
	public void exitClear()
	{
		mSongListView.exitClear();
	}
}
