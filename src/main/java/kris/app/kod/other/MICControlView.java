/*
 * Builds a floating microphone panel with five columns: volume, treble, bass, echo and delay. Each
 * column has a label, an up button, a down button and a tone bar, and a close button is added as
 * well, all on an AbsoluteLayout. Every button reports to this object's onClick. onClick writes a
 * one-byte command into index 3 of the static SysService.headByte array, the same array
 * BBEControlView writes, and passes the array to SysService.gService.putTask. The close id asks
 * FloatActivity to close the panel and sends nothing.
 */
package kris.app.kod.other;

import android.content.Context;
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

public class MICControlView extends BNView implements OnClickListener {

	/**
	 * Index 0 is the title; 1 to 5 label the columns from left to right on one baseline at y 436.
	 */
	private TextView[] text;// 标题和标签
	private IView[] bars;
	private IView close;
	private ToneBarView[] mToneBarView;

	public MICControlView(Context context) {
		super(context);
		mView = new AbsoluteLayout(mContext);
		mView.setBackgroundResource(R.drawable.bbe_bg);

		text = new TextView[6];

		text[0] = new TextView(context);
		text[0].setBackgroundResource(R.drawable.title_bar);
		text[0].setGravity(Gravity.CENTER);
		text[0].setText(R.string.mic_ctl);
		text[0].setLayoutParams(new LayoutParams(Constant.toActualW(212),
				Constant.toActualH(50), Constant.toActualW(216), Constant
						.toActualH(43)));

		text[1] = new TextView(context);
		text[1].setTextSize(Common.fontSize + 6);
		text[1].setText(R.string.mic_volume);
		text[1].setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Constant.toActualW(62), Constant
						.toActualH(436)));

		text[2] = new TextView(context);
		text[2].setTextSize(Common.fontSize + 6);
		text[2].setText(R.string.treble);
		text[2].setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Constant.toActualW(200), Constant
						.toActualH(436)));

		text[3] = new TextView(context);
		text[3].setTextSize(Common.fontSize + 6);
		text[3].setText(R.string.bass);
		text[3].setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Constant.toActualW(300), Constant
						.toActualH(436)));

		text[4] = new TextView(context);
		text[4].setTextSize(Common.fontSize + 6);
		text[4].setText(R.string.echo);
		text[4].setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Constant.toActualW(396), Constant.toActualH(436)));

		text[5] = new TextView(context);
		text[5].setTextSize(Common.fontSize + 6);
		text[5].setText(R.string.delay);
		text[5].setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Constant.toActualW(512), Constant.toActualH(436)));

		// Even indexes are up buttons at y 102 and odd ones down buttons at y 393. Ids run 0x01 to
		// 0x0a in column order, so ids 2k+1 and 2k+2 belong to column k: volume, treble, bass,
		// echo and delay for k = 0 to 4.
		bars = new IView[10];
		bars[0] = new IView(context, 0x01, 90, 102, 50, 50,
				R.drawable.ctl_add, R.drawable.ctl_add_click);
		bars[1] = new IView(context, 0x02, 90, 393, 50, 50,
				R.drawable.ctl_reduce, R.drawable.ctl_reduce_click);
		bars[2] = new IView(context, 0x03, 195, 102, 50, 50,
				R.drawable.ctl_add, R.drawable.ctl_add_click);
		bars[3] = new IView(context, 0x04, 195, 393, 50, 50,
				R.drawable.ctl_reduce, R.drawable.ctl_reduce_click);
		bars[4] = new IView(context, 0x05, 295, 102, 50, 50,
				R.drawable.ctl_add, R.drawable.ctl_add_click);
		bars[5] = new IView(context, 0x06, 295, 393, 50, 50,
				R.drawable.ctl_reduce, R.drawable.ctl_reduce_click);
		bars[6] = new IView(context, 0x07, 400, 102, 50, 50,
				R.drawable.ctl_add, R.drawable.ctl_add_click);
		bars[7] = new IView(context, 0x08, 400, 393, 50, 50,
				R.drawable.ctl_reduce, R.drawable.ctl_reduce_click);
		bars[8] = new IView(context, 0x09, 508, 102, 50, 50,
				R.drawable.ctl_add, R.drawable.ctl_add_click);
		bars[9] = new IView(context, 0x0a, 508, 393, 50, 50,
				R.drawable.ctl_reduce, R.drawable.ctl_reduce_click);
		
		// One tone bar per column, each between its column's two buttons and capped at 10.
		mToneBarView = new ToneBarView[5];
		mToneBarView[0] = new ToneBarView(context, Constant.toActualW(104),
				Constant.toActualH(147), Constant.toActualW(19), Constant.toActualH(252),
				R.drawable.tone_value, R.drawable.tone_bg);
		mToneBarView[0].setMaxValue(10);
		mToneBarView[1] = new ToneBarView(context, Constant.toActualW(208),
				Constant.toActualH(147), Constant.toActualW(19), Constant.toActualH(252),
				R.drawable.tone_value, R.drawable.tone_bg);
		mToneBarView[1].setMaxValue(10);
		mToneBarView[2] = new ToneBarView(context, Constant.toActualW(312),
				Constant.toActualH(147), Constant.toActualW(19), Constant.toActualH(252),
				R.drawable.tone_value, R.drawable.tone_bg);
		mToneBarView[2].setMaxValue(10);
		mToneBarView[3] = new ToneBarView(context, Constant.toActualW(416),
				Constant.toActualH(147), Constant.toActualW(19), Constant.toActualH(252),
				R.drawable.tone_value, R.drawable.tone_bg);
		mToneBarView[3].setMaxValue(10);
		mToneBarView[4] = new ToneBarView(context, Constant.toActualW(522),
				Constant.toActualH(147), Constant.toActualW(19), Constant.toActualH(252),
				R.drawable.tone_value, R.drawable.tone_bg);
		mToneBarView[4].setMaxValue(10);

		// Id 0x0b follows the last down-button id and is the close case in onClick.
		close = new IView(context, 0x0b, 570, 5, 55, 55,
				R.drawable.close, R.drawable.close_click);
		close.setOnClickListener(this);
		((AbsoluteLayout) mView).addView(close);

		for (int i = 0; i < text.length; i++) {
			((AbsoluteLayout) mView).addView(text[i]);
		}
		for (int i = 0; i < bars.length; i++) {
			((AbsoluteLayout) mView).addView(bars[i]);
			bars[i].setOnClickListener(this);
		}

		// Tone bars are added last, so where they overlap an earlier child they are drawn on top
		// of it.
		for (int i = 0; i < mToneBarView.length; i++) {
			((AbsoluteLayout) mView).addView(mToneBarView[i]);
		}
	}

	@Override
	public void onClick(View v) {
		// Resetting first means the close button or an unmatched id leaves the byte 0, so nothing
		// is sent. Otherwise the last command, from this panel or from BBEControlView, would go
		// out again.
		SysService.headByte[3] = 0;
		switch (v.getId()) {
		// Ids 0x01 to 0x0a map in order to 0x6a to 0x73, so the byte is the id plus 0x69; for
		// example, the echo up button, id 0x07, sends 0x70.
		case 0x01:
			SysService.headByte[3] = (byte) 0x6a;// Mic音量增大
			break;
		case 0x02:
			SysService.headByte[3] = (byte) 0x6b;// Mic音量减小
			break;
		case 0x03:
			SysService.headByte[3] = (byte) 0x6c;// Mic高音增大
			break;
		case 0x04:
			SysService.headByte[3] = (byte) 0x6d;// Mic高音减小
			break;
		case 0x05:
			SysService.headByte[3] = (byte) 0x6e;// Mic低音增大
			break;
		case 0x06:
			SysService.headByte[3] = (byte) 0x6f;// Mic低音减小
			break;
		case 0x07:
			SysService.headByte[3] = (byte) 0x70;// Mic回音增大
			break;
		case 0x08:
			SysService.headByte[3] = (byte) 0x71;// Mic回音减小
			break;
		case 0x09:
			SysService.headByte[3] = (byte) 0x72;// Mic延时增大
			break;
		case 0x0a:
			SysService.headByte[3] = (byte) 0x73;// Mic延时减小
			break;
		case 0x0b:
			((FloatActivity) mContext).closeMySelf(this);
			break;
		}
		// A command goes out only when a case set a nonzero byte and the service instance exists;
		// with no service, the click is dropped.
		if (SysService.headByte[3] != 0 && SysService.gService != null) {
			SysService.gService.putTask(SysService.headByte);
		}
	}

}
