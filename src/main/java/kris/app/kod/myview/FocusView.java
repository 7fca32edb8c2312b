/*
 * A focusable view that draws one of two bitmaps, scaled to fit and centred, and swaps between
 * them when focus changes. setDrawable records both ids and measures only the first image, and
 * that size is then used for both. onDraw works out a fitted size, decodes the current resource
 * and draws it into a centred rectangle.
 */
package kris.app.kod.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 可以被键盘选中的ImageView。<br>
 * 选中时使用一张图，没选中使用另一张图。<br>
 */
public class FocusView extends View {
	private int drawId1;
	private int drawId2;
	private int imgWidth;
	private int imgHeight;
	private int curDrawId;

	public FocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setFocusableInTouchMode(true);
	}

	/**
	 * 设置可绘制的图片id
	 * 
	 * @param id1
	 *            未选中图片id
	 * @param id2
	 *            选中图片id
	 */
	public void setDrawable(int id1, int id2) {
		drawId1 = id1;
		drawId2 = id2;
		curDrawId = drawId1;
		// Only the unfocused image is measured, and the focused one is drawn at the same fitted
		// size.
		Bitmap bg = BitmapFactory.decodeResource(getResources(), drawId1);
		imgWidth = bg.getWidth();
		imgHeight = bg.getHeight();
		invalidate();
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int vW = getWidth();
		int vH = getHeight();
		int reW = 0;
		int reH = 0;
		Paint p = new Paint();
		// An image that fits in both directions is drawn at its own size and is not enlarged.
		if (imgWidth <= vW && imgHeight <= vH) {
			reW = imgWidth;
			reH = imgHeight;
		}
		// 上小下大左小右大-->缩放下
		else if (imgWidth <= vW && imgHeight > vH) {
			reH = vH;
			reW = (int) ((float) imgWidth * reH / imgHeight);
		}
		// 上大下小左大右小-->缩放右
		else if (imgHeight <= vH && imgWidth > vW) {
			reW = vW;
			reH = (int) ((float) imgHeight * reW / imgWidth);
		}
		// 上大下大左大右大-->选小
		else if (imgWidth > vW && imgHeight > vH) {
			// Compare aspect ratios; e.g. a 400x200 image in a 100x100 view gives 2 > 1, so width
			// is the limit and reW=100, reH=50.
			float picRate = imgWidth / (float) imgHeight;
			float viewRate = vW / (float) vH;
			// 上小下大左大右大且缩放到上为大
			if (picRate > viewRate) {
				reW = vW;
				reH = (int) ((float) imgHeight * reW / imgWidth);
			}
			// 上大下大左大右大且缩放到左为大
			else {
				reH = vH;
				reW = (int) ((float) imgWidth * reH / imgHeight);
			}
		}
		Bitmap bg = BitmapFactory.decodeResource(getResources(), curDrawId);
		// Centre the box; with vH=100 and reH=50, top is 25.
		int left = (int) ((vW - reW) / (float) 2);
		int top = (int) ((vH - reH) / (float) 2);
		canvas.drawBitmap(bg, null, new Rect(left, top, left + reW, top
				+ reH), p);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		if (gainFocus)
			curDrawId = drawId2;
		else
			curDrawId = drawId1;
		invalidate();
	}
}
