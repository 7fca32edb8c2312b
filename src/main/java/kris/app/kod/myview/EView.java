/*
 * A button-like view placed at absolute layout coordinates, which Constant converts to actual
 * pixels. Touch down and up toggle isDown and redraw the view. onDraw darkens the view while it is
 * pressed and greys it when disabled, and the release fires the stored click listener.
 */
package kris.app.kod.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import kris.app.kod.util.Constant;

/**
 * 
 * 有enable功能的button<br>
 * 仅设置三个属性：<br>
 * 1.background<br>
 * 2.id<br>
 * 3.LayoutParams<br>
 * 其他一概不能设置。
 */
public class EView extends View {
	private boolean isDown = false;
	private OnClickListener mOnClickListener;
	
	public EView(Context context,int id,int x,int y, int w, int h, int drawId) {
		super(context);
		this.setId(id);
		this.setBackgroundResource(drawId);
		this.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(w), Constant
				.toActualH(h),Constant.toActualW(x),Constant.toActualH(y)));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed even when the view is disabled, so views beneath never receive
		// them.
		if (isEnabled()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isDown = true;
				invalidate();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				isDown = false;
				invalidate();
				if(mOnClickListener!=null)
					mOnClickListener.onClick(this);
			}
		}
		return true;
	}

	@Override
	public void setEnabled(boolean flag) {
		super.setEnabled(flag);
		// Redraw so that the disabled grey overlay appears or disappears at once.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isEnabled()) {
			if (isDown) {
				Paint p = new Paint();
				// Black at alpha 153 of 255 (60%) over the background marks the pressed state.
				p.setARGB(153, 0, 0, 0);
				canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), p);
			}
		} else {
			Paint p = new Paint();
			p.setARGB(187, 153, 153, 153);
			canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), p);
		}
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		mOnClickListener = l;
	}

}
