package kris.app.kod;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.shadows.ShadowToast;

import kris.app.kod.host.Host;
import kris.app.kod.myview.BNView;

/** 浮动面板测试共用：像手指那样点视图、按 id 找视图、读替身包厢机的日志（target/roomunit.log）。 */
final class Panels {

	static final String LOG = "target/roomunit.log";

	/** 手指在 (x, y) 按下再抬起（IView 只认触摸），之后让主线程和发送线程走一拍。 */
	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
		Host.run(300);
	}

	static void tap(View v) {
		tap(v, 2, 2);
	}

	/** root 下面（不含 root）第一个 id 为 id 的 type 视图（深度优先）。 */
	static <T extends View> T find(View root, int id, Class<T> type) {
		for (T t : all(root, type)) {
			if (t.getId() == id && t != root) return t;
		}
		return null;
	}

	/** root 下面所有的 type 视图，深度优先。 */
	static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> r = new ArrayList<T>();
		if (type.isInstance(root)) r.add(type.cast(root));
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) r.addAll(all(g.getChildAt(i), type));
		}
		return r;
	}

	/** 对象的私有字段。 */
	static Object field(Object o, Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 最上面的浮动面板是哪个（FloatActivity 的 arg0）。 */
	static int arg0() {
		return Host.topFloat().getIntent().getByteExtra("arg0", (byte) 0);
	}

	/** 最上面的浮动面板（FloatActivity 加到窗口管理器的视图）。 */
	static View panel() {
		return ((BNView) field(Host.topFloat(), FloatActivity.class, "view")).mView;
	}

	/** 日志现在的长度：此后的行才是这次操作引起的。 */
	static long mark() {
		return new java.io.File(LOG).length();
	}

	static List<String> since(long mark) {
		try {
			byte[] b = Files.readAllBytes(Paths.get(LOG));
			int from = (int) Math.min(mark, b.length);
			return Arrays.asList(new String(b, from, b.length - from, StandardCharsets.UTF_8).split("\n"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 等到自 mark 起的日志里各片段依次出现在（不同的）行里。 */
	static void waitLog(long mark, long ms, String... parts) {
		assertTrue("room log after mark: " + Arrays.toString(parts) + "\n" + String.join("\n", since(mark)), Host.until(ms, () -> {
			int k = 0;
			for (String line : since(mark)) if (k < parts.length && line.contains(parts[k])) k++;
			return k == parts.length;
		}));
	}

	/** 等到最新的提示是字符串 id。 */
	static void toast(int id, long ms) {
		assertTrue(Host.until(ms, () -> Host.home.get().getString(id).equals(ShadowToast.getTextOfLatestToast())));
	}
}
