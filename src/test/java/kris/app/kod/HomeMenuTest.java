/*
 * Walks all six home menu entries offline. Each Host.homeEntry(i) must set the view id, make the
 * matching HomeActivity field's view the layout's first child, and show the breadcrumb only for
 * list entries, which also leave their query message and count. The back key must then return to
 * view 1 with HomeGLView on top. The static home and layout set by startOffline are also used by
 * HomeMenuPressTest.
 */
package kris.app.kod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import kris.app.kod.home.HomeGLView;
import kris.app.kod.host.FakeGL;
import kris.app.kod.host.Host;
import kris.app.kod.myview.BNView;
import kris.app.kod.util.Common;

/** 首页菜单：离线进入后点每个入口，打开对应的内容视图和列表，返回键回到菜单。 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HomeMenuTest {
	static HomeActivity home;
	static ViewGroup layout;

	@After
	public void stop() {
		Host.stop();
	}

	/**
	 * Starts without network, takes the latest alert dialog's negative button to go offline, and
	 * keeps the content root's first child as layout for the tests' lookups.
	 */
	static void startOffline() {
		home = Host.start(false);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.run(500);
		layout = (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Reads a private field of the current HomeActivity by reflection; a field that does not exist
	 * throws NoSuchFieldException and fails the test.
	 */
	static Object field(String name) throws Exception {
		Field f = HomeActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(home);
	}

	@Test
	public void eachEntryOpensItsScreenAndBackReturns() throws Exception {
		startOffline();
		String[] views = { "mSongListLayer", "mSingerListLayer", "mRankingLayer", "mFeatureGLView", "mFansView", "mSongListLayer" };
		String[] crumbs = { home.getString(R.string.songname_select) + ">" + home.getString(R.string.all_songs),
				home.getString(R.string.singername_select) + ">" + home.getString(R.string.all_singers), null, null, null,
				home.getString(R.string.newsong_select) };
		// 列表：歌曲 11/1 全部 35 首，歌星 12/全部地区 13 位，新歌 11/10 离线为空
		int[][] lists = { { 11, 1, 35 }, { 12, R.id.singer_area8, 13 }, null, null, null, { 11, 10, 0 } };
		for (int i = 0; i < 6; i++) {
			Host.homeEntry(i);
			// Entries 0 to 4 open views i + 2, that is 2 to 6; entry 5, new songs, reuses the song
			// list view 2.
			assertEquals("entry " + i, i < 5 ? i + 2 : 2, Common.curViewId);
			Object content = field(views[i]);
			// Content fields are either plain Views or BNView wrappers whose mView is what sits in
			// the layout, so both kinds are compared by the view actually shown.
			assertSame(content instanceof View ? content : ((BNView) content).mView, layout.getChildAt(0));
			TextView nav = (TextView) field("navigation");
			assertEquals(crumbs[i] != null, nav.getVisibility() == View.VISIBLE);
			if (lists[i] != null) {
				assertEquals(crumbs[i], nav.getText().toString());
				assertEquals(lists[i][0], Common.mMsg.what);
				assertEquals(lists[i][1], Common.mMsg.arg1);
				// The singer list keeps its count in firResultCnt2, hence the switch for entry 1.
				assertEquals(lists[i][2], i == 1 ? Common.firResultCnt2 : Common.firResultCnt);
			}
			// 特色视图也要有 surface：FeatureGLView.exitClear 没有 surface 时会抛 NPE（不属本菜单）
			if (content instanceof GLSurfaceView) FakeGL.surface((GLSurfaceView) content);
			// A null KeyEvent is passed, so the activity must act on the key code alone.
			home.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			Host.run(300);
			assertEquals(1, Common.curViewId);
			assertTrue(layout.getChildAt(0) instanceof HomeGLView);
		}
	}
}
