/*
 * Offers an on-screen letter keyboard that builds a pinyin filter for the song (mode 1) or singer
 * (mode 2) list. The constructor lays out 27 key views in three rows plus delete and back keys,
 * resets the filter for the mode, runs the initial filter query and posts UPDATE_SONGLIST. Each
 * letter tap appends the key's id to Common's shared filter buffer, reruns the query, refreshes
 * the keys and the filter text through ifLettersEnabled, and posts UPDATE_SONGLIST again. Delete
 * drops the last letter the same way, and back closes the window.
 */
package kris.app.kod.query;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import kris.app.kod.FloatActivity;
import kris.app.kod.R;
import kris.app.kod.myview.BNView;
import kris.app.kod.myview.EView;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

/**
 * 拼音查询
 */
public class PinyinQuery extends BNView implements View.OnClickListener{

	private EView letters[];
	
	/** 各种按键 */
	private EView delete,back;
	
	/** 当前过滤条件文本 */
	private TextView filterText;
	
	private byte mode;
	
	
	public PinyinQuery(Context context, byte mode) {
		super(context);
		
		this.mode = mode;
		
		mView = new AbsoluteLayout(mContext);
		mView.setBackgroundResource(R.drawable.query_bg);
		
		filterText = new TextView(mContext);
		filterText.setTextSize(Common.fontSize+8);
		filterText.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					Constant.toActualH(424), Constant.toActualH(8)));
		((AbsoluteLayout)mView).addView(filterText);
		
		letters = new EView[27];
		
		// There are 29 drawables. The first 27 follow the keyboard rows, with index 19 being the
		// empty one, and indexes 27 and 28 are used for delete and back.
		int resid[] = { R.drawable.q, R.drawable.w, R.drawable.e, R.drawable.r, R.drawable.t, R.drawable.y, R.drawable.u, R.drawable.i,
				R.drawable.o, R.drawable.p, R.drawable.spell_a, R.drawable.s, R.drawable.d, R.drawable.f, R.drawable.g, R.drawable.h, 
					R.drawable.j, R.drawable.k, R.drawable.l, R.drawable.empty, R.drawable.z, R.drawable.x, R.drawable.c,
						R.drawable.v, R.drawable.b, R.drawable.n, R.drawable.m, R.drawable.pinyin_del, R.drawable.pinyin_back };
		
		// Keys step 89 units apart. Row one sits at y=54 starting from x=5, so key 3 lands at
		// x=272. Row two sits at y=113 starting from x=42, and row three sits at y=171 starting
		// again from x=5.
		for( int i=0; i<10; i++ ){
			letters[i] = new EView(mContext, Constant.pinyinIds[i], i*89+5, 54, 77, 56, resid[i]);
			letters[i].setOnClickListener(this);
			((AbsoluteLayout)mView).addView(letters[i]);
		}
		
		for( int i=10; i<19; i++ ){
			letters[i] = new EView(mContext, Constant.pinyinIds[i], (i-10)*89+42, 113, 77, 56, resid[i]);
			letters[i].setOnClickListener(this);
			((AbsoluteLayout)mView).addView(letters[i]);
		}
		
		for( int i=19; i<27; i++ ){
			letters[i] = new EView(mContext, Constant.pinyinIds[i], (i-19)*89+5, 171, 77, 56, resid[i]);
			letters[i].setOnClickListener(this);
			((AbsoluteLayout)mView).addView(letters[i]);
		}
		
		// Delete and back use ids 1 and 2. onClick checks these ids before falling through to the
		// letter case, so letter ids must differ from them.
		delete = new EView(mContext, 1, 718, 172, 78, 57, resid[27]);
		delete.setOnClickListener(this);
		((AbsoluteLayout)mView).addView(delete);
		
		back = new EView(mContext, 2, 806, 173, 100, 55, resid[28]);
		back.setOnClickListener(this);
		((AbsoluteLayout)mView).addView(back);
		
		// Only mode 1 runs songFilterQueryCond, while singerFilterQueryCond runs for every mode,
		// including mode 1.
		if(mode == 1){
			// 开始一进来的时候获取所有歌曲条件
			Common.filterLength = 0;
			Common.getInstance(null).songFilterQueryCond(Constant.QUERY_PINYIN);
		}else if(mode == 2){
			Common.filterLength2 = 0;
		}
		Common.getInstance(null).singerFilterQueryCond(Constant.QUERY_PINYIN);
		
		Message mes = new Message();
		mes.what = Constant.HOME_CASE;
		mes.arg1 = Constant.UPDATE_SONGLIST;
		Common.getInstance(null).sendMessage(mes);
		
		ifLettersEnabled();
	}
	
	
	/**
	 * For the active mode, rebuilds the filter text and enables each key whose entry in Common's
	 * letter table is 1, indexing that table with the key id minus 'a'. Index 19, the key with the
	 * empty drawable, is skipped. Modes other than 1 and 2 change nothing.
	 */
	private void ifLettersEnabled(){
		if(mode == 1){
			if(Common.filterLength > 0){
				String str = "";
				for(int i=0; i<Common.filterLength; i++){
					// Subtracting 32 turns a stored lowercase ASCII letter into its capital, e.g.
					// 'p' (112) becomes 'P' (80). Letters are shown space-separated, such as "P I
					// ".
					str = str + String.valueOf((char)(Common.queryFilter[i]-32))+" ";
					filterText.setText(str);
				}
			}else
				filterText.setText(null);
			
			for(int i=0; i<27; i++)
				if(i != 19){
					if(Common.lettersFilter[letters[i].getId()-'a'] == 1)
						letters[i].setEnabled(true);
					else
						letters[i].setEnabled(false);
				}
		}else if(mode == 2){
			if(Common.filterLength2 > 0){
				String str = "";
				for(int i=0; i<Common.filterLength2; i++){
					str = str + String.valueOf((char)(Common.queryFilter2[i]-32))+" ";
					filterText.setText(str);
				}
			}else
				filterText.setText(null);
			
			for(int i=0; i<27; i++)
				if(i != 19){
					if(Common.lettersFilter2[letters[i].getId()-'a'] == 1)
						letters[i].setEnabled(true);
					else
						letters[i].setEnabled(false);
				}
		}
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case 1: // DELETE
			if(mode == 1){
				if(Common.filterLength > 0){
					// Deleting only shrinks the length; the dropped byte stays in the buffer until
					// the next letter overwrites it.
					Common.filterLength--;
					Common.getInstance(null).songQueryByCond(Constant.QUERY_PINYIN);
					
					ifLettersEnabled();
					Message mes = new Message();
					mes.what = Constant.HOME_CASE;
					mes.arg1 = Constant.UPDATE_SONGLIST;
					Common.getInstance(null).sendMessage(mes);
				}
			}else if(mode == 2){
				if(Common.filterLength2 > 0){
					Common.filterLength2--;
					Common.getInstance(null).singerQueryByCond(Constant.QUERY_PINYIN);
					
					ifLettersEnabled();
					Message mes = new Message();
					mes.what = Constant.HOME_CASE;
					mes.arg1 = Constant.UPDATE_SONGLIST;
					Common.getInstance(null).sendMessage(mes);
				}
			}
			break;
		case 2: // BACK
			((FloatActivity)mContext).closeMySelf(this); // 关闭当前
			break;
		default:
			if(mode == 1){
				// At most 11 letters are kept; taps beyond that are ignored without re-querying.
				if(Common.filterLength < 11){
					// The key's view id is stored as the filter byte, so it is the same character
					// code that ifLettersEnabled later turns back into a capital letter.
					Common.queryFilter[Common.filterLength++] = (byte) v.getId();
					Common.getInstance(null).songQueryByCond(Constant.QUERY_PINYIN);
					
					ifLettersEnabled();
					Message mes = new Message();
					mes.what = Constant.HOME_CASE;
					mes.arg1 = Constant.UPDATE_SONGLIST;
					Common.getInstance(null).sendMessage(mes);
				}
			}else if(mode == 2){
				if(Common.filterLength2 < 11){
					Common.queryFilter2[Common.filterLength2++] = (byte) v.getId();
					Common.getInstance(null).singerQueryByCond(Constant.QUERY_PINYIN);
					
					ifLettersEnabled();
					Message mes = new Message();
					mes.what = Constant.HOME_CASE;
					mes.arg1 = Constant.UPDATE_SONGLIST;
					Common.getInstance(null).sendMessage(mes);
				}
			}
			break;
		}
	}
}
