/*
 * Checks that the home menu shows a pressed icon only while a finger is down. Frames are rendered
 * through a proxy GL10 that records glBindTexture ids. The idle frame is compared with one drawn
 * after ACTION_DOWN on entry 2. After ACTION_UP the idle frame must return and view 4 must open.
 * The menu comes from HomeMenuTest's layout after startOffline, and its renderer from
 * FakeGL.surface.
 */
package kris.app.kod;

import static kris.app.kod.HomeMenuTest.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kris.app.kod.home.HomeGLView;
import kris.app.kod.host.FakeGL;
import kris.app.kod.host.Host;
import kris.app.kod.util.Common;

/** 首页菜单的规则：按下的图标只在手指按着时显示。 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HomeMenuPressTest {

	@After
	public void stop() {
		Host.stop();
	}

	/** 手指在第 i 个入口格子的中心做 action（按下或抬起）。 */
	static void touch(View v, int i, int action) {
		// Cell centres of the 3x2 grid: column i % 3 sits at (2c+1)/6 of the width and row i / 3
		// at (2r+1)/4 of the height. For entry 2 on a 600x400 view that gives x = 500, y = 100.
		float x = v.getWidth() * (i % 3 * 2 + 1) / 6f, y = v.getHeight() * (i / 3 * 2 + 1) / 4f;
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** 用记下 glBindTexture 的 GL10 画一帧，返回依次绑定的纹理号。 */
	private static List<Integer> frame(GLSurfaceView.Renderer r) {
		List<Integer> bound = new ArrayList<Integer>();
		// The proxy returns null for every call, which works only because the frame path makes
		// void GL calls; a GL method returning a primitive would fail on unboxing. glBindTexture's
		// second argument is the texture id.
		r.onDrawFrame((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> {
			if (m.getName().equals("glBindTexture")) bound.add((Integer) a[1]);
			return null;
		}));
		return bound;
	}

	/** 按下的图标只在手指按着时换成按下的纹理，抬起后打开入口。 */
	@Test
	public void pressedIconOnlyWhileDown() throws Exception {
		HomeMenuTest.startOffline();
		HomeGLView menu = (HomeGLView) layout.getChildAt(0);
		GLSurfaceView.Renderer r = FakeGL.surface(menu);
		List<Integer> idle = frame(r);
		touch(menu, 2, MotionEvent.ACTION_DOWN);
		List<Integer> down = frame(r);
		// Both frames must bind the same number of textures, and exactly one position may differ.
		// The differing id must be above 0 and absent from the idle frame, which is the pressed
		// icon's texture.
		assertEquals(idle.size(), down.size());
		int changed = 0;
		for (int k = 0; k < idle.size(); k++) {
			if (!idle.get(k).equals(down.get(k))) {
				changed++;
				assertTrue("a texture the idle frame does not show", !idle.contains(down.get(k)) && down.get(k) > 0);
			}
		}
		assertEquals(1, changed);
		touch(menu, 2, MotionEvent.ACTION_UP);
		// ACTION_UP clears the pressed entry before opening it, so the next frame equals the idle
		// one. Entry 2 opens view 2 + 2 = 4 once the main thread runs.
		assertEquals(idle, frame(r));
		Host.run(300);
		assertEquals(4, Common.curViewId);
	}
}
