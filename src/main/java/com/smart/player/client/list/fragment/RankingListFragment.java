/*
 * Shows one page of ranked songs in a grid and reacts to the adapter's select, pin and request
 * actions. onCreateView builds the grid and registers a receiver for "screen_fresh". onStart runs
 * a SongTask that loads the page and installs a SongAdapter, and onDestroyView cancels the task
 * and unregisters the receiver. Selecting a song opens that singer's detail page through the
 * screen service, while pinning and requesting are sent as broadcasts carrying the song.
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
import com.smart.player.client.been.Singer;
import com.smart.player.client.been.Song;
import com.smart.player.client.fragment.SingerDetailFragment;
import com.smart.player.client.myinterface.IScreenService;
import com.smart.player.client.myinterface.impl.SongServiceManager;
import com.smart.player.client.util.RankingUtil;
import com.smart.player.client.util.ReceiverUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

/**
 * 排行歌曲列表
 * 
 */
@SuppressLint("InflateParams")
public class RankingListFragment extends Fragment implements SongAdapter.CallBack {

	private int pageIndex;
	private Context mContext;

	private GridView songListView;
	private SongAdapter adapter;
	private SongTask songTask;
	private RankingUtil rankingInstance;
	private ReceiveBroadCast receiveBroadCast;

	public RankingListFragment() {
		rankingInstance = RankingUtil.getInstance();
	}

	/**
	 * @param pageIndex
	 *            页数
	 */
	public void setSongInfo(int pageIndex) {
		// Only stored. The page is fetched at the next onStart.
		this.pageIndex = pageIndex;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.mContext = context;
	}// 注册广播过滤器

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 获取到Gridview
		songListView = (GridView) inflater.inflate(R.layout.song_list, null);
		// Registered while the view exists, so each view teardown unregisters it once.
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("screen_fresh");
		ReceiverUtil.registerReceiver(mContext, receiveBroadCast, intentFilter);
		return songListView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new task is made per start, since an AsyncTask instance runs once.
		songTask = new SongTask();
		songTask.execute();
	}

	/**
	 * The receiver is unregistered when the view is destroyed, so "screen_fresh" is ignored until
	 * the view is created again.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (songTask != null)
			songTask.cancel(true);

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

			// Runs on a worker thread with the pageIndex that setSongInfo last stored.
			List<Song> songInfo = rankingInstance
					.getSongInfo(mContext, pageIndex);
			return songInfo;
		}

		@Override
		protected void onPostExecute(List<Song> result) {
			super.onPostExecute(result);
			// Ranking lists pass 1 as the third argument where SingerDetailListFragment passes 0.
			// A task cancelled in onDestroyView never reaches this method.
			adapter = new SongAdapter(mContext, result, 1);
			if (adapter != null) {
				adapter.addCallBack(RankingListFragment.this);
			}
			songListView.setAdapter(adapter);
		}
	}

	/**
	 * Field initializers run before the constructor body, so the service is looked up once, when
	 * the instance is created.
	 */
	private final IScreenService screenService = SongServiceManager
			.getScreenService();// 拿到主屏幕服务接口

	/**
	 * @param mSong
	 *            选中的歌曲
	 */
	@Override
	public void checked(Song mSong) {
		// Only the singer's name is copied from the song into a new Singer. The detail page is set
		// up with the same fixed arguments (0, "", 1) that SingerListFragment uses.
		SingerDetailFragment singerDetailFragment = new SingerDetailFragment();
		Singer mSinger = new Singer();
		mSinger.setSingerName(mSong.getSinger());
		singerDetailFragment.setSinger(mSinger, 0, "", 1);
		// 显示选中歌星的资料
		screenService.show(singerDetailFragment);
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
	 * "point_song" read the song from the "object" extra. It is sent through getActivity(),
	 * whereas PointListFragment uses the saved Context.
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
			// This only redraws the adapter's current list and does not fetch again. Until the
			// first fetch finishes, adapter is null and the broadcast is dropped.
			if ("screen_fresh".equals(action)) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

}
