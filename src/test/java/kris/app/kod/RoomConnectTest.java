/*
 * Runs the app through one connection to the room machine in the order a user would: search, claim
 * with a verification code, bottom-bar status and commands, then a new server address typed after
 * the menu key. Each check compares what the activity shows, or stores in Common, with lines the
 * room logged after a mark from Room.mark(). That way the helpers see only this test's traffic.
 * bar() reads the bottom bar by reflection, and room() rewrites the room's last logged status into
 * the same string, so barShowsRoom() is a plain equality. The @After method stops the host after
 * each test.
 */
package kris.app.kod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kris.app.kod.host.Host;
import kris.app.kod.host.Room;
import kris.app.kod.myview.IView;
import kris.app.kod.util.Common;

/**
 * 单机版包厢机（替身，stubs/testnet.sh up）：搜索、认领和验证、底栏的状态和命令、菜单键输入服务器地址，
 * 一次连接里按用户的顺序做完。替身的日志（target/roomunit.log）说明什么到了房间。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class RoomConnectTest {

	/**
	 * Matches a logged status such as "| play 1 mute 0 vocal 2 volume 12 queue [10002, 10003]".
	 * Group 1 keeps the play, mute, vocal and volume part as logged, and group 2 is the queue
	 * contents between the brackets, which may be empty.
	 */
	static final Pattern STATE = Pattern.compile("\\| (play \\d mute \\d vocal \\d volume \\d+) queue \\[([^\\]]*)\\]");
	private HomeActivity home;
	/**
	 * Log position taken when the first test starts; room() reads only lines logged after it.
	 */
	private long mark;

	@After
	public void stop() {
		Host.stop();
	}

	/** 本测试开始后替身记下的日志。 */
	static String log(long from) {
		// Joins the lines into one string so that a pattern or contains() can search across all of
		// them.
		return String.join("\n", Room.since(from));
	}

	/** 替身最后一行记下的状态，写成 bar() 的样子。 */
	private String room() {
		Matcher m = STATE.matcher(log(mark));
		String s = null;
		while (m.find()) s = m.group(1) + " queue " + (m.group(2).isEmpty() ? 0 : m.group(2).split(", ").length);
		// Null when the room has logged no status yet; callers check for this before comparing.
		return s;
	}

	/** 底栏所示：播放/暂停、静音、原唱/伴唱/导唱的图标，音量和已点歌数。 */
	private String bar() throws Exception {
		// Fixed positions in mIViews: 7 is play/pause, 8 is mute and 10 is the vocal mode, each
		// judged by the drawable held in drawId1.
		IView[] v = get(home, "mIViews");
		int vocal = get(v[10], "drawId1");
		// Encodes each icon as a digit, in the same form as the log. The pause icon means playing
		// (1), the mute icon means muted (1), and vocal is 1 for original, 2 for accompany and 3
		// for anything else.
		return "play " + ((Integer) get(v[7], "drawId1") == R.drawable.pause ? 1 : 0)
				+ " mute " + ((Integer) get(v[8], "drawId1") == R.drawable.mute ? 1 : 0)
				+ " vocal " + (vocal == R.drawable.original ? 1 : vocal == R.drawable.accompany ? 2 : 3)
				+ " volume " + ((TextView) get(home, "volumeNum")).getText()
				+ " queue " + ((TextView) get(home, "selectedNum")).getText();
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	private boolean barShowsRoom() {
		// A reflection failure, or a null room() status, counts as no match, so Host.until keeps
		// polling instead of failing.
		try {
			return bar().equals(room());
		} catch (Exception e) {
			return false;
		}
	}

	/** 像手指那样按下、抬起底栏的某个按钮。 */
	private void press(int id) throws Exception {
		// Every button whose id matches gets a tap at (1, 1) inside its bounds.
		for (IView v : (IView[]) get(home, "mIViews")) {
			if (v.getId() == id) {
				Host.tap(v, 1, 1);
			}
		}
	}

	/** 菜单键，输入服务器地址，按“保存”。 */
	private void typeServer(String ip) {
		// A menu key down alone opens the server-address dialog, found by waiting up to 2 seconds
		// for a dialog holding an EditText.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		AlertDialog d = Room.waitDialogWith(EditText.class, 2000);
		assertEquals(home.getString(R.string.input_server_ip), shadowOf(d).getMessage().toString());
		Room.find(d.getWindow().getDecorView(), EditText.class).setText(ip);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the host for 100 ms so that the save click's toast or new verification request has
		// happened before the caller checks.
		Host.run(100);
	}

	/** 等到验证成功的对话框，按“确定”。 */
	private void verifiedAt(String ip) {
		// Waits up to 5 seconds for the success message, then requires the stored server address
		// to be the one just verified before pressing OK.
		assertTrue("verified", Host.until(5000, () -> Room.dialog().isShowing()
				&& home.getString(R.string.success_to_verify).equals(String.valueOf(shadowOf(Room.dialog()).getMessage()))));
		assertEquals(ip, Common.s_server_ip);
		Room.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void findVerifyControlAndChangeServer() throws Exception {
		// Marking before start lets the startup search appear in log(mark).
		mark = Room.mark();
		// Code in force before this run; it is passed later to Room.newCode.
		String old = Room.code();
		home = Host.start(true);
		// 1. 搜索中的对话框，然后是列出替身的房间列表
		ProgressDialog searching = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(searching.isShowing());
		assertEquals(home.getString(R.string.searching_rooms), shadowOf(searching).getMessage().toString());
		// A dialog with radio buttons is the room list; the search may take up to 20 seconds.
		AlertDialog rooms = Room.waitDialogWith(RadioButton.class, 20000);
		assertEquals("(单机版)", ((TextView) rooms.findViewById(R.id.title_ktv_mode)).getText().toString());
		assertTrue(log(mark).contains("search -> room"));

		// 2. 认领：4 位的码要求重输，错的 5 位码被房间拒绝，电视上的码通过，然后主菜单，表从房间读来
		Room.chooseRoom();
		String code = Room.newCode(old);
		// A 4-digit code is turned back by the app itself with a length error and a new input
		// dialog.
		Room.sendCode("1234");
		assertEquals(home.getString(R.string.error_verification_length), shadowOf(Room.waitDialogWith(EditText.class, 2000)).getTitle().toString());
		// Picks a 5-digit code that is not the real one: 12345, unless the real code is 12345, in
		// which case 54321.
		String wrong = code.equals("12345") ? "54321" : "12345";
		Room.sendCode(wrong);
		assertTrue(Host.until(5000, () -> Room.dialog().isShowing()
				&& home.getString(R.string.error_verification).equals(shadowOf(Room.dialog()).getTitle().toString())));
		// The refusal must appear in the room's log, not just in the app's error dialog.
		assertTrue(log(mark).contains("code " + wrong + " refused"));
		Room.sendCode(code);
		verifiedAt(Room.IP);
		// The lists count as read when the main menu is showing (curViewId 1), both song and
		// singer arrays are non-empty and the first-entry flag is cleared, allowing up to 15
		// seconds.
		assertTrue("lists read", Host.until(15000, () -> Common.curViewId == 1 && Common.songArrCnt > 0 && Common.singerArrCnt > 0 && !Common.ifFirstEnter));
		Host.run(300);
		assertEquals(home.getString(R.string.finished_to_update_songfile), ShadowToast.getTextOfLatestToast());
		String reads = log(mark);
		// All ten files must have been read from /mnt/vod_800s at the verified address: the song
		// and singer lists, seven ranking files and the new-song file.
		for (String f : new String[] {"pad_song_s100", "pad_singer_s100", "top", "top1", "top2", "top3", "top4", "top5", "top6", "pad_NewAddSong"}) {
			assertTrue(f, reads.contains("to " + Room.IP + " read /mnt/vod_800s/" + f + ".txt -> "));
		}
		// All eight ranking flags must be set after the reads.
		for (int i = 0; i < 8; i++) assertTrue("ranking " + i, Common.isTopUpdate[i]);
		// No progress dialog may still be showing once loading is over.
		for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse("progress dialog left", d instanceof ProgressDialog && d.isShowing());

		// 3. 底栏跟着房间的状态回答；点一首歌，已点数跟着变
		assertTrue("bar shows the room's status", Host.until(5000, () -> room() != null && barShowsRoom()));
		String before = room();
		// Orders the first song through the app's own command (type 1); the room's status must
		// change and the bar must catch up.
		Common.getInstance(null).selectOneSong(Common.songArr, (byte) 1);
		assertTrue("queued count", Host.until(5000, () -> !before.equals(room()) && barShowsRoom()));

		// 4. 底栏命令到达房间、改变它的状态，底栏随后显示新状态
		Object[][] cmds = {{1, "vocal \\w+"}, {4, "(un)?mute"}, {6, "(pause|play)"}, {5, "next"}, {6, "pause"}, {7, "resume"}, {9, "volume up"}, {10, "volume down"}};
		for (Object[] c : cmds) {
			String was = room();
			// A fresh mark per command stops a line from an earlier command from satisfying the
			// wait.
			long at = Room.mark();
			press((Integer) c[0]);
			assertTrue(c[1] + " reached the room", Host.until(3000, () -> Pattern.compile(" : " + c[1] + " \\|").matcher(log(at)).find()));
			// The room's status must differ from before, so a command that arrives but changes
			// nothing fails here.
			assertNotEquals(c[1] + " changed the room", was, room());
			assertTrue(c[1] + " shown: " + room(), Host.until(5000, this::barShowsRoom));
		}

		// 5. 菜单键：错的地址只提示；新地址要求重输验证码，连上它，表从它读来
		typeServer("10.77.0");
		assertEquals(home.getString(R.string.ip_format_err), ShadowToast.getTextOfLatestToast());
		assertEquals(Room.IP, Common.s_server_ip);
		// A new code is needed for the new address, so the current one is saved again and a mark
		// taken before typing it.
		old = Room.code();
		long at = Room.mark();
		typeServer("10.77.0.3");
		Room.sendCode(Room.newCode(old));
		verifiedAt("10.77.0.3");
		// The new-song file, the last in the list above, must be read from the new address within
		// 15 seconds.
		assertTrue("lists read again", Host.until(15000, () -> log(at).contains("to 10.77.0.3 read /mnt/vod_800s/pad_NewAddSong.txt")));
	}

	/** 接收口 7013 被别的程序占着：服务的线程不因此死掉，搜不到回答，是“找不到包厢”的对话框（可离线进入）。 */
	@Test
	public void receivePortTaken() throws Exception {
		// Collects uncaught exceptions from any thread while the port is taken.
		List<Throwable> died = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> died.add(e));
		// Binding UDP port 7013 first keeps the app from binding it; try-with-resources frees it
		// after the checks.
		try (DatagramSocket taken = new DatagramSocket(7013)) {
			home = Host.start(true);
			assertTrue(Host.until(10000, () -> Room.dialog() != null && Room.dialog().isShowing()
					&& home.getString(R.string.cannot_find_rooms).equals(String.valueOf(shadowOf(Room.dialog()).getMessage()))));
			// died.toString() becomes the failure message, so any exception that escaped is shown.
			assertTrue(died.toString(), died.isEmpty());
		} finally {
			// The previous handler is put back even when an assertion fails.
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
	}
}
