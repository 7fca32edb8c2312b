/*
 * Draws a page selector with previous and next buttons, a draggable thumb over a track, and a
 * "current/total" label, and reports page changes to an OnProgressScroll listener. All three touch
 * handlers change the page only through setCurPage, which clamps the value, moves the thumb and
 * rewrites the label. A button release reports onScroll and then onScrollFinished at once. A drag
 * reports onScroll while it moves and onScrollFinished when it ends. setValue must supply a
 * positive total before any page change has an effect.
 */
package kris.app.kod.singer_song;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import kris.app.kod.R;
import kris.app.kod.myview.BNView;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

public class PageSelectBarView extends BNView 
{
	/**
	 * Optional: every callback site checks for null, so the bar works without a listener.
	 */
	OnProgressScroll mOnProgressScroll = null;
	View bar, strip;
	TextView pageText;
	/**
	 * While this is 0, setCurPage ignores every call and the label stays "0/0".
	 */
	int totalPages = 0;
	int curPage = 0;
	
	public PageSelectBarView(Context context, int _x, int _y)
	{
		super(context);
		mView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pageselectbar, null);
		
		View view = mView.findViewById(R.id.lastpage);
		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					v.setBackgroundResource(R.drawable.lastpage_click);
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					v.setBackgroundResource(R.drawable.lastpage);
					// If totalPages is 0 the page does not change, but both callbacks still fire
					// with the current curPage.
					setCurPage(curPage-1);
					if(mOnProgressScroll!=null)
						mOnProgressScroll.onScroll(curPage);
					if(mOnProgressScroll!=null)
						mOnProgressScroll.onScrollFinished(curPage);
				}
				
				return true;
			}
		});
		view.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(40), Constant.toActualH(40), 0, 0));
		
		view = mView.findViewById(R.id.nextpage);
		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					v.setBackgroundResource(R.drawable.nextpage_click);
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					v.setBackgroundResource(R.drawable.nextpage);
					setCurPage(curPage+1);
					if(mOnProgressScroll!=null)
						mOnProgressScroll.onScroll(curPage);
					if(mOnProgressScroll!=null)
						mOnProgressScroll.onScrollFinished(curPage);
				}
				return true;
			}
		});
		view.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(40), Constant.toActualH(40), Constant.toActualW(462), 0));
		
		bar = mView.findViewById(R.id.progressbar);
		bar.setOnTouchListener(new View.OnTouchListener()
		{
			// Raw screen X of the last point that produced a page step. A new step happens only
			// when the finger's X differs from it.
			int lastX;
			// Counts move events since the last applied step.
			int cnt;
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int delta;
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
					lastX = (int)event.getRawX();
				else if (event.getAction() == MotionEvent.ACTION_MOVE)
				{
					// only react to every third move event
					if(cnt++>=2)
					{
						int curX = (int)event.getRawX();
						// A step moves one page for up to 20 pages and totalPages/20 pages beyond
						// that, so crossing the whole range takes about 20 steps. For 50 pages,
						// delta is 50/20 = 2.
						if(totalPages>20)
							delta = totalPages/20;
						else
							delta = 1;
						// Only the direction of the motion counts, not its distance, and an equal
						// X leaves the page unchanged.
						if(curX>lastX)
							setCurPage(curPage + delta);
						else if(curX<lastX)
							setCurPage(curPage - delta);
						
						lastX = curX;
						cnt = 0;
						
						if(mOnProgressScroll!=null)
							mOnProgressScroll.onScroll(curPage);
					}
				}
				else
				{
					// Any other action, such as UP or CANCEL, applies one last step if the finger
					// moved since the last applied step, then reports the drag as finished.
					int curX = (int)event.getRawX();
					if(totalPages>20)
						delta = totalPages/20;
					else
						delta = 1;
					if(curX>lastX)
						setCurPage(curPage + delta);
					else if(curX<lastX)
						setCurPage(curPage - delta);
					
					if(mOnProgressScroll!=null)
						mOnProgressScroll.onScrollFinished(curPage);						
				}
				return true;
			}
		});
		
		bar.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(95), Constant.toActualH(32), Constant.toActualW(42), Constant.toActualH(4)));
		
		strip = mView.findViewById(R.id.progressstrip);
		strip.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(420), Constant.toActualH(6), Constant.toActualW(42), Constant.toActualH(17)));
		
		pageText = (TextView)mView.findViewById(R.id.pagetext);
		pageText.setTextSize(Common.fontSize);
		pageText.setText(curPage+"/"+totalPages);
		pageText.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, Constant.toActualW(508), Constant.toActualH(4)));
		
		mView.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, Constant.toActualW(_x), Constant.toActualH(_y)));
	}
	
	public void setCurPage(int value)
	{
		// With no pages there is nothing to clamp to, so the call is dropped and the thumb and
		// label keep their state.
		if(totalPages>0)
		{
			curPage = value;
			// Values above the total clamp to the total and values of 0 or below clamp to 1, so
			// curPage stays within 1..totalPages.
			if(curPage>totalPages)
				curPage=totalPages;
			else if(curPage<=0)
				curPage=1;
			
			// The thumb sits 324 × curPage/totalPages design units past x = 42. For page 25 of 50
			// the fraction is 0.5, which puts the thumb at 42 + 162 = 204 units. Because the page
			// is at least 1, the offset never reaches 0.
			float fraction = (float)curPage/(float)totalPages;
				
			bar.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(95), Constant.toActualH(32),
					Constant.toActualW(42)+Constant.toActualW((int)(324*fraction)), Constant.toActualH(4)));
			
			pageText.setText(curPage+"/"+totalPages);
		}
	}
	
	public void setValue(int curPage, int totalPages)
	{
		// totalPages is set first because setCurPage clamps against it and does nothing while it
		// is 0.
		this.totalPages = totalPages;
		setCurPage(curPage);
	}
	
	public void setOnProgressScroll(OnProgressScroll l)
	{
		mOnProgressScroll = l;
	}
	
	/**
	 * onScroll may fire many times during one drag. onScrollFinished fires on each button release
	 * and each time a drag on the thumb ends.
	 */
	public interface OnProgressScroll
	{
		void onScroll(int curPage);
		void onScrollFinished(int curPage);
	}
}
