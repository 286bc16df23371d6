/*
 * Lets the user switch the peripheral into DVD or TV mode. Each choice asks for confirmation in a
 * dialog. On confirm, it sends the mode command and, only if the send was issued, opens
 * PeripheralsKeyScreen with "object" set to 3 for DVD or 4 for TV, which that screen uses as the
 * prefix of its commands.
 */
package com.smart.player.client.deep;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.smart.player.client.R;
import com.smart.player.client.been.JsonBean;
import com.smart.player.client.constant.Commands;
import com.smart.player.client.socket.SocketConnectUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PeripheralsScreen extends FragmentActivity {
	private SocketConnectUtil socketConnectUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		setContentView(R.layout.peripherals);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void onBackClick(View view) {
		finish();
	}

	public void onModeClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.dvd_mode:
			// 0 selects DVD and 1 selects TV, the two cases handled in the dialog.
			modeChangeDialodg(0);
			break;
		case R.id.tv_mode:
			modeChangeDialodg(1);
			break;
		}
	}

	private void modeChangeDialodg(final int mode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.mode_change_tip));
		builder.setTitle(getString(R.string.connection_tip));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		// The confirming "sure" text sits on the negative button and "cancle" on the positive one.
		// The handlers follow the text, not the button role.
		builder.setNegativeButton(getString(R.string.sure),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent mIntent = new Intent();
						switch (mode) {
						case 0:
							if (sendMode(Commands.CMD_DVD_MODE)) {
								mIntent.setClass(PeripheralsScreen.this,
										PeripheralsKeyScreen.class);
								mIntent.putExtra("object", 3);
								startActivity(mIntent);
							}
							break;
						case 1:
							if (sendMode(Commands.CMD_TV_MODE)) {
								mIntent.setClass(PeripheralsScreen.this,
										PeripheralsKeyScreen.class);
								mIntent.putExtra("object", 4);
								startActivity(mIntent);
							}
							break;
						}
					}
				});
		builder.setPositiveButton(getString(R.string.cancle),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Sends {"cmd_type": mode} over the connection looked up on each call, returning true once
	 * sent. With no connection, it shows a toast and returns false.
	 */
	private boolean sendMode(int mode) {
		socketConnectUtil = SocketConnectUtil
				.getSocketConnectUtil(PeripheralsScreen.this);
		boolean isSuccess = false;
		if (socketConnectUtil != null) {
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("cmd_type", mode);
			JSONObject jsonObject = JsonBean.getJson(mMap);
			socketConnectUtil.sendSocket(this, jsonObject);
			isSuccess = true;
		} else {
			toastDialog();
		}
		return isSuccess;
	}

	private void toastDialog() {
		String msg = getString(R.string.msg);
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
