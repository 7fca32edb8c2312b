/*
 * Paged ranking board for one ranking index: it inflates a layout, adds close, previous and next
 * buttons, and shows the ranked songs in a ListView one page at a time. The constructor loads the
 * ranking into Common's shared state and takes totalPage from Common; single and demo modes use
 * readRanking, while network mode copies topDataArr into firResultArr. Buttons and horizontal
 * flings move curPage with wraparound and call notifyDataSetChanged, so ItemAdapter fetches the
 * page's row count and each RankItemRow loads its absolute index. A cover view over the list feeds
 * touches to the gesture detector; a single tap finds the row, posts an animation message with its
 * position and selects the song.
 */
package kris.app.kod.ranking;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import kris.app.kod.R;
import kris.app.kod.anim.RankItemAnim;
import kris.app.kod.myview.BNView;
import kris.app.kod.myview.IView;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

public class RankingItem extends BNView implements View.OnClickListener,
		GestureDetector.OnGestureListener {

	private static final String TAG = "RankingList";

	private TextView count;  //页码	
	private GestureDetector gesture;
	private View cover;  
	private RankItemAnim anim; 
	 	
	private int totalPage; //总共几页	
	private int curPage; //当前页码	 
	/**
	 * Song entries of this ranking as handed over by Common in network mode.
	 */
	private int [] pData = null;  
	private ListView listView;
	private ItemAdapter itemAdapter;
	 
	public RankingItem(Context context, int rankIndex, int x, int y) {
		 super(context); 
		anim = new RankItemAnim();	
		mView = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.ranking, null);
		
		View v1 = mView.findViewById(R.id.view3);
		v1.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant
				.toActualW(119), Constant.toActualH(119),0,0));
		
		v1 = mView.findViewById(R.id.view2);
		// banner drawables of the rankings are consecutive resources
		v1.setBackgroundResource(R.drawable.rank2_all + rankIndex);
		v1.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant
				.toActualW(571), Constant.toActualH(45), Constant.toActualW(9),
				Constant.toActualH(42)));
		
		v1 = mView.findViewById(R.id.view1);
		v1.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant
				.toActualW(549), Constant.toActualH(528), Constant
				.toActualW(19), Constant.toActualH(17)));
		 
		// Ids 97, 98 and 99 are what onClick switches on for close, previous page and next page.
		IView mIView =  new IView(mContext,97, 527, 9, 55, 55,
				R.drawable.close, R.drawable.close_click);
		((AbsoluteLayout) mView).addView(mIView);
		mIView.setOnClickListener(this);
		 
		mIView =  new IView(mContext,98, 159, 480, 39, 39,
				R.drawable.lastpage, R.drawable.lastpage_click);
		((AbsoluteLayout) mView).addView(mIView);
		mIView.setOnClickListener(this);
		
		mIView = new IView(mContext,99, 399, 480, 39, 39,
				R.drawable.nextpage, R.drawable.nextpage_click);
		((AbsoluteLayout) mView).addView(mIView); 
		mIView.setOnClickListener(this);
		 
		int fontsize = Common.fontSize + 9;
		Paint paint0 = new Paint();
		paint0.setTextSize(fontsize);
		// Centers the title in a 562-unit band: the text width is measured at the chosen font size
		// and the left edge is (562-len)/2, e.g. len 162 gives 200.
		int len = (int) paint0.measureText(context.getString(Constant.rankName[rankIndex]));
		TextView tv = (TextView) mView.findViewById(R.id.rankname);
		tv.setTextSize(fontsize);
		tv.setText(Constant.rankName[rankIndex]);
		tv.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Constant.toActualW((562-len)/2), Constant.toActualH(41)));
		
		 count = (TextView) mView.findViewById(R.id.count);
		 count.setTextSize(Common.fontSize+4);
		 count.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Constant.toActualW(280), Constant.toActualH(486)));    
	     gesture = new GestureDetector(this);  
		 listView = new ListView(mContext); 
		 listView.setSelector(R.drawable.transparent); 
		 int listHeight = Constant.toActualH(368);
		 // Rows per page follow from the scaled list height at 33 per row; a height that scales to
		 // 552 gives 16. The field is static, so each new board overwrites it for all boards.
		 ITEMS_PER_PAGE=listHeight/33;
			 
		 listView.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant
				.toActualW(490), listHeight, Constant.toActualW(45),Constant.toActualH(108)));
		 ((AbsoluteLayout) mView).addView(listView);
		 
		// Added after the list, the cover sits on top of it and takes the touches, so rows are
		// hit-tested in onSingleTapUp rather than by the list.
		cover =   new View(mContext);  
		cover.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant
 				.toActualW(490), Constant.toActualH(368), Constant.toActualW(45),
 				Constant.toActualH(110)));
		 ((AbsoluteLayout) mView).addView(cover);
		 
		cover.setOnTouchListener(new  View.OnTouchListener()
				 {   
					@Override
					public boolean onTouch(View v, MotionEvent event) { 
							gesture.onTouchEvent(event);   
							return true;
					}
				}     
			);
		count.setText(null);
		// Data is read only in demo mode, or in single mode when this ranking is flagged as
		// updated. If readRanking fails, or no branch applies, totalPage keeps its default of 0
		// and the list stays empty.
		if((Common.ktv_mode==Constant.KTV_MODE_SINGLE && Common.isTopUpdate[rankIndex]) || Common.ktv_mode==Constant.KTV_MODE_DEMO) //有排行数据
		{
			if(Common.getInstance(null).readRanking(rankIndex))
			{
				curPage=0;
				totalPage=Common.getInstance(null).getSongTotalPages(ITEMS_PER_PAGE); 
			}	
		}	
		else if(Common.ktv_mode==Constant.KTV_MODE_NETWORK )
		{
			curPage=0; 
			if(Common.isTopUpdate[rankIndex])
			{
				pData=Common.topDataArr.get(rankIndex);
				Common.gTempArr=Common.songArr;
				Common.filterLength=0; //清空过滤器
				Common.firResultCnt=0;
				// The array is sized to the ranking and filled in order, leaving firResultCnt
				// equal to pData.length.
				Common.firResultArr = new int[pData.length]; 
				for(int j=0;j<pData.length;j++)
				{
					Common.firResultArr[Common.firResultCnt++] = pData[j];
				}
				totalPage=Common.getInstance(null).getSongTotalPages(ITEMS_PER_PAGE);
			}
			else totalPage=0;
		}	 
		 itemAdapter = new ItemAdapter(context);
		 listView.setAdapter(itemAdapter); 
		 mView.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,Constant.toActualW(x),Constant.toActualH(y)));
	}
  
	@Override
	public void onClick(View v) { 
		switch (v.getId()) { 
		case 97://close
			Common.getInstance(null).changeContent(Constant.ENTER_RANKING);
			break;  
		case 98: 
		  if(totalPage>0)
		  {
			 // Wraps backward: on page 0 of 5, (0-1+5)%5 gives page 4. The totalPage check also
			 // keeps the modulo from dividing by zero.
			 curPage=(curPage - 1 +totalPage)%totalPage;
			 itemAdapter.notifyDataSetChanged(); 
		  } 		
			break;	  
		case 99: 
			if(totalPage>0)
		      {
				 // Wraps forward: page 4 of 5 goes to 0.
				 curPage=(curPage + 1 )%totalPage; 
				 itemAdapter.notifyDataSetChanged(); 
		      }
			break;
		default:
			break;
		} 
	} 
			  
	@Override
	public boolean onDown(MotionEvent e) { 
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.i(TAG, "onFling:velocityX=" + velocityX); 	
	  if(totalPage>0)
	  {        
			// A positive x velocity, a rightward swipe, shows the previous page and runs the
			// animation with direction -1; any other fling goes forward with direction 1.
			if (velocityX > 0) {
				curPage=(curPage - 1 + totalPage)%totalPage; 
				 itemAdapter.notifyDataSetChanged(); 
		    	 anim.setDirection(-1);
		    	 mView.startAnimation(anim);
			} else { 
				curPage=(curPage + 1 )%totalPage; 
				 itemAdapter.notifyDataSetChanged(); 
		    	 anim.setDirection(1);
		    	 mView.startAnimation(anim);
			}
	  } 	
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		 
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) { 
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) { 
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) { 
		// Checks the tap against each row's hit rectangle; a row's id is the absolute song index
		// given to it in getView.
		for (int i = 0; i < listView.getCount(); i++) {
			RankItemRow ir = (RankItemRow) listView.getChildAt(i);
			Rect r = new Rect();
			ir.getHitRect(r);
			if (r.contains((int)e.getX(),(int) e.getY())) { 
				Message msg = Message.obtain();
				msg.what = Constant.HOME_CASE;
				msg.arg1 = Constant.ANIM_RANKITEMROW; 
				Bundle data = new Bundle();
				data.putInt("pos", ir.getId());
				Log.i("TAG","value : "+ mView.getLeft() +" : "+ listView.getLeft() +" : "+ r.left);
				// Screen position is the board's left plus the list's left plus the row's left,
				// plus 40: 100+45+0+40 gives 185.
				data.putInt("Xcoord",
						mView.getLeft() + listView.getLeft() + r.left + 40);
				data.putInt("Ycoord", mView.getTop() + listView.getTop()
						+ r.top); 
				
				msg.setData(data);  
											
				Common.getInstance(null).sendMessage(msg); 
                // Selects the song by its absolute index in the ranking.
                Common.getInstance(null).selectOneSong(ir.getId(),(byte)1);
				Log.i("TAG", "child " + i + " clicked"); 
				break;
			}
		}
		return false;
	} 
	 
	/**
	 * Default only; the constructor replaces it with the value derived from the list height.
	 */
	private static int ITEMS_PER_PAGE = 8;
 
	class ItemAdapter extends BaseAdapter {

		private Context mContext;
	 
		public ItemAdapter(Context _mContext) {
			mContext = _mContext; 
		}

		/**
		 * Updates the page label as a side effect, e.g. "2/5" on the second of five pages. With no
		 * pages it returns 0 and the label stays cleared.
		 */
		public int getCount() {  
		    int totalCnt = 0;
		    if(totalPage>0)
		    {
		    	String str=(curPage+1)+"/"+totalPage; 
		    	count.setText(str);
			    totalCnt = Common.getInstance(null).getSongPageItems(curPage, ITEMS_PER_PAGE);
		    }  	
			return totalCnt;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null)
				convertView = new RankItemRow(mContext);
			// Absolute index is curPage*ITEMS_PER_PAGE+position: page 2 with 16 rows per page and
			// position 3 gives 35. Reused rows get a new id and new text.
			convertView.setId(curPage * ITEMS_PER_PAGE + position);
			((RankItemRow) convertView).setPosition(curPage * ITEMS_PER_PAGE + position);
			return convertView;
		}
	}
}
