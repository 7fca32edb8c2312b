/*
 * Checks that each button on the scene panel (top-bar id 11) and on the voice panel (id 15) with
 * its three sub-panels reaches the room as the expected log lines. open() taps a button and
 * asserts which FloatActivity argument was opened. press() taps buttons in order on the top panel,
 * waits for the room to log the names, then taps close. It then requires that no panel remains and
 * that no "cmd ff" is logged during the next 600 ms. The voice panel is opened again before each
 * sub-panel because each press() call closes the panel it used.
 */
package kris.app.kod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kris.app.kod.host.Host;
import kris.app.kod.host.Room;
import kris.app.kod.myview.IView;

/** 顶栏“场景”(id 11) 和“声控”(id 15)：各面板的按钮命令都到了包厢机；关闭按钮什么也不发。 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SceneVoiceTest {

	@After
	public void stop() {
		Host.stop();
	}

	/** 点 from 里的按钮 id，打开 FloatActivity(arg0)。 */
	private static void open(View from, int id, int arg0) {
		Host.tap(Room.find(from, id, IView.class)); Host.run(300);
		assertEquals(arg0, Panels.arg0());
	}

	/** 在最上面的面板依次点 ids，包厢机依次记下 names（逗号分开）；点 close 关上面板，不发 FF。 */
	private static void press(int[] ids, int close, String names) {
		View p = Panels.panel();
		long m = Room.mark();
		for (int i : ids) {
			Host.tap(Room.find(p, i, IView.class)); Host.run(300);
		}
		// The names must appear in the room's log after the mark; String.split drops trailing
		// empty strings, so the trailing comma left by lv() adds no empty name.
		Room.waitLog(m, 5000, names.split(","));
		m = Room.mark();
		Host.tap(Room.find(p, close, IView.class)); Host.run(300);
		assertNull("panel closed", Host.topFloat());
		// Extra time after closing, so a late FF frame would be logged before the check below.
		Host.run(600);
		for (String l : Room.since(m)) assertFalse(l, l.contains(": cmd ff"));
	}

	/** 各项的 +1、-1，包厢机记下的名字。 */
	private static String lv(String... names) {
		StringBuilder b = new StringBuilder();
		// Example: lv("mic-volume") gives "mic-volume +1,mic-volume -1,", matching a panel's up
		// and down buttons in tap order.
		for (String n : names) b.append(n).append(" +1,").append(n).append(" -1,");
		return b.toString();
	}

	private static final String KEY = "key down,key up,key reset";

	@Test
	public void sceneAndVoicePanelsReachTheRoom() {
		HomeActivity home = Room.connect();
		View bar = ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);

		open(bar, 11, 11);
		press(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}, 16, "effect cheers,effect hooting,effect hurray,"
				+ "light dynamic,light gentle,light bright,light standard,light auto,light off,"
				+ "scene meeting,scene station,scene site,scene mahjong,scene road,scene exit");
		// 声控：功放、音乐、麦克风音量，降调、升调、复位；静音按两次（4C 两帧），包厢机的状态还原
		open(bar, 15, 15);
		// Eleven taps: six for the three volumes, three for the key buttons, then id 20 twice,
		// logged as two "8a4c : " lines.
		press(new int[] {1, 2, 3, 4, 5, 6, 9, 10, 11, 20, 20}, 8, lv("amp-volume", "bbe-volume", "mic-volume") + KEY + ",8a4c : ,8a4c : ");
		// 声控面板上的效果器、麦克风、BBE 三个子面板
		open(bar, 15, 15);
		// On a sub-panel the opened argument differs from the button id: 13 opens 22, 14 opens 21
		// and 15 opens 20.
		open(Panels.panel(), 13, 22);
		press(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13}, 14, lv("amp-volume", "spk-8a", "spk-8c", "spk-8e", "spk-90") + KEY);
		open(bar, 15, 15);
		open(Panels.panel(), 14, 21);
		press(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, 11, lv("mic-volume", "mic-treble", "mic-bass", "mic-echo", "mic-delay"));
		open(bar, 15, 15);
		open(Panels.panel(), 15, 20);
		press(new int[] {1, 2, 3, 4, 5, 6, 9, 10, 11}, 12, lv("bbe-volume", "bbe-treble", "bbe-bass") + KEY);
	}
}
