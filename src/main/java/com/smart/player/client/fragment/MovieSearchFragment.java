/*
 * Builds a search string from tapped key views and pages through the movies that match it. Keys
 * append their text to spellStr, the delete key removes the last character, and the confirm key
 * resets to page 1 and posts INIT_QUERY. For INIT_QUERY, mHandler runs a PagerTask that fetches
 * the page count for spellStr off the main thread and installs a fresh adapter; PAGE_INIT_QUERY
 * only scrolls. Editing the string alone never reloads; only the confirm key and onStart do.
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
import com.smart.player.client.pager.adpter.MoviePagerAdapter;
import com.smart.player.client.util.MovieUtil;
import com.smart.player.client.view.FixedSpeedScroller;

import java.lang.reflect.Field;

/**
 * 拼音搜索
 */
@SuppressLint("InflateParams")
public class MovieSearchFragment extends Fragment implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private Context mContext;
	private View view;

	private TextView movieSpellTxt;
	/**
	 * spellStr is passed as the last argument of the count query and of each adapter, with type,
	 * area and year left empty.
	 */
	private String spellStr = "";

	private ViewPager moviePager;
	private MoviePagerAdapter pagerAdapter;

	private int totalPage = 1;
	private int pageIndex = 1;
	private TextView pageTxt;
	private TextView prePageTxt;
	private TextView nextPage;

	private RelativeLayout movieSpelllayout;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.movie_search, null);
		initView();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart keeps pageIndex, so coming back reloads and stays on the kept page if it still
		// exists after clamping.
		mHandler.sendEmptyMessage(StringUtil.INIT_QUERY);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A tap's reload or page move still queued must not run once the view is gone.
		mHandler.removeCallbacksAndMessages(null);
		if (pagerTask != null) {
			pagerTask.cancel(true);
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// 拼音
		movieSpellTxt = (TextView) view.findViewById(R.id.movie_spell);
		movieSpelllayout = (RelativeLayout) view
				.findViewById(R.id.movie_spell_layout);
		// Starts at 1, so the layout's first child gets no listener; every other child is either a
		// named id in onClick or a key whose text is appended.
		for (int i = 1; i < movieSpelllayout.getChildCount(); i++) {
			View mView = movieSpelllayout.getChildAt(i);
			mView.setOnClickListener(this);
		}

		// 上一页
		prePageTxt = (TextView) view.findViewById(R.id.pre_page);
		prePageTxt.setOnClickListener(this);
		// 页码
		pageTxt = (TextView) view.findViewById(R.id.page);
		// 下一页
		nextPage = (TextView) view.findViewById(R.id.next_page);
		nextPage.setOnClickListener(this);

		// 影片列表
		moviePager = (ViewPager) view.findViewById(R.id.movie_pager);
		moviePager.addOnPageChangeListener(this);
		controlViewPagerSpeed();
	}

	/**
	 * Replaces ViewPager's private mScroller by reflection with a FixedSpeedScroller set to a
	 * duration of 100; any exception is printed and leaves the stock scroller in place.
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

	/**
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// 删除一个拼音
		case R.id.det:
			// Delete on an empty string does nothing; edits do not rerun the query until the
			// confirm key is pressed.
			if (spellStr.length() > 0) {
				spellStr = spellStr.substring(0, spellStr.length() - 1);
				movieSpellTxt.setText(spellStr);
			}
			break;
		case R.id.pre_page:
			// The counter changes at once while the scroll waits 200 ms; removing the queued
			// PAGE_INIT_QUERY first makes quick taps end in one scroll to the last page chosen.
			if (pageIndex > 1) {
				mHandler.removeMessages(StringUtil.PAGE_INIT_QUERY);
				pageIndex = pageIndex - 1;
				setPageView();
				mHandler.sendEmptyMessageDelayed(StringUtil.PAGE_INIT_QUERY, 200);
			}
			break;
		case R.id.next_page:
			if (pageIndex < totalPage) {
				mHandler.removeMessages(StringUtil.PAGE_INIT_QUERY);
				pageIndex = pageIndex + 1;
				setPageView();
				mHandler.sendEmptyMessageDelayed(StringUtil.PAGE_INIT_QUERY, 200);
			}
			break;
		case R.id.sure:
			// Confirm returns to the first page, since the new string can change the page count.
			pageIndex = 1;
			mHandler.sendEmptyMessage(StringUtil.INIT_QUERY);
			break;
		default:
			TextView txtView = (TextView) v;
			// The limit is checked before appending, so a key with longer text can pass it; for
			// example, 17 characters plus a 2-character key gives 19.
			if (spellStr.length() < 18) {
				spellStr = spellStr + txtView.getText().toString();
				movieSpellTxt.setText(spellStr);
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
		// Converts the pager's 0-based position, so swipes and handler scrolls both update the
		// counter.
		pageIndex = position + 1;
		setPageView();
	}

	/**
	 * 设置页面
	 */
	private void setPageView() {
		pageTxt.setText(new StringBuilder(String.valueOf(pageIndex)).append("/")
				.append(totalPage).append("页").toString());
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case StringUtil.INIT_QUERY:
				// A new task each time, because an AsyncTask can execute only once.
				pagerTask = new PagerTask();
				pagerTask.execute();
				break;
			case StringUtil.PAGE_INIT_QUERY:
				moviePager.setCurrentItem(pageIndex - 1, true);
				break;
			}
		}
	};

	private MovieUtil movieInstance = MovieUtil.getInstance();

	class PagerTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			return movieInstance.getMovieTotalPage(mContext, "", "", "",
					spellStr);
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
			pagerAdapter = new MoviePagerAdapter(mContext,
					getChildFragmentManager(), "", "", "", spellStr, totalPage);
			moviePager.setAdapter(pagerAdapter);
			// The new adapter starts at its first item; the pager returns to the kept page.
			if (pageIndex > 0) {
				moviePager.setCurrentItem(pageIndex - 1, false);
			}
			setPageView();
		}

	}

	private PagerTask pagerTask;
}
