/*
 * Lists songs with name and singer, and colours a song red when it is already in the shared
 * PointList and white otherwise. A mode value fixed at construction decides whether the check view
 * is shown. Taps on the background, check and priority views are passed to the CallBack as demand,
 * checked and priority, together with that row's Song.
 */
package com.smart.player.client.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.player.client.R;
import com.smart.player.client.been.Point;
import com.smart.player.client.been.PointList;
import com.smart.player.client.been.Song;

import java.util.List;

@SuppressLint("InflateParams") 
public class SongAdapter extends BaseAdapter {
	
	//日志标签
	private static final String TAG = "SongAdapter";
	
	//资源管理器
	private LayoutInflater mInflater;
	
	//歌曲列表
	private List<Song> songList;
	
	private CallBack callBack;
	
	/**
	 * Display mode: 0 hides the check view and 1 shows it. Any other value leaves the check view
	 * as the inflated layout or a recycled row had it.
	 */
	private int state;
	
	private int redColor;
	private int whliteColor;
	
	public SongAdapter(Context context, List<Song> songList, int state) {
		this.songList = songList;
		this.state = state;
		
		//资源管理器
		mInflater =LayoutInflater.from(context);
		// Colours are resolved once here, so getView does not look up resources for every row.
		redColor = context.getResources().getColor(R.color.red);
		whliteColor = context.getResources().getColor(R.color.white);
	}
	
	public void addCallBack(CallBack callBack) {
		this.callBack = callBack;
	}
	
	@Override
	public int getCount() {
		return songList.size();
	}

	@Override
	public Object getItem(int position) {
		return songList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		lodg("[getView].....");
		
		//当前位置的歌曲
		Song mSong = songList.get(position);
		ViewHolder holder = null;
		
		if(convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.song_item, null);
			holder.bgView = (ImageView) convertView.findViewById(R.id.bg);
			holder.songNameTxt = (TextView) convertView.findViewById(R.id.song_name);
			holder.singerNametxt = (TextView) convertView.findViewById(R.id.singer_name);
			holder.checkTxt = (TextView) convertView.findViewById(R.id.checked);
			holder.priorityTxt = (TextView) convertView.findViewById(R.id.priority);
			convertView.setTag(holder);
		}
		
		switch (state) {
		case 0: {
			holder.checkTxt.setVisibility(TextView.GONE);
			break;
		}
		case 1: {
			holder.checkTxt.setVisibility(TextView.VISIBLE);
			break;
		}

		default:
			break;
		}
		
		
		// 设置显示内容
		holder.songNameTxt.setText(mSong.getSongName().toString());
		holder.singerNametxt.setText(mSong.getSinger().toString());
		
		//设置点击监听器点击播放
		holder.bgView.setOnClickListener(new OnOperationClick(mSong));
		// All three views share one listener class keyed by view id. It is recreated on each bind
		// so recycled rows report the song they now show.
		holder.checkTxt.setOnClickListener(new OnOperationClick(mSong));
		holder.priorityTxt.setOnClickListener(new OnOperationClick(mSong));
		
		//已点的歌曲显示为红色
		Point mPoint = new Point(mSong.getSongNum());
		// A Point made from only the song number is searched for, so the red mark depends on how
		// Point defines equality. Both text colours are set every time because a recycled row
		// would otherwise keep its old colour.
		int color = whliteColor; 
		if(PointList.getPointList().contains(mPoint)) {
			color = redColor;
		}
		holder.songNameTxt.setTextColor(color);
		holder.singerNametxt.setTextColor(color);
		
		
		return convertView;
	}
	
	public interface CallBack {
		
		void demand(Song song);
		void checked(Song song);
		void priority(Song song);
		
	}
	
	private class ViewHolder {
		ImageView bgView;
		TextView songNameTxt;
		TextView singerNametxt;
		TextView checkTxt;
		TextView priorityTxt;
	}

	private void lodg(String msg) {
		Log.d(SongAdapter.TAG, msg);
	}
	
	class OnOperationClick implements View.OnClickListener {
		
		Song mSong;
		
		public OnOperationClick(Song mSong) {
			this.mSong = mSong;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Unknown ids are ignored. Every branch checks callBack, since it stays null until
			// addCallBack is called.
			switch (id) {
			case R.id.bg: {
				if(callBack != null) {
					callBack.demand(mSong);
				}
				break;
			}
			case R.id.priority: {
				if(callBack != null) {
					callBack.priority(mSong);
				}
				break;
			}
			case R.id.checked: {
				if(callBack != null) {
					callBack.checked(mSong);
				}
				break;
			}
			default:
				break;
			}
		}
		
	}

}
