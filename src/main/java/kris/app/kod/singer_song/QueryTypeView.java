/*
 * Builds a row with a type button, a text field limited to five characters and three more image
 * buttons, and turns typed text into a live search. While the field has focus, each text change
 * encodes the text as GBK bytes into Common's song or singer filter buffer, chosen by type. It
 * then runs the matching query and asks Common to refresh the song list. Handler message 2 is
 * re-armed on every change and returns focus to the type button after six seconds without typing.
 * Losing focus clears the text, hides the soft keyboard and stops querying.
 */
package kris.app.kod.singer_song;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

import kris.app.kod.R;
import kris.app.kod.myview.BNView;
import kris.app.kod.myview.FocusView;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

// 输入类型的布局
public class QueryTypeView extends BNView {
	/**
	 * 1 and 2 pick the type button's images and 4 hides it. 2 also sends queries to the singer
	 * filter; every other value uses the song filter.
	 */
	private int type;
	private EditText et;
	private TextView tv;
	/**
	 * Set only while the text field has focus, and onTextChanged queries only when it is set.
	 */
	private boolean queryFlag;
	
	public QueryTypeView(Context context, int _type, int _x, int _y) {
		super(context);
		this.type = _type;
		mView = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.querytype, null);
		
		Log.i("QueryTypeView", "class : "
			+ ((AbsoluteLayout) mView).getChildAt(0).getClass());
		
		FocusView mFocusView = (FocusView) ((AbsoluteLayout) mView).getChildAt(0);
		
		// For types other than 1, 2 and 4, the button keeps whatever the layout gives it.
		if (type == 1)
			mFocusView.setDrawable(R.drawable.langtype, R.drawable.langtype_click);
		else if (type == 2)
			mFocusView.setDrawable(R.drawable.singertype, R.drawable.singertype_click);
		else if(type==4)
			mFocusView.setVisibility(View.INVISIBLE);
		mFocusView.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant
				.toActualW(110), Constant.toActualH(85), Constant.toActualW(180),
				Constant.toActualH(50)));

		FrameLayout frame = (FrameLayout) ((AbsoluteLayout) mView)
				.findViewById(R.id.frameLayout1);
		frame.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant
				.toActualW(110), Constant.toActualH(75), Constant.toActualW(290),
				Constant.toActualH(50)));
		
		tv = (TextView) frame.findViewById(R.id.textView1);
		et = (EditText) frame.findViewById(R.id.editText1);
		// The five-character cap bounds the filter data: GBK encodes each character to one or two
		// bytes, so at most ten bytes are copied into a filter buffer.
		et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
		
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// tv is hidden as soon as the text starts to change, and the focus-loss branch
				// shows it again.
				tv.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each change cancels the pending idle message and the last line re-posts it, so
				// the six-second timeout counts from the latest change.
				mHandler.removeMessages(2);
				String str = et.getText().toString();
				if(queryFlag)
				{
					try
					{
						// The filter length is reset and then refilled byte by byte, so the buffer
						// holds exactly the GBK bytes of the current text; typing "ab" leaves a
						// length of 2.
						byte[] b = str.getBytes("GBK");
						if(type==2)
						{
							Common.filterLength2 = 0;
							for(int i=0; i<b.length; i++)
								Common.queryFilter2[Common.filterLength2++] = b[i];
						}
						else
						{
							Common.filterLength = 0;
							for(int i=0; i<b.length; i++)
								Common.queryFilter[Common.filterLength++] = b[i];
						}
						
						if(type==2)
							Common.getInstance(null).singerQueryByCond((byte)1);
						else
							Common.getInstance(null).songQueryByCond((byte)1);
						
						Message msg = Message.obtain();
						msg.what = Constant.HOME_CASE;
						msg.arg1 = Constant.UPDATE_SONGLIST;
						// Sent after the query so that Common redraws the list with the results
						// just produced.
						Common.getInstance(null).sendMessage(msg);
					}
					catch(UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
				}
				mHandler.sendEmptyMessageDelayed(2, 6000);
			}
		});
		
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Gaining focus starts from an empty filter: a length of 0 runs the query and
					// refreshes the list before any key is typed.
					queryFlag = true;
					
					if (type == 2)
					{
						Common.filterLength2 = 0;
						Common.getInstance(null).singerQueryByCond(
								(byte) 1);
					}
					else
					{
						Common.filterLength = 0;
						Common.getInstance(null).songQueryByCond(
								(byte) 1);
					}
						
					Message msg = Message.obtain();
					msg.what = Constant.HOME_CASE;
					msg.arg1 = Constant.UPDATE_SONGLIST;
					Common.getInstance(null).sendMessage(msg);
					mHandler.removeMessages(2);
					mHandler.sendEmptyMessageDelayed(2, 6000);
				} else 
				{
					// queryFlag is cleared before setText(null), so the text change that setText
					// causes runs no query.
					queryFlag = false;
					et.setText(null);
					tv.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);    
					imm.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// Removing message 2 after clearing the text also drops the idle message that
					// onTextChanged posts during setText.
					mHandler.removeMessages(2);
				}

			}
		});
		
		// Children 2 to 4 are each 110 by 85 design units at x = 400, 510 and 620, continuing the
		// row after the type button at 180 and the field's frame at 290.
		mFocusView = (FocusView) ((AbsoluteLayout) mView).getChildAt(2);
		mFocusView.setDrawable(Common.multiLangImg[110][Common.curLanguage], Common.multiLangImg[112][Common.curLanguage]);
		mFocusView.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant
				.toActualW(110), Constant.toActualH(85), Constant.toActualW(400),
				Constant.toActualH(50)));
		
		mFocusView = (FocusView) ((AbsoluteLayout) mView).getChildAt(3);
		mFocusView.setDrawable(Common.multiLangImg[123][Common.curLanguage], Common.multiLangImg[124][Common.curLanguage]);
		mFocusView.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant
				.toActualW(110), Constant.toActualH(85), Constant.toActualW(510),
				Constant.toActualH(50)));
		
		mFocusView = (FocusView) ((AbsoluteLayout) mView).getChildAt(4);
		mFocusView.setDrawable(Common.multiLangImg[85][Common.curLanguage], Common.multiLangImg[86][Common.curLanguage]);
		mFocusView.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant
				.toActualW(110), Constant.toActualH(85), Constant.toActualW(620),
				Constant.toActualH(50)));
		
		mView.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant
				.toActualW(870), Constant.toActualH(111), Constant.toActualW(_x),
				Constant.toActualH(_y)));
		
		
		// message 2: input idle, move focus back to the type button
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					FocusView mFocusView = (FocusView) ((AbsoluteLayout) mView)
							.getChildAt(0);
					// If child 0 can take focus, the text field loses it here and the focus-loss
					// branch above clears the input.
					mFocusView.requestFocus();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Children 0, 2, 3 and 4 get the listener, and child 1 is skipped.
	 */
	public void setOnTouchListener(View.OnTouchListener l) {
		FocusView mFocusView = (FocusView) ((AbsoluteLayout) mView).getChildAt(0);
		mFocusView.setOnTouchListener(l);
		
		mFocusView = (FocusView) ((AbsoluteLayout) mView).getChildAt(2);
		mFocusView.setOnTouchListener(l);
		
		mFocusView = (FocusView) ((AbsoluteLayout) mView).getChildAt(3);
		mFocusView.setOnTouchListener(l);
		
		mFocusView = (FocusView) ((AbsoluteLayout) mView).getChildAt(4);
		mFocusView.setOnTouchListener(l);
	}
	/**
	 * The listeners read this only when they fire. It is assigned at the end of the constructor,
	 * after those listeners are attached.
	 */
	private Handler mHandler;
}
