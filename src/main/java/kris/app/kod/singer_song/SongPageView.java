/*
 * Builds one page of the list as a GridView of prebuilt item views, chosen by type: eight song
 * items in two columns, or twelve singer items in six. setPageId points the items at a data page
 * through Common and stores the page number as the view id, which SongListView reads back to
 * re-label its pages. Singer icons load either one item at a time through updateSingersIcon or for
 * a whole page through refreshSingersIcon.
 */
package kris.app.kod.singer_song;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import kris.app.kod.R;
import kris.app.kod.myview.BNView;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

public class SongPageView extends BNView {
	public static final int SONG_COUNT = 8;	
	public static final int SINGER_COUNT = 12;
	private SongItemView[] songItems;
	private SingerItemView[] singerItems;
	/**
	 * Items per page, SONG_COUNT or SINGER_COUNT; it is also the grid adapter's count.
	 */
	private int count;
	/**
	 * Zero-based page; Common's singer queries take it plus one, while its song queries take it as
	 * is.
	 */
	private int pageId;
	private int type; //1 歌曲 2 歌手
	public SongPageView(Context context, int _type) {
		super(context);
		type = _type;
		mView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.songpage, null);
		
		if (type == 1) {
			count = SONG_COUNT;
			((GridView)mView).setNumColumns(2);
			((GridView)mView).setSelector(R.drawable.transparent);
			((GridView)mView).setVerticalSpacing(Constant.toActualH(10));
			songItems = new SongItemView[SONG_COUNT];
			songItems[0] = new SongItemView(mContext, R.drawable.songitembg_g, R.drawable.songitembg_ged);//绿
			songItems[1] = new SongItemView(mContext, R.drawable.songitembg_y, R.drawable.songitembg_yed);//橙
			songItems[2] = new SongItemView(mContext, R.drawable.songitembg_b, R.drawable.songitembg_bed);//蓝
			songItems[3] = new SongItemView(mContext, R.drawable.songitembg_r, R.drawable.songitembg_red);//红
			songItems[4] = new SongItemView(mContext, R.drawable.songitembg_r, R.drawable.songitembg_red);
			songItems[5] = new SongItemView(mContext, R.drawable.songitembg_g, R.drawable.songitembg_ged);
			songItems[6] = new SongItemView(mContext, R.drawable.songitembg_y, R.drawable.songitembg_yed);
			songItems[7] = new SongItemView(mContext, R.drawable.songitembg_b, R.drawable.songitembg_bed);			
		}
		else if (type == 2){
			count = SINGER_COUNT;
			((GridView)mView).setNumColumns(count/2);
			((GridView)mView).setVerticalSpacing(Constant.toActualH(16));
			((GridView)mView).setSelector(R.drawable.transparent);
			singerItems = new SingerItemView[SINGER_COUNT];
			for (int i=0; i < count; i++)
				singerItems[i] = new SingerItemView(mContext);
		}
		
		((GridView)mView).setAdapter(new ItemAdapter());
	}
	
	public void setPageId(int id) {
		pageId = id;
		// The view id doubles as the page number that SongListView reads.
		getView().setId(pageId);
		if (type == 1) {
			int cnt = Common.getInstance(null).getSongPageItems(pageId, SONG_COUNT);
			for (int i=0; i < SONG_COUNT; i++) {
				if (i < cnt) {
					songItems[i].getView().setVisibility(View.VISIBLE);
					// Global index of the item: song page 2, slot 3 gives 2*8+3 = 19.
					songItems[i].setPosition(pageId * SONG_COUNT + i);					
				} else {
					// Slots past the page's song count get position -1.
					songItems[i].setPosition(-1);
				}
			}				
		}
		else if (type == 2) {
			// Common counts singer pages from 1, hence the plus one.
			int cnt = Common.getInstance(null).getSingerPageItems(pageId+1);
			for (int i=0; i < count; i++) {
				if (i < cnt) {
					singerItems[i].getView().setVisibility(View.VISIBLE);
					// Example: singer page 2, slot 3 gives 2*12+3 = 27.
					singerItems[i].setPosition(pageId * count + i);
				} else {
					// Empty singer slots are hidden but keep their grid cell.
					singerItems[i].getView().setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	public void updateSingersIcon(int index) {
		if (type == 2)
			singerItems[index].updateSingerIcon();
	}
	
	public void refreshSingersIcon() {
		if (type == 2) {
			// Only filled slots are refreshed, using the same count as setPageId.
			int cnt = Common.getInstance(null).getSingerPageItems(pageId + 1);
			for (int i=0; i < cnt; i++) {
				singerItems[i].updateSingerIcon();
			}
		}
	}
	
	public int getTotalItems() {
		int cnt = 0;
		if (type == 1)
			cnt = Common.getInstance(null).getSongPageItems(pageId, SONG_COUNT);
		else if (type == 2)
			cnt = Common.getInstance(null).getSingerPageItems(pageId+1);
		return cnt;
	}
	
	class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Returns the prebuilt item for the slot and ignores convertView, so each slot keeps
			// its own view.
			View v = null;
			if (type == 1)
				v = songItems[position].getView();
			else if (type == 2)
				v = singerItems[position].getView();
			
			return v;
		}

	}
}
