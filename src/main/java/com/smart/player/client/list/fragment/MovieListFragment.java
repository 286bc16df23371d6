/*
 * Shows one page of movies in a grid, filtered by type, area, year and first letter, and opens a
 * detail dialog when the adapter reports a chosen movie. The caller sets the filters and page
 * through setMovieInfo before the fragment starts. Each onStart then runs a MovieTask that fetches
 * the page off the UI thread and installs a new MovieAdapter. Destroying the view cancels the
 * running task.
 */
package com.smart.player.client.list.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.smart.player.client.R;
import com.smart.player.client.adpter.MovieAdapter;
import com.smart.player.client.been.Movie;
import com.smart.player.client.dialodg.MovieInfoDialodg;
import com.smart.player.client.util.MovieUtil;

import java.lang.reflect.Field;
import java.util.List;

@SuppressLint("InflateParams")
public class MovieListFragment extends Fragment implements MovieAdapter.CallBack {

	private int pageIndex;
	private String typeStr, areaStr, yearStr, spellStr;
	private Context mContext;

	private GridView movieList;
	private MovieAdapter adapter;
	private MovieTask movieTask;
	private MovieUtil movieInstance;

	public MovieListFragment() {
		movieInstance = MovieUtil.getInstance();
	}

	/**
	 * @param typeStr
	 *            类型
	 * @param areaStr
	 *            地区
	 * @param yearStr
	 *            年份
	 * @param spellStr
	 *            首拼字母
	 * @param pageIndex
	 *            页数
	 */
	public void setMovieInfo(String typeStr, String areaStr, String yearStr,
			String spellStr, int pageIndex) {
		// Only stores the values. Nothing is fetched until the next onStart, so new values on a
		// started fragment show only after it restarts.
		this.typeStr = typeStr;
		this.areaStr = areaStr;
		this.yearStr = yearStr;
		this.spellStr = spellStr;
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
		movieList = (GridView) inflater.inflate(R.layout.movie_list, null);
		return movieList;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A fresh task is made on every start because an AsyncTask instance can execute only once,
		// so coming back to the fragment fetches the page again.
		movieTask = new MovieTask();
		movieTask.execute();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (movieTask != null)
			movieTask.cancel(true);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the base Fragment's private mChildFragmentManager field by reflection after
		// detach. If that field cannot be found or set, the failure is rethrown as a
		// RuntimeException.
		try {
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

	@Override
	public void demand(Movie mMovie) {
		// The dialog is built on the Context saved in onAttach, with the MovieInfoDialog style and
		// the movie the adapter reported.
		MovieInfoDialodg movieInfoDialodg = new MovieInfoDialodg(mContext,
				R.style.MovieInfoDialog, mMovie);
		movieInfoDialodg.showDialog();
	}

	class MovieTask extends AsyncTask<Void, Void, List<Movie>> {

		@Override
		protected List<Movie> doInBackground(Void... params) {
			// Runs on a worker thread and reads whatever filter and page values setMovieInfo last
			// stored.
			List<Movie> movieList = movieInstance.getMovieInfo(
					mContext, typeStr, areaStr, yearStr, spellStr, pageIndex);
			return movieList;
		}

		@Override
		protected void onPostExecute(List<Movie> result) {
			super.onPostExecute(result);
			// Runs on the UI thread. If onDestroyView cancelled the task, AsyncTask calls
			// onCancelled instead of this method, so the grid from onCreateView is still live
			// here. Each result replaces the adapter rather than updating the old one.
			adapter = new MovieAdapter(mContext, result);
			if (adapter != null) {
				adapter.addCallBack(MovieListFragment.this);
			}
			movieList.setAdapter(adapter);
		}

	}

}
