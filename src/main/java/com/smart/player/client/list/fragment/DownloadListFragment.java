/*
 * Shows one page of the download queue in a grid. setSongInfo picks the page, onStart runs
 * SongTask to fetch that page from DownloadUtil off the main thread and binds a DownloadAdapter to
 * it, and the adapter's delete and move-to-top callbacks become "det_download" and "top_download"
 * broadcasts carrying the Download.
 */
package com.smart.player.client.list.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.smart.player.client.R;
import com.smart.player.client.adpter.DownloadAdapter;
import com.smart.player.client.been.Download;
import com.smart.player.client.util.DownloadUtil;

import java.lang.reflect.Field;

/**
 * <p>
 * Description: 下载列表Fragment
 */
@SuppressLint("InflateParams")
public class DownloadListFragment extends Fragment implements DownloadAdapter.CallBack
{
    private Context mContext;// 上下文引用
    
    private int pageIndex;
    
    private GridView songListView;
    
    private DownloadAdapter adapter;
    
    private SongTask songTask;
    
    private DownloadUtil downloadInstance;// 下载管理工具类
    
    public DownloadListFragment()
    {
        downloadInstance = DownloadUtil.getInstance();
    }
    
    /**
     * Must be called before onStart; pageIndex is the only input to the page query.
     */
    public void setSongInfo(int pageIndex)
    {
        this.pageIndex = pageIndex;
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
        return songListView;
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        songTask = new SongTask();
        // A fresh task on each onStart, because an AsyncTask runs only once; each return to the
        // fragment reloads the page.
        songTask.execute();
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if(songTask != null)
        {
            // A cancelled task skips onPostExecute, so the adapter is never set on a destroyed
            // view.
            songTask.cancel(true);
        }
    }
    
    @Override
    public void onDetach()
    {
        super.onDetach();
        try
        {
            // Clears Fragment's private mChildFragmentManager by reflection; a missing or
            // inaccessible field is rethrown unchecked and fails the detach.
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
    public void det(Download mDownload)
    {
        sendBroadcast("det_download", mDownload);
    }
    
    @Override
    public void top(Download mDownload)
    {
        sendBroadcast("top_download", mDownload);
    }
    
    class SongTask extends AsyncTask<Void, Void, Object[]>
    {
        @Override
        protected Object[] doInBackground(Void... params)
        {
            // The array's layout is defined by DownloadUtil and read as-is by DownloadAdapter;
            // this class never looks inside it.
            Object[] objects = downloadInstance.getCurrentPagerContent(pageIndex);
            return objects;
        }
        
        @Override
        protected void onPostExecute(Object[] result)
        {
            super.onPostExecute(result);
            adapter = new DownloadAdapter(mContext, result);
            if(adapter != null)
            {
                adapter.addCallBack(DownloadListFragment.this);
            }
            songListView.setAdapter(adapter);
        }
    }
    
    private void sendBroadcast(String action, Download mDownload)
    {
        Intent mIntent = new Intent();
        mIntent.setAction(action);
        mIntent.putExtra("object", mDownload);
        // Sent through the context saved in onAttach, with the Download under the "object" extra.
        mContext.sendBroadcast(mIntent);
    }
}
