/*
 * Shows one page of songs for a language type in a grid. setSongInfo stores the query and mirrors
 * the type, word count and spell filter into LastData; onStart runs SongTask, which fetches songs
 * from SongUtil off the main thread and binds a SongAdapter. The adapter's callbacks either open a
 * SingerDetailFragment for the song's singer through the screen service or broadcast
 * "priority_song" or "point_song" with the Song, and while the view exists a "screen_fresh"
 * receiver redraws the grid.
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
import com.smart.player.client.adpter.SongAdapter;
import com.smart.player.client.been.LastData;
import com.smart.player.client.been.Singer;
import com.smart.player.client.been.Song;
import com.smart.player.client.been.Type;
import com.smart.player.client.fragment.SingerDetailFragment;
import com.smart.player.client.myinterface.IScreenService;
import com.smart.player.client.myinterface.impl.SongServiceManager;
import com.smart.player.client.util.ReceiverUtil;
import com.smart.player.client.util.SongUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

/**
 * <p>
 * Description: 语种歌曲
 */
@SuppressLint("InflateParams")
public class LanguageListFragment extends Fragment implements SongAdapter.CallBack
{
    private Context mContext;// 上下文引用
    
    private int words;
    
    private Type mType;
    
    private String spellStr = "";
    
    private int pageIndex;
    
    private GridView songListView;
    
    private SongAdapter adapter;
    
    private SongTask songTask;
    
    private SongUtil songInstance;// 点歌工具类
    
    private final IScreenService screenService=SongServiceManager.getScreenService();
    
    private ReceiveBroadCast receiveBroadCast;// 广播接收者
    
    public LanguageListFragment()
    {
        songInstance = SongUtil.getInstance();
    }
    
    /**
     * Must be called before onStart: mType is dereferenced in SongTask, so a null Type ends the
     * background query with NullPointerException; all values but pageIndex also overwrite the
     * previous call's entries in LastData.
     */
    public void setSongInfo(int words, Type mType, String spellStr, int pageIndex)
    {
        this.words = words;
        this.mType = mType;
        this.spellStr = spellStr;
        this.pageIndex = pageIndex;
        LastData.langaugeType = mType;
        LastData.languageWords = words;
        LastData.languageSpellStr = spellStr;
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
        // A new task each start, since an AsyncTask executes only once; coming back to the
        // fragment reloads the page.
        songTask.execute();
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if(songTask != null)
        {
            // A cancelled task never reaches onPostExecute, so no adapter is set after the view is
            // gone.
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
            // Clears Fragment's private mChildFragmentManager by reflection; a missing or
            // inaccessible field is rethrown unchecked.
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
    public void checked(Song mSong)
    {
        // Opens the singer page for this song's singer; the Singer carries only the name copied
        // from the song.
        SingerDetailFragment fragment =new SingerDetailFragment();
        Singer mSinger=new Singer();
        mSinger.setSingerName(mSong.getSinger());
        fragment.setSinger(mSinger, 0, "", 1);
        this.screenService.show(fragment);
    }
    
    @Override
    public void priority(Song mSong)
    {
        // priority and demand differ only in the broadcast action; both send the whole Song.
        sendBroadcast("priority_song", mSong);
    }
    
    @Override
    public void demand(Song mSong)
    {
        sendBroadcast("point_song", mSong);
    }
    
    class SongTask extends AsyncTask<Void, Void, List<Song>>
    {
        @Override
        protected List<Song> doInBackground(Void... params)
        {
            List<Song> songList =
                songInstance.getSongInfo(mContext, words, Integer.valueOf(mType.typeId), "", "", spellStr, pageIndex);
            return songList;
        }
        
        @Override
        protected void onPostExecute(List<Song> result)
        {
            super.onPostExecute(result);
            adapter = new SongAdapter(mContext, result, 1);
            if(adapter != null)
            {
                // Registering the callback is what routes checked, priority and demand from the
                // adapter back to this fragment.
                adapter.addCallBack(LanguageListFragment.this);
            }
            songListView.setAdapter(adapter);
        }
    }
    
    private void sendBroadcast(String action, Serializable obj)
    {
        Intent mIntent = new Intent();
        mIntent.setAction(action);
        mIntent.putExtra("object", obj);
        // getActivity() must be non-null, so this only works while attached; the value goes under
        // the "object" extra as a Serializable.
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
                // Redraws rows from the current list without a new query; before the first task
                // finishes adapter is null and nothing happens.
                if(adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
