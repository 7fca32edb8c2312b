/*
 * A focusable view that shows one background resource when unfocused and another when focused, and
 * onFocusChanged switches between them. setDrawable has to be called first, since both ids start
 * at 0. onDraw lays a translucent grey rectangle over the whole view on every draw.
 */
package kris.app.kod.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 可以被键盘选中的ImageView。<br>
 * 选中时使用一张图，没选中使用另一张图。<br>
 * 布局属性只是用layout_height和layout_width：<br>
 * 1.填充满<br>
 * 2.wrap_content
 *
 */
public class FView extends View {
	private int drawId1;
	private int drawId2;
	public FView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view is focusable in touch mode, so a tap gives it focus and swaps the image.
		this.setFocusableInTouchMode(true);
	}
	public void setDrawable(int id1,int id2)
	{
		drawId1 = id1;
		drawId2 = id2;
		this.setBackgroundResource(drawId1);
	}
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint p = new Paint();
		p.setARGB(187, 153, 153, 153);
		canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), p);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		if (gainFocus)
			this.setBackgroundResource(drawId2);
		else
			this.setBackgroundResource(drawId1);
	}
}
