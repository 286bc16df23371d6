/*
 * Shows one singer's songs as pages in a ViewPager, filtered by a word-count button and a spelling
 * typed into a search box. setSinger supplies the singer, filters and starting page before the
 * view is built. After that, every filter change resets to page 1 and posts a debounced
 * INIT_QUERY. The handler then runs a PagerTask that counts pages in the background and rebuilds
 * the adapter on the main thread. Previous/next taps and swipes move between pages the same way as
 * in the other paged fragments, and each page change is recorded in LastData. A "find song" button
 * passes the current filters to a CloundFragment that is shown through the screen service.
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
import com.smart.player.client.been.Singer;
import com.smart.player.client.been.StringUtil;
import com.smart.player.client.myinterface.IScreenService;
import com.smart.player.client.myinterface.impl.SongServiceManager;
import com.smart.player.client.pager.adpter.SingerDetailPagerAdapter;
import com.smart.player.client.util.SongUtil;
import com.smart.player.client.view.FixedSpeedScroller;

import java.lang.reflect.Field;
import java.util.Locale;

@SuppressLint("InflateParams")
public class SingerDetailFragment extends Fragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener{
	
	private View view;
	private Context mContext;
	private PagerTask pagerTask;
	private ViewPager songViewPager;
	private TextView prePageTxt,pageTxt,nextPageTxt,titleTxt,findSongTxt;
	private EditText pinYinSearchTxt;
	private String spellStr;
	private RelativeLayout wordsLayout;
	private SingerDetailPagerAdapter pagerAdapter;
	private SongUtil songInstance = SongUtil.getInstance();
	private TextView lastWordsTxtView = null;
	/**
	 * words has no initializer and stays 0 until setSinger supplies the selected word-count
	 * button's tag value.
	 */
	private int words,totalPage = 1,pageIndex = 1;
	private final IScreenService screenService = SongServiceManager.getScreenService();
	
	private static final String TAG = "SingerDetailFragment";
	
	private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case StringUtil.INIT_QUERY: // load page count
				pagerTask = new PagerTask();
				pagerTask.execute();
				break;
			case StringUtil.PAGE_INIT_QUERY: // move pager to pageIndex
				songViewPager.setCurrentItem(pageIndex - 1, true);
				break;
			default:
				break;
			}
    	}
    };
	private Singer mSinger;
	
	/**
	 * Must be called before the view is created: initView reads mSinger for the title, words to
	 * choose the highlighted button, and spellStr for the search box.
	 */
	public void setSinger(Singer mSinger, int words, String spellStr, int pageIndex) {
		this.words = words;
        this.mSinger = mSinger;
        this.spellStr = spellStr;
        this.pageIndex = pageIndex;
    }
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.song_name_fragment, null);
		initView();
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		mHandler.sendEmptyMessage(StringUtil.INIT_QUERY);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A tap's reload or page move still queued must not run once the view is gone.
		mHandler.removeCallbacksAndMessages(null);
		if(pagerTask != null){
            pagerTask.cancel(true);
        }
	}
	
	@SuppressWarnings("deprecation")
	private void initView(){
		titleTxt = (TextView) getActivity().findViewById(R.id.title);
		
		Drawable drawable = getResources().getDrawable(R.drawable.singer_logo);     
        drawable.setBounds(0, 0, (int)getResources().getDimension(R.dimen.song_mode_title_drawable_width), 
                (int)getResources().getDimension(R.dimen.song_mode_title_drawable_height));     
		titleTxt.setCompoundDrawables(drawable, null, null, null);
		titleTxt.setText(mSinger.getSingerName());
		
		wordsLayout = (RelativeLayout) view.findViewById(R.id.words_layout);
		// Only children 1 through count-2 are treated as word buttons. The first and last children
		// of the layout are skipped, so they get no listener and are never highlighted.
		for(int i = 1; i < wordsLayout.getChildCount() - 1; i++){
			TextView txtView = (TextView) wordsLayout.getChildAt(i);
			// Each button's tag must parse as an integer; the button whose value equals the words
			// value from setSinger becomes the selected one.
			if(Integer.valueOf(txtView.getTag().toString()) == words){
				lastWordsTxtView = txtView;
			}
			txtView.setOnClickListener(this);;
		}
		
		lastWordsTxtView.setBackgroundResource(R.drawable.words_checked);
		
		pinYinSearchTxt = (EditText) view.findViewById(R.id.pin_yin_search);
		// The text is set before the watcher is attached, so restoring a saved spelling does not
		// trigger a reload; the cursor is placed after the last character.
		if(!spellStr.equals("")){
			pinYinSearchTxt.setText(spellStr);
			pinYinSearchTxt.setSelection(spellStr.length());
		}
		pinYinSearchTxt.addTextChangedListener(new TextWatcher(){
 					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Uppercasing with Locale.ENGLISH gives the same result on any device
						// locale, so "abc" always becomes "ABC" for the query.
						spellStr = pinYinSearchTxt.getText().toString().toUpperCase(Locale.ENGLISH);
						pageIndex = 1;
						// Removing the pending INIT_QUERY before re-posting means a burst of
						// keystrokes gives one count query, 200 ms after the last keystroke.
						mHandler.removeMessages(StringUtil.INIT_QUERY);
						mHandler.sendEmptyMessageDelayed(StringUtil.INIT_QUERY, 200);
					}
					
					@Override
					public void afterTextChanged(Editable s) {
					    
					}
        	});
		
		prePageTxt = (TextView) view.findViewById(R.id.pre_page);
		prePageTxt.setOnClickListener(this);;
		pageTxt = (TextView) view.findViewById(R.id.page);
		findSongTxt = (TextView) view.findViewById(R.id.find_song);
		findSongTxt.setOnClickListener(this);;
		nextPageTxt = (TextView) view.findViewById(R.id.next_page);
		nextPageTxt.setOnClickListener(this);;
		
		songViewPager = (ViewPager) view.findViewById(R.id.song_pager);
		songViewPager.addOnPageChangeListener(this);
		controlViewPagerSpeed();
	}
	
	private void controlViewPagerSpeed(){
		try {
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			FixedSpeedScroller mScroller = new FixedSpeedScroller(mContext, new AccelerateInterpolator());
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
		pageIndex = position + 1;
		setPageView();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.pre_page:
			if(pageIndex > 1){
				mHandler.removeMessages(StringUtil.PAGE_INIT_QUERY);
				pageIndex--;
				setPageView();
				mHandler.sendEmptyMessageDelayed(StringUtil.PAGE_INIT_QUERY, 200);
			}
			break;
		case R.id.next_page:
			if(pageIndex < totalPage){
				mHandler.removeMessages(StringUtil.PAGE_INIT_QUERY);
				pageIndex++;
				setPageView();
				mHandler.sendEmptyMessageDelayed(StringUtil.PAGE_INIT_QUERY, 200);
			}
			break;
		// Hands the current word count, spelling and singer name to a new CloundFragment, which
		// opens at page 1, and shows it through the screen service.
		case R.id.find_song:
			CloundFragment fragment = new CloundFragment();
			fragment.setSearch(words, 0, spellStr, mSinger.getSingerName(), "", 1);
			screenService.show(fragment);
			break;
		default:
			// Any click that matches none of the ids above comes from a word button, so the view
			// is cast to TextView. Tapping the already selected button does nothing.
			TextView txtView = (TextView) v;
			if(txtView != lastWordsTxtView){
				if(lastWordsTxtView != null){
					lastWordsTxtView.setBackgroundResource(0);
				}
				txtView.setBackgroundResource(R.drawable.words_checked);
				lastWordsTxtView = txtView;
				words = Integer.valueOf(txtView.getTag().toString());
				// A new filter can have fewer pages, so paging restarts at 1 before the debounced
				// reload.
				pageIndex = 1;
				mHandler.removeMessages(StringUtil.INIT_QUERY);
				mHandler.sendEmptyMessageDelayed(StringUtil.INIT_QUERY, 200);
			}
			break;
		}
	}

	private void setPageView() {
		// Records the current page in a static field each time the label changes, including
		// changes from swipes and reloads.
		LastData.singerDetailPageIndex = pageIndex;
		pageTxt.setText(new StringBuilder().append(pageIndex).append("/").append(totalPage).append("页").toString());
	}
	
	class PagerTask extends AsyncTask<Void, Void, Integer>{
		@Override
		protected Integer doInBackground(Void... params) {
			
			// Runs off the main thread, so it only fetches the count.
			int total = songInstance.getSongTotalPage(mContext, words, 0, "", mSinger.getSingerName(), spellStr);
			
			// Logs the fetched total under the SingerDetailFragment tag.
			lodg("[PagerTask]......totalPage===>"+total);
			return total;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The count is stored here on the main thread, where the page buttons also change the
			// page; a page past the new end moves to the last page.
			totalPage = result;
			// Example: the user is on page 4 and a narrower filter yields 2 pages, so pageIndex
			// becomes 2 and the new adapter scrolls to item 1.
			if (totalPage < pageIndex) {
				pageIndex = totalPage;
			}
			pagerAdapter = new SingerDetailPagerAdapter(mContext, getChildFragmentManager(), 
					words, mSinger, spellStr, totalPage);
			songViewPager.setAdapter(pagerAdapter);
			// pageIndex can reach 0 above, for example when the total is 0.
			// The guard avoids moving to position -1.
			if(pageIndex > 0){
				songViewPager.setCurrentItem(pageIndex - 1, true);
			}
			setPageView();
		}
	}
	
	private void lodg(String msg){
		Log.d(TAG, msg);
	}
}
