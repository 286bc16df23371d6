/*
 * Stores one int in a private SharedPreferences file under a fixed key, returning 16 until a value
 * has been persisted.
 */
package com.smart.player.client.been;

import android.content.Context;
import android.content.SharedPreferences;

public class KTDegree {

	private static final String DEGREE_XML = "degree_xml";
	private static final String DEGREE = "degree";
	private static final int DEFAULT_DEGREE = 16;

	public static int getDegree(Context mContext) {
		SharedPreferences settings = mContext.getSharedPreferences(DEGREE_XML,
				Context.MODE_PRIVATE);
		int degree = settings.getInt(DEGREE, DEFAULT_DEGREE);
		return degree;
	}

	public static void persistDegree(Context mContext, int degree) {
		SharedPreferences settings = mContext.getSharedPreferences(DEGREE_XML,
				Context.MODE_PRIVATE);
		// Any int is accepted with no range check; commit() writes synchronously and its success
		// flag is not checked.
		settings.edit().putInt(DEGREE, degree).commit();
	}

}
