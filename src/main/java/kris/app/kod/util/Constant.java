/*
 * Holds the app's shared values as static fields: screen size and scale factors with helpers that
 * convert sizes, byte codes passed between components, offsets and widths of the fixed-size song
 * and singer records that Convert rewrites, value sets for fields inside those records, and
 * ranking labels and file names. Nothing here assigns scaleX, scaleY, SCREEN_WIDTH or
 * SCREEN_HEIGHT, so they stay zero until other code sets them, and the four scale methods give
 * useful results only after that. Several record offsets are not final and can change at run time,
 * and Convert reads their current values on every call.
 */
package kris.app.kod.util;

import kris.app.kod.R;

public class Constant {
	public static final String ARG0 = "arg0";
	public static final String ARG1 = "arg1";
	/**
	 * scaleX and scaleY are the multipliers used by toActualW and toActualH; they start at 0, so
	 * until they are set every converted size is 0.
	 */
	public static float scaleX;
	public static float scaleY;
	/**
	 * A fixed 1280 by 720 reference size; unlike SCREEN_WIDTH and SCREEN_HEIGHT below, these are
	 * final and never zero.
	 */
	public static final short ORI_SCREEN_WIDTH = 1280;
	public static final short ORI_SCREEN_HEIGHT = 720;	
	
	public static short SCREEN_WIDTH;
	public static short SCREEN_HEIGHT;
	public static final float UNIT_SIZE = 1.0f;
	
	/**
	 * The ENTER_ codes run from 1 to 8 with no value repeated.
	 */
	public static final byte ENTER_HOME=1;
	public static final byte ENTER_SONGLIST=2;
	public static final byte ENTER_SINGERLIST=3;
	public static final byte ENTER_RANKING=4;
	public static final byte ENTER_FEATURE=5;
	public static final byte ENTER_FANS=6;
	public static final byte ENTER_MYCOL=7;
	public static final byte ENTER_RANKITEM=8;
	
	/**
	 * UPDATE_SELECTED_SONGS and the values below are message codes, and several share a value,
	 * such as EMPTY_DATA and UPDATE_DOWNLOAD_PROGRESS (0x20), or CHANGE_BG and ADD_DATA_TO_COL
	 * (0x12). Two codes sent to the same receiver must not share a value.
	 */
	public static final byte UPDATE_SELECTED_SONGS=0x01;
	public static final byte UPDATE_RANKING=0x08;
	public static final byte UPDATE_MYLOVE=0x09;
	public static final byte UPDATE_SONGLIST=0x0A;
	
	public static final byte ANIM_SELECTSONG=0x37;
	public static final byte ANIM_RANKITEMROW=0x38;
	
	/**
	 * At -1, this lies below every other code in this class, since all of them are zero or
	 * positive.
	 */
	public static final byte INVALID_BYTE = -1;
	
	public static final byte UPDATE_SINGERICON = 0x22;
	public static final byte CHANGE_CONTENT = 0x23;
	public static final byte HOME_CASE = 0x25;
	public static final byte FLOAT_CASE = 0x26;
	public static final byte SELECTED_NUM = 0x27;
	public static final byte CHANGE_NAVIGATION = 0x28;	
	public static final byte RANKING_SWITCH = 0x29;	
	public static final byte RESET_EXIT_CNT = 0x24;
	
	public static final byte EMPTY_DATA = 0x20;
	public static final byte KEEP_SCREEN_ON = 0x21;
	public static final byte UPDATE_DOWNLOAD_PROGRESS = 0x20;
	
	/**
	 * 0x7f is the largest value a Java byte can hold.
	 */
	public static final byte ALL_DATA = 0x7f;
	
	/**
	 * The KTV_MODE_ values 0 to 3 form their own set, but the same numbers also appear among the
	 * message codes, so a value only has meaning alongside the variable it came from.
	 */
	public static final byte KTV_MODE_UNKNOWN = 0x00;
	public static final byte KTV_MODE_SINGLE = 0x01;
	public static final byte KTV_MODE_NETWORK = 0x02;
	public static final byte KTV_MODE_DEMO = 0x03;
	
	
	public static final byte HOMEPAGE = 0x02;
	public static final byte COLLECTION = 0x11;
	
	public static final byte CHANGE_BG = 0x12;
	public static final byte REFRESH_BG = 0x13;
	
	public static final byte QUERY_HANDWRITING = 0x01;
	public static final byte QUERY_NUMBER = 0x02;
	public static final byte QUERY_STROKE = 0x03;
	public static final byte QUERY_PINYIN = 0x04;
	public static final byte QUERY_TEXTCOUNT = 0x05;
	public static final byte QUERY_SELECTED_SONGS = 0x06;	
	
	public static final byte SOGOU = 0x10;	
	
	public static final byte SCENE = 0x0B;
	public static final byte SERVICE = 0x0C;
	
	public static final byte CALL = 0x0D; // 打电话
	public static final byte DRINKS = 0x0E;
	public static final byte VOICE = 0x0F;
	
	public static final byte MUTE = 0x4;
	public static final byte NEXT = 0x5;
	public static final byte PAUSE = 0x6;
	public static final byte RESUME = 0x7;
	
	public static final byte SELECTED = 0x8;
	
	
	public static final byte PREVIEW_SONG = 0x0e;
	
	public static final byte VOLUME_ADD = 0x09;
	public static final byte VOLUME_REDUCE = 0x0A;
	
	public static final byte ADD_DATA_TO_COL = 0x12;
	public static final byte DELETE_ITEM_FROM_COL = 0x11;
	
	
	public static final byte SHOW_PROGRESS_DIALOG = 0x0D;
	
	
	public static final byte INPUT_VERIFICATION=0x18;
	public static final byte KTVROOM_SELECT=0x17;
	
	public static final byte SPEAKER_CONTROL=0x16;
	public static final byte BBE_CONTROL=0x14;
	public static final byte MIC_CONTROL=0x15;
	
	public static final byte SUCCESS_TO_VERIFY=0x3d;
	public static final byte DIRECT_INTO_HOME=0x3c;
	public static final byte FAILED_CONNECT_ROOM=0x3e;
	public static final byte UPDATE_CTL_ICON=0x3f;
	
	public static final byte SONG_USE_LOCAL = 0x02;
	public static final byte SONG_USE_NETWORK = 0x03;
	
	public static final byte DL_SINGER_ICON = 0x13;
	public static final byte SEARCH_SERVICE=0x3B;
	public static final byte LOAD_SONG_FILE=0x3A;
	/**
	 * The song record layout: SONG_ITEM_SIZE is 65 bytes, and each _IDX is a byte offset inside
	 * one record. Adding the widths checks the offsets: the 5-byte number at 0 ends at 5, single
	 * bytes sit at 5 and 6, and the 20-byte name at 7 ends at 27, where SINGER_IDX starts. These
	 * are not final, so changing one means checking that the others still line up.
	 */
	public static  byte SINGER_ITEM_SIZE = 19;
	public static  byte SONG_ITEM_SIZE = 65;
	public static  byte SONGNO_IDX = 0;
	public static  byte SONGNO_SIZE = 5;
	public static  byte CATEGORY_IDX = 5;
	public static  byte LANGUAGE_IDX = 6;
	public static  byte SONGNAME_IDX = 7;
	/**
	 * The singer record uses SINGER_ITEM_SIZE, 19 bytes: 4 bytes at offset 0, a 10-byte name at 4
	 * and 5 bytes at 14, which add up to exactly 19. SINGER_AREA_IDX shares offset 0 with
	 * SINGER_IMAGE_IDX.
	 */
	public static final byte SINGER_NAME_SIZE = 10;
	public static final byte SINGER_IMAGE_SIZE = 4;
	public static final byte SINGER_AREA_IDX=0;
	public static final byte SINGER_IMAGE_IDX=0;
	public static final byte SINGER_NAME_IDX=4;
	public static  byte SINGER_IDX =27;
	/**
	 * The song offsets continue from the 10-byte singer field that ends at 37: one byte at 37,
	 * five bytes at 38 reaching 43, single bytes at 43 to 46, then a 10-byte field at 47 that ends
	 * at 57. That leaves bytes 57 to 64 of the 65-byte record with no named offset here.
	 */
	public static  byte COUNTRY_IDX = 37;
	public static  byte SINGERWORD_IDX = 38;
	public static final byte SINGER_WORD_SIZE = 5;
	public static final byte SINGER_WORD_IDX = 14;
	public static  byte SONGCNT_IDX = 43;
	public static  byte SONGTONE_IDX = 44;
	public static  byte DANCE_IDX = 45;
	public static  byte SONGMODE_IDX = 46;
	public static  byte SONGWORD_IDX = 47;
	
	
	/**
	 * rankName holds eight string resource ids, and sigTopFile, sigTopFile_8, netTopFile and
	 * netTopFile_8 also have eight entries each, so a single index from 0 to 7 is valid in all
	 * five arrays.
	 */
	public static final int rankName[] = { R.string.rank_total, R.string.rank_cantonese,
			R.string.rank_chinese, R.string.rank_english, R.string.rank_japanese,
			R.string.rank_chorus, R.string.rank_hokkien,R.string.rank_new};
	public static final String[] bgName = { "夜空", "", "含情", "", "星空","烟花", "佳人" };

	public static final String[] strTextno = { "一字部", "二字部", "三字部", "四字部",
			"五字部", "六字部", "七字部" , "多字部"};
	

	
	/**
	 * This returns a width as a fraction of SCREEN_WIDTH, so 640 on a 1280-wide screen gives 0.5.
	 * While SCREEN_WIDTH is still 0, the float division does not throw: it gives Infinity, or NaN
	 * when w is 0.
	 */
	public static float scaleW(int w) {
		return (float) w / SCREEN_WIDTH;
	}
	
	/**
	 * This works like scaleW but divides by SCREEN_HEIGHT, with the same Infinity or NaN results
	 * while that height is 0.
	 */
	public static float scaleH(int h) {
		return (float) h / SCREEN_HEIGHT;
	}
	
	
	/**
	 * The int cast truncates toward zero: with scaleX 1.5 and w 101 the product is 151.5, and 151
	 * is returned.
	 */
	public static int toActualW(int w) {
		return (int) (scaleX * w);
	}
	
	/**
	 * This works like toActualW but uses scaleY, so it truncates the same way.
	 */
	public static int toActualH(int h) {
		return (int) (scaleY * h);
	}
	

	public static  String[] sigTopFile = {"top", "top2", "top1","top4", "top5", "top6", "top3" , "pad_NewAddSong"};
	public static  String[] sigTopFile_8 = {"top_8", "top2_8", "top1_8","top4_8", "top5_8", "top6_8", "top3_8" , "pad_NewAddSong_8"};
	public static final String[] netTopFile = {"totaltop0","totaltop2","totaltop1" ,
		"totaltop4","totaltop5","totaltop6", "totaltop3" , "new_add_song"};
	public static final String[] netTopFile_8 = {"totaltop0_8","totaltop2_8","totaltop1_8" ,
		"totaltop4_8","totaltop5_8","totaltop6_8", "totaltop3_8" , "new_add_song_8"};

	/**
	 * These are field widths in bytes. SONGNAME_SIZE and SINGER_SIZE set how many bytes
	 * convertKoreanToUnicode rewrites in each record.
	 */
	public static final byte SINGERWORD_SIZE = 5;
	public static final byte SONGWORD_SIZE = 10;
	public static final byte SINGER_SIZE = 10;
	public static final byte SONGNAME_SIZE = 20;
	
	/**
	 * The SELECTSONG_ values run from 1 to 10, each used once.
	 */
	public static final byte SELECTSONG_NAME = 1;
	public static final byte SELECTSONG_LTYPE = 2;
	public static final byte SELECTSONG_RANKING = 3;
	public static final byte SELECTSONG_CATEGORY = 4;
	public static final byte SELECTSONG_DANCE = 5;
	public static final byte SELECTSONG_SINGER = 6;
	public static final byte SELECTSONG_MYLOVE = 7;
	public static final byte SELECTSONG_ALL_MEN  = 8;
	public static final byte SELECTSONG_ALL_WOMEN  = 9;
	public static final byte SELECTSONG_NEW_ADD  = 10;
	
	
	public static final byte QUERY_SONGS = 0x0B;
	public static final byte QUERY_SINGERS = 0x0C;
	
	public static final byte GUIDE = 1;
	
	/**
	 * RANK_ALL is 0x09, while the other RANK_ values run from 1 to 8, so it collides with none of
	 * them.
	 */
	public static final byte RANK_ALL = 0x09;
	public static final byte RANK_CHINESE = 0x01;
	public static final byte RANK_CANTONESE = 0x02;
	public static final byte RANK_TAIWAN = 0x03;
	public static final byte RANK_ENGLISH = 0x04;
	public static final byte RANK_JAPANESE = 0x05;
	public static final byte RANK_LOVESONG = 0x06;
	public static final byte RANK_NEW = 0x07;
	public static final byte RANK_OTHER = 0x08;
	
	public static final String[] strStrokes = {"","一", "丨", "丿", "丶", "乙" };
	
	public static final byte[] pinyinIds = { 0x71,0x77,0x65,0x72,0x74,0x79,0x75,0x69,0x6f,0x70,0x61,0x73,0x64,0x66,
		0x67,0x68,0x6a,0x6b,0x6c,0x20,0x7a,0x78,0x63,0x76,0x62,0x6e,0x6d };
	
	public static final byte TONE_GROUP = 0x47;
	public static final byte TONE_WOAMN = 0x46;
	public static final byte TONE_MAN = 0x4d;
	public static final byte TONE_CHORUS1 = 0x4f;
	public static final byte TONE_CHORUS2 = 0x58;
	
	/**
	 * The COUNTRY_, LANGUAGE_, CATEGORY_, VIDEOTYPE_ and DANCE_ sets reuse the same numbers from
	 * 0x31 upward, so a value can only be read against the record field it came from. Convert
	 * compares the byte at LANGUAGE_IDX with LANGUAGE_KOREAN.
	 */
	public static final byte COUNTRY_CHINAMEN = 0x31;// //大陆男 通用枚举值
	public static final byte COUNTRY_CHINAWOMEN = 0x32;// //大陆女 通用枚举值
	public static final byte COUNTRY_HKONGMEN = 0x33;// //香港男 通用枚举值
	public static final byte COUNTRY_HKONGWOMEN = 0x34;// //香港女 通用枚举值
	public static final byte COUNTRY_TAIWANMEN = 0x35;// //台湾男 通用枚举值
	public static final byte COUNTRY_TAIWANWOMEN = 0x36;// //台湾女 通用枚举值
	public static final byte COUNTRY_OVERSEAMEN = 0x37;// //欧美男 通用枚举值
	public static final byte COUNTRY_OVERSEAWOMEN = 0x38;// //欧美女 通用枚举值
	public static final byte COUNTRY_BAND = 0x39;// //组合 通用枚举值
	
	public static final byte LANGUAGE_CHINESE = 0x31;// ///国语 通用枚举值
	public static final byte LANGUAGE_CANTONESE = 0x32;// ///粤语 通用枚举值
	public static final byte LANGUAGE_TAIWAN = 0x33;// ///闽南语 通用枚举值
	public static final byte LANGUAGE_ENGLISH  = 0x34;// ///英语 通用枚举值
	public static final byte LANGUAGE_JAPANESE = 0x35;// ///日语 通用枚举值
	public static final byte LANGUAGE_KOREAN = 0x36;// ///韩语 通用枚举值
	public static final byte LANGUAGE_VIETNAM = 0x37;// ///越南语 通用枚举值
	public static final byte LANGUAGE_CAMBODIA = 0x38;// ///柬埔寨语 通用枚举值
	public static final byte LANGUAGE_INDIA = 0x39;// ///印度语 通用枚举值
	public static final byte LANGUAGE_MALAY = 0x61;// ///马来语 通用枚举值
	public static final byte LANGUAGE_INDONESIA = 0x62;// ///印尼语 通用枚举值
	public static final byte LANGUAGE_PHILIPPINES = 0x63;// ///菲律宾语 通用枚举值
	public static final byte LANGUAGE_SPAIN = 0x64;// ///西班牙语 通用枚举值
	public static final byte LANGUAGE_RUSSIAN = 0x66;// ///俄罗斯语 通用枚举值
	public static final byte LANGUAGE_COUNT = 1;
	
	public static final byte CATEGORY_CHORUS = 0x31;// //合唱 通用枚举值
	public static final byte CATEGORY_BIRTHDAY = 0x32;// //生日 通用枚举值
	public static final byte CATEGORY_MOVIE = 0x33;// //影视原声 通用枚举值
	/**
	 * CATEGORY_DRAMA, at 0x38, sits out of numeric order, but the values 0x31 to 0x39 are still
	 * each used exactly once in this set.
	 */
	public static final byte CATEGORY_DRAMA = 0x38;// //戏曲 通用枚举值
	public static final byte CATEGORY_CROSSTALK = 0x34;// //相声小品 通用枚举值
	public static final byte CATEGORY_REVOLUTION = 0x35;// //革命 通用枚举值
	public static final byte CATEGORY_NOSTOMANIA = 0x36;// //怀旧 通用枚举值
	public static final byte CATEGORY_JOYOUS = 0x37;// //轻快 通用枚举值
	public static final byte CATEGORY_CHILD = 0x39;// //少儿 通用枚举值
	
	public static final byte VIDEOTYPE_MTV = 0x31;// //MTV
	public static final byte VIDEOTYPE_CONCERT = 0x32;// //演唱会
	public static final byte VIDEOTYPE_FLASH = 0x33;// //Flash动画
	public static final byte VIDEOTYPE_SCENE = 0x34;// //实景
	public static final byte VIDEOTYPE_CHARACTER = 0x35;// //人物
	public static final byte VIDEOTYPE_STORY = 0x36;// //故事
	public static final byte VIDEOTYPE_OTHER = 0x37;// //其它
	
	public static final byte DANCE_MEDLEY = 0x31;// //串烧 通用枚举值
	public static final byte DANCE_DISCO = 0x32;// //迪斯科 通用枚举值
	public static final byte DANCE_RUMBA = 0x33;// //伦巴 通用枚举值
	public static final byte DANCE_HIGH_SPEED = 0x34;// //高舞曲 通用枚举值
	public static final byte DANCE_TANGO = 0x35;// //探戈 通用枚举值
	public static final byte DANCE_WALTZ = 0x36;// //华尔兹 通用枚举值
	public static final byte DANCE_JITTERBUG = 0x37;// //吉特巴 通用枚举值
	public static final byte DANCE_SLOWROLL = 0x38;// //慢摇 通用枚举值
}
