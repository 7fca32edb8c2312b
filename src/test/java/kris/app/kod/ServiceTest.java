/*
 * Walks through the service panel (top-bar id 12) once connected: reload song data, search again,
 * download singer portraits, change the background, then reload while the service is stopped and
 * restart. service() opens the panel and taps one of its buttons. The steps share state. The 35
 * songs reloaded first must still be there after Host.stop(). The background chosen before the
 * restart must be the one the new activity draws.
 */
package kris.app.kod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kris.app.kod.host.Host;
import kris.app.kod.host.Room;
import kris.app.kod.myview.IView;
import kris.app.kod.myview.MAbsoluteLayout;
import kris.app.kod.util.Common;

/** 顶栏“服务”(id 12)：更新歌曲数据（服务不在时不清表）、换背景（重启后仍在）、重新搜索房间、下载歌手头像。 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ServiceTest {

	@After
	public void stop() {
		Host.stop();
	}

	private static MAbsoluteLayout root(HomeActivity home) {
		return (MAbsoluteLayout) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** 打开服务面板，点其中的按钮 id。 */
	private static void service(HomeActivity home, int id) {
		Host.tap(Room.find(root(home), 12, IView.class)); Host.run(300);
		Host.tap(Room.find(Panels.panel(), id, IView.class)); Host.run(300);
	}

	@Test
	public void servicePanel() throws Exception {
		HomeActivity home = Room.connect();

		// 更新歌曲数据：表清空后从包厢机重读
		long m = Room.mark();
		service(home, 1);
		Room.waitLog(m, 15000, "read /mnt/vod_800s/pad_song_s100.txt", "read /mnt/vod_800s/pad_singer_s100.txt", "NewAddSong");
		// 35 songs and 13 singers are what the room serves.
		assertTrue("lists read again", Host.until(5000, () -> Common.songArrCnt == 35 && Common.singerArrCnt == 13));
		Panels.toast(R.string.finished_to_update_songfile, 3000);

		// 重新搜索房间：只有当前这一间，回到控制阶段
		m = Room.mark();
		service(home, 4);
		Room.waitLog(m, 10000, ": search"); // 先在 10003 口等网络服务器 5 秒
		// Up to 20 seconds for the "no other rooms" toast; afterwards the request degree is 4 and
		// the server address is unchanged.
		Panels.toast(R.string.no_other_rooms, 20000);
		assertEquals(4, Common.ctlRequestDegree);
		assertEquals(Room.IP, Common.s_server_ip);

		// 下载歌手头像：确认后从包厢机读 singer.img，歌星表显示头像
		m = Room.mark();
		service(home, 5);
		// Downloading asks first; the positive button confirms.
		Room.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Room.waitLog(m, 5000, "read /mnt/vod_800s/singer.img");
		Panels.toast(R.string.success_dl_singerData, 5000);
		Host.homeEntry(1);
		assertEquals(3, Common.curViewId);
		// Singer portraits appear as an ImageView with id 4 in the singer view (curViewId 3).
		assertTrue("portraits shown", Host.until(5000, () -> Room.find(root(home), 4, ImageView.class) != null));

		// 换背景：点第 3 张缩略图，主界面背景随之改变；设置存在 setting_info 里，重启后仍用它
		assertEquals(0, bgId(home));
		service(home, 3);
		assertEquals(18, Panels.arg0());
		// Child id 2 is the third thumbnail, which sets bg_id to 2.
		Room.find(Panels.panel(), 2, LinearLayout.class).performClick();
		Host.run(300);
		assertEquals(2, bgId(home));
		assertEquals(2, home.getSharedPreferences("setting_info", 0).getInt("bg_id", -1));

		// 服务不在运行（被系统停了）时更新歌曲数据：提示尚未绑定包厢，歌曲表还在
		Host.stop();
		service(home, 1);
		Panels.toast(R.string.have_not_band_to_room, 3000);
		assertEquals(35, Common.songArrCnt);
		Host.stop();
		// A fresh start without connecting; its dialog's negative button dismisses it before the
		// background is checked.
		HomeActivity again = Host.start(false);
		Room.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.run(500);
		assertEquals(2, bgId(again));
	}

	/** 画一次主界面（背景在 dispatchDraw 里按设置载入），返回画的是 assets/bg 的第几张。 */
	private static int bgId(HomeActivity home) {
		MAbsoluteLayout l = root(home);
		// Drawing once into a 1280x720 bitmap runs dispatchDraw, which loads the background from
		// the setting; bg_id is read afterwards.
		l.draw(new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)));
		return (Integer) Panels.field(l, MAbsoluteLayout.class, "bg_id");
	}
}
