/*
 * Shows one page of cloud song results in a grid. setSongInfo stores the query and mirrors most of
 * it into LastData's static fields; onStart runs SongTask, which calls CloundUtil.getCloundInfo
 * off the main thread and binds a CloundAdapter on it. The adapter's download callback becomes a
 * "download_song" broadcast carrying the Clound, and while the view exists a receiver for
 * "screen_fresh" redraws the grid.
 */
package com.smart.player.client.list.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.smart.player.client.R;
import com.smart.player.client.adpter.CloundAdapter;
import com.smart.player.client.been.Clound;
import com.smart.player.client.been.LastData;
import com.smart.player.client.util.CloundUtil;
import com.smart.player.client.util.ReceiverUtil;

import java.lang.reflect.Field;
import java.util.List;

/**
 * <p>
 * Description: 卡拉OK云
 */
@SuppressLint("InflateParams")
public class CloundListFragment extends Fragment implements CloundAdapter.CallBack
{
    private Context mContext;// 上下文引用
    
    private int words;
    
    private int languge;
    
    private String sortType;
    
    private String spellStr;
    
    private int pageIndex;
    
    private String singerName;
    
    private GridView songListView;
    
    private CloundAdapter adapter;
    
    private SongTask songTask;
    
    private CloundUtil cloundInstance;// 云点歌工具类
    
    private ReceiveBroadCast receiveBroadCast;// 广播接收者
    
    public CloundListFragment()
    {
        // The CloundUtil instance is taken at construction and used by every SongTask this
        // fragment runs.
        cloundInstance = CloundUtil.getInstance();
    }
    
    public void setSongInfo(int words, int languge, String spellStr, String singerName, String sortType, int pageIndex)
    {
        // Must be called before onStart, since the query reads only these fields; every value
        // except pageIndex is also written to LastData's static fields, so each call overwrites
        // what the previous one stored there.
        this.words = words;
        this.languge = languge;
        this.spellStr = spellStr;
        this.sortType = sortType;
        this.pageIndex = pageIndex;
        this.singerName = singerName;
        LastData.cloundSingerName = singerName;
        LastData.cloundLanguge = languge;
        LastData.cloundSortType = sortType;
        LastData.cloundSpellStr = spellStr;
        LastData.cloundWords = words;
    }
    
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mContext = context;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        songListView = (GridView)inflater.inflate(R.layout.song_list, null);
        // 动态注册广播
        // Registered while the view exists, so each view teardown unregisters it once.
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("screen_fresh");
        ReceiverUtil.registerReceiver(mContext, receiveBroadCast, filter);
        return songListView;
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        songTask = new SongTask();
        // A new task is created on each onStart because an AsyncTask can execute only once;
        // returning to the fragment therefore queries the page again and replaces the adapter.
        songTask.execute();
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if(songTask != null)
        {
            // A cancelled AsyncTask never reaches onPostExecute, so no adapter is set on a grid
            // whose view is gone; true also interrupts the worker thread if it is running.
            songTask.cancel(true);
        }
        if(receiveBroadCast != null)
        {
            mContext.unregisterReceiver(receiveBroadCast);
        }
    }
    
    @Override
    public void onDetach()
    {
        super.onDetach();
        try
        {
            // Clears Fragment's private mChildFragmentManager by reflection when detaching; if the
            // field is absent or inaccessible the exception is rethrown unchecked and the detach
            // fails.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        }
        catch(NoSuchFieldException e)
        {
            throw new RuntimeException(e);
        }
        catch(IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public void download(Clound mClound)
    {
        sendBroadcast("download_song", mClound);
    }
    
    class SongTask extends AsyncTask<Void, Void, List<Clound>>
    {
        @Override
        protected List<Clound> doInBackground(Void... params)
        {
            List<Clound> cloundList =
                cloundInstance.getCloundInfo(mContext, words, languge, spellStr, singerName, sortType, pageIndex);
            return cloundList;
        }
        
        @Override
        protected void onPostExecute(List<Clound> result)
        {
            super.onPostExecute(result);
            // Runs on the UI thread with whatever list getCloundInfo returned; registering the
            // callback is what routes the adapter's download requests to download above.
            adapter = new CloundAdapter(mContext, result);
            if(adapter != null)
            {
                adapter.addCallBack(CloundListFragment.this);
            }
            songListView.setAdapter(adapter);
        }
    }
    
    private void sendBroadcast(String action, Clound mClound)
    {
        Intent mIntent = new Intent();
        mIntent.setAction(action);
        mIntent.putExtra("object", mClound);
        // getActivity() is non-null only while the fragment is attached, so this must run between
        // onAttach and onDetach; the Clound travels under the "object" extra.
        getActivity().sendBroadcast(mIntent);
    }
    
    class ReceiveBroadCast extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if("screen_fresh".equals(action))
            {
                // Redraws rows from the adapter's current list without querying again; until the
                // first task finishes adapter is null and the broadcast is ignored.
                if(adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
