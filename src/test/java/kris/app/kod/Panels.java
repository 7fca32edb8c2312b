/*
 * Reflection and window helpers shared by floating-panel tests. field reads a private field and
 * wraps any reflective failure in a RuntimeException. arg0 and panel read the top FloatActivity's
 * intent byte and its BNView content, and toast waits for a given toast text.
 */
package kris.app.kod;

import static org.junit.Assert.assertTrue;

import android.view.View;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowToast;

import kris.app.kod.host.Host;
import kris.app.kod.myview.BNView;

/** 浮动面板测试共用：私有字段、最上面的浮动面板、提示。 */
final class Panels {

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
		// Returns 0 when the extra is missing.
		return Host.topFloat().getIntent().getByteExtra("arg0", (byte) 0);
	}

	/** 最上面的浮动面板（FloatActivity 加到窗口管理器的视图）。 */
	static View panel() {
		return ((BNView) field(Host.topFloat(), FloatActivity.class, "view")).mView;
	}

	/** 等到最新的提示是字符串 id。 */
	static void toast(int id, long ms) {
		// Polls until the latest toast's text equals the resource string, failing once ms have
		// passed.
		assertTrue(Host.until(ms, () -> Host.home.get().getString(id).equals(ShadowToast.getTextOfLatestToast())));
	}
}
