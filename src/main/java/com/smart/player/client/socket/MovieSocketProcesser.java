/*
 * Handles the movie connection's JSON commands on the Handler's thread and keeps that connection
 * alive. After the server sends a heart command, Heart sends a response every 3 seconds and arms a
 * 10-second Timeout each time. Any response from the server clears all pending timeouts; when one
 * fires, the connection is closed, the beat stops and the callback shows a disconnect dialog. The
 * connection's register must call setTarget before the loop can start.
 */
package com.smart.player.client.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.smart.player.client.been.JsonBean;
import com.smart.player.client.constant.Commands;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieSocketProcesser extends Handler {

	private static final String TAG = "SocketProcesser";
	/**
	 * Heart and Timeout both use this, so it has to be set before the beat runs.
	 */
	private MovieSocketConnectUtil target;
	private Context mContext;
	private static MovieSocketProcesser instance;
	private Heart mHeart = new Heart();
	private Timeout mTimeout = new Timeout();
	private SocketProcesserCallBack mCallBack;

	public MovieSocketProcesser(Context mContext) {
		this.mContext = mContext;
	}

	public static MovieSocketProcesser getSocketProcesser(Context mContext) {
		// Every call replaces the static instance with a new handler.
		instance = new MovieSocketProcesser(mContext);
		return instance;
	}

	public void setTarget(MovieSocketConnectUtil target) {
		this.target = target;
	}

	public void registerCallBack(SocketProcesserCallBack callBack) {
		this.mCallBack = callBack;
	}

	public void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
		JSONObject cmdObj = (JSONObject) msg.obj;
		resolveCmd(cmdObj);
	}

	private void resolveCmd(JSONObject cmdObj) {
		Map<String, Object> mMap = toMap(cmdObj);
		// The unboxing cast throws if cmd_type is absent or not an Integer.
		int cmd = (Integer) mMap.get("cmd_type");
		lodg("[resolveCmd].....cmd===>" + cmd);

		switch (cmd) {
		case Commands.CMD_MOVIE_RESPONSE:
			processHeartResonse();
			break;

		case Commands.CMD_MOVIE_HEART:
			if (null != mCallBack) {
				mCallBack.dismissSyncDialog();
			}
			// One heart command starts the self-rescheduling beat.
			postDelayed(mHeart, 3000);
			break;
		default:
			break;
		}
	}

	private Map<String, Object> toMap(JSONObject jsonObject) {
		Map<String, Object> result = new HashMap<String, Object>();
		Iterator iterator = jsonObject.keys();
		String key = null;
		Object value = null;
		while (iterator.hasNext()) {
			key = (String) iterator.next();
			try {
				value = jsonObject.get(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result.put(key, value);
		}
		return result;
	}


	private void processHeartResonse() {
		lodg("[processHeartResonse].....");
		// A single call removes every timeout posted so far, however many beats armed them.
		removeCallbacks(mTimeout);
	}

	private class Heart implements Runnable {
		@Override
		public void run() {
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_MOVIE_RESPONSE);
			JSONObject jsonObject = JsonBean.getJson(mMap);
			target.sendSocket(mContext, jsonObject);
			// The timeout armed by a beat at t seconds fires at t+10 unless a response arrives
			// first.
			postDelayed(mTimeout, 10000);
			postDelayed(mHeart, 3000);
		}
	}

	private class Timeout implements Runnable {
		@Override
		public void run() {
			lodg("[Timeout......]");
			// This nulls the static connection, so the next getSocketConnectUtil call reconnects.
			target.disconnect();
			removeCallbacks(mHeart);
			removeCallbacks(mTimeout);
			if (null != mCallBack) {
				mCallBack.showDisConnectDialog();
			}
		}
	}

	public void remove() {
		removeCallbacks(mHeart);
		removeCallbacks(mTimeout);
		mHeart = null;
		mTimeout = null;
	}

	public void clearHeart() {
		// Keeps mHeart and mTimeout, so a later heart command can restart the beat.
		removeCallbacks(mHeart);
		removeCallbacks(mTimeout);
	}

	public interface SocketProcesserCallBack {
		public void showDisConnectDialog();

		public void dismissSyncDialog();
	}

	private void lodg(String msg) {
		Log.d(TAG, msg);
	}
}
