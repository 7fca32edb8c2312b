/*
 * Shows a panel that lists every image in the assets folder bg as a small thumbnail with a name
 * and lets the user pick one as the background. The constructor builds one clickable item per
 * asset file and gives it the file's position in the listing as its view id. A click on an item
 * saves that id under bg_id in the setting_info preferences and posts a HOME_CASE/REFRESH_BG
 * message through Common. A click on the close button, id 99, asks FloatActivity to close the
 * panel.
 */
package kris.app.kod.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsoluteLayout;
import android.widget.AbsoluteLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import kris.app.kod.FloatActivity;
import kris.app.kod.R;
import kris.app.kod.myview.BNView;
import kris.app.kod.myview.IView;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

public class ChangeBGView extends BNView implements OnClickListener {

	private TextView title;

	public ChangeBGView(Context context) {
		super(context);
		mView = new AbsoluteLayout(mContext);
		mView.setBackgroundResource(R.drawable.service_bg);

		title = new TextView(mContext);
		title.setBackgroundResource(R.drawable.title_bar);
		title.setLayoutParams(new LayoutParams(Constant.toActualW(282),
				Constant.toActualH(50), Constant.toActualW(220), Constant
						.toActualH(43)));
		title.setGravity(Gravity.CENTER);
		title.setText(R.string.bg_change);
		((AbsoluteLayout) mView).addView(title);

		IView close = new IView(mContext, 99, 632, 0, 60, 60,
				R.drawable.close, R.drawable.close_click);
		close.setOnClickListener(this);
		((AbsoluteLayout) mView).addView(close);

		LayoutInflater inflate = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflate.inflate(
				R.layout.chanage_bg, null);
		layout.setLayoutParams(new LayoutParams(Constant.toActualW(570),
				Constant.toActualH(210), Constant.toActualW(66), Constant
						.toActualH(140)));
		LinearLayout container = (LinearLayout) layout
				.findViewById(R.id.container);
		((AbsoluteLayout) mView).addView(layout);

		AssetManager am = mContext.getResources().getAssets();
		try {
			// Each file's position in this listing becomes its saved bg_id, so adding, removing or
			// renaming assets can change which background a stored id selects.
			String[] files = am.list("bg");
			for (int i = 0; i < files.length; i++) {
				InputStream is = am.open("bg/" + files[i], AssetManager.ACCESS_BUFFER);
				BitmapFactory.Options option = new BitmapFactory.Options();
				// Decoding at one eighth of the width and height, 1/64 of the pixels, keeps the
				// thumbnails small in memory; a 1024x768 image comes out about 128x96.
				option.inSampleSize = 8;
				Bitmap bm = BitmapFactory.decodeStream(is, null, option);
				
				LinearLayout item = (LinearLayout) inflate.inflate(
						R.layout.bg_change_item, null);
				item.setOnClickListener(this);
				item.setId(i);

				ImageView iv = (ImageView) item.findViewById(R.id.bg_icon);
				TextView tv = (TextView) item.findViewById(R.id.bg_name);
				// Constant.bgName must have at least as many entries as there are files, or this
				// throws ArrayIndexOutOfBoundsException, which the catch below does not handle.
				tv.setText(Constant.bgName[i]);
				iv.setImageBitmap(bm);
				container.addView(item);
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == 99) {
			((FloatActivity) mContext).closeMySelf(this);
		} else {
			SharedPreferences settings = mContext.getSharedPreferences(
					"setting_info", Context.MODE_PRIVATE);
			settings.edit().putInt("bg_id", v.getId()).commit();
			// 通知更换背景
			Message msg = Message.obtain();
			msg.what = Constant.HOME_CASE;
			msg.arg1 = Constant.REFRESH_BG;
			// Other code reads what HOME_CASE and REFRESH_BG mean; the saved preference has to be
			// committed first so the handler reads the new id.
			Common.getInstance(null).sendMessage(msg);
		}

	}

}
