/*
 * Builds a floating sound-control window on a fixed-position layout and turns taps on its buttons
 * into device commands. The constructor creates five labels, six add/reduce buttons, three tone
 * bars, eleven function buttons, a mute button and a close button, then adds them all to mView.
 * This view is the click listener for every button. onClick maps the tapped view's id to a value
 * in the shared SysService.headByte buffer and queues that buffer on the running service. Ids 8
 * and 13 to 15 instead close the window, and 13 to 15 first post a HOME_CASE message through
 * Common.
 */
package kris.app.kod.other;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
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
 * 音调窗口
 */
public class VoiceControlView extends BNView implements View.OnClickListener{

	public VoiceControlView(Context context) {
		super(context);
		
		// mView is cast to AbsoluteLayout for every addView below, so it must stay an
		// AbsoluteLayout. Each LayoutParams here is (width, height, x, y), with sizes and
		// positions scaled through Constant.toActualW and toActualH.
		mView = new AbsoluteLayout(mContext);
		mView.setBackgroundResource(R.drawable.voice_contrl_bg);
		
		// Labels 0 and 4 are centred title bars with a fixed size. Labels 1 to 3 are wrap-content
		// captions that share y=460, at x=128, 232 and 332.
		text = new TextView[5];
		
		text[0] = new TextView(context);
		text[0].setBackgroundResource(R.drawable.title_bar);
		text[0].setGravity(Gravity.CENTER);
		text[0].setText(R.string.voice_ctl);
		text[0].setLayoutParams(new AbsoluteLayout.LayoutParams(
					Constant.toActualW(282), Constant.toActualH(50), Constant.toActualW(198), Constant.toActualH(80)));
		
		text[1] = new TextView(context);
		text[1].setTextSize(Common.fontSize+6);
		text[1].setText(R.string.amplifier);
		text[1].setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				Constant.toActualW(128), Constant.toActualH(460)));
		
		text[2] = new TextView(context);
		text[2].setTextSize(Common.fontSize+6);
		text[2].setText(R.string.music);
		text[2].setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				Constant.toActualW(232), Constant.toActualH(460)));
		
		text[3] = new TextView(context);
		text[3].setTextSize(Common.fontSize+6);
		text[3].setText(R.string.mic);
		text[3].setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				Constant.toActualW(332), Constant.toActualH(460)));
		
		text[4] = new TextView(context);
		text[4].setBackgroundResource(R.drawable.title_bar);
		text[4].setGravity(Gravity.CENTER);
		text[4].setText(R.string.voice_fine_tuning);
		text[4].setLayoutParams(new AbsoluteLayout.LayoutParams(
				Constant.toActualW(140), Constant.toActualH(50), Constant.toActualW(594), Constant.toActualH(80)));
		
		
		// 音量调节 按钮 ids {1--6}
		bars = new IView[6];
		
		// The three pairs differ only in their first coordinate (121, 225, 329), which sits just
		// left of the caption x values 128, 232, 332 and the bar x values 136, 240, 345. Their
		// second coordinate is 125 for the add drawable and 416 for the reduce one. The ids 1 to 6
		// are the cases onClick switches on.
		bars[0] = new IView(context, 1, 121, 125, 50, 50, R.drawable.ctl_add, R.drawable.ctl_add_click);
		bars[1] = new IView(context, 2, 121, 416, 50, 50, R.drawable.ctl_reduce, R.drawable.ctl_reduce_click);
		
		bars[2] = new IView(context, 3, 225, 125, 50, 50, R.drawable.ctl_add, R.drawable.ctl_add_click);
		bars[3] = new IView(context, 4, 225, 416, 50, 50, R.drawable.ctl_reduce, R.drawable.ctl_reduce_click);
		
		bars[4] = new IView(context, 5, 329, 125, 50, 50, R.drawable.ctl_add, R.drawable.ctl_add_click);
		bars[5] = new IView(context, 6, 329, 416, 50, 50, R.drawable.ctl_reduce, R.drawable.ctl_reduce_click);
		
		
		// 音量调节条
		mToneBarView = new ToneBarView[3];
		
		mToneBarView[0] = new ToneBarView(context,
				Constant.toActualW(136), Constant.toActualH(170), 
				Constant.toActualW(19), Constant.toActualH(252), 
				R.drawable.tone_value, R.drawable.tone_bg);
		// Each bar gets a maximum of 10; nothing in this class sets or reads a bar's current
		// value.
		mToneBarView[0].setMaxValue(10);
		
		mToneBarView[1] = new ToneBarView(context, 
				Constant.toActualW(240), Constant.toActualH(170), 
				Constant.toActualW(19), Constant.toActualH(252), 
				R.drawable.tone_value, R.drawable.tone_bg);
		mToneBarView[1].setMaxValue(10);
		
		mToneBarView[2] = new ToneBarView(context, 
				Constant.toActualW(345), Constant.toActualH(170), 
				Constant.toActualW(19), Constant.toActualH(252), 
				R.drawable.tone_value, R.drawable.tone_bg);
		mToneBarView[2].setMaxValue(10);
		
		// 音调调节 系列按钮
		btns = new IView[11];
		
		// Ids 9 to 19 run in array order. Only 9, 10, 11, 13, 14 and 15 have cases in onClick, so
		// taps on ids 12 and 16 to 19 leave the command byte at 0 and send nothing.
		btns[0] = new IView(context, 9, 396, 142, 113, 59,  R.drawable.common_btn, R.drawable.common_btn_click);
		btns[0].addTextView(27, 40, Common.fontSize+6, Color.WHITE, context.getResources().getString(R.string.falling_tone));
		
		btns[1] = new IView(context, 10, 396, 234, 113, 59,  R.drawable.common_btn, R.drawable.common_btn_click);
		btns[1].addTextView(27, 40, Common.fontSize+6, Color.WHITE, context.getResources().getString(R.string.rising_tone));

		btns[2] = new IView(context, 11, 396, 324, 113, 59,  R.drawable.common_btn, R.drawable.common_btn_click);
		btns[2].addTextView(27, 40, Common.fontSize+6, Color.WHITE, context.getResources().getString(R.string.reset));
		
		btns[3] = new IView(context, 12, 396, 415, 113, 59,  R.drawable.common_btn, R.drawable.common_btn_click);
		btns[3].addTextView(17, 40, Common.fontSize+6, Color.WHITE, context.getResources().getString(R.string.echo));
		
		// 效果器
		btns[4] = new IView(context, 13, 616, 190, 113, 59,  R.drawable.common_btn, R.drawable.common_btn_click);
		btns[4].addTextView(27, 40, Common.fontSize+6, Color.WHITE, context.getResources().getString(R.string.amplifier));

		btns[5] = new IView(context, 14, 616, 302, 113, 59,  R.drawable.common_btn, R.drawable.common_btn_click);
		btns[5].addTextView(27, 40, Common.fontSize+6, Color.WHITE, context.getResources().getString(R.string.mic));
		
		btns[6] = new IView(context, 15, 616, 420, 113, 59,  R.drawable.common_btn, R.drawable.common_btn_click);
		btns[6].addTextView(27, 40, Common.fontSize+6, Color.WHITE, context.getResources().getString(R.string.bbe));
		
		// 音频
		btns[7] = new IView(context, 16, 806, 106, 113, 59,  R.drawable.common_btn, R.drawable.common_btn_click);
		btns[7].addTextView(27, 40, Common.fontSize+6, Color.WHITE, context.getResources().getString(R.string.to_sing));

		btns[8] = new IView(context, 17, 806, 190, 113, 59,  R.drawable.common_btn, R.drawable.common_btn_click);
		btns[8].addTextView(27, 40, Common.fontSize+6, Color.WHITE, context.getResources().getString(R.string.funny));
		
		btns[9] = new IView(context, 18, 806, 270, 113, 59,  R.drawable.common_btn, R.drawable.common_btn_click);
		btns[9].addTextView(27, 40, Common.fontSize+6, Color.WHITE, context.getResources().getString(R.string.tricky));

		btns[10] = new IView(context, 19, 806, 350, 113, 59,  R.drawable.common_btn, R.drawable.common_btn_click);
		btns[10].addTextView(27, 40, Common.fontSize+6, Color.WHITE, context.getResources().getString(R.string.harmony));
		
		// Mute carries id 20 and close id 8. Both sit outside the bars and btns arrays, so their
		// listener is set here rather than in the loops below.
		mute = new IView(context, 20, 780, 450, 163, 59, R.drawable.mutl_ctl, R.drawable.mute_ctl_click);
		mute.addTextView(60, 40, Common.fontSize+6, Color.WHITE, context.getResources().getString(R.string.mute));
		mute.setOnClickListener(this);
		
		close = new IView(context, 8, 928, 44, 55, 55,  R.drawable.close, R.drawable.close_click);
		close.setOnClickListener(this);
		
		// 开始加载
		((AbsoluteLayout)mView).addView(close);
		
		((AbsoluteLayout)mView).addView(mute);
		
		// Children are added in this order, so where they overlap, later ones draw over earlier
		// ones; the tone bars go last.
		for(int i=0; i<text.length; i++){
			((AbsoluteLayout)mView).addView(text[i]);
		}
		
		for(int i=0; i<bars.length; i++){
			((AbsoluteLayout)mView).addView(bars[i]);
			bars[i].setOnClickListener(this);
		}
		
		for(int i=0; i<btns.length; i++){
			((AbsoluteLayout)mView).addView(btns[i]);
			btns[i].setOnClickListener(this);
		}
		
		for(int i=0; i<mToneBarView.length; i++){
			((AbsoluteLayout)mView).addView(mToneBarView[i]);
		}
	}

	private TextView text[];
	
	private IView bars[];
	
	private ToneBarView mToneBarView[];
	
	private IView btns[];
	
	private IView close, mute;

	@Override
	public void onClick(View v) {
		// The command byte is cleared first because headByte is shared static state. Without the
		// reset, a tap on an id with no command, such as close or 12, would resend whatever byte
		// the previous tap left there.
		SysService.headByte[3] = 0;
		
		switch(v.getId()){
		case 1:
			// Each add/reduce pair maps to two consecutive command values, with the add button
			// taking the lower one; for example, id 3 gives 0x60 and id 4 gives 0x61.
			SysService.headByte[3] = (byte) 0x80;
			break;
		case 2:
			SysService.headByte[3] = (byte) 0x81;
			break;
		case 3:
			SysService.headByte[3] = 0x60;
			break;
		case 4:
			SysService.headByte[3] = 0x61;
			break;
		case 5:
			SysService.headByte[3] = 0x6A;
			break;
		case 6:
			SysService.headByte[3] = 0x6B;
			break;
		case 8:
			((FloatActivity)mContext).closeMySelf(this);
			break;
		case 9:
			SysService.headByte[3] = 0x67;
			break;
		case 10:
			SysService.headByte[3] = 0x66;
			break;
		case 11:
			SysService.headByte[3] = 0x68;
			break;
		// Ids 13 to 15 send what HOME_CASE with a different arg1 (SPEAKER_CONTROL, MIC_CONTROL,
		// BBE_CONTROL) to Common and then close this window. They never touch the command byte.
		case 13: // 效果器
			Message mes = Message.obtain();
			mes.what = Constant.HOME_CASE;
			mes.arg1 = Constant.SPEAKER_CONTROL;
			Common.getInstance(null).sendMessage(mes);
			((FloatActivity)mContext).closeMySelf(this);
			break;
		case 14: // 麦克风
			Message mes2 = Message.obtain();
			mes2.what = Constant.HOME_CASE;
			mes2.arg1 = Constant.MIC_CONTROL;
			Common.getInstance(null).sendMessage(mes2);
			((FloatActivity)mContext).closeMySelf(this);
			break;
		case 15: // BBE
			Message mes3 = Message.obtain();
			mes3.what = Constant.HOME_CASE;
			mes3.arg1 = Constant.BBE_CONTROL;
			Common.getInstance(null).sendMessage(mes3);
			((FloatActivity)mContext).closeMySelf(this);
			break;
		case 20: // 静音
			// Mute writes the service's BMUTE constant into the same slot, so it is queued like
			// the other commands.
			SysService.headByte[3] = SysService.BMUTE;
			break;
		default:
			break;
		}
		
		// A byte is queued only when it is nonzero and SysService.gService is not null; otherwise
		// the tap sends nothing. The whole headByte array is handed over, with index 3 as the
		// command slot.
		if(SysService.headByte[3] != 0){
			if( SysService.gService != null){
				SysService.gService.putTask(SysService.headByte);
			}
		}
	}
}
