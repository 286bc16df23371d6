/*
 * Reads and writes one string setting in a private SharedPreferences file, trimming on both read
 * and write and falling back to a fixed default when none is saved.
 */
package com.smart.player.client.been;

import android.content.Context;
import android.content.SharedPreferences;

public class ControlerServiceIp {
	
	private static final String CONTROLER_SERVER_IP_XML = "controler_server_ip_xml";
	private static final String CONTROLER_SERVER_IP = "controler_server_ip";
	private static final String DEFAULT_CONTROLER_IP = "192.168.1.3";
	
	public static String getControlerServerIp(Context mContext) {
		SharedPreferences settings = mContext.getSharedPreferences(
				CONTROLER_SERVER_IP_XML, Context.MODE_PRIVATE);
		String controlerServerIp = settings.getString(CONTROLER_SERVER_IP, DEFAULT_CONTROLER_IP);
		return controlerServerIp.trim();
	}

	public static void persistControlerServerIp(Context mContext, String controlerServerIp) {
		SharedPreferences settings = mContext.getSharedPreferences(
				CONTROLER_SERVER_IP_XML, Context.MODE_PRIVATE);
		// A null argument throws on trim before anything is written; commit() saves synchronously
		// and its boolean result is ignored.
		settings.edit().putString(CONTROLER_SERVER_IP, controlerServerIp.trim()).commit();
	}

}
