/*
 * An absolute layout that paints a full-screen background bitmap before its children. On first
 * entry it loads a fixed asset image once. Otherwise it reads a saved index into the file list of
 * the bg asset folder. It decodes a new bitmap only when that index differs from the one already
 * shown, and it recycles the old bitmap first.
 */
package kris.app.kod.myview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;

import java.io.IOException;
import java.io.InputStream;

import kris.app.kod.util.Common;

public class MAbsoluteLayout extends AbsoluteLayout {
	private Bitmap bg = null;
	// -1 表示尚未加载背景
	int bg_id = -1;

	public MAbsoluteLayout(Context context) {
		super(context);
	}

	public MAbsoluteLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MAbsoluteLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// 如果是第一次进入应用显示默认的背景
		if (bg == null && Common.ifFirstEnter) {
			AssetManager assets = getResources().getAssets();
			try {
				InputStream open = assets.open("logo_eng.jpg");
				bg = BitmapFactory.decodeStream(open);
				open.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// 如果不是第一次进入
		else if (!Common.ifFirstEnter) {
			int _bg_id = -1;
			// Preferences are read on every draw, so a changed bg_id takes effect on the next
			// redraw.
			SharedPreferences settings = getContext().getSharedPreferences(
					"setting_info", 0);
			_bg_id = settings.getInt("bg_id", -1);
			// A missing setting is stored as 0, which makes the first listed file in bg the
			// default.
			if (_bg_id == -1) {
				settings.edit().putInt("bg_id", 0).commit();
				_bg_id = 0;
			} else if (_bg_id == bg_id) {
				_bg_id = -1;
			}
			if (_bg_id != -1) {
				bg_id = _bg_id;
				AssetManager assets = getResources().getAssets();
				try {
					String[] list = assets.list("bg");
					InputStream open = assets.open("bg/" + list[bg_id],
							AssetManager.ACCESS_BUFFER);
					if (bg != null && !bg.isRecycled()) {
						bg.recycle();
						bg = null;
					}
					bg = BitmapFactory.decodeStream(open);
					open.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The bitmap is stretched to the screen size taken from the display metrics, not to the
		// layout's own size.
		RectF rF = new RectF(0, 0, getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels);
		canvas.drawBitmap(bg, null, rF, null);
		// Children are drawn after the background so that they stay on top.
		super.dispatchDraw(canvas);
	}
}
