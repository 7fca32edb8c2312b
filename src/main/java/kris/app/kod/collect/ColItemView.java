/*
 * Shows one collected song as a tile with its name, singer and number, read from Common's shared
 * result arrays by position. setPosition must run before any click, because both handlers use the
 * stored position. The delete button queues a DELETE_ITEM_FROM_COL task carrying the position.
 * Tapping the tile copies the song number into SysService.sendSongNo, queues it and plays the
 * alpha animation.
 */
package kris.app.kod.collect;

import android.content.Context;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import kris.app.kod.R;
import kris.app.kod.myview.IView;
import kris.app.kod.service.SysService;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;
import kris.app.kod.util.Convert;

public class ColItemView extends AbsoluteLayout{
	private TextView songName;
	private TextView singerName;
	private TextView songNo;
	private IView delete;
	
	private int position;
	public ColItemView(Context c){
		super(c);
		songName = new TextView(c);
		songName.setTextSize(Common.fontSize + 6);
		// Limits the shown song name to 16 characters; the singer is limited to 8 below.
		songName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		songName.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, Constant.toActualW(8), Constant.toActualH(2)));
		
		singerName = new TextView(c);
		singerName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		singerName.setTextSize(Common.fontSize + 2);
		singerName.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, Constant.toActualW(8), Constant.toActualH(65)));
		
		songNo = new TextView(c);
		songNo.setTextSize(Common.fontSize + 2);
		songNo.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, Constant.toActualW(130), Constant.toActualH(65)));
		delete = new IView(c,97,
				270,0,55,55,R.drawable.close,R.drawable.close_click);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("ColItemView","position = "+position);
				// The position goes out as the four bytes from Convert.intToBytes, after the 0x02
				// marker and the command code, making a six-byte task.
				byte[] bs = Convert.intToBytes(position);
				byte[] sendbs =new byte[]{ 0x02,Constant.DELETE_ITEM_FROM_COL,bs[0],bs[1],bs[2],bs[3]};
				if ( SysService.gService != null){
					SysService.gService.putTask(sendbs);
				}
			}
		});
		this.addView(singerName);
		this.addView(songName);
		this.addView(songNo);
		this.addView(delete);
		
		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( SysService.gService != null ){
					// Byte 0 holds SONGNO_SIZE + 5, byte 4 is set to 1, and the song number is
					// copied in from byte 5 onward.
					SysService.sendSongNo[0] = (byte)(Constant.SONGNO_SIZE + 5);
					// The shared sendSongNo buffer is changed in place; putTask queues a copy, so
					// another click before it is sent cannot overwrite it.
					SysService.sendSongNo[4] = (byte)1;
					//fill songNo
					for ( int i = 0; i < Constant.SONGNO_SIZE; i++){
						// The record for this result starts at firResultArr[position] *
						// SONG_ITEM_SIZE in gTempArr, and its first SONGNO_SIZE bytes are the
						// number; e.g. result entry 3 with a record size of 100 starts at byte
						// 300.
						SysService.sendSongNo[5+i] = Common.gTempArr[Common.firResultArr[position]*Constant.SONG_ITEM_SIZE+i];
					}
					SysService.gService.putTask(SysService.sendSongNo);
					//play animation
					Animation anim = AnimationUtils.loadAnimation(ColItemView.this.getContext(), R.anim.alpha);
					v.startAnimation(anim);
				}
			}
		});
	}
	
	//show the song at the given result position
	public void setPosition(int _pos){
		Log.i("ColItemView", "position = "+_pos);
		position = _pos;
		// Decodes the number from the same record bytes with the platform default charset;
		// position must index a valid entry of firResultArr.
		songNo.setText("编号" + new String(Common.gTempArr,Common.firResultArr[position]*Constant.SONG_ITEM_SIZE, Constant.SONGNO_SIZE));
		String[] strs = new String[2];
		
		Common.getInstance(null).getSongStringArray(position, strs);
		songName.setText(strs[0]);
		singerName.setText(strs[1]);
	}
	
}
