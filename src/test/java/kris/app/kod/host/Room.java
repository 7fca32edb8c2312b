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

import org.robolectric.shadows.ShadowAlertDialog;

import kris.app.kod.HomeActivity;
import kris.app.kod.util.Common;

/** 在测试网络上像用户那样连上替身包厢机：搜索、选房间、输入电视上显示的验证码。 */
public final class Room {

	public static final String IP = "10.77.0.2";
	public static final Path CODE_FILE = Paths.get("/tmp/ktvroom/code");

	private Room() {
	}

	/** 包厢机电视上显示的验证码（替身写在文件里），还没有就是 null。 */
	public static String code() {
		try {
			return Files.exists(CODE_FILE) ? new String(Files.readAllBytes(CODE_FILE), StandardCharsets.US_ASCII).trim() : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** 等到房间为新的认领显示了与 old 不同的验证码（上次认领的码还留在文件里），返回它。 */
	public static String newCode(String old) {
		assertTrue("room shows a new code", Host.until(5000, () -> code() != null && !code().equals(old)));
		return code();
	}

	/** 最新的对话框里第一个某类视图。 */
	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) return type.cast(root);
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				T t = find(g.getChildAt(i), type);
				if (t != null) return t;
			}
		}
		return null;
	}

	public static AlertDialog dialog() {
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
		assertTrue("verified", Host.until(5000, () -> Common.ctlRequestDegree == 4 && IP.equals(Common.s_server_ip)));
		AlertDialog ok = dialog();
		assertNotNull(ok);
		ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue("lists read from the room", Host.until(15000, () -> Common.curViewId == 1 && Common.songArrCnt > 0 && Common.singerArrCnt > 0 && !Common.ifFirstEnter));
		Host.run(300);
		return home;
	}
}
