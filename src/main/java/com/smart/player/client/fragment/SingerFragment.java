/*
 * Lists singers as pages in a ViewPager, filtered by a singer-type button and a spelling typed
 * into a search box. setSinger gives the initial type, spelling and page. Changing either filter
 * resets to page 1 and posts a debounced INIT_QUERY; the handler then runs a PagerTask, which
 * fetches the total in the background and rebuilds the adapter on the main thread. Previous/next
 * taps post a delayed PAGE_INIT_QUERY that scrolls the pager. Swipes update the page through
 * onPageSelected, and setPageView copies every page change to LastData.singerPageIndex.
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
import com.smart.player.client.pager.adpter.SingerPagerAdapter;
import com.smart.player.client.util.SingerUtil;
import com.smart.player.client.view.FixedSpeedScroller;

import java.lang.reflect.Field;
import java.util.Locale;

@SuppressLint("InflateParams")
public class SingerFragment extends Fragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener{
	
	private View view;
	private Context mContext;
	private TextView titleTxt,prePageTxt,pageTxt,nextPageTxt;
	private EditText pinYinSearchTxt;
	private String spellStr,singerType;
	private RelativeLayout singerTypeLayout;
	private TextView lastSingerTypeTxtView = null;
	/**
	 * pageIndex has no initializer here, so it is 0 unless setSinger sets it; totalPage starts at
	 * 1.
	 */
	private int pageIndex,totalPage = 1;
	private PagerTask pagerTask;
	private SingerUtil singerInstance = SingerUtil.getInstance();
	private ViewPager singerViewPager;
	private SingerPagerAdapter pagerAdapter;
	
	private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case StringUtil.INIT_QUERY: // load page count
				pagerTask = new PagerTask();
				pagerTask.execute();
				break;
			case StringUtil.PAGE_INIT_QUERY: // move pager to pageIndex
				singerViewPager.setCurrentItem(pageIndex - 1, true);
				break;
			default:
				break;
			}
    	}
    };
	
	/**
	 * Must be called before the view is created: initView matches singerType against button tags
	 * and puts spellStr into the search box, and PagerTask splits singerType.
	 */
	public void setSinger(String singerType, String spellStr, int pageIndex) {
		this.singerType = singerType;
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
		view = inflater.inflate(R.layout.singer_fragment, null);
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
		titleTxt.setText(R.string.singer);
		
		singerTypeLayout = (RelativeLayout) view.findViewById(R.id.singer_type_layout);
		// Children 1 through count-2 are the type buttons. The first and last children are
		// skipped, so they get no listener and no highlight changes.
		for(int i = 1; i < singerTypeLayout.getChildCount() - 1; i++){
			TextView txtView = (TextView) singerTypeLayout.getChildAt(i);
			// A button whose tag string equals singerType is highlighted and remembered; every
			// other button has its background cleared, so at most the matching buttons show as
			// selected.
			if(txtView.getTag().toString().equals(singerType)){
				lastSingerTypeTxtView = txtView;
				txtView.setBackgroundResource(R.drawable.words_checked);
			}else{
				txtView.setBackgroundResource(0);
			}
			txtView.setOnClickListener(this);;
		}
		
		pinYinSearchTxt = (EditText) view.findViewById(R.id.pin_yin_search);
		// Set before the watcher is attached, so restoring the spelling does not start a query of
		// its own.
		pinYinSearchTxt.setText(spellStr);
		pinYinSearchTxt.addTextChangedListener(new TextWatcher(){
 					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Each edit uppercases the text with Locale.ENGLISH, resets to page 1 and
						// restarts a 200 ms wait. For example, typing three letters quickly runs a
						// single count query for the final text.
						spellStr = pinYinSearchTxt.getText().toString().toUpperCase(Locale.ENGLISH);
						pageIndex = 1;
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
		
		nextPageTxt = (TextView) view.findViewById(R.id.next_page);
		nextPageTxt.setOnClickListener(this);;
		
		singerViewPager = (ViewPager) view.findViewById(R.id.singer_pager);
		singerViewPager.addOnPageChangeListener(this);
		controlViewPagerSpeed();
	}
	
	private void controlViewPagerSpeed(){
		try {
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			FixedSpeedScroller mScroller = new FixedSpeedScroller(mContext,new AccelerateInterpolator());
			mField.set(singerViewPager, mScroller);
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

	private void setPageView() {
		pageTxt.setText(new StringBuilder().append(pageIndex).append("/").append(totalPage).append("页").toString());
		// Stores the page in a static field every time the label is refreshed, including after
		// swipes and reloads.
		LastData.singerPageIndex = pageIndex;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.pre_page:
			if(pageIndex > 1){
				// The pending scroll is dropped first, so several quick taps end in one scroll to
				// the final page after 200 ms.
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
		default:
			// Clicks with no matching id come from the type buttons. Re-tapping the selected
			// button is ignored, so no reload runs.
			TextView txtView = (TextView) v;
			if(txtView != lastSingerTypeTxtView){
				if(lastSingerTypeTxtView != null){
					lastSingerTypeTxtView.setBackgroundResource(0);
				}
				txtView.setBackgroundResource(R.drawable.words_checked);
				lastSingerTypeTxtView = txtView;
				// The tag becomes the new singerType, so every type button's tag must contain a
				// "/" for PagerTask's split to have a second part.
				singerType = txtView.getTag().toString();
				pageIndex = 1;
				mHandler.removeMessages(StringUtil.INIT_QUERY);
				mHandler.sendEmptyMessageDelayed(StringUtil.INIT_QUERY, 200);
			}
			break;
		}
	}
	
	class PagerTask extends AsyncTask<Void, Void, Integer>{
		@Override
		protected Integer doInBackground(Void... params) {
			
			// singerType is split on "/", and the part after the slash is passed before the part
			// before it. For example, a tag "X/Y" passes "Y" and then "X".
			return singerInstance.getSingerTotal(mContext, spellStr, 
					singerType.split("\\/")[1], singerType.split("\\/")[0]);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The count is stored here on the main thread, where the page buttons also change the
			// page; a page past the new end moves to the last page.
			totalPage = result;
			// Example: on page 6 a new spelling yields 2 pages, so pageIndex drops to 2; a total
			// of 0 drops it to 0.
			if (totalPage < pageIndex) {
				pageIndex = totalPage;
			}
			pagerAdapter = new SingerPagerAdapter(mContext, getChildFragmentManager(), 
					singerType, spellStr, totalPage);
			singerViewPager.setAdapter(pagerAdapter);
			// Skips the scroll when pageIndex is 0, which happens when the total is 0, or when
			// setSinger gave 0 and the total is larger; moving to item -1 is avoided.
			if(pageIndex > 0){
				singerViewPager.setCurrentItem(pageIndex - 1, true);
			}
			setPageView();
		}
	}
}
