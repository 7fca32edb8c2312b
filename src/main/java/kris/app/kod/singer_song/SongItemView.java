/*
 * Shows one song cell: it inflates R.layout.songitem, sizes its background, insert-song button and
 * two text views from the bitmap sizes of the background, and fills the texts from Common for a
 * list position. The size fields are static and are filled by the first instance, then shared by
 * all later ones. setPosition must run before touches matter, since it sets the position the touch
 * handler reports. Pressing the background or the button swaps pressed images. On release it
 * selects the song through Common and posts an animation message with the cell's coordinates, but
 * only when the cell sits in a GridView.
 */
package kris.app.kod.singer_song;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import kris.app.kod.R;
import kris.app.kod.myview.BNView;
import kris.app.kod.myview.MAbsoluteLayout;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

public class SongItemView extends BNView implements View.OnTouchListener{
	/**
	 * Geometry in design pixels, shared by every instance; Constant.toActualW/H convert it to
	 * screen pixels at each use.
	 */
	static int bgW;
	static int bgH;
	static int singerW;
	static int songW;
	static int priorityW;
	static int priorityH;
	static int topLeftX;
	static int topLeftY;
	static int buttomRightX;
	static int buttomRightY; 	

	private int bg ;
	private int bg_click ;
	
	private int position ;
	
	private TextView singername;
	private TextView songname ;
	private ImageView item_bg;
	private View priority ;
	public SongItemView(Context context , int _bg , int _bg_click){
		super(context);
		bg = _bg;
		bg_click = _bg_click;
		
		// bgW doubles as the "not measured yet" flag, so the bg resource of the first instance
		// sets the sizes for every later instance, even one built with a different _bg.
		if(bgW == 0){
			// only the bitmap sizes are needed, so decode bounds only
			BitmapFactory.Options options = new BitmapFactory.Options();  
			options.inJustDecodeBounds = true;   
			BitmapFactory.decodeResource(this.mContext.getResources(), bg, options); 
			bgW = options.outWidth ;
			bgH = options.outHeight ;
			
			// The same options still have inJustDecodeBounds set, so this call also reads only the
			// icon's size.
			BitmapFactory.decodeResource(this.mContext.getResources(), R.drawable.insertsong, options); 
			priorityW = options.outWidth;
			priorityH = options.outHeight;
			
			topLeftX = 12 ;
			topLeftY = 5;
			
			// Bottom-right anchor inset 12 from the right and 7 from the bottom; for a 400x60
			// background it is (388, 53).
			buttomRightX = bgW - topLeftX ;
			buttomRightY = bgH - 7;
			
			
			singerW = 140 ;
			songW = bgW - 2 * topLeftX;
		}

		
		LayoutInflater factory = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = factory.inflate(R.layout.songitem, null);
		mView.setOnTouchListener(this);
		
		item_bg = (ImageView)mView.findViewById(R.id.item_bg);
		item_bg.setImageResource(bg);
		float bgActualW = Constant.toActualW(bgW);
		
		// Height follows the scaled width to keep the aspect ratio: 400x60 scaled to 600 wide
		// gives 90 high.
		float bgActualH = bgActualW * bgH / bgW;
		
    	item_bg.setLayoutParams(new AbsoluteLayout.LayoutParams((int)bgActualW,(int)bgActualH,0,0));
    	item_bg.setOnTouchListener(this);
    	
    	priority = mView.findViewById(R.id.priority);
    	priority.setBackgroundResource(R.drawable.insertsong);
    	
    	priority.setOnTouchListener(this);
    	

        // Top-left of the icon, chosen so its bottom-right corner lands on the anchor.
        int tmpX = buttomRightX - priorityW;
        int tmpY = buttomRightY - priorityH;
    	
    	priority.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(priorityW),Constant.toActualH(priorityH),
    			Constant.toActualW(tmpX),Constant.toActualH(tmpY)));
    	
    	singername = (TextView)mView.findViewById(R.id.singername);
    	singername.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
    	// The singer name sits just left of the icon with a 2-pixel gap, sharing its top and
    	// height; right gravity keeps the text against the icon.
    	tmpX = tmpX -  singerW - 2 ;
    	 		
    	singername.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(singerW),
    			Constant.toActualH(priorityH),
    			Constant.toActualW(tmpX),Constant.toActualH(tmpY)));
    	singername.setTextSize(Common.fontSize + 3);
    	singername.setSingleLine();
    	
    	songname = (TextView)mView.findViewById(R.id.songname);   
    	// The song name spans the inner width from the top-left inset.
    	songname.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(songW),AbsoluteLayout.LayoutParams.WRAP_CONTENT,
    			Constant.toActualW(topLeftX),Constant.toActualH(topLeftY)));
    	songname.setTextSize(Common.fontSize + 7);
    	songname.setSingleLine();
	}
	
	/**
	 * Stores the position the touch handler reports; -1 marks an empty cell and clears both texts.
	 */
	public void setPosition(int pos){
		this.position = pos ;
		if(mView.getParent() != null && mView.getParent().getClass() == MAbsoluteLayout.class)
		{
			// Four backgrounds repeat with period 8 (0/5, 1/6, 2/7, 3/4); -1 % 8 is -1, which
			// matches no case, so an empty cell keeps its current image.
			switch(position % 8)
			{
			case 0:
			case 5:	
				item_bg.setImageResource(R.drawable.songitembg_g);
				break;
			case 1:
			case 6:
				item_bg.setImageResource(R.drawable.songitembg_y);
				break;
			case 2:
			case 7:
				item_bg.setImageResource(R.drawable.songitembg_b);
				break;
			case 3:
			case 4:
				item_bg.setImageResource(R.drawable.songitembg_r);
				break;
			}
		}	
		
		if(position == -1){
			songname.setText(null);
			singername.setText(null);
		}
		else{
			String[] songAndSinger = new String[2] ;
	        // Common fills index 0 with the song and index 1 with the singer.
	        Common.getInstance(null).getSongStringArray(position, songAndSinger);
	        songname.setText(songAndSinger[0]);
			singername.setText(songAndSinger[1]);
		}
	}
	
	/**
	 * Returns true for every event, so the cell consumes the whole gesture and later events keep
	 * arriving here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.item_bg:
			ImageView iv = (ImageView) v;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {// pressed
				iv.setImageResource(bg_click);
			} else if ((event.getAction() == MotionEvent.ACTION_UP)
					|| (event.getAction() == MotionEvent.ACTION_CANCEL)) {

				iv.setImageResource(bg);
				
				// The hit rect is relative to the grid; adding the pager and outer layout offsets
				// gives a coordinate in the layout holding the pager, shifted 40 design pixels
				// right on X.
				Rect rect = new Rect();
				mView.getHitRect(rect);
				
				Message msg = Message.obtain();
				msg.what = Constant.HOME_CASE;
				msg.arg1 = Constant.ANIM_SELECTSONG;
				
				Bundle data = new Bundle();
				data.putInt("pos", position);
				
				// Only the direct parent is checked; the pager and absolute casts rely on the grid
				// sitting in a ViewPager inside an AbsoluteLayout.
				if(mView.getParent().getClass() == GridView.class)
				{
					GridView grid = (GridView)mView.getParent();
					ViewPager pager = (ViewPager)grid.getParent();
					AbsoluteLayout absolute = (AbsoluteLayout)pager.getParent();
					
					data.putInt("Xcoord", rect.left + pager.getLeft() + absolute.getLeft() + Constant.toActualW(40));
					data.putInt("Ycoord", rect.top + pager.getTop() + absolute.getTop());
					
					msg.setData(data);
					if((event.getAction() == MotionEvent.ACTION_UP) && position != -1)
					{
						Common.getInstance(null).selectOneSong(position, (byte) 1); 
						
						Common.getInstance(null).sendMessage(msg);
					}					
					else if(position % 8 == 0 && event.getAction() == MotionEvent.ACTION_CANCEL){
						Common.getInstance(null).selectOneSong(position, (byte) 1);
						
						Common.getInstance(null).sendMessage(msg);
					}
				}
			}
			break;
		// Builds the same message as the background, but selects with mode 2 and sends the message
		// before selecting.
		case R.id.priority:
			Rect rect = new Rect();
			mView.getHitRect(rect);
			
			Message msg = Message.obtain();
			msg.what = Constant.HOME_CASE;
			msg.arg1 = Constant.ANIM_SELECTSONG;
			
			Bundle data = new Bundle();
			data.putInt("pos", position);
			
			if(mView.getParent().getClass() == GridView.class)
			{
				GridView grid = (GridView)mView.getParent();
				ViewPager pager = (ViewPager)grid.getParent();
				AbsoluteLayout absolute = (AbsoluteLayout)pager.getParent();
				
				data.putInt("Xcoord", rect.left + pager.getLeft() + absolute.getLeft() + Constant.toActualW(40));
				data.putInt("Ycoord", rect.top + pager.getTop() + absolute.getTop());
				
				msg.setData(data);
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					v.setBackgroundResource(R.drawable.insertsonged);
				}else if((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL))
				{
					v.setBackgroundResource(R.drawable.insertsong);
					
					// A cancelled press (the pager took the gesture) only restores the image.
					if(position != -1 && event.getAction() == MotionEvent.ACTION_UP)
					{
						Common.getInstance(null).sendMessage(msg);
						
						Common.getInstance(null).selectOneSong(position, (byte) 2);
					}	
				}		
			}
			break;
		}
	
		return true;
	}
}
