/*
 * Exercises the bottom bar's selected/played panel (id 8) and the fan "favorites" collection
 * within one connection to the room. Songs are queued through Common.selectOneSong, and each order
 * waits for the room to log it, so the queue follows the order of calls. The helpers read row song
 * numbers by reflection, the bar count from HomeActivity, the room's last queue from its log, and
 * the collection file the room writes under target/roomdata. selected() runs before collection(),
 * whose page and queue expectations rely on the songs selected() leaves queued.
 */
package kris.app.kod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kris.app.kod.collect.ColItemView;
import kris.app.kod.host.Host;
import kris.app.kod.host.Room;
import kris.app.kod.myview.IView;
import kris.app.kod.selected.BaseColItemView;
import kris.app.kod.selected.PlayedItemView;
import kris.app.kod.util.Common;

/**
 * 底栏“已点”(id 8) 的已点/已唱面板，和歌迷“我的最爱”的收藏：登录、点歌、删除、从已点/已唱列表添加
 * （曲库里没有的歌不加）。
 * 包厢机的队列会留着别的测试点过的歌，所以先优先点几首，它们排在队列最前。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SelectedCollectionTest {

	/**
	 * Activity content root, set at the start of the test before any helper searches it.
	 */
	private ViewGroup root;

	@After
	public void stop() {
		Host.stop();
	}

	@Test
	public void selectedPlayedAndCollection() throws Exception {
		HomeActivity home = Room.connect();
		root = (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
		selected();
		collection();
	}

	/** 已点面板：队列每 2 秒刷新，队首在上；置顶、删除；已唱列表里点一下再点这首；底栏的数目跟着变。 */
	private void selected() throws Exception {
		// Orders 10001 normally, then skips it with "next" so the played list has an entry.
		order("10001", 1);
		long m = Room.mark();
		Host.tap(Room.find(root, 5, IView.class)); Host.run(300); // 下一首：已唱列表不空
		Room.waitLog(m, 5000, ": next");
		String[] mine = {"10002", "10003", "10005", "10006", "10007", "10008", "10009", "10010", "10011"};
		// Priority orders go to the front, so they are sent last to first: 10011 first and 10002
		// last, which leaves 10002 at the head.
		for (int i = mine.length - 1; i >= 0; i--) order(mine[i], 2);

		Host.tap(Room.find(root, 8, IView.class)); Host.run(300);
		View panel = Panels.panel();
		ListView list = Room.all(panel, ListView.class).get(0);
		// The panel refreshes the queue on a timer, so this waits up to 5 seconds for at least
		// three rows with 10002 on top.
		assertTrue("queue shown", Host.until(5000, () -> nos(list).size() >= 3 && nos(list).get(0).equals("10002")));
		// Compares only as many rows as both the expected list and the existing row views hold.
		int k = Math.min(mine.length, nos(list).size());
		assertEquals(Arrays.asList(mine).subList(0, k), nos(list).subList(0, k));
		// The adapter holds the whole queue the room last logged, even when not every row has a
		// view.
		assertEquals(roomQueue().size(), list.getAdapter().getCount());
		assertTrue("first song on top", hasText(panel, "风"));
		assertEquals(list.getAdapter().getCount(), count());

		// 行本身不是按钮：10002、10003 的记录号是 1、2，点行既不置顶也不删除
		m = Room.mark();
		// Taps at (30, 20) in the row body, away from its buttons, then waits for a queue poll so
		// that any command sent would already be logged.
		Host.tap(rows(list).get(0), 30, 20); Host.run(300);
		Host.tap(rows(list).get(1), 30, 20); Host.run(300);
		Room.waitLog(m, 5000, ": queue |");
		for (String l : Room.since(m)) assertFalse(l, l.contains(": top") || l.contains(": delete"));

		int n = list.getAdapter().getCount();
		// Child id 1 of the third row is its top button; the list must then show 10005 first along
		// with its title.
		Host.tap(Room.find(rows(list).get(2), 1, View.class)); Host.run(300);
		Room.waitLog(m, 5000, ": top 2 10005");
		assertTrue("moved to the top", Host.until(5000, () -> nos(list).get(0).equals("10005") && hasText(panel, "生日的烛光")));
		// Child id 2 of a row deletes it; the adapter count and the bar both drop by one, and
		// 10002 returns to the top.
		Host.tap(Room.find(rows(list).get(0), 2, View.class)); Host.run(300);
		Room.waitLog(m, 5000, ": delete 0 10005");
		assertTrue("deleted", Host.until(5000, () -> list.getAdapter().getCount() == n - 1 && count() == n - 1 && nos(list).get(0).equals("10002")));

		// Id 99 switches to the played list, and the mark is taken before waiting for the played
		// poll.
		Room.find(panel, 99, View.class).performClick();
		m = Room.mark();
		Room.waitLog(m, 5000, ": played |");
		assertTrue(Host.until(3000, () -> !rows(list).isEmpty() && rows(list).get(0) instanceof PlayedItemView));
		String again = nos(list).get(0);
		// Tapping a played row orders that song again, so after switching back with id 98 the
		// count returns to n: one song was deleted and one added.
		Host.tap(rows(list).get(0), 30, 20); Host.run(300);
		Room.waitLog(m, 5000, ": order " + again);
		Room.find(panel, 98, View.class).performClick();
		assertTrue("count follows", Host.until(5000, () -> list.getAdapter() != null && list.getAdapter().getCount() == n && count() == n));

		// Id 97 closes the panel; no float may remain.
		Host.tap(Room.find(panel, 97, IView.class)); Host.run(300);
		assertNull(Host.topFloat());
		pollingStopped();
	}

	/** 歌迷 → 我的最爱：登录、收藏（+、整页、全部）、点收藏的歌、删除、删除失败的提示、返回。 */
	private void collection() throws Exception {
		// Home entry 4 is the fan section, view 6.
		Host.homeEntry(4);
		assertEquals(6, Common.curViewId);
		Host.tap(Room.find(root.getChildAt(0), 2, IView.class)); Host.run(300);
		View login = Panels.panel();
		// "139" plus the clock's last eight digits, zero padded, gives an 11-digit number that
		// changes from run to run. A fresh number has no collection file, so the room reports it
		// missing.
		String tel = "139" + String.format("%08d", System.currentTimeMillis() % 100000000L);
		// After four digits and the confirm key the login panel (17) stays open and no
		// registration number is set.
		type(login, tel.substring(0, 4));
		assertEquals("4 digits are not taken", 17, Panels.arg0());
		assertNull(Common.myColRegNo);
		long m = Room.mark();
		type(login, tel.substring(4));
		assertEquals(7, Panels.arg0());
		String love = "/mnt/vod_800s/collection/love" + tel + ".txt";
		// Local copy of the room's file; the room's path is appended to target/roomdata.
		Path file = Paths.get("target/roomdata" + love);
		Room.waitLog(m, 5000, "read " + love + " -> missing");
		View col = Panels.panel();
		ListView right = Room.all(col, ListView.class).get(0);

		// 已唱列表第一首用“+”收藏
		Room.find(col, 99, View.class).performClick();
		Room.waitLog(Room.mark(), 5000, ": played |");
		Host.run(500);
		String p = nos(right).get(0);
		m = Room.mark();
		Host.tap(Room.find(rows(right).get(0), 1, View.class)); Host.run(300);
		// One record is 65 bytes; the room appends it, then the app reads the file back.
		Room.waitLog(m, 5000, "append " + love + " 65 bytes -> 65", "read " + love);
		assertTrue(Host.until(3000, () -> shown(col).equals(Arrays.asList(p))));
		Panels.toast(R.string.collected, 1000);

		// 已点列表的“整页”：一页 7 首（10002、10003、10006…10010），10011 在下一页
		Room.find(col, 98, View.class).performClick();
		Room.waitLog(Room.mark(), 5000, ": queue |");
		Host.run(500);
		List<String> want = new ArrayList<String>(Arrays.asList(p));
		// Keeps p first and adds the page's songs without duplicates, which is the order the
		// file's records must have.
		for (String s : new String[] {"10002", "10003", "10006", "10007", "10008", "10009", "10010"}) if (!want.contains(s)) want.add(s);
		Host.tap(Room.find(col, 107, IView.class)); Host.run(300);
		assertTrue("page added", Host.until(5000, () -> file(file).equals(want) && Common.tmpSongArrCnt == want.size()));

		// “全部”：队列里的歌都收藏了，各一次
		Host.tap(Room.find(col, 104, IView.class)); Host.run(300);
		Set<String> all = new HashSet<String>(want);
		all.addAll(roomQueue());
		// The file's size must equal the size of the set, so no song is stored twice.
		assertTrue("all added", Host.until(5000, () -> file(file).size() == all.size() && all.equals(new HashSet<String>(file(file)))));
		// The collection page shows at most six items.
		assertTrue(Host.until(3000, () -> Common.tmpSongArrCnt == all.size() && shown(col).size() == Math.min(6, all.size())));

		// 连着点两首收藏的歌（服务还没发出第一首），两首都点到了；删除第一首
		ColItemView first = items(col).get(0);
		String f = shown(col).get(0), g = shown(col).get(1);
		m = Room.mark();
		// Two clicks with no host run between them, so both orders are pending at once and both
		// must reach the room.
		first.performClick();
		items(col).get(1).performClick();
		Room.waitLog(m, 5000, ": order " + f, ": order " + g);
		Host.tap(Room.find(first, 97, IView.class)); Host.run(300);
		Room.waitLog(m, 5000, "replace " + love);
		assertTrue("deleted", Host.until(5000, () -> !file(file).contains(f) && Common.tmpSongArrCnt == all.size() - 1 && !shown(col).contains(f)));

		// 包厢机收不到文件时，删除失败的提示是“删除失败”
		Common.s_server_ip = "127.0.0.1";
		Host.tap(Room.find(items(col).get(0), 97, IView.class)); Host.run(300);
		Panels.toast(R.string.failed_to_delete, 5000);
		Common.s_server_ip = Room.IP;
		assertEquals(all.size() - 1, file(file).size());

		// 已点列表里有曲库没有的歌号：它的“+”什么也不发；再用“下一首”把它从队列里唱掉
		order("99999", 2);
		Room.find(col, 98, View.class).performClick();
		assertTrue(Host.until(5000, () -> !rows(right).isEmpty() && nos(right).get(0).equals("99999")));
		m = Room.mark();
		Host.tap(Room.find(rows(right).get(0), 1, View.class)); Host.run(1000);
		for (String l : Room.since(m)) assertFalse(l, l.contains("append"));
		m = Room.mark();
		Host.tap(Room.find(root, 5, IView.class)); Host.run(300);
		Room.waitLog(m, 5000, ": next");

		Host.tap(Room.find(col, 1, IView.class)); Host.run(300); // 返回
		assertNull(Host.topFloat());
		pollingStopped();
	}

	/** 面板关上后 2 秒轮询停下：最多再问一次，之后不再问。 */
	private static void pollingStopped() {
		// Closing the panel clears the visibility flag.
		assertFalse(Common.ifSelectedVisbile);
		// The first 2.5 seconds allow one last poll; in the next 2.5 seconds none may happen.
		Host.run(2500);
		long m = Room.mark();
		Host.run(2500);
		for (String l : Room.since(m)) assertFalse(l, l.contains(": queue |") || l.contains(": played |"));
	}

	/** 经应用的点歌命令点歌（1 点歌，2 优先），等包厢机收到了再点下一首，队列的次序就是点的次序。 */
	private static void order(String no, int cmd) {
		long m = Room.mark();
		// The song number is passed as its bytes; cmd 1 logs "order" and cmd 2 logs "priority".
		Common.getInstance(null).selectOneSong(no.getBytes(), (byte) cmd);
		Room.waitLog(m, 5000, (cmd == 1 ? ": order " : ": priority ") + no);
	}

	private static void type(View login, String digits) {
		for (char c : digits.toCharArray()) {
			// Digit keys have id digit + 1 ('0' is 1, '9' is 10); id 11 confirms.
			Host.tap(Room.find(login, c - '0' + 1, IView.class)); Host.run(300);
		}
		Host.tap(Room.find(login, 11, IView.class)); Host.run(300);
	}

	private static List<BaseColItemView> rows(ListView list) {
		return Room.all(list, BaseColItemView.class);
	}

	/** 列表各行的歌号。 */
	private static List<String> nos(ListView list) {
		List<String> r = new ArrayList<String>();
		for (BaseColItemView v : rows(list)) r.add(new String((byte[]) Panels.field(v, BaseColItemView.class, "songNo")));
		return r;
	}

	private static List<ColItemView> items(View col) {
		List<ColItemView> r = Room.all(col, ColItemView.class);
		// Hidden items are dropped, so the result is only the current page.
		r.removeIf(v -> v.getVisibility() != View.VISIBLE);
		return r;
	}

	/** 收藏列表当前页显示的歌号（“编号xxxxx”）。 */
	private static List<String> shown(View col) {
		List<String> r = new ArrayList<String>();
		// substring(2) drops the two-character prefix before the number.
		for (ColItemView v : items(col)) r.add(((TextView) Panels.field(v, ColItemView.class, "songNo")).getText().toString().substring(2));
		return r;
	}

	private static boolean hasText(View panel, String s) {
		return Room.all(panel, TextView.class).stream().anyMatch(t -> s.equals(t.getText().toString()));
	}

	/** 底栏上的已点数目。 */
	private static int count() {
		String s = ((TextView) Panels.field(Host.home.get(), HomeActivity.class, "selectedNum")).getText().toString();
		// -1 marks an empty count, which never equals a real size.
		return s.isEmpty() ? -1 : Integer.parseInt(s);
	}

	/** 包厢机上收藏文件里的歌号（65 字节一条）。 */
	private static List<String> file(Path f) {
		List<String> r = new ArrayList<String>();
		try {
			byte[] b = Files.readAllBytes(f);
			// Takes the first 5 bytes of each complete 65-byte record and ignores a partial tail:
			// 130 bytes give two numbers, 100 bytes give one.
			for (int i = 0; i + 65 <= b.length; i += 65) r.add(new String(b, i, 5));
		} catch (java.io.IOException e) {
			// 还没有这个文件
		}
		// Empty while the file does not exist yet.
		return r;
	}

	/** 包厢机日志最后记下的队列。 */
	private static List<String> roomQueue() {
		// Takes the last logged line with " queue [". get() throws if there is none, and the
		// offset 8 is the length of " queue [". The numbers end at "] played".
		String l = Room.since(0).stream().filter(s -> s.contains(" queue [")).reduce((a, b) -> b).get();
		return Arrays.asList(l.substring(l.indexOf(" queue [") + 8, l.indexOf("] played")).split(", "));
	}
}
