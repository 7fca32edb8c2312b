/*
 * Exercises the song-name list offline against the bundled sample songs. The host starts without
 * Wi-Fi, the latest dialog is dismissed, and the first home menu entry is opened. The test then
 * checks the shown titles and page text while using the language strips, the dance filter, the
 * paging controls and the query panel. Steps run in one fixed order, and the expected lists hold
 * only for that order and that sample data.
 */
package kris.app.kod;

import static kris.app.kod.ListUi.key;
import static kris.app.kod.ListUi.pageText;
import static kris.app.kod.ListUi.tap;
import static kris.app.kod.ListUi.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kris.app.kod.host.Host;
import kris.app.kod.host.Room;
import kris.app.kod.util.Common;

/** 离线（自带的 35 首样例歌）：歌名点歌的列表、语种条、舞曲、翻页和查询面板。 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SongListTest {

	/**
	 * Runs after every test, so each test starts with no service or floating panel left over from
	 * the one before.
	 */
	@After
	public void stop() {
		Host.stop();
	}

	/**
	 * The texts of the views with id songname, as ListUi.shown collects them, in the order it
	 * returns.
	 */
	static List<String> songs() {
		return ListUi.shown(R.id.songname);
	}

	static List<String> list(String... s) {
		return Arrays.asList(s);
	}

	/**
	 * Checks the parent's visibility, not the button's own, so a language button counts as hidden
	 * whenever the strip holding it is hidden.
	 */
	static boolean shown(int id) {
		return ((View) view(id).getParent()).getVisibility() == View.VISIBLE;
	}

	@Test
	public void browsesFiltersAndPages() throws Exception {
		Host.start(false);
		// Presses the negative button of the most recent alert dialog, and the test then goes on
		// offline.
		Room.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.run(500);
		// Entry 0 is the top-left cell of the home menu; opening it switches the current view id
		// to 2.
		Host.homeEntry(0);
		assertEquals(2, Common.curViewId);
		// The 35 sample songs at 8 rows a page take 5 pages, since 35 / 8 rounded up is 5.
		assertEquals("1/5", pageText());
		assertEquals(list("月光下的约定", "风", "一路有你", "我们一起唱", "生日的烛光", "长河落日", "笑一笑", "山岭上的红星"), songs());

		// 长语种条：英语；之后类型按钮仍能收起、打开语种条
		tap(R.id.english);
		assertEquals(list("Dance All Night", "Tango Rose", "Blue Morning Sky", "Paper Boats"), songs());
		assertEquals("1/1", pageText());
		// Tapping type after a language was chosen hides the strip, and a second tap shows it
		// again.
		tap(R.id.type);
		assertFalse("type hides the strip after a language", shown(R.id.english));
		tap(R.id.type);
		assertTrue(shown(R.id.english));
		// "其他语种"打开短语种条：俄语
		assertFalse(shown(R.id.russian));
		// The Russian button sits on a second strip, which stays hidden until "other languages" is
		// tapped.
		tap(R.id.otherese);
		assertTrue(shown(R.id.russian));
		tap(R.id.russian);
		assertEquals(list("Белая ночь"), songs());
		// The dance result mixes Chinese and English titles, so it does not keep the Russian
		// filter.
		tap(R.id.dance);
		assertEquals(list("一路有你", "舞曲串烧一号", "夜色迪斯科", "Dance All Night", "Tango Rose", "蓝色华尔兹", "跳吧跳吧", "慢慢摇"), songs());

		// 翻页：下一页按钮、拖动条、滑动
		tap(R.id.all_lang);
		assertEquals("1/5", pageText());
		tap(R.id.nextpage);
		assertEquals("2/5", pageText());
		assertEquals("老街的时光", songs().get(0));
		View bar = view(R.id.progressbar);
		// Drags across the bar from x 10 to 40 in steps of 10, then lifts; the wait lets the page
		// change happen before page 3 is checked.
		ListUi.touch(bar, 0, 0, MotionEvent.ACTION_DOWN, 10, 5);
		for (int x = 20; x <= 40; x += 10) ListUi.touch(bar, 0, 0, MotionEvent.ACTION_MOVE, x, 5);
		ListUi.touch(bar, 0, 0, MotionEvent.ACTION_UP, 40, 5);
		Host.run(200);
		assertEquals("3/5", pageText());
		assertEquals("蓝色华尔兹", songs().get(0));
		// One swipe moves forward exactly one page, here from 3 to 4.
		ListUi.swipe();
		assertEquals("4/5", pageText());
		assertEquals("Paper Boats", songs().get(0));

		// 查询面板：输入框（歌名开头）、笔画、拼音、字数
		EditText et = (EditText) view(R.id.editText1);
		// Focus is set first, so the typed text goes to the query box; the 200 ms run lets the
		// list update to titles that start with it.
		et.requestFocus();
		et.setText("我");
		Host.run(200);
		assertEquals(list("我们一起唱", "我在远方等你回到故乡"), songs());
		// Opening the stroke panel shows all five pages again, so the typed prefix no longer
		// filters the list.
		tap(R.id.stroke);
		for (int s = 1; s <= 5; s++) assertTrue(key(s).isEnabled());
		assertEquals("1/5", pageText());
		// After a first stroke of 3, only keys for strokes that can come next stay enabled: 1 does
		// and 5 does not.
		tap(key(3));
		assertEquals(list("月光下的约定", "风", "我们一起唱", "生日的烛光", "长河落日", "笑一笑", "舞曲串烧一号", "我在远方等你回到故乡"), songs());
		assertTrue(key(1).isEnabled());
		assertFalse("no second stroke 5 after 3", key(5).isEnabled());
		tap(key(8));
		tap(R.id.pinyin);
		// In the pinyin panel a key is enabled only when the next letter can match; after 'w', 'q'
		// turns on and 'w' turns off.
		assertFalse(key('q').isEnabled());
		tap(key('w'));
		assertEquals(list("我们一起唱", "舞曲串烧一号", "我在远方等你回到故乡"), songs());
		assertTrue(key('q').isEnabled());
		assertFalse(key('w').isEnabled());
		tap(key(2));
		tap(R.id.textnum);
		// Filters by title length 2, counting words for Latin and Cyrillic titles and characters
		// for Chinese ones, as the result list shows.
		tap(key('2'));
		assertEquals(list("Tango Rose", "心愿", "Paper Boats", "Pka Chan", "Pelangi Pagi", "Белая ночь"), songs());
		// After key 10, Host.floats must hold no floating panel activity.
		tap(key(10));
		assertEquals(null, Host.topFloat());
	}
}
