/*
 * A vertical level bar: a background view fills the w by h area, and a bar view on top grows
 * upward from the bottom in proportion to value/maxValue. setMaxValue has to be called before
 * setValue, which ignores values outside 1..maxValue.
 */
package kris.app.kod.myview;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

public class ToneBarView extends AbsoluteLayout {
	private int maxValue;
	private int curValue;
	private int width;
	private int height;
	private View bar;
	/**
	 * 音调view 
	 * @param context
	 * @param x 横坐标
	 * @param y 纵坐标
	 * @param w 宽
	 * @param h 高
	 * @param drawId1 bgBar
	 * @param drawId2 bgBas
	 */
	public ToneBarView(Context context, int x, int y, int w, int h,int drawId1,int drawId2) {
		super(context);
		this.width = w;
		this.height = h;
		//添加背景色view
		View bas = new View(context);
		bas.setBackgroundResource(drawId2);
		bas.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, 0, 0));
		addView(bas);
		//添加bar
		bar = new View(context);
		bar.setBackgroundResource(drawId1);
		// The bar starts with zero size, so nothing shows until a valid setValue call.
		bar.setLayoutParams(new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
		addView(bar);
		//设置自己的位置属性
		this.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, x, y));
	}
	public void setMaxValue(int value)
	{
		this.maxValue = value;
	}
	public void setValue(int value)
	{
		// While maxValue is still 0, every value is rejected.
		if(value>0 && value<= maxValue)
		{
			this.curValue = value;
			// E.g. h=200, max 10 and value 3 give barHeight 60, placed at y=140 so that the bar
			// touches the bottom.
			float fraction = curValue/(float)maxValue;
			int barHeight = (int)(height*fraction);
			bar.setLayoutParams(new AbsoluteLayout.LayoutParams(width, barHeight, 0, height-barHeight));
		}
	}
	public int getValue()
	{
		return curValue;
	}
}
