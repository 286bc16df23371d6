/*
 * Lists the songs of one category (Type), filtered by word count and an upper-cased spelling
 * string and paged in a ViewPager, reusing the song name layout. setType supplies the category and
 * the starting state before the view exists; onStart then posts SHOW_PAGER, whose PagerTask
 * fetches the page count for mType.typeId off the main thread and rebuilds the SortPagerAdapter.
 * Typing and tab taps delay reloads by 200 ms, the page buttons delay pager moves the same way,
 * and setPageView mirrors pageIndex into LastData.sortPageIndex and the label. Pending messages
 * and the latest task are dropped in onDestroyView.
 */
package com.smart.player.client.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.player.client.R;
import com.smart.player.client.been.LastData;
import com.smart.player.client.been.Type;
import com.smart.player.client.myinterface.IScreenService;
import com.smart.player.client.myinterface.impl.SongServiceManager;
import com.smart.player.client.pager.adpter.SortPagerAdapter;
import com.smart.player.client.util.SongUtil;
import com.smart.player.client.view.FixedSpeedScroller;

import java.lang.reflect.Field;
import java.util.Locale;

@SuppressLint("InflateParams")
public class SortDetailFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private Context mContext;
	private View view;
	private TextView titleTxt;

	/**
	 * No defaults: mType and spellStr stay null until setType, and initView dereferences both, so
	 * setType must come before the view is created.
	 */
	private Type mType;
	private int words;
	private String spellStr;

	private RelativeLayout wordsLayout;
	private TextView lastWordsTxtView = null;

	private EditText pinYinSearchTxt;

	private TextView prePageTxt, pageTxt, findSongTxt, nextPageTxt;

	private ViewPager songViewPager;

	private int totalPage = 1;
	private int pageIndex = 1;

	private SortPagerAdapter pagerAdapter;

	/**
	 * Call before the fragment is shown; pageIndex is the page the first load aims for, lowered to
	 * the last page if the category has fewer.
	 */
	public void setType(Type mType, int words, String spellStr, int pageIndex) {
		this.mType = mType;
		this.words = words;
		this.spellStr = spellStr;
		this.pageIndex = pageIndex;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Shares the song name layout, so this screen has the same word tabs, search box and
		// paging controls.
		view = inflater.inflate(R.layout.song_name_fragment, null);
		initView();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Every start reloads the count at once, without the typing delay.
		mHandler.sendEmptyMessage(SHOW_PAGER);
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

	private void initView() {
		titleTxt = (TextView) getActivity().findViewById(R.id.title);
		Drawable drawable = getResources().getDrawable(R.drawable.sort_logo);
		drawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.song_mode_title_drawable_width), (int) getResources().getDimension(R.dimen.song_mode_title_drawable_height));
		titleTxt.setCompoundDrawables(drawable, null, null, null);

		// The activity's title view shows the category name, with the sort logo at the fixed title
		// drawable size.
		titleTxt.setText(mType.typeName);

		wordsLayout = (RelativeLayout) view.findViewById(R.id.words_layout);
		// Skips the first and last children; every child between them must be a TextView with an
		// integer tag, which onClick's default branch relies on when it casts.
		for (int i = 1; i < wordsLayout.getChildCount() - 1; i++) {
			TextView txtView = (TextView) wordsLayout.getChildAt(i);
			if (Integer.valueOf(txtView.getTag().toString()) == this.words)
				lastWordsTxtView = txtView;

			txtView.setOnClickListener(this);
		}

		lastWordsTxtView.setBackgroundResource(R.drawable.words_checked);

		pinYinSearchTxt = (EditText) view.findViewById(R.id.pin_yin_search);
		// The box is prefilled before the watcher is attached, so restoring the text does not
		// schedule a reload.
		if (!this.spellStr.equals("")) {
			pinYinSearchTxt.setText(this.spellStr);
			pinYinSearchTxt.setSelection(this.spellStr.length());
		}

		pinYinSearchTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke resets to page 1 and restarts the 200 ms timer, so a burst of
				// typing sends one SHOW_PAGER after the last key.
				spellStr = pinYinSearchTxt.getText().toString().toUpperCase(Locale.ENGLISH);
				pageIndex = 1;
				mHandler.removeMessages(SHOW_PAGER);
				mHandler.sendEmptyMessageDelayed(SHOW_PAGER, DELAYED_TIME);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		prePageTxt = (TextView) view.findViewById(R.id.pre_page);
		prePageTxt.setOnClickListener(this);

		pageTxt = (TextView) view.findViewById(R.id.page);

		findSongTxt = (TextView) view.findViewById(R.id.find_song);
		findSongTxt.setOnClickListener(this);

		nextPageTxt = (TextView) view.findViewById(R.id.next_page);
		nextPageTxt.setOnClickListener(this);

		songViewPager = (ViewPager) view.findViewById(R.id.song_pager);
		songViewPager.addOnPageChangeListener(this);
		
		controlViewPagerSpeed();
	}
	
	/**
	 * Swaps the ViewPager's private scroller through reflection for a FixedSpeedScroller with an
	 * accelerating curve; on any exception the trace is printed and the default scroller stays.
	 */
	private void controlViewPagerSpeed() {
		try {
			Field mField = ViewPager.class.getDeclaredField("mScroller");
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
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Converts the zero-based pager position to the one-based pageIndex; this also runs after
		// programmatic setCurrentItem calls.
		pageIndex = position + 1;
		setPageView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pre_page:
			// Quick taps each update pageIndex and the label but replace the pending PAGE_ENDED,
			// so the pager scrolls once to the final page: two fast previous taps from page 4 land
			// on page 2 in one move.
			if (pageIndex > 1) {
				mHandler.removeMessages(PAGE_ENDED);
				--pageIndex;
				setPageView();
				mHandler.sendEmptyMessageDelayed(PAGE_ENDED, DELAYED_TIME);
			}
			break;
		case R.id.next_page:
			if (pageIndex < totalPage) {
				mHandler.removeMessages(PAGE_ENDED);
				++pageIndex;
				setPageView();
				mHandler.sendEmptyMessageDelayed(PAGE_ENDED, DELAYED_TIME);
			}
			break;
		case R.id.find_song:
			CloundFragment fragment = new CloundFragment();
			// Passes the category id with words and spellStr, so the follow-up search stays within
			// this category.
			fragment.setSearch(words, 0, spellStr, "", mType.typeId, 1);
			screenService.show(fragment);
			break;

		default:
			// Any other clicked view is a word-count tab; the selected tab is ignored, otherwise
			// the highlight moves and a reload from page 1 is scheduled.
			TextView txtView = (TextView) v;
			if (txtView != lastWordsTxtView) {
				if (lastWordsTxtView != null) {
					lastWordsTxtView.setBackgroundResource(0);
				}
				txtView.setBackgroundResource(R.drawable.words_checked);
				lastWordsTxtView = txtView;

				words = Integer.valueOf(txtView.getTag().toString());
				pageIndex = 1;
				mHandler.removeMessages(SHOW_PAGER);
				mHandler.sendEmptyMessageDelayed(SHOW_PAGER, DELAYED_TIME);
			}

			break;
		}
	}

	private void setPageView() {
		// Saves the page in a static field of LastData; the label reads, for example, 2/5 followed
		// by a fixed suffix.
		LastData.sortPageIndex = pageIndex;
		pageTxt.setText(new StringBuilder(String.valueOf(pageIndex)).append("/").append(totalPage).append("页").toString());
	}

	private static final int SHOW_PAGER = 10000;
	private static final int PAGE_ENDED = 10001;
	private static final long DELAYED_TIME = 200;
	/**
	 * Uses the looper of the constructing thread, so the reload and the pager move run there in
	 * order with the clicks.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PAGER:
				pagerTask = new PagerTask();
				pagerTask.execute(new Void[0]);
				break;

			case PAGE_ENDED:
				songViewPager.setCurrentItem(pageIndex - 1, true);
				break;
			}
		}
	};

	private PagerTask pagerTask;

	class PagerTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			// Scopes the count to mType.typeId, in the argument where the song name screen passes
			// an empty string.
			return songInstance.getSongTotalPage(mContext, words, 0, mType.typeId, "", spellStr);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The count is stored here on the main thread, where the page buttons also change the
			// page; a page past the new end moves to the last page.
			totalPage = result;
			// Example: on page 6 a query returning 4 pages moves pageIndex to 4 and shows item 3;
			// a result of 0 leaves pageIndex at 0, skips setCurrentItem and the label reads 0/0.
			if (totalPage < pageIndex) {
				pageIndex = totalPage;
			}
			// The adapter gets words, mType, spellStr and totalPage when built, so each reload
			// creates a new one.
			pagerAdapter = new SortPagerAdapter(mContext, getChildFragmentManager(), words, mType, spellStr, totalPage);
			songViewPager.setAdapter(pagerAdapter);
			if (pageIndex > 0) {
				songViewPager.setCurrentItem(pageIndex - 1, true);
			}
			setPageView();
		}
	}

	private SongUtil songInstance = SongUtil.getInstance();

	private final IScreenService screenService;

	{
		// Looked up once per instance during construction, before any lifecycle callback.
		screenService = SongServiceManager.getScreenService();
	}
}
