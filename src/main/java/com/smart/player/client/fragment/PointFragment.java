/*
 * Shows a paged list backed by PointPagerAdapter, sets the activity's title bar to this screen's
 * icon and text, and reloads when either of two broadcasts arrives. INIT_QUERY, posted from
 * onStart and from the receiver, starts a PagerTask that reads the page count from PointUtil off
 * the main thread and then installs a new adapter with that many pages. PAGE_INIT_QUERY scrolls
 * the pager after the page buttons are used. pageIndex is 1-based and totalPage starts at 1;
 * clicks, swipes and the task's result change both on the main thread.
 */
package com.smart.player.client.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;

import com.smart.player.client.R;
import com.smart.player.client.been.StringUtil;
import com.smart.player.client.pager.adpter.PointPagerAdapter;
import com.smart.player.client.util.PointUtil;
import com.smart.player.client.util.ReceiverUtil;
import com.smart.player.client.view.FixedSpeedScroller;

import java.lang.reflect.Field;

@SuppressLint("InflateParams")
public class PointFragment extends Fragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private Context mContext;
	private View view;

	private ViewPager songViewPager;
	private PointPagerAdapter pagerAdapter;

	private int totalPage = 1;
	private int pageIndex = 1;
	private TextView pageTxt;
	private TextView prePageTxt;
	private TextView nextPageTxt;

	private TextView titleTxt;
	private ReceiveBroadCast receiveBroadCast;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.point_fragment, null);
		initView();
		// Registered while the view exists, so each view teardown unregisters it once.
		receiveBroadCast = new ReceiveBroadCast();
		// One filter holding both actions lets a single receiver serve them.
		IntentFilter filter = new IntentFilter();
		filter.addAction("point_screen_fresh");
		filter.addAction("det_screen_fresh");
		// Both actions only trigger a reload.
		ReceiverUtil.registerReceiver(mContext, receiveBroadCast, filter);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start reloads the count but keeps pageIndex, which the task clamps if the list
		// shrank.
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
		if (receiveBroadCast != null) {
			// Unregisters the receiver registered in onCreateView, using the same context.
			mContext.unregisterReceiver(receiveBroadCast);
		}
	}

	private void initView() {

		// The title view is looked up in the activity rather than in this fragment's layout, so
		// the activity's views must already contain it when this view is created.
		titleTxt = (TextView) getActivity().findViewById(R.id.title);
		Drawable drawable = getResources().getDrawable(R.drawable.point_logo);
		// setCompoundDrawables draws a drawable within its bounds, so the bounds are set first
		// from two dimension resources, truncated to int.
		drawable.setBounds(
				0,
				0,
				(int) getResources().getDimension(
						R.dimen.song_mode_title_drawable_width),
				(int) getResources().getDimension(
						R.dimen.song_mode_title_drawable_height));
		titleTxt.setCompoundDrawables(drawable, null, null, null);
		titleTxt.setText(R.string.point_info);

		// 上一页
		prePageTxt = (TextView) view.findViewById(R.id.pre_page);
		prePageTxt.setOnClickListener(this);
		// 页码
		pageTxt = (TextView) view.findViewById(R.id.page);
		// 下一页
		nextPageTxt = (TextView) view.findViewById(R.id.next_page);
		nextPageTxt.setOnClickListener(this);

		// 音乐列表
		songViewPager = (ViewPager) view.findViewById(R.id.song_pager);
		songViewPager.addOnPageChangeListener(this);
		controlViewPagerSpeed();
	}

	private PointUtil pointInstance = PointUtil.getInstance();

	class PagerTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// No filter is passed, so each reload counts the same source.
			return pointInstance.pointTotalPage();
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
			pagerAdapter = new PointPagerAdapter(mContext,
					getChildFragmentManager(), totalPage);
			songViewPager.setAdapter(pagerAdapter);
			// When the count is 0, pageIndex has just been clamped to 0, so the pager is left
			// alone and the counter reads 0/0.
			if (pageIndex > 0) {
				songViewPager.setCurrentItem(pageIndex - 1, false);
			}
			setPageView();
		}

	}

	private PagerTask pagerTask;

	/**
	 * Replaces ViewPager's private mScroller by reflection with a FixedSpeedScroller set to a
	 * duration of 100; any exception is printed and the stock scroller stays.
	 */
	private void controlViewPagerSpeed() {
		try {
			Field mField;
			mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			FixedSpeedScroller mScroller = new FixedSpeedScroller(mContext,
					new AccelerateInterpolator());
			mField.set(songViewPager, mScroller);
			mScroller.setmDuration(100);
		} catch (Exception e) {
			e.printStackTrace();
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
		// Converts the pager's 0-based position, so swipes and handler scrolls keep the counter
		// right.
		pageIndex = position + 1;
		setPageView();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.pre_page:
			// The counter updates at once but the scroll waits 200 ms; dropping the queued scroll
			// first means three quick taps from page 4 show 1 and scroll once, straight to item 0.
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
		// Only the two page buttons use this listener, so other ids are ignored.
		default:
			break;
		}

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
				pagerTask = new PagerTask();
				pagerTask.execute();
				break;
			case StringUtil.PAGE_INIT_QUERY:
				// This scroll is animated, unlike the instant jump the task makes after a reload.
				songViewPager.setCurrentItem(pageIndex - 1, true);
				break;
			}
		}
	};

	class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Reloads go through the handler rather than starting a task here, so onDestroyView's
			// removal of queued messages also drops reloads queued just before teardown.
			if ("point_screen_fresh".equals(action)) {
				mHandler.sendEmptyMessage(StringUtil.INIT_QUERY);
			} else if ("det_screen_fresh".equals(action)) {
				mHandler.sendEmptyMessage(StringUtil.INIT_QUERY);
			}
		}
	}
}
