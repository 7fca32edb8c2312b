/*
 * An image button placed in scaled absolute coordinates, with optional text drawn on top. In mode
 * 1 it shows drawId2 while pressed and drawId1 after release, and it fires the listener on
 * release. In mode 2 each press toggles between the two backgrounds and fires the listener at
 * once.
 */
package kris.app.kod.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import kris.app.kod.util.Constant;

/**
 * 带图片的button<br>
 * 可设置background，text文本
 * 
 */
public class IView extends View {
	private OnClickListener mOnClickListener;
	private String text = null;
	private int tx_x;
	private int tx_y;
	private Paint tx_paint = null;
	/**
	 * Any other mode value ignores touches but still consumes them.
	 */
	public byte mode = 1;// 1 正常 2 点击变背景切换
	private int drawId1;
	private int drawId2;
	private int curDrawId;

	public IView(Context context, int id, int x, int y, int w, int h,
			int drawId1, int drawId2) {
		super(context);
		this.setId(id);
		this.drawId1 = drawId1;
		this.drawId2 = drawId2;
		this.setBackgroundResource(drawId1);
		// curDrawId tracks which background is shown, which mode 2 needs for its toggle.
		this.curDrawId = drawId1;
		this.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant
				.toActualW(w), Constant.toActualH(h),
				Constant.toActualW(x), Constant.toActualH(y)));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mode == 1) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				this.setBackgroundResource(drawId2);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				this.setBackgroundResource(drawId1);
				if(mOnClickListener!=null)
					mOnClickListener.onClick(this);
			}
		}else if(mode == 2){
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				if(curDrawId == drawId1)
				{
					this.setBackgroundResource(drawId2);
					curDrawId = drawId2;
				}
				else
				{
					this.setBackgroundResource(drawId1);
					curDrawId = drawId1;
				}
				// In mode 2 the listener fires on the press, after the background has already
				// switched.
				if(mOnClickListener!=null)
					mOnClickListener.onClick(this);
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Text shows only after addTextView has set both the text and the paint.
		if (text != null)
			canvas.drawText(text, tx_x, tx_y, tx_paint);
	}

	/**
	 * 设置文字
	 * 
	 * @param x
	 *            图片上文字起始点横坐标
	 * @param y
	 *            图片上文字起始点纵坐标
	 * @param txSize
	 *            文字大小
	 * @param txColor
	 *            文字颜色
	 * @param text
	 *            文字内容
	 */
	public void addTextView(int x, int y, float txSize, int txColor,
			String text) {
		// The text position is scaled to the screen, while txSize is used as given.
		this.tx_x = Constant.toActualW(x);
		this.tx_y = Constant.toActualH(y);
		this.tx_paint = new Paint();
		tx_paint.setAntiAlias(true);
		tx_paint.setColor(txColor);
		tx_paint.setTextSize(txSize);
		this.text = text;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		mOnClickListener = l;
	}
	/**
	 * Shows draw1; a mode 2 view toggles on from it.
	 */
	public void setDrawable(int draw1,int draw2)
	{
		drawId1 = draw1;
		drawId2 = draw2;
		this.setBackgroundResource(drawId1);
		// Resetting curDrawId makes the next mode 2 press switch to draw2.
		curDrawId = drawId1;
	}
}
