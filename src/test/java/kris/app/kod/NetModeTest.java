/*
 * Runs the app against a network server brought up by stubs/testnet.sh with --net before the test,
 * and restored by a plain "up" afterwards. Room.connect must then reach mode 2 with n_server_ip
 * equal to the room address. Log 0 must show the song, singer, two total-ranking and new-song
 * files read over TCP port 10000.
 */
package kris.app.kod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kris.app.kod.host.Host;
import kris.app.kod.host.Room;
import kris.app.kod.util.Common;

/** 网络版：替身兼做网络服务器（testnet.sh up --net），应用找到它，歌曲表从它的 10000 端口读来。 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class NetModeTest {

	static void testnet(String... args) throws Exception {
		// Builds "bash stubs/testnet.sh up" followed by args. inheritIO sends the script's output
		// to the test log, and a non-zero exit fails setup or teardown.
		String[] cmd = new String[args.length + 3];
		cmd[0] = "bash";
		cmd[1] = "stubs/testnet.sh";
		cmd[2] = "up";
		System.arraycopy(args, 0, cmd, 3, args.length);
		assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
	}

	@Before
	public void netServer() throws Exception {
		testnet("--net");
	}

	@After
	public void standardRoom() throws Exception {
		Host.stop();
		testnet();
	}

	@Test
	public void findsNetServerAndReadsListsFromIt() throws Exception {
		Room.connect();
		assertEquals(2, Common.ktv_mode);
		assertEquals(Room.IP, Common.n_server_ip);
		String log = RoomConnectTest.log(0);
		for (String f : new String[] {"data/song65", "data/singertop", "totaltop0", "totaltop6", "new_add_song"}) {
			assertTrue(f, log.contains("tcp 10000 10.77.0.1 to " + Room.IP + " read vod/" + f + ".txt -> "));
		}
	}
}
