/*
 * Runs the main control screen of a client that talks to a server over a socket. On creation it
 * shows a progress dialog and starts a background task that obtains a SocketConnectUtil. Back on
 * the UI thread it registers a SocketProcesser whose callbacks return here to dismiss that dialog,
 * copy light states onto the toggles or report a lost connection. onHomeClick maps each clicked
 * view id to one of four actions: sending a JSON command keyed by cmd_type, opening a dialog,
 * asking for confirmation before a mode or shutdown command, or starting another screen. The
 * connection and processer fields are released together on destroy and by both the reconnect and
 * cancel buttons of the disconnect dialog.
 */
package com.smart.player.client.deep;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.smart.player.client.R;
import com.smart.player.client.been.JsonBean;
import com.smart.player.client.been.KtvSwitch;
import com.smart.player.client.constant.Commands;
import com.smart.player.client.dialodg.ProjectorControlDialodg;
import com.smart.player.client.dialodg.SettingDialodg;
import com.smart.player.client.socket.SocketConnectUtil;
import com.smart.player.client.socket.SocketProcesser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Home extends Activity implements SocketProcesser.SocketProcesserCallBack,
		ProjectorControlDialodg.CallBack {

	private final static String TAG = "Home";
	/**
	 * Assigned on the background thread by initSocket and read on the UI thread. Null means no
	 * connection is held, and each sender checks for that and shows a toast instead of writing.
	 */
	private SocketConnectUtil socketConnectUtil;
	/**
	 * Created only after a connection is obtained, and removed and nulled together with
	 * socketConnectUtil in each teardown path here.
	 */
	private SocketProcesser processer;
	/**
	 * Replaced with a new instance on each reconnect, because an AsyncTask instance can be
	 * executed only once.
	 */
	private SocketTask socketTask;

	private ToggleButton brightSwitch;
	private ToggleButton softSwitch;
	private ToggleButton dynamicSwitch;
	private TextView systemCloseTxt;
	private TextView systemSettingTxt;
	private TextView projectorControlTxt;

	/**
	 * Non-null while the disconnect dialog exists. It stops a second copy from stacking up, and
	 * the reconnect and cancel buttons clear it.
	 */
	private AlertDialog.Builder builder;
	/**
	 * Nulled after each dismissal so that showSyncDialog can build a new one later.
	 */
	private ProgressDialog syncDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		setContentView(R.layout.home);
		initView();
		// The progress dialog goes up before the connection task starts, so it covers the whole
		// wait. dismissSyncDialog or the disconnect dialog takes it down.
		showSyncDialog();

		socketTask = new SocketTask();
		// The connection is obtained off the UI thread, and initProcesser runs only when the
		// task's result comes back as 1.
		socketTask.execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so a connection that
		// arrives late is not wired to this finished screen.
		if (socketTask != null) {
			socketTask.cancel(true);
		}
		if (socketConnectUtil != null) {
			// Nulling the fields here matches the reconnect and cancel handlers in
			// showDisConnectionDialog.
			socketConnectUtil.disconnect();
			socketConnectUtil = null;
		}
		if (processer != null) {
			processer.remove();
			processer = null;
		}
	}

	/**
	 * Back is handled here with finish() rather than the default behaviour; other keys, such as
	 * volume, go on to the system.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		lodg("[onKeyDown].....keyCode===>" + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		// Returning true for back consumes the key, so super.onKeyDown runs only for the other
		// keys.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Logs the screen metrics, looks up the switches and gives the three text buttons an icon
	 * above their text.
	 */
	private void initView() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		float density = metric.density; // 屏幕密度（0.75 / 1.0 /1.5）
		int densityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）
		lodg("[initView].....width * height==>" + width + "*" + height);
		lodg("[initView].....density==>" + density);
		lodg("[initView].....densityDpi==>" + densityDpi);

		brightSwitch = (ToggleButton) findViewById(R.id.bright_switch);
		softSwitch = (ToggleButton) findViewById(R.id.soft_switch);
		dynamicSwitch = (ToggleButton) findViewById(R.id.dynamic_switch);
		systemCloseTxt = (TextView) findViewById(R.id.system_close);
		Drawable closeDrawable = getResources().getDrawable(
				R.drawable.system_close_selector);
		// The bounds are set to a square of system_drawable_width. setCompoundDrawables, unlike
		// its intrinsic-bounds variant, uses the drawable's own bounds and shows nothing when they
		// are empty.
		closeDrawable.setBounds(0, 0, (int) getResources().getDimension(
				R.dimen.system_drawable_width), (int) getResources()
				.getDimension(R.dimen.system_drawable_width));
		systemCloseTxt
				.setCompoundDrawables(null, closeDrawable, null, null);

		systemSettingTxt = (TextView) findViewById(R.id.system_setting);
		Drawable settingDrawable = getResources().getDrawable(
				R.drawable.setting_selector);
		settingDrawable.setBounds(0, 0, (int) getResources().getDimension(
				R.dimen.system_drawable_width), (int) getResources()
				.getDimension(R.dimen.system_drawable_width));
		systemSettingTxt.setCompoundDrawables(null, settingDrawable, null,
				null);
		
		projectorControlTxt = (TextView) findViewById(R.id.projector_control);
		Drawable projector = getResources().getDrawable(R.drawable.projector_control_selector);
		projector.setBounds(0, 0, (int) getResources().getDimension(
				R.dimen.system_drawable_width), (int) getResources()
				.getDimension(R.dimen.system_drawable_width));
		projectorControlTxt.setCompoundDrawables(null, projector, null,
				null);
	}

	/**
	 * The light switches and dimmer keys send their command at once. Shutdown and the three modes
	 * ask for confirmation first. The kt, volume and peripherals entries open screens with a
	 * right-to-left slide. Ids not listed here are ignored.
	 */
	public void onHomeClick(View view) {
		switch (view.getId()) {
		case R.id.bright_switch:
			// The toggle changes its checked state locally. Only the command is sent, and
			// lightControl can later overwrite all three switches from a received state string.
			sendLightState(Commands.CMD_BRIGHT_CONTROL);
			break;
		case R.id.dimmer_bright_red:
			sendDimmer(Commands.CMD_DIMMER_BRIGHT_RED);
			break;
		case R.id.dimmer_bright_add:
			sendDimmer(Commands.CMD_DIMMER_BRIGHT_ADD);
			break;
		case R.id.dimmer_soft_red:
			sendDimmer(Commands.CMD_DIMMER_SOFT_RED);
			break;
		case R.id.dimmer_soft_add:
			sendDimmer(Commands.CMD_DIMMER_SOFT_ADD);
			break;
		case R.id.soft_switch:
			sendLightState(Commands.CMD_SOFT_CONTROL);
			break;
		case R.id.dynamic_switch:
			sendLightState(Commands.CMD_DYNAMIC_CONTROL);
			break;
		case R.id.system_close:
			closeSystemDialodg();
			break;
		case R.id.system_setting:
			SettingDialodg settingDialodg = new SettingDialodg(this,
					R.style.dialog);
			settingDialodg.show();
			break;
		case R.id.projector_control:
			ProjectorControlDialodg projectorControlDialodg = new ProjectorControlDialodg(this,
					R.style.dialog);
			projectorControlDialodg.showDialog();
			break;
		case R.id.song_mode:
			// The values 0, 1 and 2 select the song, movie and network app branches in
			// modeChangeDialodg.
			modeChangeDialodg(0);
			break;
		case R.id.movie_mode:
			modeChangeDialodg(1);
			break;
		case R.id.network_app:
			modeChangeDialodg(2);
			break;
		case R.id.kt_control:
			Intent mIntent = new Intent();
			mIntent.setClass(this, KtControlScreen.class);
			startActivity(mIntent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.volumn_control:
			// This reuses the mIntent declared in the kt_control case, since all cases share one
			// switch scope.
			mIntent = new Intent();
			mIntent.setClass(this, VolumnControlScreen.class);
			startActivity(mIntent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.peripherals_mode:
			mIntent = new Intent();
			mIntent.setClass(this, PeripheralsScreen.class);
			startActivity(mIntent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		}
	}

	@Override
	public void showDisConnectDialog() {
		showDisConnectionDialog();
	}

	@Override
	public void dismissSyncDialog() {
		// The null check makes repeated calls harmless and lets showSyncDialog create a new dialog
		// afterwards.
		if (syncDialog != null) {
			syncDialog.dismiss();
			syncDialog = null;
		}
	}

	@Override
	public void lightControl(String state) {
		int brightState = Integer.parseInt(state.substring(0, 1).toString());
		if (brightState == 1) {
			brightSwitch.setChecked(true);
		} else {
			brightSwitch.setChecked(false);
		}

		int softState = Integer.parseInt(state.substring(1, 2).toString());
		if (softState == 1) {
			softSwitch.setChecked(true);
		} else {
			softSwitch.setChecked(false);
		}

		int dynamicState = Integer.parseInt(state.substring(2, 3).toString());
		if (dynamicState == 1) {
			dynamicSwitch.setChecked(true);
		} else {
			dynamicSwitch.setChecked(false);
		}
	}

	/**
	 * Runs on the AsyncTask worker thread. It returns 1 when a connection object was obtained, and
	 * -1 when the factory returned null or threw. onPostExecute switches on this value.
	 */
	private int initSocket() {
		try {
			socketConnectUtil = SocketConnectUtil.getSocketConnectUtil(this);
			if (socketConnectUtil != null) {
				return 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Must follow a successful initSocket, because it registers on socketConnectUtil without a
	 * null check. It subscribes this screen to callbacks, attaches the processer to the connection
	 * and then sends a heartbeat.
	 */
	private void initProcesser() {
		processer = new SocketProcesser(this);
		processer.registerCallBack(this);
		socketConnectUtil.register(processer);

		sendHeart();
	}

	private void sendHeart() {
		if (socketConnectUtil != null) {
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_SMART_HEART);
			JSONObject jsonObject = JsonBean.getJson(mMap);
			socketConnectUtil.sendSocket(this, jsonObject);
		} else {
			toastDialog();
		}
	}

	/**
	 * Returns true once the command has been handed to sendSocket, which says nothing about
	 * whether the server accepted it. The mode dialog opens the next screen only on true.
	 */
	private boolean sendMode(int mode) {
		boolean flag = false;
		if (socketConnectUtil != null) {
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("cmd_type", mode);
			JSONObject jsonObject = JsonBean.getJson(mMap);
			socketConnectUtil.sendSocket(this, jsonObject);
			flag = true;
		} else {
			toastDialog();
		}
		return flag;
	}

	private void sendLightState(int cmd) {
		if (socketConnectUtil != null) {
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("cmd_type", cmd);
			JSONObject jsonObject = JsonBean.getJson(mMap);
			socketConnectUtil.sendSocket(this, jsonObject);
		} else {
			toastDialog();
		}
	}
	
	private void sendDimmer(int cmd) {
		lodg("[sendDimmer].....cmd===>" + cmd);
		if (socketConnectUtil != null) {
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("cmd_type", cmd);
			JSONObject jsonObject = JsonBean.getJson(mMap);
			socketConnectUtil.sendSocket(this, jsonObject);
		} else {
			toastDialog();
		}
	}

	@Override
	public void projectorControl(int cmdContent) {
		if (socketConnectUtil != null) {
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_PROJECTOR);
			mMap.put("cmd_cotent", cmdContent);
			JSONObject jsonObject = JsonBean.getJson(mMap);
			socketConnectUtil.sendSocket(this, jsonObject);
		} else {
			toastDialog();
		}
	}

	/**
	 * Used by every sender here when socketConnectUtil is null.
	 */
	private void toastDialog() {
		String msg = getString(R.string.msg);
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Does nothing if a progress dialog already exists. Back dismisses the dialog and closes the
	 * screen. Checking for ACTION_UP means one press triggers finish only once, not once on
	 * key-down and again on key-up.
	 */
	private void showSyncDialog() {
		if (syncDialog == null) {
			syncDialog = new ProgressDialog(this);
			syncDialog.setIndeterminate(true);
			syncDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_UP) {
						dialog.dismiss();
						finish();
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
	 * Builds a non-cancelable dialog with reconnect, settings and cancel buttons. The listeners
	 * are attached to the buttons after show() instead of through the builder, so a press does not
	 * dismiss the dialog automatically and each handler decides whether to close it.
	 */
	private void showDisConnectionDialog() {
		if (builder == null) {
			if (syncDialog != null) {
				syncDialog.dismiss();
				syncDialog = null;
			}
			builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.connection_tip));
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setCancelable(false);
			builder.setMessage(getString(R.string.client_disconnect_server));
			builder.setPositiveButton(getString(R.string.reConnect), null);
			builder.setNeutralButton(getString(R.string.system_setting), null);
			builder.setNegativeButton(getString(R.string.cancle), null);

			final AlertDialog dialog = builder.create();

			dialog.show();

			// getButton returns the buttons only after the dialog has been shown, which is why
			// show() comes first.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (socketConnectUtil != null) {
								socketConnectUtil.disconnect();
								socketConnectUtil = null;
							}
							if (processer != null) {
								processer.remove();
								processer = null;
							}

							// Reconnect repeats the onCreate sequence of progress dialog then new
							// task. Clearing builder lets a later disconnect show this dialog
							// again.
							showSyncDialog();
							dialog.dismiss();
							socketTask = new SocketTask();
							socketTask.execute();
							builder = null;
						}
					});

			dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SettingDialodg settingDialodg = new SettingDialodg(
									Home.this, R.style.dialog);
							// The disconnect dialog stays open behind the settings dialog, so
							// reconnect can still be chosen afterwards.
							settingDialodg.showDialog();
						}
					});

			dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (socketConnectUtil != null) {
								socketConnectUtil.disconnect();
								socketConnectUtil = null;
							}
							if (processer != null) {
								processer.remove();
								processer = null;
							}
							// Cancel releases everything and leaves the screen with no connection,
							// so later sends only show the toast.
							if (syncDialog != null) {
								syncDialog.dismiss();
								syncDialog = null;
							}
							dialog.dismiss();
							builder = null;
						}
					});
		}
	}

	/**
	 * The shutdown command is sent only from the confirm button.
	 */
	private void closeSystemDialodg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.close_system_tip));
		builder.setTitle(getString(R.string.connection_tip));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendMode(Commands.CMD_CLOSE_SYSTEM);
						dialog.dismiss();
					}
				});

		builder.setNegativeButton(getString(R.string.cancle),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 模式改变
	 */
	private void modeChangeDialodg(final int mode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.mode_change_tip));
		builder.setTitle(getString(R.string.connection_tip));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (mode) {
						case 0:
							if (sendMode(Commands.CMD_SONG_MODE)) {
								if (KtvSwitch.getKtvSwitch(Home.this)) {
									Intent mIntent = new Intent();
									mIntent.setClass(Home.this,
											SongModeScreen.class);
									startActivity(mIntent);
									finish();
									overridePendingTransition(
											R.anim.slide_in_right,
											R.anim.slide_out_left);
								} else {
									Intent mIntent = new Intent();
									mIntent.setClass(Home.this,
											PeripheralsKeyScreen.class);
									mIntent.putExtra("object", 0);
									startActivity(mIntent);
									overridePendingTransition(
											R.anim.slide_in_right,
											R.anim.slide_out_left);
								}
							}
							break;
						case 1:
							if (sendMode(Commands.CMD_MOIVE_MODE)) {
								if (KtvSwitch.getKtvSwitch(Home.this)) {
									Intent mIntent = new Intent();
									mIntent.setClass(Home.this,
											MovieModeScreen.class);
									startActivity(mIntent);
									finish();
									overridePendingTransition(
											R.anim.slide_in_right,
											R.anim.slide_out_left);
								} else {
									Intent mIntent = new Intent();
									mIntent.setClass(Home.this,
											PeripheralsKeyScreen.class);
									mIntent.putExtra("object", 1);
									startActivity(mIntent);
									overridePendingTransition(
											R.anim.slide_in_right,
											R.anim.slide_out_left);
								}
							}
							break;
						case 2:
							if (sendMode(Commands.CMD_APPLICATION_MODE)) {
								Intent mIntent = new Intent();
								mIntent.setClass(Home.this,
										PeripheralsKeyScreen.class);
								mIntent.putExtra("object", 2);
								startActivity(mIntent);
								overridePendingTransition(
										R.anim.slide_in_right,
										R.anim.slide_out_left);
							}
							break;
						}
					}
				});

		builder.setNegativeButton(getString(R.string.cancle),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * onPostExecute runs on the UI thread, so initProcesser and the disconnect dialog are reached
	 * only from there.
	 */
	class SocketTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			return initSocket();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Unboxes the result. Any value other than 1, including -1, shows the disconnect
			// dialog.
			if (result == 1) {
				initProcesser();
			} else {
				showDisConnectionDialog();
			}
		}
	}

	private void lodg(String msg) {
		Log.d(TAG, msg);
	}
}
