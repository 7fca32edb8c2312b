/*
 * Character-count picker with nine buttons (ids 49–57) and a back button (id 10). A tap on any of
 * the nine replaces the song filter with that button's id, reruns the text-count song query and
 * posts HOME_CASE/UPDATE_SONGLIST; back closes the panel through FloatActivity.
 */
package kris.app.kod.query;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;

import kris.app.kod.FloatActivity;
import kris.app.kod.R;
import kris.app.kod.myview.BNView;
import kris.app.kod.myview.EView;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

public class TextcntQuery extends BNView  implements View.OnClickListener {
	  private EView []textcnts;
	  private EView back;
	public TextcntQuery(Context context) {
		super(context);		
		mView = new  AbsoluteLayout(mContext);
		mView.setBackgroundResource(R.drawable.query_bg);

		textcnts = new EView[9];
		textcnts[0] = new EView(mContext,49,23,18,128,59,R.drawable.textcnt_1);
		textcnts[1] = new EView(mContext,50,165,18,128,59,R.drawable.textcnt_2);
		textcnts[2] = new EView(mContext,51,307,18,128,59,R.drawable.textcnt_3);
		textcnts[3] = new EView(mContext,52,450,18,128,59,R.drawable.textcnt_4);
		textcnts[4] = new EView(mContext,53,592,18,128,59,R.drawable.textcnt_5);
		textcnts[5] = new EView(mContext,54,87,89,128,59,R.drawable.textcnt_6);
		textcnts[6] = new EView(mContext,55,229,89,128,59,R.drawable.textcnt_7);
		textcnts[7] = new EView(mContext,56,371,89,128,59,R.drawable.textcnt_8);
		textcnts[8] = new EView(mContext,57,514,89,128,59,R.drawable.textcnt_m);
		// Id 10 is the only id onClick treats as close; all other ids fall to the filter case.
		back = new EView(mContext,10,750,90,63,59,R.drawable.textcnt_back);
		((AbsoluteLayout) mView).addView(back);
		back.setOnClickListener(this);
	     for(int i=0;i<9;i++)
	     {
	    	 ((AbsoluteLayout) mView).addView(textcnts[i]);
			  textcnts[i].setOnClickListener(this);
	     }	
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case 10:
				((FloatActivity)mContext).closeMySelf(TextcntQuery.this);
				break;
			default:
				// Forcing the length to 1 discards whatever filter another query left. Tapping the
				// button with id 52, for example, leaves queryFilter[0]=52 and filterLength=1.
				Common.filterLength=1;//字數查詢只允許單個進入
				Common.queryFilter[0] = (byte)v.getId();
				Common.getInstance(null).songQueryByCond(Constant.QUERY_TEXTCOUNT);
				Message msg = new Message();
				msg.what = Constant.HOME_CASE;
				msg.arg1 = Constant.UPDATE_SONGLIST;
				Common.getInstance(null).sendMessage(msg); 
				break;
			}
	

	}

}
