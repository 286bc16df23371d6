/*
 * Shows three projector buttons in a centered popup with no title bar and forwards each tap as a
 * command code from Commands to the hosting context. The constructor casts the context to
 * CallBack, so a context that does not implement that interface makes construction fail with
 * ClassCastException. showDialog sizes and shows the window. The first show triggers onCreate,
 * which inflates the layout and sets each button's icon and listener.
 */
package com.smart.player.client.dialodg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.smart.player.client.R;
import com.smart.player.client.constant.Commands;

public class ProjectorControlDialodg extends Dialog implements View.OnClickListener{

	private TextView projectorSwitchTxt;
	private TextView projectorShowSwitchTxt;
	private TextView projectorBackTxt;
	private Window window;
	
	private Context mContext;
	
	private CallBack callBack;
	
	public ProjectorControlDialodg(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		this.callBack = (CallBack) context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.projector_control);
		initView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void cancel() {
		super.cancel();
	}
	
	@Override
	public void show() {
		super.show();
	}
	
	/**
	 * Call this before the first show, because requestWindowFeature is rejected once onCreate has
	 * set the content view. Tapping outside the window cancels it.
	 */
	public void showDialog(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		window = this.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = (int) mContext.getResources().
				getDimension(R.dimen.projector_control_width);
		wl.height = (int) mContext.getResources().
				getDimension(R.dimen.projector_control_height);
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
		this.setCanceledOnTouchOutside(true);
		show();
	}
	
	/**
	 * Each button gets a selector drawable as its top icon, sized from the same width and height
	 * dimension resources. setCompoundDrawables draws with the drawable's own bounds, so setBounds
	 * must come first or the icon has zero size.
	 */
	private void initView() {
		projectorSwitchTxt = (TextView)findViewById(R.id.projector_switch);
		Drawable switchDawable = mContext.getResources().
				getDrawable(R.drawable.projector_switch_selector);
		switchDawable.setBounds(0, 0, 
				(int) mContext.getResources().getDimension(R.dimen.projector_control_btn_width),
				(int) mContext.getResources().getDimension(R.dimen.projector_control_btn_height));
		projectorSwitchTxt.setCompoundDrawables(null, switchDawable, null, null);
		projectorSwitchTxt.setOnClickListener(this);
		
		projectorShowSwitchTxt = (TextView)findViewById(R.id.projector_show_switch);
		Drawable showSwitchDawable = mContext.getResources().
				getDrawable(R.drawable.projector_show_switch_selector);
		showSwitchDawable.setBounds(0, 0, 
				(int) mContext.getResources().getDimension(R.dimen.projector_control_btn_width),
				(int) mContext.getResources().getDimension(R.dimen.projector_control_btn_height));
		projectorShowSwitchTxt.setCompoundDrawables(null, showSwitchDawable, null, null);
		projectorShowSwitchTxt.setOnClickListener(this);
		
		projectorBackTxt = (TextView)findViewById(R.id.projector_back);
		Drawable backDawable = mContext.getResources().
				getDrawable(R.drawable.projector_back_selector);
		backDawable.setBounds(0, 0, 
				(int) mContext.getResources().getDimension(R.dimen.projector_control_btn_width),
				(int) mContext.getResources().getDimension(R.dimen.projector_control_btn_height));
		projectorBackTxt.setCompoundDrawables(null, backDawable, null, null);
		projectorBackTxt.setOnClickListener(this);
	}

	/**
	 * Maps the clicked view's id to one command and ignores clicks from any other view. The dialog
	 * stays open after a command is sent, so several commands can be sent in a row.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.projector_switch:
			if(callBack != null){
				callBack.projectorControl(Commands.CMD_PROJECTOR_SWITCH);
			}
			break;
		case R.id.projector_show_switch:
			if(callBack != null){
				callBack.projectorControl(Commands.CMD_PROJECTOR_SHOW_SWITCH);
			}
			break;
		case R.id.projector_back:
			if(callBack != null){
				callBack.projectorControl(Commands.CMD_PROJECTOR_BACK);
			}
			break;
		}
	}

	/**
	 * Implemented by the context passed to the constructor. cmd is one of the CMD_PROJECTOR_
	 * constants from Commands.
	 */
	public interface CallBack{
		public void projectorControl(int cmd);
	}
}
