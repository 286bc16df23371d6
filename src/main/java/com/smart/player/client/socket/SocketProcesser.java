/*
 * Turns the JSON commands read by the control connection into heartbeat and UI steps on the
 * handler's thread. SocketConnectUtil.register casts the handler to this class and passes in the
 * connection via setTarget; the reader thread posts each parsed object here, and handleMessage
 * hands it to resolveCmd. CMD_SMART_HEART starts a loop where Heart sends CMD_SMART_RESPONSE every
 * second and arms Timeout; each answer cancels pending timeouts and forwards its content to the
 * callback.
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

public class SocketProcesser extends Handler{
	private static final String TAG = "SocketProcesser";
	private static SocketProcesser instance;
	private SocketConnectUtil target;
	private Context mContext;
	private Timeout mTimeout = new Timeout();
	private Heart mHeart = new Heart();
	
	private SocketProcesserCallBack mCallBack;
	
	public SocketProcesser(Context mContext){
		this.mContext = mContext;
	}
	
	/**
	 * Builds a new processer on every call and replaces the static instance with it.
	 */
	public static SocketProcesser getSocketProcesser(Context mContext){
		instance = new SocketProcesser(mContext);
		return instance;
	}
	
	public void setTarget(SocketConnectUtil target) {
		this.target = target;
	}
	
	public interface SocketProcesserCallBack{
		public void dismissSyncDialog();
		public void showDisConnectDialog();
		public void lightControl(String lightHexVal);
	}
	
	public void registerCallBack(SocketProcesserCallBack mCallBack){
		this.mCallBack = mCallBack;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		JSONObject cmdObj = (JSONObject) msg.obj;
		resolveCmd(cmdObj);
	}
	
	private void resolveCmd(JSONObject cmdObj){
		Map<String, Object> mMap = toMap(cmdObj);
		// The cmd_type value must be present and held as an Integer, or this cast throws.
		int cmd = (Integer) mMap.get("cmd_type");
		lodg("[resolveCmd].....cmd===>"+cmd);
		switch (cmd) {
		case Commands.CMD_SMART_HEART:
			// sync done: start the heartbeat loop
			if(mCallBack != null){
				mCallBack.dismissSyncDialog();
			}
			postDelayed(mHeart, 1000);
			break;
		case Commands.CMD_SMART_RESPONSE:
			// heartbeat answer
			String cotent = mMap.get("cmd_cotent").toString();
			processHeartResonse(cotent);
			break;
		default:
			break;
		}
	}
	
	private Map<String, Object> toMap(JSONObject jsonObject)  {
		Map<String, Object> result = new HashMap<String, Object>();
        Iterator<String> iterator = jsonObject.keys();
        Object o = null;
        while(iterator.hasNext()){
        	String key = iterator.next();
        	try {
				o = jsonObject.get(key);
        	} catch (JSONException e) {
				e.printStackTrace();
        	}
           
               result.put(key, o);
          }
        return result;
}
	
	private class Heart implements Runnable{
		@Override
		public void run() {
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_SMART_RESPONSE);
			JSONObject jsonObject = JsonBean.getJson(mMap);
			target.sendSocket(mContext, jsonObject);
			// Each beat arms another timeout. An answer removes every pending copy, so the link
			// drops about seven seconds after the first beat that gets no later answer.
			postDelayed(mTimeout,7 * 1000);
			postDelayed(mHeart,1*1000);
		}
	}
	
	private class Timeout implements Runnable{
		@Override
		public void run() {
			lodg("[Timeout......]");
			target.disconnect();
			// Both loops stop here, so nothing more is sent on the closed connection.
			removeCallbacks(mHeart);
			removeCallbacks(mTimeout);
			if(mCallBack != null){
				mCallBack.showDisConnectDialog();
			}
		}
	}
	
	private void processHeartResonse(String cotent){
		lodg("[processHeartResonse].....");
		removeCallbacks(mTimeout);
		if(mCallBack != null){
			mCallBack.lightControl(cotent);
		}
	}
	
	/**
	 * Cancels both runnables and drops them. Unlike clearHeart, this leaves the instance with
	 * nothing to post again.
	 */
	public void remove(){
		removeCallbacks(mHeart);
		removeCallbacks(mTimeout);
		mHeart = null;
		mTimeout = null;
	}

	public void clearHeart(){
		removeCallbacks(mHeart);
		removeCallbacks(mTimeout);
	}
    
    private void lodg(String msg){
    	Log.d(TAG, msg);
    }
}
