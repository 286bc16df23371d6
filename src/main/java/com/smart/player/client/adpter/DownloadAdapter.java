/*
 * Shows the download queue as rows built from an Object array whose elements getView casts to
 * Download. The row whose item is first in the shared DownloadList shows only a downloading label.
 * Every other row shows top and delete buttons, whose taps reach the CallBack's top and det with
 * that row's Download. The array is fixed at construction, so queue changes appear only when the
 * host supplies a new array.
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
import com.smart.player.client.been.Download;
import com.smart.player.client.been.DownloadList;

@SuppressLint("InflateParams") 
public class DownloadAdapter extends BaseAdapter {
	
	//日志标签
	private static final String TAG = "SongAdapter";
	
	private Context mContext;
	
	//资源管理器
	private LayoutInflater mInflater;
	
	//下载列表
	private Object[] objects;
	
	/**
	 * Receives top and det events. It is null until addCallBack is called, and taps are ignored
	 * until then.
	 */
	private CallBack callBack;
	
	public DownloadAdapter(Context context, Object[] objects) {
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
		// The count comes from the array given at construction, not from DownloadList, so the two
		// can differ until the host rebuilds the adapter.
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
		
		//当前位置的下载项
		Download mDownload = (Download) objects[position];
		ViewHolder holder = null;
		
		if(convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.download_item, null);
			holder.songNameTxt = (TextView) convertView.findViewById(R.id.song_name);
			holder.singerNametxt = (TextView) convertView.findViewById(R.id.singer_name);
			holder.topTxt = (TextView) convertView.findViewById(R.id.top);
			holder.detTxt = (TextView) convertView.findViewById(R.id.det);
			holder.stateTxt = (TextView) convertView.findViewById(R.id.state);
			convertView.setTag(holder);
		}
		
		// 第一个为正在下载，只显示状态
		int index = DownloadList.getDowmloadList().indexOf(mDownload);
		// The queue position is looked up again instead of using the row position. An item missing
		// from the queue gets -1 and is shown like a waiting one. Both branches set every
		// visibility, because a recycled row keeps whatever the previous item left.
		if(index == 0) {
			holder.topTxt.setVisibility(TextView.GONE);
			holder.detTxt.setVisibility(TextView.GONE);
			holder.stateTxt.setVisibility(TextView.VISIBLE);
			holder.stateTxt.setText(mContext.getText(R.string.downloading));
		} else {
			holder.topTxt.setVisibility(TextView.VISIBLE);
			holder.detTxt.setVisibility(TextView.VISIBLE);
			holder.stateTxt.setVisibility(TextView.GONE);
			holder.stateTxt.setText("");
		}
		// 设置显示内容
		holder.songNameTxt.setText(mDownload.getSongName().toString());
		holder.singerNametxt.setText(mDownload.getSinger().toString());
		
		//设置点击监听器
		holder.topTxt.setOnClickListener(new OnOperationClick(mDownload));
		// Both buttons share one listener class that tells them apart by view id, so top and det
		// each get the Download the row is bound to right now.
		holder.detTxt.setOnClickListener(new OnOperationClick(mDownload));
		
		return convertView;
	}
	
	public interface CallBack {
		
		void top(Download download);
		
		void det(Download download);
		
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
		
		Download mDownload;
		
		public OnOperationClick(Download mDownload) {
			this.mDownload = mDownload;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.top: {
				if(callBack != null) {
					callBack.top(mDownload);
				}
				break;
			}
			case R.id.det: {
				if(callBack != null) {
					callBack.det(mDownload);
				}
				break;
			}
			default:
				break;
			}
		}
		
	}

}
