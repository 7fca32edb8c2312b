/*
 * Shows one song row in an AbsoluteLayout: its 1-based list position with the song name, and the
 * singer name placed so that it ends at a fixed scaled x coordinate. The constructor builds both
 * text views. setData looks the given song number up in the shared Common.songArr record table,
 * stores the matching record index as the view id (Common.songArrCnt when nothing matches),
 * decodes the name fields and positions the singer text. Subclasses overwrite rightOffset in their
 * constructors, before any setData call, to leave room for their buttons.
 */
package kris.app.kod.selected;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

import kris.app.kod.R;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

public class BaseColItemView extends AbsoluteLayout{
	protected TextView songName;
	protected TextView singerName;
	protected byte[] songNo;
	protected int position;
	/**
	 * Scaled x coordinate where the singer text's right edge is placed; 270 here, overwritten by
	 * subclasses.
	 */
	protected int rightOffset ;
	
	public BaseColItemView(Context context) {
		super(context);
		songName = new TextView(context);
		rightOffset = 270;
		songName.setSingleLine();
		songName.setTextSize(Common.fontSize + 4);
		songName.setEllipsize(TextUtils.TruncateAt.END);
		// With single line and end ellipsis, this cap cuts long titles short instead of letting
		// them run into the singer text.
		songName.setMaxWidth(Constant.toActualW(250));
		songName.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0,
				Constant.toActualH(10)));
		addView(songName);
		
		singerName = new TextView(context);
		singerName.setTextSize(Common.fontSize+3);
		// No layout params yet; setData positions this view once the text width is known.
		addView(singerName);
		
	}
	
	/**
	 * data must hold at least SONGNO_SIZE bytes and is kept by reference in songNo, which subclass
	 * touch handlers read later.
	 */
	public void setData(byte[] data, int _position){
		position = _position;
    	songNo = data;
    	int id = 0;
    	// Record id starts at SONG_ITEM_SIZE*id and begins with the song number; the inner loop
    	// ends with i == SONGNO_SIZE only when every byte matches.
    	for(id = 0; id < Common.songArrCnt; id++){
    		int i = 0;
    		for(i = 0; i < Constant.SONGNO_SIZE; i++){
    			if(songNo[i] != Common.songArr[Constant.SONG_ITEM_SIZE*id+i]){
    				break;
    			}
    		}
    		if(i == Constant.SONGNO_SIZE)
    		{
    			break;
    		}
    	}
    	// Subclasses read this id back as the record index and compare it with songArrCnt to
    	// detect a miss.
    	setId(id);
    	String str1 = null;
    	String str2 = null;
    	if(id == Common.songArrCnt){
    		// On a miss, the name line shows the raw number bytes in the default charset and the
    		// singer line shows the not-found text.
    		str1 = new String(songNo, 0,Constant.SONGNO_SIZE);
    		str2 = getResources().getString(R.string.song_no_found);
    	}else{
    		try {
    			int i;
				// A language byte of LANGUAGE_KOREAN marks records whose name fields are stored in
				// the "unicode" charset and padded with 0; all others are GBK padded with spaces.
				if(Common.songArr[Constant.SONG_ITEM_SIZE*id+Constant.LANGUAGE_IDX] != Constant.LANGUAGE_KOREAN){
					// Scans back from the field end to drop padding: for a 4-byte field "AB  ", i
					// stops at 2; an all-padding field gives 0 and leaves the string null.
					for(i = Constant.SONGNAME_SIZE; i > 0; i--){
						if(Common.songArr[Constant.SONG_ITEM_SIZE*id+Constant.SONGNAME_IDX+i-1] != ' '){
							break;
						}
					}
					if(i != 0){
						str1 = new String(Common.songArr, Constant.SONG_ITEM_SIZE*id+Constant.SONGNAME_IDX,i,"gbk");
					}
					
					for(i = Constant.SINGER_SIZE; i > 0; i--){
						if(Common.songArr[Constant.SONG_ITEM_SIZE*id+Constant.SINGER_IDX+i-1] != ' '){
							break;
						}
					}
					if(i != 0){
						str2 = new String(Common.songArr, Constant.SONG_ITEM_SIZE*id+Constant.SINGER_IDX,i,"gbk");
					}
				}else{
					for(i = Constant.SONGNAME_SIZE; i > 0; i--){
						if(Common.songArr[Constant.SONG_ITEM_SIZE*id+Constant.SONGNAME_IDX+i-1] != 0){
							break;
						}
					}
					if(i != 0){
						str1 = new String(Common.songArr, Constant.SONG_ITEM_SIZE*id+Constant.SONGNAME_IDX,i,"unicode");
					}
					
					for(i = Constant.SINGER_SIZE; i > 0; i--){
						if(Common.songArr[Constant.SONG_ITEM_SIZE*id+Constant.SINGER_IDX+i-1] != 0){
							break;
						}
					}
					if(i != 0){
						str2 = new String(Common.songArr, Constant.SONG_ITEM_SIZE*id+Constant.SINGER_IDX,i,"unicode");
					}
				}
				
			} catch (UnsupportedEncodingException e) {
				// If decoding throws, any field not yet decoded stays null.
				e.printStackTrace();
			}
    	}
    	
    	// position is 0-based, so position 0 shows as "1." followed by the name.
    	songName.setText(String.valueOf(position+1)+"."+str1);
    	
    	if(str2 != null)
    	{
    		Paint p = new Paint();
			// Width is measured at the singer view's own text size, in pixels.
			p.setTextSize(singerName.getTextSize());
			// The x offset is toActualW(rightOffset) minus this width; if toActualW(270) gave 540
			// and the text measured 120, the view starts at 420.
			int len = (int)p.measureText(str2);
			singerName.setText(str2);
			singerName.setLayoutParams(new AbsoluteLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Constant.toActualW(rightOffset)-len,
					Constant.toActualH(10)));
    	}
    	else{
    		// Clears the text so that an earlier setData call's singer does not remain on this
    		// view.
    		singerName.setText(null);
    	}
	}
}
