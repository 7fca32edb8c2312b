/*
 * Shows a played-song row that, when a touch is released anywhere on it, plays a fade animation
 * and passes the row's song number to Common.selectOneSong with flag 1. setData must run first so
 * that songNo is set.
 */
package kris.app.kod.selected;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;

import kris.app.kod.R;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

public class PlayedItemView extends BaseColItemView implements View.OnTouchListener{

	public PlayedItemView(Context context) {
		super(context);
		// Singer text ends at 345, just left of the 50-wide view placed at 353.
		rightOffset = 345;
		setOnTouchListener(this);
		// This view gets no background or listener here; it only takes up the right-hand slot.
		View scoringView = new View(context);
		scoringView.setLayoutParams(new AbsoluteLayout.LayoutParams(
				Constant.toActualW(50), Constant.toActualH(50), Constant.toActualW(353), 0));
		addView(scoringView);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
    	
    	if(action == MotionEvent.ACTION_UP)
    	{
    		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.alpha);
    		startAnimation(anim);
    		// songNo is the same array that was passed to setData.
    		Common.getInstance(null).selectOneSong(songNo, (byte)1);
    	}
    	return true;
	}
	
	

}
