/*
 * Shows the requested-song list from an Object array whose elements getView casts to Point. The
 * entry that is first in the shared PointList is marked as playing and hides its buttons. Other
 * rows show top and delete buttons that pass their Point to the CallBack. The array is fixed when
 * the adapter is built, so a changed PointList appears only through a new array.
 */
package com.smart.player.client.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smart.player.client.R;
import com.smart.player.client.been.Point;
import com.smart.player.client.been.PointList;

@SuppressLint("InflateParams") 
public class PointAdapter extends BaseAdapter {
	
	//日志标签
	private static final String TAG = "SongAdapter";
	
	private Context mContext;
	
	//资源管理器
	private LayoutInflater mInflater;
	
	//已点歌曲列表
	private Object[] objects;
	
	private CallBack callBack;
	
	public PointAdapter(Context context, Object[] objects) {
		this.objects = objects;
		this.mContext = context;
		
		//资源管理器
		mInflater =LayoutInflater.from(context);
	}
	
	public void addCallBack(CallBack callBack) {
		this.callBack = callBack;
	}
	
	@Override
	public int getCount() {
		// The count comes from the constructor's array, not from the live PointList.
		return objects.length;
	}

	@Override
	public Object getItem(int position) {
		return objects[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		lodg("[getView].....");
		
		//当前位置的已点歌曲
		Point mPoint = (Point) objects[position];
		ViewHolder holder = null;
		
		if(convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			// Reuses the download row layout, which already has the song, singer, top, delete and
			// state views this list needs.
			convertView = mInflater.inflate(R.layout.download_item, null);
			holder.topTxt = (TextView) convertView.findViewById(R.id.top);
			holder.detTxt = (TextView) convertView.findViewById(R.id.det);
			holder.stateTxt = (TextView) convertView.findViewById(R.id.state);
			holder.songNameTxt = (TextView) convertView.findViewById(R.id.song_name);
			holder.singerNametxt = (TextView) convertView.findViewById(R.id.singer_name);
			convertView.setTag(holder);
		}
		
		// 设置显示内容
		holder.songNameTxt.setText(mPoint.getSongName().toString());
		holder.singerNametxt.setText(mPoint.getSinger().toString());
		// Listeners are attached before the visibility switch. Buttons hidden as GONE keep their
		// listeners but cannot be tapped.
		holder.topTxt.setOnClickListener(new OnOperationClick(mPoint));
		holder.detTxt.setOnClickListener(new OnOperationClick(mPoint));
		
		// 第一个为正在播放，只显示状态
		int index = PointList.getPointList().indexOf(mPoint);
		// The index is searched in the live PointList instead of being taken from the position, so
		// a Point missing from it gets -1 and is shown like a queued song. Every visibility is
		// reset because recycled rows keep their previous state.
		if(index == 0) {
			holder.topTxt.setVisibility(TextView.GONE);
			holder.detTxt.setVisibility(TextView.GONE);
			holder.stateTxt.setVisibility(TextView.VISIBLE);
			holder.stateTxt.setText(mContext.getText(R.string.playing));
		} else {
			holder.detTxt.setVisibility(TextView.VISIBLE);
			holder.topTxt.setVisibility(TextView.VISIBLE);
			holder.stateTxt.setVisibility(TextView.GONE);
			holder.stateTxt.setText("");
		}
		
		return convertView;
	}
	
	public interface CallBack {
		
		void top(Point point);
		void det(Point point);
		
	}
	
	private class ViewHolder {
		TextView songNameTxt;
		TextView singerNametxt;
		TextView topTxt;
		TextView detTxt;
		TextView stateTxt;
	}

	private void lodg(String msg) {
		Log.d(TAG, msg);
	}
	
	class OnOperationClick implements View.OnClickListener {
		
		Point mPoint;
		
		public OnOperationClick(Point mPoint) {
			this.mPoint = mPoint;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Dispatches on view id. The row itself gets no listener here, so only the two buttons
			// react.
			switch (id) {
			case R.id.det: {
				if(callBack != null) {
					callBack.det(mPoint);
				}
				break;
			}
			case R.id.top: {
				if(callBack != null) {
					callBack.top(mPoint);
				}
				break;
			}
			default:
				break;
			}
		}
		
	}

}
