/*
 * Builds a horizontal strip of four image buttons from the shortlangstrip layout and places it at
 * design coordinates the caller passes in. The constructor fetches children 0 to 3 by position,
 * gives each a pair of images from Common.multiLangImg for the current language, and puts it in a
 * fixed slot. setOnTouchListener later gives one touch listener to every child.
 */
package kris.app.kod.singer_song;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;

import kris.app.kod.R;
import kris.app.kod.myview.BNView;
import kris.app.kod.myview.FocusView;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

public class ShortLangView extends BNView 
{
	public ShortLangView(Context context, int _x, int _y)
	{
		super(context);
		
		// The root must be an AbsoluteLayout with at least four FocusView children, because they
		// are cast by index.
		mView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.shortlangstrip, null);
		
		FocusView child = (FocusView)((AbsoluteLayout)mView).getChildAt(0);
		// Images are read for Common.curLanguage once, at construction, so a later language change
		// does not reach this strip.
		child.setDrawable(Common.multiLangImg[95][Common.curLanguage], Common.multiLangImg[96][Common.curLanguage]);
		// Children are 110 by 60 design units at x = 40, 156, 270 and 380. The last one ends at
		// 490, inside the 525-unit strip.
		child.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(110), Constant.toActualH(60), Constant.toActualW(40), Constant.toActualH(0)));
		
		child = (FocusView)((AbsoluteLayout)mView).getChildAt(1);
		child.setDrawable(Common.multiLangImg[126][Common.curLanguage], Common.multiLangImg[127][Common.curLanguage]);
		child.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(110), Constant.toActualH(60), Constant.toActualW(156), Constant.toActualH(0)));
		
		child = (FocusView)((AbsoluteLayout)mView).getChildAt(2);
		child.setDrawable(Common.multiLangImg[60][Common.curLanguage], Common.multiLangImg[61][Common.curLanguage]);
		child.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(110), Constant.toActualH(60), Constant.toActualW(270), Constant.toActualH(0)));
		
		child = (FocusView)((AbsoluteLayout)mView).getChildAt(3);
		child.setDrawable(Common.multiLangImg[8][Common.curLanguage], Common.multiLangImg[9][Common.curLanguage]);
		child.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(110), Constant.toActualH(60), Constant.toActualW(380), Constant.toActualH(0)));
		
		mView.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(525), Constant.toActualH(75), Constant.toActualW(_x), Constant.toActualH(_y)));
	}
	
	public void setOnTouchListener(View.OnTouchListener l)
	{
		// Every child in the layout gets the listener, including any beyond the four set up above.
		for(int i=0; i<((AbsoluteLayout)mView).getChildCount(); i++)
			((AbsoluteLayout)mView).getChildAt(i).setOnTouchListener(l);
	}
}
