/*
 * Shows a movie's title, description and poster in a centered popup with no title bar, and when
 * the play control is tapped it broadcasts the movie so another component can act on it. Callers
 * build it with a Movie and then call showDialog, which sizes the window and shows it. The first
 * show runs onCreate, which inflates the layout and fills the views from the Movie. The close
 * control cancels the dialog.
 */
package com.smart.player.client.dialodg;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.smart.player.client.R;
import com.smart.player.client.been.Movie;
import com.smart.player.client.been.SongServiceIp;
import com.smart.player.client.deep.MovieModeScreen;

import java.io.Serializable;

public class MovieInfoDialodg extends Dialog implements View.OnClickListener{

	private TextView movieNameTxt;
	private TextView movieInfoTxt;
	private ImageView moviePhotoView;
	private TextView playTxt;
	private ImageView closeView;
	private Movie mMovie;
	
	private Context mContext;
	private Window window;
	
	public MovieInfoDialodg(Context context, int theme,Movie mMovie) {
		super(context, theme);
		this.mMovie = mMovie;
		mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_info_dialodg);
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
	
	/**
	 * Call this before the dialog is first shown: Android rejects requestWindowFeature once the
	 * content is set, and setContentView runs in onCreate during the first show(). Width and
	 * height come from dimension resources, converted to pixels and truncated to int.
	 */
	public void showDialog(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		window = this.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = (int) mContext.getResources().
				getDimension(R.dimen.movie_info_dialodg_width);
		wl.height = (int) mContext.getResources().
				getDimension(R.dimen.movie_info_dialodg_height);
		wl.gravity = Gravity.CENTER;
		wl.dimAmount = 1.0f;
		window.setAttributes(wl);
		this.setCanceledOnTouchOutside(true);
		show();
	}

	private void initView() {
		movieNameTxt = (TextView)findViewById(R.id.movie_name);
		movieNameTxt.setText(mMovie.getTitle());
		movieInfoTxt = (TextView)findViewById(R.id.movie_info);
		movieInfoTxt.setText(mMovie.getInfo());
		moviePhotoView = (ImageView) findViewById(R.id.movie_photo);
		// The poster is requested from the song server host and is named by the movie id plus
		// .jpg. Any exception thrown while starting the load is ignored, so the title and
		// description still appear.
		String pathUrl = "http://"+SongServiceIp.getSongServerIp(mContext)+":8080/TianChiServer/GetImg?path=mnt/sata1/CACHELIBRARY/"+mMovie.getId()+".jpg";
		try {
			ImageLoader.getInstance().displayImage(pathUrl, moviePhotoView,
				MovieModeScreen.options, null);
		} catch (Exception e) {
		}
		playTxt = (TextView)findViewById(R.id.player);
		playTxt.setOnClickListener(this);
		closeView = (ImageView) findViewById(R.id.close);
		closeView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.close:
			cancel();
			break;
		case R.id.player:
			sendBroadcast("movie_demand",mMovie);
			break;
		}
	}
	
	/**
	 * Receivers match on the action and read the movie from the extra keyed "object". Movie must
	 * be Serializable to be passed here.
	 */
	private void sendBroadcast(String action,Serializable obj) {
		Intent mIntent = new Intent();
		mIntent.setAction(action);
		mIntent.putExtra("object", obj);
		mContext.sendBroadcast(mIntent);
	}
}
