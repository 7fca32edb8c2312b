// A stand-in for the KTV room unit (a device: the player that drives the room's TV, sound and
// lights), for tests and runs of the app. It answers the app's UDP protocol (port 7603, replies to
// the sender's port 7013) from its own state, and serves the room's files from a data folder over
// TCP (port 7779; with --net also as the net server: beacon to UDP 10003 and files on TCP 10000).
// Plain Java 17, standard library only. Run from the repo root:
//   java stubs/RoomUnit.java [--net] [--data DIR]
// The code the room's TV would show is printed ("code NNNNN") and written to /tmp/ktvroom/code.
// Each request is printed as one line on stdout.

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public class RoomUnit {
	static final int CMD_PORT = 7603, APP_PORT = 7013, FILE_PORT = 7779, NET_FILE_PORT = 10000, BEACON_PORT = 10003;
	static Path dataDir = Paths.get("stubs/data");
	static Path codeFile = Paths.get("/tmp/ktvroom/code");
	static boolean netMode;
	static volatile InetAddress lastApp;
	static final Random rnd = new Random();

	// The room's state.
	static String code;					// shown on the TV after a claim; null before
	static int play = 1, mute = 0, vocal = 1, volume = 20;
	static final List<String> queue = new ArrayList<>(), played = new ArrayList<>();
	static final Map<String, String> other = new TreeMap<>();	// lights, scenes, sound: last value
	static final Map<Integer, String> NAMES = new HashMap<>();
	static {
		String t = "04 effect cheers,05 effect hooting,06 effect hurray,20 light dynamic,21 light gentle,"
				+ "22 light bright,23 light standard,25 light auto,26 light off,30 scene meeting,31 scene site,"
				+ "32 scene mahjong,33 scene road,34 scene station,35 scene exit,66 key up,67 key down,68 key reset,"
				+ "86 key up,87 key down,88 key reset";
		for (String s : t.split(",")) NAMES.put(Integer.parseInt(s.substring(0, 2), 16), s.substring(3));
		// Up/down pairs: even code raises the level, odd code lowers it.
		String p = "60 bbe-volume,62 bbe-treble,64 bbe-bass,6a mic-volume,6c mic-treble,6e mic-bass,70 mic-echo,"
				+ "72 mic-delay,80 amp-volume,8a spk-8a,8c spk-8c,8e spk-8e,90 spk-90";
		for (String s : p.split(",")) {
			int c = Integer.parseInt(s.substring(0, 2), 16);
			NAMES.put(c, "level " + s.substring(3) + " +1");
			NAMES.put(c + 1, "level " + s.substring(3) + " -1");
		}
	}

	public static void main(String[] args) throws Exception {
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
			case "--net": netMode = true; break;
			case "--data": dataDir = Paths.get(args[++i]); break;
			default: System.err.println("usage: java stubs/RoomUnit.java [--net] [--data DIR]"); System.exit(2);
			}
		}
		Files.deleteIfExists(codeFile);
		DatagramSocket udp = new DatagramSocket(null);
		udp.setReuseAddress(true);
		udp.bind(new InetSocketAddress(CMD_PORT));
		udp.setBroadcast(true);
		startFileServer(FILE_PORT);
		if (netMode) {
			startFileServer(NET_FILE_PORT);
			startBeacon();
		}
		log("ready udp " + CMD_PORT + " tcp " + FILE_PORT + (netMode ? " net tcp " + NET_FILE_PORT + " beacon " + BEACON_PORT : "")
				+ " data " + dataDir.toAbsolutePath() + " code-file " + codeFile);
		byte[] buf = new byte[2048];
		while (true) {
			DatagramPacket dp = new DatagramPacket(buf, buf.length);
			udp.receive(dp);
			byte[] b = Arrays.copyOf(dp.getData(), dp.getLength());
			if (b.length < 4 || (b[2] & 0xff) != 0x8a) {
				log("udp " + dp.getAddress().getHostAddress() + " ignored " + hex(b));
				continue;
			}
			lastApp = dp.getAddress();
			String line = "udp " + dp.getAddress().getHostAddress() + " " + hex(b) + " : ";
			byte[] reply = null;
			synchronized (RoomUnit.class) {
				int cmd = b[3] & 0xff;
				switch (cmd) {
				case 0x0a:	// search: answer as a room; bytes 4..7 must not be 'X'x4 (that marks a net server)
					reply = frame(0x0a, '0', '8', '0', '1');
					if (netMode) {
						send(udp, reply, dp.getAddress());
						reply = frame(0x0a, 'X', 'X', 'X', 'X');
						line += "search -> room + net server";
					} else line += "search -> room";
					break;
				case 0x0b:	// room claimed: a new code on the TV
					code = String.format("%05d", 10000 + rnd.nextInt(90000));
					Files.createDirectories(codeFile.toAbsolutePath().getParent());
					Path tmp = codeFile.resolveSibling(codeFile.getFileName() + ".tmp");
					Files.writeString(tmp, code + "\n");
					Files.move(tmp, codeFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
					line += "claim -> code " + code;
					break;
				case 0x0c: {	// verification code: 01 accepted, 00 refused
					String got = b.length >= 9 ? new String(b, 4, 5, StandardCharsets.ISO_8859_1) : "";
					boolean ok = code != null && code.equals(got);
					reply = frame(0x0c, ok ? 1 : 0);
					line += "code " + got + (ok ? " accepted" : " refused");
					break;
				}
				case 0xf1:
					reply = frame(0xf1, play, mute, vocal, volume, Math.min(queue.size(), 255));
					line += "status";
					break;
				case 0xf2: {	// order: 01 append, 02 first
					String no = songNo(b, 5);
					if (b.length > 5 && b[4] == 2) queue.add(0, no); else if (b.length > 5) queue.add(no);
					line += (b.length > 5 && b[4] == 2 ? "priority " : "order ") + no;
					break;
				}
				case 0xfe: case 0xfd: {	// move to top / delete, by position (checked against the number)
					int pos = b.length > 4 ? b[4] & 0xff : -1;
					String no = songNo(b, 5);
					int i = pos >= 0 && pos < queue.size() && queue.get(pos).equals(no) ? pos : queue.indexOf(no);
					if (i >= 0) {
						String s = queue.remove(i);
						if (cmd == 0xfe) queue.add(0, s);
					}
					line += (cmd == 0xfe ? "top " : "delete ") + pos + " " + no + (i < 0 ? " (not queued)" : "");
					break;
				}
				case 0xf3: reply = list(0xf2, queue); line += "queue"; break;
				case 0xf4: reply = list(0xf3, played); line += "played"; break;
				case 0x19:
					if (!queue.isEmpty()) played.add(queue.remove(0));
					play = 1;
					line += "next";
					break;
				case 0x59: play = 1 - play; line += play == 1 ? "play" : "pause"; break;
				case 0x1b: play = 1; line += "resume"; break;
				case 0x18: vocal = vocal % 3 + 1; line += "vocal " + new String[] {"", "original", "accompaniment", "guide"}[vocal]; break;
				case 0x02: volume = Math.min(volume + 1, 100); line += "volume up"; break;
				case 0x03: volume = Math.max(volume - 1, 0); line += "volume down"; break;
				case 0x4c: mute = 1 - mute; line += mute == 1 ? "mute" : "unmute"; break;
				default: {
					String n = NAMES.getOrDefault(cmd, String.format("cmd %02x", cmd));
					String[] w = n.split(" ");
					if (w[0].equals("level")) other.merge(w[1], Integer.parseInt(w[2].replace("+", "")) + "", (a, d) -> "" + (Integer.parseInt(a) + Integer.parseInt(d)));
					else if (w[0].equals("key")) other.merge("key", w[1].equals("reset") ? "0" : w[1].equals("up") ? "1" : "-1", (a, d) -> d.equals("0") ? "0" : "" + (Integer.parseInt(a) + Integer.parseInt(d)));
					else other.put(w[0], w.length > 1 ? w[1] : String.format("%02x", cmd));
					line += n;
				}
				}
				line += " | play " + play + " mute " + mute + " vocal " + vocal + " volume " + volume + " queue " + queue + " played " + played.size()
						+ (other.isEmpty() ? "" : " " + other);
			}
			if (reply != null) {
				send(udp, reply, dp.getAddress());
				line += " -> " + hex(reply);
			}
			log(line);
		}
	}

	static byte[] frame(int cmd, int... data) {
		byte[] r = new byte[4 + data.length];
		r[0] = (byte) r.length;
		r[2] = (byte) 0x8b;
		r[3] = (byte) cmd;
		for (int i = 0; i < data.length; i++) r[4 + i] = (byte) data[i];
		return r;
	}

	// L0 L1 8B code + song numbers; the app takes at most 200 numbers.
	static byte[] list(int code, List<String> songs) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.writeBytes(new byte[4]);
		for (String s : songs.subList(Math.max(0, songs.size() - 200), songs.size())) o.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
		byte[] r = o.toByteArray();
		r[0] = (byte) r.length;
		r[1] = (byte) (r.length >> 8);
		r[2] = (byte) 0x8b;
		r[3] = (byte) code;
		return r;
	}

	static String songNo(byte[] b, int from) {
		int to = Math.min(b.length, b[0] & 0xff);
		return to > from ? new String(b, from, to - from, StandardCharsets.ISO_8859_1) : "";
	}

	static void send(DatagramSocket s, byte[] r, InetAddress to) throws IOException {
		s.send(new DatagramPacket(r, r.length, to, APP_PORT));
	}

	// The net server's beacon: any packet to the app's port 10003 names the net server by its
	// source address; the payload is this unit's address as text.
	static void startBeacon() throws IOException {
		DatagramSocket s = new DatagramSocket();
		s.setBroadcast(true);
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Set<InetAddress> to = new LinkedHashSet<>();
					String me = "";
					for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
						if (ni.isLoopback() || !ni.isUp()) continue;
						for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
							if (ia.getBroadcast() != null) {
								to.add(ia.getBroadcast());
								me = ia.getAddress().getHostAddress();
							}
						}
					}
					if (lastApp != null) to.add(lastApp);
					byte[] p = me.getBytes(StandardCharsets.ISO_8859_1);
					for (InetAddress a : to) s.send(new DatagramPacket(p, p.length, a, BEACON_PORT));
					Thread.sleep(1000);
				} catch (Exception e) {
					log("beacon " + e);
					try { Thread.sleep(1000); } catch (InterruptedException x) { return; }
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	static void startFileServer(int port) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(port));
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket c = ss.accept();
					new Thread(() -> serveFile(c, port)).start();
				} catch (IOException e) {
					log("tcp " + port + " " + e);
				}
			}
		});
		t.start();
	}

	// Read: [total LE32][10000 LE32][8 zero bytes][path][0] -> the file's bytes, then close.
	// Write: [total LE32][op LE32][path padded to 256][data]; op 10004 replaces, 10007 appends.
	static void serveFile(Socket c, int port) {
		String line = "tcp " + port + " " + c.getInetAddress().getHostAddress() + " to " + c.getLocalAddress().getHostAddress() + " ";
		try (c) {
			c.setSoTimeout(10000);
			DataInputStream in = new DataInputStream(c.getInputStream());
			byte[] h = new byte[8];
			in.readFully(h);
			int total = le(h, 0), op = le(h, 4);
			byte[] rest = in.readNBytes(Math.max(0, total - 8));
			if (op == 10000) {
				String path = cstr(rest, 8, rest.length);
				Path f = local(path);
				if (Files.isRegularFile(f)) {
					byte[] d = Files.readAllBytes(f);
					c.getOutputStream().write(d);
					line += "read " + path + " -> " + d.length + " bytes";
				} else line += "read " + path + " -> missing";
			} else if (op == 10004 || op == 10007) {
				String path = cstr(rest, 0, Math.min(256, rest.length));
				byte[] d = rest.length > 256 ? Arrays.copyOfRange(rest, 256, rest.length) : new byte[0];
				Path f = local(path);
				if (f.getParent() != null) Files.createDirectories(f.getParent());
				if (op == 10004) Files.write(f, d);
				else Files.write(f, d, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				line += (op == 10004 ? "replace " : "append ") + path + " " + d.length + " bytes -> " + Files.size(f);
			} else line += "unknown op " + op + " total " + total;
		} catch (IOException e) {
			line += "error " + e;
		}
		log(line);
	}

	static Path local(String path) {
		return dataDir.resolve(path.replaceFirst("^/+", ""));
	}

	static String cstr(byte[] b, int from, int to) {
		int e = from;
		while (e < to && b[e] != 0) e++;
		return new String(b, from, Math.max(0, e - from), StandardCharsets.ISO_8859_1);
	}

	static int le(byte[] b, int o) {
		return (b[o] & 0xff) | (b[o + 1] & 0xff) << 8 | (b[o + 2] & 0xff) << 16 | (b[o + 3] & 0xff) << 24;
	}

	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x));
		return s.toString();
	}

	static synchronized void log(String s) {
		System.out.println(s);
		System.out.flush();
	}
}
