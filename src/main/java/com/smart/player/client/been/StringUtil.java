/*
 * Public constant strings and two int codes, grouped by the comments above each block.
 */
package com.smart.player.client.been;

public class StringUtil {
	// 图片地址、服务器地址
	public static final String SINGER_PHOTO = "assets://singers/";
	/**
	 * Placed in the order SERVER_HTTP, host, SERVER_CODE, these give a base URL with port 8080
	 * that ends in a slash, so a resource path can be appended directly.
	 */
	public static final String SERVER_HTTP = "http://";
	public static final String SERVER_CODE = ":8080/TianChiServer/";

	// 通过图标打开应用数据传递,以及更新下载歌曲数据表标示
	public static final String APPLICATION_OPEN = "application_open";
	public static final String ALL_APPLICATION = "all_application";

	/**
	 * 歌曲数据广播
	 */
	public static final String DOWNLOAD_SONG = "download_song";

	/**
	 * Both start with "path=" and give a path with no leading slash.
	 */
	public static final String DB_PATH = "path=mnt/sata/SOFMIT_DBBSM.db";
	public static final String MOVIE_DB_PATH = "path=mnt/sata1/media.db";

	// 适配器名称
	public static final String PRIORITY_SONG = "priority_song";
	public static final String DOWNLOAD_SCREEN_FRESH = "download_screen_fresh";
	public static final String POINT_SCREEN_FRESH = "point_screen_fresh";
	public static final String SCREEN_FRESH = "screen_fresh";
	public static final String DET_SCREEN_FRESH = "det_screen_fresh";
	public static final String DET_CLOUND_FRESH = "det_clound_fresh";
	public static final String POINT_SONG = "point_song";
	public static final String TOP_POINT = "top_point";
	public static final String TOP_DOWNLOAD = "top_download";
	public static final String DET_DOWNLOAD = "det_download";
	public static final String DET_POINT = "det_point";
	public static final String OBJECT = "object";

	public static final String MOVIE_DEMAND = "movie_demand";

	/**
	 * These two ints do not collide with any value in Commands, which span 1000 to 2303.
	 */
	public static final int INIT_QUERY = 10000;
	public static final int PAGE_INIT_QUERY = 10001;
}
