/*
 * Lists cloud songs in a ListView, one recycled row per Clound, showing name, singer and a
 * download state read from the shared DownloadList. Tapping a row's background image passes that
 * song to the CallBack set through addCallBack. The state shown is only worked out again when
 * getView runs, so rows reflect a changed download queue only after the list is refreshed.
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
import com.smart.player.client.been.Clound;
import com.smart.player.client.been.Download;
import com.smart.player.client.been.DownloadList;

import java.util.List;

@SuppressLint("InflateParams") 
public class CloundAdapter extends BaseAdapter {
	
	//日志标签
	private static final String TAG = "SongAdapter";
	
	private Context mContext;
	
	//资源管理器
	private LayoutInflater mInflater;
	
	//云的list
	private List<Clound> cloundList;
	
	/**
	 * Receives download taps. It stays null until addCallBack is called, and taps made before then
	 * are dropped.
	 */
	private CallBack callBack;
	
	public CloundAdapter(Context context, List<Clound> cloundList) {
		this.mContext = context;
		this.cloundList = cloundList;
		
		//资源管理器
		mInflater =LayoutInflater.from(context);
	}
	
	public void addCallBack(CallBack callBack) {
		this.callBack = callBack;
	}
	
	@Override
	public int getCount() {
		return cloundList.size();
	}

	@Override
	public Object getItem(int position) {
		return cloundList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they only stay stable while the backing list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		lodg("[getView].....");
		
		//当前位置的云端歌曲
		Clound mClound = cloundList.get(position);
		ViewHolder holder = null;
		
		// A recycled row already carries its ViewHolder as the tag, so the child view lookups run
		// only once per inflated row.
		if(convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.clound_item, null);
			holder.bgView = (ImageView) convertView.findViewById(R.id.bg);
			holder.songNameTxt = (TextView) convertView.findViewById(R.id.song_name);
			holder.singerNametxt = (TextView) convertView.findViewById(R.id.singer_name);
			holder.stateTxt = (TextView) convertView.findViewById(R.id.state);
			convertView.setTag(holder);
		}
		
		// 设置显示内容
		holder.songNameTxt.setText(mClound.getSongName().toString());
		holder.singerNametxt.setText(mClound.getSinger().toString());
		
		//设置点击监听器点击下载
		holder.bgView.setOnClickListener(new OnOperationClick(mClound));
		// 下载队列第一个为正在下载，其余为等待下载
		Download mDownload = new Download(mClound.getSongNum());
		// The state starts as not downloaded. A Download built from only the song number is
		// searched for, so the match depends on how Download defines equality. Queue index 0 shows
		// downloading, and any later index, say 3, shows waiting.
		String stateStr = mContext.getString(R.string.not_download);
		if(DownloadList.getDowmloadList().contains(mDownload)) {
			int index = DownloadList.getDowmloadList().indexOf(mDownload);
			if(index == 0) {
				stateStr = mContext.getString(R.string.downloading);
			} else {
				stateStr = mContext.getString(R.string.wait_download);
			}
		}
		holder.stateTxt.setText(stateStr);
		
		return convertView;
	}
	
	public interface CallBack {
		
		void download(Clound clound);
		
	}
	
	private class ViewHolder {
		ImageView bgView;
		TextView songNameTxt;
		TextView singerNametxt;
		TextView stateTxt;
	}

	private void lodg(String msg) {
		Log.d(TAG, msg);
	}
	
	/**
	 * A new listener is made on every getView call, so a recycled row always reports the song it
	 * currently shows, not the one it was inflated for.
	 */
	class OnOperationClick implements View.OnClickListener {
		
		Clound mClound;
		
		public OnOperationClick(Clound mClound) {
			this.mClound = mClound;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.bg: {
				if(callBack != null) {
					callBack.download(mClound);
				}
				break;
			}
			default:
				break;
			}
		}
		
	}

}
