/*
 * Builds a horizontal strip of ten image buttons from the longlangstrip layout and places it at
 * design coordinates the caller passes in. The constructor walks the children of the inflated
 * AbsoluteLayout by index. It gives each child a pair of images picked from Common.multiLangImg
 * for the current language and puts it in a fixed slot side by side. setOnTouchListener later
 * hands one touch listener to every child.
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

public class LongLangView extends BNView 
{
	/**
	 * Reused as a cursor while each child is set up, so after construction it holds only the last
	 * child configured, index 9.
	 */
	FocusView child;
	public LongLangView(Context context, int _x, int _y)
	{
		super(context);
		
		// The layout root must be an AbsoluteLayout with at least ten FocusView children, because
		// the steps below cast children 0 to 9 by position.
		mView = (AbsoluteLayout)((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.longlangstrip, null);
		
		child = (FocusView)((AbsoluteLayout)mView).getChildAt(0);
		// Each child's two drawables come from two adjacent rows of multiLangImg, at the column
		// Common.curLanguage. The language is read once here, so a later language change does not
		// reach a strip that is already built.
		child.setDrawable(Common.multiLangImg[16][Common.curLanguage], Common.multiLangImg[17][Common.curLanguage]);
		// Children are 100 by 60 design units at x = 65 + 100 × index, so child 0 sits at 65 and
		// child 9 at 965, ending at 1065 inside the 1123-unit strip. Constant.toActualW/H scale
		// design units to the screen.
		child.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(100), Constant.toActualH(60), Constant.toActualW(65), Constant.toActualH(0)));
		
		child = (FocusView)((AbsoluteLayout)mView).getChildAt(1);
		child.setDrawable(Common.multiLangImg[10][Common.curLanguage], Common.multiLangImg[11][Common.curLanguage]);
		child.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(100), Constant.toActualH(60), Constant.toActualW(165), Constant.toActualH(0)));
		
		child = (FocusView)((AbsoluteLayout)mView).getChildAt(2);
		child.setDrawable(Common.multiLangImg[70][Common.curLanguage], Common.multiLangImg[71][Common.curLanguage]);
		child.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(100), Constant.toActualH(60), Constant.toActualW(265), Constant.toActualH(0)));
		
		child = (FocusView)((AbsoluteLayout)mView).getChildAt(3);
		child.setDrawable(Common.multiLangImg[26][Common.curLanguage], Common.multiLangImg[27][Common.curLanguage]);
		child.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(100), Constant.toActualH(60), Constant.toActualW(365), Constant.toActualH(0)));
		
		child = (FocusView)((AbsoluteLayout)mView).getChildAt(4);
		child.setDrawable(Common.multiLangImg[62][Common.curLanguage], Common.multiLangImg[63][Common.curLanguage]);
		child.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(100), Constant.toActualH(60), Constant.toActualW(465), Constant.toActualH(0)));
		
		child = (FocusView)((AbsoluteLayout)mView).getChildAt(5);
		child.setDrawable(Common.multiLangImg[64][Common.curLanguage], Common.multiLangImg[65][Common.curLanguage]);
		child.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(100), Constant.toActualH(60), Constant.toActualW(565), Constant.toActualH(0)));
		
		child = (FocusView)((AbsoluteLayout)mView).getChildAt(6);
		child.setDrawable(Common.multiLangImg[8][Common.curLanguage], Common.multiLangImg[9][Common.curLanguage]);
		child.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(100), Constant.toActualH(60), Constant.toActualW(665), Constant.toActualH(0)));
		
		child = (FocusView)((AbsoluteLayout)mView).getChildAt(7);
		child.setDrawable(Common.multiLangImg[22][Common.curLanguage], Common.multiLangImg[23][Common.curLanguage]);
		child.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(100), Constant.toActualH(60), Constant.toActualW(765), Constant.toActualH(0)));
		
		child = (FocusView)((AbsoluteLayout)mView).getChildAt(8);
		child.setDrawable(Common.multiLangImg[77][Common.curLanguage], Common.multiLangImg[78][Common.curLanguage]);
		child.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(100), Constant.toActualH(60), Constant.toActualW(865), Constant.toActualH(0)));
		
		child = (FocusView)((AbsoluteLayout)mView).getChildAt(9);
		child.setDrawable(Common.multiLangImg[0][Common.curLanguage], Common.multiLangImg[1][Common.curLanguage]);
		child.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(100), Constant.toActualH(60), Constant.toActualW(965), Constant.toActualH(0)));
		
		// The strip is 1123 by 75 design units, and _x and _y are design units too, scaled the
		// same way as the children.
		mView.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(1123), Constant.toActualH(75), Constant.toActualW(_x), Constant.toActualH(_y)));
	}
	
	public void setOnTouchListener(View.OnTouchListener l)
	{
		// The child count is read from the layout on each pass, so every child present gets the
		// same listener, not only the ten configured above.
		for(int i=0; i<((AbsoluteLayout)mView).getChildCount(); i++)
			((AbsoluteLayout)mView).getChildAt(i).setOnTouchListener(l);
	}
}
