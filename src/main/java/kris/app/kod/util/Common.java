/*
 * Holds the shared data of a song-ordering client in static fields and provides the helpers that
 * load, download, query and display it. getInstance creates the single instance once a Context is
 * known; its constructor measures the screen, picks the data directory and loads the singer,
 * stroke and CP949 tables. checkSongUpdate fills songArr, singerArr and the eight ranking slots
 * from local files or remote reads. querySongList then builds a first-level index list from mMsg,
 * songQueryByCond narrows it into secResultArr by the typed prefix in queryFilter and
 * filterLength, and songFilterQueryCond marks which next letters or strokes can still match; the
 * singer methods repeat this with the fields ending in 2. Page counts, song selection and name
 * getters read whichever list filterLength selects, through gTempArr, so gTempArr must point at
 * the byte array the indices were built from; UI messages go to the handler of mContext, which the
 * casts require to be an MActivity.
 */
package kris.app.kod.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.wifi.WifiManager;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.microedition.khronos.opengles.GL10;

import kris.app.kod.FloatActivity;
import kris.app.kod.MActivity;
import kris.app.kod.R;
import kris.app.kod.service.SysService;

/**
 * The data lives in public static fields so it is shared through the class, while the instance
 * methods, reached through getInstance, read and replace those fields.
 */
public class Common {
	public static final String TAG = "Common";
	private static Common instance;
	/**
	 * Starts as KTV_MODE_UNKNOWN; the download and query code picks "/mnt/vod_800s/" paths for
	 * KTV_MODE_SINGLE and "vod/" paths for KTV_MODE_NETWORK, and neither set of paths is used for
	 * any other value.
	 */
	public static byte ktv_mode;
	/**
	 * One flag per ranking slot, parallel to topDataArr; checkSongUpdate clears all eight and sets
	 * a flag only when that ranking was stored, and querySongList tests slot 7 in network mode.
	 */
	public static boolean isTopUpdate[];

	public static ArrayList<String> ktvArray;

	/**
	 * Decides whether checkSongUpdate first reads song.txt and singer.txt from inandon_dir
	 * (SONG_USE_LOCAL) or goes straight to remote reads; it is switched to SONG_USE_NETWORK when
	 * no local singer data is found.
	 */
	public static byte use_songs;

	public static boolean ifSelectedVisbile;
	public static boolean songfileConfirm;
	public static boolean isSongFileUpdated;
	public static boolean isNeaverAskUpdata;
	public static boolean ifstartdownload;
	public static boolean ifnewsongdl;
	public static boolean ifRoomChanged;

	public static boolean ifFirstEnter;
	/**
	 * Used directly as the loop counter of the ranking fetch in checkSongUpdate, so while that
	 * loop runs it holds the slot being fetched, and afterwards it is 8.
	 */
	public static int rankUpdateNum;

	// first-level query results
	public static Message mMsg;
	/**
	 * Item numbers into gTempArr produced by querySongList or readRanking; the array is sized to
	 * the whole list, and only the first firResultCnt entries are meaningful.
	 */
	public static int firResultArr[];
	public static int firResultCnt;

	public static byte curLanguage;
	/**
	 * Subset of firResultArr that also matches queryFilter; the page and getter methods read it
	 * instead of firResultArr whenever filterLength is non-zero.
	 */
	public static int[] secResultArr;
	public static int secResultCnt;

	// singer page query results
	public static int firResultArr2[];
	public static int firResultCnt2;
	public static int[] secResultArr2;
	public static int secResultCnt2;

	/**
	 * Each row holds one drawable resource id; the table is built once in the constructor.
	 */
	public static int[][] multiLangImg;

	/**
	 * Always ends with a slash, because file names such as "song.txt" and "tmp.txt" are appended
	 * to it directly.
	 */
	public static String inandon_dir;

	// singer list and singer image data
	public static byte[] singerArr;
	/**
	 * Number of whole items, computed as singerArr.length / SINGER_ITEM_SIZE wherever singerArr is
	 * replaced.
	 */
	public static int singerArrCnt;

	/**
	 * Holds the first int of every 12-byte entry at the start of singer.img, read by
	 * readSingerDataHead up to and including the -1 entry.
	 */
	public static int[] singerDataHead;

	/**
	 * Index of the last entry read into singerDataHead, which is the -1 terminator itself; for
	 * example a head with three entries before the terminator leaves it at 3.
	 */
	public static int singerDataHeadLength = 0;

	/**
	 * Stays open after readSingerDataHead, which closes any previous handle before reopening;
	 * dlSingerIcon treats null as "singer.img is not loaded".
	 */
	public static RandomAccessFile singerRandomF;
	public static byte[] singerImgBuffer;

	public static byte[] verification;

	// song list data
	public static byte[] songArr;
	/**
	 * Item count of songArr, computed after the item layout has been chosen, because
	 * SONG_ITEM_SIZE differs between the five- and eight-digit layouts.
	 */
	public static int songArrCnt;

	/**
	 * Contents of a ranking file loaded by readRanking, read with the same SONG_ITEM_SIZE layout
	 * as songArr.
	 */
	public static byte[] tmpSongArr;
	public static int tmpSongArrCnt;

	// control request degree
	public static byte ctlRequestDegree;

	// ranking data
	public static ArrayList<int[]> topDataArr;

	// current and last view
	public static byte curViewId;

	public static byte lastViewId;

	public static byte last_ktv_mode;
	/**
	 * Replaced by every non-null Context passed to getInstance; the message helpers cast it to
	 * MActivity, so it must be that activity when they run.
	 */
	public static Context mContext;

	// floating activity
	public static FloatActivity mFloatAct;

	/**
	 * Dotted IPv4 address compared by checkIPsameRegion in single mode; it must be set before that
	 * check runs in that mode.
	 */
	public static String s_server_ip;
	/**
	 * Cached by getNetServerIp from the sender of the first broadcast received, so later calls
	 * return it without listening again.
	 */
	public static String n_server_ip;

	// room id in network mode
	public static int roomId;

	// room search
	public static int searchRoomStartCnt;

	// CP949 table
	public static byte cp949Arr[];

	// letter filter results
	public static byte lettersFilter[];

	// currently chosen ranking item
	public static int curRankItem;

	// stroke filters and stroke table
	public static byte queryFilter[];
	/**
	 * One flag per stroke value 1 to 5, at index value minus one; set to 1 by songFilterQueryCond
	 * when some remaining song has that stroke as its next character.
	 */
	public static byte strokesFilter[];
	/**
	 * Indexed by a two-byte GBK code minus 0x8180, so only codes from 0x8180 up to 0x8180 plus the
	 * table length can be looked up.
	 */
	public static byte strokes[];
	public static int strokesLength;

	// singer filters
	public static byte lettersFilter2[];
	public static byte queryFilter2[];
	public static byte strokesFilter2[];

	/**
	 * Count of typed singer filter entries in queryFilter2; zero makes the singer page and string
	 * methods read firResultArr2 instead of secResultArr2.
	 */
	public static int filterLength2;
	/**
	 * Count of typed song filter entries in queryFilter; zero means no second-level filter, so the
	 * song page, selection and string methods read firResultArr.
	 */
	public static int filterLength;

	public static String myColRegNo;

	public static byte obj[];
	public static byte obj2[];
	public static byte obj3[];

	/**
	 * Tells the eight-digit layout apart by checking for a CR LF pair (13, 10) at bytes 66 and 67,
	 * the last two bytes of a 68-byte first record; songArr must be non-null and hold at least 68
	 * bytes, or the read throws.
	 */
	public boolean ifEightNoSong() {
		if ((songArr[66] == 13) && (songArr[67] == 10))
			return true;
		return false;
	}

	/**
	 * Rewrites the shared offsets in Constant, which every later index calculation uses, so it has
	 * to run before songArrCnt is derived and before any query; each offset is three higher than
	 * in switchToFiveNo because the song number is three bytes longer.
	 */
	public void switchToEightNo() {
		// switch the song item layout to 8-digit song numbers
		Constant.SONG_ITEM_SIZE = 68;
		Constant.SONGNO_SIZE = 8;
		Constant.CATEGORY_IDX = 8;
		Constant.LANGUAGE_IDX = 9;
		Constant.SONGNAME_IDX = 10;
		Constant.SINGER_IDX = 30;
		Constant.COUNTRY_IDX = 40;
		Constant.SINGERWORD_IDX = 41;
		Constant.SONGCNT_IDX = 46;
		Constant.SONGTONE_IDX = 47;
		Constant.DANCE_IDX = 48;
		Constant.SONGMODE_IDX = 49;
		Constant.SONGWORD_IDX = 50;
	}

	/**
	 * Same test as ifEightNoSong for a 65-byte record, looking for CR LF at bytes 63 and 64;
	 * readSongsFromFile tries the eight-digit test first, so a file matching both is treated as
	 * eight-digit.
	 */
	public boolean ifFiveNoSong() {
		if ((songArr[63] == 13) && (songArr[64] == 10))
			return true;
		return false;
	}

	/**
	 * Restores the offsets for five-digit song numbers and 65-byte items; like switchToEightNo it
	 * changes global state that all later song parsing depends on.
	 */
	public void switchToFiveNo() {
		// switch the song item layout to 5-digit song numbers
		Constant.SONG_ITEM_SIZE = 65;
		Constant.SONGNO_SIZE = 5;
		Constant.CATEGORY_IDX = 5;
		Constant.LANGUAGE_IDX = 6;
		Constant.SONGNAME_IDX = 7;
		Constant.SINGER_IDX = 27;
		Constant.COUNTRY_IDX = 37;
		Constant.SINGERWORD_IDX = 38;
		Constant.SONGCNT_IDX = 43;
		Constant.SONGTONE_IDX = 44;
		Constant.DANCE_IDX = 45;
		Constant.SONGMODE_IDX = 46;
		Constant.SONGWORD_IDX = 47;
	}

	/**
	 * Remembers the latest non-null Context even when the instance already exists, and creates the
	 * instance only when some Context has been seen; it returns null if no Context was ever given
	 * or the constructor threw, so calls passing null rely on an earlier call that passed one.
	 */
	public static Common getInstance(Context context) {
		if (context != null) {
			mContext = context;
		}

		if (instance == null) {
			if (mContext != null) {
				try {
					instance = new Common(mContext);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return instance;
	}

	/**
	 * Runs once; it resets the shared flags and filters, measures the screen, picks inandon_dir
	 * and then loads the singer head, CP949 table, singer list and stroke table, so later methods
	 * can assume these fields are set or, on a failed read, null with a zero count.
	 */
	private Common(Context context) {

		ktv_mode = Constant.KTV_MODE_UNKNOWN;
		use_songs = Constant.SONG_USE_LOCAL;
		ifSelectedVisbile = false;
		songfileConfirm = false;
		isSongFileUpdated = false;
		isNeaverAskUpdata = false;
		ifstartdownload = false;
		ifnewsongdl = false;
		ifRoomChanged = false;
		ifFirstEnter = true;
		rankUpdateNum = 0;
		ctlRequestDegree = 4;
		roomId = -1;

		multiLangImg = new int[][] { { R.drawable.all_lang },
				{ R.drawable.all_lang_click }, { R.drawable.allsingers },
				{ R.drawable.allsingers_click }, { R.drawable.band },
				{ R.drawable.band_click }, { R.drawable.call },
				{ R.drawable.call_click }, { R.drawable.cambodian },
				{ R.drawable.cambodian_click }, { R.drawable.cantonese },
				{ R.drawable.cantonese_click }, { R.drawable.chinamen },
				{ R.drawable.chinamen_click }, { R.drawable.chinawomen },
				{ R.drawable.chinawomen_click }, { R.drawable.chinese },
				{ R.drawable.chinese_click }, { R.drawable.col_del },
				{ R.drawable.col_del_click }, { R.drawable.col_sure },
				{ R.drawable.col_sure_click }, { R.drawable.dance },
				{ R.drawable.dance_click }, { R.drawable.drinks },
				{ R.drawable.drinks_click }, { R.drawable.english },
				{ R.drawable.english_click }, { R.drawable.fan_text },
				{ R.drawable.feature01 }, { R.drawable.feature02 },
				{ R.drawable.feature03 }, { R.drawable.feature04 },
				{ R.drawable.feature05 }, { R.drawable.feature06 },
				{ R.drawable.feature07 }, { R.drawable.feature08 },
				{ R.drawable.feature09 }, { R.drawable.feature10 },
				{ R.drawable.feature11 }, { R.drawable.feature12 },
				{ R.drawable.feature13 }, { R.drawable.feature14 },
				{ R.drawable.feature15 }, { R.drawable.feature16 },
				{ R.drawable.feature17 }, { R.drawable.feature18 },
				{ R.drawable.feature19 }, { R.drawable.feature20 },
				{ R.drawable.features_text }, { R.drawable.guide },
				{ R.drawable.guide_click }, { R.drawable.handwriting },
				{ R.drawable.handwriting_click }, { R.drawable.hkatmen },
				{ R.drawable.hkatmen_click }, { R.drawable.hkatwomen },
				{ R.drawable.hkatwomen_click }, { R.drawable.homepage },
				{ R.drawable.homepage_click }, { R.drawable.indonesian },
				{ R.drawable.indonesian_click }, { R.drawable.japanese },
				{ R.drawable.japanese_click }, { R.drawable.korean },
				{ R.drawable.korean_click }, { R.drawable.langtype },
				{ R.drawable.langtype_click }, { R.drawable.malayan },
				{ R.drawable.malayan_click }, { R.drawable.minnan },
				{ R.drawable.minnan_click }, { R.drawable.mute },
				{ R.drawable.mute_click }, { R.drawable.new_song_click },
				{ R.drawable.next }, { R.drawable.next_click },
				{ R.drawable.otherese }, { R.drawable.otherese_click },
				{ R.drawable.overseamen }, { R.drawable.overseamen_click },
				{ R.drawable.overseawomen }, { R.drawable.overseawomen_click },
				{ R.drawable.pause }, { R.drawable.pause_click },
				{ R.drawable.pinyin }, { R.drawable.pinyin_click },
				{ R.drawable.played_btn }, { R.drawable.played_btn_click },
				{ R.drawable.preview }, { R.drawable.preview_click },
				{ R.drawable.priority }, { R.drawable.priority_click },
				{ R.drawable.resume }, { R.drawable.resume_click },
				{ R.drawable.russian }, { R.drawable.russian_click },
				{ R.drawable.scene }, { R.drawable.scene_click },
				{ R.drawable.selected }, { R.drawable.selected_btn },
				{ R.drawable.selected_btn_click }, { R.drawable.selected_click },
				{ R.drawable.service }, { R.drawable.service_click },
				{ R.drawable.singer_text }, { R.drawable.singertype_click },
				{ R.drawable.sogou }, { R.drawable.sogou_click },
				{ R.drawable.song_name }, { R.drawable.stroke },
				{ R.drawable.stroke_clear }, { R.drawable.stroke_click },
				{ R.drawable.stroke_del }, { R.drawable.textcnt_1 },
				{ R.drawable.textcnt_2 }, { R.drawable.textcnt_3 },
				{ R.drawable.textcnt_4 }, { R.drawable.textcnt_5 },
				{ R.drawable.textcnt_6 }, { R.drawable.textcnt_7 },
				{ R.drawable.textcnt_8 }, { R.drawable.textcnt_m },
				{ R.drawable.textnum }, { R.drawable.textnum_click },
				{ R.drawable.top_list_text }, { R.drawable.vietnamese },
				{ R.drawable.vietnamese_click }, { R.drawable.voice_ctl },
				{ R.drawable.voice_ctl_click }, { R.drawable.volume_add },
				{ R.drawable.volume_add_click }, { R.drawable.volume_reduce },
				{ R.drawable.volume_reduce_click },
				{ R.drawable.song_name_text }, { R.drawable.new_song_text } };

		// Fixed capacity for typed song filter entries; songQueryByCond reads queryFilter up to
		// filterLength, so filterLength must stay within these 20 bytes.
		queryFilter = new byte[20];

		strokesFilter = new byte[5];

		lettersFilter = new byte[26];

		// singer filters
		queryFilter2 = new byte[10];
		strokesFilter2 = new byte[5];
		lettersFilter2 = new byte[26];

		// ranking slots
		topDataArr = new ArrayList<int[]>(0);

		// 8 for top
		for (int index = 0; index < 8; index++) {
			topDataArr.add(index, null);
		}

		isTopUpdate = new boolean[8];

		obj = new byte[0];

		obj2 = new byte[0];

		obj3 = new byte[0];

		// screen size and scale relative to 1280x720
		Constant.SCREEN_WIDTH = (short) (context.getResources()
				.getDisplayMetrics().widthPixels);
		Constant.SCREEN_HEIGHT = (short) (context.getResources()
				.getDisplayMetrics().heightPixels);

		Constant.scaleX = (float) Constant.SCREEN_WIDTH / Constant.ORI_SCREEN_WIDTH;
		Constant.scaleY = (float) Constant.SCREEN_HEIGHT / Constant.ORI_SCREEN_HEIGHT;

		// Higher densities get a smaller fontSize; a density not listed, such as 2.0, keeps the
		// default 13, and the exact float comparisons work because 1.5, 1.25, 1.0 and 0.75 are
		// exact binary values.
		float density = context.getResources().getDisplayMetrics().density;

		fontSize = 13;

		if (density == 1.5) {
			fontSize = 9;
		} else if (density == 1.25) {
			fontSize = 11;
		} else if (density == 1.0) {
			fontSize = 13;
		} else if (density == 0.75) {
			fontSize = 15;
		}

		Log.i(TAG, "density = " + density);

		// locate the inandon data directory
		String possibleDirs[] = { "/nand/inandon/", "/flash/inandon/",
				"/sdcard/inandon/", "/removable_sdcard/inandon/" };

		// The directories are tried in array order and the first one that exists wins, even if a
		// later one also exists.
		for (int cnt = 0; cnt < possibleDirs.length; cnt++) {
			File resFile = new File(possibleDirs[cnt]);
			if (resFile.exists()) {
				inandon_dir = possibleDirs[cnt];
				break;
			}
		}

		// fall back to external storage
		if (inandon_dir == null) {
			File f = new File(Environment.getExternalStorageDirectory()
					+ "/inandon/");

			if (!f.exists()) {
				f.mkdirs();
			}

			inandon_dir = Environment.getExternalStorageDirectory()
					+ "/inandon/";
		}

		if (inandon_dir != null) {
			// Must run after inandon_dir is set, since it opens inandon_dir plus "singer.img".
			readSingerDataHead();
		}

		curLanguage = 0;

		readCP949();

		// The asset size from available() is used as the array length, and the count is derived
		// from it; on an IOException the list is left null with count 0 so later code sees no
		// singers.
		if (singerArr == null) {
			AssetManager assets = mContext.getResources().getAssets();
			InputStream is = null;
			try {
				is = assets.open("singer_mid.txt", AssetManager.ACCESS_BUFFER);

				singerArr = new byte[is.available()];
				is.read(singerArr);
				is.close();
				singerArrCnt = (short) (singerArr.length / Constant.SINGER_ITEM_SIZE);
			} catch (IOException e) {
				singerArr = null;
				singerArrCnt = 0;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// The fixed buffer length limits which GBK codes the stroke lookups can index; on failure
		// the table is null and strokesLength 0.
		if (strokes == null) {
			AssetManager assets = mContext.getResources().getAssets();
			try {
				InputStream is = assets
						.open("sdic.dat", AssetManager.ACCESS_BUFFER);
				strokes = new byte[32097];
				is.read(strokes);
				is.close();
				strokesLength = strokes.length;
			} catch (IOException e) {
				strokes = null;
				strokesLength = 0;
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens singer.img read-write, then seeks to index * 12 and reads four bytes per head entry,
	 * so entry 2 comes from byte 24; the loop stops after storing the -1 entry and leaves
	 * singerRandomF open. It finishes by reading a fixed span from a fixed offset into
	 * singerImgBuffer; nothing happens if the file is absent, and an IOException is only printed.
	 */
	public void readSingerDataHead() {
		File imgFile = new File(inandon_dir + "singer.img");
		if (imgFile.exists()) {
			try {
				if (singerRandomF != null)
					singerRandomF.close();
				singerRandomF = new RandomAccessFile(imgFile, "rw");
				singerDataHead = new int[5000];
				byte bb[] = { 1, 1, 1, 1 };
				int k = Convert.byteConvertInt(bb, 0);
				int index = 0;
				// read head entries every 12 bytes until -1
				while (k != -1) {
					singerRandomF.seek(index * 4 * 3);
					singerRandomF.read(bb);
					k = Convert.byteConvertInt(bb, 0);
					singerDataHead[index] = k;
					singerDataHeadLength = index;
					index++;
				}
				int t = 329;
				singerImgBuffer = new byte[20230];
				singerRandomF.seek(59671);
				singerRandomF.read(singerImgBuffer, 0, t);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static int fontSize;

	/**
	 * Loads the CP949 asset only once into a fixed-size buffer; on failure cp949Arr stays null, so
	 * a later call tries again.
	 */
	public void readCP949() {
		if (cp949Arr == null) {
			AssetManager assets = mContext.getResources().getAssets();
			try {
				InputStream is = assets.open("CP949",
						AssetManager.ACCESS_BUFFER);
				cp949Arr = new byte[68192];
				is.read(cp949Arr);
				is.close();
			} catch (IOException e) {
				cp949Arr = null;
				e.printStackTrace();
			}
		}
	}

	// returns true for a dotted IPv4 address with parts 0..255
	public boolean isValidIpAddress(String ipaddr) {
		String[] parts = ipaddr.split("\\.");
		if (parts.length != 4) {
			return false;
		} else {
			for (int i = 0; i < parts.length; i++) {
				try {
					int ipart = Integer.parseInt(parts[i]);
					if (ipart < 0 || ipart > 255)
						return false;
				} catch (NumberFormatException nfe) {
					return false;
				}
			}
			return true;
		}
	}

	// compares b1 with the start of b2
	public boolean compareBytes(byte b1[], byte b2[]) {
		// Only b1.length bytes are compared, so b2 must be at least that long; an empty b1 returns
		// true.
		boolean isSame = true;

		for (int cnt = 0; cnt < b1.length; cnt++) {
			if (b1[cnt] != b2[cnt]) {
				isSame = false;
				break;
			}
		}

		return isSame;
	}

	/**
	 * Also reports true when the system gives no WifiManager, so callers treat "no Wi-Fi service"
	 * the same as "Wi-Fi off".
	 */
	public boolean is_wifi_disable() {
		WifiManager mWifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		if (mWifiManager == null || !mWifiManager.isWifiEnabled()) {
			return true;
		}
		return false;
	}

	public void sendMessage(Message msg) {
		// FLOAT_CASE messages go to the floating activity
		if (msg.what == Constant.FLOAT_CASE) {
			if (mFloatAct != null) {
				mFloatAct.globalHandler.sendMessage(msg);
			}
		} else {
			// Every other message goes to the activity in mContext; the cast throws
			// ClassCastException if mContext is not an MActivity.
			MActivity m = (MActivity) mContext;
			m.globalHandler.sendMessage(msg);
		}
	}

	/**
	 * The optional string travels in a Bundle under Constant.ARG0; with a null argument the
	 * message carries only its id. The message comes from Android's message pool.
	 */
	public void sendMessage(int id, String arg0) {
		Log.i(TAG, "sendMesage id = " + id);
		MActivity m = (MActivity) mContext;

		Message msg = Message.obtain();
		msg.what = id;

		if (arg0 != null) {
			Bundle b = new Bundle();
			b.putString(Constant.ARG0, arg0);
			msg.setData(b);
		}

		m.globalHandler.sendMessage(msg);
	}

	/**
	 * Puts the dialog id in what and the extra value in arg1 for the activity handler to read.
	 */
	public void showMyDialog(int id, int arg1) {
		Log.i(TAG, "showMyDialog id = " + id);

		MActivity m = (MActivity) mContext;

		Message msg = Message.obtain();
		msg.what = id;
		msg.arg1 = arg1;

		m.globalHandler.sendMessage(msg);
	}

	/**
	 * Posts only an id, delivered by the activity handler after delay milliseconds; dlSingerIcon
	 * uses it to send KEEP_SCREEN_ON again 30 seconds later.
	 */
	public void sendMessageDelay(int id, long delay) {
		MActivity m = (MActivity) mContext;

		Message msg = Message.obtain();
		msg.what = id;

		m.globalHandler.sendMessageDelayed(msg, delay);
	}

	/**
	 * ascent is negative in Paint.FontMetrics, so descent - ascent is the full line height,
	 * rounded up to whole pixels.
	 */
	public int getFontHeight(float fontSize) {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	/**
	 * Looks only at the interface named "wlan0", skips IPv6 addresses and keeps the last IPv4
	 * address listed there; it returns null if that interface or such an address is missing, or on
	 * a SocketException.
	 */
	public String getLocalIP() {
		String ip = null;

		try {
			for (Enumeration<?> e1 = NetworkInterface.getNetworkInterfaces(); e1
					.hasMoreElements();) {
				NetworkInterface ni = (NetworkInterface) e1.nextElement();
				if (ni.getName().equals("wlan0")) {
					for (Enumeration<?> e2 = ni.getInetAddresses(); e2
							.hasMoreElements();) {
						InetAddress ia = (InetAddress) e2.nextElement();
						if (ia instanceof Inet6Address)
							continue;
						ip = ia.getHostAddress();
					}
					break;
				}
			}
		} catch (SocketException e1) {
			e1.printStackTrace();
		}

		return ip;
	}

	// first valid non-loopback IPv4 address
	public String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						Log.i("TAG", "inetAddress : " + inetAddress);

						String ip = inetAddress.getHostAddress();
						if (getInstance(null).isValidIpAddress(ip)) {
							return ip;
						}
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public boolean checkIPsameRegion() {
		boolean result = false;

		String ip = getLocalIpAddress();

		if (ip != null) {
			String ipparts[] = ip.split("\\.");
			int prefixLen = 3;

			if (ktv_mode == Constant.KTV_MODE_SINGLE) {
				String server_ip[] = s_server_ip.split("\\.");
				for (int i = 0; i < prefixLen; i++) {
					if (!ipparts[i].equals(server_ip[i])) {
						return false;
					}
				}
				result = true;
			} else if (ktv_mode == Constant.KTV_MODE_NETWORK) {
				if (n_server_ip == null) {
					return false;
				} else {
					String server_ip[] = n_server_ip.split("\\.");
					for (int i = 0; i < prefixLen; i++) {
						if (!ipparts[i].equals(server_ip[i])) {
							return false;
						}
					}
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * Fills each texture name with the raw resource whose id is drawable plus the loop index, so
	 * the caller must pass the first of textures.length consecutive resource ids. A resource that
	 * fails to decode leaves its texture bound but without an image.
	 */
	public static void initTextrue(Context context, GL10 gl, int[] textures,
			int drawable) {
		Bitmap bitmapTmp;
		InputStream is = null;

		gl.glGenTextures(textures.length, textures, 0);

		for (int i = 0; i < textures.length; i++) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i]);

			// 设置为线性滤波
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_LINEAR);

			// 设置边缘拉伸
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
					GL10.GL_CLAMP_TO_EDGE);// 拉伸
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
					GL10.GL_CLAMP_TO_EDGE);

			is = context.getResources().openRawResource(drawable + i);

			try {
				bitmapTmp = BitmapFactory.decodeStream(is);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (bitmapTmp != null) {
				// The bitmap can be recycled right away because texImage2D has already uploaded
				// its pixels to the texture.
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmapTmp, 0);// 内存和显存
				bitmapTmp.recycle();
			}
		}
	}

	// generate texture ;>_>;
	public int initTexture(Context context, GL10 gl, int drawableId) {
		Bitmap bitmapTmp;
		InputStream is = null;

		int mTexture[] = new int[1];

		gl.glGenTextures(mTexture.length, mTexture, 0);
		int mTextureID = mTexture[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID);

		// 设置为线性滤波
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);

		// 设置边缘拉伸
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_CLAMP_TO_EDGE);

		is = context.getResources().openRawResource(drawableId);

		try {
			bitmapTmp = BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmapTmp, 0);
		bitmapTmp.recycle();

		return mTextureID;
	}

	/**
	 * Uses a direct buffer in native byte order, 4 bytes per float, so GL can read it in place;
	 * the position is reset to 0 so reads start at the first value.
	 */
	public FloatBuffer fBuffer(float[] array) {
		ByteBuffer mbb = ByteBuffer.allocateDirect(array.length * 4);
		mbb.order(ByteOrder.nativeOrder());
		FloatBuffer floatBuffer = mbb.asFloatBuffer();
		floatBuffer.put(array);
		floatBuffer.position(0);
		return floatBuffer;
	}

	/**
	 * Same as fBuffer with 2 bytes per short, so six indices take 12 bytes.
	 */
	public ShortBuffer sBuffer(short[] array) {
		ByteBuffer ib = ByteBuffer.allocateDirect(array.length * 2);
		ib.order(ByteOrder.nativeOrder());
		ShortBuffer sb = ib.asShortBuffer();
		sb.put(array);
		sb.position(0);
		return sb;
	}

	/**
	 * Same as fBuffer for ints, 4 bytes each.
	 */
	public IntBuffer iBuffer(int[] array) {
		ByteBuffer ib = ByteBuffer.allocateDirect(array.length * 4);
		ib.order(ByteOrder.nativeOrder());
		IntBuffer sb = ib.asIntBuffer();
		sb.put(array);
		sb.position(0);
		return sb;
	}

	/**
	 * Reads the whole file into songArr, picks the item layout from its first record, then derives
	 * songArrCnt; with netflag the source file is deleted and the raw bytes are written to
	 * song.txt. The Korean conversion runs afterwards and only on the in-memory array, so song.txt
	 * keeps the bytes as downloaded.
	 */
	public void readSongsFromFile(File f, boolean netflag) {
		songArr = new byte[(int) f.length()];

		try {
			FileInputStream is = new FileInputStream(f);
			try {
				is.read(songArr);
			} finally {
				is.close();
			}

			// If neither layout test matches, the offsets from the previous call or the defaults
			// in Constant stay in force.
			if (getInstance(null).ifEightNoSong()) {
				getInstance(null).switchToEightNo();
			} else if (getInstance(null).ifFiveNoSong()) {
				getInstance(null).switchToFiveNo();
			}

			songArrCnt = songArr.length / Constant.SONG_ITEM_SIZE;

			if (netflag) {
				// delete tmp.txt and keep the list as song.txt
				f.delete();

				File file;

				if (ktv_mode == Constant.KTV_MODE_NETWORK) {
					file = new File(inandon_dir + "song.txt");
				} else {
					file = new File(inandon_dir + "song.txt");
				}

				FileOutputStream os = new FileOutputStream(file);
				try {
					os.write(songArr);
				} finally {
					os.close();
				}
			}

			Convert.convertKoreanToUnicode(songArr);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// whether this app's activity is on top
	public boolean isTopActivity(Activity activity) {
		String packageName = "kris.app.kod";
		ActivityManager activityManager = (ActivityManager) activity
				.getSystemService(activity.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			if (packageName.equals(tasksInfo.get(0).topActivity
					.getPackageName())) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	// output file for a zip entry, creating its parent dirs
	public File getRealFileName(String baseDir, String absFileName) {
		String[] dirs = absFileName.split("/");
		File ret = new File(baseDir);
		if (dirs.length > 1) {
			for (int i = 0; i < dirs.length - 1; i++) {
				ret = new File(ret, dirs[i]);
			}
		}
		if (!ret.exists())
			ret.mkdirs();
		ret = new File(ret, dirs[dirs.length - 1]);
		return ret;
	}

	// unpack a zip file, reporting progress
	public void releaseZipToFile(String sourceZip, String outDirName)
			throws IOException {
		// Progress is the number of entries seen divided by the fixed total 2780, times 100; after
		// 139 entries it is 5, and an archive with more entries reports above 100.
		final int BUFF_SIZE = 1024;
		float sum = 2780;
		int last_progress = 0;
		int cur_progress = 0;

		ZipFile zfile = new ZipFile(sourceZip);
		String basePath = new File(outDirName).getCanonicalPath();

		Enumeration<? extends ZipEntry> zList = zfile.entries();

		ZipEntry ze = null;
		byte[] buf = new byte[BUFF_SIZE];

		float count = 0;

		while (zList.hasMoreElements()) {
			count++;

			cur_progress = (int) ((count / sum) * 100);

			// A message is sent only when the whole percentage changes, so a large archive does
			// not flood the activity handler.
			if (cur_progress != last_progress) {
				last_progress = cur_progress;
				Message msg = new Message();
				msg.what = Constant.UPDATE_DOWNLOAD_PROGRESS;
				msg.arg1 = cur_progress;

				MActivity m = (MActivity) mContext;
				m.globalHandler.sendMessage(msg);
			}

			ze = zList.nextElement();
			// Directory entries are skipped because getRealFileName creates the parent folders of
			// each file entry anyway.
			if (ze.isDirectory()) {
				continue;
			}

			// Each entry path is made canonical and must start with the target folder plus a
			// separator; an entry such as "../x" resolves outside it and stops the whole
			// extraction with an IOException before anything is written for that entry.
			String entryPath = new File(outDirName, ze.getName())
					.getCanonicalPath();
			if (!entryPath.startsWith(basePath.endsWith(File.separator)
					? basePath : basePath + File.separator)) {
				zfile.close();
				throw new IOException("Zip entry outside target dir: "
						+ ze.getName());
			}

			OutputStream os = new BufferedOutputStream(new FileOutputStream(
					getRealFileName(outDirName, ze.getName())), 4096);
			InputStream is = new BufferedInputStream(zfile.getInputStream(ze),
					4096);
			int readLen = 0;
			while ((readLen = is.read(buf, 0, BUFF_SIZE)) != -1) {
				os.write(buf, 0, readLen);
			}

			is.close();
			os.close();
		}

		zfile.close();
	}

	// download singer icons
	public void dlSingerIcon() {
		int result = -1;

		sendMessage(Constant.KEEP_SCREEN_ON, null);

		Message msg = Message.obtain();
		msg.what = Constant.SHOW_PROGRESS_DIALOG;
		msg.arg1 = 2;
		msg.arg2 = R.string.downloading_singerData;
		getInstance(null).sendMessage(msg);

		if (ktv_mode == Constant.KTV_MODE_SINGLE) {
			result = Command.netModeReadFile(
					"/mnt/vod_800s/singer.img", 5.0E7f);
			if (result == 0) {
				File singerF = new File(inandon_dir + "singer.img");

				// The old singer.img is deleted before renaming, since File.renameTo can fail when
				// the target already exists.
				if (singerF.exists()) {
					singerF.delete();
				}

				File tmpF = new File(inandon_dir + "tmp.txt");
				tmpF.renameTo(singerF);

				readSingerDataHead();
			} else {
				// download compressed data
				result = Command.netModeReadFile("/mnt/vod_800s/"
						+ "inandon.zip", 5.0E7f);
			}

		} else if (ktv_mode == Constant.KTV_MODE_NETWORK) {
			result = Command.netModeReadFile("vod/singer.img", 5.0E7f);
			if (result == 0) {
				File singerF = new File(inandon_dir + "singer.img");

				if (singerF.exists()) {
					singerF.delete();
				}

				File tmpF = new File(inandon_dir + "tmp.txt");
				tmpF.renameTo(singerF);

				readSingerDataHead();
			} else {
				// download compressed data
				result = Command.netModeReadFile("vod/"
						+ "inandon.zip", 5.0E7f);
			}
		}

		Log.i(TAG, "+++++++++++++++++++++result = " + result);

		// This SHOW_PROGRESS_DIALOG message leaves arg1 and arg2 at 0, unlike the one sent at the
		// start.
		if (result == 0) {
			msg = Message.obtain();
			msg.what = Constant.SHOW_PROGRESS_DIALOG;
			getInstance(null).sendMessage(msg);

			// singer.img not loaded, so unpack the downloaded zip
			if (singerRandomF == null) {
				try {
					msg = Message.obtain();
					msg.what = Constant.SHOW_PROGRESS_DIALOG;
					msg.arg1 = 2;
					msg.arg2 = R.string.release_zipfile;
					getInstance(null).sendMessage(msg);

					releaseZipToFile(inandon_dir + "tmp.txt", inandon_dir);

					msg = Message.obtain();
					msg.what = Constant.SHOW_PROGRESS_DIALOG;
					getInstance(null).sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				sendMessage(R.string.success_dl_singerData, null);
			}
		} else if (result == 4) {
			sendMessage(R.string.singer_data_not_exists, null);
		} else {
			sendMessage(R.string.failed_to_download, null);
		}

		sendMessageDelay(Constant.KEEP_SCREEN_ON, 30000);
	}

	/**
	 * Returns the cached n_server_ip when known; otherwise it binds UDP port 10003 and waits for
	 * any datagram, up to five one-second timeouts (about 5 s), and takes the sender's address as
	 * the server, ignoring the packet contents. It returns null if nothing arrives or the port
	 * cannot be bound.
	 */
	public String getNetServerIp() {
		String serverIp = null;
		if (n_server_ip != null) {
			serverIp = n_server_ip;
		} else {
			DatagramSocket dsService = null;
			byte buf[] = new byte[16];
			try {
				dsService = new DatagramSocket(10003);
				dsService.setSoTimeout(1000);
				int timeoutCnt = 0;
				while (timeoutCnt < 5) {
					DatagramPacket dp1 = new DatagramPacket(buf, buf.length);
					try {
						dsService.receive(dp1);
						n_server_ip = dp1.getAddress().getHostAddress();
						serverIp = n_server_ip;
						break;
					} catch (IOException e) {
						// Any IOException on receive, including the timeout set above, uses up one
						// of the five attempts.
						timeoutCnt++;
					}
				}
			} catch (SocketException e) {
				e.printStackTrace();
			}
			if (dsService != null) {
				dsService.close();
			}
		}

		return serverIp;
	}

	/**
	 * Clears songs, singers and all eight ranking slots, then loads song and singer data from
	 * local files or remote reads according to use_songs and ktv_mode, and finally fetches the
	 * eight rankings. Each remote read is checked by its result code, and on 0 the data is taken
	 * from inandon_dir plus "tmp.txt".
	 */
	public void checkSongUpdate() {
		int result = -1;
		File f, f1;
		FileInputStream is, is0;
		FileOutputStream os;
		int i, j, len;

		songArr = null;
		songArrCnt = 0;
		singerArr = null;
		singerArrCnt = 0;
		for (i = 0; i < 8; i++) {
			topDataArr.set(i, null);
			isTopUpdate[i] = false;
		}

		// 检查本地硬盘的song,singer文件是否存在，如果存在，进行使用及更新检查
		if (use_songs == Constant.SONG_USE_LOCAL) {
			if (ktv_mode == Constant.KTV_MODE_SINGLE) {
				f = new File(inandon_dir + "song.txt");
			} else if (ktv_mode == Constant.KTV_MODE_NETWORK) {
				f = new File(inandon_dir + "song.txt");
			} else {
				f = null;
			}
			if (f != null && f.exists()) {
				readSongsFromFile(f, false);
			}

			f1 = new File(inandon_dir + "singer.txt");
			if (f1.exists()) {
				try {
					is = new FileInputStream(f1);
					singerArr = new byte[(int) f1.length()];
					is.read(singerArr);
					is.close();
					singerArrCnt = singerArr.length / Constant.SINGER_ITEM_SIZE;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// 如果本地没有，就去远端取歌名及歌手文件
			if (singerArrCnt == 0) {
				songArrCnt = 0;
				use_songs = Constant.SONG_USE_NETWORK;
			}
		}

		// Song files are tried in a fixed order per mode, with each alternative tried only when
		// the previous read did not return 0.
		if (use_songs == Constant.SONG_USE_NETWORK) {
			if (ktv_mode == Constant.KTV_MODE_SINGLE) {
				result = Command.netModeReadFile("/mnt/vod_800s/"
						+ "pad_song_s100.txt", false);
				if (result != 0) {
					result = Command.netModeReadFile("/mnt/vod_800s/"
							+ "song_s100.txt", false);
				}
			} else if (ktv_mode == Constant.KTV_MODE_NETWORK) {
				result = Command.netModeReadFile("vod/"
						+ "data/song68.txt", false);
				if (result != 0) {
					result = Command.netModeReadFile("vod/"
							+ "data/song65.txt", false);
					if (result != 0) {
						result = Command.netModeReadFile("vod/"
								+ "song.txt", false);
						if (result == 0) {
							Command.netModeReadFile("vod/"
									+ "songhd.txt", true);
						}
					}
				}
			}

			Log.i("command", "result = " + result);

			// Reading with netflag true also saves the downloaded list as song.txt for the next
			// local start.
			if (result == 0) {
				f = new File(inandon_dir + "tmp.txt");
				readSongsFromFile(f, true);// song list downloaded from remote
			}

			if (songArrCnt > 0) {
				if (ktv_mode == Constant.KTV_MODE_SINGLE) {
					result = Command.netModeReadFile("/mnt/vod_800s/"
							+ "pad_singer_s100.txt", false);
					if (result != 0) {
						result = Command.netModeReadFile("/mnt/vod_800s/"
								+ "singer_s100.txt", false);
					} else {
						// convert 21-byte singer items to 19-byte items
						f = new File(inandon_dir + "tmp.txt");
						try {
							is0 = new FileInputStream(f);
							byte[] tmpArr = new byte[30];
							is0.read(tmpArr);
							is0.close();

							if (tmpArr[15] != 0x0d || tmpArr[16] != 0x0a) {
								len = (int) f.length();
								int items = len / 21;
								singerArr = new byte[items * 19];

								try {
									is = new FileInputStream(f);
									tmpArr = new byte[len];
									is.read(tmpArr);
									is.close();

									for (i = 0; i < items; i++) {
										System.arraycopy(tmpArr, i * 21,
												singerArr, i * 19, 19);
									}
									singerArrCnt = items;

									f1 = new File(inandon_dir + "singer.txt");
									os = new FileOutputStream(f1);
									os.write(singerArr);
									os.close();
								} catch (IOException e) {
									singerArr = null;
									singerArrCnt = 0;
									e.printStackTrace();
								}
							}
						} catch (IOException e1) {
							singerArr = null;
							singerArrCnt = 0;
							e1.printStackTrace();
						}
					}
				} else if (ktv_mode == Constant.KTV_MODE_NETWORK) {
					result = Command.netModeReadFile("vod/"
							+ "data/singertop.txt", false);
					if (result != 0) {
						result = Command.netModeReadFile("vod/"
								+ "singer.txt", false);
					}
				}
				// Builds singer items from 17-byte records when no other path filled singerArr: a
				// record is kept only if bytes 4 onward equal the singer field of some song, and
				// the first match supplies the singer word bytes.
				if (result == 0 && singerArrCnt == 0) {
					f = new File(inandon_dir + "tmp.txt");
					len = (int) f.length();
					byte[] tmpArr = new byte[len];

					try {
						is = new FileInputStream(f);
						is.read(tmpArr);
						is.close();

						int tmpIndex[];
						int validLength = 0;
						int items = len / 17;

						// pairs of (singer item, matching song item)
						tmpIndex = new int[items * 2];

						for (i = 0; i < items; i++) {
							// Scans songs in order and stops at the first match, so the work is
							// singer records times songs in the worst case, and singers without
							// any song are dropped.
							for (j = 0; j < songArrCnt; j++) {
								if (Convert.isEqualBytes(tmpArr, i * 17 + 4,
										songArr, (Constant.SONG_ITEM_SIZE * j)
												+ Constant.SINGER_IDX, Constant.SINGER_SIZE)) {
									tmpIndex[validLength * 2] = i;
									tmpIndex[validLength * 2 + 1] = j;
									validLength++;
									break;
								}
							}
						}

						Log.i("TAG", "validLength = " + validLength);
						if (validLength > 0) {
							singerArr = new byte[Constant.SINGER_ITEM_SIZE
									* validLength];
							for (i = 0; i < validLength; i++) {
								System.arraycopy(tmpArr, tmpIndex[i * 2] * 17,
										singerArr, Constant.SINGER_ITEM_SIZE * i
												+ 0, 14);
								System.arraycopy(songArr,
										tmpIndex[i * 2 + 1]
												* Constant.SONG_ITEM_SIZE
												+ Constant.SINGERWORD_IDX,
										singerArr, Constant.SINGER_ITEM_SIZE
												* i + Constant.SINGER_WORD_IDX, Constant.SINGER_WORD_SIZE);
							}

							singerArrCnt = validLength;

							f1 = new File(inandon_dir + "singer.txt");
							os = new FileOutputStream(f1);
							os.write(singerArr);
							os.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		if (singerArrCnt > 0) {
			// a ranking file is retried until the result is 0, 4 or 5
			for (rankUpdateNum = 0; rankUpdateNum < 8;) {
				// Slot 7 in single mode tries its usual file name and, if that fails, replaces
				// Constant.sigTopFile[7] with "NewAddSong" for good, so later calls and
				// readRanking use the new name.
				if (rankUpdateNum == 7 && ktv_mode == Constant.KTV_MODE_SINGLE) {
					result = Command.netModeReadFile("/mnt/vod_800s/"
							+ Constant.sigTopFile[rankUpdateNum] + ".txt",
							false);
					if (result != 0) {
						Constant.sigTopFile[7] = "NewAddSong";
						result = Command.netModeReadFile("/mnt/vod_800s/"
								+ Constant.sigTopFile[rankUpdateNum] + ".txt",
								false);
					}
				} else {
					String pathname;
					if (ktv_mode == Constant.KTV_MODE_SINGLE) {
						// Eight-digit song lists use the separate _8 file name tables; this test
						// reads songArr, so it needs a loaded song list.
						if (getInstance(null).ifEightNoSong()) {
							pathname = "/mnt/vod_800s/"
									+ Constant.sigTopFile_8[rankUpdateNum]
									+ ".txt";
							Log.i("TAG",
									"---------------------------path name = "
											+ pathname);
						} else {
							pathname = "/mnt/vod_800s/"
									+ Constant.sigTopFile[rankUpdateNum]
									+ ".txt";
						}
					} else {
						if (getInstance(null).ifEightNoSong()) {
							pathname = "vod/"
									+ Constant.netTopFile_8[rankUpdateNum]
									+ ".txt";
						} else {
							pathname = "vod/"
									+ Constant.netTopFile[rankUpdateNum] + ".txt";
						}
					}

					result = Command.netModeReadFile(pathname, false);
					Log.i(Common.TAG, "read file result : " + result);
				}

				// Only results 0, 4 and 5 move the loop to the next slot; any other result asks
				// for the same file again.
				if (result == 0
						|| result == 4
						|| result == 5) {
					if (result == 0) {
						if (ktv_mode == Constant.KTV_MODE_SINGLE) {
							// The local copy is always saved under the sigTopFile name, even when
							// the _8 name was downloaded, so readRanking finds it by that name.
							File rankFile = new File(inandon_dir
									+ Constant.sigTopFile[rankUpdateNum]
									+ ".txt");
							File tmpFile = new File(inandon_dir + "tmp.txt");
							// Renaming only a non-empty tmp.txt keeps an empty download from
							// replacing an earlier ranking file.
							if (tmpFile.length() > 0) { // 确保只有有效文件才会Rename
								tmpFile.renameTo(rankFile);
								isTopUpdate[rankUpdateNum] = true;
							}
						} else if (ktv_mode == Constant.KTV_MODE_NETWORK) {
							File tmpFile = new File(inandon_dir + "tmp.txt");
							byte[] data;
							int length = (int) tmpFile.length();
							if (length > 0) {
								data = new byte[length];
								try {
									FileInputStream fis = new FileInputStream(
											tmpFile);
									fis.read(data);
									fis.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								// Network rankings are lists of song numbers, each followed by two
								// more bytes; with the eight-digit layout a 100-byte file holds
								// 100 / 10 = 10 entries, and every number is matched against song
								// numbers in songArr.
								final int SONGNO_LEN = Constant.SONGNO_SIZE + 2;
								final int SONGNO_OFFSET = 0;
								int size = length / SONGNO_LEN;
								List<Integer> list = new ArrayList<Integer>();
								for (int entry = 0; entry < size; entry++) {
									int songIdx;
									for (songIdx = 0; songIdx < songArrCnt; songIdx++) {
										if (Convert.isEqualBytes(data, entry
												* SONGNO_LEN + SONGNO_OFFSET,
												songArr, songIdx
												* Constant.SONG_ITEM_SIZE
												+ Constant.SONGNO_IDX,
												Constant.SONGNO_SIZE))
											break;
									}
									// Numbers not found in songArr are dropped, and the slot and
									// its flag are set only when at least one song matched.
									if (songIdx != songArrCnt) {
										list.add(songIdx);
									}
								}
								int count = list.size();
								if (count > 0) {
									int[] pArr = new int[count];
									for (i = 0; i < count; i++) {
										pArr[i] = list.get(i);
									}
									topDataArr.set(rankUpdateNum, pArr);
									isTopUpdate[rankUpdateNum] = true;
								}
							}
						}
					}
					rankUpdateNum++;
				}
			}
		}
	}

	/**
	 * The flag goes in arg2 with CHANGE_CONTENT in arg1, sent through sendMessage(Message), which
	 * routes it by the value of what.
	 */
	public void changeContent(int flag) {
		Message msg = new Message();
		msg.what = Constant.HOME_CASE;
		msg.arg1 = Constant.CHANGE_CONTENT;
		msg.arg2 = flag;
		sendMessage(msg);
	}

	/**
	 * Rounds the result count up to whole pages, for example 25 results at 10 per page give 2 + 1
	 * = 3; itemsPerPage must not be 0, or the division throws ArithmeticException.
	 */
	public int getSongTotalPages(int itemsPerPage) {
		int tmp0 = 0;
		int tmp1 = 0;
		int totalPages = 0;
		if (filterLength == 0) {
			tmp0 = firResultCnt / itemsPerPage;
			tmp1 = firResultCnt % itemsPerPage;
		} else {
			tmp0 = secResultCnt / itemsPerPage;
			tmp1 = secResultCnt % itemsPerPage;
		}
		totalPages = tmp0 + (tmp1 > 0 ? 1 : 0);
		return totalPages;
	}

	/**
	 * Pages count from 0; for 25 results at 10 per page, pages 0 and 1 return 10 and page 2
	 * returns 5, while for exactly 20 results page 2 returns 0.
	 */
	public int getSongPageItems(int page, int itemsPerPage) {
		int tmp0 = 0;
		int tmp1 = 0;
		if (filterLength == 0) {
			tmp0 = firResultCnt / itemsPerPage;
			tmp1 = firResultCnt % itemsPerPage;
		} else {
			tmp0 = secResultCnt / itemsPerPage;
			tmp1 = secResultCnt % itemsPerPage;
		}
		if (page < tmp0) {
			tmp1 = itemsPerPage;
		}
		return tmp1;
	}

	/**
	 * Fills the shared SysService.sendSongNo buffer with the length (song number size plus 5) in
	 * byte 0, the command in byte 4 and the song number from byte 5, then queues it; bytes 1 to 3
	 * are left as they were. Nothing is sent without a running service or with a number shorter
	 * than SONGNO_SIZE.
	 */
	public void selectOneSong(byte[] number, byte cmd) {
		if (SysService.gService != null
				&& number.length >= Constant.SONGNO_SIZE) {
			SysService.sendSongNo[0] = (byte) (Constant.SONGNO_SIZE + 5);
			SysService.sendSongNo[4] = cmd;
			for (int i = 0; i < Constant.SONGNO_SIZE; i++) {
				SysService.sendSongNo[i + 5] = number[i];
			}
			SysService.gService.putTask(SysService.sendSongNo);
		}
	}

	// order the song at the given result position
	public void selectOneSong(int position, byte cmd) {
		int id;

		if (SysService.gService != null) {
			if (filterLength == 0) {
				id = firResultArr[position];
			} else {
				id = secResultArr[position];
			}

			SysService.sendSongNo[0] = (byte) (Constant.SONGNO_SIZE + 5);
			SysService.sendSongNo[4] = cmd;

			for (int i = 0; i < Constant.SONGNO_SIZE; i++) {
				SysService.sendSongNo[i + 5] = gTempArr[(Constant.SONG_ITEM_SIZE
						* id + i)];
			}

			SysService.gService.putTask(SysService.sendSongNo);
		}
	}

	/**
	 * The item array that the current result indices point into: songArr, tmpSongArr or singerArr,
	 * set by querySongList and readRanking.
	 */
	public static byte gTempArr[];

	// fill song name and singer name for the given result position
	public void getSongStringArray(int position, String[] strArr) {
		int id;
		if (filterLength == 0) {
			id = firResultArr[position];
		} else {
			id = secResultArr[position];
		}
		try {
			// Korean (LANGUAGE_KOREAN) is stored as unicode, others as gbk
			if (gTempArr[Constant.SONG_ITEM_SIZE * id
					+ Constant.LANGUAGE_IDX] == Constant.LANGUAGE_KOREAN) {
				int i;
				// The loop stops at the last non-padding byte, so i is the kept length; a name
				// "ABC" followed only by spaces gives i = 3, and an all-padding field gives 0.
				for (i = Constant.SONGNAME_SIZE; i > 0; i--) {
					if (gTempArr[Constant.SONG_ITEM_SIZE * id
							+ Constant.SONGNAME_IDX + i - 1] != 0) {
						break;
					}
				}
				if (i != 0) {
					strArr[0] = new String(gTempArr, Constant.SONG_ITEM_SIZE
							* id + Constant.SONGNAME_IDX, i, "unicode");
				}
				for (i = Constant.SINGER_SIZE; i > 0; i--) {
					if (gTempArr[Constant.SONG_ITEM_SIZE * id
							+ Constant.SINGER_IDX + i - 1] != 0) {
						break;
					}
				}
				if (i != 0) {
					strArr[1] = new String(gTempArr, Constant.SONG_ITEM_SIZE
							* id + Constant.SINGER_IDX, i, "unicode");
				}
			} else {
				int i;
				for (i = Constant.SONGNAME_SIZE; i > 0; i--) {
					if (gTempArr[Constant.SONG_ITEM_SIZE * id
							+ Constant.SONGNAME_IDX + i - 1] != 0x20) {
						break;
					}
				}
				if (i != 0) {
					strArr[0] = new String(gTempArr, Constant.SONG_ITEM_SIZE
							* id + Constant.SONGNAME_IDX, i, "gbk");
				}
				for (i = Constant.SINGER_SIZE; i > 0; i--) {
					if (gTempArr[Constant.SONG_ITEM_SIZE * id
							+ Constant.SINGER_IDX + i - 1] != 0x20) {
						break;
					}
				}
				if (i != 0) {
					strArr[1] = new String(gTempArr, Constant.SONG_ITEM_SIZE
							* id + Constant.SINGER_IDX, i, "gbk");
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// load a ranking file as the current song result
	public boolean readRanking(int index) {
		boolean result = false;
		mMsg = Message.obtain();
		mMsg.what = Constant.QUERY_SONGS;
		mMsg.arg1 = Constant.SELECTSONG_RANKING;
		filterLength = 0;
		tmpSongArrCnt = 0;
		File rankFile = new File(inandon_dir + Constant.sigTopFile[index]
				+ ".txt");
		if (rankFile.exists() && rankFile.length() > 0) {
			FileInputStream is = null;
			try {
				is = new FileInputStream(rankFile);
				tmpSongArr = new byte[(int) rankFile.length()];
				is.read(tmpSongArr);
				tmpSongArrCnt = tmpSongArr.length / Constant.SONG_ITEM_SIZE;
				result = true;
				gTempArr = tmpSongArr;

				// every item is a result
				firResultArr = new int[tmpSongArrCnt];
				firResultCnt = 0;
				for (int i = 0; i < tmpSongArrCnt; i++) {
					firResultArr[firResultCnt++] = i;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	/**
	 * Runs the query stored in mMsg; every song case points gTempArr at the array it indexes and
	 * sizes firResultArr to the full list, filling the first firResultCnt entries. Results are
	 * always first-level, since filterLength is reset to 0.
	 */
	public void querySongList() {

		Log.i("######", "what : " + mMsg.what + "; arg1 : " + mMsg.arg1);

		switch (mMsg.what) {
		case Constant.QUERY_SONGS:
			// reset resultCnt first
			firResultCnt = 0;
			filterLength = 0;

			// reject the top list if it could not be loaded
			if (mMsg.arg1 == Constant.SELECTSONG_NEW_ADD) {
				if (ktv_mode == Constant.KTV_MODE_SINGLE) {
					if (tmpSongArrCnt == 0) {
						getInstance(null).sendMessage(
								R.string.failed_to_get_songres, null);
						break;
					}
				} else if (ktv_mode == Constant.KTV_MODE_NETWORK
						&& !isTopUpdate[7]) {
					getInstance(null).sendMessage(
							R.string.failed_to_get_songres, null);
					break;
				} else if (ktv_mode == Constant.KTV_MODE_DEMO) {
					break;
				}
			} else {
				// All other song queries need songArr, so an empty list sends a failure message
				// and stops.
				if (songArrCnt == 0) {
					getInstance(null).sendMessage(
							R.string.failed_to_get_songres, null);
					break;
				}
			}

			switch (mMsg.arg1) {
			case Constant.SELECTSONG_CATEGORY:
				// by song mode
				gTempArr = songArr;
				firResultArr = new int[songArrCnt];
				for (int i = 0; i < songArrCnt; i++) {
					if (songArr[Constant.SONG_ITEM_SIZE * i
							+ Constant.SONGMODE_IDX] == mMsg.arg2) {
						firResultArr[firResultCnt++] = i;
					}
				}
				break;
			case Constant.SELECTSONG_ALL_MEN:
				gTempArr = songArr;
				firResultArr = new int[songArrCnt];
				for (int i = 0; i < songArrCnt; i++) {
					byte t = songArr[Constant.SONG_ITEM_SIZE * i
							+ Constant.COUNTRY_IDX];
					if (t == Constant.COUNTRY_CHINAMEN || t == Constant.COUNTRY_HKONGMEN
							|| t == Constant.COUNTRY_TAIWANMEN || t == Constant.COUNTRY_OVERSEAMEN) {
						firResultArr[firResultCnt++] = i;
					}
				}
				break;
			case Constant.SELECTSONG_ALL_WOMEN:
				gTempArr = songArr;
				firResultArr = new int[songArrCnt];
				for (int i = 0; i < songArrCnt; i++) {
					byte t = songArr[Constant.SONG_ITEM_SIZE * i
							+ Constant.COUNTRY_IDX];
					if (t == Constant.COUNTRY_CHINAWOMEN || t == Constant.COUNTRY_HKONGWOMEN
							|| t == Constant.COUNTRY_TAIWANWOMEN || t == Constant.COUNTRY_OVERSEAWOMEN) {
						firResultArr[firResultCnt++] = i;
					}
				}
				break;
			case Constant.SELECTSONG_LTYPE:
				// by language
				gTempArr = songArr;
				firResultArr = new int[songArrCnt];
				for (int i = 0; i < songArrCnt; i++) {
					if (songArr[Constant.SONG_ITEM_SIZE * i
							+ Constant.LANGUAGE_IDX] == mMsg.arg2) {
						firResultArr[firResultCnt++] = i;
					}
				}
				break;
			case Constant.SELECTSONG_DANCE:
				// by dance type
				gTempArr = songArr;
				firResultArr = new int[songArrCnt];
				// ALL_DATA selects every dance type '1'..'8'
				if (mMsg.arg2 == Constant.ALL_DATA) {
					for (int i = 0; i < songArrCnt; i++) {
						if (songArr[Constant.SONG_ITEM_SIZE * i
								+ Constant.DANCE_IDX] >= '1'
								&& songArr[Constant.SONG_ITEM_SIZE * i
										+ Constant.DANCE_IDX] <= '8') {
							firResultArr[firResultCnt++] = i;
						}
					}
					Log.i(TAG, "resultCnt = " + firResultCnt);
				} else {
					for (int i = 0; i < songArrCnt; i++) {
						if (songArr[Constant.SONG_ITEM_SIZE * i
								+ Constant.DANCE_IDX] == mMsg.arg2) {
							firResultArr[firResultCnt++] = i;
						}
					}
				}
				break;
			case Constant.SELECTSONG_SINGER:// songs whose singer starts with the given bytes
				gTempArr = songArr;
				firResultArr = new int[songArrCnt];

				// The bundle bytes are a prefix: a song matches when its singer field starts with
				// them, so an empty array matches every song.
				byte[] singerName = mMsg.getData().getByteArray("singer");
				int size = singerName.length;

				for (int i = 0; i < songArrCnt; i++) {
					int tmp = Constant.SONG_ITEM_SIZE * i
							+ Constant.SINGER_IDX;

					int j;
					for (j = 0; j < size; j++) {
						if (!(songArr[tmp + j] == singerName[j])) {
							break;
						}
					}

					if (j == size) {
						firResultArr[firResultCnt++] = i;
					}
				}
				break;
			case Constant.SELECTSONG_NAME:
				// all songs
				gTempArr = songArr;
				firResultArr = new int[songArrCnt];
				for (int i = 0; i < songArrCnt; i++) {
					firResultArr[firResultCnt++] = i;
				}
				break;
			case Constant.SELECTSONG_NEW_ADD:
				// top list
				if (Common.ktv_mode == Constant.KTV_MODE_SINGLE) {
					gTempArr = tmpSongArr;
					firResultArr = new int[tmpSongArrCnt];
					for (int i = 0; i < tmpSongArrCnt; i++) {
						firResultArr[firResultCnt++] = i;
					}
				} else if (Common.ktv_mode == Constant.KTV_MODE_NETWORK) {
					// Network mode reuses songArr because slot 7 holds item numbers into it;
					// isTopUpdate[7] is checked above and is set only together with a non-null
					// slot, so pArr is not null here.
					gTempArr = songArr;
					int[] pArr = topDataArr.get(7);
					firResultArr = new int[pArr.length];
					firResultCnt = pArr.length;
					for (int i = 0; i < firResultCnt; i++) {
						firResultArr[i] = pArr[i];
					}
				} else {
					firResultArr = null;
					firResultCnt = 0;
				}
				break;
			}
			Log.i(TAG, "resultcnt = " + firResultCnt);
			break;
		case Constant.QUERY_SINGERS:
			filterLength2 = 0;
			// Singer queries work on singerArr with firResultArr2 sized to all singers; the area
			// codes are compared as ASCII characters, and singer_area8 takes every singer.
			gTempArr = singerArr;
			firResultArr2 = new int[singerArrCnt];
			firResultCnt2 = 0;
			switch (mMsg.arg1) {
			case R.id.singer_area1:
				for (short i = 0; i < singerArrCnt; i++) {
					if (singerArr[Constant.SINGER_ITEM_SIZE * i + Constant.SINGER_AREA_IDX] == '1') {
						firResultArr2[firResultCnt2++] = i;
					}
				}
				break;
			case R.id.singer_area2:
				for (short i = 0; i < singerArrCnt; i++) {
					if (singerArr[Constant.SINGER_ITEM_SIZE * i + Constant.SINGER_AREA_IDX] == '2') {
						firResultArr2[firResultCnt2++] = i;
					}
				}
				break;
			case R.id.singer_area3:
				for (short i = 0; i < singerArrCnt; i++) {
					byte b = singerArr[Constant.SINGER_ITEM_SIZE * i + Constant.SINGER_AREA_IDX];
					if (b == '5' || b == '3') {
						firResultArr2[firResultCnt2++] = i;
					}
				}
				break;
			case R.id.singer_area4:
				for (short i = 0; i < singerArrCnt; i++) {
					byte b = singerArr[Constant.SINGER_ITEM_SIZE * i + Constant.SINGER_AREA_IDX];
					if (b == '6' || b == '4') {
						firResultArr2[firResultCnt2++] = i;
					}
				}
				break;
			case R.id.singer_area5:
				for (short i = 0; i < singerArrCnt; i++) {
					if (singerArr[Constant.SINGER_ITEM_SIZE * i + Constant.SINGER_AREA_IDX] == '7') {
						firResultArr2[firResultCnt2++] = i;
					}
				}
				break;
			case R.id.singer_area6:
				for (short i = 0; i < singerArrCnt; i++) {
					if (singerArr[Constant.SINGER_ITEM_SIZE * i + Constant.SINGER_AREA_IDX] == '8') {
						firResultArr2[firResultCnt2++] = i;
					}
				}
				break;
			case R.id.singer_area7:
				for (short i = 0; i < singerArrCnt; i++) {
					if (singerArr[Constant.SINGER_ITEM_SIZE * i + Constant.SINGER_AREA_IDX] == '9') {
						firResultArr2[firResultCnt2++] = i;
					}
				}
				break;
			case R.id.singer_area8:
				for (int i = 0; i < singerArrCnt; i++) {
					firResultArr2[firResultCnt2++] = i;
				}
				break;
			}
			break;
		}
	}

	// queryType: 1 name, 3 strokes, 4 pinyin letters, 5 word count
	public void songQueryByCond(byte queryType) {
		int offset;

		if (filterLength == 0) {
			if (queryType != 1) {
				songFilterQueryCond(queryType);
			}
		} else {
			offset = 0;

			if (queryType == Constant.QUERY_PINYIN) {
				offset = Constant.SONGWORD_IDX;
			} else if (queryType == Constant.QUERY_TEXTCOUNT) {
				offset = Constant.SONGCNT_IDX;
			} else if (queryType == Constant.QUERY_STROKE
					|| queryType == 1) {
				offset = Constant.SONGNAME_IDX;
			}

			secResultArr = new int[firResultCnt];
			secResultCnt = 0;

			if (queryType == Constant.QUERY_STROKE) {
				for (int i = 0; i < firResultCnt; i++) {
					int j;
					for (j = 0; j < filterLength; j++) {
						int tmp0 = firResultArr[i] * Constant.SONG_ITEM_SIZE
								+ Constant.SONGNAME_IDX + j * 2;
						int gbkCode = ((gTempArr[tmp0] & 0xFF) * 256 + (gTempArr[tmp0 + 1] & 0xFF));
						// Codes below 0x8180, such as ASCII letters or digits, have no stroke
						// entry and fail the match.
						if (gbkCode >= 0x8180) {
							if (strokes[gbkCode - 0x8180] != queryFilter[j]) {
								break;
							}
						} else {
							break;
						}
					}
					if (j == filterLength) {
						secResultArr[secResultCnt++] = firResultArr[i];
					}
				}
			} else {
				for (int i = 0; i < firResultCnt; i++) {
					int j;
					for (j = 0; j < filterLength; j++) {
						if (!(gTempArr[firResultArr[i]
						               * Constant.SONG_ITEM_SIZE + offset + j] == queryFilter[j])) {
							break;
						}
					}
					if (j == filterLength) {
						secResultArr[secResultCnt++] = firResultArr[i];
					}
				}
			}

			// Type 1, a plain name query, has no next-key hints, so the hint filters are not
			// recomputed for it.
			if (queryType != 1) {
				songFilterQueryCond(queryType);
			}
		}
	}

	// marks which next letters (4) or strokes (3) are still possible
	public void songFilterQueryCond(byte queryType) {
		int tmpFilterCnt = 0;

		// letters
		if (queryType == Constant.QUERY_PINYIN) {
			Log.i(TAG, "filterLength = " + filterLength);
			for (int k = 0; k < lettersFilter.length; k++) {
				lettersFilter[k] = 0;
			}

			int tmpId;

			if (filterLength > 0) {
				if (filterLength < Constant.SONGWORD_SIZE) {
					for (int i = 0; i < secResultCnt
							&& tmpFilterCnt < lettersFilter.length; i++) {
						tmpId = secResultArr[i]
								* Constant.SONG_ITEM_SIZE
								+ Constant.SONGWORD_IDX + filterLength;
						// Only bytes from 'a' (0x61) upward are marked, at index byte minus 0x61,
						// so 'c' sets lettersFilter[2]; upper-case or digit bytes add no hint.
						if (gTempArr[tmpId] >= 0x61) {
							if (lettersFilter[gTempArr[tmpId] - 0x61] == 0) {
								lettersFilter[gTempArr[tmpId] - 0x61] = 1;
								tmpFilterCnt++;
							}
						}
					}
				}
			} else {
				for (int i = 0; i < firResultCnt
						&& tmpFilterCnt < lettersFilter.length; i++) {
					tmpId = firResultArr[i] * Constant.SONG_ITEM_SIZE
							+ Constant.SONGWORD_IDX;
					if (gTempArr[tmpId] >= 0x61) {
						if (lettersFilter[gTempArr[tmpId] - 0x61] == 0) {
							lettersFilter[gTempArr[tmpId] - 0x61] = 1;
							tmpFilterCnt++;
						}
					}
				}
			}
		} else if (queryType == Constant.QUERY_STROKE) {
			for (int k = 0; k < strokesFilter.length; k++) {
				strokesFilter[k] = 0;
			}

			int offset, gbkCode, stroke;

			if (filterLength > 0) {
				// The next character starts at twice the typed length because each GBK character
				// takes two bytes; with 10 or more characters typed no stroke is marked.
				if (filterLength < 10) {
					for (int i = 0; i < secResultCnt
							&& tmpFilterCnt < strokesFilter.length; i++) {
						offset = secResultArr[i]
								* Constant.SONG_ITEM_SIZE
								+ Constant.SONGNAME_IDX + filterLength * 2;
						gbkCode = (gTempArr[offset] & 0xFF) * 256
								+ (gTempArr[offset + 1] & 0xFF);

						if (gbkCode >= 0x8180) {
							stroke = strokes[gbkCode - 0x8180];
							// A stroke value of 0 adds no hint; a value from 1 to 5 marks
							// strokesFilter at that value minus one.
							if (stroke > 0) {
								if (strokesFilter[stroke - 1] == 0) {
									strokesFilter[stroke - 1] = 1;
									tmpFilterCnt++;
								}
							}
						}
					}
				}
			} else {
				for (int i = 0; i < firResultCnt
						&& tmpFilterCnt < strokesFilter.length; i++) {
					offset = firResultArr[i] * Constant.SONG_ITEM_SIZE
							+ Constant.SONGNAME_IDX;
					gbkCode = (gTempArr[offset] & 0xFF) * 256
							+ (gTempArr[offset + 1] & 0xFF);
					if (gbkCode >= 0x8180) {
						stroke = strokes[gbkCode - 0x8180];
						if (stroke > 0) {
							if (strokesFilter[stroke - 1] == 0) {
								strokesFilter[stroke - 1] = 1;
								tmpFilterCnt++;
							}
						}
					}
				}
			}
		}
	}

	// total singer pages, 12 singers per page
	public int getSingerTotalPages() {
		int tmp0 = 0;
		int tmp1 = 0;
		int totalPages = 0;
		if (filterLength2 == 0) {
			tmp0 = firResultCnt2 / 12;
			tmp1 = firResultCnt2 % 12;
		} else {
			tmp0 = secResultCnt2 / 12;
			tmp1 = secResultCnt2 % 12;
		}
		totalPages = tmp0 + (tmp1 > 0 ? 1 : 0);
		return totalPages;
	}

	// singer items on the given page
	public int getSingerPageItems(int page) {
		int tmp0 = 0;
		int tmp1 = 0;
		if (filterLength2 == 0) {
			tmp0 = firResultCnt2 / 12;
			tmp1 = firResultCnt2 % 12;
		} else {
			tmp0 = secResultCnt2 / 12;
			tmp1 = secResultCnt2 % 12;
		}
		if (page <= tmp0) {
			tmp1 = 12;
		}
		return tmp1;
	}

	// singer name at the given result position
	public String getSingerString(int position) {
		int pos;
		if (filterLength2 == 0) {
			pos = firResultArr2[position];
		} else {
			pos = secResultArr2[position];
		}
		int tmp = Constant.SINGER_ITEM_SIZE * pos + Constant.SINGER_NAME_IDX;
		int i = 0;
		for (i = 9; i >= 0; i--) {
			if (singerArr[tmp + i] != 0x20) {
				break;
			}
		}
		String str = null;
		try {
			str = new String(singerArr, tmp, i + 1, "gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Always rebuilds secResultArr2 from firResultArr2, so with filterLength2 at 0 it copies every
	 * first-level result. Stroke queries match GBK characters of the name against queryFilter2;
	 * type 1 compares name bytes and other types compare the singer word field.
	 */
	public void singerQueryByCond(byte queryType) {
		int offset;

		secResultArr2 = new int[firResultCnt2];
		secResultCnt2 = 0;

		if (queryType == Constant.QUERY_STROKE) {
			int tmp0, gbkCode;
			for (int i = 0; i < firResultCnt2; i++) {
				int j;
				for (j = 0; j < filterLength2; j++) {
					tmp0 = firResultArr2[i] * Constant.SINGER_ITEM_SIZE + Constant.SINGER_NAME_IDX
							+ j * 2;
					gbkCode = (singerArr[tmp0] & 0xFF) * 256
							+ (singerArr[tmp0 + 1] & 0xFF);

					if (gbkCode >= 0x8180) {
						if (strokes[gbkCode - 0x8180] != queryFilter2[j]) {
							break;
						}
					} else {
						break;
					}
				}

				if (j == filterLength2) {
					secResultArr2[secResultCnt2++] = firResultArr2[i];
				}
			}
		} else {
			if (queryType == 1) {
				offset = Constant.SINGER_NAME_IDX;
			} else {
				offset = Constant.SINGER_WORD_IDX;
			}
			for (int i = 0; i < firResultCnt2; i++) {
				int j;
				for (j = 0; j < filterLength2; j++) {
					if (!(singerArr[firResultArr2[i]
					                * Constant.SINGER_ITEM_SIZE + offset + j] == queryFilter2[j])) {
						break;
					}
				}
				if (j == filterLength2) {
					secResultArr2[secResultCnt2++] = firResultArr2[i];
				}
			}
		}

		if (queryType != 1) {
			singerFilterQueryCond(queryType);
		}
	}

	/**
	 * Mirrors songFilterQueryCond for singers: it marks which next letters or strokes remain among
	 * the singer results, using lettersFilter2 and strokesFilter2.
	 */
	public void singerFilterQueryCond(byte queryType) {
		int tmpFilterCnt = 0;
		if (queryType == Constant.QUERY_PINYIN) {
			for (int k = 0; k < lettersFilter2.length; k++) {
				lettersFilter2[k] = 0;
			}

			int tmpId;
			if (filterLength2 > 0) {
				if (filterLength2 < Constant.SINGER_WORD_SIZE) {
					for (int i = 0; i < secResultCnt2
							&& tmpFilterCnt < lettersFilter2.length; i++) {
						tmpId = secResultArr2[i] * Constant.SINGER_ITEM_SIZE
								+ Constant.SINGER_WORD_IDX + filterLength2;
						if (singerArr[tmpId] >= 0x61) {
							if (lettersFilter2[singerArr[tmpId] - 0x61] == 0) {
								lettersFilter2[singerArr[tmpId] - 0x61] = 1;
								tmpFilterCnt++;
							}
						}
					}
				}
			} else {
				for (int i = 0; i < firResultCnt2
						&& tmpFilterCnt < lettersFilter2.length; i++) {
					tmpId = firResultArr2[i] * Constant.SINGER_ITEM_SIZE + Constant.SINGER_WORD_IDX;
					if (singerArr[tmpId] >= 0x61) {
						if (lettersFilter2[singerArr[tmpId] - 0x61] == 0) {
							lettersFilter2[singerArr[tmpId] - 0x61] = 1;
							tmpFilterCnt++;
						}
					}
				}
			}
		} else if (queryType == Constant.QUERY_STROKE) {
			for (int k = 0; k < strokesFilter2.length; k++) {
				strokesFilter2[k] = 0;
			}

			int offset, gbkCode, stroke;
			if (filterLength2 > 0) {
				// Stroke hints stop once 5 or more characters are typed; each next character is
				// read two bytes further along the name.
				if (filterLength2 < 5) {
					for (int i = 0; i < secResultCnt2
							&& tmpFilterCnt < strokesFilter2.length; i++) {
						offset = secResultArr2[i] * Constant.SINGER_ITEM_SIZE
								+ Constant.SINGER_NAME_IDX + filterLength2 * 2;
						gbkCode = (singerArr[offset] & 0xFF) * 256
								+ (singerArr[offset + 1] & 0xFF);

						if (gbkCode >= 0x8180) {
							stroke = strokes[gbkCode - 0x8180];
							if (stroke > 0) {
								if (strokesFilter2[stroke - 1] == 0) {
									strokesFilter2[stroke - 1] = 1;
									tmpFilterCnt++;
								}
							}
						}
					}
				}
			} else {
				for (int i = 0; i < firResultCnt2
						&& tmpFilterCnt < strokesFilter2.length; i++) {
					offset = firResultArr2[i] * Constant.SINGER_ITEM_SIZE + Constant.SINGER_NAME_IDX;
					gbkCode = (singerArr[offset] & 0xFF) * 256
							+ (singerArr[offset + 1] & 0xFF);

					if (gbkCode >= 0x8180) {
						stroke = strokes[gbkCode - 0x8180];
						if (stroke > 0) {
							if (strokesFilter2[stroke - 1] == 0) {
								strokesFilter2[stroke - 1] = 1;
								tmpFilterCnt++;
							}
						}
					}
				}
			}
		}
	}

}
