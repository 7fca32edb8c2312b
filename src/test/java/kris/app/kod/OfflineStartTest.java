/*
 * Starts without Wi-Fi and checks the offline path end to end. The logo must redraw identically,
 * and the dialog's negative button leads to offline mode 3 and home view 1 with the menu and 15
 * visible bar buttons. The bundled lists must load 35 songs and 13 singers, and the wake lock must
 * follow the activity through pause/stop and restart/resume. Native graphics mode makes draw()
 * produce real pixels to compare.
 */
package kris.app.kod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import kris.app.kod.home.HomeGLView;
import kris.app.kod.host.Host;
import kris.app.kod.myview.IView;
import kris.app.kod.util.Common;

/**
 * 没有 Wi-Fi 时启动：对话框选“直接进入”，进入离线模式的主菜单，载入自带的歌曲和歌星表。
 * 第一次进入时重画仍是标志图；按 Home 键离开时放开屏幕常亮锁，回来再拿。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineStartTest {

	@After
	public void stop() {
		Host.stop();
	}

	@Test
	public void entersOfflineHomeWithBundledLists() {
		HomeActivity home = Host.start(false);
		View logo = ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
		// The first child is drawn twice into fresh 1280x720 bitmaps and the pixels must be equal,
		// so a redraw before the dialog is answered still shows the logo.
		assertTrue("logo kept when drawn again", draw(logo).sameAs(draw(logo)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals("直接进入", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.run(500);

		assertEquals(3, Common.ktv_mode);
		assertEquals(1, Common.curViewId);
		ViewGroup layout = (ViewGroup) home.findViewById(android.R.id.content);
		layout = (ViewGroup) layout.getChildAt(0);
		int shown = 0;
		boolean menu = false;
		for (int i = 0; i < layout.getChildCount(); i++) {
			View v = layout.getChildAt(i);
			// Only visible IView children count, so hidden bar buttons stay out of the 15.
			if (v instanceof IView && v.getVisibility() == View.VISIBLE) shown++;
			if (v instanceof HomeGLView) menu = true;
		}
		assertEquals("top and bottom bar buttons", 15, shown);
		assertTrue("home menu shown", menu);
		// 样本表：35 首歌、13 位歌星
		assertEquals(35, Common.songArrCnt);
		assertEquals(13, Common.singerArrCnt);

		assertTrue(wakeLock().isHeld());
		// Pause then stop stands for leaving with the Home key; restart, start and resume bring
		// the activity back to the front.
		Host.home.pause().stop();
		assertFalse("released in the background", wakeLock().isHeld());
		Host.home.restart().start().resume();
		assertTrue("held again in front", wakeLock().isHeld());
	}

	private static Bitmap draw(View v) {
		Bitmap b = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	private static PowerManager.WakeLock wakeLock() {
		// wakelock is a static field, which is why the instance passed is null.
		return (PowerManager.WakeLock) Panels.field(null, HomeActivity.class, "wakelock");
	}
}
