/*
 * Edits three stored settings in a dialog: onCreate inflates R.layout.setting, initView fills the
 * fields from ControlerServiceIp, SongServiceIp and KtvSwitch, and onClick checks the values and
 * writes them back. showDialog sizes the window from the setting_width and setting_height
 * dimensions, centres it, and then shows it. It requests the no-title feature, so it has to run
 * before the content view is set, which onCreate does on the first show.
 */
package com.smart.player.client.dialodg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.smart.player.client.R;
import com.smart.player.client.been.ControlerServiceIp;
import com.smart.player.client.been.KtvSwitch;
import com.smart.player.client.been.SongServiceIp;

/**
 * System settings: the control host's address, the jukebox's address and the KTV switch. Sure
 * saves all three only when both addresses are IPv4 addresses; cancel saves nothing.
 */
public class SettingDialodg extends Dialog implements View.OnClickListener{

	private EditText controlHostIpEdit;
	private EditText jukeboxIpEdit;
	private CheckBox ktvSwitchBox;
	private Window window;
	
	private Context mContext;
	
	public SettingDialodg(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initView();
	}
	
	public void showDialog(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		window = this.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = (int) mContext.getResources().
				getDimension(R.dimen.setting_width);
		wl.height = (int) mContext.getResources().
				getDimension(R.dimen.setting_height);
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
		// Closing by a touch outside goes through no click handler, so nothing is saved, the same
		// as cancel.
		this.setCanceledOnTouchOutside(true);
		show();
	}
	
	private void initView() {
		controlHostIpEdit = (EditText)findViewById(R.id.control_host_ip);
		controlHostIpEdit.setText(ControlerServiceIp.getControlerServerIp(mContext));
		jukeboxIpEdit = (EditText)findViewById(R.id.jukebox_ip);
		jukeboxIpEdit.setText(SongServiceIp.getSongServerIp(mContext));
		ktvSwitchBox = (CheckBox)findViewById(R.id.ktv_switch);
		ktvSwitchBox.setChecked(KtvSwitch.getKtvSwitch(mContext));
		findViewById(R.id.sure).setOnClickListener(this);
		findViewById(R.id.cancle).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.sure:
			String controlHostIp = controlHostIpEdit.getText().toString().trim();
			String jukeboxIp = jukeboxIpEdit.getText().toString().trim();
			if(!Patterns.IP_ADDRESS.matcher(controlHostIp).matches()){
				controlHostIpEdit.setError(mContext.getString(R.string.control_host_error_hint));
				break;
			}
			if(!Patterns.IP_ADDRESS.matcher(jukeboxIp).matches()){
				jukeboxIpEdit.setError(mContext.getString(R.string.jukebox_ip_error_hint));
				break;
			}
			// The writes start only after both checks pass, so a rejected entry never leaves one
			// address saved and the other not.
			ControlerServiceIp.persistControlerServerIp(mContext, controlHostIp);
			SongServiceIp.persistSongServerIp(mContext, jukeboxIp);
			KtvSwitch.persistKtvSwitch(mContext, ktvSwitchBox.isChecked());
			dismiss();
			break;
		case R.id.cancle:
			dismiss();
			break;
		}
	}
}
