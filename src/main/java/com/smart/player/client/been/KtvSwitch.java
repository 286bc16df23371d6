/*
 * Stores one boolean flag in its own private SharedPreferences file, reading false until
 * persistKtvSwitch has saved a value.
 */
package com.smart.player.client.been;

import android.content.Context;
import android.content.SharedPreferences;

public class KtvSwitch {
	private static final String KTV_SWITCH_XML = "ktv_switch_xml";
	private static final String KTV_SWITCH = "ktv_switch";
	private static final boolean DEFAULT_KTV_SWITCH = false;

	public static boolean getKtvSwitch(Context mContext) {
		SharedPreferences settings = mContext.getSharedPreferences(
				KTV_SWITCH_XML, Context.MODE_PRIVATE);
		// This local boolean shadows the class name only within the method.
		boolean KtvSwitch = settings.getBoolean(KTV_SWITCH,
				DEFAULT_KTV_SWITCH);
		return KtvSwitch;
	}

	public static void persistKtvSwitch(Context mContext,
			boolean isOpen) {
		SharedPreferences settings = mContext.getSharedPreferences(
				KTV_SWITCH_XML, Context.MODE_PRIVATE);
		// commit() blocks until written and its result is ignored.
		settings.edit().putBoolean(KTV_SWITCH, isOpen).commit();
	}

}
