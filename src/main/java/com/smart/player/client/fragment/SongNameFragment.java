/*
 * Shows songs filtered by a selected word count and an upper-cased spelling string, paged in a
 * ViewPager whose page count SongUtil supplies on a background AsyncTask. Edits to the search box
 * and taps on a word-count tab only schedule a SHOW_PAGER message 200 ms ahead, dropping any
 * pending one, so a burst of input causes one reload. The handler then starts PagerTask, whose
 * onPostExecute rebuilds the adapter and the label. The previous and next buttons change pageIndex
 * at once and schedule PAGE_ENDED to move the pager, while swipes come back through
 * onPageSelected; setPageView keeps the label and LastData in step with pageIndex.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.player.client.R;
import com.smart.player.client.been.LastData;
import com.smart.player.client.myinterface.IScreenService;
import com.smart.player.client.myinterface.impl.SongServiceManager;
import com.smart.player.client.pager.adpter.SongPagerAdapter;
import com.smart.player.client.util.SongUtil;
import com.smart.player.client.view.FixedSpeedScroller;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * 按歌名查询
 */
@SuppressLint("InflateParams")
public class SongNameFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private static final String TAG = "SongNameFragment";
	private Context mContext;
	private View view;
	private TextView titleTxt;

	private RelativeLayout wordsLayout;
	private TextView lastWordsTxtView = null;
	/**
	 * Word-count filter sent to SongUtil and the adapter; when the view is built it must equal one
	 * tab's tag, because initView highlights the tab that matches it.
	 */
	private int words = 0;
	/**
	 * Spelling filter, upper-cased with an English locale on every edit, so the case typed in the
	 * box never changes the query.
	 */
	private String spellStr = "";

	private EditText pinYinSearchTxt;

	private TextView prePageTxt, pageTxt, findSongTxt, nextPageTxt;

	private ViewPager songViewPager;

	/**
	 * One-based page shown; totalPage is 1 only until the first PagerTask finishes, and pageIndex
	 * can fall to 0 when a query returns no pages.
	 */
	private int totalPage = 1;
	private int pageIndex = 1;

	private SongPagerAdapter pagerAdapter;

	/**
	 * Must run before the view is created: initView reads words to pick the highlighted tab and
	 * spellStr to prefill the box, and pageIndex is the page the first load aims for, clamped to
	 * the real count.
	 */
	public void setSearch(int words, String spellStr, int pageIndex) {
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
		view = inflater.inflate(R.layout.song_name_fragment, null);
		initView();

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		lodg("[onStart]......");

		// Each start reloads at once, without the 200 ms delay used for typing and taps.
		mHandler.sendEmptyMessage(SHOW_PAGER);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A tap's reload or page move still queued must not run once the view is gone.
		mHandler.removeCallbacksAndMessages(null);
		if (pagerTask != null) {
			pagerTask.cancel(true);
		}
	}

	private void initView() {
		titleTxt = (TextView) getActivity().findViewById(R.id.title);
		Drawable drawable = getResources().getDrawable(R.drawable.song_name_logo);
		drawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.song_mode_title_drawable_width), (int) getResources().getDimension(R.dimen.song_mode_title_drawable_height));
		titleTxt.setCompoundDrawables(drawable, null, null, null);

		titleTxt.setText(R.string.song_name);

		wordsLayout = (RelativeLayout) view.findViewById(R.id.words_layout);
		// Skips the first and last children of wordsLayout; every child between them must be a
		// TextView with an integer tag, which is what lets onClick's default branch cast any other
		// clicked view to TextView.
		for (int i = 1; i < wordsLayout.getChildCount() - 1; i++) {
			TextView txtView = (TextView) wordsLayout.getChildAt(i);
			if (Integer.valueOf(txtView.getTag().toString()) == this.words)
				lastWordsTxtView = txtView;

			txtView.setOnClickListener(this);
		}

		lastWordsTxtView.setBackgroundResource(R.drawable.words_checked);

		pinYinSearchTxt = (EditText) view.findViewById(R.id.pin_yin_search);
		// The box is prefilled before the watcher is attached, so restoring the text does not
		// itself schedule a reload.
		if (!this.spellStr.equals("")) {
			pinYinSearchTxt.setText(this.spellStr);
			pinYinSearchTxt.setSelection(this.spellStr.length());
		}

		pinYinSearchTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke resets to page 1 and restarts the timer: three letters typed 100
				// ms apart send a single SHOW_PAGER, 200 ms after the last one.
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
	 * Swaps the ViewPager's private scroller through reflection so page moves use
	 * FixedSpeedScroller with an accelerating curve; if the lookup or assignment throws, the trace
	 * is printed and the default scroller stays.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pre_page:
			// Each tap moves pageIndex and the label at once but cancels the pending PAGE_ENDED,
			// so quick taps scroll the pager only once: three fast next taps from page 2 (with at
			// least five pages) land on page 5 in one move.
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
			// Opens a CloundFragment through the screen service with the current words and
			// spellStr; the current page is not passed on.
			CloundFragment fragment = new CloundFragment();
			fragment.setSearch(words, 0, spellStr, "", "", 1);
			screenService.show(fragment);
			break;

		default:
			// Any other clicked view is a word-count tab; tapping the selected tab does nothing,
			// otherwise the highlight moves and the list reloads from page 1 after the usual
			// delay.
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

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Pager positions are zero-based and pageIndex one-based; this also runs after
		// setCurrentItem from the handler or onPostExecute, keeping the label in step.
		pageIndex = position + 1;
		setPageView();
	}

	private void setPageView() {
		// Saves the page in a static field of LastData on every change; the label reads, for
		// example, 3/7 followed by a fixed suffix.
		LastData.songNamePageIndex = pageIndex;
		pageTxt.setText(new StringBuilder(String.valueOf(pageIndex)).append("/")
				.append(totalPage).append("页").toString());
	}

	private static final int SHOW_PAGER = 10000;
	private static final int PAGE_ENDED = 10001;
	private static final long DELAYED_TIME = 200;
	/**
	 * Created without a looper argument, so it uses the looper of the thread that constructs the
	 * fragment; both delayed actions run there, in order with the clicks.
	 */
	private Handler mHandler = new Handler() {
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
		};
	};

	private PagerTask pagerTask;

	class PagerTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			// Runs off the main thread, so it only fetches the count.
			return songInstance.getSongTotalPage(mContext, words, 0, "",
					"", spellStr);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The count is stored here on the main thread, where the page buttons also change the
			// page; a page past the new end moves to the last page.
			totalPage = result;
			// Example: on page 5 a new query returns 3 pages, so pageIndex becomes 3 and item 2 is
			// shown; a result of 0 leaves pageIndex at 0, skips setCurrentItem and the label shows
			// 0/0.
			if (totalPage < pageIndex) {
				pageIndex = totalPage;
			}
			// The adapter is given words, spellStr and totalPage when it is built, so each reload
			// creates a new one; its pages are child fragments of this fragment.
			pagerAdapter = new SongPagerAdapter(mContext,
					getChildFragmentManager(), words, spellStr, totalPage);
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
		// Looked up once per instance, during construction, before any lifecycle callback.
		screenService = SongServiceManager.getScreenService();
	}

	private void lodg(String msg) {
		Log.d(TAG, msg);
	}
	
}
