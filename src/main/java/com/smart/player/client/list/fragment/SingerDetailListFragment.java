/*
 * Lists one page of songs by a single singer in a grid, narrowed by a words value and a
 * first-letter string. setSongInfo stores the singer and filters and also records them in
 * LastData's static fields. Each onStart runs a SongTask that loads the page by singer name and
 * installs a SongAdapter. A "screen_fresh" receiver lives from onCreateView to onDestroyView and
 * redraws the grid, and pin and request actions become broadcasts carrying the song.
 */
package com.smart.player.client.list.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.smart.player.client.R;
import com.smart.player.client.adpter.SongAdapter;
import com.smart.player.client.been.LastData;
import com.smart.player.client.been.Singer;
import com.smart.player.client.been.Song;
import com.smart.player.client.util.ReceiverUtil;
import com.smart.player.client.util.SongUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

@SuppressLint("InflateParams")
public class SingerDetailListFragment extends Fragment implements SongAdapter.CallBack {

	private int words;
	private int pageIndex;
	private String spellStr;
	private Context mContext;
	private Singer mSinger;

	private GridView songListView;
	private SongAdapter adapter;
	private SongTask songTask;
	private SongUtil songInstance;
	private ReceiveBroadCast receiveBroadCast;

	public SingerDetailListFragment() {
		songInstance = SongUtil.getInstance();
	}

	/**
	 * @param words
	 *            歌星拼音块
	 * @param spellStr
	 *            首拼字母
	 * @param pageIndex
	 *            页数
	 */
	public void setSongInfo(int words, Singer mSinger, String spellStr,
			int pageIndex) {
		// Must run before the fragment starts. SongTask calls mSinger.getSingerName(), so starting
		// without a singer fails with a NullPointerException in the background task.
		this.words = words;
		this.spellStr = spellStr;
		this.pageIndex = pageIndex;

		this.mSinger = mSinger;
		// 记录信息
		LastData.singer = mSinger;

		LastData.singerDetailWords = words;
		LastData.singerDetailSpellStr = spellStr;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 获取到Gridview
		songListView = (GridView) inflater.inflate(R.layout.song_list, null);
		// Registered while the view exists, so each view teardown unregisters it once.
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("screen_fresh");
		ReceiverUtil.registerReceiver(mContext, receiveBroadCast, intentFilter);// 注册广播接收器
		return songListView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new task is made per start, since an AsyncTask instance runs once.
		songTask = new SongTask();
		songTask.execute();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (songTask != null)
			songTask.cancel(true);
		// This pairs with the registration in onCreateView, which runs again before the next view
		// teardown.
		if (receiveBroadCast != null) {
			mContext.unregisterReceiver(receiveBroadCast);
		}// 注销广播接收器
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the base Fragment's private mChildFragmentManager by reflection after detach.
			// A missing or inaccessible field is rethrown as a RuntimeException.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	class SongTask extends AsyncTask<Void, Void, List<Song>> {
		@Override
		protected List<Song> doInBackground(Void... params) {
			// Fixed values 0 and "" fill the second and third filter positions. The query is
			// narrowed by words, the singer's name, spellStr and the page.
			List<Song> songInfo = songInstance.getSongInfo(mContext, words, 0,
					"", mSinger.getSingerName(), spellStr, pageIndex);
			return songInfo;
		}

		@Override
		protected void onPostExecute(List<Song> result) {
			super.onPostExecute(result);
			// This list passes 0 as the third argument where RankingListFragment passes 1. A
			// cancelled task never reaches this method.
			adapter = new SongAdapter(mContext, result, 0);
			if (adapter != null) {
				adapter.addCallBack(SingerDetailListFragment.this);
			}
			songListView.setAdapter(adapter);
		}
	}

	/**
	 * Selecting a song does nothing in this list, whereas RankingListFragment opens the singer's
	 * page.
	 */
	@Override
	public void checked(Song mSong) {
	}

	/**
	 * @param mSong
	 *            置顶的歌曲
	 */
	@Override
	public void priority(Song mSong) {
		sendBroadcast("priority_song", mSong);
	}

	/**
	 * @param mSong
	 *            点播的歌曲
	 */
	@Override
	public void demand(Song mSong) {
		sendBroadcast("point_song", mSong);
	}

	/**
	 * The intent carries only an action, so receivers registered for "priority_song" or
	 * "point_song" get the song under the "object" extra, sent through getActivity().
	 */
	private void sendBroadcast(String action, Serializable obj) {
		Intent mIntent = new Intent();
		mIntent.setAction(action);
		mIntent.putExtra("object", obj);
		getActivity().sendBroadcast(mIntent);
	}

	// 收到屏幕刷新广播后，刷新adapter
	class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// This redraws from the adapter's current list without fetching again. Before the
			// first fetch finishes, adapter is null and nothing happens.
			if ("screen_fresh".equals(action)) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

}
