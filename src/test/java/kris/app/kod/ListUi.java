/*
 * Finger helpers for list tests, all acting on the home activity's window. They tap views, fling
 * the ViewPager one page left, and read the current grid page's items and visible names. They also
 * read the page counter text and find an EView key in the topmost window. Views are looked up
 * afresh from Host.home's decor view on each call, so results follow whatever screen is current.
 */
package kris.app.kod;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kris.app.kod.host.Host;
import kris.app.kod.host.Room;
import kris.app.kod.myview.EView;

/** 歌曲/歌星列表测试的手指：滑动列表，读屏上显示的列表。 */
final class ListUi {

	private ListUi() {
	}

	static View root() {
		return Host.home.get().getWindow().getDecorView();
	}

	static View view(int id) {
		return root().findViewById(id);
	}

	/**
	 * down is the gesture's start time shared by all its events, and t is this event's own time,
	 * so the spacing of t values sets the gesture's speed.
	 */
	static void touch(View v, long down, long t, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, t, action, x, y, 0);
		e.setLocation(x, y);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** 按下、抬起（Host.tap），然后让主线程运转。 */
	static void tap(View v) {
		Host.tap(v);
		Host.run(200);
	}

	static void tap(int id) {
		tap(view(id));
	}

	/** 向左快速滑过列表，翻到下一页。 */
	static void swipe() {
		ViewPager p = Room.find(root(), ViewPager.class);
		// The fling goes down at 80% of the width and moves six times, 10 ms apart, 10% left each
		// time to 20%. It lifts at 70 ms, covering 60% of the width in 70 ms.
		float w = p.getWidth(), y = p.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(p, t, t, MotionEvent.ACTION_DOWN, w * 0.8f, y);
		for (int i = 1; i <= 6; i++) {
			touch(p, t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.8f - i * 0.1f), y);
		}
		touch(p, t, t + 70, MotionEvent.ACTION_UP, w * 0.2f, y);
		// 屏幕像设备那样一帧帧重画，ViewPager 在画的时候把滚动做完
		View parent = (View) p.getParent();
		Canvas c = new Canvas(Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888));
		// Fifty rounds of a 20 ms run followed by a draw give the pager about one second of frames
		// to finish its scroll.
		for (int i = 0; i < 50; i++) {
			Host.run(20);
			parent.draw(c);
		}
		Host.run(100);
	}

	/** 当前页的格子（GridView 的项）。 */
	static List<View> items() {
		ViewPager pager = Room.find(root(), ViewPager.class);
		// Page grids are taken as child current % 3, so the pager is assumed to hold three page
		// views in child order.
		GridView g = (GridView) pager.getChildAt(pager.getCurrentItem() % 3);
		List<View> items = new ArrayList<View>();
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			// Item views are built fresh from the adapter with no convert view, so they show the
			// adapter's data rather than what is laid out on screen.
			items.add(g.getAdapter().getView(i, null, g));
		}
		return items;
	}

	/** 当前页显示的名字（歌名或歌星名），空格和隐藏的格子不算。 */
	static List<String> shown(int textId) {
		List<String> names = new ArrayList<String>();
		for (View item : items()) {
			CharSequence s = ((TextView) item.findViewById(textId)).getText();
			// Hidden items and those with empty or null text are skipped, so padding cells on a
			// short last page are not counted as names.
			if (item.getVisibility() == View.VISIBLE && s != null && s.length() > 0) names.add(s.toString());
		}
		return names;
	}

	static String pageText() {
		return ((TextView) view(R.id.pagetext)).getText().toString();
	}

	/** 最上面的浮动面板里 id 为 id 的按键。 */
	static EView key(int id) {
		List<View> ws = Host.windows();
		// The window list is searched from its end first, so the topmost panel wins when several
		// hold the id. A match that is not an EView is passed over, and null means no key was
		// found.
		Collections.reverse(ws);
		for (View w : ws) {
			View v = w.findViewById(id);
			if (v instanceof EView) return (EView) v;
		}
		return null;
	}
}
