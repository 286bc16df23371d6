/*
 * Shows a paged list whose page count comes from CloundUtil, filtered by a selected button in
 * wordsLayout, a pinyin-initials box, and language, singer and sort values fixed by setSearch.
 * Previous/next buttons and swipes on the ViewPager are kept in step. Every reload goes through
 * mHandler's INIT_QUERY message: it starts a PagerTask that fetches the count off the main thread
 * and then installs a fresh adapter. Page moves go through PAGE_INIT_QUERY. Filter changes and
 * page taps are debounced by 200 ms on that handler. pageIndex (1-based) and totalPage are shared
 * by the task, the buttons and the pager callback.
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
import com.smart.player.client.pager.adpter.CloundPagerAdapter;
import com.smart.player.client.util.CloundUtil;
import com.smart.player.client.util.ReceiverUtil;
import com.smart.player.client.view.FixedSpeedScroller;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * 云端下载界面
 */
@SuppressLint("InflateParams")
public class CloundFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private Context mContext;
    private ReceiveBroadCast receiveBroadCast;
    private TextView titleTxt;
    private RelativeLayout wordsLayout;
    private EditText pinYinSearchTxt;
    private TextView prePageTxt;
    private TextView pageTxt;
    private TextView nextPageTxt;
    private ViewPager cloundViewPager;
    private CloundPagerAdapter pagerAdapter;
    private PagerTask pagerTask;
    /**
     * Tag value of the selected button in wordsLayout; passed with language, spellStr, singerName
     * and sortType to both CloundUtil and CloundPagerAdapter.
     */
    private int words;
    private int language;
    /**
     * Must be non-null before initView runs, since equals is called on it; once the user types it
     * holds the box text upper-cased.
     */
    private String spellStr;
    private String sortType;
    private String singerName;
    /**
     * The currently highlighted word button; onClick clears its background when another is picked.
     */
    private TextView lastWordsTxtView = null;
    /**
     * pageIndex counts from 1, while ViewPager positions count from 0; it stays within
     * 1..totalPage except when totalPage is 0.
     */
    private int totalPage = 1;
    private int pageIndex = 1;
    // 设置搜索条件
    public void setSearch(int words, int language, String spellStr, String singerName, String sortType, int pageIndex) {
        // Only stores values and starts no query, so it must be called before the view is created;
        // onStart's INIT_QUERY then loads with these values.
        this.words = words;
        this.language = language;
        this.spellStr = spellStr;
        this.sortType = sortType;
        this.pageIndex = pageIndex;
        this.singerName = singerName;
    }
    private View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.clound_fragment, null);
        initView();
        // Registered while the view exists, so each view teardown unregisters it once.
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("det_clound_fresh");
        ReceiverUtil.registerReceiver(mContext, receiveBroadCast, filter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start triggers a full reload of the page count and adapter through INIT_QUERY.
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
        try {
            if (receiveBroadCast != null) {
                // Paired with the registration in onCreateView; a failed unregister is ignored.
                mContext.unregisterReceiver(receiveBroadCast);
            }
        } catch (Exception e) {
        }
    }

    private void initView() {
        titleTxt = (TextView) getActivity().findViewById(R.id.title);
        // 显示LOGO图片
        Drawable drawable = getResources().getDrawable(R.drawable.clound_logo);
        // 该方法不可少，否则看不到图片
        drawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.song_mode_title_drawable_width), (int) getResources().getDimension(R.dimen.song_mode_title_drawable_height));
        titleTxt.setCompoundDrawables(drawable, null, null, null);
        titleTxt.setText(R.string.clound);
        // 初始化搜索部分
        wordsLayout = (RelativeLayout) view.findViewById(R.id.words_layout);
        // Skips the first and last children of wordsLayout. Every child in between must be a
        // TextView with a numeric tag, and one tag must equal words, because lastWordsTxtView is
        // dereferenced right after the loop.
        for (int i = 1; i < wordsLayout.getChildCount() - 1; i++) {
            TextView txtView = (TextView) wordsLayout.getChildAt(i);
            if (Integer.valueOf(txtView.getTag().toString()) == words) {
                lastWordsTxtView = txtView;
            }
            txtView.setOnClickListener(this);
        }
        // 标记上次选中的
        lastWordsTxtView.setBackgroundResource(R.drawable.words_checked);
        pinYinSearchTxt = (EditText) view.findViewById(R.id.pin_yin_search);
        // 有拼音首字母时填入搜索框
        if (!spellStr.equals("")) {
            pinYinSearchTxt.setText(spellStr);
            pinYinSearchTxt.setSelection(spellStr.length());
        }
        // The listener is attached after the initial setText, so pre-filling the box does not
        // queue a second reload on top of onStart's.
        pinYinSearchTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing "a" then "b" within 200 ms removes the first pending INIT_QUERY, so one
                // query runs with spellStr "AB" from page 1. Locale.ENGLISH keeps upper-casing
                // independent of the device language.
                spellStr = pinYinSearchTxt.getText().toString().toUpperCase(Locale.ENGLISH);
                pageIndex = 1;
                mHandler.removeMessages(StringUtil.INIT_QUERY);
                mHandler.sendEmptyMessageDelayed(StringUtil.INIT_QUERY, 200);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // 初始化分页部分
        prePageTxt = (TextView) view.findViewById(R.id.pre_page);
        prePageTxt.setOnClickListener(this);
        pageTxt = (TextView) view.findViewById(R.id.page);
        nextPageTxt = (TextView) view.findViewById(R.id.next_page);
        nextPageTxt.setOnClickListener(this);
        // 添加监听
        cloundViewPager = (ViewPager) view.findViewById(R.id.song_pager);
        cloundViewPager.addOnPageChangeListener(this);
        // Must run after cloundViewPager is found, since the new scroller is written into that
        // pager instance.
        controlViewPagerSpeed();
    }

    // 控制ViewPager切换速率
    private void controlViewPagerSpeed() {
        // Replaces ViewPager's private mScroller field with a FixedSpeedScroller set to duration
        // 100. If the field lookup or write throws, the trace is printed and the pager keeps its
        // own scroller.
        try {
            Field mField;
            mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(mContext, new AccelerateInterpolator());
            mField.set(cloundViewPager, mScroller);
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
        // Converts the 0-based pager position back to pageIndex, so swipes and button taps update
        // the same label.
        pageIndex = position + 1;
        setPageView();
    }
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each INIT_QUERY builds a new PagerTask; only the latest one is kept in pagerTask,
            // and that is the one onDestroyView cancels.
            switch (msg.what) {
            case StringUtil.INIT_QUERY:
                pagerTask = new PagerTask();
                pagerTask.execute();
                break;
            case StringUtil.PAGE_INIT_QUERY:
                // Scrolls with animation to the page the buttons already set; because taps are
                // coalesced, several quick taps end in one scroll.
                cloundViewPager.setCurrentItem(pageIndex - 1, true);
                break;
            }
        }
    };
    /**
     * Taken once when the fragment is constructed and used by every PagerTask.
     */
    private CloundUtil cloundInstance = CloundUtil.getInstance();

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.pre_page:
            // Bounded to 1..totalPage. The label changes at once, while the pager moves 200 ms
            // later. For example, three quick next taps from page 2 of 5 give pageIndex 5 and a
            // single scroll to position 4.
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
        // Any other clicked view is one of the word buttons, the only other views given this
        // listener. Tapping the already selected button changes nothing.
        default:
            TextView txtView = (TextView) v;
            if (txtView != lastWordsTxtView) {
                if (lastWordsTxtView != null) {
                    lastWordsTxtView.setBackgroundResource(0);
                }
                txtView.setBackgroundResource(R.drawable.words_checked);
                lastWordsTxtView = txtView;
                words = Integer.valueOf(txtView.getTag().toString());
                // 恢复分页
                pageIndex = 1;
                mHandler.removeMessages(StringUtil.INIT_QUERY);
                mHandler.sendEmptyMessageDelayed(StringUtil.INIT_QUERY, 200);
            }
            break;
        }
    }

    private void setPageView() {
        // Also records the page in the static LastData.cloundPageIndex, so the last viewed page
        // stays readable outside this fragment; the label reads like "3/12页".
        LastData.cloundPageIndex = pageIndex;
        pageTxt.setText(new StringBuilder().append(pageIndex).append("/").append(totalPage).append("页").toString());
    }

    class PagerTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs off the main thread, so it only fetches the count. With totalPage 0 the page
            // becomes 0, which onPostExecute skips.
            return cloundInstance.getCloundTotalPage(mContext, words, language, spellStr, singerName, sortType);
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
            // A new adapter is built on every reload and reads the filter fields as they stand
            // when the task finishes. Its page count is the freshly fetched totalPage.
            pagerAdapter = new CloundPagerAdapter(mContext, getChildFragmentManager(), words, language, spellStr, singerName, sortType, totalPage);
            cloundViewPager.setAdapter(pagerAdapter);
            if (pageIndex > 0) {
                cloundViewPager.setCurrentItem(pageIndex-1,false);
            }
            setPageView();
        }
    }
    class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 接收到广播时，刷新列表
            String action = intent.getAction();
            // Reloads immediately with no debounce and keeps the current pageIndex, which
            // onPostExecute clamps if the new count is smaller.
            if ("det_clound_fresh".equals(action)) {
                mHandler.sendEmptyMessage(StringUtil.INIT_QUERY);
            }
        }
    }
}
