/*
 * Builds the collection screen: a paged grid of collected songs on the left, a SelectedPlayedView
 * panel on the right and a back button. The constructor resets Common's filter counters and, when
 * the service exists, queues an UPDATE_MYLOVE request. Results are fed in later through
 * updateColData and updateSelectedData.
 */
package kris.app.kod.collect;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;

import kris.app.kod.FloatActivity;
import kris.app.kod.R;
import kris.app.kod.myview.BNView;
import kris.app.kod.myview.IView;
import kris.app.kod.selected.SelectedPlayedView;
import kris.app.kod.service.SysService;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

public class ColCtlView extends BNView {

	private MyColView mMyColView;
	private SelectedPlayedView mSelectedPlayedView;
	public ColCtlView(Context c){
		super(c);
		mView = new AbsoluteLayout(mContext);
		
		mMyColView = new MyColView(mContext);
		mMyColView.setLayoutParams(new AbsoluteLayout.LayoutParams(
				Constant.toActualW(712), Constant.toActualH(518), 0,
				Constant.toActualH(0)));
		mSelectedPlayedView = new SelectedPlayedView(mContext,true);
		mSelectedPlayedView.mView.setLayoutParams(new AbsoluteLayout.LayoutParams(
				Constant.toActualW(468), Constant.toActualH(518), 
				Constant.toActualW(806), Constant.toActualH(0)));
		((AbsoluteLayout)mView).addView(mMyColView);
		((AbsoluteLayout)mView).addView(mSelectedPlayedView.mView);
		
		IView back = new IView(mContext,1,
				40,444,85,60, R.drawable.btn_back, R.drawable.btn_back_click);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears Common.ifSelectedVisbile before closing through the host activity;
				// mContext must be a FloatActivity or the cast fails.
				stopDataRequest();
				((FloatActivity)mContext).closeMySelf(ColCtlView.this);
			}
		});
		((AbsoluteLayout)mView).addView(back);
		Common.filterLength = Common.firResultCnt = 0;
		if ( SysService.gService != null ){
			// Two-byte task: the 0x02 marker, then the UPDATE_MYLOVE command code. It is skipped
			// silently when SysService.gService is null.
			byte[] bs = { 0x02, Constant.UPDATE_MYLOVE };
			
			SysService.gService.putTask(bs);
		}
	}
	
	public void updateColData(){
		mMyColView.setCurPage();
	}
	public void stopDataRequest(){
		Common.ifSelectedVisbile = false;
	}
	
	public void updateSelectedData(Message msg){
		mSelectedPlayedView.updateSelected(msg);
	}
}
