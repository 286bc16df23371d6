/*
 * Feeds a grid of singers: getView shows each singer's name and has ImageLoader load a photo from
 * StringUtil.SINGER_PHOTO plus the name plus ".jpg", using SongModeScreen.options. Row views are
 * reused through a ViewHolder kept in each row's tag, so the two child views are looked up once
 * per inflated row. Count, items and rows are all read from the list passed to the constructor.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.smart.player.client.R;
import com.smart.player.client.been.Singer;
import com.smart.player.client.been.StringUtil;
import com.smart.player.client.deep.SongModeScreen;

import java.util.List;

/**
 * Suppressed because rows are inflated with a null parent. Taps go through the grid's item click
 * listener, so the rows set none of their own.
 */
@SuppressLint("InflateParams")
public class SingerAdapter extends BaseAdapter {

	//日志标签
	private static final String TAG = "SongAdapter";

	//资源管理器
	private LayoutInflater mInflater;

	//歌星列表
	private List<Singer> singerList;

	public SingerAdapter(Context context, List<Singer> singerList) {
		this.singerList = singerList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return singerList.size();
	}

	@Override
	public Object getItem(int position) {
		return singerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it names a slot, not a singer, and points at another
		// singer once the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		lodg("[getView].....");

		Singer mSinger = singerList.get(position);
		ViewHolder holder = null;

		// A recycled row already carries the holder set below; a new row must get its tag, or this
		// cast would give null and setText would fail.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.singer_item, null);
			holder.singerPhotoView = (ImageView) convertView.findViewById(R.id.singer_photo);
			holder.singerNameTxt = (TextView) convertView.findViewById(R.id.singer_name);
			convertView.setTag(holder);
		}

		holder.singerNameTxt.setText(mSinger.getSingerName());
		// A singer without a photo in the assets shows the fail image of the options.
		try {
			// For a singer named "A" the path is SINGER_PHOTO + "A.jpg"; the loader fills the
			// image view on its own, possibly after this row has been returned.
			ImageLoader.getInstance().displayImage(
					StringUtil.SINGER_PHOTO + mSinger.getSingerName() + ".jpg",
					holder.singerPhotoView, SongModeScreen.options);
		} catch (Exception e) {
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView singerPhotoView;
		TextView singerNameTxt;
	}

	private void lodg(String msg) {
		Log.d(TAG, msg);
	}
}
