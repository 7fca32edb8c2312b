/*
 * Shows a handwriting input screen whose text becomes a song or singer query filter. The
 * constructor inflates the layout, limits the field to 8 characters, and schedules the soft
 * keyboard to toggle after 500 ms through a private Handler. When the query button is tapped with
 * non-empty text, the text is encoded as GBK into Common's shared filter buffer for the current
 * mode. The matching query then runs, an UPDATE_SONGLIST message is posted, and the window closes
 * itself.
 */
package kris.app.kod.query;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

import kris.app.kod.FloatActivity;
import kris.app.kod.R;
import kris.app.kod.myview.BNView;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

/**
 * 手写提示
 */
public class Handwriting extends BNView {
	
	public EditText etContent = null;
	private Button btn = null; // 查询按钮
	
	private byte mode;
	
	private Handler handler;
	
	public Handwriting(Context context, byte mode){
		super(context);
		
		this.mode = mode;
		
		mView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.handwriting, null);
		etContent = (EditText) mView.findViewById(R.id.editText1);
		// Eight characters take at most 2 GBK bytes each, so the filter copied below holds at most
		// 16 bytes.
		etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch(msg.what){
				case 1:
					// 载入键盘
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				}
			}
		};
		// The handler handles only message 1, so this delayed post toggles the keyboard once, 500
		// ms after construction.
		handler.sendEmptyMessageDelayed(1, 500);
		
		btn = (Button)mView.findViewById(R.id.hw_query);
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String text = etContent.getText().toString();
				if(text.length() > 0){
					String content = etContent.getText().toString();
					byte[] bytes;
					try {
						// The GBK bytes are what gets copied into the filter. If that charset is
						// unavailable, the click ends here without querying or closing the window.
						bytes = content.getBytes("GBK");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						return;
					}
					
					// Only mode 1 (song) and mode 2 (singer) are handled. Any other mode still
					// sends HOME_CASE/UPDATE_SONGLIST and closes the window without running a query.
					if(Handwriting.this.mode == 1){
						// 设置过滤条件
						Common.filterLength = 0;
						// The length is reset before copying, so each query replaces the previous
						// filter instead of appending to it.
						for(int i=0; i<bytes.length ; i++)
							Common.queryFilter[Common.filterLength++] = bytes[i];
					}else if(Handwriting.this.mode == 2){
						// 设置过滤条件
						Common.filterLength2 = 0;
						for(int i=0; i<bytes.length ; i++)
							Common.queryFilter2[Common.filterLength2++] = bytes[i];
					}
					
					if(Handwriting.this.mode == 1){
						Common.getInstance(null).songQueryByCond((byte) 1);
					}else if(Handwriting.this.mode == 2){
						Common.getInstance(null).singerQueryByCond((byte) 1);
					}
					
					Message mes = new Message();
					mes.what = Constant.HOME_CASE;
					mes.arg1 = Constant.UPDATE_SONGLIST;
					Common.getInstance(null).sendMessage(mes);
					
					((FloatActivity)mContext).closeMySelf(Handwriting.this); // 关闭当前
				}
			}
		});
	}

}
