/*
 * Receives JSON commands on a Handler and keeps two shared lists in step with a remote player: the
 * song queue in PointList and the download queue in DownloadList. resolveCmd turns each message
 * into a map and dispatches on cmd_type. Most list edits are queued onto one shared worker thread,
 * and each successful edit sends refresh broadcasts. A CMD_HEART reply starts a heartbeat loop
 * that sends CMD_RESPONSE every 3 seconds and arms a 10 second Timeout; each CMD_RESPONSE received
 * cancels that timeout. setTarget must be called before CMD_HEART arrives, because Heart and
 * Timeout both use target.
 */
package com.smart.player.client.socket;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.smart.player.client.been.Download;
import com.smart.player.client.been.DownloadList;
import com.smart.player.client.been.JsonBean;
import com.smart.player.client.been.Point;
import com.smart.player.client.been.PointList;
import com.smart.player.client.constant.Commands;
import com.smart.player.client.util.SocketUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * socket 解析
 **/
public class SongSocketProcesser extends Handler {
	private static final String TAG = "SocketProcesser";
	/**
	 * Heartbeat task that re-posts itself every 3 seconds once started; remove() sets it to null.
	 */
	private Heart mHeart = new Heart();
	/**
	 * Disconnect task that fires 10 seconds after a heartbeat unless a CMD_RESPONSE arrives first.
	 */
	private Timeout mTimeout = new Timeout();
	/**
	 * Connection used to send heartbeats and to disconnect on timeout.
	 */
	private SongSocketConnectUtil target;
	private SocketProcesserCallBack mCallBack;
	private Context mContext;
	private static SongSocketProcesser instance;
	/**
	 * Used only by the list reload to request the full song and download lists again.
	 */
	private SocketUtil socketInstance;
	// Song commands and the list reload run here one at a time, in the order they arrived.
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();

	public SongSocketProcesser(Context context) {
		mContext = context;
		socketInstance = SocketUtil.getInstance();
	}

	/**
	 * Builds a new processor on every call and overwrites the static field, so an earlier instance
	 * is never handed out again.
	 */
	public static SongSocketProcesser getSocketProcesser(Context context) {
		instance = new SongSocketProcesser(context);
		return instance;
	}
	public void setTarget(SongSocketConnectUtil target) {
		this.target = target;
	}

	public void registerCallBack(SocketProcesserCallBack callBack) {
		this.mCallBack = callBack;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		JSONObject cmdObj = (JSONObject) msg.obj;
		resolveCmd(cmdObj);
	}


	/**
	 * A cmd_type that is not an Integer, including a missing one, makes the command be ignored.
	 * Song payloads under cmd_cotent are passed on as text and parsed later on the worker.
	 */
	private void resolveCmd(JSONObject cmdObj) {
		Map<String, Object> mMap = toMap(cmdObj);
		Object cmdType = mMap.get("cmd_type");
		if (!(cmdType instanceof Integer)) {
			return;
		}
		int cmd = (Integer) cmdType;
		lodg("[resolveCmd].....cmd===>" + cmd);
		switch (cmd) {
		case Commands.CMD_POINT_TOP:
		{// 插歌
			String content = mMap.get("cmd_cotent").toString();
			socketPointTop(content);
			break;
		}
		case Commands.CMD_POINT_DELETE:
		{// 删歌
			String content = mMap.get("cmd_cotent").toString();
			socketPointDet(content);
			break;
		}
		case Commands.CMD_POINT_ADD:
		{// 点歌
			String content = mMap.get("cmd_cotent").toString();
			socketPointAdd(content);
			break;
		}
		case Commands.CMD_POINT_PRIORITY:
		{// 插点歌
			String content = mMap.get("cmd_cotent").toString();
			socketPointPriority(content);
			break;
		}
		case Commands.CMD_DB_DOWNLOAD:
		{// 下载
			String content = mMap.get("cmd_cotent").toString();
			socketDownloadAdd(content);
			break;
		}
		case Commands.CMD_DOWNLOAD_OVER:
		{// 完成
			String content = mMap.get("cmd_cotent").toString();
			lodg("[resolveCmd].....content===>" + content);
			socketDownloadOver(content);
			break;
		}
		case Commands.CMD_DOWNLOAD_EDIT:
		{// 下载失败
			String content = mMap.get("cmd_cotent").toString();
			socketDownloadError(content);
			break;
		}
		case Commands.CMD_DOWNLOAD_DET:
		{// 删除下载中的歌曲
			String content = mMap.get("cmd_cotent").toString();
			socketDownloadDet(content);
			break;
		}
		case Commands.CMD_DOWNLOAD_TOP:
		{// 下载置顶
			String content = mMap.get("cmd_cotent").toString();
			socketDownloadTop(content);
			break;
		}
		case Commands.VIDEO_NEXT:
		{// 正在播放的歌词切掉 播放器已返回
			// Runs at once on the handler thread rather than on the worker. The payload must be an
			// Integer song number, and the entry is matched through Point's equals.
			Object songNumObj = mMap.get("cmd_cotent");
			if (!(songNumObj instanceof Integer)) {
				break;
			}
			int songNum = (Integer) songNumObj;
			Point mPoint = new Point(songNum);
			if(PointList.getPointList().contains(mPoint))
			{
				PointList.getPointList().remove(mPoint);
				sendBroadcast("point_screen_fresh", null);
				sendBroadcast("screen_fresh", null);
			}
			break;
		}
		case Commands.CMD_RESPONSE:
		{// 心跳
			// Clears every pending Timeout, so a single reply within 10 seconds keeps the
			// connection alive.
			processHeartResonse();
			break;
		}
		case Commands.CMD_HEART:
		{// 服务器返回信息 连接成功
			if (mCallBack != null) {
				mCallBack.dismissSyncDialog();
			}
			// Starts the heartbeat loop 3 seconds after the server confirms the connection.
			postDelayed(mHeart, 3000);
			// The list reload runs off the handler thread, on the same worker as the song
			// commands, so an edit that arrives during the reload is applied after it.
			worker.execute(new Runnable() {
				
				@Override
				public void run() {
					getAllPointAndDownload();
				}
			});
			break;
		}
		case Commands.CMD_CODE:
		{
			// Verification states reach the callback as codes: 0 for CMD_CODE, 1 for success and 2
			// for error.
			if (mCallBack != null) {
				mCallBack.captchaValidation(0);
			}
			break;
		}
		case Commands.CMD_CODE_SUCCESS:
		{
			if (mCallBack != null) {
				mCallBack.captchaValidation(1);
			}
			break;
		}
		case Commands.CMD_CODE_ERROR:
		{
			if (mCallBack != null) {
				mCallBack.captchaValidation(2);
			}
			break;
		}
		}
	}
	/**
	 * 添加
	 **/
	private void socketPointAdd(final String content) {
		// Appends the song to the end of the queue, only when an equal Point is not already
		// present.
		lodg("[socketPointAdd]......content===>" + content);
		worker.execute(new Runnable(){
			public void run() {
				// songnum@songame@singer
				String[] strArr = splitContent(content);
				if (strArr == null) {
					return;
				}
				Point mPoint = new Point();
				mPoint.setSongNum(Integer.valueOf(strArr[0]));
				mPoint.setSongName(strArr[1]);
				mPoint.setSinger(strArr[2]);
				if (!PointList.getPointList().contains(mPoint)) {
					PointList.setPointList(mPoint);
					sendBroadcast("point_screen_fresh", null);
					sendBroadcast("screen_fresh", null);
				}
			};
		});
	}

	/***
	 * 插歌
	 **/
	private void socketPointPriority(final String content) {
		// Inserts the song at index 1, right after the first entry, so [A,B] plus X becomes
		// [A,X,B]. On an empty queue it goes to index 0.
		worker.execute(new Runnable(){
			public void run() {
				// songnum@songame@singer
				String[] strArr = splitContent(content);
				if (strArr == null) {
					return;
				}
				Point mPoint = new Point();
				mPoint.setSongNum(Integer.valueOf(strArr[0]));
				mPoint.setSongName(strArr[1]);
				mPoint.setSinger(strArr[2]);
				if (!PointList.getPointList().contains(mPoint)) {
					if (PointList.getPointList().size() > 0) {
						PointList.setPointList(1, mPoint);
					} else {
						PointList.setPointList(0, mPoint);
					}
					sendBroadcast("point_screen_fresh", null);
					sendBroadcast("screen_fresh", null);
				}			};
		});
	}

	/**
	 * 置顶
	 **/
	private void socketPointTop(final String content) {
		// Moves an already queued song to index 1, so [A,B,C] with C becomes [A,C,B]. Songs at
		// index 0 or 1, and songs not in the queue, are left where they are.
		lodg("[socketPointTop].....content===>" + content);
		worker.execute(new Runnable(){
			public void run() {
				String[] strArr = splitContent(content);
				if (strArr == null) {
					return;
				}
				Point mPoint = new Point();
				mPoint.setSongNum(Integer.valueOf(strArr[0]));
				mPoint.setSongName(strArr[1]);
				mPoint.setSinger(strArr[2]);
				if (PointList.getPointList().contains(mPoint)) {
					int index = PointList.getPointList().indexOf(mPoint);
					if (index > 1) {
						PointList.getPointList().remove(mPoint);
						PointList.setPointList(1, mPoint);
						sendBroadcast("point_screen_fresh", null);
					}
				}
			};
		});
	}

	/** 
	 * 删除
	 **/
	private void socketPointDet(final String content) {
		// Removes the song if it is queued. It broadcasts det_screen_fresh where adds broadcast
		// point_screen_fresh.
		lodg("[socketPointDet].....content===>" + content);
		worker.execute(new Runnable(){
			public void run() {
				String[] strArr = splitContent(content);
				if (strArr == null) {
					return;
				}
				Point mPoint = new Point();
				mPoint.setSongNum(Integer.valueOf(strArr[0]));
				mPoint.setSongName(strArr[1]);
				mPoint.setSinger(strArr[2]);
				if (PointList.getPointList().contains(mPoint)) {
					PointList.getPointList().remove(mPoint);
					sendBroadcast("det_screen_fresh", null);
					sendBroadcast("screen_fresh", null);
				}			};
		});
	}

	/**
	 * 下载
	 **/
	private void socketDownloadAdd(final String content) {
		worker.execute(new Runnable(){
			public void run() {
				String[] strArr = splitContent(content);
				if (strArr == null) {
					return;
				}
				Download mDownload = new Download();
				mDownload.setSongNum(Integer.valueOf(strArr[0]));
				mDownload.setSongName(strArr[1]);
				mDownload.setSinger(strArr[2]);
				// Adds only when the download is not already listed.
				if (!DownloadList.getDowmloadList().contains(mDownload)) {
					DownloadList.setDowmloadList(mDownload);
					sendBroadcast("screen_fresh", null);
					sendBroadcast("download_screen_fresh", null);
				}
			};
		});
	}

	/**
	 * 删除
	 **/
	private void socketDownloadDet(final String content) {
		worker.execute(new Runnable(){
			public void run() {
				String[] strArr = splitContent(content);
				if (strArr == null) {
					return;
				}
				Download mDownload = new Download();
				mDownload.setSongNum(Integer.valueOf(strArr[0]));
				mDownload.setSongName(strArr[1]);
				mDownload.setSinger(strArr[2]);
				if (DownloadList.getDowmloadList().contains(mDownload)) {
					DownloadList.getDowmloadList().remove(mDownload);
					sendBroadcast("screen_fresh", null);
					sendBroadcast("det_screen_fresh", null);
				}
			};
		});
	}

	/**
	 * 下载置顶
	 **/
	private void socketDownloadTop(final String content) {
		worker.execute(new Runnable(){
			public void run() {
				String[] strArr = splitContent(content);
				if (strArr == null) {
					return;
				}
				Download mDownload = new Download();
				mDownload.setSongNum(Integer.valueOf(strArr[0]));
				mDownload.setSongName(strArr[1]);
				mDownload.setSinger(strArr[2]);
				// There is no contains check here. indexOf returns -1 for an absent download,
				// which fails index > 1, so nothing happens; only entries past index 1 move to
				// index 1.
				int index = DownloadList.getDowmloadList().indexOf(mDownload);
				if (index > 1) {
					DownloadList.getDowmloadList().remove(mDownload);
					DownloadList.getDowmloadList().add(1, mDownload);
					sendBroadcast("download_screen_fresh", null);
				}
			};
		});
	}

	/**
	 * 下载结束 下载列表删除歌曲
	 **/
	private void socketDownloadOver(final String content) {
		// Handles a finished download by dropping it from the download list. It broadcasts
		// det_clound_fresh along with det_screen_fresh.
		lodg("[socketDownloadOver].....content===>" + content);
		worker.execute(new Runnable(){
			public void run() {
				String[] strArr = splitContent(content);
				if (strArr == null) {
					return;
				}
				Download mDownload = new Download();
				mDownload.setSongNum(Integer.valueOf(strArr[0]));
				mDownload.setSongName(strArr[1]);
				mDownload.setSinger(strArr[2]);
				if (DownloadList.getDowmloadList().contains(mDownload)) {
					DownloadList.getDowmloadList().remove(mDownload);
					sendBroadcast("det_clound_fresh", null);
					sendBroadcast("det_screen_fresh", null);
				}
			};
		});
	}

	/** 下载失败 下载列表删除歌曲 **/
	private void socketDownloadError(final String content) {
		// Handles a failed download the same way as a finished one but broadcasts screen_fresh
		// instead of det_screen_fresh.
		lodg("[socketPointDet].....content===>" + content);
		worker.execute(new Runnable(){
			public void run() {
				String[] strArr = splitContent(content);
				if (strArr == null) {
					return;
				}
				Download mDownload = new Download();
				mDownload.setSongNum(Integer.valueOf(strArr[0]));
				mDownload.setSongName(strArr[1]);
				mDownload.setSinger(strArr[2]);
				if (DownloadList.getDowmloadList().contains(mDownload)) {
					DownloadList.getDowmloadList().remove(mDownload);
					sendBroadcast("screen_fresh", null);
					sendBroadcast("det_clound_fresh", null);
				}
			};
		});
	}

	/**
	 * Each run sends CMD_RESPONSE, arms a new Timeout and schedules itself again. If replies stop,
	 * several Timeouts can be pending, and the first one to fire disconnects and removes the rest.
	 */
	private class Heart implements Runnable {

		@Override
		public void run() {
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_RESPONSE);
			JSONObject jsonObject = JsonBean.getJson(mMap);
			target.sendSocket(mContext, jsonObject);
			SongSocketProcesser.this.postDelayed(mTimeout, 10 * 1000);// 10秒后调用
			SongSocketProcesser.this.postDelayed(mHeart, 3 * 1000);// 心跳定时任务
		}
	}

	/**
	 * Shallow copy of the top-level keys: nested objects and arrays stay as JSON values.
	 */
	private Map<String, Object> toMap(JSONObject jsonObject) {
		Map<String, Object> result = new HashMap<String, Object>();
		Iterator<String> iterator = jsonObject.keys();
		String key = null;
		Object value = null;
		while (iterator.hasNext()) {
			key = iterator.next();
			try {
				value = jsonObject.get(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result.put(key,value);
		}
		return result;
	}
	private void processHeartResonse() {
		lodg("[processHeartResonse].....");
		removeCallbacks(mTimeout);
	}


	/**
	 * Stops the heartbeat and timeout and drops both tasks, unlike clearHeart, which keeps them
	 * for reuse.
	 */
	public void remove() {
		removeCallbacks(mHeart);
		removeCallbacks(mTimeout);
		mHeart = null;
		mTimeout = null;
	}

	/**
	 * showDisConnectDialog is called on timeout, dismissSyncDialog when CMD_HEART arrives, and
	 * captchaValidation with codes 0 to 2.
	 */
	public interface SocketProcesserCallBack {

		void showDisConnectDialog();

		void dismissSyncDialog();
		
		void captchaValidation(int connectResult);
	}

	/** 心跳 10秒 超时 断开连接 **/
	private class Timeout implements Runnable {
		@Override
		public void run() {
			// Runs on the handler thread. It disconnects, stops the heartbeat loop and clears any
			// other pending timeouts before notifying the callback.
			lodg("[Timeout......]");
			target.disconnect();
			SongSocketProcesser.this.removeCallbacks(mHeart);
			removeCallbacks(mTimeout);
			if (mCallBack != null) {
				mCallBack.showDisConnectDialog();
			}
		}
	}

	/**
	 * Clears each list before requesting it again. Because this runs on the worker, edits queued
	 * after the reload apply to the fresh lists.
	 */
	private void getAllPointAndDownload() {
		PointList.getPointList().clear();
		socketInstance.getPointInfo(mContext);
		DownloadList.getDowmloadList().clear();
		socketInstance.getDownloadInfo(mContext);
	}
	
	/**
	 * Stops the loop but keeps the tasks, so a later CMD_HEART can restart it.
	 */
	public void clearHeart() {
		removeCallbacks(mHeart);
		removeCallbacks(mTimeout);
	}

	/**
	 * Every call in this class passes null for obj, so the "object" extra is always null.
	 */
	private void sendBroadcast(String action, Serializable obj) {
		Intent mIntent = new Intent();
		mIntent.setAction(action);
		mIntent.putExtra("object", obj);
		mContext.sendBroadcast(mIntent);
	}
	private void lodg(String msg) {
		Log.d(TAG, msg);
	}

	/**
	 * Expects songnum@songname@singer. "12@Love@Amy" yields three parts. "abc@Love@Amy" fails the
	 * number check and returns null, and so does "12@Love", which has only two parts. "12@Love@"
	 * also returns null, because split drops the trailing empty part. Parts beyond the third are
	 * ignored by callers. Because the number is checked here, the callers' Integer.valueOf cannot
	 * fail.
	 */
	private String[] splitContent(String content) {
		String[] strArr = content.split("@");
		if (strArr.length < 3) {
			return null;
		}
		try {
			Integer.parseInt(strArr[0]);
		} catch (NumberFormatException e) {
			return null;
		}
		return strArr;
	}

}
