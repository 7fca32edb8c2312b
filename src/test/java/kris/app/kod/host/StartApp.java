/*
 * Runs HomeActivity under the host for a set number of seconds, reporting Wi-Fi as connected only
 * when wlan0 exists, then saves a screenshot and stops the service. Native graphics mode makes the
 * saved PNG hold real drawn pixels.
 */
package kris.app.kod.host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 启动命令（见 README）：在 1280x720 横屏上以 Robolectric 为宿主运行 HomeActivity
 * start.seconds 秒，打印应用日志，最后把屏幕（主窗口和打开的对话框）存为 target/start.png。
 * 有测试网络的 wlan0 时报告 Wi-Fi 已连接，否则报告未连接。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The time comes from the start.seconds system property, defaulting to 10; for example,
		// -Dstart.seconds=30 runs for 30 000 ms, and a value that is not a number throws
		// NumberFormatException.
		long seconds = Long.parseLong(System.getProperty("start.seconds", "10"));
		boolean wifi = Host.hasWlan0();
		System.out.println("start: Wi-Fi reported " + (wifi ? "connected (wlan0 found)" : "not connected") + ", running " + seconds + " s");
		Host.start(wifi);
		Host.run(seconds * 1000);
		File png = new File("target/start.png");
		Host.screenshot(png);
		System.out.println("start: screen saved to " + png.getAbsolutePath());
		// Stops the service's threads so the JVM can exit after the run.
		Host.stop();
	}
}
