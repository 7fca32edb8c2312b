/*
 * Connects to the room and walks the ranking and feature screens end to end. It covers the home
 * new-songs entry, the ranking carousel's eight card textures and projection set-up, and one
 * board's paging, ordering, closing and dragging. It then taps the feature view's floating items.
 * GL views get a surface through FakeGL.surface, and the Textures shadow collects every bitmap
 * given to GLUtils.texImage2D so card pixels can be checked.
 */
package kris.app.kod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import kris.app.kod.feature.FeatureGLView;
import kris.app.kod.feature.FeatureItem;
import kris.app.kod.host.FakeGL;
import kris.app.kod.host.Host;
import kris.app.kod.host.Room;
import kris.app.kod.myview.IView;
import kris.app.kod.ranking.RankingGLView;
import kris.app.kod.ranking.RankingItem;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

/** 连上替身包厢机后：首页的新歌、排行榜转盘、一个榜单（翻页、点歌、关闭和返回）、特色里的新歌和全部男歌星。 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = RankingFeatureTest.Textures.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RankingFeatureTest {

	static final String ROOM_DIR = "stubs/data/mnt/vod_800s/";

	/** GPU 的替身收下送去当纹理的图。 */
	@Implements(GLUtils.class)
	public static class Textures {
		static final List<Bitmap> got = new ArrayList<Bitmap>();

		@Implementation
		protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
			// A copy is stored so that later changes to the passed bitmap do not alter what the
			// test inspects.
			got.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
		}
	}

	@After
	public void stop() {
		Host.stop();
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) throws Exception {
		// Takes either an object or a Class: for a Class it reads a static field with a null
		// target, otherwise the instance's field. It climbs superclasses until the name is found
		// and rethrows NoSuchFieldException once the topmost class has been searched.
		for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o instanceof Class ? null : o);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) throw e;
			}
		}
	}

	/** 手指在 v 上从 (x, y) 按下，经 moves 的各点（每 dt 毫秒一点）移到最后一点，停 pause 毫秒后抬起。 */
	static void touch(View v, long dt, long pause, float x, float y, float... moves) {
		long t = SystemClock.uptimeMillis();
		// All events share down time t. Each move comes dt after the previous one, and UP comes
		// pause after the last move at the last point, so a small dt gives a fling and a large dt
		// a slow drag. moves are x, y pairs.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		long e = t;
		for (int i = 0; i < moves.length; i += 2) {
			x = moves[i];
			y = moves[i + 1];
			v.dispatchTouchEvent(MotionEvent.obtain(t, e += dt, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, e + pause, MotionEvent.ACTION_UP, x, y, 0));
	}

	static <T extends View> T shown(Class<T> type) {
		return Room.find(Host.home.get().getWindow().getDecorView(), type);
	}

	static String navigation() throws Exception {
		return ((TextView) get(Host.home.get(), "navigation")).getText().toString();
	}

	static void back() {
		Host.home.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.run(300);
	}

	static int records(String file) throws Exception {
		// Room files hold fixed 65-byte records, so the file size divided by 65 is the record
		// count; 1560 bytes gives 24 records.
		return (int) Files.size(Paths.get(ROOM_DIR + file + ".txt")) / 65;
	}

	/** 卡片纹理上第 row 行（从 512x512 图左边的行号处）有没有白字。 */
	static boolean hasRow(Bitmap card, int row) {
		// Row r is looked for in y from 154 + 66r - 28 to 154 + 66r - 1 and x from 12 to 59, so
		// row 0 spans y 126 to 153 and row 5 spans 456 to 483. Any pure white pixel there counts
		// as text.
		for (int y = 154 + row * 66 - 28; y < 154 + row * 66; y++)
			for (int x = 12; x < 60; x++)
				if (card.getPixel(x, y) == 0xFFFFFFFF) return true;
		return false;
	}

	@Test
	public void rankingsBoardAndFeatureNewSongs() throws Exception {
		HomeActivity home = Room.connect();
		assertEquals(1, Common.ktv_mode);

		// 0. 首页的新歌入口：消息 11/10，列表是包厢机新歌榜（pad_NewAddSong）的 5 首
		Host.homeEntry(5);
		assertEquals(2, Common.curViewId);
		assertEquals(11, Common.mMsg.what);
		assertEquals(10, Common.mMsg.arg1);
		assertEquals(5, Common.firResultCnt);
		back();
		assertEquals(1, Common.curViewId);

		// 1. 转盘：8 张卡片，各画出自己排行文件的前几行（最多 6 行）
		Host.homeEntry(2);
		assertEquals(4, Common.curViewId);
		RankingGLView carousel = shown(RankingGLView.class);
		Textures.got.clear();
		FakeGL.surface(carousel);
		// Creating the surface uploads one texture per card, eight in all, in card order, which is
		// why index i matches sigTopFile[i].
		assertEquals(8, Textures.got.size());
		assertEquals("projection reset on each size change", 2, projections(carousel));
		for (int i = 0; i < 8; i++) {
			int rows = Math.min(6, records(Constant.sigTopFile[i]));
			// The last expected row must have text, and when there are fewer than six records the
			// next row must be empty, so a card drawing too few or too many rows fails.
			assertTrue("card " + i, hasRow(Textures.got.get(i), rows - 1) && (rows == 6 || !hasRow(Textures.got.get(i), rows)));
		}
		Host.run(200);
		// 点右边（不在正前方）的总排行卡片：它转到正前方（270 度），打开它的榜单
		Object list = get(carousel, "mRankingView");
		// A point at 88% of the width and 15% of the height lands on the right-hand card; it must
		// turn to the front at 270 degrees and open its board as view 8.
		Host.tap(carousel, 0.88f * carousel.getWidth(), 0.15f * carousel.getHeight());
		assertTrue(Host.until(3000, () -> Common.curViewId == 8));
		assertEquals(270f, (float) get(list, "angle"), 0);
		assertEquals(0, Common.curRankItem);

		// 2. 榜单：24 首歌，每页 11 首；按钮和甩动翻页（两头循环）
		RankingItem board = get(home, "mRankingItem");
		TextView count = get(board, "count");
		ListView rows = get(board, "listView");
		View cover = get(board, "cover");
		assertEquals(home.getString(R.string.rank_total), ((TextView) board.mView.findViewById(R.id.rankname)).getText().toString());
		// 24 songs at 11 per page gives ceil(24 / 11) = 3 pages, shown as 1/3.
		assertEquals("1/3", count.getText().toString());
		// The first record's song name is 20 GBK bytes at offset 7 of top.txt, trimmed, and the
		// first row must show it after "1.".
		String first = new String(Files.readAllBytes(Paths.get(ROOM_DIR + "top.txt")), 7, 20, "GBK").trim();
		assertEquals("1." + first, ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getText().toString());
		// Ids 98 and 99 are the previous and next buttons, and 97, used later, closes the board.
		IView prev = board.mView.findViewById(98), next = board.mView.findViewById(99);
		Host.tap(next, 1, 1);
		Host.run(100);
		assertEquals("2/3", count.getText().toString());
		Host.tap(prev, 1, 1);
		Host.tap(prev, 1, 1);
		Host.run(100);
		// Paging wraps: from 2/3 one previous gives 1/3 and a second gives 3/3.
		assertEquals("3/3", count.getText().toString());
		// Moves of 100 px left every 10 ms with no pause before UP form a left fling, so page 3
		// wraps to 1.
		touch(cover, 10, 0, 400, 100, 300, 100, 200, 100, 100, 100);	// 向左甩：下一页
		Host.run(100);
		assertEquals("1/3", count.getText().toString());
		touch(cover, 10, 0, 100, 100, 200, 100, 300, 100, 400, 100);	// 向右甩：上一页
		Host.run(600);
		assertEquals("3/3", count.getText().toString());
		Host.tap(next, 1, 1);
		Host.tap(next, 1, 1);
		Host.run(600);
		// From 3/3, two nexts wrap through 1/3 to 2/3, the page the order below taps on.
		assertEquals("2/3", count.getText().toString());

		// 点第 3 行（第 14 首）：飞出的行显示这首歌，点歌帧 F2 01 + 歌号到了包厢机
		byte[] top = Files.readAllBytes(Paths.get(ROOM_DIR + "top.txt"));
		// Record 13 is the 14th song, the third row of page 2, and its song number is the first 5
		// bytes of that record.
		String no = new String(top, 13 * 65, 5, StandardCharsets.ISO_8859_1);
		long before = Room.mark();
		View row = rows.getChildAt(2);
		// The tap goes to the cover view over the list, so the row's centre is shifted from list
		// coordinates into the cover's by rows.getTop() - cover.getTop().
		Host.tap(cover, row.getLeft() + 20, row.getTop() + row.getHeight() / 2f + rows.getTop() - cover.getTop());
		Host.run(100);
		// 飞出的行（Robolectric 的动画一次放完，之后它又隐藏）
		View flying = get(home, "mRankItemRow");
		assertTrue(((TextView) ((ViewGroup) flying).getChildAt(0)).getText().toString().startsWith("14."));
		assertTrue("order reached the room", Host.until(3000, () -> Room.since(before).stream().anyMatch(l -> l.contains(" : order " + no))));

		// 关闭按钮回到转盘；拖动转盘（左拖 360 像素转 90 度），点正前方的卡片，再按返回键回到转盘
		Host.tap(board.mView.findViewById(97), 1, 1);
		Host.run(300);
		assertEquals(4, Common.curViewId);
		carousel = shown(RankingGLView.class);
		GLSurfaceView.Renderer r = FakeGL.surface(carousel);
		Host.run(200);
		list = get(carousel, "mRankingView");
		// With 3000 ms between moves the drag is slow enough that release adds no fling; the 360
		// px drag from x 800 to 440 must leave the angle at 270.
		touch(carousel, 3000, 0, 800, 400, 620, 400, 440, 400);	// 慢拖，松手时不甩
		Host.run(100);
		assertEquals(270f, (float) get(list, "angle"), 0.01);
		// One frame is drawn by hand before the front card, at 50% by 70% of the view, is tapped.
		r.onDrawFrame(FakeGL.create());
		Host.tap(carousel, 0.5f * carousel.getWidth(), 0.7f * carousel.getHeight());
		assertTrue(Host.until(3000, () -> Common.curViewId == 8));
		back();
		assertEquals(4, Common.curViewId);
		// 甩动：转盘自己接着转，然后停下
		carousel = shown(RankingGLView.class);
		FakeGL.surface(carousel);
		Host.run(200);
		Object spin = get(carousel, "mRankingView");
		// Fast moves of 100 px every 10 ms leave the carousel spinning after release. The test
		// waits for rotateMode 0 and then requires the angle to differ from its value at release
		// by more than 1 degree.
		touch(carousel, 10, 0, 900, 400, 800, 400, 700, 400, 600, 400);
		float after = get(spin, "angle");
		assertTrue(Host.until(3000, () -> {
			try {
				return (byte) get(spin, "rotateMode") == 0;
			} catch (Exception e) {
				return false;
			}
		}));
		assertNotEquals(after, (float) get(spin, "angle"), 1);
		back();
		assertEquals(1, Common.curViewId);

		// 3. 特色：GL surface 还没有时点它、离开它都无事；新歌（第 7 或第 20 项）列出新歌榜；返回特色后，全部男歌星
		Host.homeEntry(3);
		assertEquals(5, Common.curViewId);
		// This tap and back happen before any FakeGL surface exists and must not throw.
		Host.tap(shown(FeatureGLView.class), 100, 100);
		back();
		assertEquals(1, Common.curViewId);
		Host.homeEntry(3);
		assertEquals(5, Common.curViewId);
		assertEquals(2, projections(shown(FeatureGLView.class)));
		// Either item 6 or item 19 may be on screen; the one tapped chooses the breadcrumb string,
		// feature01 + item.
		int item = tapFeature(6, 19);
		assertEquals(2, Common.curViewId);
		assertEquals(home.getString(R.string.feature_select) + ">" + home.getString(R.string.feature01 + item), navigation());
		assertEquals(records(Constant.sigTopFile[7]), Common.firResultCnt);
		back();
		assertEquals(5, Common.curViewId);
		// Item 8 is the all-male-singers feature, which must list 15 singers.
		tapFeature(8);
		assertEquals(home.getString(R.string.feature_select) + ">" + home.getString(R.string.feature09), navigation());
		assertEquals(15, Common.firResultCnt);
	}

	/** GL 视图的 surface 尺寸变两次（GL 线程的回调）：投影矩阵先复位再设视锥的次数。 */
	static int projections(GLSurfaceView v) throws Exception {
		GLSurfaceView.Renderer r = get(v, "mRenderer");
		List<String> calls = new ArrayList<String>();
		GL10 gl = FakeGL.create(calls);
		r.onSurfaceChanged(gl, 1280, 594);
		r.onSurfaceChanged(gl, 1280, 594);
		// Counts each switch to projection mode that is directly followed by glLoadIdentity and
		// glFrustumf. split with limit -1 keeps trailing empty pieces, so the piece count minus
		// one is the number of matches. Two surface changes should give 2, one per change.
		return String.join(" ", calls).split("mode" + GL10.GL_PROJECTION + " glLoadIdentity glFrustumf", -1).length - 1;
	}

	/**
	 * 在特色视图上点一个飘着的 ids 项：像 GL 线程那样先画一帧（定远近顺序），再照 onTouchEvent 的
	 * 由近到远顺序用 isClicked 找一点使第一个命中的就是它，点下去。返回点中的项。
	 */
	static int tapFeature(int... ids) throws Exception {
		FeatureGLView v = shown(FeatureGLView.class);
		GLSurfaceView.Renderer r = FakeGL.surface(v);
		Object inside = get(v, "mFeatureInside");
		FeatureItem[] items = get(inside, "items");
		// Retries for up to 20 s, running the main thread 100 ms between tries, because the items
		// keep moving and a wanted one may be hidden or off screen.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Host.run(100)) {
			r.onDrawFrame(FakeGL.create());
			int[] z = get(inside.getClass(), "zOrder");
			float sx = 0, sy = 0;
			int n = 0, hit = -1;
			// Samples a 100x100 grid of normalised points at cell centres. The first wanted id hit
			// fixes hit, and after that only points hitting that same item are summed.
			for (float x = 0.005f; x < 1; x += 0.01f)
				for (float y = 0.005f; y < 1; y += 0.01f) {
					int id = first(items, z, x, y);
					if (id >= 0 && (hit < 0 ? java.util.Arrays.stream(ids).anyMatch(k -> k == id) : id == hit)) {
						hit = id;
						sx += x;
						sy += y;
						n++;
					}
				}
			// The centroid is used only when more than 20 points matched and the centroid itself
			// still hits the same item first, so a point falling on another item or in a gap is
			// never tapped.
			if (n > 20 && first(items, z, sx / n, sy / n) == hit) {
				// Normalised coordinates are scaled by the view's size to get touch pixels.
				Host.tap(v, sx / n * v.getWidth(), sy / n * v.getHeight());
				Host.run(300);
				return hit;
			}
		}
		throw new AssertionError("no feature item " + ids[0] + " to tap");
	}

	/** onTouchEvent 的顺序：由近到远，第一个命中的项，没有则 -1。 */
	static int first(FeatureItem[] items, int[] z, float x, float y) {
		// z is scanned from its last index down, which matches onTouchEvent's near-to-far order,
		// so the first match is the item a real touch would hit.
		for (int i = z.length - 1; i >= 0; i--)
			if (items[z[i]].isClicked(x, y)) return z[i];
		return -1;
	}
}
