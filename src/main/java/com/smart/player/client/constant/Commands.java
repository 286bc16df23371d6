/*
 * Int codes and two string keys, grouped by hundreds: 1000s for CMD_POINT and CMD_DOWNLOAD, 1100s
 * video, 1200s volume, 1400 and 1700s response and heart, 1900s CMD_CODE, 2000s movie, 2100s
 * CMD_APLICATION, 2200s CMD_SMART and 2300s projector. All are compile-time constants, so classes
 * using them keep copies of the numbers and must be recompiled when one changes.
 */
package com.smart.player.client.constant;

public class Commands {
	/**
	 * 通讯命令类型
	 */
	public static final int CMD_POINT_TYPE = 1000;
	/**
	 * 1001 to 1004 keep the CMD_POINT prefix, while 1005 to 1009, CMD_DB_DOWNLOAD and the
	 * CMD_DOWNLOAD codes, share the same hundred without a type code of their own.
	 */
	public static final int CMD_POINT_TOP = 1001;
	public static final int CMD_POINT_DELETE = 1002;
	public static final int CMD_POINT_ADD = 1003;
	public static final int CMD_POINT_PRIORITY = 1004;
	public static final int CMD_DB_DOWNLOAD = 1005;
	public static final int CMD_DOWNLOAD_OVER = 1006;
	public static final int CMD_DOWNLOAD_EDIT = 1007;
	public static final int CMD_DOWNLOAD_DET = 1008;
	public static final int CMD_DOWNLOAD_TOP = 1009;
	public static final int CMD_VIDEO_TYPE = 1100;
	/**
	 * The video members drop the CMD_ prefix that every other int here carries.
	 */
	public static final int VIDEO_LOOP = 1101;
	public static final int VIDEO_NEXT = 1102;
	public static final int VIDEO_START_PASUSE = 1103;
	public static final int VIDEO_ORIGINAL_ACCOMPANY = 1104;
	public static final int CMD_VOLUME_TYPE = 1200;
	public static final int CMD_VOICE_UP = 1201;
	public static final int CMD_VOICE_DOWN = 1202;
	public static final int CMD_VOICE_MUTE = 1203;
	public static final int CMD_RESPONSE = 1400;
	public static final int CMD_HEART = 1700;
	public static final int CMD_HEART_RESONSE = 1701;

	
	public static final int CMD_MOVIE_TYPE = 2000;
	/**
	 * Each heart code has a response-named code one higher: 1700/1701, 2002/2003, 2102/2103,
	 * 2201/2202 and 2203/2204.
	 */
	public static final int CMD_MOVIE_RESPONSE = 2001;
	public static final int CMD_MOVIE_HEART = 2002;
	public static final int CMD_MOVIE_HEART_RESONSE = 2003;
	public static final int CMD_MOVIE_VOLUMN_ADD = 2004;
	public static final int CMD_MOVIE_VOLUMN_RED = 2005;
	public static final int CMD_MOVIE_PAUSE_PLAY = 2006;
	public static final int CMD_MOVIE_FAST_FORWARD = 2007;
	public static final int CMD_MOVIE_FAST_BACKWARD = 2008;
	public static final int CMD_MOVIE_SUBTITLE = 2009;
	public static final int CMD_MOVIE_TRICK = 2010;
	public static final int CMD_MOVIE_SHOW_MODE = 2011;
	public static final int CMD_MOVIE_DEMAND = 2012;
	public static final int CMD_MOVIE_LOOP = 2013;
	
	public static final int CMD_SMART = 2200;
	public static final int CMD_SMART_HEART = 2201;
	public static final int CMD_SMART_RESPONSE = 2202;
	public static final int CMD_TC_ALIVE_HEART = 2203;
	public static final int CMD_TC_ALIVE_RESPONE = 2204;
	public static final int CMD_SONG_MODE = 2205;
	public static final int CMD_MOIVE_MODE = 2206;
	public static final int CMD_APPLICATION_MODE = 2207;
	public static final int CMD_DVD_MODE = 2208;
	public static final int CMD_TV_MODE = 2209;
	public static final int CMD_CLOSE_SYSTEM = 2210;
	public static final int CMD_BRIGHT_CONTROL = 2211;
	public static final int CMD_KT_CONTROL = 2212;
	public static final int CMD_VOLUMN_CONTROL = 2213;
	public static final int CMD_STOREHOUSE_CONTROL = 2214;
	/**
	 * The sequence skips 2215, jumping from 2214 to 2216; codes only need to be distinct, not
	 * contiguous.
	 */
	public static final int CMD_KT_MODEL_CONTROL = 2216;
	public static final int CMD_KT_DEGREES_CONTROL = 2217;
	public static final int CMD_KT_WIND_CONTROL = 2218;
	public static final int CMD_SOFT_CONTROL = 2219;
	public static final int CMD_DYNAMIC_CONTROL = 2220;
	public static final int CMD_LYRIC_CONTROL = 2221;
	public static final int CMD_ROMANTIC_CONTROL = 2222;
	/**
	 * The four dimmer codes come in ADD and RED pairs, as the volume codes do in the movie and
	 * application blocks.
	 */
	public static final int CMD_DIMMER_BRIGHT_ADD=2223;
	public static final int CMD_DIMMER_BRIGHT_RED=2224;
	public static final int CMD_DIMMER_SOFT_ADD=2225;
	public static final int CMD_DIMMER_SOFT_RED=2226;

	/**
	 * Declared after the 2200 block although numerically lower; the order of declarations has no
	 * effect on any value.
	 */
	public static final int CMD_APLICATION_TYPE = 2100;
	public static final int CMD_APLICATION_RESPONSE = 2101;
	public static final int CMD_APLICATION_HEART = 2102;
	public static final int CMD_APLICATION_HEART_RESONSE = 2103;
	public static final int CMD_APLICATION_OPEN = 2104;
	public static final int CMD_APLICATION_UP = 2105;
	public static final int CMD_APLICATION_DOWN = 2106;
	public static final int CMD_APLICATION_LIFT = 2107;
	public static final int CMD_APLICATION_RIGHT = 2108;
	public static final int CMD_APLICATION_OK = 2109;
	public static final int CMD_APLICATION_MUNE = 2110;
	public static final int CMD_APLICATION_BACK = 2111;
	public static final int CMD_APLICATION_INFO = 2112;
	public static final int CMD_APLICATION_MUTE = 2113;
	public static final int CMD_APLICATION_VOLUMN_ADD = 2114;
	public static final int CMD_APLICATION_VOLUMN_RED = 2115;
	
	public static final int CMD_PROJECTOR=2300;
	public static final int CMD_PROJECTOR_SWITCH=2301;
	public static final int CMD_PROJECTOR_SHOW_SWITCH=2302;
	/**
	 * 2303 is the highest code in this class; StringUtil's 10000 and 10001 lie well above it.
	 */
	public static final int CMD_PROJECTOR_BACK=2303;
	
	public static final int CMD_CODE=1900;
	public static final int CMD_CODE_SUCCESS=1901;
	public static final int CMD_CODE_ERROR=1902;
	
	/**
	 * String keys rather than numeric codes, so they can index a Map<String, Object> such as the
	 * one JsonBean.getJson converts.
	 */
	public static final String CMD_TYPE = "cmd_type";
	public static final String CMD_COTENT = "cmd_cotent";
}
