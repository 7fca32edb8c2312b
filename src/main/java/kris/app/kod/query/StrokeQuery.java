/*
 * Stroke-count filter panel that builds five stroke buttons plus delete, clear and back buttons,
 * and edits the stroke codes in Common's shared filter arrays. Mode 1 works on the song filter
 * (queryFilter, filterLength, strokesFilter) and mode 2 on the singer filter (queryFilter2,
 * filterLength2, strokesFilter2). After each change it reruns the matching Common query, rebuilds
 * the filter text and button states from Common, and posts HOME_CASE/UPDATE_SONGLIST. The
 * constructor sets the chosen filter length to zero, so opening the panel starts an empty stroke
 * filter.
 */
package kris.app.kod.query;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import kris.app.kod.FloatActivity;
import kris.app.kod.R;
import kris.app.kod.myview.BNView;
import kris.app.kod.myview.EView;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

public class StrokeQuery  extends BNView implements View.OnClickListener{

	private  EView []strokes;
	/**
	 * 1 selects the song filter and 2 the singer filter; with any other value no filter is touched
	 * and ifStrokesEnabled changes nothing.
	 */
	private byte mode;
	/**
	 * Shows the strokes entered so far as a space-separated string.
	 */
	private TextView filterText;
	public StrokeQuery(Context context,byte _mode) {
		super(context);
  
		mode = _mode; 
		
		mView = new  AbsoluteLayout(mContext);
		mView.setBackgroundResource(R.drawable.query_bg);
		
		filterText = new TextView(mContext);  
		filterText.setTextSize(Common.fontSize+8);
		filterText.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,AbsoluteLayout.LayoutParams.WRAP_CONTENT,Constant.toActualW(324),Constant.toActualH(18)));
		((AbsoluteLayout) mView).addView(filterText);
		
		// onClick switches on ids 6, 7 and 8 for delete, clear and back; any other id, which here
		// means the five stroke buttons, is itself stored as a filter value.
		strokes = new EView[8];
		strokes[0] = new EView(mContext,1,35,70,122,51,R.drawable.stroke_1);
		strokes[1] = new EView(mContext,2,179,70,122,51,R.drawable.stroke_2);
		strokes[2] = new EView(mContext,3,323,70,122,51,R.drawable.stroke_3);
		strokes[3] = new EView(mContext,4,86,125,122,51,R.drawable.stroke_4);
		strokes[4]  = new EView(mContext,5,231,125,122,51,R.drawable.stroke_5);
		strokes[5]  = new EView(mContext,6,468,70,122,51,R.drawable.stroke_del);
		strokes[6]  = new EView(mContext,7,468,125,122,51,R.drawable.stroke_clear);
		strokes[7]  = new EView(mContext,8,636,127,67,49,R.drawable.stroke_back);
		
		for(int i=0;i<8;i++)
		{
			((AbsoluteLayout) mView).addView(strokes[i]);
			strokes[i].setOnClickListener(this);
		}
		// The length is zeroed before the query runs, so the filter query starts from an empty
		// stroke list.
		if(mode==1)
		{
			Common.filterLength=0;
			Common.getInstance(null).songFilterQueryCond(Constant.QUERY_STROKE);
		}
		else if(mode==2)			
			{
				Common.filterLength2=0;
				Common.getInstance(null).singerFilterQueryCond(Constant.QUERY_STROKE);
			}			  	
		// HOME_CASE/UPDATE_SONGLIST is sent after every filter change, here and in onClick, so the
		// result list is refreshed the same way each time.
		Message msg = new Message();
		msg.what = Constant.HOME_CASE;
		msg.arg1 = Constant.UPDATE_SONGLIST;
		Common.getInstance(null).sendMessage(msg);
		  
		ifStrokesEnabled();		
	}
	   
	 
	
	/**
	 * Rebuilds the filter text by joining Constant.strStrokes for each stored code, e.g. codes
	 * [1,3] give strStrokes[1]+" "+strStrokes[3]+" ", and clears it when the filter is empty. Then
	 * each of the first five buttons is enabled only where Common's strokesFilter entry is 1;
	 * delete, clear and back keep their state.
	 */
	private void ifStrokesEnabled()
	{
		  if(mode==1)
		  {
			  if(Common.filterLength>0) 
			  {
				  String str="";
				  for(int i=0;i<Common.filterLength;i++)
				  {					  
					  str += Constant.strStrokes[Common.queryFilter[i]]+" ";
					  filterText.setText(str);
				  }				  
			  }
			  else filterText.setText(null);
			  for(int i=0;i<5;i++)
			  {
				  if(Common.strokesFilter[i]==1)
					  strokes[i].setEnabled(true);
				  else strokes[i].setEnabled(false);
			  }					 
		  }		  
		  else if(mode==2)
		  {
			  if(Common.filterLength2>0) 
			  {
				  String str="";	
				  for(int i=0;i<Common.filterLength2;i++)
				  {
					  str += Constant.strStrokes[Common.queryFilter2[i]]+" ";	
					  filterText.setText(str);
				  }				  
			  }
			  else filterText.setText(null);
			  for(int i=0;i<5;i++)
			  {
				  if(Common.strokesFilter2[i]==1)
					  strokes[i].setEnabled(true);
				  else strokes[i].setEnabled(false);
			  }				  
		  }	
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			// Delete removes the last code by shrinking the length; the array slot is left as is
			// but lies past the length. With an empty filter nothing is queried or posted.
			case 6:
				if(mode==1)
				{
					if(Common.filterLength>0) 
					{
						Common.filterLength--;
						Common.getInstance(null).songQueryByCond(Constant.QUERY_STROKE);	    
						ifStrokesEnabled();
						Message msg = new Message();
						msg.what = Constant.HOME_CASE;
						msg.arg1 = Constant.UPDATE_SONGLIST;
						Common.getInstance(null).sendMessage(msg); 
					}
				}
				else if(mode==2)
				{
					if(Common.filterLength2>0) 
					{
						Common.filterLength2--;
						Common.getInstance(null).singerQueryByCond(Constant.QUERY_STROKE);	
						ifStrokesEnabled();
						Message msg = new Message();
			  			msg.what = Constant.HOME_CASE;
			  			msg.arg1 = Constant.UPDATE_SONGLIST;
			  			Common.getInstance(null).sendMessage(msg);
					}
				}
				break;
			// Clear drops every code at once, again only when the filter is non-empty.
			case 7:
				if(mode==1)
				{
					if(Common.filterLength>0) 
					{
						Common.filterLength = 0;
						Common.getInstance(null).songQueryByCond(Constant.QUERY_STROKE);
						ifStrokesEnabled();
						Message msg = new Message();
						msg.what = Constant.HOME_CASE;
						msg.arg1 = Constant.UPDATE_SONGLIST;
						Common.getInstance(null).sendMessage(msg); 
					}
				}
				else if(mode==2)
				{
					if(Common.filterLength2>0) 
					{
						Common.filterLength2 = 0;
						Common.getInstance(null).singerQueryByCond(Constant.QUERY_STROKE);
						ifStrokesEnabled();
						Message msg = new Message();
			  			msg.what = Constant.HOME_CASE;
			  			msg.arg1 = Constant.UPDATE_SONGLIST;
			  			Common.getInstance(null).sendMessage(msg);
					}
				}
				break;
			// Back requires the context to be a FloatActivity, which closes this panel.
			case 8:
				((FloatActivity)mContext).closeMySelf(StrokeQuery.this);
				break;
			// A stroke button appends its id with a post-increment: the code goes into slot
			// filterLength and the length then grows. Songs take at most 11 codes and singers 6;
			// taps past that are ignored.
			default:
				if(mode==1)
				{
					if(Common.filterLength<11) 
					{						
						Common.queryFilter[Common.filterLength++] = (byte)v.getId();
						Common.getInstance(null).songQueryByCond(Constant.QUERY_STROKE);
						ifStrokesEnabled();
						Message msg = new Message();
						msg.what = Constant.HOME_CASE;
						msg.arg1 = Constant.UPDATE_SONGLIST;
						Common.getInstance(null).sendMessage(msg); 
					}
				}		
				else if(mode==2)
				{
					if(Common.filterLength2<6) 
					{
						Common.queryFilter2[Common.filterLength2++] = (byte)v.getId();
						Common.getInstance(null).singerQueryByCond(Constant.QUERY_STROKE);
						ifStrokesEnabled();
						Message msg = new Message();
			  			msg.what = Constant.HOME_CASE;
			  			msg.arg1 = Constant.UPDATE_SONGLIST;
			  			Common.getInstance(null).sendMessage(msg); 
					}
				}	
				break;
		}
	}

}
