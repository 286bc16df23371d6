/*
 * Shows a key pad for a peripheral device. The mode read from the launching intent's "object"
 * extra defaults to 0. Every button press plays a short shrink animation, and its end handler acts
 * on the pressed view. Presses become storehouse-control commands whose content is "mode,text", or
 * they open the volume screen.
 */
package com.smart.player.client.deep;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import com.smart.player.client.R;
import com.smart.player.client.been.JsonBean;
import com.smart.player.client.constant.Commands;
import com.smart.player.client.socket.SocketConnectUtil;
import com.smart.player.client.view.ScaleAnimEffect;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PeripheralsKeyScreen extends FragmentActivity {
	private SocketConnectUtil socketConnectUtil;
	private int mode;
	/**
	 * 0 means the next in/out press sends the into-warehouse text, and 1 means it sends the out
	 * text.
	 */
	private int storehouseState = 0;
	private ScaleAnimEffect animEffect = new ScaleAnimEffect();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		// Called by hand so the starting intent sets mode. A later intent delivered to this
		// activity replaces it.
		onNewIntent(getIntent());
		setContentView(R.layout.peripherals_key);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mode = intent.getIntExtra("object", 0);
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

	public void onRemoteControlClick(View view) {
		showOnFocusAnimation(view);
	}

	private void showOnFocusAnimation(final View view) {
		// Scales both axes from 1.0 to 0.8 with a duration argument of 50. With fill-after off,
		// the view returns to full size when the animation ends.
		animEffect.setAttributs(1.0F, 0.8F, 1.0F, 0.8F, 50);
		final Animation localAnimation = animEffect.createAnimation();
		localAnimation.setFillAfter(false);
		localAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				int id = view.getId();
				switch (id) {
				case R.id.peripherals_power_adjust:
					Intent mIntent = new Intent();
					mIntent.setClass(PeripheralsKeyScreen.this,
							VolumnControlScreen.class);
					startActivity(mIntent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
					break;
				case R.id.peripherals_in_out:
					// The state flips only when sendMode reports the command went out, so a failed
					// press leaves the same text for the next try.
					if (storehouseState == 0) {
						if (sendMode(getString(R.string.into_warehouse))) {
							storehouseState = 1;
						}
					} else {
						if (sendMode(getString(R.string.out_warehouse))) {
							storehouseState = 0;
						}
					}
					break;
				default:
					// Other buttons carry the text to send in their tag.
					String tag = view.getTag().toString();
					sendMode(tag);
					break;
				}
			}
		});
		// The animation is started through post so it begins on the view's next UI pass.
		view.post(new Runnable() {
			@Override
			public void run() {
				view.startAnimation(localAnimation);
			}
		});
	}

	/**
	 * Looks up the connection on each call. With mode 3 and text "A", the content is "3,A". It
	 * returns true once the send is issued, and returns false after showing a toast when there is
	 * no connection.
	 */
	private boolean sendMode(String desc) {
		socketConnectUtil = SocketConnectUtil
				.getSocketConnectUtil(PeripheralsKeyScreen.this);
		boolean isSuccess = false;
		if (socketConnectUtil != null) {
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_STOREHOUSE_CONTROL);
			mMap.put("cmd_cotent", mode + "," + desc);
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
