/*
 * Builds a floating panel that adjusts volume, treble and bass by sending one-byte commands
 * through SysService. The constructor places every child at a fixed position on an AbsoluteLayout.
 * Each of the three columns has a label, a tone bar, an up button and a down button, and beside
 * them sit three tone buttons and a close button. The constructor registers this object as the
 * click listener for every button. onClick turns the clicked view's id into a command byte at
 * index 3 of the static SysService.headByte array and hands the array to
 * SysService.gService.putTask; the close id asks FloatActivity to close this view instead.
 */
package kris.app.kod.other;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsoluteLayout;
import android.widget.AbsoluteLayout.LayoutParams;
import android.widget.TextView;

import kris.app.kod.FloatActivity;
import kris.app.kod.R;
import kris.app.kod.myview.BNView;
import kris.app.kod.myview.IView;
import kris.app.kod.myview.ToneBarView;
import kris.app.kod.service.SysService;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

public class BBEControlView extends BNView implements OnClickListener {

	/**
	 * Index 0 is the title bar; 1 to 3 label the volume, treble and bass columns from left to
	 * right at x 98, 202 and 306 on one baseline.
	 */
	private TextView[] text;// 标题和标签
	/**
	 * The id given to each IView is what onClick switches on, so these ids and the switch cases
	 * must stay in step.
	 */
	private IView[] bars;
	private IView[] btns;
	private IView close;
	private ToneBarView[] mToneBarView;

	public BBEControlView(Context context) {
		super(context);
		mView = new AbsoluteLayout(mContext);
		mView.setBackgroundResource(R.drawable.bbe_bg);

		text = new TextView[4];

		text[0] = new TextView(context);
		text[0].setBackgroundResource(R.drawable.title_bar);
		text[0].setGravity(Gravity.CENTER);
		text[0].setText(R.string.bbe_crl);
		text[0].setLayoutParams(new LayoutParams(Constant.toActualW(282),
				Constant.toActualH(50), Constant.toActualW(168),
				Constant.toActualH(43)));

		text[1] = new TextView(context);
		text[1].setTextSize(Common.fontSize + 6);
		text[1].setText(R.string.volume);
		text[1].setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Constant.toActualW(98), Constant
						.toActualH(436)));

		text[2] = new TextView(context);
		text[2].setTextSize(Common.fontSize + 6);
		text[2].setText(R.string.treble);
		text[2].setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Constant.toActualW(202), Constant
						.toActualH(436)));

		text[3] = new TextView(context);
		text[3].setTextSize(Common.fontSize + 6);
		text[3].setText(R.string.bass);
		text[3].setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Constant.toActualW(306), Constant
						.toActualH(436)));

		// Even indexes are the up buttons at y 102 and odd ones the down buttons at y 393, with x
		// moving 104 per column. Ids 0x01/0x02 belong to volume, 0x03/0x04 to treble and 0x05/0x06
		// to bass.
		bars = new IView[6];
		bars[0] = new IView(context, 0x01, 91, 102, 50, 50,
				R.drawable.ctl_add, R.drawable.ctl_add_click);
		bars[1] = new IView(context, 0x02, 91, 393, 50, 50,
				R.drawable.ctl_reduce, R.drawable.ctl_reduce_click);
		bars[2] = new IView(context, 0x03, 195, 102, 50, 50,
				R.drawable.ctl_add, R.drawable.ctl_add_click);
		bars[3] = new IView(context, 0x04, 195, 393, 50, 50,
				R.drawable.ctl_reduce, R.drawable.ctl_reduce_click);
		bars[4] = new IView(context, 0x05, 299, 102, 50, 50,
				R.drawable.ctl_add, R.drawable.ctl_add_click);
		bars[5] = new IView(context, 0x06, 299, 393, 50, 50,
				R.drawable.ctl_reduce, R.drawable.ctl_reduce_click);

		// Each tone bar sits between its column's two buttons and is given a maximum of 10.
		mToneBarView = new ToneBarView[3];
		mToneBarView[0] = new ToneBarView(context, Constant.toActualW(107),
				Constant.toActualH(147), Constant.toActualW(19), Constant
						.toActualH(252), R.drawable.tone_value,
				R.drawable.tone_bg);
		mToneBarView[0].setMaxValue(10);
		mToneBarView[1] = new ToneBarView(context, Constant.toActualW(211),
				Constant.toActualH(147), Constant.toActualW(19), Constant
						.toActualH(252), R.drawable.tone_value,
				R.drawable.tone_bg);
		mToneBarView[1].setMaxValue(10);
		mToneBarView[2] = new ToneBarView(context, Constant.toActualW(315),
				Constant.toActualH(147), Constant.toActualW(19), Constant
						.toActualH(252), R.drawable.tone_value,
				R.drawable.tone_bg);
		mToneBarView[2].setMaxValue(10);

		// Stacked at x 439, ids 0x09, 0x0a and 0x0b are read by onClick as falling tone, rising
		// tone and reset.
		btns = new IView[3];
		btns[0] = new IView(context, 0x09, 439, 156, 113, 59,
				R.drawable.common_btn, R.drawable.common_btn_click);
		btns[0].addTextView(27, 40, Common.fontSize + 6, Color.WHITE, context
				.getResources().getString(R.string.falling_tone));

		btns[1] = new IView(context, 0x0a, 439, 245, 113, 59,
				R.drawable.common_btn, R.drawable.common_btn_click);
		btns[1].addTextView(27, 40, Common.fontSize + 6, Color.WHITE, context
				.getResources().getString(R.string.rising_tone));

		btns[2] = new IView(context, 0x0b, 439, 338, 113, 59,
				R.drawable.common_btn, R.drawable.common_btn_click);
		btns[2].addTextView(27, 40, Common.fontSize + 6, Color.WHITE, context
				.getResources().getString(R.string.reset));

		// Id 12 is 0x0c, the close case in onClick.
		close = new IView(context, 12, 570, 5, 55, 55, R.drawable.close,
				R.drawable.close_click);
		close.setOnClickListener(this);

		((AbsoluteLayout) mView).addView(close);

		for (int i = 0; i < text.length; i++) {
			((AbsoluteLayout) mView).addView(text[i]);
		}
		for (int i = 0; i < bars.length; i++) {
			((AbsoluteLayout) mView).addView(bars[i]);
			bars[i].setOnClickListener(this);
		}
		for (int i = 0; i < btns.length; i++) {
			((AbsoluteLayout) mView).addView(btns[i]);
			btns[i].setOnClickListener(this);
		}
		// Tone bars are added last, so where they overlap an earlier child they are drawn on top
		// of it.
		for (int i = 0; i < mToneBarView.length; i++) {
			((AbsoluteLayout) mView).addView(mToneBarView[i]);
		}

	}

	@Override
	public void onClick(View v) {
		// Clearing the command byte first means the close button, or an id with no case, leaves it
		// 0, so the check below sends nothing. Without this, the previous command would go out
		// again.
		SysService.headByte[3] = 0;
		switch (v.getId()) {
		case 0x01:
			// Ids 0x01 to 0x06 map to 0x60 to 0x65, so each byte is the id plus 0x5f; for example,
			// id 0x04 (treble down) gives 0x63.
			SysService.headByte[3] = (byte) 0x60;// 音量增大
			break;
		case 0x02:
			SysService.headByte[3] = (byte) 0x61;// 音量减小
			break;
		case 0x03:
			SysService.headByte[3] = (byte) 0x62;// Treble增大
			break;
		case 0x04:
			SysService.headByte[3] = (byte) 0x63;// Treble减小
			break;
		case 0x05:
			SysService.headByte[3] = (byte) 0x64;// bass增大
			break;
		case 0x06:
			SysService.headByte[3] = (byte) 0x65;// bass减小
			break;
		// The tone buttons do not follow that offset: falling tone (id 0x09) sends 0x67 and rising
		// tone (id 0x0a) sends 0x66.
		case 0x09:
			SysService.headByte[3] = (byte) 0x67;// 衰调
			break;
		case 0x0a:
			SysService.headByte[3] = (byte) 0x66;// 升调
			break;
		case 0x0b:
			SysService.headByte[3] = (byte) 0x68;// 重置
			break;
		case 0x0c:
			((FloatActivity) mContext).closeMySelf(this);
			break;
		}
		// Only a click that set a command byte is sent, and only once the service exists;
		// otherwise the click is dropped, not buffered. The shared headByte array itself is handed
		// over; putTask queues a copy, so a later click does not change it.
		if (SysService.headByte[3] != 0 && SysService.gService != null) {
			SysService.gService.putTask(SysService.headByte);
		}

	}

}
