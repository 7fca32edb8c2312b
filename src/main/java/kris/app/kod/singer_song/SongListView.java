/*
 * Shows a paged song or singer list in a ViewPager that reuses three SongPageView grids, so any
 * number of pages needs only three children. An UPDATE_SONGLIST message, posted by updateSongList,
 * reads the page count from Common and attaches one, two or three children. It sets totalItems to
 * match, because the adapter reports totalItems as its count. With three or more pages the middle
 * child holds the current page and its neighbours hold the wrapped previous and next pages, and
 * both swipes and the PageSelectBarView re-label these children. For singers, run() posts icon
 * requests to the UI thread one item at a time, coordinating through Common.obj, Common.obj2,
 * restartFlag and runFlag.
 */
package kris.app.kod.singer_song;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;

import kris.app.kod.myview.BNView;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

public class SongListView extends BNView implements Runnable {
	/**
	 * Zero-based data page shown by the middle child; it is read back from that child's view id,
	 * which setPageId sets.
	 */
	private int curPage; //当前已加载歌曲列表页
	/**
	 * Number of attached children, from 0 to 3, and the adapter's count; 3 also stands for any
	 * page count above three.
	 */
	private int totalItems;
	/**
	 * Pager position from the previous onPageScrolled call, used to tell which way a finished
	 * swipe went.
	 */
	private int lastPosition;
	private int type; //1 歌曲 2 歌手
	/**
	 * Set to cut the icon loader's current item loop short; run() clears it once it has seen it.
	 */
	private boolean restartFlag;
	/**
	 * Keeps run() looping; only exitClear sets it back to false.
	 */
	private boolean runFlag;
	
	private Handler uHandler;
	/**
	 * Index 0, 1 and 2 are the left, middle and right children; each one's view id tells which
	 * data page it shows.
	 */
	private SongPageView songPages[];
	private MPagerAdapter myAdapter;
	private PageSelectBarView pageBar;
	public SongListView(Context context, PageSelectBarView _pageBar, int _type, int x, int y) {
		super(context);
		
		pageBar = _pageBar;
		restartFlag = false;
		runFlag = false;
		curPage = 0;
		totalItems = 0;
		type = _type;
		mView = new ViewPager(mContext);
		
		myAdapter = new MPagerAdapter();
		((ViewPager)mView).setAdapter(myAdapter);
		((ViewPager)mView).setCurrentItem(1);
		
		songPages = new SongPageView[3];
		for (int i=0; i < songPages.length; i++)
			songPages[i] = new SongPageView(mContext, type);
		
		((ViewPager)mView).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				//将要滚动到的页序号
				Log.i("%%%%%%", "arg0 = " + position + " curPage " + (songPages[1].getView().getId()+1));
				// With exactly two pages the pager positions are the page numbers, so the bar
				// shows the position plus one.
				if (totalItems == 2) {
					pageBar.setCurPage(position+1);
				} else if (totalItems >= 3) {
					// Position 1 is the middle child after a re-label, so the bar shows its page;
					// singer lists also wake the loader waiting on Common.obj2, and restartFlag
					// makes it start over on the new middle page.
					if (position == 1) {
						pageBar.setCurPage(songPages[1].getView().getId() + 1);
						if (type == 2) {
							restartFlag = true;
							synchronized (Common.obj2) {
								Common.obj2.notifyAll();
							}							
						}
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				//从0-n 总的n次的偏移 ->0 n是页总数减1：(page_total - 1)
				Log.i("onPageScrolled", "" + position + " " + positionOffset + " " + positionOffsetPixels
						+ " " + lastPosition);
				if (totalItems >= 3) {
					int cnt = 0;
					if (type == 1)
						cnt = Common.getInstance(null).getSongTotalPages(SongPageView.SONG_COUNT);
					else if (type == 2)
						cnt = Common.getInstance(null).getSingerTotalPages();
					// A swipe to the right has settled on the right child, so its page becomes
					// current, all three children are re-labelled and the pager jumps back to the
					// middle without animation, leaving room for the next swipe. Example with cnt
					// 5 and children 4,0,1: curPage becomes 1 and the children show 0,1,2.
					if (positionOffsetPixels == 0 && lastPosition == 1 && position == 2) {
						curPage = songPages[2].getView().getId();
						Log.i("PageScroll", "curPage = " + curPage);
						// Adding cnt before the modulo keeps the previous page non-negative when
						// curPage is 0.
						songPages[0].setPageId((curPage-1 + cnt)%cnt);
						songPages[1].setPageId(curPage);
						songPages[1].refreshSingersIcon();
						songPages[2].setPageId((curPage+1)%cnt);
						((ViewPager)mView).setCurrentItem(1, false); //无动画效果
					}
					
					// Mirror case for a swipe to the left: with children 4,0,1 and cnt 5, curPage
					// becomes 4 and the children show 3,4,0, so the modulo wraps at both ends.
					if (positionOffsetPixels == 0 && lastPosition == 0 && position == 0) {
						curPage = songPages[0].getView().getId();						
						Log.i("PageScroll", "curPage = " + curPage);
						songPages[0].setPageId((curPage-1 + cnt)%cnt);
						songPages[1].setPageId(curPage);
						songPages[1].refreshSingersIcon();
						songPages[2].setPageId((curPage+1)%cnt);
						((ViewPager)mView).setCurrentItem(1, false); //无动画效果
					}
					lastPosition = position;
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				//PagerView状态改变
				
			}
		});
		
		if (type == 1)
			((ViewPager)mView).setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(1036),
														Constant.toActualH(400), 
														Constant.toActualW(x), 
														Constant.toActualH(y)));
		else if (type == 2)
			((ViewPager)mView).setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(1036),
														Constant.toActualH(400), 
														Constant.toActualW(x), 
														Constant.toActualH(y)));
		
		// Created on the constructing thread's looper, so icon requests from the loader thread and
		// list refreshes touch the views there.
		uHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Constant.UPDATE_SINGERICON: //更新歌手头像
					// arg1 picks the child (run() sends 0 or 1) and arg2 the grid item whose icon
					// is loaded.
					songPages[msg.arg1].updateSingersIcon(msg.arg2);
					break;
				case Constant.UPDATE_SONGLIST: //更新歌曲列表
					int cnt = 0;
					if (type == 1)
						cnt = Common.getInstance(null).getSongTotalPages(SongPageView.SONG_COUNT);
					else if (type == 2)
						cnt = Common.getInstance(null).getSingerTotalPages();
					Log.i("uHander", "cnt = " + cnt);
					// The page count decides how many of the three children are attached. The
					// adapter count comes from totalItems, so totalItems must be set to match the
					// children present, and the pager is told of each new count.
					switch (cnt) {
					// No pages: the count drops to zero before the children are removed.
					case 0:
						totalItems = 0;
						myAdapter.notifyDataSetChanged();
						((ViewPager)mView).removeAllViews();
						((ViewPager)mView).invalidate();
						pageBar.setValue(0, cnt);
						break;
					case 1:
						if (songPages[0].getView().getParent() == null)
							((ViewPager)mView).addView(songPages[0].getView());
						if (songPages[1].getView().getParent() != null)
							((ViewPager)mView).removeView(songPages[1].getView());
						if (songPages[2].getView().getParent() != null)
							((ViewPager)mView).removeView(songPages[2].getView());
						
						totalItems = 1;
						myAdapter.notifyDataSetChanged();
						songPages[0].setPageId(0);
						songPages[0].refreshSingersIcon();
						((ViewPager)mView).setCurrentItem(0);
						((ViewPager)mView).invalidate();
						pageBar.setValue(1, cnt);
						break;
					case 2:
						if (songPages[0].getView().getParent() == null)
							((ViewPager)mView).addView(songPages[0].getView());
						if (songPages[1].getView().getParent() == null)
							((ViewPager)mView).addView(songPages[1].getView());
						if (songPages[2].getView().getParent() != null)
							((ViewPager)mView).removeView(songPages[2].getView());
						
						totalItems = 2;
						myAdapter.notifyDataSetChanged();
						songPages[0].setPageId(0);
						songPages[1].setPageId(1);
						songPages[0].refreshSingersIcon();
						((ViewPager)mView).setCurrentItem(0);
						((ViewPager)mView).invalidate();
						pageBar.setValue(1, cnt);
						break;
					default:
						if (songPages[0].getView().getParent() == null)
							((ViewPager)mView).addView(songPages[0].getView());
						if (songPages[1].getView().getParent() == null)
							((ViewPager)mView).addView(songPages[1].getView());
						if (songPages[2].getView().getParent() == null)
							((ViewPager)mView).addView(songPages[2].getView());
						
						// Three or more pages restart at the first page, with the last page on the
						// left: cnt 5 gives children 4,0,1.
						curPage = 0;
						totalItems = 3;
						myAdapter.notifyDataSetChanged();
						songPages[0].setPageId((curPage-1 + cnt)%cnt);
						songPages[1].setPageId(curPage);
						songPages[1].refreshSingersIcon();
						songPages[2].setPageId((curPage+1)%cnt);
						((ViewPager)mView).setCurrentItem(1);
						((ViewPager)mView).invalidate();
						pageBar.setValue(1, cnt);
						break;
					}
					break;
				}
			}
		};	
		
		pageBar.setOnProgressScroll(new PageSelectBarView.OnProgressScroll() {
			
			@Override
			public void onScrollFinished(int curPage) {
				if (totalItems == 2) {
					((ViewPager)mView).setCurrentItem(curPage - 1);
					songPages[curPage-1].refreshSingersIcon();
				} else if (totalItems >= 3) {
					int cnt = 0;
					if (type == 1)
						cnt = Common.getInstance(null).getSongTotalPages(SongPageView.SONG_COUNT);
					else if (type == 2)
						cnt = Common.getInstance(null).getSingerTotalPages();
					
					// Example: with cnt 5, bar page 1 gives children 4,0,1 and bar page 5 gives
					// 3,4,0.
					songPages[0].setPageId((curPage-2 + cnt)%cnt);
					songPages[1].setPageId(curPage-1);
					songPages[1].refreshSingersIcon();
					songPages[2].setPageId(curPage%cnt);
				}
			}
			
			@Override
			public void onScroll(int curPage) {
				if (totalItems == 2) {
					((ViewPager)mView).setCurrentItem(curPage - 1);
				} else if (totalItems >= 3) {
					songPages[1].setPageId(curPage-1);
				}
			}
		});
		
		// The refresh is only queued, so totalItems stays 0 until the handler runs after the
		// constructor returns.
		Common.getInstance(null).querySongList();
		updateSongList();
	}
	
	public void updateSongList() {
		uHandler.sendEmptyMessage(Constant.UPDATE_SONGLIST);
	}
	
	
	/**
	 * Only the singer view runs the icon thread. Setting restartFlag as well breaks the loader out
	 * of its current per-item loop, and a loader waiting on Common.obj2 is woken to see runFlag.
	 */
	public void exitClear() {
		if (type == 2) {
			runFlag = false;
			restartFlag = true;
			synchronized (Common.obj2) {
				Common.obj2.notifyAll();
			}
		}
	}
	
	/**
	 * Icon loader for the singer list, meant for its own thread. For each item of the page in view
	 * it posts UPDATE_SINGERICON and then waits on Common.obj until notified, so icons load one at
	 * a time. With three or more pages it then waits on Common.obj2 until a page change or
	 * exitClear wakes it.
	 */
	@Override
	public void run() {
		runFlag = true;
		while (runFlag) {
			if (totalItems == 1) {
				int cnt = songPages[0].getTotalItems();
				for (int i=0; i < cnt; i++) {
					if (restartFlag) {
						restartFlag = false;
						break;
					}
					
					Message msg = new Message();
					msg.what = Constant.UPDATE_SINGERICON;
					msg.arg1 = 0;
					msg.arg2 = i;
					uHandler.sendMessage(msg);
					synchronized (Common.obj) {
						try {
							Common.obj.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} 							
					}
				}
			} else if (totalItems == 2) {
				
			} else if (totalItems >= 3) {
				// Only the middle child's items are requested.
				int cnt = songPages[1].getTotalItems();
				boolean waitFlag = true;
				for (int i=0; i < cnt; i++) {
					if (restartFlag) {
						restartFlag = false;
						// A restart skips the Common.obj2 wait, so the loop starts at once on the
						// new middle page.
						waitFlag = false;
						break;
					}
					
					Message msg = new Message();
					msg.what = Constant.UPDATE_SINGERICON;
					msg.arg1 = 1;
					msg.arg2 = i;
					uHandler.sendMessage(msg);
					
					synchronized (Common.obj) {
						try {
							Common.obj.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} 										
					}	
				}//end of for
				if (waitFlag) {
					synchronized (Common.obj2) {
						try {
							Common.obj2.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}			
					}
				}//end if 
			} //end else
		}//end while
		Log.i("DataList", "------------SingerThread end!!!!!!");
	}
	
	class MPagerAdapter extends PagerAdapter {
		// 页面不从container中移除
		@Override
		public void destroyItem(View container, int position, Object object) {

		}

		// 需要显示的page数量
		@Override
		public int getCount() {
			return totalItems;
		}

		// 返回container中已加入的对应页面
		@Override
		public Object instantiateItem(View container, int position) {
			Log.i("$$$ MPagerAdapter", "instantiateItem " + position); //加载可见页和左右两侧一页，总共三页
			// Returns a child the handler has already attached; the adapter itself never adds
			// views.
			return ((ViewPager)container).getChildAt(position%3);
		}

		// 判断view是否和instantiateItem()返回的对象相同
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
	}
}
