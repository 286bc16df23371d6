/*
 * Shows one language's songs as pages in a ViewPager, filtered by a word-count tab and a typed
 * spelling string. setType must be called before the view is created, because initView reads the
 * type, tab and spelling it stores. Each start or filter change posts a message to mHandler, which
 * runs a PagerTask to fetch the page count off the main thread and then rebuilds the pager adapter
 * with it. The page buttons, swipes and the pager share pageIndex (1-based) and totalPage, and
 * setPageView copies pageIndex into LastData.languagePageIndex.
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
import com.smart.player.client.been.StringUtil;
import com.smart.player.client.been.Type;
import com.smart.player.client.myinterface.IScreenService;
import com.smart.player.client.myinterface.impl.SongServiceManager;
import com.smart.player.client.pager.adpter.LanguagePagerAdapter;
import com.smart.player.client.util.SongUtil;
import com.smart.player.client.view.FixedSpeedScroller;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Description : 语种详情页面
 *
 */
@SuppressLint("InflateParams")
public class LanguageDetailFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private Type mType;
	private int words;
	private String spellStr;
	private Context mContext;

	private View view;
	private ViewPager songViewPager;
	private LanguagePagerAdapter pagerAdapter;
	private TextView titleTxt, prePageTxt, nextPageTxt, pageTxt;
	private EditText pinYinSearchTxt;
	private TextView findSongTxt;
	private RelativeLayout wordsLayout;
	private TextView lastWordsTxtView = null;
	private int totalPage = 1;
	private int pageIndex = 1;

    private final IScreenService screenService = SongServiceManager.getScreenService();
	
	public void setType(Type type, int words, String spellStr, int pageIndex) {
		mType = type;
		this.words = words;
		this.spellStr = spellStr;
		this.pageIndex = pageIndex;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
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
		// Every start queries the count again with the current filters, so the list reloads when
		// the fragment returns to view.
		mHandler.sendEmptyMessage(PagerWhat);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A tap's reload or page move still queued must not run once the view is gone.
		mHandler.removeCallbacksAndMessages(null);
		if (pagerTask != null)
			pagerTask.cancel(true);
	}
	private void initView() {
        // The title view belongs to the host activity rather than this fragment's layout, so other
        // screens that set it share it.
        titleTxt = (TextView) getActivity().findViewById(R.id.title);
        Drawable drawable = getResources().getDrawable(R.drawable.language_logo);
        drawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.song_mode_title_drawable_width), (int) getResources().getDimension(R.dimen.song_mode_title_drawable_height));
        titleTxt.setCompoundDrawables(drawable, null, null, null);
        titleTxt.setText(mType.typeName);
        
		wordsLayout = (RelativeLayout) view.findViewById(R.id.words_layout);
		// The first and last children of the tab row are skipped; each other child is a tab whose
		// tag parses to a word count, and the one equal to words becomes the highlighted tab.
		for (int i = 1; i < wordsLayout.getChildCount() - 1; i++) {
			TextView txtView = (TextView) wordsLayout.getChildAt(i);
			if (Integer.valueOf(txtView.getTag().toString()) == words)
				lastWordsTxtView = txtView;
			txtView.setOnClickListener(this);
		}
		lastWordsTxtView.setBackgroundResource(R.drawable.words_checked);
		pinYinSearchTxt = (EditText) view.findViewById(R.id.pin_yin_search);
		// The text is restored before the watcher is attached, so restoring it does not schedule
		// an extra query.
		if (!spellStr.equals("")) {
			pinYinSearchTxt.setText(spellStr);
			pinYinSearchTxt.setSelection(spellStr.length());
		}
		pinYinSearchTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Uppercased with the English locale so locale-specific case rules don't alter the
				// letters; a new filter always restarts at page 1.
				spellStr = pinYinSearchTxt.getText().toString().toUpperCase(Locale.ENGLISH);
				pageIndex = 1;
				// Dropping the pending query before reposting it debounces typing: keys pressed
				// less than 200 ms apart produce a single query after the last one.
				mHandler.removeMessages(PagerWhat);
				mHandler.sendEmptyMessageDelayed(PagerWhat, 200);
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
	 * 控制viewpage切换速度
	 */
	private void controlViewPagerSpeed() {
		Field mField;
		try {
			// Replaces ViewPager's private scroller through reflection so page changes animate
			// over 100 ms; if the field can't be found or set, the trace is printed and the pager
			// keeps its default scroller.
			mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			FixedSpeedScroller mScroller = new FixedSpeedScroller(mContext, new AccelerateInterpolator());
			mField.set(songViewPager, mScroller);
			mScroller.setmDuration(100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private static final int PagerWhat = 10000;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Each query message starts a new task and overwrites pagerTask, so onDestroyView can
			// cancel only the latest one.
			case PagerWhat:
				pagerTask = new PagerTask();
				pagerTask.execute();
				break;
			// Sent 200 ms after a page button press; repeated presses collapse into one scroll to
			// the final pageIndex.
			case StringUtil.PAGE_INIT_QUERY:
				songViewPager.setCurrentItem(pageIndex - 1, true);
				break;
			default:
				break;
			}
		}
	};

	class PagerTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Runs on a background thread, so it only fetches the count.
			return songInstacne.getSongTotalPage(mContext, words, Integer.valueOf(mType.typeId), "", "", spellStr);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The count is stored here on the main thread, where the page buttons also change the
			// page; a page past the new end moves to the last page.
			totalPage = result;
			// For example, pageIndex 5 with a result of 3 moves to page 3, which is pager item 2;
			// a result of 0 leaves pageIndex at 0, so no item is selected and the label reads 0/0.
			if (totalPage < pageIndex) {
				pageIndex = totalPage;
			}
			pagerAdapter = new LanguagePagerAdapter(mContext, getChildFragmentManager(), words, mType, spellStr, totalPage);
			songViewPager.setAdapter(pagerAdapter);
			if (pageIndex > 0) {
				songViewPager.setCurrentItem(pageIndex - 1, true);
			}
			setPageView();
		}

	}

	
	private PagerTask pagerTask;
	private SongUtil songInstacne = SongUtil.getInstance();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pre_page:
			// Moves only within 1..totalPage; the label updates at once, while the pager scroll
			// waits for PAGE_INIT_QUERY.
			if (pageIndex > 1) {
				mHandler.removeMessages(StringUtil.PAGE_INIT_QUERY);
				pageIndex--;
				setPageView();
				mHandler.sendEmptyMessageDelayed(StringUtil.PAGE_INIT_QUERY, 200);
			}

			break;
		case R.id.next_page:
			if (pageIndex < totalPage) {
				mHandler.removeMessages(StringUtil.PAGE_INIT_QUERY);
				pageIndex++;
				setPageView();
				mHandler.sendEmptyMessageDelayed(StringUtil.PAGE_INIT_QUERY, 200);
			}
			break;
		case R.id.find_song:
		    // Hands the current filters to CloundFragment, starting from its page 1, and shows it
		    // through the screen service.
		    CloundFragment fragment = new CloundFragment();		    
		    fragment.setSearch(words, Integer.valueOf(mType.typeId), spellStr, "", "", 1);
		    screenService.show(fragment);
			break;
		default:
			// Any other clicked view is a word-count tab. Tapping the tab that is already
			// highlighted does nothing; otherwise the highlight moves, words comes from the tab's
			// tag, paging restarts at 1 and a debounced query is posted.
			TextView txtView = (TextView) v;
			if (txtView != lastWordsTxtView) {
				if (lastWordsTxtView != null)
					lastWordsTxtView.setBackgroundResource(0);
				txtView.setBackgroundResource(R.drawable.words_checked);
				lastWordsTxtView = txtView;
				words = Integer.valueOf(txtView.getTag().toString());
				pageIndex = 1;
				mHandler.removeMessages(PagerWhat);
				mHandler.sendEmptyMessageDelayed(PagerWhat, 200);
			}
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Pager positions are 0-based while pageIndex is 1-based, so position 0 is page 1.
		pageIndex = position + 1;
		setPageView();
	}

	private void setPageView() {
	    // Publishes the page to shared static state and shows it as current over total, e.g.
	    // "2/7页".
	    LastData.languagePageIndex = pageIndex;
		pageTxt.setText(pageIndex + "/" + totalPage + "页");
	}
}
