/*
 * Runs the movie remote-control screen. A background connection is opened to the movie socket, and
 * a progress dialog stays up until the socket processor reports sync. Then the handler shows
 * MovieInfoFragment through the shared screen service. Bottom buttons and "movie_demand"
 * broadcasts become JSON commands of the form {"cmd_type": ...} sent over that socket. onStart
 * opens the connection, SocketTask finishes it, initProcesser attaches the processor and sends a
 * heartbeat, and onStop tears everything down in the reverse order.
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
import android.os.Handler;
import android.os.Message;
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
import com.smart.player.client.been.JsonBean;
import com.smart.player.client.been.Movie;
import com.smart.player.client.constant.Commands;
import com.smart.player.client.fragment.MovieInfoFragment;
import com.smart.player.client.myinterface.IScreenService;
import com.smart.player.client.myinterface.impl.MovieScreenService;
import com.smart.player.client.myinterface.impl.MovieServiceManager;
import com.smart.player.client.socket.MovieSocketConnectUtil;
import com.smart.player.client.socket.MovieSocketProcesser;
import com.smart.player.client.util.ReceiverUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MovieModeScreen extends FragmentActivity implements MovieSocketProcesser.SocketProcesserCallBack {

	private static final String TAG="MovieModeScreen";
	/**
	 * Set once in the constructor, right after this activity registers itself with
	 * MovieServiceManager, so the service is available before onCreate runs.
	 */
	private final IScreenService screenService;
	private MovieSocketConnectUtil socketClient;
	private MovieSocketProcesser processer;
	private SocketTask socketTask;
	/**
	 * Static and rebuilt on every onCreate, so other classes that read it get the options of the
	 * most recent screen.
	 */
	public static DisplayImageOptions options;
	private ProgressDialog syncDialog;
	/**
	 * The handler is created with the activity on the main thread, so dispatchMessage runs there.
	 * Because it overrides dispatchMessage, every message, whatever its what value, dismisses the
	 * dialog and shows the info fragment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (syncDialog != null) {
				syncDialog.dismiss();
				syncDialog = null;
			}
			screenService.show(new MovieInfoFragment());
		}
	};
	private HomeBroadcast broadcast = new HomeBroadcast();
	public MovieModeScreen() {
		super();
		MovieServiceManager.setMovieModeScreen(this);
		screenService = MovieServiceManager.getScreenService();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		// The same placeholder drawable covers loading, empty URI and failure. RGB_565 uses 2
		// bytes per pixel instead of 4, and images are cached in memory and on disc with rounded
		// corners of radius 10.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.movie_photo)
				.showImageForEmptyUri(R.drawable.movie_photo)
				.showImageOnFail(R.drawable.movie_photo)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		setContentView(R.layout.movie_mode);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered on every onStart and unregistered in onStop, so the receiver lives only while
		// the screen is visible.
		IntentFilter filter=new IntentFilter();
		filter.addAction("movie_demand");
		ReceiverUtil.registerReceiver(this, broadcast, filter);
		// The dialog is shown before the connection starts and is removed only by
		// dismissSyncDialog or by a back press inside the dialog.
		showSyncDialog();
		socketTask = new SocketTask();
		socketTask.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancel the pending connect first, so a finished connect is less likely to attach a
		// processor after teardown.
		if (socketTask != null) {
			socketTask.cancel(true);
		}
		if (socketClient != null) {
			socketClient.disconnect();
			socketClient = null;
		}
		if (processer != null) {
			processer.remove();
			processer = null;
		}
		screenService.clear();
		// Failures while clearing the image caches are ignored so the rest of onStop still runs.
		try{
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
		}catch(Exception e){
			
		}
		// Any exception from unregistering is ignored.
		try {
			unregisterReceiver(broadcast);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		lodg("[onKeyDown].....keyCode===>"+keyCode);
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		}
		// BACK is reported as handled, so the framework never finishes the activity on its own;
		// back() decides what to do. Other keys fall through to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Each known button id maps to one command constant. Clicks from any other id send nothing.
	 */
	public void onBottomClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.volumn_add:
			mediaplayerControl(Commands.CMD_MOVIE_VOLUMN_ADD);
			break;
		case R.id.volumn_red:
			mediaplayerControl(Commands.CMD_MOVIE_VOLUMN_RED);
			break;
		case R.id.pause_play:
			mediaplayerControl(Commands.CMD_MOVIE_PAUSE_PLAY);
			break;
		case R.id.fast_backward:
			mediaplayerControl(Commands.CMD_MOVIE_FAST_BACKWARD);
			break;
		case R.id.fast_forward:
			mediaplayerControl(Commands.CMD_MOVIE_FAST_FORWARD);
			break;
		case R.id.movie_show:
			mediaplayerControl(Commands.CMD_MOVIE_SHOW_MODE);
			break;
		case R.id.subtitle:
			mediaplayerControl(Commands.CMD_MOVIE_SUBTITLE);
			break;
		case R.id.trick:
			mediaplayerControl(Commands.CMD_MOVIE_TRICK);
			break;
		case R.id.movie_loop:
			mediaplayerControl(Commands.CMD_MOVIE_LOOP);
			break;
		}
	}

	public void onBackClick(View view) {
		back();
	}
	/**
	 * When the current fragment is MovieInfoFragment, the top screen, back returns to Home with a
	 * slide animation and finishes this activity. On any deeper fragment, screenService.goBack
	 * pops one level instead.
	 */
	private void back() {
		lodg("[back].....MovieScreenService.currentFragmentName===>"+MovieScreenService.currentFragmentName);
		if(MovieScreenService.currentFragmentName.equals("MovieInfoFragment")){
			Intent mIntent=new Intent();
			mIntent.setClass(this, Home.class);
			startActivity(mIntent);
			finish();
			overridePendingTransition(R.anim.slide_in_left,  
		            R.anim.slide_out_right);
		}else{
			screenService.goBack();
		}
	}
	@Override
	public void showDisConnectDialog() {
		if (syncDialog != null) {
			syncDialog.dismiss();
			syncDialog = null;
		}
		if (socketClient != null) {
			socketClient.disconnect();
			socketClient = null;
		}
		showSyncDialog();
		socketTask = new SocketTask();
		socketTask.execute();
	}

	@Override
	public void dismissSyncDialog() {
		// May be called off the main thread, so the work is handed to mHandler as an empty message
		// that runs on the main thread.
		new Thread() {
			@Override
			public void run() {
				super.run();
				mHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Sends {"cmd_type": type}. Without a connected client, a toast is shown instead.
	 */
	private void mediaplayerControl(int type) {
		Map<String, Object> mMap = new HashMap<String, Object>();
		mMap.put("cmd_type", type);
		JSONObject jsonObject = JsonBean.getJson(mMap);
		if (socketClient != null) {
			socketClient.sendSocket(this, jsonObject);
		} else {
			toastDialog();
		}
	}

	/**
	 * Runs on the background thread. It returns 1 when a client was obtained, and -1 when the
	 * lookup returned null or threw.
	 */
	private int initSocket() {
		try {
			socketClient = MovieSocketConnectUtil
					.getSocketConnectUtil(MovieModeScreen.this);
			if (socketClient != null) {
				return 1;
			} else {
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Needs a non-null socketClient, which holds because it is only called after initSocket
	 * returned 1. The processor is registered before the heartbeat so the reply has a receiver.
	 */
	private void initProcesser() {
		processer = new MovieSocketProcesser(this);
		processer.registerCallBack(this);
		socketClient.register(processer);
		sendHeart();
	}

	private void sendHeart() {
		if (socketClient != null) {
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_MOVIE_HEART);
			JSONObject jsonObject = JsonBean.getJson(mMap);
			socketClient.sendSocket(this, jsonObject);
		} else {
			toastDialog();
		}
	}

	/**
	 * Connects in the background, then finishes setup on the main thread.
	 */
	class SocketTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			return initSocket();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 1) {
				initProcesser();
			} else {
				// connection failed: retry with a fresh task
				if (socketClient != null) {
					socketClient.disconnect();
					socketClient = null;
				}
				// An AsyncTask instance can execute only once, so each retry needs a new task.
				socketTask = new SocketTask();
				socketTask.execute();
			}
		}

	}

	private void toastDialog() {
		String msg = getString(R.string.msg);
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Builds a dialog only when none exists, so repeated calls never stack dialogs.
	 */
	private void showSyncDialog() {
		if (syncDialog == null) {
			syncDialog = new ProgressDialog(this);
			syncDialog.setIndeterminate(true);
			syncDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Checking ACTION_UP makes one back press act once, since onKey sees both the
					// down and the up event.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_UP) {
						dialog.dismiss();
						Intent mIntent = new Intent();
						mIntent.setClass(MovieModeScreen.this, Home.class);
						startActivity(mIntent);
						finish();
						overridePendingTransition(R.anim.slide_in_left,  
					            R.anim.slide_out_right);
						return true;
					}
					return false;
				}
			});
			syncDialog.setCanceledOnTouchOutside(false);
			syncDialog.setMessage(getString(R.string.sync_data));
			syncDialog.show();
		}
	}
	/**
	 * Sends the demand command with the movie id under "cmd_cotent".
	 */
	private void demmandMovie(Movie mMovie) {
		if (socketClient != null) {
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_MOVIE_DEMAND);
			mMap.put("cmd_cotent", mMovie.getId());
			JSONObject jsonObject = JsonBean.getJson(mMap);
			socketClient.sendSocket(this, jsonObject);
		} else {
			toastDialog();
		}
	}
	class HomeBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if("movie_demand".equals(action)){
				// The "object" extra is cast to Movie and passed on as is.
				Movie movie=(Movie) intent.getSerializableExtra("object");
				demmandMovie(movie);
			}
		}
		
	}
	private void lodg(String msg){
		Log.d(TAG, msg);
	}
}
