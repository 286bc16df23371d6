/*
 * Shows a paged movie list filtered by type, area and year, with previous and next buttons and a
 * page counter. Every reload goes through mHandler: INIT_QUERY starts a PagerTask that fetches the
 * page count off the main thread and then, on the main thread, rebuilds the pager adapter for the
 * current filters, while PAGE_INIT_QUERY only scrolls the existing pager. Filters change through
 * the type buttons or the screening dialog's callback, and both reset pageIndex to 1 before
 * reloading. Clicks, swipes and the task's onPostExecute all update pageIndex and totalPage on the
 * main thread.
 */
package com.smart.player.client.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.player.client.R;
import com.smart.player.client.been.StringUtil;
import com.smart.player.client.dialodg.ScreeningDialodg;
import com.smart.player.client.myinterface.IScreenService;
import com.smart.player.client.myinterface.impl.MovieServiceManager;
import com.smart.player.client.pager.adpter.MoviePagerAdapter;
import com.smart.player.client.util.MovieUtil;
import com.smart.player.client.view.FixedSpeedScroller;

import java.lang.reflect.Field;

@SuppressLint("InflateParams")
public class MovieInfoFragment extends Fragment implements
		View.OnClickListener, ViewPager.OnPageChangeListener, ScreeningDialodg.ScreeningCallBack {

	private Context mContext;
	private View view;

	private ViewPager moviePager;
	private MoviePagerAdapter pagerAdapter;

	/**
	 * totalPage starts at 1, so the next-page button does nothing until the first count arrives;
	 * pageIndex counts from 1 while the pager's items count from 0.
	 */
	private int totalPage = 1;
	private int pageIndex = 1;
	private TextView pageTxt;
	private TextView prePageTxt;
	private TextView nextPageTxt;

	private RelativeLayout movieTypeLayout;
	/**
	 * The highlighted type button; it starts as the all-movies button to match the empty typeStr.
	 */
	private TextView lastTxtView;

	/**
	 * typeStr is empty when all types are chosen; the three values feed both the page-count query
	 * and each adapter the task builds.
	 */
	private String typeStr = "";
	private String areaStr = "";
	private String yearStr = "";

	public void fresh() {
		pageIndex = 1;
		mHandler.sendEmptyMessage(StringUtil.INIT_QUERY);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.movie_list_fragment, null);
		initView();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start resets to page 1, so a page reached earlier is not kept across a stop and a
		// start.
		pageIndex = 1;
		mHandler.sendEmptyMessage(StringUtil.INIT_QUERY);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A tap's reload or page move still queued must not run once the view is gone.
		mHandler.removeCallbacksAndMessages(null);
		// Cancelling here stops a pending task from touching the pager after the view is
		// destroyed.
		if (pagerTask != null) {
			pagerTask.cancel(true);
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// 影片类型
		movieTypeLayout = (RelativeLayout) view
				.findViewById(R.id.movie_type_layout);
		// Every child of the type layout becomes a click target; a child whose id is not a named
		// case in onClick is cast to TextView and handled as a type button.
		for (int i = 0; i < movieTypeLayout.getChildCount(); i++) {
			// This local shadows the field view inside the loop only; the lookup after the loop
			// uses the field again.
			View view = movieTypeLayout.getChildAt(i);
			view.setOnClickListener(this);
		}
		lastTxtView = (TextView) view.findViewById(R.id.all_movie);

		// 影片分页
		moviePager = (ViewPager) view.findViewById(R.id.movie_pager);
		moviePager.addOnPageChangeListener(this);
		controlViewPagerSpeed();

		// 上一页
		prePageTxt = (TextView) view.findViewById(R.id.pre_page);
		prePageTxt.setOnClickListener(this);
		// 页码
		pageTxt = (TextView) view.findViewById(R.id.page);
		// 下一页
		nextPageTxt = (TextView) view.findViewById(R.id.next_page);
		nextPageTxt.setOnClickListener(this);
	}

	private MovieUtil movieInstance = MovieUtil.getInstance();

	class PagerTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Runs on the worker thread, so it only fetches the count.
			return movieInstance.getMovieTotalPage(mContext, typeStr,
					areaStr, yearStr, "");
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The count is stored here on the main thread, where the page buttons also change the
			// page; a page past the new end moves to the last page.
			totalPage = result;
			if (totalPage < pageIndex) {
				pageIndex = totalPage;
			}
			// A new adapter is built every time, so any change in type, area or year shows up as a
			// fresh page set; the pager then returns to the page kept in pageIndex.
			pagerAdapter = new MoviePagerAdapter(mContext,
					getChildFragmentManager(), typeStr, areaStr, yearStr, "",
					totalPage);
			moviePager.setAdapter(pagerAdapter);
			// When the count is 0, pageIndex has just been clamped to 0, so the pager is left
			// where it is and the counter reads 0/0.
			if (pageIndex > 0) {
				moviePager.setCurrentItem(pageIndex - 1, false);
			}
			setPageView();
		}

	}

	private PagerTask pagerTask;

	/**
	 * Replaces ViewPager's private mScroller by reflection with a FixedSpeedScroller that uses an
	 * accelerating curve and a duration of 100; if the lookup or assignment throws, the trace is
	 * printed and the stock scroller stays.
	 */
	private void controlViewPagerSpeed() {
		try {
			Field mField;
			mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			FixedSpeedScroller mScroller = new FixedSpeedScroller(mContext,
					new AccelerateInterpolator());
			mField.set(moviePager, mScroller);
			mScroller.setmDuration(100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final IScreenService screenService = MovieServiceManager
			.getScreenService();

	/**
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		TextView txtView = null;
		switch (id) {
		case R.id.movie_search:
			screenService.show(new MovieSearchFragment());
			break;
		case R.id.screening:
			// 刷选
			ScreeningDialodg screeningDialodg = new ScreeningDialodg(mContext,
					R.style.dialog, typeStr);
			screeningDialodg.addCallBack(this);
			screeningDialodg.showDialog();
			break;
		case R.id.pre_page:
			// The counter changes at once but the scroll waits 200 ms; clearing any queued
			// PAGE_INIT_QUERY first folds quick taps into one scroll to the last page chosen.
			if (pageIndex > 1) {
				mHandler.removeMessages(StringUtil.PAGE_INIT_QUERY);
				pageIndex = pageIndex - 1;
				setPageView();
				mHandler.sendEmptyMessageDelayed(StringUtil.PAGE_INIT_QUERY, 200);
			}
			break;
		case R.id.next_page:
			// Capped by totalPage; for example, with 10 pages, three fast taps from page 2 show
			// 5/10 and then scroll once to item 4.
			if (pageIndex < totalPage) {
				mHandler.removeMessages(StringUtil.PAGE_INIT_QUERY);
				pageIndex = pageIndex + 1;
				setPageView();
				mHandler.sendEmptyMessageDelayed(StringUtil.PAGE_INIT_QUERY, 200);
			}
			break;
		default:
			txtView = ((TextView) v);
			// Tapping the type that is already highlighted does nothing, so no reload is sent.
			if (txtView != lastTxtView) {
				// 点击类型
				lastTxtView.setBackgroundResource(R.drawable.movie_type_bg);
				txtView.setBackgroundResource(R.drawable.movie_type_bg_on);
				lastTxtView = txtView;
				// The tag, not the visible text, supplies the type value, and the all-movies tag
				// maps to the empty type.
				typeStr = txtView.getTag().toString();
				if (typeStr.equals(getString(R.string.all_movie_content))) {
					typeStr = "";
				}
				pageIndex = 1;
				// Uses the same debounce as paging: type taps within 200 ms of each other end in
				// one reload for the last one, with area and year kept.
				mHandler.removeMessages(StringUtil.INIT_QUERY);
				mHandler.sendEmptyMessageDelayed(StringUtil.INIT_QUERY, 200);
			}
			break;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Converts the pager's 0-based position, so swipes and handler scrolls both keep pageIndex
		// and the counter in step.
		pageIndex = position + 1;
		setPageView();
	}

	@Override
	public void screeningChose(String type, String area, String year) {
		// All three filters are replaced, then the chained comparisons against the type string
		// resources pick the button to highlight.
		typeStr = type;
		areaStr = area;
		yearStr = year;
		TextView txtView = null;
		if (type.equals("")) {
			txtView = (TextView) view.findViewById(R.id.all_movie);
		} else if (type.equals(getString(R.string.love_movie_content))) {
			txtView = (TextView) view.findViewById(R.id.love_movie);
		} else if (type.equals(getString(R.string.play_movie_content))) {
			txtView = (TextView) view.findViewById(R.id.play_movie);
		} else if (type.equals(getString(R.string.action_movie_content))) {
			txtView = (TextView) view.findViewById(R.id.action_movie);
		} else if (type.equals(getString(R.string.war_movie_content))) {
			txtView = (TextView) view.findViewById(R.id.war_movie);
		} else if (type.equals(getString(R.string.science_fiction_movie_content))) {
			txtView = (TextView) view.findViewById(R.id.science_fiction_movie);
		} else if (type.equals(getString(R.string.horror_movie_content))) {
			txtView = (TextView) view.findViewById(R.id.horror_movie);
		} else if (type.equals(getString(R.string.plot_movie_content))) {
			txtView = (TextView) view.findViewById(R.id.plot_movie);
		} else if (type.equals(getString(R.string.ancient_costume_movie_content))) {
			txtView = (TextView) view.findViewById(R.id.ancient_costume_movie);
		} else if (type.equals(getString(R.string.disaster_movie_content))) {
			txtView = (TextView) view.findViewById(R.id.disaster_movie);
		}
		// Unlike a type tap, the reload below runs even when the type is unchanged, since area or
		// year may have changed.
		if (lastTxtView != txtView) {
			// 点击类型
			lastTxtView.setBackgroundResource(R.drawable.movie_type_bg);
			txtView.setBackgroundResource(R.drawable.movie_type_bg_on);
			lastTxtView = txtView;
		}
		pageIndex = 1;
		mHandler.sendEmptyMessage(StringUtil.INIT_QUERY);
	}

	/**
	 * 设置页面
	 */
	private void setPageView() {
		// Writes pageIndex, a slash, totalPage and a fixed suffix, for example 3/12 followed by
		// the suffix.
		pageTxt.setText(new StringBuilder(String.valueOf(pageIndex)).append("/")
				.append(totalPage).append("页").toString());
	}

	/**
	 * INIT_QUERY rebuilds the pager from a fresh page count on a background task. PAGE_INIT_QUERY
	 * scrolls the pager to pageIndex - 1, because pageIndex counts from 1 while ViewPager items
	 * count from 0.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case StringUtil.INIT_QUERY:
				// A new task is created each time because an AsyncTask can execute only once; an
				// earlier task still running is not cancelled here, so each one rebuilds the pager
				// when it finishes.
				pagerTask = new PagerTask();
				pagerTask.execute();
				break;
			case StringUtil.PAGE_INIT_QUERY:
				moviePager.setCurrentItem(pageIndex - 1, true);
				break;
			}
		}
	};

}
