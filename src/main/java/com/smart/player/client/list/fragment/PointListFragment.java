/*
 * Shows one page of points in a grid and turns the adapter's delete and pin-to-top actions into
 * broadcasts. The page index from setSongInfo is read by a SongTask started on every onStart. That
 * task loads the page content off the UI thread and installs a new PointAdapter. Destroying the
 * view cancels it.
 */
package com.smart.player.client.list.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.smart.player.client.R;
import com.smart.player.client.adpter.PointAdapter;
import com.smart.player.client.been.Point;
import com.smart.player.client.util.PointUtil;

import java.lang.reflect.Field;

@SuppressLint("InflateParams")
public class PointListFragment extends Fragment implements PointAdapter.CallBack {

	private int pageIndex;
	private Context mContext;

	private GridView songListView;
	private PointAdapter adapter;
	private SongTask songTask;
	private PointUtil pointInstance;

	public PointListFragment() {
		pointInstance = PointUtil.getInstance();
	}

	/**
	 * @param pageIndex
	 *            页数
	 */
	public void setSongInfo(int pageIndex) {
		// Only stored. The page is loaded at the next onStart.
		this.pageIndex = pageIndex;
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
		return songListView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new task is made per start because an AsyncTask instance can execute only once.
		songTask = new SongTask();
		songTask.execute();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (songTask != null)
			songTask.cancel(true);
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

	class SongTask extends AsyncTask<Void, Void, Object[]> {

		@Override
		protected Object[] doInBackground(Void... params) {
			// The page content is an untyped Object array, passed unchanged to PointAdapter.
			Object[] songInfo = pointInstance.getCurrentPagerContent(pageIndex);
			return songInfo;
		}

		@Override
		protected void onPostExecute(Object[] result) {
			super.onPostExecute(result);
			// If the task was cancelled in onDestroyView, AsyncTask skips this method, so
			// songListView is still the live grid here.
			adapter = new PointAdapter(mContext, result);
			if (adapter != null) {
				adapter.addCallBack(PointListFragment.this);
			}
			songListView.setAdapter(adapter);
		}
	}

	@Override
	public void det(Point mPoint) {
		// 删除
		sendBroadcast("det_point", mPoint);
	}

	@Override
	public void top(Point mPoint) {
		// 置顶
		sendBroadcast("top_point", mPoint);
	}

	private void sendBroadcast(String action, Point mPoint) {
		// The intent carries only an action, so every receiver registered for "det_point" or
		// "top_point" gets it, with the point under the "object" extra. It is sent through the
		// Context saved in onAttach.
		Intent mIntent = new Intent();
		mIntent.setAction(action);
		mIntent.putExtra("object", mPoint);
		mContext.sendBroadcast(mIntent);
	}

}
