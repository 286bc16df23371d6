package com.smart.player.client.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Registers the app's own receivers as not exported, so only this app's broadcasts reach them;
 * below API 33 the platform has no such flag and the plain registration stays.
 */
public class ReceiverUtil {

	public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// RECEIVER_NOT_EXPORTED exists only from API 33. Apps that target newer levels must pass
		// an export flag there, or registration throws.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}
}
