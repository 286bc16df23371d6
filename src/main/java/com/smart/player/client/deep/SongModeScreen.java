/*
 * Runs the song-mode screen: it opens a socket link to the player, sends playback, volume, queue
 * and download commands as JSON maps, and mirrors the play queue and download list in the shared
 * PointList and DownloadList. onStart shows a blocking progress dialog and starts SocketTask,
 * which keeps retrying until it gets a client and then attaches a SongSocketProcesser whose
 * callbacks close the dialog or restart the connection. Fragments broadcast song actions that
 * HomeBoradcast turns into commands; each command updates the local list and broadcasts a refresh.
 * onStop tears down the socket, the processor, both lists, the receiver and the image caches, so
 * this state lasts only while the screen is visible.
 */
package com.smart.player.client.deep;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.smart.player.client.R;
import com.smart.player.client.been.Clound;
import com.smart.player.client.been.Download;
import com.smart.player.client.been.DownloadList;
import com.smart.player.client.been.JsonBean;
import com.smart.player.client.been.Point;
import com.smart.player.client.been.PointList;
import com.smart.player.client.been.Song;
import com.smart.player.client.constant.Commands;
import com.smart.player.client.fragment.HomeFragment;
import com.smart.player.client.fragment.PointFragment;
import com.smart.player.client.myinterface.IScreenService;
import com.smart.player.client.myinterface.impl.SongScreenService;
import com.smart.player.client.myinterface.impl.SongServiceManager;
import com.smart.player.client.socket.SongSocketConnectUtil;
import com.smart.player.client.socket.SongSocketProcesser;
import com.smart.player.client.util.ReceiverUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SongModeScreen extends FragmentActivity implements SongSocketProcesser.SocketProcesserCallBack{

	private static final String TAG="SongModeScreen";
	/**
	 * Null whenever no connection is held; every command sender checks it and shows a toast
	 * instead of sending when it is null.
	 */
	private SongSocketConnectUtil socketClient;
	private SongSocketProcesser processer;
	private ProgressDialog syncDialog;
	/**
	 * Holds the latest connection attempt; each retry replaces it, so onStop cancels only the
	 * attempt that is still running.
	 */
	private SocketTask socketTask;
	private HomeBoradcast homeBoradcast;
	/**
	 * Final yet assigned in the instance initializer, which runs before onCreate, so fragment
	 * navigation works as soon as the activity object exists.
	 */
	private final IScreenService screenService;
	/**
	 * Static so fragments can share the same display settings; rebuilt on every onCreate with one
	 * placeholder for loading, empty and failed images and 20-pixel rounded corners.
	 */
	public static DisplayImageOptions options;

	{
		// Registers this instance with SongServiceManager before the screen service is fetched
		// from it.
		SongServiceManager.setSongModeScreen(this);
		screenService=SongServiceManager.getScreenService();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 getWindow().getDecorView().setSystemUiVisibility(
				 View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);// hide Navigation
		options = new DisplayImageOptions.Builder()
				 .showStubImage(R.drawable.public_singer)     //设置图片下载期间显示的图片
				 .showImageForEmptyUri(R.drawable.public_singer) // 设置图片Uri为空或是错误的时候显示的图片
				 .showImageOnFail(R.drawable.public_singer)       // 设置图片加载/解码过程中错误时候显示的图片
				 .imageScaleType(ImageScaleType.IN_SAMPLE_INT)    //设置图片以如何的编码方式显示
				 .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				 .cacheInMemory(true)  //设置下载的图片是否缓存在内存中
				 .cacheOnDisc(true)   //设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(20))
				.build();
		// ImageLoader must be initialised before any fragment displays an image with these
		// options.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		
		setContentView(R.layout.song_mode);
		initView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		registerHomeReceiver();
		// The dialog appears before the task starts and stays until a processor callback dismisses
		// it or the user backs out to Home.
		showSyncDialog();
		socketTask=new SocketTask();
		socketTask.execute();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling stops the retry chain, because AsyncTask does not call onPostExecute for a
		// cancelled task.
		if(socketTask!=null){
			socketTask.cancel(true);
		}
		if(socketClient!=null){
			socketClient.disconnect();
			socketClient=null;
		}
		if(processer!=null){
			processer.remove();
			processer=null;
		}
		// Queue and download list are emptied here and rebuilt from nothing in the next session.
		PointList.getPointList().clear();
		DownloadList.getDowmloadList().clear();
		// Any exception from unregistering is swallowed so the rest of the teardown still runs.
		try{
			unregisterReceiver(homeBoradcast);
		
		}catch(Exception e){
			
		}
		screenService.clear();
		try{
			 // Both image caches are emptied every time the screen stops; errors are ignored.
			 ImageLoader.getInstance().clearMemoryCache(); 
			 ImageLoader.getInstance().clearDiskCache(); 
		}catch(Exception e){
			
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		lodg("[onKeyDown].....keyCode===>"+keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackClick(null);
			break;
		default:
			break;
		}
		// Back is always reported as handled, so default back handling never finishes the activity
		// and onBackClick decides instead.
		return  keyCode==KeyEvent.KEYCODE_BACK||super.onKeyDown(keyCode, event);
	}
	
	private void initView(){
		screenService.show(new HomeFragment());
	}
	
	private void registerHomeReceiver(){
		IntentFilter filter=new IntentFilter();
		homeBoradcast=new HomeBoradcast();
		filter.addAction("det_point");
		filter.addAction("top_point");
		filter.addAction("point_song");
		filter.addAction("det_download");
		filter.addAction("top_download");
		filter.addAction("download_song");
		filter.addAction("priority_song");
		ReceiverUtil.registerReceiver(this, homeBoradcast, filter);
	}
	
	
	/**
	 * From HomeFragment, back opens the Home activity with a slide animation and finishes this
	 * one; from any other fragment it steps back through the screen service. The view argument is
	 * unused, so onKeyDown passes null.
	 */
	public void onBackClick(View view){
		if(SongScreenService.currentFragmentName.equals("HomeFragment")){
			Intent mIntent=new Intent();
		    mIntent.setClass(SongModeScreen.this,Home.class);
		    startActivity(mIntent);
		    finish();
		    overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
		}else{
			screenService.goBack();
		}
	}
	
	/**
	 * Home and point buttons change the fragment only when it is not already current, and home
	 * first clears the fragment history; each other button sends one media command with no
	 * content.
	 */
	public void onBottomClick(View view){
		int id=view.getId();
		switch (id) {
		case R.id.home:
			if(!SongScreenService.currentFragmentName.equals("HomeFragment")){
				screenService.clear();
				screenService.show(new HomeFragment());
			}
			break;
		case R.id.mute:
			mediaplayerControl(Commands.CMD_VOICE_MUTE);
			break;
		case R.id.volumn_add:
			mediaplayerControl(Commands.CMD_VOICE_UP);
			break;
		case R.id.volumn_red:
			mediaplayerControl(Commands.CMD_VOICE_DOWN);
			break;
		case R.id.pause_play:
			mediaplayerControl(Commands.VIDEO_START_PASUSE);
			break;
		case R.id.trick:
			mediaplayerControl(Commands.VIDEO_ORIGINAL_ACCOMPANY);
			break;
		case R.id.next:
			mediaplayerControl(Commands.VIDEO_NEXT);
			break;
		case R.id.loop:
			mediaplayerControl(Commands.VIDEO_LOOP);
			break;
		case R.id.point:
			if(!SongScreenService.currentFragmentName.equals("PointFragment")){
				screenService.show(new PointFragment());
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * Processor callback on connection loss: the old dialog is dismissed and nulled first because
	 * showSyncDialog only builds one when the field is null, then the socket is dropped and a new
	 * SocketTask reconnects.
	 */
	@Override
	public void showDisConnectDialog() {
		if(syncDialog!=null){
			syncDialog.dismiss();
			syncDialog=null;
		}
		if(socketClient!=null){
			socketClient.disconnect();
			socketClient=null;
		}
		showSyncDialog();
		socketTask=new SocketTask();
		socketTask.execute();
	}
	
	@Override
	public void dismissSyncDialog() {
		if(syncDialog!=null){
			syncDialog.dismiss();
		    syncDialog=null;
		}
	}
	
	/**
	 * Left empty, so captcha results are ignored on this screen.
	 */
	@Override
	public void captchaValidation(int captchaValidation) {
		
	}

	/**
	 * Runs on the SocketTask worker thread; returns 1 when a client was obtained and -1 when the
	 * lookup returned null or threw.
	 */
	private int initSocket(){
		try{
			socketClient=SongSocketConnectUtil.getSocketConnectUtil(this);
			lodg("[initSocket]....socketClient===>"+socketClient);
			if(socketClient!=null){
				return 1;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
        return -1;
	}
	
	/**
	 * Runs on the main thread after a successful connect: registers this screen for the
	 * processor's callbacks and the processor with the client, then sends the heartbeat.
	 */
	private void initProcesser(){
		processer=new SongSocketProcesser(this);
		processer.registerCallBack(this);
		socketClient.register(processer);
		sendHeart();
	}
	
    /**
     * Sends a single heartbeat command two seconds later from a new thread; with no client it
     * shows the toast at once.
     */
    private void sendHeart(){
		if(socketClient!=null){
			new Thread(){
				@Override
				public void run() {
					super.run();
					try {
						Thread.sleep(2*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Map<String, Object> mMap=new HashMap<String, Object>();
					mMap.put("cmd_type", Commands.CMD_HEART);
					JSONObject jsonObject= JsonBean.getJson(mMap);
					// The screen may have stopped and let go of the connection meanwhile.
					SongSocketConnectUtil client=socketClient;
					if(client!=null){
						client.sendSocket(SongModeScreen.this, jsonObject);
					}
				}
			}.start();
		}else{
			toastDialog();
		}
	}
    
    /**
     * Sends a command map holding only cmd_type and no cmd_cotent, or shows the toast when no
     * client is held.
     */
    private void mediaplayerControl(int type){
		Map<String, Object> mMap=new HashMap<String, Object>();
		mMap.put("cmd_type", type);
		JSONObject jsonObject= JsonBean.getJson(mMap);
		if(socketClient!=null){
			socketClient.sendSocket(SongModeScreen.this, jsonObject);
		}else {
			toastDialog();
		}
	}
	
	/**
	 * Shared failure message, centred on screen, shown whenever a command cannot be sent because
	 * no client is held.
	 */
	private void toastDialog(){
		String msg=getString(R.string.msg);
		Toast toast=Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	
    /**
     * One connection attempt: the lookup runs in doInBackground off the main thread, and
     * onPostExecute on the main thread either attaches the processor or starts another attempt.
     */
    class SocketTask extends AsyncTask<Void, Void, Integer>{

		@Override
		protected Integer doInBackground(Void... params) {
			int status=initSocket();
			return status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Any status other than 1 starts a new task at once with no delay, so attempts repeat
			// until one succeeds or onStop cancels the current task.
			if(result==1){
				initProcesser();
			}else{
				if(socketClient!=null){
					socketClient.disconnect();
					socketClient=null;
				}
				socketTask=new SocketTask();
				socketTask.execute();
			}
		}
    }
	
	/**
	 * Builds and shows the dialog only when none is held, so repeated calls never stack dialogs.
	 */
	private void showSyncDialog(){
		if(syncDialog==null){
			syncDialog=new ProgressDialog(this);
			syncDialog.setIndeterminate(true);
			syncDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			    @Override
			    public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
			    	boolean flag=false;
			        // Reacting only to ACTION_UP keeps one back press from firing twice; the press
			        // leaves for the Home activity and is consumed.
			        if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP){
			        	 dialog.dismiss();
			        	 Intent mIntent=new Intent();
					     mIntent.setClass(SongModeScreen.this,Home.class);
					     startActivity(mIntent);
					     finish();
					     overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
			        	flag=true;
			        }
			        return flag;
			    }
			});
			syncDialog.setCanceledOnTouchOutside(false);
			syncDialog.setMessage(getString(R.string.sync_data));
			syncDialog.show();
		}
	}
	
	/**
	 * Turns fragment broadcasts into queue and download commands; the object extra is a Song for
	 * point_song and priority_song, a Clound for download_song, and the list item itself for the
	 * rest. Adds are skipped when contains already finds an equal item, and deletes and moves are
	 * skipped when it finds none.
	 */
	class HomeBoradcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if("point_song".equals(action)){
				Song mSong=(Song)intent.getSerializableExtra("object");
				Point mPoint=new Point();
				mPoint.setSongNum(mSong.getSongNum());
				mPoint.setSongName(mSong.getSongName());
				mPoint.setSinger(mSong.getSinger());
				if(!PointList.getPointList().contains(mPoint)){
					demmandSong(mPoint);
				}
			}else if("priority_song".equals(action)){
				Song mSong=(Song)intent.getSerializableExtra("object");
				Point mPoint=new Point();
				mPoint.setSongNum(mSong.getSongNum());
				mPoint.setSongName(mSong.getSongName());
				mPoint.setSinger(mSong.getSinger());
				if(!PointList.getPointList().contains(mPoint)){
					prioritySong(mPoint);
				}
			}else if("det_point".equals(action)){
				Point mPoint=(Point)intent.getSerializableExtra("object");
				if(PointList.getPointList().contains(mPoint)){
					detPoint(mPoint);
				}
			}else if("top_point".equals(action)){
				Point mPoint=(Point)intent.getSerializableExtra("object");
				if(PointList.getPointList().contains(mPoint)){
					// Only items beyond index 1 are moved: an item at index 3 is sent to the top,
					// while items at index 0 or 1 send nothing.
					if(PointList.getPointList().indexOf(mPoint)>1){
						topPoint(mPoint);
					}
				}
			}
			
			else if("download_song".equals(action)){
				Clound mClound=(Clound)intent.getSerializableExtra("object");
				Download mDownload=new Download(mClound.getSongNum(), mClound.getSongName(), mClound.getSinger());
				if(!DownloadList.getDowmloadList().contains(mDownload)){
					downloadAdd(mDownload);
				}
			}else if("det_download".equals(action)){
				Download mDownload=(Download)intent.getSerializableExtra("object");
				if(DownloadList.getDowmloadList().contains(mDownload)){
					detDownload(mDownload);
				}
			}else if("top_download".equals(action)){
				Download mDownload=(Download)intent.getSerializableExtra("object");
				if(DownloadList.getDowmloadList().contains(mDownload)){
					if(DownloadList.getDowmloadList().indexOf(mDownload)>1){
						topDownload(mDownload);
					}
				}
			}
			
		}
		
	}
	
	/**
	 * Each command method below keeps one order: with a client it sends the command with the song
	 * number as cmd_cotent, then edits the local list, then broadcasts a refresh; without one it
	 * shows the toast and leaves the list unchanged. Here the point is appended and screen_fresh
	 * is sent.
	 */
	private void demmandSong(Point mPoint){
		if(socketClient!=null){
			Map<String,Object> mMap=new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_POINT_ADD);
			mMap.put("cmd_cotent", mPoint.getSongNum());
			JSONObject jsonObject= JsonBean.getJson(mMap);
			lodg("[sendJisonToClient]......jsonObject===>"+jsonObject.toString());
			socketClient.sendSocket(SongModeScreen.this, jsonObject);
			PointList.getPointList().add(mPoint);
			sendFreshBroadcast("screen_fresh", null);
		}else{
			toastDialog();
		}
	}
	
	private void prioritySong(Point mPoint){
		if(socketClient!=null){
			Map<String,Object> mMap=new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_POINT_PRIORITY);
			mMap.put("cmd_cotent", mPoint.getSongNum());
			JSONObject jsonObject= JsonBean.getJson(mMap);
			lodg("[sendJisonToClient]......jsonObject===>"+jsonObject.toString());
			socketClient.sendSocket(SongModeScreen.this, jsonObject);
			// A queue with two entries puts the song at index 1; an empty queue puts it at index
			// 0.
			if(PointList.getPointList().size()>0){
				PointList.setPointList(1, mPoint);
			}else{
				PointList.setPointList(0, mPoint);
			}
			sendFreshBroadcast("screen_fresh", null);
		}else{
			toastDialog();
		}
	}
	
	private void detPoint(Point mPoint){
		if(socketClient!=null){
			Map<String,Object> mMap=new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_POINT_DELETE);
			mMap.put("cmd_cotent", mPoint.getSongNum());
			JSONObject jsonObject= JsonBean.getJson(mMap);
			lodg("[sendJisonToClient]......jsonObject===>"+jsonObject.toString());
			socketClient.sendSocket(SongModeScreen.this, jsonObject);
			PointList.getPointList().remove(mPoint);
			sendFreshBroadcast("det_screen_fresh", null);
		}else{
			toastDialog();
		}
	}
	
	private void topPoint(Point mPoint){
		if(socketClient!=null){
			Map<String,Object> mMap=new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_POINT_TOP);
			mMap.put("cmd_cotent", mPoint.getSongNum());
			JSONObject jsonObject= JsonBean.getJson(mMap);
			lodg("[sendJisonToClient]......jsonObject===>"+jsonObject.toString());
			socketClient.sendSocket(SongModeScreen.this, jsonObject);
			// topPoint is reached only when the item sits beyond index 1, so the list has at least
			// three entries and index 1 still exists after removal.
			PointList.getPointList().remove(mPoint);
			PointList.setPointList(1, mPoint);
			sendFreshBroadcast("point_screen_fresh", null);
		}else{
			toastDialog();
		}
	}
	
	
	private void downloadAdd(Download mDownload){
		if(socketClient!=null){
			Map<String,Object> mMap=new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_DB_DOWNLOAD);
			mMap.put("cmd_cotent", mDownload.getSongNum());
			JSONObject jsonObject= JsonBean.getJson(mMap);
			lodg("[sendJisonToClient]......jsonObject===>"+jsonObject.toString());
			socketClient.sendSocket(SongModeScreen.this, jsonObject);
			// The one-argument setter records the new entry; like a point add, it is followed by
			// screen_fresh.
			DownloadList.setDowmloadList(mDownload);
			sendFreshBroadcast("screen_fresh", null);
		}else{
			toastDialog();
		}
	}
	
	private void detDownload(Download mDownload){
		if(socketClient!=null){
			Map<String,Object> mMap=new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_DOWNLOAD_DET);
			mMap.put("cmd_cotent", mDownload.getSongNum());
			JSONObject jsonObject= JsonBean.getJson(mMap);
			lodg("[sendJisonToClient]......jsonObject===>"+jsonObject.toString());
			socketClient.sendSocket(SongModeScreen.this, jsonObject);
			DownloadList.getDowmloadList().remove(mDownload);
			sendFreshBroadcast("det_screen_fresh", null);
		}else{
			toastDialog();
		}
	}
	
	private void topDownload(Download mDownload){
		if(socketClient!=null){
			Map<String,Object> mMap=new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_DOWNLOAD_TOP);
			mMap.put("cmd_cotent", mDownload.getSongNum());
			JSONObject jsonObject= JsonBean.getJson(mMap);
			lodg("[sendJisonToClient]......jsonObject===>"+jsonObject.toString());
			socketClient.sendSocket(SongModeScreen.this, jsonObject);
			// As in topPoint, the caller guarantees an index above 1, so index 1 remains valid
			// after removal.
			DownloadList.getDowmloadList().remove(mDownload);
			DownloadList.setDowmloadList(1, mDownload);
			sendFreshBroadcast("download_screen_fresh", null);
		}else{
			toastDialog();
		}
	}
	
	/**
	 * Every call in this class passes null, so receivers get the action with a null object extra.
	 */
	private void sendFreshBroadcast(String action,Serializable obj){
		Intent mIntent=new Intent();
		mIntent.setAction(action);
		mIntent.putExtra("object", obj);
		sendBroadcast(mIntent);
	}
	
	private void lodg(String msg){
		Log.d(TAG, msg);
	}

}
