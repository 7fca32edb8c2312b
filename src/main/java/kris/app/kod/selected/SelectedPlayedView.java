/*
 * Shows either the list of selected songs or the list of played songs, fetched from SysService, in
 * a fixed-position panel with two tab views and a page indicator. The constructor builds the
 * layout and sends the first QUERY_SELECTED_SONGS message; the static mHandler then asks the
 * service for the list of the current dataMode every 2 seconds while Common.ifSelectedVisbile
 * stays true. updateSelected receives each reply's song numbers, updates the count and page total,
 * and attaches or refreshes ItemAdapter. When row 0 of the selected list is built, the adapter
 * also fills the header with that song's name, singer and singer icon. In collect mode, the
 * add-all and add-page buttons pass index ranges to collectSongSet, which builds an
 * add-to-collection task from the matching Common.songArr records.
 */
package kris.app.kod.selected;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AbsoluteLayout.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.UnsupportedEncodingException;

import kris.app.kod.FloatActivity;
import kris.app.kod.R;
import kris.app.kod.myview.BNView;
import kris.app.kod.myview.IView;
import kris.app.kod.service.SysService;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;
import kris.app.kod.util.Convert;

public class SelectedPlayedView extends BNView implements OnClickListener{
		
	/**
	 * col turns on collect mode, which adds the add-all and add-page buttons and uses
	 * ColAddItemView rows; without it a close button is added instead.
	 */
	public SelectedPlayedView(Context context,boolean col) {
		super(context);
		collectMode = col;

		// BSELECTEDSONGS requests the selected list and BPLAYEDSONGS the played list. The same value
		// is written into the query header and decides the row type.
		dataMode = SysService.BSELECTEDSONGS;
		mView = new AbsoluteLayout(mContext);
        
        dataView = new ListView(mContext);
        dataView.setSelector(R.drawable.transparent);
        dataView.setLayoutParams(new LayoutParams(Constant.toActualW(396),Constant.toActualH(360),
        		Constant.toActualW(8),Constant.toActualH(110)));
        		
 		bg = new View(mContext);
 		bg.setBackgroundResource(R.drawable.selected_bg);
 		bg.setLayoutParams(new LayoutParams(Constant.toActualW(447),Constant.toActualH(496),
 				0,Constant.toActualH(18)));
 		((AbsoluteLayout)mView).addView(bg); 		
 	
 		selected = new View(mContext);
 		// The ids 98 and 99 are the values onClick switches on to change tabs.
 		selected.setId(98);
 		selected.setOnClickListener(this);
 		selected.setLayoutParams(new LayoutParams(Constant.toActualW(35),Constant.toActualH(109),
 				Constant.toActualW(406),Constant.toActualH(75)));
 		// The selected tab starts with image 101 and the played tab with image 87; clicking the
 		// played tab swaps them to 100 and 88.
 		selected.setBackgroundResource(Common.multiLangImg[101][Common.curLanguage]); 		
 		
 		played = new View(mContext);
 		played.setId(99);
 		played.setOnClickListener(this);
 		played.setLayoutParams(new LayoutParams(Constant.toActualW(35),Constant.toActualH(109),
 				Constant.toActualW(406),Constant.toActualH(193)));
 		played.setBackgroundResource(Common.multiLangImg[87][Common.curLanguage]);
        
 		playedText= new TextView(mContext);
 		playedText.setTextSize(Common.fontSize+6);
 		playedText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 
        		Constant.toActualW(68),Constant.toActualH(36)));
 		
 		singerIcon = new ImageView(mContext);
 		singerIcon.setScaleType(ScaleType.FIT_XY);
 		singerIcon.setLayoutParams(
 				new AbsoluteLayout.LayoutParams(Constant.toActualW(80),Constant.toActualH(80),
 						Constant.toActualW(30),Constant.toActualH(35)));       
 		
 		singerName = new TextView(mContext);
 		// The length filter also applies to setText, so singer names longer than 8 characters are
 		// cut off.
 		singerName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
 		singerName.setTextSize(Common.fontSize+2);
 		
 		songName = new TextView(mContext);
 		songName.setTextSize(Common.fontSize+8);
 		songName.setSingleLine();
 		songName.setEllipsize(TruncateAt.END);
 		songName.setMaxWidth(Constant.toActualW(280));
 		songName.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 
 				Constant.toActualW(120),Constant.toActualH(36)));
 		
        pageCount = new TextView(mContext);
        // Stays "0/0" until getView first runs after a reply.
        pageCount.setText("0/0");
        pageCount.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 
        		Constant.toActualW(320),Constant.toActualH(470)));       
        
        if(collectMode) {
        	addAll = new IView(mContext,104,0,455,156,57,R.drawable.common_btn,R.drawable.common_btn_click);
        	addAll.addTextView(24, 39, Common.fontSize+2, 
        			Color.WHITE, mContext.getString(R.string.add_all));
        	addAll.setOnClickListener(this);
        	
        	addPage = new IView(mContext,107,136,455,156,57,R.drawable.common_btn,R.drawable.common_btn_click);
        	addPage.addTextView(24, 39, Common.fontSize+2, 
        			Color.WHITE,mContext.getString(R.string.add_page));
        	addPage.setOnClickListener(this);
        } else {
     		close = new IView(mContext,97,384,0,55,55,R.drawable.close,R.drawable.close_click);
     		close.setOnClickListener(this);
     		((AbsoluteLayout)mView).addView(close);	
        }
 		
 		((AbsoluteLayout)mView).addView(selected);
 		((AbsoluteLayout)mView).addView(played);
 		
 		((AbsoluteLayout)mView).addView(singerIcon);
 		((AbsoluteLayout)mView).addView(singerName);
 		((AbsoluteLayout)mView).addView(songName);
 		((AbsoluteLayout)mView).addView(pageCount);
 		((AbsoluteLayout)mView).addView(playedText);
 		
        ((AbsoluteLayout)mView).addView(dataView);   
        if(collectMode) {
            ((AbsoluteLayout)mView).addView(addAll);
            ((AbsoluteLayout)mView).addView(addPage);        	
        }
        
		// polls the service for the current list while the view is visible
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case Constant.QUERY_SELECTED_SONGS : {
					if(SysService.gService != null) {
						Log.i("******SelectedPlayedView", "send QUERY_SELECTED_SONGS message, "
								+ "dataMode = "+dataMode+" "+mHandler);
						// Byte 3 of the shared header carries the current tab's mode, so a tab
						// switch takes effect from the next poll.
						SysService.headByte[3] = dataMode;
						SysService.gService.putTask(SysService.headByte);
					}
					if(Common.ifSelectedVisbile) 
						mHandler.sendEmptyMessageDelayed(Constant.QUERY_SELECTED_SONGS,
								2000L);
				}break;
				default:break;
				}
			}
		};		
		mHandler.sendEmptyMessage(Constant.QUERY_SELECTED_SONGS);
	}
		
	
	
	
	/**
	 * Expects the reply bundle to hold the raw song numbers under "songNo", each SONGNO_SIZE bytes
	 * long. The count is the whole number of records, so any trailing partial record is ignored.
	 */
	public void updateSelected(Message msg) {
		selectedSongs = msg.getData().getByteArray("songNo");
		selectedNum = selectedSongs.length/Constant.SONGNO_SIZE;
		// In played mode the count is shown as text. In selected mode it is forwarded as the
		// message with what=HOME_CASE, arg1=SELECTED_NUM for another view.
		if(dataMode == SysService.BPLAYEDSONGS)
			playedText.setText("你共演唱了"+selectedNum+"首歌曲");
		if(dataMode == SysService.BSELECTEDSONGS) {
			Message mMsg = Message.obtain();
			mMsg.what = Constant.HOME_CASE;
			mMsg.arg1 = Constant.SELECTED_NUM;
			mMsg.arg2 = selectedNum;
			Common.getInstance(null).sendMessage(mMsg);
		}

	    // Rounds up to whole pages. For example, 15 songs at 7 per page gives j=2 and k=1, so 3
	    // pages; 0 songs gives 0 pages.
	    int j = selectedNum/ITEMS_PAGE;
	    int k = selectedNum%ITEMS_PAGE;
	    if (k!=0) j+=1;
	    totalPage = j;
	    
		// A null adapter means this is the first reply or a tab switch has detached the old
		// adapter. Otherwise the existing adapter is told to re-read selectedSongs.
		if(dataView.getAdapter() == null) {
			itemAdapter = new ItemAdapter();
			dataView.setAdapter(itemAdapter);  
		} else
			itemAdapter.notifyDataSetChanged();
	}

	
	private View selected, played;
	private ImageView singerIcon;
	private TextView songName,singerName,pageCount,playedText;
 	private View bg;
	private IView addAll,addPage,close;
	private ListView dataView;

	private int selectedNum;
	private byte dataMode;
    private byte[] selectedSongs;
	private ItemAdapter itemAdapter;
    private int totalPage;
    private boolean collectMode;
    
    /**
     * Rows per page, used for the page total, the page indicator and the add-page range.
     */
    private static final byte ITEMS_PAGE = 7;
    
    public static Handler mHandler;    
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
	     // Clearing the flag stops the polling chain before the activity removes this view.
	     case 97 :  Common.ifSelectedVisbile = false; ((FloatActivity)mContext).closeMySelf(this); break;
		 case 98 : {
			 selected.setBackgroundResource(Common.multiLangImg[101][Common.curLanguage]);
			 played.setBackgroundResource(Common.multiLangImg[87][Common.curLanguage]);
			 dataMode = SysService.BSELECTEDSONGS;
			 singerIcon.setVisibility(View.VISIBLE);
			 songName.setVisibility(View.VISIBLE);
			 singerName.setVisibility(View.VISIBLE);
			 playedText.setVisibility(View.INVISIBLE);
			 // getView picks a row class only when it creates a new view. Detaching the adapter
			 // stops rows of the old tab's type from being reused, and the next updateSelected
			 // creates a fresh adapter. Collect mode always uses the same row class, so it keeps
			 // its adapter.
			 if(!collectMode) dataView.setAdapter(null); 
		 }break;

		 case 99 : {
			 selected.setBackgroundResource(Common.multiLangImg[100][Common.curLanguage]);
			 played.setBackgroundResource(Common.multiLangImg[88][Common.curLanguage]);
			 dataMode = SysService.BPLAYEDSONGS;
			 singerIcon.setVisibility(View.INVISIBLE);
			 songName.setVisibility(View.INVISIBLE);
			 singerName.setVisibility(View.INVISIBLE);
			 playedText.setVisibility(View.VISIBLE);
			 if(!collectMode) dataView.setAdapter(null);
		 }break;
		 
	     case 104 : {
	    	 if(selectedNum>0) {
	    		 if(Common.tmpSongArrCnt<200) {	        	
	        	 	// len equals selectedNum here because both come from the same array, so the
	        	 	// range covers every song in the list.
	        	 	int len = selectedSongs.length/Constant.SONGNO_SIZE;
	        	 	collectSongSet(0,len-1);
	    		 } else Common.getInstance(null).sendMessage(R.string.collection_to_limted,null);
	     	}
	     }break;
	     
	     case 107 : {
	    	 if(selectedNum>0) {
	    		 if(Common.tmpSongArrCnt<200) {
	        	 	int len = selectedSongs.length/Constant.SONGNO_SIZE;
	        	 	int start = dataView.getFirstVisiblePosition();
	        	 	// Covers ITEMS_PAGE rows from the first visible one, clamped to the last
	        	 	// index. For example, first row 7 of 10 songs gives rows 7 to 9.
	        	 	int end = start+ITEMS_PAGE-1;
	        	 	if (end > (len - 1)) end = len-1;
	        	 	collectSongSet(start,end);
	    		 } else Common.getInstance(null).sendMessage(R.string.collection_to_limted,null);
	     	}
	     }break;
		}
	}
	
	
	/**
	 * Sends the songs selected in the inclusive range [start, end] as one task. Songs already in
	 * tmpSongArr are skipped, as are songs without a songArr record and duplicates within the
	 * range. The message is two header bytes, 2 and ADD_DATA_TO_COL, followed by full
	 * SONG_ITEM_SIZE records copied from songArr. Nothing is sent when no song qualifies.
	 */
	public void collectSongSet(int start,int end) {
		// set collects Common.songArr record indexes; it can never hold more entries than the
		// range has songs.
		int len = end-start+1;
		int k,j,i, ifAdd,valid;
		int[] set = new int[len];
		valid = 0;
		for(i = start; i <= end; i++) {
			// skip songs that are already collected
			for(j = 0; j < Common.tmpSongArrCnt; j++) {
				if(Convert.isEqualBytes(Common.tmpSongArr,j*Constant.SONG_ITEM_SIZE,
					selectedSongs,i*Constant.SONGNO_SIZE,Constant.SONGNO_SIZE))
					break;
			}
			// The loop ran to the end without a break, so the song is not collected yet.
			if(j == Common.tmpSongArrCnt) {
				// Only the first songArr record with this number is used. A song with no record
				// adds nothing.
				for(k=0;k<Common.songArrCnt;k++) {
					if(Convert.isEqualBytes(Common.songArr,k*Constant.SONG_ITEM_SIZE,
						selectedSongs,i*Constant.SONGNO_SIZE,Constant.SONGNO_SIZE)) {
						ifAdd = 1;
						// Stops the same record from being added twice when a number repeats
						// within the range.
						for(j=0;j<valid;j++) {
							if(set[j] == k) {
								ifAdd=0; break;
							}
						}
						if(ifAdd==1) set[valid++] = k;
						break;
					}
				}
			}
		}
		if(valid>0) {
			byte[] sendbs;			
			// For example, 3 qualifying songs give 2 + 3 * SONG_ITEM_SIZE bytes.
			sendbs = new byte[2+valid*Constant.SONG_ITEM_SIZE];
			sendbs[0] = 2;
			sendbs[1] = Constant.ADD_DATA_TO_COL;
			for(i=0;i<valid;i++)
			for(j=0;j<Constant.SONG_ITEM_SIZE;j++) {
				sendbs[2+i*Constant.SONG_ITEM_SIZE+j] = Common.songArr[set[i]*Constant.SONG_ITEM_SIZE+j];
			}
			// Without a running service, the built task is dropped.
			if(SysService.gService != null)
				SysService.gService.putTask(sendbs);
		}
	}
	
 	
	/**
	 * Reads the outer view's selectedSongs, dataMode and collectMode directly, so it always
	 * reflects the latest reply and the current tab.
	 */
	class ItemAdapter extends BaseAdapter {  
		@Override
		public int getCount() {
			// Recomputed from the array on each call, so it matches the newest reply once
			// notifyDataSetChanged has run.
			return selectedSongs.length/Constant.SONGNO_SIZE;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView keeps the class it was created with.
			if(convertView == null) {
        		if(collectMode)
        			convertView = new ColAddItemView(mContext);
        		else if(dataMode == SysService.BSELECTEDSONGS)
        			convertView = new SelectedItemView(mContext);
        		else if(dataMode == SysService.BPLAYEDSONGS)
        			convertView = new PlayedItemView(mContext);
			}			
			byte[] bs;
			// Copies this row's song number out of the flat reply array before handing it to the
			// row view.
			bs = new byte[Constant.SONGNO_SIZE];
			for(int i=0;i<Constant.SONGNO_SIZE;i++)
				bs[i] = selectedSongs[position*Constant.SONGNO_SIZE+i];
			((BaseColItemView)convertView).setData(bs,position);
			
			int i,k;
			// Page number from the first visible row. For example, row 7 gives i=1 and remainder
			// 0, so page 2; row 8 gives remainder 1, so page 3, because a partly scrolled page
			// counts as the next one.
			i = dataView.getFirstVisiblePosition()/ITEMS_PAGE;
			if ((dataView.getFirstVisiblePosition()%ITEMS_PAGE)==0)
			     k = i+1; else k=i+2;            
			pageCount.setText(k+"/"+totalPage);
            
			// Only in the selected tab, and only when row 0 is bound, the header is filled with
			// that song's details.
			if(dataMode == SysService.BSELECTEDSONGS) 
            if(position == 0) {
            	// The row view's id is used as the songArr record index, and a value equal to
            	// songArrCnt skips the header update.
            	int id = convertView.getId();
            	int j;
            	String sname = null,singer = null;
				if(id != Common.songArrCnt) {
					try {
						// trailing padding is spaces for gbk names and zero bytes for unicode names
						if(Common.songArr[id*Constant.SONG_ITEM_SIZE+Constant.LANGUAGE_IDX] != Constant.LANGUAGE_KOREAN) {						
							// Scans back from the end of the field past padding; i ends as the
							// trimmed length. For example, "AB" followed by spaces gives i=2. All
							// padding gives i=0, and the name stays null.
							for(i=Constant.SONGNAME_SIZE;i>0;i--) {
								if(Common.songArr[id*Constant.SONG_ITEM_SIZE+Constant.SONGNAME_IDX+i-1]!=0x20)
									break;
							}
							if(i!=0) sname = new String(Common.songArr,
									id*Constant.SONG_ITEM_SIZE+Constant.SONGNAME_IDX,i,"gbk");
				 			
							for(i=Constant.SINGER_SIZE;i>0;i--) {
								if(Common.songArr[id*Constant.SONG_ITEM_SIZE+Constant.SINGER_IDX+i-1]!=0x20)
									break;
							}
							if(i!=0) singer = new String(Common.songArr,
									id*Constant.SONG_ITEM_SIZE+Constant.SINGER_IDX,i,"gbk");
						} else {
							for(i=Constant.SONGNAME_SIZE;i>0;i--) {
								if(Common.songArr[id*Constant.SONG_ITEM_SIZE+Constant.SONGNAME_IDX+i-1]!=0x00)
									break;
							}
							if(i!=0) sname = new String(Common.songArr,
									id*Constant.SONG_ITEM_SIZE+Constant.SONGNAME_IDX,i,"unicode");
				 			
							for(i=Constant.SINGER_SIZE;i>0;i--) {
								if(Common.songArr[id*Constant.SONG_ITEM_SIZE+Constant.SINGER_IDX+i-1]!=0x00)
									break;
							}
							if(i!=0) singer = new String(Common.songArr,
									id*Constant.SONG_ITEM_SIZE+Constant.SINGER_IDX,i,"unicode");	
						}
						songName.setText(sname);
						// The singer name is placed so that it ends near x=368, using its width
						// measured at the same text size.
						if(singer!=null) {
							Paint p = new Paint();
							p.setTextSize(Common.fontSize+2);
							int len = (int)p.measureText(singer);
							singerName.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 
									Constant.toActualW(368)-len,Constant.toActualH(80)));
							singerName.setText(singer);
							// Looks for the singerArr record whose name matches the first i bytes
							// of this song's singer field, where i is still the trimmed singer
							// length. k==i means every byte matched.
							for(j=0;j<Common.singerArrCnt;j++) {
								for(k=0;k<i;k++) {
									if(Common.songArr[id*Constant.SONG_ITEM_SIZE+Constant.SINGER_IDX+k] 
										!= Common.singerArr[j*Constant.SINGER_ITEM_SIZE+Constant.SINGER_NAME_IDX+k]) break;
								}
								if(k==i) break;
							}
							if(j!=Common.singerArrCnt) {
								String iconPath = Common.inandon_dir+mContext.getResources().getString(
					 					R.string.singer_icon_dir);
								// The icon file is named after the first SINGER_IMAGE_SIZE bytes
								// of the singer record plus ".pn", inside the singer icon
								// directory under Common.inandon_dir.
								File iconfile = new File(iconPath+
										new String(Common.singerArr,j*Constant.SINGER_ITEM_SIZE,Constant.SINGER_IMAGE_SIZE)+".pn");
								if(iconfile.exists()) {
									singerIcon.setVisibility(View.VISIBLE);
									singerIcon.setImageBitmap(BitmapFactory.decodeFile(iconPath+
											new String(Common.singerArr,j*Constant.SINGER_ITEM_SIZE,Constant.SINGER_IMAGE_SIZE)+".pn"));
								} else singerIcon.setVisibility(View.INVISIBLE);
							} else singerIcon.setVisibility(View.INVISIBLE);
						}else singerName.setText(null);
					} catch (UnsupportedEncodingException e) {
						// On an unsupported charset, the header keeps whatever it showed before.
						e.printStackTrace();
					}
				}
            }
			
			return convertView;
		}
	}
}
