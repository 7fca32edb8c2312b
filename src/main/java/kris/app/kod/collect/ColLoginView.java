/*
 * Shows an on-screen keypad for entering a phone number that opens the collection. Every button
 * goes to onClick by id. Ids 1 to 10 append a digit, up to 11 characters; 12 deletes a digit, 11
 * confirms and 13 closes. Confirming stores a typed number of 5 to 11 digits in Common.myColRegNo.
 * When that field is set, confirming sends ENTER_MYCOL through Common's handler and closes the
 * view.
 */
package kris.app.kod.collect;

import android.content.Context;
import android.graphics.Paint;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import kris.app.kod.FloatActivity;
import kris.app.kod.R;
import kris.app.kod.myview.BNView;
import kris.app.kod.myview.IView;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

public class ColLoginView extends BNView implements View.OnClickListener{
	private IView[] btns;
	private TextView[] text;
	private String tel_number;
	private View input_bg;
	
	public ColLoginView(Context c){
		super(c);
		mView = new AbsoluteLayout(mContext);
		mView.setBackgroundResource(R.drawable.col_bg);
		
		input_bg = new View(c);
		input_bg.setBackgroundResource(R.drawable.col_telnum);
		input_bg.setLayoutParams(new AbsoluteLayout.LayoutParams(
				Constant.toActualW(336), Constant.toActualH(57), Constant.toActualW(272),
				Constant.toActualH(111)));
		
		text = new TextView[4];
		text[0] = new TextView(c);
		text[0].setGravity(Gravity.CENTER);
		text[0].setText(R.string.mylove);
		text[0].setBackgroundResource(R.drawable.col_title_bar);
		text[0].setLayoutParams(new AbsoluteLayout.LayoutParams(
				Constant.toActualW(282), Constant.toActualH(50), Constant.toActualW(248),
				Constant.toActualH(39)));
		
		text[1] = new TextView(c);
		Paint p = new Paint();
		p.setTextSize(Common.fontSize + 6);
		// The label's measured width places it so its right edge lands at the scaled x of 248,
		// just left of the input box at 272.
		int len = (int)p.measureText(c.getString(R.string.telephone_number));
		
		text[1].setText(R.string.telephone_number);
		text[1].setTextSize(Common.fontSize + 6);
		text[1].setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, Constant.toActualW(248) - len, Constant.toActualH(118)));
		
		text[2] = new TextView(c);
		text[2].setTextSize(Common.fontSize + 8);
		// Shows the number already stored in Common.myColRegNo; a null value shows nothing.
		text[2].setText(Common.myColRegNo);
		text[2].setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, Constant.toActualW(284), Constant.toActualH(122)));
		
		text[3] = new TextView(c);
		text[3].setTextSize(Common.fontSize + 2);
		text[3].setText(R.string.collection_msg);
		text[3].setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, Constant.toActualW(58), Constant.toActualH(450)));
		//0
		btns = new IView[13];
		// The second IView argument is the id matched in onClick. Buttons 0 to 8 carry ids 2 to 10
		// for digits 1 to 9, and button 9 carries id 1 for digit 0. Buttons 10, 11 and 12 carry
		// ids 11 (confirm), 12 (delete) and 13 (close).
		btns[0] = new IView(c,2,
				99,228,94,94,R.drawable.col_1,R.drawable.col_1_click);
		//1
		btns[1] = new IView(c,3,
				220,228,94,94,R.drawable.col_2,R.drawable.col_2_click);
		//2
		btns[2] = new IView(c,4,
				341,228,94,94,R.drawable.col_3,R.drawable.col_3_click);
		//3
		btns[3] = new IView(c,5,
				462,228,94,94,R.drawable.col_4,R.drawable.col_4_click);
		//4
		btns[4] = new IView(c,6,
				583,228,94,94,R.drawable.col_5,R.drawable.col_5_click);
		//5
		btns[5] = new IView(c,7,
				99,330,94,94,R.drawable.col_6,R.drawable.col_6_click);
		//6
		btns[6] = new IView(c,8,
				220,330,94,94,R.drawable.col_7,R.drawable.col_7_click);
		//7
		btns[7] = new IView(c,9,
				341,330,94,94,R.drawable.col_8,R.drawable.col_8_click);
		//8
		btns[8] = new IView(c,10,
				462,330,94,94,R.drawable.col_9,R.drawable.col_9_click);
		//9
		btns[9] = new IView(c,1,
				583,330,94,94,R.drawable.col_0,R.drawable.col_0_click);
		//10
		btns[10] = new IView(c,11,
				254,176,147,47,Common.multiLangImg[20][Common.curLanguage],Common.multiLangImg[21][Common.curLanguage]);
		//11
		btns[11] = new IView(c,12,
				420,176,147,47,Common.multiLangImg[18][Common.curLanguage],Common.multiLangImg[19][Common.curLanguage]);
		//12
		btns[12] = new IView(c,13,
				705,3,55,55,R.drawable.close,R.drawable.close_click);

		((AbsoluteLayout)mView).addView(input_bg);
		for (int i = 0; i<btns.length; i++){
			((AbsoluteLayout)mView).addView(btns[i]);
			btns[i].setOnClickListener(this);
		}
		for( int i = 0; i<text.length; i++){
			((AbsoluteLayout)mView).addView(text[i]);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// Created on the first press, so the first key starts from an empty number.
		if (tel_number == null){
			tel_number = new String();
		}
		final int id = v.getId();
		final int len = tel_number.length();
		if ( 1<= id && id <= 10){
			// Any digit clears the stored number, so a later confirm succeeds only if the typed
			// number has 5 to 11 digits.
			Common.myColRegNo = null;
			//number: ids 1..10 stand for digits 0..9
			if ( len < MAX_CHARS ){
				tel_number += "" + (id - 1);
				
				text[2].setText(tel_number);
			}
		}
		else if ( id == 12 ){
			// With digits left, the last one is dropped; pressing delete on an empty entry also
			// clears the stored number.
			if ( len > 0 ){
				tel_number = tel_number.substring(0,len-1);
				text[2].setText(tel_number);
			}else{
				Common.myColRegNo = null;
				
				text[2].setText(null);
			}
		}else if ( id == 11){
			// E.g. 4 typed digits fail this check. An earlier stored number is then used instead,
			// because only a digit key or delete on an empty entry clears it.
			if ( MIN_CHARS <= len && MAX_CHARS >= len ){
				Common.myColRegNo = tel_number;
			}
			if ( Common.myColRegNo != null ){
				Message msg = Message.obtain();
				// Sends what=HOME_CASE with arg1=ENTER_MYCOL through Common's handler, then closes
				// this view.
				msg.what = Constant.HOME_CASE;
				msg.arg1 = Constant.ENTER_MYCOL;
				Common.getInstance(null).sendMessage(msg);
				((FloatActivity)mContext).closeMySelf(ColLoginView.this);
			}
		}else if ( id == 13){
			((FloatActivity)mContext).closeMySelf(ColLoginView.this);
		}
		
	}
	
	private static final int MIN_CHARS = 5;
	private static final int MAX_CHARS = 11;
	
}
