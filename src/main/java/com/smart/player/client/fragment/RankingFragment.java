/*
 * Shows ranked songs as pages in a ViewPager, with a "page/total" label and previous/next buttons.
 * Each onStart posts INIT_QUERY to the main-thread handler, which starts a PagerTask; the task
 * fetches the page count in the background and then builds a new adapter sized to that count.
 * Button taps change pageIndex and the label at once, then post a delayed PAGE_INIT_QUERY that
 * scrolls the pager. Swipes write back into pageIndex through onPageSelected. pageIndex and
 * totalPage are read and written only on the main thread.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.smart.player.client.R;
import com.smart.player.client.been.StringUtil;
import com.smart.player.client.pager.adpter.RankingPagerAdapter;
import com.smart.player.client.util.RankingUtil;
import com.smart.player.client.view.FixedSpeedScroller;

import java.lang.reflect.Field;

@SuppressLint("InflateParams")
public class RankingFragment extends Fragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener{
	
	private View view;
	private Context mContext;
	private PagerTask pagerTask;
	private ViewPager songViewPager;
	private RankingPagerAdapter pagerAdapter;
	/**
	 * pageIndex is 1-based while pager items are 0-based, so page 3 is item 2; both start at 1, so
	 * the label reads "1/1页" until a count arrives.
	 */
	private int totalPage = 1,pageIndex = 1;
	private TextView titleTxt,pageTxt,prePageTxt,nextPageTxt;
	private RankingUtil rankingInstance = RankingUtil.getInstance();

	/**
	 * Runs on the main thread. INIT_QUERY starts a page-count load; PAGE_INIT_QUERY scrolls the
	 * pager to the page in pageIndex.
	 */
	private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case StringUtil.INIT_QUERY: // load page count
				pagerTask = new PagerTask();
				pagerTask.execute();
				break;
			case StringUtil.PAGE_INIT_QUERY: // move pager to pageIndex
				// Scrolls to the 1-based page minus one, e.g. pageIndex 4 selects item 3. This
				// also fires onPageSelected, which writes back the same pageIndex.
				songViewPager.setCurrentItem(pageIndex - 1, true);
				break;
			default:
				break;
			}
    	}
    };
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent drops any layout params the root would take from a
		// container; the class-level SuppressLint covers this.
		view = inflater.inflate(R.layout.ranking_fragment, null);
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
		// The title view lives in the host activity's layout, not in this fragment's view, so it
		// is looked up through the activity.
		titleTxt = (TextView) getActivity().findViewById(R.id.title);
		
		Drawable drawable = getResources().getDrawable(R.drawable.ranking_logo);     
        // setCompoundDrawables draws a drawable at its own bounds, so the bounds must be set first
        // or the logo is not shown at the intended size.
        drawable.setBounds(0, 0, (int)getResources().getDimension(R.dimen.song_mode_title_drawable_width), 
                (int)getResources().getDimension(R.dimen.song_mode_title_drawable_height));     
		titleTxt.setCompoundDrawables(drawable, null, null, null);
		titleTxt.setText(R.string.ranking);
		
		prePageTxt = (TextView) view.findViewById(R.id.pre_page);
		prePageTxt.setOnClickListener(this);;
		pageTxt = (TextView) view.findViewById(R.id.page);
		nextPageTxt = (TextView) view.findViewById(R.id.next_page);
		nextPageTxt.setOnClickListener(this);;
		
		songViewPager = (ViewPager) view.findViewById(R.id.song_pager);
		songViewPager.addOnPageChangeListener(this);
		controlViewPagerSpeed();
	}
	
	/**
	 * Uses reflection to put a FixedSpeedScroller into ViewPager's private mScroller field with a
	 * 100 ms duration, so page changes animate quickly. It needs mContext from onAttach and
	 * songViewPager already assigned. Any failure is caught and printed, and the pager keeps its
	 * default scroller.
	 */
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
		// Keeps pageIndex in step when the user swipes instead of tapping the buttons.
		pageIndex = position + 1;
		setPageView();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.pre_page:
			if(pageIndex > 1){
				// Dropping the pending scroll makes fast taps collapse into one. For example, two
				// taps within 200 ms from page 5 show "4/…" and then "3/…" at once, but the pager
				// scrolls only once, straight to item 2.
				mHandler.removeMessages(StringUtil.PAGE_INIT_QUERY);
				pageIndex--;
				setPageView();
				mHandler.sendEmptyMessageDelayed(StringUtil.PAGE_INIT_QUERY, 200);
			}
			break;
		case R.id.next_page:
			// The upper bound is the count from the last finished PagerTask, so next does nothing
			// until that count exceeds the current page.
			if(pageIndex < totalPage){
				mHandler.removeMessages(StringUtil.PAGE_INIT_QUERY);
				pageIndex++;
				setPageView();
				mHandler.sendEmptyMessageDelayed(StringUtil.PAGE_INIT_QUERY, 200);
			}
			break;
		default:
			break;
		}
	}

	private void setPageView() {
		// Builds a label such as "3/10页" from the current page and the total.
		pageTxt.setText(new StringBuilder().append(pageIndex).append("/").append(totalPage).append("页").toString());
	}
	
	class PagerTask extends AsyncTask<Void, Void, Integer>{
		@Override
		protected Integer doInBackground(Void... params) {
			
			// Runs off the main thread, so it only fetches the count.
			return rankingInstance.getSongTotalPage(mContext);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The count is stored here on the main thread, where the page buttons also change the
			// page; a page past the new end moves to the last page.
			totalPage = result;
			// Only the upper end is clamped. For example, pageIndex 5 with a new total of 3
			// becomes 3, and a total of 0 makes it 0.
			if (totalPage < pageIndex) {
				pageIndex = totalPage;
			}
			pagerAdapter = new RankingPagerAdapter(mContext, getChildFragmentManager(), totalPage);
			songViewPager.setAdapter(pagerAdapter);
			// The new adapter starts at its first item; the pager returns to the kept page.
			if (pageIndex > 0) {
				songViewPager.setCurrentItem(pageIndex - 1, false);
			}
			setPageView();
		}
	}
}
