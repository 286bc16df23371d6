/*
 * Reads and writes one string in its own private SharedPreferences file, separate from
 * ControlerServiceIp's, trimming on both paths and returning a fixed default when nothing is
 * stored.
 */
package com.smart.player.client.been;

import android.content.Context;
import android.content.SharedPreferences;

public class SongServiceIp {
	private static final String SONG_SERVER_IP_XML = "song_server_ip_xml";
	private static final String SONG_SERVER_IP = "song_server_ip";
	private static final String DEFAULT_SERVER_IP = "192.168.1.4";

	public static String getSongServerIp(Context mContext) {
		SharedPreferences settings = mContext.getSharedPreferences(
				SONG_SERVER_IP_XML, Context.MODE_PRIVATE);
		String songServerIp = settings.getString(SONG_SERVER_IP, DEFAULT_SERVER_IP);
		return songServerIp.trim();
	}

	public static void persistSongServerIp(Context mContext, String songServerIp) {
		SharedPreferences settings = mContext.getSharedPreferences(
				SONG_SERVER_IP_XML, Context.MODE_PRIVATE);
		// Trim runs before commit, so a null argument throws and nothing is saved.
		settings.edit().putString(SONG_SERVER_IP, songServerIp.trim()).commit();
	}
}
