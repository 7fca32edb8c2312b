/*
 * Lays out a horizontal strip of eight category buttons from an inflated layout. Each child gets a
 * pair of images chosen for the current language and a fixed 110 by 60 design-size slot on a
 * single row. The strip itself is sized 1123 by 75 and placed at the caller's x and y.
 * setOnTouchListener hands the same listener to every child, which lets the caller tell the
 * buttons apart by the view passed in.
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

public class SingerTypeStrip extends BNView
{
	SingerTypeStrip(Context context, int x, int y)
	{
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = layoutInflater.inflate(R.layout.singertypestrip, null);
		
		FocusView item;
		// Children are taken by index, so the layout must have at least eight direct children,
		// each a FocusView, in this order; each index fixes both the image rows and the x offset.
		item = (FocusView)(((AbsoluteLayout)mView).getChildAt(0));
		// Each button gets two images from adjacent multiLangImg rows, with the column chosen by
		// Common.curLanguage.
		item.setDrawable(Common.multiLangImg[12][Common.curLanguage], Common.multiLangImg[13][Common.curLanguage]);
		item.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(110), Constant.toActualH(60), Constant.toActualW(88), Constant.toActualH(0)));
		item = (FocusView)(((AbsoluteLayout)mView).getChildAt(1));
		item.setDrawable(Common.multiLangImg[14][Common.curLanguage], Common.multiLangImg[15][Common.curLanguage]);
		item.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(110), Constant.toActualH(60), Constant.toActualW(201), Constant.toActualH(0)));
		item = (FocusView)(((AbsoluteLayout)mView).getChildAt(2));
		item.setDrawable(Common.multiLangImg[54][Common.curLanguage], Common.multiLangImg[55][Common.curLanguage]);
		item.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(110), Constant.toActualH(60), Constant.toActualW(318), Constant.toActualH(0)));
		item = (FocusView)(((AbsoluteLayout)mView).getChildAt(3));
		item.setDrawable(Common.multiLangImg[56][Common.curLanguage], Common.multiLangImg[57][Common.curLanguage]);
		item.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(110), Constant.toActualH(60), Constant.toActualW(436), Constant.toActualH(0)));
		item = (FocusView)(((AbsoluteLayout)mView).getChildAt(4));
		item.setDrawable(Common.multiLangImg[79][Common.curLanguage], Common.multiLangImg[80][Common.curLanguage]);
		item.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(110), Constant.toActualH(60), Constant.toActualW(553), Constant.toActualH(0)));
		item = (FocusView)(((AbsoluteLayout)mView).getChildAt(5));
		item.setDrawable(Common.multiLangImg[81][Common.curLanguage], Common.multiLangImg[82][Common.curLanguage]);
		item.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(110), Constant.toActualH(60), Constant.toActualW(669), Constant.toActualH(0)));
		item = (FocusView)(((AbsoluteLayout)mView).getChildAt(6));
		item.setDrawable(Common.multiLangImg[4][Common.curLanguage], Common.multiLangImg[5][Common.curLanguage]);
		item.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(110), Constant.toActualH(60), Constant.toActualW(786), Constant.toActualH(0)));
		item = (FocusView)(((AbsoluteLayout)mView).getChildAt(7));
		item.setDrawable(Common.multiLangImg[2][Common.curLanguage], Common.multiLangImg[3][Common.curLanguage]);
		// Slots start at design x 88 and step by 112 to 118 units up to 898, all at y 0, so the
		// last one ends at 1008, inside the 1123-wide strip.
		item.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(110), Constant.toActualH(60), Constant.toActualW(898), Constant.toActualH(0)));
		
		mView.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(1123), Constant.toActualH(75), Constant.toActualW(x), Constant.toActualH(y)));
	}

	public void setOnTouchListener(View.OnTouchListener l)
	{
		// Only direct children get the listener; the strip view itself gets none, so touches
		// outside the buttons are not reported.
		int cnt = ((AbsoluteLayout)mView).getChildCount();
		for(int i=0; i<cnt; i++)
		{
			((AbsoluteLayout)mView).getChildAt(i).setOnTouchListener(l);
		}
	}
}
