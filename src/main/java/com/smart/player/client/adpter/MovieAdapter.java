/*
 * Lists movies as rows with a title and a poster, fetched over HTTP from the song server host
 * through the Universal Image Loader using the shared display options in MovieModeScreen. Tapping
 * a row's background passes the Movie to CallBack.demand. A static listener fades a poster in only
 * the first time its URL finishes loading in the process, so later redisplays while scrolling
 * appear at once.
 */
package com.smart.player.client.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.smart.player.client.R;
import com.smart.player.client.been.Movie;
import com.smart.player.client.been.SongServiceIp;
import com.smart.player.client.deep.MovieModeScreen;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("InflateParams") 
public class MovieAdapter extends BaseAdapter {
	
	//日志标签
	private static final String TAG = "SongAdapter";
	
	private Context mContext;
	
	//资源管理器
	private LayoutInflater mInflater;
	
	//电影列表
	private List<Movie> movieList;
	
	/**
	 * There is one listener instance per adapter, but its record of shown URLs is static and so is
	 * shared by every MovieAdapter.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	private CallBack callBack;
	
	public MovieAdapter(Context context, List<Movie> movieList) {
		this.mContext = context;
		this.movieList = movieList;
		
		//资源管理器
		mInflater =LayoutInflater.from(context);
	}
	
	public void addCallBack(CallBack callBack) {
		this.callBack = callBack;
	}
	
	@Override
	public int getCount() {
		return movieList.size();
	}

	@Override
	public Object getItem(int position) {
		return movieList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		lodg("[getView].....");
		
		//当前位置的电影
		Movie mMovie = movieList.get(position);
		ViewHolder holder = null;
		
		if(convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.movie_item, null);
			holder.bgView = (ImageView) convertView.findViewById(R.id.bg);
			holder.movieNameTxt = (TextView) convertView.findViewById(R.id.movie_name);
			holder.moviePhotoView = (ImageView) convertView.findViewById(R.id.movie_photo);
			convertView.setTag(holder);
		}
		
		// 设置显示内容
		holder.movieNameTxt.setText(mMovie.getTitle().toString());
		// An id of 0 skips the request entirely, so that movie gets no poster load. Otherwise the
		// URL is built from the server host returned by SongServiceIp and the movie id with a jpg
		// suffix.
		if(mMovie.getId() != 0) {
			String pathUrl = "http://"+SongServiceIp.getSongServerIp(mContext)+":8080/TianChiServer/GetImg?path=mnt/sata1/CACHELIBRARY/" + mMovie.getId()+".jpg";
			
			lodg("[getView]......pathUrl===>" + pathUrl);
			// Any exception thrown while starting the load is swallowed here, so the row is still
			// returned with its poster view left as it was.
			try {
				//加载图片
				ImageLoader.getInstance().displayImage(pathUrl, holder.moviePhotoView, MovieModeScreen.options,animateFirstListener);
			} catch (Exception e) {
			}	
		}
		
		
		//设置点击监听器点击播放
		holder.bgView.setOnClickListener(new OnOperationClick(mMovie));
		return convertView;
	}
	
	public interface CallBack {
		
		void demand(Movie movie);
		
	}
	
	private class ViewHolder {
		ImageView bgView;
		ImageView moviePhotoView;
		TextView movieNameTxt;
	}

	private void lodg(String msg) {
		Log.d(TAG, msg);
	}
	
	/**
	 * A listener is created on each bind so a recycled row reports the movie it now shows. Only
	 * the bg view id is acted on.
	 */
	class OnOperationClick implements View.OnClickListener {
		
		Movie mMovie;
		
		public OnOperationClick(Movie mMovie) {
			this.mMovie = mMovie;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.bg: {
				if(callBack != null) {
					callBack.demand(mMovie);
				}
				break;
			}
			default:
				break;
			}
		}
		
	}


	// 图片第一次显示时淡入
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		
		/**
		 * A synchronized list of every URI that has completed at least once. Nothing here removes
		 * entries, so it lasts as long as the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap means nothing to show, so there is no animation. The first completion
			// for a URI fades in over 50 ms and records the URI; later completions skip the fade.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 50);
					displayedImages.add(imageUri);
				}
			}
		}
		
	}
	
}
