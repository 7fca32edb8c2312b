/*
 * Connects to the room, opens the song list from home entry 0 and checks ordering. Tapping a row's
 * background starts the flying copy, and the room log must show that order at the end of the
 * queue. A priority press that is cancelled must send nothing, while a tapped priority button must
 * reach the head of the queue. Room.mark, taken first, limits log matching to lines written during
 * this test.
 */
package kris.app.kod;

import static kris.app.kod.ListUi.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import kris.app.kod.host.Host;
import kris.app.kod.host.Room;
import kris.app.kod.util.Common;

/** 连上替身包厢机：点歌、优先点歌到达包厢机并排进队列。 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class OrderSongTest {

	long from;

	@After
	public void stop() {
		Host.stop();
	}

	/** 测试开始后替身日志里匹配 regex 的一行是否出现。 */
	boolean logged(String regex) {
		// The log lines since from are joined and searched with MULTILINE so ^ and $ could anchor
		// at each line; find needs just one matching line anywhere.
		return Pattern.compile(regex, Pattern.MULTILINE).matcher(String.join("\n", Room.since(from))).find();
	}

	@Test
	public void tapOrdersPriorityOrdersFirst() throws Exception {
		from = Room.mark();
		Room.connect();
		Host.homeEntry(0);
		assertEquals(2, Common.curViewId);

		// 点歌：飞向"已点"按钮的复制品开始飞，F2 01 + 歌号到达包厢机，排在队尾
		Host.tap(ListUi.items().get(0).findViewById(R.id.item_bg));
		Host.run(0);
		// 复制品放到所点的行上，带着歌名；动画开始（Robolectric 不像绘制那样先 initialize 动画，
		// 时长在那里设，所以动画一开始就结束，复制品随即隐藏）
		ViewGroup layout = (ViewGroup) ((ViewGroup) ListUi.root().findViewById(android.R.id.content)).getChildAt(0);
		View fly = null;
		for (int i = 0; i < layout.getChildCount(); i++) {
			// The last child with the songitem id is taken as the flying copy; if none exists fly
			// stays null and the next assertion fails.
			if (layout.getChildAt(i).getId() == R.id.songitem) fly = layout.getChildAt(i);
		}
		assertEquals("月光下的约定", ((TextView) fly.findViewById(R.id.songname)).getText().toString());
		assertTrue(fly.getTop() > 0);
		assertEquals("onAnimationStart", ShadowLog.getLogsForTag("Animation").get(0).msg);
		// The pattern ties the raw frame to the room's reading of it, order 10001, and requires
		// 10001 to be the last entry in the queue.
		assertTrue("order reached the room", Host.until(3000, () -> logged("0a008af2013130303031 : order 10001 .*queue \\[.*10001\\]")));

		// 按下另一首的优先又滑走（手势被取消）：不发；优先：F2 02，排到队首
		View cancelled = ListUi.items().get(2).findViewById(R.id.priority);
		long t = SystemClock.uptimeMillis();
		// DOWN then CANCEL on item 2's priority button is a gesture taken away from the button,
		// which must not send anything.
		ListUi.touch(cancelled, t, t, MotionEvent.ACTION_DOWN, 2, 2);
		ListUi.touch(cancelled, t, t + 50, MotionEvent.ACTION_CANCEL, 2, 2);
		Host.run(200);
		tap(ListUi.items().get(1).findViewById(R.id.priority));
		// "10002" followed by ] or a comma means 10002 is the first queue entry, whatever follows
		// it.
		assertTrue("priority reached the room", Host.until(3000, () -> logged("0a008af2023130303032 : priority 10002 .*queue \\[10002[],]")));
		// The negative lookahead matches any priority line for a song other than 10002, which
		// would mean the cancelled press was sent.
		assertFalse("cancelled press sent nothing", logged(" : priority (?!10002)"));
	}
}
