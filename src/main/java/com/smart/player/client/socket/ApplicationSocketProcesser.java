/*
 * Turns the JSON commands that the connection's reader thread posts to this Handler into actions
 * on the handler's own thread, and runs a keep-alive loop over the same connection. A heart
 * command from the server starts the loop. Every 3 seconds Heart sends a response command and arms
 * a 10-second Timeout, and each response from the server cancels the pending timeouts. If a
 * timeout fires, it drops the connection, stops the loop and asks the callback to show a
 * disconnect dialog. Info commands are passed on to the app as a broadcast.
 */
package com.smart.player.client.socket;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.smart.player.client.been.JsonBean;
import com.smart.player.client.constant.Commands;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationSocketProcesser extends Handler
{

	private static final String TAG = "SocketProcesser";
	/**
	 * Set by the connection's register; Heart and Timeout call through it, so it must be set
	 * before the first heart command arrives.
	 */
	private ApplicaitonSocketConnectUtil target;
	private Context mContext;
	private static ApplicationSocketProcesser instance;
	private Heart mHeart = new Heart();
	private Timeout mTimeout = new Timeout();
	private SocketProcesserCallBack mCallBack;

	public ApplicationSocketProcesser(Context mContext)
	{
		this.mContext = mContext;
	}

	public static ApplicationSocketProcesser getSocketProcesser(Context mContext)
	{
		// Each call builds a new handler and overwrites the static instance.
		instance = new ApplicationSocketProcesser(mContext);
		return instance;
	}

	public void setTarget(ApplicaitonSocketConnectUtil target)
	{
		this.target = target;
	}

	public void registerCallBack(SocketProcesserCallBack callBack)
	{
		this.mCallBack = callBack;
	}

	public void handleMessage(android.os.Message msg)
	{
		super.handleMessage(msg);
		JSONObject cmdObj = (JSONObject) msg.obj;
		resolveCmd(cmdObj);
	}

	private void resolveCmd(JSONObject cmdObj)
	{
		Map<String, Object> mMap = toMap(cmdObj);
		// cmd_type must be present and hold an Integer, or this unboxing cast throws.
		int cmd = (Integer) mMap.get("cmd_type");
		lodg("[resolveCmd].....cmd===>" + cmd);

		switch (cmd)
		{
			case Commands.CMD_APLICATION_RESPONSE :
				processHeartResonse();
				break;

			case Commands.CMD_APLICATION_HEART :
				if (null != mCallBack)
				{
					mCallBack.dismissSyncDialog();
				}
				// Starts the 3-second beat; from then on Heart reschedules itself.
				postDelayed(mHeart, 3000);
				break;

			case Commands.CMD_APLICATION_INFO :
				String content = mMap.get("cmd_cotent").toString();
				lodg("[resolveCmd].....content===>" + content);
				// The content's string form travels as the "object" extra of an intent with action
				// all_application.
				sendBroadcast("all_application", content);
				break;

			default :
				break;
		}
	}

	private Map<String, Object> toMap(JSONObject jsonObject)
	{
		Map<String, Object> result = new HashMap<String, Object>();
		Iterator iterator = jsonObject.keys();
		String key = null;
		Object value = null;
		while (iterator.hasNext())
		{
			key = (String) iterator.next();
			try
			{
				value = jsonObject.get(key);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			result.put(key, value);
		}
		return result;
	}

	private void sendBroadcast(String action, Serializable obj)
	{

		Intent mIntent = new Intent();
		mIntent.setAction(action);
		mIntent.putExtra("object", obj);
		mContext.sendBroadcast(mIntent);
	}

	private void processHeartResonse()
	{
		lodg("[processHeartResonse].....");
		// removeCallbacks drops every pending Timeout at once, so one response clears all the
		// timeouts that earlier beats armed.
		removeCallbacks(mTimeout);
	}

	private class Heart implements Runnable
	{
		@Override
		public void run()
		{
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_APLICATION_RESPONSE);
			JSONObject jsonObject = JsonBean.getJson(mMap);
			target.sendSocket(mContext, jsonObject);
			// Example: the beat at 0 s arms a timeout for 10 s, and later beats come at 3, 6 and 9
			// s; unless a response arrives before 10 s, the timeout fires then.
			postDelayed(mTimeout, 10000);
			postDelayed(mHeart, 3000);
		}
	}

	private class Timeout implements Runnable
	{
		@Override
		public void run()
		{
			lodg("[Timeout......]");
			// Disconnecting also clears the connection's static instance, so a later
			// getSocketConnectUtil opens a fresh one.
			target.disconnect();
			removeCallbacks(mHeart);
			removeCallbacks(mTimeout);
			if (null != mCallBack)
			{
				mCallBack.showDisConnectDialog();
			}
		}
	}

	public void remove()
	{
		removeCallbacks(mHeart);
		removeCallbacks(mTimeout);
		// Unlike clearHeart, this also drops the runnables themselves.
		mHeart = null;
		mTimeout = null;
	}

	public void clearHeart()
	{
		removeCallbacks(mHeart);
		removeCallbacks(mTimeout);
	}

	public interface SocketProcesserCallBack
	{
		public void showDisConnectDialog();

		public void dismissSyncDialog();
	}

	private void lodg(String msg)
	{
		Log.d(TAG, msg);
	}
}
