/*
 * Holds a context and a view; mView is never assigned here, so getView returns null until the
 * public field is set.
 */
package kris.app.kod.myview;

import android.content.Context;
import android.view.View;

public class BNView {
	public Context mContext;
	public View mView;
	
	public BNView(Context context)
	{
		this.mContext = context;
	}
	
	public View getView()
	{
		return mView;
	}
}
