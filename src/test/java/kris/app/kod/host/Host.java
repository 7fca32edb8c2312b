/*
 * Does the device's part around HomeActivity under Robolectric, keeping static state shared by all
 * helpers. start sets the Wi-Fi state, creates the activity and runs the main looper. step drains
 * intents from the shadow application: it creates SysService once, builds a FloatActivity for each
 * launch intent, and destroys panels that are finishing. run repeats step while moving the looper
 * clock along with real time. until polls a condition through run. Call start before the other
 * helpers and stop after each test.
 */
package kris.app.kod.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import kris.app.kod.FloatActivity;
import kris.app.kod.HomeActivity;
import kris.app.kod.home.HomeGLView;
import kris.app.kod.service.SysService;

/**
 * 宿主：Robolectric 代替 Android 运行 HomeActivity 时，做设备本来自己做的事——
 * 报告 Wi-Fi 状态、创建 activity 启动的 SysService、按发出的 intent 启动 FloatActivity、
 * 让主线程的消息循环运转，并把屏幕画成 PNG。
 */
public final class Host {

	/**
	 * Set by start; homeEntry and screenshot read it, so they need start to have run first.
	 */
	public static ActivityController<HomeActivity> home;
	/**
	 * Open floating panels in launch order, so the last element is the top one.
	 */
	public static final List<ActivityController<FloatActivity>> floats = new ArrayList<ActivityController<FloatActivity>>();
	/**
	 * Built from the first SysService intent only; later start requests are drained and ignored
	 * until stop clears it.
	 */
	public static SysService service;
	private static ServiceController<SysService> serviceController;

	private Host() {
	}

	/** 测试网络（stubs/testnet.sh）在这台机器上建的 wlan0 是否存在。 */
	public static boolean hasWlan0() {
		try {
			return NetworkInterface.getByName("wlan0") != null;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 启动 HomeActivity。wifi 为 true 时应用会搜索房间，只许在测试网络上：没有 wlan0 就失败，
	 * 以免广播到这台机器自己的网络上。
	 */
	public static HomeActivity start(boolean wifi) {
		if (wifi && !hasWlan0()) {
			throw new IllegalStateException("no wlan0: run stubs/testnet.sh up first");
		}
		// Sends the app's android.util.Log output to stdout.
		ShadowLog.stream = System.out;
		setWifi(wifi);
		// 设备上 activity 在 onCreate 里启动的服务，在 onStart 发出的消息之前就已创建
		home = Robolectric.buildActivity(HomeActivity.class).create();
		// step between create and start builds the service from the intent queued during onCreate.
		step();
		home.start().postCreate(null).resume().visible();
		run(300);
		return home.get();
	}

	public static void setWifi(boolean on) {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detail = on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	/** 让主线程运转 ms 毫秒（真实时间），其间做宿主的事。 */
	public static void run(long ms) {
		// The do-while runs at least once even when ms is 0. Each pass sleeps 20 ms and advances
		// the looper 20 ms, so run(300) makes about 15 passes.
		long end = System.currentTimeMillis() + ms;
		do {
			step();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag and returns at once, skipping the final step.
				Thread.currentThread().interrupt();
				return;
			}
			// 主线程的时钟随真实时间走，延迟的消息才会到期
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		} while (System.currentTimeMillis() < end);
		step();
	}

	/** 运转直到 cond 成立，最多 ms 毫秒；返回 cond 最后的值。 */
	public static boolean until(long ms, java.util.function.BooleanSupplier cond) {
		long end = System.currentTimeMillis() + ms;
		// The condition is checked before each 50 ms run. Once the deadline has passed it returns
		// false without checking again, so a wait can overshoot ms by about one run.
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			run(50);
		}
		return true;
	}

	private static void step() {
		// Idling first lets messages posted by the last action queue their service and activity
		// starts before the intent queues are read.
		shadowOf(Looper.getMainLooper()).idle();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Service intents for other classes, or any arriving after the service exists, are
			// taken off the queue and dropped.
			if (service == null && SysService.class.getName().equals(intent.getComponent().getClassName())) {
				serviceController = Robolectric.buildService(SysService.class, intent).create().startCommand(0, 1);
				service = serviceController.get();
			}
		}
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			if (FloatActivity.class.getName().equals(intent.getComponent().getClassName())) {
				// setup takes the new panel through create, start and resume and makes it visible.
				floats.add(Robolectric.buildActivity(FloatActivity.class, intent).setup());
			}
		}
		// Walks backwards so remove(i) never shifts an index still to be visited.
		for (int i = floats.size() - 1; i >= 0; i--) {
			Activity a = floats.get(i).get();
			if (a.isFinishing()) {
				floats.remove(i).pause().stop().destroy();
			}
		}
		// Idles again for messages posted by the lifecycle calls made above.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 结束服务的两个线程（不然 JVM 退不出），关掉所有面板。 */
	public static void stop() {
		if (serviceController != null) {
			serviceController.destroy();
			serviceController = null;
			service = null;
		}
		floats.clear();
	}

	/** 手指在 view 的 (x, y) 按下再抬起（不让主线程走）。 */
	public static void tap(View view, float x, float y) {
		// Both events share down time t, and the up event is dated 50 ms later. Nothing runs the
		// looper here, so callers follow with run.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** 在 view 左上角 (2, 2) 点一下。 */
	public static void tap(View view) {
		tap(view, 2, 2);
	}

	/** 主菜单（3 列 2 行）的第 entry 项：先像 GPU 那样给出 surface，再点格子中心，让主线程走 300 毫秒。 */
	public static void homeEntry(int entry) throws Exception {
		HomeGLView menu = Room.find(home.get().getWindow().getDecorView(), HomeGLView.class);
		FakeGL.surface(menu);
		// Picks the centre of cell entry in a 3x2 grid; for example, entry 4 is column 1, row 1,
		// giving x = 1.5·width/3 and y = 1.5·height/2.
		tap(menu, (entry % 3 + 0.5f) * menu.getWidth() / 3, (entry / 3 + 0.5f) * menu.getHeight() / 2);
		run(300);
	}

	/** 当前最上面的浮动面板 activity，没有则为 null。 */
	public static FloatActivity topFloat() {
		return floats.isEmpty() ? null : floats.get(floats.size() - 1).get();
	}

	/** 所有窗口的根视图，按加入窗口管理器的顺序（activity、对话框、浮动面板）。 */
	@SuppressWarnings("unchecked")
	public static List<View> windows() {
		try {
			// Reads the private view list of the platform's window registry and returns a copy, so
			// later window changes do not alter the caller's loop.
			Class<?> c = Class.forName("android.view.WindowManagerGlobal");
			Object g = c.getMethod("getInstance").invoke(null);
			Field f = c.getDeclaredField("mViews");
			f.setAccessible(true);
			return new ArrayList<View>((List<View>) f.get(g));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 把所有可见窗口按位置画到一张屏幕大小的图上，存为 PNG。 */
	public static Bitmap screenshot(File png) throws Exception {
		View main = home.get().getWindow().getDecorView();
		// An unmeasured decor view reports 0 and falls back to 1280x720.
		int w = main.getWidth() > 0 ? main.getWidth() : 1280, h = main.getHeight() > 0 ? main.getHeight() : 720;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.BLACK);
		for (View v : windows()) {
			// Hidden windows and windows that have not been laid out are skipped.
			if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0) {
				continue;
			}
			int x = 0, y = 0;
			if (v != main && v.getLayoutParams() instanceof WindowManager.LayoutParams) {
				WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
				// 没有 gravity 的窗口居中放置，x、y 是相对中心的偏移；窗口管理器让窗口留在屏幕里
				x = Math.max(0, Math.min(w - v.getWidth(), (w - v.getWidth()) / 2 + lp.x));
				y = Math.max(0, Math.min(h - v.getHeight(), (h - v.getHeight()) / 2 + lp.y));
			}
			canvas.save();
			canvas.translate(x, y);
			v.draw(canvas);
			canvas.restore();
		}
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return bmp;
	}
}
