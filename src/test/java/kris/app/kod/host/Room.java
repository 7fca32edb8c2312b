package kris.app.kod.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.shadows.ShadowAlertDialog;

import kris.app.kod.HomeActivity;
import kris.app.kod.util.Common;

/** 在测试网络上像用户那样连上替身包厢机：搜索、选房间、输入电视上显示的验证码。 */
public final class Room {

	/**
	 * The address the room list must show as the first radio button.
	 */
	public static final String IP = "10.77.0.2";
	public static final Path CODE_FILE = Paths.get("/tmp/ktvroom/code");
	/** 替身包厢机的日志，一个请求一行。 */
	public static final Path LOG = Paths.get("target/roomunit.log");

	private Room() {
	}

	/** 包厢机电视上显示的验证码（替身写在文件里），还没有就是 null。 */
	public static String code() {
		try {
			// A missing file or a failed read both give null, and trim drops the trailing newline.
			return Files.exists(CODE_FILE) ? new String(Files.readAllBytes(CODE_FILE), StandardCharsets.US_ASCII).trim() : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** 等到房间为新的认领显示了与 old 不同的验证码（上次认领的码还留在文件里），返回它。 */
	public static String newCode(String old) {
		// The file outlives earlier claims, so only a value different from old counts; without one
		// within 5 s the assertion fails.
		assertTrue("room shows a new code", Host.until(5000, () -> code() != null && !code().equals(old)));
		return code();
	}

	/** root 下面（含 root）第一个 type 视图（深度优先），没有则为 null。 */
	public static <T extends View> T find(View root, Class<T> type) {
		List<T> r = all(root, type);
		return r.isEmpty() ? null : r.get(0);
	}

	/** root 下面（不含 root）第一个 id 为 id 的 type 视图（深度优先）。 */
	public static <T extends View> T find(View root, int id, Class<T> type) {
		// Matches are taken in depth-first order, and the root is skipped even if it matches.
		for (T t : all(root, type)) {
			if (t.getId() == id && t != root) return t;
		}
		return null;
	}

	/** root 下面所有的 type 视图，深度优先。 */
	public static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> r = new ArrayList<T>();
		if (type.isInstance(root)) r.add(type.cast(root));
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			// Pre-order: a parent comes before its children, and children come in index order.
			for (int i = 0; i < g.getChildCount(); i++) r.addAll(all(g.getChildAt(i), type));
		}
		return r;
	}

	/** 替身日志现在的长度：此后的行才是这次操作引起的。 */
	public static long mark() {
		// A byte offset into the log; File.length gives 0 when the file does not exist.
		return LOG.toFile().length();
	}

	/** 替身日志自 mark 起的各行。 */
	public static List<String> since(long mark) {
		try {
			byte[] b = Files.readAllBytes(LOG);
			// If the log is now shorter than mark, reading starts at its end and the result is one
			// empty string.
			int from = (int) Math.min(mark, b.length);
			return Arrays.asList(new String(b, from, b.length - from, StandardCharsets.UTF_8).split("\n"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 等到自 mark 起的日志里各片段依次出现在（不同的）行里。 */
	public static void waitLog(long mark, long ms, String... parts) {
		assertTrue("room log after mark: " + Arrays.toString(parts) + "\n" + String.join("\n", since(mark)), Host.until(ms, () -> {
			int k = 0;
			// Greedy and in order: each line can advance past at most one part, so parts found on
			// the same line need separate lines to all match.
			for (String line : since(mark)) if (k < parts.length && line.contains(parts[k])) k++;
			return k == parts.length;
		}));
	}

	public static AlertDialog dialog() {
		// The most recently created alert dialog, which may already be dismissed; waitDialogWith
		// also checks that it is showing.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** 等到最新的对话框正在显示且含有某类视图。 */
	public static AlertDialog waitDialogWith(Class<? extends View> type, long ms) {
		assertTrue("dialog with " + type.getSimpleName(), Host.until(ms,
				() -> dialog() != null && dialog().isShowing() && find(dialog().getWindow().getDecorView(), type) != null));
		return dialog();
	}

	/** 房间列表里选第一个房间（替身），按“确定”。 */
	public static void chooseRoom() {
		// Allows 20 s because the room search runs over the network before the list appears.
		AlertDialog d = waitDialogWith(RadioButton.class, 20000);
		RadioButton rb = find(d.getWindow().getDecorView(), RadioButton.class);
		assertEquals(IP, rb.getText().toString());
		rb.performClick();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(100);
	}

	/** 在验证码对话框里输入 code，按“发送”。 */
	public static void sendCode(String code) {
		AlertDialog d = waitDialogWith(EditText.class, 5000);
		find(d.getWindow().getDecorView(), EditText.class).setText(code);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(100);
	}

	/** 从启动到主菜单：搜索、选房间、输入替身显示的验证码、确认成功，歌曲表从包厢机读来。 */
	public static HomeActivity connect() {
		HomeActivity home = Host.start(true);
		String old = code();
		chooseRoom();
		sendCode(newCode(old));
		// Waits until the app's shared state has ctlRequestDegree 4 and the unit's address as the
		// server.
		assertTrue("verified", Host.until(5000, () -> Common.ctlRequestDegree == 4 && IP.equals(Common.s_server_ip)));
		AlertDialog ok = dialog();
		assertNotNull(ok);
		// The newest dialog after verification is confirmed with its positive button.
		ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Up to 15 s for the lists, because the song and singer tables are read from the unit.
		assertTrue("lists read from the room", Host.until(15000, () -> Common.curViewId == 1 && Common.songArrCnt > 0 && Common.singerArrCnt > 0 && !Common.ifFirstEnter));
		Host.run(300);
		return home;
	}
}
