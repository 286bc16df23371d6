/*
 * Shows a filter panel at the bottom of the screen with three groups of text options (type, area,
 * year). Whenever a selection changes, it reports the current value of all three groups through
 * ScreeningCallBack. Each group keeps its last selected TextView in green, turns the previous one
 * white, and stores the selected text in typeStr, areaStr or yearStr. The text equal to the
 * all_movie_content string is stored as an empty string. The clear control resets every group to
 * its all option. Call addCallBack before any selection is made, otherwise changes only update the
 * display.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.player.client.R;

public class ScreeningDialodg extends Dialog implements View.OnClickListener{

	private TextView clearScreeningTxt;
	private RelativeLayout movieTypeLayout;
	private RelativeLayout movieAreaLayout;
	private RelativeLayout movieYearLayout;
	private Context mContext;
	private Window window;
	private ScreeningCallBack callBack;
	/**
	 * Starts as the type given by the caller and is matched against the text of the type options
	 * in initView. Area and year start empty, meaning no filter.
	 */
	private String typeStr;
	private String areaStr = "";
	private String yearStr = "";
	private TextView allTypeTxt;
	private TextView lastTypeTxt;
	private TextView lastAreaTxt;
	private TextView allAreaTxt;
	private TextView allYearTxt;
	private TextView lastYearTxt;
	private int whiteColor;
	private int greenColor;
	
	public void addCallBack(ScreeningCallBack callBack){
		this.callBack = callBack;
	}
	
	public ScreeningDialodg(Context context, int theme,String typeStr) {
		super(context, theme);
		mContext = context;
		this.typeStr = typeStr;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screening);
		initView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void show() {
		super.show();
	}
	
	@Override
	public void cancel() {
		super.cancel();
	}
	
	private void initView() {
		
		whiteColor = mContext.getResources().getColor(R.color.white);
		greenColor = mContext.getResources().getColor(R.color.green);
		
		clearScreeningTxt = (TextView)findViewById(R.id.clear_screening);
		Drawable drawable = mContext.getResources().
				getDrawable(R.drawable.clear_screening_selector);
		drawable.setBounds(0, 0, 
				(int) mContext.getResources().getDimension(R.dimen.clear_screening_width),
				(int) mContext.getResources().getDimension(R.dimen.clear_screening_height));
		clearScreeningTxt.setCompoundDrawables(null, drawable, null, null);
		clearScreeningTxt.setOnClickListener(this);
		movieTypeLayout = (RelativeLayout)findViewById(R.id.movie_type_layout);
		allTypeTxt = (TextView)findViewById(R.id.all_type);
		lastTypeTxt = allTypeTxt;
		// Each child of the type layout is cast, so every child must be a TextView. If several
		// children carry the caller's type text, the last one wins. If none does, the all option
		// stays selected.
		for(int i = 0;i<movieTypeLayout.getChildCount();i++){
			TextView view = (TextView)movieTypeLayout.getChildAt(i);
			if(view.getText().toString().equals(typeStr)){
				lastTypeTxt = view;
			}
			view.setOnClickListener(new MoiveTypeClick());
		}
		lastTypeTxt.setTextColor(greenColor);
		movieAreaLayout = (RelativeLayout)findViewById(R.id.movie_area_layout);
		// Area and year children are cast to TextView only when they are clicked, inside their
		// listeners.
		for(int i = 0;i<movieAreaLayout.getChildCount();i++){
			View view = movieAreaLayout.getChildAt(i);
			view.setOnClickListener(new MoiveAreaClick());
		}
		movieYearLayout = (RelativeLayout)findViewById(R.id.movie_year_layout);
		for(int i = 0;i<movieYearLayout.getChildCount();i++){
			View view = movieYearLayout.getChildAt(i);
			view.setOnClickListener(new MoiveYearClick());
		}
		allAreaTxt = (TextView)findViewById(R.id.all_area);
		allAreaTxt.setTextColor(greenColor);
		lastAreaTxt = allAreaTxt;
		allYearTxt = (TextView)findViewById(R.id.all_year);
		allYearTxt.setTextColor(greenColor);
		lastYearTxt = allYearTxt;
	}
	
	/**
	 * Must run before the first show, because requestWindowFeature fails once onCreate has set the
	 * content view. Window animations come from screening_dialodg_style, and the panel is anchored
	 * to the bottom edge.
	 */
	public void showDialog(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		window = this.getWindow();
		window.setWindowAnimations(R.style.screening_dialodg_style);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = (int) mContext.getResources().
				getDimension(R.dimen.screening_width);
		wl.height = (int) mContext.getResources().
				getDimension(R.dimen.screening_height);
		wl.gravity = Gravity.BOTTOM;
		window.setAttributes(wl);
		this.setCanceledOnTouchOutside(true);
		show();
	}

	/**
	 * Only the clear control uses this listener. A group already on its all option is left alone.
	 * Any other group is moved back to it and stores the all option's text, or an empty string
	 * when that text equals all_movie_content. The callback fires even when nothing changed.
	 */
	@Override
	public void onClick(View v) {
		if(lastTypeTxt != allTypeTxt){
			lastTypeTxt.setTextColor(whiteColor);
			allTypeTxt.setTextColor(greenColor);
			lastTypeTxt = allTypeTxt;
			typeStr = allTypeTxt.getText().toString();
			if(typeStr.equals(mContext.getString(R.string.all_movie_content))){
				typeStr = "";
			}
		}
		if(lastAreaTxt != allAreaTxt){
			lastAreaTxt.setTextColor(whiteColor);
			allAreaTxt.setTextColor(greenColor);
			lastAreaTxt = allAreaTxt;
			areaStr = allAreaTxt.getText().toString();
			if(areaStr.equals(mContext.getString(R.string.all_movie_content))){
				areaStr = "";
			}
		}
		if(lastYearTxt != allYearTxt){
			lastYearTxt.setTextColor(whiteColor);
			allYearTxt.setTextColor(greenColor);
			lastYearTxt = allYearTxt;
			yearStr = allYearTxt.getText().toString();
			if(yearStr.equals(mContext.getString(R.string.all_movie_content))){
				yearStr = "";
			}
		}
		if(callBack != null){
			callBack.screeningChose(typeStr,areaStr,yearStr);
		}
	}
	
	/**
	 * Tapping the type that is already selected does nothing and sends no callback. Otherwise the
	 * colors swap and the stored text is updated, with the all_movie_content text mapped to an
	 * empty string. The callback then receives all three current values. For example, picking a
	 * type while area and year are untouched sends that type followed by two empty strings.
	 */
	class MoiveTypeClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			TextView txtView = (TextView)v;
			if(lastTypeTxt != txtView){
				txtView.setTextColor(greenColor);
				lastTypeTxt.setTextColor(whiteColor);
				typeStr = txtView.getText().toString();
				if(typeStr.equals(mContext.getString(R.string.all_movie_content))){
					typeStr = "";
				}
				lastTypeTxt = txtView;
				if(callBack != null){
					callBack.screeningChose(typeStr,areaStr,yearStr);
				}
			}
		}
		
	}
	
	/**
	 * Works like MoiveTypeClick but for the area group, so only areaStr changes before the
	 * callback.
	 */
	class MoiveAreaClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			TextView txtView = (TextView)v;
			if(lastAreaTxt != txtView){
				txtView.setTextColor(greenColor);
				lastAreaTxt.setTextColor(whiteColor);
				areaStr = txtView.getText().toString();
				if(areaStr.equals(mContext.getString(R.string.all_movie_content))){
					areaStr = "";
				}
				lastAreaTxt = txtView;
				if(callBack != null){
					callBack.screeningChose(typeStr,areaStr,yearStr);
				}
			}
		}
		
	}
	
	/**
	 * Same pattern for the year group; yearStr is the only value it changes.
	 */
	class MoiveYearClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			TextView txtView = (TextView)v;
			if(lastYearTxt != txtView){
				txtView.setTextColor(greenColor);
				lastYearTxt.setTextColor(whiteColor);
				yearStr = txtView.getText().toString();
				if(yearStr.equals(mContext.getString(R.string.all_movie_content))){
					yearStr = "";
				}
				lastYearTxt = txtView;
				if(callBack != null){
					callBack.screeningChose(typeStr,areaStr,yearStr);
				}
			}
		}
		
	}
	
	/**
	 * Receives the type, area and year texts in that order. An empty string means that group is
	 * not restricted.
	 */
	public interface ScreeningCallBack{
		public void screeningChose(String typeStr,String areaStr,String yearStr);
	}
}
