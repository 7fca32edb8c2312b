package kris.app.kod.selected;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;

import kris.app.kod.R;
import kris.app.kod.service.SysService;
import kris.app.kod.util.Constant;

/**
 * Queued-song row with a move-to-top button (id 1) and a delete button (id 2); the row itself also
 * listens but has no matching case (its own id is the song's record index, so it is left out of the
 * switch).
 */
public class SelectedItemView extends BaseColItemView implements View.OnTouchListener{
	private View top;
	private View delete;
	
	public SelectedItemView(Context context) {
		super(context);
		top = new View(context);
		top.setId(1);
		top.setOnTouchListener(this);
		top.setBackgroundResource(R.drawable.top_selected);
		top.setLayoutParams(new AbsoluteLayout.LayoutParams(
				Constant.toActualW(50), Constant.toActualH(50), Constant.toActualW(308), 0));
		
		addView(top);
		
		delete = new View(context);
		delete.setId(2);
		delete.setOnTouchListener(this);
		delete.setBackgroundResource(R.drawable.del_selected);
		delete.setLayoutParams(new AbsoluteLayout.LayoutParams(
				Constant.toActualW(50), Constant.toActualH(50), Constant.toActualW(353), 0));
		
		addView(delete);
		
		setOnTouchListener(this);
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
    	
    	if(action == MotionEvent.ACTION_UP)
    	{
    		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
    		
    		switch(v == this ? 0 : v.getId())
    		{
    		case 1:
    			v.startAnimation(anim);
    			if(SysService.gService != null){
        			// Byte 0 holds the length after the header (SONGNO_SIZE+5); byte 1 stays 0;
        			// byte 4 is the queue position, truncated to a byte.
        			byte[] sendbs = new byte[13];
        			sendbs[0] = (byte)(Constant.SONGNO_SIZE+5);
        			sendbs[2] = (byte)0x8a;
        			sendbs[3] = (byte)0xfe;
        			sendbs[4] = (byte)position;
        			for(int i = 0; i < Constant.SONGNO_SIZE; i++){
        				sendbs[i+5] = songNo[i];
        			}
        			SysService.gService.putTask(sendbs);
        		}
    			break;
    			
    		case 2:
    			v.startAnimation(anim);
    			if(SysService.gService != null){
    				// Reuses the shared SysService.deleteSongNo buffer with the same layout as the
    				// top command but code 0xfd; only bytes 0, 3, 4 and the number are written
    				// here; putTask queues a copy, so a second tap cannot overwrite it.
    				SysService.deleteSongNo[0] = (byte)(Constant.SONGNO_SIZE+5);
    				SysService.deleteSongNo[3] = (byte)0xfd;
    				SysService.deleteSongNo[4] = (byte)position;
        			for(int i = 0; i < Constant.SONGNO_SIZE; i++){
        				SysService.deleteSongNo[i+5] = songNo[i];
        			}
	                SysService.gService.putTask(SysService.deleteSongNo);
                }
    			break;
    		}
    	}
    	return true;
	}
	
	
}
