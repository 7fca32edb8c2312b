/*
 * Builds an absolutely positioned container at scaled screen coordinates and fills it with one of
 * two ranking views, chosen by the static type flag. Type 1 shows a full-screen GL ranking view,
 * and type 2 shows a RankingItem with a scale animation. switchContent removes whichever view is
 * showing before adding the other. exitClear releases the GL view.
 */
package kris.app.kod.ranking;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;

import kris.app.kod.R;
import kris.app.kod.myview.BNView;
import kris.app.kod.util.Constant;

public class RankingLayer extends BNView 
{
	private int _x, _y;
	/**
	 * Static, so every RankingLayer instance reads the same flag.
	 */
	private static byte type = 1;  //1为总排行， 2为子项排行
	private RankingItem mRankingItem;
	private RankingGLView mRankingGLView;
	
	public RankingLayer(Context context, int x, int y)
	{
		super(context);
		
		_x = x;
		_y = y;
		
		// Must exist before switchContent runs, because switchContent casts it and adds children
		// to it.
		mView = new AbsoluteLayout(mContext);
		mView.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                Constant.toActualW(_x), Constant.toActualH(_y)));
		
		switchContent(0);
	}
	
	public void exitClear()
	{
		if (mRankingGLView != null)
		{
			mRankingGLView.exitClear();
			// Clearing the reference makes a second exitClear call do nothing.
			mRankingGLView = null;
		}
	}
	
	public void switchContent(int selected)
	{
		if (type == 1)
		{
			if (mRankingItem != null)
			{
				((AbsoluteLayout) mView).removeView(mRankingItem.mView);
				mRankingItem = null;
			}
			
			// Fixed 1280x720 area at the container's origin.
			mRankingGLView = new RankingGLView(mContext, this, 0, 0, 1280, 720);
			((AbsoluteLayout) mView).addView(mRankingGLView);
		}	
		else if (type == 2)
		{
			if (mRankingGLView != null)
			{
				// Released before removal so the GL view can free its resources while still
				// attached.
				mRankingGLView.exitClear();
				((AbsoluteLayout) mView).removeView(mRankingGLView);
				mRankingGLView = null;
			}
			
			mRankingItem = new RankingItem(mContext, selected, 346, 60);
			((AbsoluteLayout) mView).addView(mRankingItem.getView());
			
			// Started after the item is added, so the scale plays on the visible view.
			Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.rank_scale);
			mRankingItem.mView.startAnimation(animation);
		}
	}
}
