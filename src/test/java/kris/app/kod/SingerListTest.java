/*
 * Browses the singer list offline with the 13 built-in singers. After dismissing the startup
 * dialog it checks paging, the area buttons, stroke and pinyin filters, and opening a singer's
 * songs and going back. singers() returns the shown names. silhouettes() turns each visible icon
 * into a letter by comparing it with the three static placeholder bitmaps in SingerItemView. Taps
 * carry state from step to step, so the pinyin filter is still in place when the first singer is
 * opened and again after Back.
 */
package kris.app.kod;

import static kris.app.kod.ListUi.key;
import static kris.app.kod.ListUi.pageText;
import static kris.app.kod.ListUi.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kris.app.kod.host.Host;
import kris.app.kod.host.Room;
import kris.app.kod.singer_song.SingerItemView;
import kris.app.kod.util.Common;

/** 离线（自带的 13 位样例歌星，没有 singer.img）：歌星点歌的地区、翻页、剪影、笔画和拼音、点歌星看歌、返回。 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SingerListTest {

	@After
	public void stop() {
		Host.stop();
	}

	static List<String> singers() {
		return ListUi.shown(R.id.singer_name);
	}

	static Bitmap placeholder(String name) throws Exception {
		// These are static fields, read with f.get(null).
		Field f = SingerItemView.class.getDeclaredField(name);
		f.setAccessible(true);
		return (Bitmap) f.get(null);
	}

	/** 当前页每位歌星的头像：m 男、f 女、b 组合的剪影，? 其他图。 */
	static String silhouettes() throws Exception {
		String s = "";
		for (View item : ListUi.items()) {
			if (item.getVisibility() != View.VISIBLE) continue;
			Bitmap b = ((BitmapDrawable) ((ImageView) item.findViewById(R.id.singer_icon)).getDrawable()).getBitmap();
			// A reference comparison: only the same Bitmap instance as a placeholder matches, and
			// any other image gives "?".
			s += b == placeholder("bmMale") ? "m" : b == placeholder("bmFemale") ? "f" : b == placeholder("bmBand") ? "b" : "?";
		}
		return s;
	}

	@Test
	public void browsesAreasFiltersAndOpensSongs() throws Exception {
		Host.start(false);
		Room.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.run(500);
		Host.homeEntry(1);
		assertEquals(3, Common.curViewId);
		assertEquals("1/2", pageText());
		// Twelve singers fill page 1, and the thirteenth is alone on page 2.
		assertEquals("mmffmfmfmffb", silhouettes());
		tap(R.id.nextpage);
		assertEquals("2/2", pageText());
		assertEquals(Arrays.asList("高原组合"), singers());

		// 8 个地区按钮；剪影属于显示的那位歌星
		String[] areas = { "林远航 马志远", "苏晓晴 文心怡", "陈家乐 吴天佑", "何美琪 叶小芸", "Jack Hill", "Lily Moon 中村梨花", "星光乐队 高原组合" };
		String[] looks = { "mm", "ff", "mm", "ff", "m", "ff", "bb" };
		for (int i = 0; i < areas.length; i++) {
			// Area button ids are consecutive from singer_area1; the seven checked here each show
			// their own singers, and area 8 shows all 12 on the first of two pages.
			tap(R.id.singer_area1 + i);
			assertEquals(areas[i], String.join(" ", singers()));
			assertEquals(areas[i], looks[i], silhouettes());
		}
		tap(R.id.singer_area8);
		assertEquals(12, singers().size());
		assertEquals("1/2", pageText());

		// 笔画（首笔丨）和拼音（w）
		tap(R.id.stroke);
		tap(key(2));
		assertEquals(Arrays.asList("吴天佑", "叶小芸", "中村梨花", "星光乐队"), singers());
		assertEquals("mffb", silhouettes());
		tap(key(8));
		tap(R.id.pinyin);
		tap(key('w'));
		assertEquals(Arrays.asList("文心怡", "吴天佑"), singers());
		assertEquals("fm", silhouettes());
		tap(key(2));

		// 点歌星：列出他的歌；返回回到歌星
		tap(ListUi.items().get(0).findViewById(R.id.singer_icon));
		assertEquals(2, Common.curViewId);
		assertEquals(Arrays.asList("心愿", "我在远方等你回到故乡"), SongListTest.songs());
		// Back is sent as a key code with a null event; the singer view returns with the same
		// filtered names and with the area buttons showing.
		Host.home.get().onKeyDown(KeyEvent.KEYCODE_BACK, null);
		Host.run(300);
		assertEquals(3, Common.curViewId);
		assertEquals(Arrays.asList("文心怡", "吴天佑"), singers());
		assertTrue(ListUi.view(R.id.singer_area1).isShown());
	}
}
