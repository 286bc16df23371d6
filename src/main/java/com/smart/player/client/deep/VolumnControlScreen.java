/*
 * Shows three tone buttons with sized top icons and turns volume button clicks into volume-control
 * commands sent over the socket connection. onVolumnClick builds the command content from a prefix
 * and the button's own text, and sendVolumnControl fetches the connection afresh on each click,
 * showing a centred toast when none is available.
 */
package com.smart.player.client.deep;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.player.client.R;
import com.smart.player.client.been.JsonBean;
import com.smart.player.client.constant.Commands;
import com.smart.player.client.socket.SocketConnectUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VolumnControlScreen extends Activity {

	private SocketConnectUtil socketConnectUtil;
	
	private TextView risingToneTxt,flatToneTxt,fallingToneTxt;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);// hide Navigation
		setContentView(R.layout.volumn_control);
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
	
	/**
	 * setCompoundDrawables draws with a drawable's current bounds, so each icon gets tone_width by
	 * tone_height bounds before it is placed above its text.
	 */
	private void initView(){
		risingToneTxt=(TextView)findViewById(R.id.rising_tone);
		Drawable risingToneDrawable = getResources().getDrawable(R.drawable.rising_tone_selector);
		 risingToneDrawable.setBounds(0,0,(int)getResources().getDimension(R.dimen.tone_width)
        		,(int)getResources().getDimension(R.dimen.tone_height));
		 risingToneTxt.setCompoundDrawables(null,risingToneDrawable,null,null);
		
		flatToneTxt=(TextView)findViewById(R.id.flat_tone);
		Drawable flatToneDrawable = getResources().getDrawable(R.drawable.flat_tone_selector);
		 flatToneDrawable.setBounds(0,0,(int)getResources().getDimension(R.dimen.tone_width)
       		,(int)getResources().getDimension(R.dimen.tone_height));
		 flatToneTxt.setCompoundDrawables(null,flatToneDrawable,null,null);
		
		fallingToneTxt=(TextView)findViewById(R.id.falling_tone);
		Drawable fallingToneDrawable = getResources().getDrawable(R.drawable.falling_tone_selector);
		 fallingToneDrawable.setBounds(0,0,(int)getResources().getDimension(R.dimen.tone_width)
       		,(int)getResources().getDimension(R.dimen.tone_height));
		 fallingToneTxt.setCompoundDrawables(null,fallingToneDrawable,null,null);
	}
	
	public void onBackClick(View view){
		finish();
	}
	
	/**
	 * Every view wired here must be a TextView because its label becomes the content;
	 * movie_volumn_add and movie_volumn_red get the AMPM prefix and all other views AMPS, so a
	 * movie_volumn_add button labelled "up" sends "AMPM,up".
	 */
	public void onVolumnClick(View view){
		TextView txtView=(TextView)view;
		String desc=txtView.getText().toString();
		int id=view.getId();
		if(id==R.id.movie_volumn_add||id==R.id.movie_volumn_red){
			desc="AMPM,"+desc;
		}else{
			desc="AMPS,"+desc;
		}
		sendVolumnControl(desc);
	}
	
	
	
	/**
	 * Stores the connection in a field but looks it up again on every call, then sends
	 * CMD_VOLUMN_CONTROL with the prefixed label as cmd_cotent.
	 */
	private void sendVolumnControl(String desc){
		socketConnectUtil= SocketConnectUtil.getSocketConnectUtil(this);
		if(socketConnectUtil!=null){
			Map<String, Object> mMap=new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_VOLUMN_CONTROL);
			mMap.put("cmd_cotent", desc);
			JSONObject jsonObject= JsonBean.getJson(mMap);
			socketConnectUtil.sendSocket(VolumnControlScreen.this, jsonObject);
		}else{
			toastDialog();
		}
	}
	
	private void toastDialog(){
		String msg=getString(R.string.msg);
		Toast toast=Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
}
