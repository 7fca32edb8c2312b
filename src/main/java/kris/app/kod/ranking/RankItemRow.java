/*
 * One row of the ranking list: a single-line song name on the left, cut with an ellipsis at the
 * end, and a right-aligned singer name, both placed at absolute positions. setPosition takes a
 * list index, fetches the two strings for it from Common and prefixes the song name with its
 * 1-based rank.
 */
package kris.app.kod.ranking;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

public class RankItemRow extends AbsoluteLayout {
	 
	private TextView songName;
	private TextView singerName; 

	public RankItemRow(Context context) {
		super(context);
		songName = new TextView(context); 
		songName.setSingleLine();
		songName.setTextSize(Common.fontSize + 4);
		songName.setEllipsize(TextUtils.TruncateAt.END);
		// A maximum of 250 scaled units keeps long names ellipsized before the singer column,
		// which starts at 280.
		songName.setMaxWidth(Constant.toActualW(250));
		songName.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 30, 0, Constant.toActualH(4)));
		this.addView(songName);

		singerName = new TextView(context);
		 
		singerName.setTextSize(Common.fontSize + 3);
		singerName.setGravity(Gravity.RIGHT);
		singerName.setLayoutParams(new AbsoluteLayout.LayoutParams(
				Constant.toActualW(200), 30, Constant.toActualW(280), Constant.toActualH(4)));
		this.addView(singerName);
		 
	}

	public void setPosition(int position) {
		 
		// Common fills the two slots; slot 0 goes to the song name and slot 1 to the singer name.
		String[] songinfo = new String[2];
		Common.getInstance(null).getSongStringArray(position, songinfo);

		// Index 0 becomes "1." followed by the song name, index 9 becomes "10." and so on.
		songinfo[0] = (position + 1) + "." + songinfo[0];
		songName.setText(songinfo[0]);
		singerName.setText(songinfo[1]);
	}
}
