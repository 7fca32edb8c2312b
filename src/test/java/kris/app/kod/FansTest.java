/*
 * Starts offline by taking the dialog's negative button, then opens home entry 4 (view 6). It taps
 * fan tiles 1, 3 and 4 in turn; each must open the song list (view 2) with a "fans>" breadcrumb
 * and the expected result count, and back() must return to view 6. Tile 2 must raise a floating
 * panel with arg0 17 whose view is a ColLoginView. Host.stop after the test tears the activity
 * down.
 */
package kris.app.kod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kris.app.kod.collect.ColLoginView;
import kris.app.kod.fans.FansView;
import kris.app.kod.host.Host;
import kris.app.kod.host.Room;
import kris.app.kod.util.Common;

/** 离线（自带的歌曲表）：歌迷的四块磁贴打开舞曲、影视、戏曲列表和“我的最爱”的收藏登录面板。 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class FansTest {

	@After
	public void stop() {
		Host.stop();
	}

	@Test
	public void tilesOpenListsAndCollectionLogin() throws Exception {
		HomeActivity home = Host.start(false);
		// The negative button enters offline mode, and the 500 ms run lets the main thread finish
		// building the home menu before entries are used.
		Room.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.run(500);
		Host.homeEntry(4);
		assertEquals(6, Common.curViewId);
		// 磁贴 id：1 舞曲，3 影视，4 戏曲；自带表里各有 8、1、1 首
		int[] tiles = {1, 3, 4}, names = {R.string.dance_marrow, R.string.movie_marrow, R.string.drama_enjoy}, counts = {8, 1, 1};
		for (int i = 0; i < 3; i++) {
			// FansView is read from the activity afresh on each pass rather than held across
			// back(), so the tap goes to whatever view home holds at that moment.
			FansView fans = RankingFeatureTest.get(home, "mFansView");
			Host.tap(fans.mView.findViewById(tiles[i]), 1, 1);
			Host.run(300);
			assertEquals(2, Common.curViewId);
			assertEquals(home.getString(R.string.fans) + ">" + home.getString(names[i]), RankingFeatureTest.navigation());
			// firResultCnt must match the bundled table's count for that tile, so a miscount in
			// the list loading shows here rather than in the breadcrumb.
			assertEquals(counts[i], Common.firResultCnt);
			RankingFeatureTest.back();
			assertEquals(6, Common.curViewId);
		}
		FansView fans = RankingFeatureTest.get(home, "mFansView");
		View myLove = fans.mView.findViewById(2);
		Host.tap(myLove, 1, 1);
		Host.run(300);
		// The extra is read with a default of 0, so a panel started without arg0 fails this check
		// instead of throwing.
		assertEquals(17, Host.topFloat().getIntent().getByteExtra("arg0", (byte) 0));
		assertTrue(RankingFeatureTest.get(Host.topFloat(), "view") instanceof ColLoginView);
	}
}
