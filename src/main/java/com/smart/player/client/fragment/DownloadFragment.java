/*
 * Shows the downloaded list as pages in a ViewPager, with previous/next buttons and a page label
 * kept in step. Each reload comes from onStart or from either of two broadcasts and posts
 * INIT_QUERY to mHandler. That message starts a PagerTask, which gets the page count from
 * DownloadUtil in the background and then installs a new DownloadPagerAdapter. Button taps change
 * pageIndex at once and post a delayed PAGE_INIT_QUERY that scrolls the pager, while swipes write
 * pageIndex back through onPageSelected.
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
import com.smart.player.client.pager.adpter.DownloadPagerAdapter;
import com.smart.player.client.util.DownloadUtil;
import com.smart.player.client.util.ReceiverUtil;
import com.smart.player.client.view.FixedSpeedScroller;

import java.lang.reflect.Field;

/**
 * 已下载列表
 */
@SuppressLint("InflateParams")
public class DownloadFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private Context mContext;
    private ReceiveBroadCast receiveBroadCast;
    private TextView titleTxt;
    private TextView prePageTxt;
    private TextView pageTxt;
    private TextView nextPageTxt;
    private ViewPager downloadViewPager;
    private DownloadPagerAdapter pagerAdapter;
    private PagerTask pagerTask;
    /**
     * pageIndex is 1-based against 0-based pager positions and is kept within 1..totalPage, except
     * that it becomes 0 when the count is 0.
     */
    private int totalPage = 1;
    private int pageIndex = 1;
    private View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.download_fragment, null);
        initView();
        // Registered while the view exists, so each view teardown unregisters it once.
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("det_screen_fresh");
        filter.addAction("download_screen_fresh");
        ReceiverUtil.registerReceiver(mContext, receiveBroadCast, filter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start reloads the page count and rebuilds the adapter, so returning to this screen
        // shows the current list.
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
            // Paired with the registration in onCreateView; unlike the cloud screen, a failed
            // unregister here is not caught.
            mContext.unregisterReceiver(receiveBroadCast);
        }
    }

    private void initView() {
        titleTxt = (TextView) getActivity().findViewById(R.id.title);
        // 显示LOGO图片
        Drawable drawable = getResources().getDrawable(R.drawable.download_logo);
        // 该方法不可少，否则看不到图片
        drawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.song_mode_title_drawable_width), (int) getResources().getDimension(R.dimen.song_mode_title_drawable_height));
        titleTxt.setCompoundDrawables(drawable, null, null, null);
        titleTxt.setText(R.string.download);
        // 初始化分页部分
        prePageTxt = (TextView) view.findViewById(R.id.pre_page);
        prePageTxt.setOnClickListener(this);
        pageTxt = (TextView) view.findViewById(R.id.page);
        nextPageTxt = (TextView) view.findViewById(R.id.next_page);
        nextPageTxt.setOnClickListener(this);
        downloadViewPager = (ViewPager) view.findViewById(R.id.song_pager);
        downloadViewPager.addOnPageChangeListener(this);
        // Runs after downloadViewPager is assigned, because the replacement scroller is written
        // into that instance.
        controlViewPagerSpeed();
    }

    // 控制ViewPager切换速率
    private void controlViewPagerSpeed() {
        // Swaps ViewPager's private mScroller for a FixedSpeedScroller with duration 100. Any
        // reflection failure only prints the trace and leaves the default scroller.
        try {
            Field mField;
            mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(mContext, new AccelerateInterpolator());
            mField.set(downloadViewPager, mScroller);
            mScroller.setmDuration(100);
        } catch (Exception e) {
            e.printStackTrace();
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
        // Keeps the label and pageIndex in step when the user swipes instead of tapping.
        pageIndex = position + 1;
        setPageView();
    }
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A new task per INIT_QUERY; pagerTask only remembers the most recent, which is what
            // onDestroyView cancels.
            switch (msg.what) {
            case StringUtil.INIT_QUERY:
                pagerTask = new PagerTask();
                pagerTask.execute();
                break;
            case StringUtil.PAGE_INIT_QUERY:
                // Applies the pageIndex already set by the buttons, with animation. Removing the
                // pending message before each tap means rapid taps scroll once to the final page.
                downloadViewPager.setCurrentItem(pageIndex - 1, true);
                break;
            }
        }
    };
    /**
     * Singleton fetched at construction and queried by each PagerTask.
     */
    private DownloadUtil downloadInstance = DownloadUtil.getInstance();

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.pre_page:
            // Nothing happens on page 1. Otherwise the label shows the new page immediately and
            // the pager follows after 200 ms.
            if (pageIndex > 1) {
                mHandler.removeMessages(StringUtil.PAGE_INIT_QUERY);
                pageIndex--;
                setPageView();
                mHandler.sendEmptyMessageDelayed(StringUtil.PAGE_INIT_QUERY, 200);
            }
            break;
        case R.id.next_page:
            // Stops at totalPage. For example, at page 4 of 4 a tap does nothing.
            if (pageIndex < totalPage) {
                mHandler.removeMessages(StringUtil.PAGE_INIT_QUERY);
                pageIndex++;
                setPageView();
                mHandler.sendEmptyMessageDelayed(StringUtil.PAGE_INIT_QUERY, 200);
            }
            break;
        }
    }

    private void setPageView() {
        // For example, page 2 of 7 shows "2/7页"; with no pages it shows "0/0页".
        pageTxt.setText(new StringBuilder().append(pageIndex).append("/").append(totalPage).append("页").toString());
    }

    class PagerTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs off the main thread, so it only fetches the count.
            return downloadInstance.getDownloadTotalPage();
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
            // Rebuilt on every reload so the pager's page count matches the fresh totalPage.
            pagerAdapter = new DownloadPagerAdapter(mContext, getChildFragmentManager(), totalPage);
            downloadViewPager.setAdapter(pagerAdapter);
            // With no pages pageIndex is 0, so no item is selected; otherwise the pager jumps
            // without animation to the kept page.
            if (pageIndex > 0) {
                downloadViewPager.setCurrentItem(pageIndex-1,false);
            }
            setPageView();
        }
    }
    class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 接收到广播时，刷新列表
            String action = intent.getAction();
            // Both actions trigger the same immediate reload; the current page is kept and clamped
            // in onPostExecute if the list shrank.
            if ("download_screen_fresh".equals(action)) {
                mHandler.sendEmptyMessage(StringUtil.INIT_QUERY);
            } else if ("det_screen_fresh".equals(action)) {
                mHandler.sendEmptyMessage(StringUtil.INIT_QUERY);
            }
        }
    }
}
