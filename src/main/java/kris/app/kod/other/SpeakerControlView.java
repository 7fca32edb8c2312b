/*
 * Builds the speaker control panel on an AbsoluteLayout in mView. It holds a title, five channel
 * captions, add and reduce buttons for each channel, five ToneBarView meters with a maximum of 10,
 * three tone buttons and a close button. onClick maps each button id to a fixed command byte,
 * writes it into byte 3 of the shared static SysService.headByte array and queues that array with
 * SysService.gService. The close button instead asks the FloatActivity in mContext to remove the
 * panel.
 */
package kris.app.kod.other;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import kris.app.kod.FloatActivity;
import kris.app.kod.R;
import kris.app.kod.myview.BNView;
import kris.app.kod.myview.IView;
import kris.app.kod.myview.ToneBarView;
import kris.app.kod.service.SysService;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

/**
 * 
 * @description 扩音控制界面
 * 
 */
public class SpeakerControlView extends BNView implements OnClickListener {

	/**
	 * text[0] is the title bar. text[1] to text[5] name the five channels (amplifier, mic, treble,
	 * bass, echo) in a row at y 456, one per column.
	 */
	private TextView[] text;
	private IView close;
	/**
	 * Paired by column: even indices are add buttons at y 112 and odd indices are reduce buttons
	 * at y 408. Ids 2k+1 and 2k+2 belong to column k, with columns at x 100, 205, 308, 410 and
	 * 518.
	 */
	private IView[] bars;
	/**
	 * One meter per channel column, at y 157 with height 252, placed between that column's add and
	 * reduce buttons.
	 */
	private ToneBarView[] mToneBarView;
	private IView[] btns;

	public SpeakerControlView(Context context) {
		super(context);

		mView = new AbsoluteLayout(mContext);
		mView.setBackgroundResource(R.drawable.speaker_bg);

		text = new TextView[6];
		text[0] = new TextView(context);
		text[0].setBackgroundResource(R.drawable.title_bar);
		text[0].setGravity(Gravity.CENTER);
		text[0].setText(R.string.speaker_ctl);
		text[0].setLayoutParams(new AbsoluteLayout.LayoutParams(Constant
				.toActualW(260), Constant.toActualH(50), Constant
				.toActualW(240), Constant.toActualH(60)));

		text[1] = new TextView(context);
		text[1].setTextSize(Common.fontSize + 6);
		text[1].setText(R.string.amplifier);
		text[1].setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Constant
						.toActualW(100), Constant.toActualH(456)));

		text[2] = new TextView(context);
		text[2].setTextSize(Common.fontSize + 6);
		text[2].setText(R.string.mic);
		text[2].setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Constant
						.toActualW(205), Constant.toActualH(456)));

		text[3] = new TextView(context);
		text[3].setTextSize(Common.fontSize + 6);
		text[3].setText(R.string.treble);
		text[3].setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Constant
						.toActualW(308), Constant.toActualH(456)));

		text[4] = new TextView(context);
		text[4].setTextSize(Common.fontSize + 6);
		text[4].setText(R.string.bass);
		text[4].setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Constant
						.toActualW(410), Constant.toActualH(456)));

		text[5] = new TextView(context);
		text[5].setTextSize(Common.fontSize + 6);
		text[5].setText(R.string.echo);
		text[5].setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Constant
						.toActualW(510), Constant.toActualH(456)));

		bars = new IView[10];
		bars[0] = new IView(context, 1, 100, 112, 50, 50, R.drawable.ctl_add,
				R.drawable.ctl_add_click);
		bars[1] = new IView(context, 2, 100, 408, 50, 50,
				R.drawable.ctl_reduce, R.drawable.ctl_reduce_click);
		bars[2] = new IView(context, 3, 205, 112, 50, 50, R.drawable.ctl_add,
				R.drawable.ctl_add_click);
		bars[3] = new IView(context, 4, 205, 408, 50, 50,
				R.drawable.ctl_reduce, R.drawable.ctl_reduce_click);
		bars[4] = new IView(context, 5, 308, 112, 50, 50, R.drawable.ctl_add,
				R.drawable.ctl_add_click);
		bars[5] = new IView(context, 6, 308, 408, 50, 50,
				R.drawable.ctl_reduce, R.drawable.ctl_reduce_click);
		bars[6] = new IView(context, 7, 410, 112, 50, 50, R.drawable.ctl_add,
				R.drawable.ctl_add_click);
		bars[7] = new IView(context, 8, 410, 408, 50, 50,
				R.drawable.ctl_reduce, R.drawable.ctl_reduce_click);
		bars[8] = new IView(context, 9, 518, 112, 50, 50, R.drawable.ctl_add,
				R.drawable.ctl_add_click);
		bars[9] = new IView(context, 10, 518, 408, 50, 50,
				R.drawable.ctl_reduce, R.drawable.ctl_reduce_click);

		mToneBarView = new ToneBarView[5];
		// ToneBarView takes coordinates already passed through toActualW and toActualH, whereas
		// IView here receives the raw numbers.
		mToneBarView[0] = new ToneBarView(context, Constant.toActualW(114),
				Constant.toActualH(157), Constant.toActualW(19), Constant
						.toActualH(252), R.drawable.tone_value,
				R.drawable.tone_bg);
		mToneBarView[0].setMaxValue(10);
		mToneBarView[1] = new ToneBarView(context, Constant.toActualW(218),
				Constant.toActualH(157), Constant.toActualW(19), Constant
						.toActualH(252), R.drawable.tone_value,
				R.drawable.tone_bg);
		mToneBarView[1].setMaxValue(10);
		mToneBarView[2] = new ToneBarView(context, Constant.toActualW(322),
				Constant.toActualH(157), Constant.toActualW(19), Constant
						.toActualH(252), R.drawable.tone_value,
				R.drawable.tone_bg);
		mToneBarView[2].setMaxValue(10);
		mToneBarView[3] = new ToneBarView(context, Constant.toActualW(424),
				Constant.toActualH(157), Constant.toActualW(19), Constant
						.toActualH(252), R.drawable.tone_value,
				R.drawable.tone_bg);
		mToneBarView[3].setMaxValue(10);
		mToneBarView[4] = new ToneBarView(context, Constant.toActualW(530),
				Constant.toActualH(157), Constant.toActualW(19), Constant
						.toActualH(252), R.drawable.tone_value,
				R.drawable.tone_bg);
		mToneBarView[4].setMaxValue(10);

		// Tone buttons with ids 11 to 13 (falling tone, rising tone, reset) stacked in one column
		// at x 610.
		btns = new IView[3];
		btns[0] = new IView(context, 11, 610, 156, 113, 59,
				R.drawable.common_btn, R.drawable.common_btn_click);
		btns[0].addTextView(27, 40, Common.fontSize + 6, Color.WHITE, context
				.getResources().getString(R.string.falling_tone));
		btns[1] = new IView(context, 12, 610, 245, 113, 59,
				R.drawable.common_btn, R.drawable.common_btn_click);
		btns[1].addTextView(27, 40, Common.fontSize + 6, Color.WHITE, context
				.getResources().getString(R.string.rising_tone));
		btns[2] = new IView(context, 13, 610, 338, 113, 59,
				R.drawable.common_btn, R.drawable.common_btn_click);
		btns[2].addTextView(27, 40, Common.fontSize + 6, Color.WHITE, context
				.getResources().getString(R.string.reset));
		// The close button (id 14) is added first and gets its listener here, apart from the loops
		// below.
		close = new IView(context, 14, 708, 25, 55, 55, R.drawable.close,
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
		// Meters are added last, so they are drawn above any earlier child they overlap.
		for (int i = 0; i < mToneBarView.length; i++) {
			((AbsoluteLayout) mView).addView(mToneBarView[i]);
		}
	}

	/**
	 * Each tap first resets byte 3 to 0, then the switch sets the command. Ids outside 1 to 13
	 * leave it at 0, so the check after the switch queues nothing for the close button. The same
	 * static array object is queued each time, with only byte 3 changed.
	 */
	@Override
	public void onClick(View v) {
		SysService.headByte[3] = 0;
		// Example: the mic add button (id 3) stores 0x8a. Add and reduce of one channel get
		// consecutive codes: the amplifier pair is 0x80 and 0x81, and the other pairs run from
		// 0x8a to 0x91.
		switch (v.getId()) {
		case 1:
			// Codes of 0x80 and above exceed the byte range and need the (byte) cast, so 0x80 is
			// stored as -128. The non-zero check after the switch is unaffected.
			SysService.headByte[3] = (byte) 0x80;
			break;
		case 2:
			SysService.headByte[3] = (byte) 0x81;
			break;
		case 3:
			SysService.headByte[3] = (byte) 0x8a;
			break;
		case 4:
			SysService.headByte[3] = (byte) 0x8b;
			break;
		case 5:
			SysService.headByte[3] = (byte) 0x8c;
			break;
		case 6:
			SysService.headByte[3] = (byte) 0x8d;
			break;
		case 7:
			SysService.headByte[3] = (byte) 0x8e;
			break;
		case 8:
			SysService.headByte[3] = (byte) 0x8f;
			break;
		case 9:
			SysService.headByte[3] = (byte) 0x90;
			break;
		case 10:
			SysService.headByte[3] = (byte) 0x91;
			break;
		case 11:
			// The tone buttons are not in code order: falling tone sends 0x87, rising tone 0x86
			// and reset 0x88.
			SysService.headByte[3] = (byte) 0x87;
			break;
		case 12:
			SysService.headByte[3] = (byte) 0x86;
			break;
		case 13:
			SysService.headByte[3] = (byte) 0x88;
			break;
		// Requires mContext to be a FloatActivity.
		case 14:
			((FloatActivity) mContext).closeMySelf(SpeakerControlView.this);
			break;
		}
		if (SysService.headByte[3] != (byte) 0 && SysService.gService != null)
			SysService.gService.putTask(SysService.headByte);
	}
}
