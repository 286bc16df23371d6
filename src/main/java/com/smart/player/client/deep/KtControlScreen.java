/*
 * Sends mode, wind speed, on/off and degree commands as JSON over the socket connection. The
 * degree is loaded from KTDegree, kept between 16 and 31, and shown as one drawable per value.
 * Each change goes through degreeShow, which updates the image, saves the value and sends it. Each
 * send looks up the connection again and shows a centred toast when none is available.
 */
package com.smart.player.client.deep;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.player.client.R;
import com.smart.player.client.been.JsonBean;
import com.smart.player.client.been.KTDegree;
import com.smart.player.client.constant.Commands;
import com.smart.player.client.socket.SocketConnectUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KtControlScreen extends Activity{
	private SocketConnectUtil socketConnectUtil;
	/**
	 * Holds the mode number taken from the tag of the last mode button pressed. It starts at 1,
	 * and only modes 1 and 2 let the degree change.
	 */
	private int model = 1;
	/**
	 * Loaded in initView and kept within 16 to 31 by onDegreeClick.
	 */
	private int degree;
	private ImageView degreeView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		setContentView(R.layout.kt_control);
		initView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void initView(){
		degreeView = (ImageView) findViewById(R.id.degree);
		degree = KTDegree.getDegree(this);
		// Stays 0 when the stored degree is outside 16 to 31. In that case
		// setBackgroundResource(0) removes the background.
		int drawId = 0;
		switch (degree) {
		case 16:
			drawId = R.drawable.sixteen_degree;
			break;
		case 17:
			drawId = R.drawable.seventeen_degree;
			break;
		case 18:
			drawId = R.drawable.eighteen_degree;
			break;
		case 19:
			drawId = R.drawable.nineteen_degree;
			break;
		case 20:
			drawId = R.drawable.twenty_degree;
			break;
		case 21:
			drawId = R.drawable.twenty_one_degree;
			break;
		case 22:
			drawId = R.drawable.twenty_two_degree;
			break;
		case 23:
			drawId = R.drawable.twenty_three_degree;
			break;
		case 24:
			drawId = R.drawable.twenty_four_degree;
			break;
		case 25:
			drawId = R.drawable.twenty_five_degree;
			break;
		case 26:
			drawId = R.drawable.twenty_six_degree;
			break;
		case 27:
			drawId = R.drawable.twenty_seven_degree;
			break;
		case 28:
			drawId = R.drawable.twenty_eight_degree;
			break;
		case 29:
			drawId = R.drawable.twenty_nine_degree;
			break;
		case 30:
			drawId = R.drawable.thirty_degree;
			break;
		case 31:
			drawId = R.drawable.thirty_one_degree;
			break;
		}
		degreeView.setBackgroundResource(drawId);
	}
	
	public void onBackClick(View view){
		finish();
	}
	
	public void onModelClick(View view){
		// The tag must be a decimal string. A missing tag throws on toString, and a non-number
		// throws from valueOf.
		model = Integer.valueOf(view.getTag().toString());
		sendKtControl(Commands.CMD_KT_MODEL_CONTROL, String.valueOf(model));
	}
	
	public void onSpeedClick(View view){
		TextView textView = (TextView) view;
		// The button's visible text is sent as the speed value unchanged.
		String speed = textView.getText().toString();
		sendKtControl(Commands.CMD_KT_WIND_CONTROL, speed);
	}
	
	public void onDegreeClick(View view){
		switch (view.getId()) {
		case R.id.degree_add:
			// Degree changes are ignored in other modes. At a bound the value stays put but
			// degreeShow still runs, so pressing add at 31 sends 31 again.
			if(model == 1 || model == 2){
				if (degree < 31) {
					degree++;
				}
				degreeShow();
			}
			break;
		case R.id.degree_red:
			if(model == 1 || model == 2){
				if (degree > 16) {
					degree--;
				}
				degreeShow();
			}
			break;
		}
	}
	
	public void onSwitchClick(View view){
		// An empty desc makes sendKtControl leave out cmd_cotent, so only cmd_type is sent.
		sendKtControl(Commands.CMD_KT_CONTROL, "");
	}
	
	/**
	 * Uses the same mapping as initView, then persists and sends the degree. For example, 24 shows
	 * twenty_four_degree, stores 24 and sends cmd_cotent "24".
	 */
	private void degreeShow(){
		int drawId = 0;
		switch (degree) {
		case 16:
			drawId = R.drawable.sixteen_degree;
			break;
		case 17:
			drawId = R.drawable.seventeen_degree;
			break;
		case 18:
			drawId = R.drawable.eighteen_degree;
			break;
		case 19:
			drawId = R.drawable.nineteen_degree;
			break;
		case 20:
			drawId = R.drawable.twenty_degree;
			break;
		case 21:
			drawId = R.drawable.twenty_one_degree;
			break;
		case 22:
			drawId = R.drawable.twenty_two_degree;
			break;
		case 23:
			drawId = R.drawable.twenty_three_degree;
			break;
		case 24:
			drawId = R.drawable.twenty_four_degree;
			break;
		case 25:
			drawId = R.drawable.twenty_five_degree;
			break;
		case 26:
			drawId = R.drawable.twenty_six_degree;
			break;
		case 27:
			drawId = R.drawable.twenty_seven_degree;
			break;
		case 28:
			drawId = R.drawable.twenty_eight_degree;
			break;
		case 29:
			drawId = R.drawable.twenty_nine_degree;
			break;
		case 30:
			drawId = R.drawable.thirty_degree;
			break;
		case 31:
			drawId = R.drawable.thirty_one_degree;
			break;
		}
		degreeView.setBackgroundResource(drawId);
		KTDegree.persistDegree(this, degree);
		sendKtControl(Commands.CMD_KT_DEGREES_CONTROL, String.valueOf(degree));
	}
	
	private boolean sendKtControl(int type, String desc) {
		boolean flag = false;
		// The connection is looked up on every send, and this screen keeps no connection open
		// between calls.
		socketConnectUtil = SocketConnectUtil.getSocketConnectUtil(this);
		if (socketConnectUtil != null) {
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("cmd_type", type);
			// A non-empty desc is always sent as a string, even for numeric values such as the
			// mode and degree.
			if(!desc.equals("")){
				mMap.put("cmd_cotent", desc);
			}
			JSONObject jsonObject = JsonBean.getJson(mMap);
			socketConnectUtil.sendSocket(this, jsonObject);
			flag = true;
		} else {
			toastDialog();
		}
		return flag;
	}
	
	private void toastDialog() {
		String msg = getString(R.string.msg);
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
