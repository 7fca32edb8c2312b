/*
 * Shows a song row with an add button that, when released, asks the service to add the row's song
 * to the collection mirrored in Common.tmpSongArr. The base constructor runs first, then
 * rightOffset is widened before setData is called. setData must run before a tap, because onTouch
 * reads songNo and the record index stored as the view id. When the collection already holds 200
 * entries, a limit message is sent instead.
 */
package kris.app.kod.selected;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;

import kris.app.kod.R;
import kris.app.kod.service.SysService;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

public class ColAddItemView extends BaseColItemView implements View.OnTouchListener{
	private View add;
	
	public ColAddItemView(Context context) {
		super(context);
		rightOffset = 320;
		add = new View(context);
		// onTouch dispatches on this id; the row's own id holds the record index instead.
		add.setId(1);
		add.setOnTouchListener(this);
		add.setBackgroundResource(R.drawable.add_song);
		add.setLayoutParams(new AbsoluteLayout.LayoutParams(
				Constant.toActualW(50), Constant.toActualH(50), Constant.toActualW(350), 0));
		
		addView(add);
		
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
    	
    	if(action == MotionEvent.ACTION_UP)
    	{
    		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
    		
    		switch(v.getId())
    		{
    		case 1:
    			v.startAnimation(anim);
    			// 200 is the collection cap.
    			if(Common.tmpSongArrCnt < 200){
    				//检查曲号是否已存在
    				int i;
    				// Same match loop as setData, over the collection; i == tmpSongArrCnt
    				// afterwards means the song is not there yet.
    				for(i = 0; i < Common.tmpSongArrCnt; i++)
    				{
    					int j;
    					for(j = 0; j < Constant.SONGNO_SIZE; j++){
    						if(songNo[j] != Common.tmpSongArr[Constant.SONG_ITEM_SIZE*i+j]){
    							break;
    						}
    					}
    					if(j == Constant.SONGNO_SIZE)
    					{
    						break;
    					}
    				}
    				// A number not found in songArr (view id songArrCnt, see setData) has no
    				// record to send.
    				if(i == Common.tmpSongArrCnt && getId() != Common.songArrCnt)
    				{
	        			// The view id set in setData is the record index.
	        			int id = getId();
	        			// Packet layout: byte 0 is 0x02, byte 1 the ADD_DATA_TO_COL command, then
	        			// the full record copied from songArr.
	        			byte[] sendbs = new byte[Constant.SONG_ITEM_SIZE+2];
	        			sendbs[0] = 0x02;
	        			sendbs[1] = Constant.ADD_DATA_TO_COL;
	        			for(i = 0; i < Constant.SONG_ITEM_SIZE; i++){
	        				sendbs[2+i] = Common.songArr[Constant.SONG_ITEM_SIZE*id+i];
	        			}
	        			
	        			// Without a running service, a tap only plays the animation.
	        			if(SysService.gService != null){
	        				SysService.gService.putTask(sendbs);
	        			}
    				}
    			}
    			else{
    				Common.getInstance(null).sendMessage(R.string.collection_to_limted, null);
    			}
    			break;
    		}
    	}
    	// Consuming every event, ACTION_DOWN included, is what keeps the later ACTION_UP coming to
    	// this listener.
    	return true;
	}

}
