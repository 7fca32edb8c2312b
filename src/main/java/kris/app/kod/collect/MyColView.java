/*
 * Shows collected songs six to a page in a three-by-two grid of ColItemView tiles, with previous
 * and next buttons and a page counter. setCurPage clamps curPage against Common's total page count
 * and then fills the visible tiles. The previous and next buttons wrap around and redraw through
 * the same method. Nothing is shown until setCurPage is first called.
 */
package kris.app.kod.collect;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import kris.app.kod.R;
import kris.app.kod.myview.IView;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

public class MyColView extends AbsoluteLayout implements View.OnClickListener {
	private static final int ITEMS_PER_PAGE = 6;
	private ColItemView[] items;
	private TextView title;
	private IView last;
	private IView next;
	/**
	 * Zero-based page index, shown to the user as curPage + 1.
	 */
	private int curPage = 0;
	private TextView pageCount;

	public MyColView(Context c) {
		super(c);
		this.setBackgroundResource(R.drawable.col_left_frame);

		items = new ColItemView[ITEMS_PER_PAGE];
		for (int i = 0; i < items.length; i++) {
			items[i] = new ColItemView(c);
		}
		
		items[0].setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, Constant.toActualW(25), Constant.toActualH(90)));
		items[1].setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, Constant.toActualW(360), Constant.toActualH(90)));
		items[2].setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, Constant.toActualW(25), Constant.toActualH(208)));
		items[3].setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, Constant.toActualW(360), Constant.toActualH(208)));
		items[4].setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, Constant.toActualW(25), Constant.toActualH(322)));
		items[5].setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, Constant.toActualW(360), Constant.toActualH(322)));

		// Tiles stay hidden until setCurPage gives them a position.
		items[0].setVisibility(View.INVISIBLE);
		items[1].setVisibility(View.INVISIBLE);
		items[2].setVisibility(View.INVISIBLE);
		items[3].setVisibility(View.INVISIBLE);
		items[4].setVisibility(View.INVISIBLE);
		items[5].setVisibility(View.INVISIBLE);
		
		title = new TextView(c);
		title.setText(R.string.my_song_set);
		title.setGravity(Gravity.CENTER);
		title.setBackgroundResource(R.drawable.col_title_bg);
		title.setLayoutParams(new AbsoluteLayout.LayoutParams(
				Constant.toActualW(282), Constant.toActualH(50), Constant.toActualW(214),
				Constant.toActualH(22)));

				
		// Ids 4 and 5 are matched in onClick for previous and next.
		last = new IView(c, 4, 513, 448, 39, 39,
				R.drawable.lastpage, R.drawable.lastpage_click);
		next = new IView(c, 5, 639, 448, 39, 39,
				R.drawable.nextpage, R.drawable.nextpage_click);
		last.setOnClickListener(this);
		next.setOnClickListener(this);
		
		pageCount = new TextView(c);
        pageCount.setText("0/0");
        pageCount.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, 
				Constant.toActualW(572), Constant.toActualH(456)));
        
		addView(items[0]);
		addView(items[1]);
		addView(items[2]);
		addView(items[3]);
		addView(items[4]);
		addView(items[5]);
		addView(title);
		addView(last);
		addView(next);
		addView(pageCount);
	}

	//set curPage and show current page items
	public void setCurPage(){
        int totalPage = Common.getInstance(null).getSongTotalPages(ITEMS_PER_PAGE);
        
        Log.i("MyColView", "totalPage = "+totalPage);
        // With no songs, every item is hidden and the count goes back to 0/0 on page 0.
        if ( totalPage == 0 ){
        	curPage = 0;
        	pageCount.setText("0/0");
        	for ( int i = 0; i < ITEMS_PER_PAGE; i++){
    			items[i].setVisibility(View.INVISIBLE);
    		}
        }else {
        	// Clamps after the list shrinks; e.g. if deleting the only song on page 3 of 3 leaves
        	// 2 pages, curPage moves from 2 to 1.
        	if ( curPage >= totalPage ){
        		curPage = totalPage - 1;
        	}
            pageCount.setText((curPage+1) + "/" + totalPage);
           
            //按页数获取当前页项目数
    		int num = Common.getInstance(null).getSongPageItems(curPage, ITEMS_PER_PAGE);
    		// Tile i shows the overall index curPage*6+i; e.g. page 1 with 4 items fills positions
    		// 6 to 9 and hides tiles 4 and 5.
    		for ( int i = 0; i < ITEMS_PER_PAGE; i++){
    			if ( i < num ){
    				items[i].setVisibility(View.VISIBLE);
    				items[i].setPosition(curPage*ITEMS_PER_PAGE+i);
    			}else {
    				items[i].setVisibility(View.INVISIBLE);
    			}
    		}
        }
	}
	
	@Override
	public void onClick(View v) {
	    //get totalPage
		int totalPage = Common.getInstance(null).getSongTotalPages(ITEMS_PER_PAGE);
        
        // With no pages, the buttons do nothing, which also avoids a modulo by zero.
        if(totalPage > 0){
		switch (v.getId()) {
		case 4:
			// Adding totalPage keeps the result non-negative, so previous on page 0 of 3 goes to
			// page 2, and next on the last page goes to page 0.
			curPage = (curPage-1+totalPage)%totalPage;
			setCurPage();
			break;
		case 5:
			curPage = (curPage+1)%totalPage;
			setCurPage();
			break;
		}
		}
	}
}
