/*
 * Loads one page of songs for a chosen Type into a grid and lets the user open a song's singer or
 * request the song. setSongInfo must run before onStart, because onStart starts a SongTask that
 * reads words, mType, spellStr and pageIndex on a worker thread and gives the result to a
 * SongAdapter on the UI thread. That adapter calls back into checked, priority and demand. A
 * "screen_fresh" receiver, registered in onCreateView and removed in onDestroyView, redraws the
 * rows already loaded.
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

@SuppressLint("InflateParams")
public class SortListFragment extends Fragment implements SongAdapter.CallBack {
	
	private GridView songListView;
	private SongUtil songInstance = SongUtil.getInstance();
	private SongAdapter adapter;
	private Context mContext;
	private ReceiveBroadCast receiveBroadCast;
	private final IScreenService screenService = SongServiceManager.getScreenService();
	private int words;
	/**
	 * Its typeId is the one value that sets this query apart from the plain song-name list; it is
	 * dereferenced on the worker thread, so it must be set before onStart.
	 */
	private Type mType;
	private String spellStr;
	private int pageIndex;
	private SongTask songTask;
	
	/**
	 * Apart from pageIndex, the query is also copied into LastData.sortType, sortWords and
	 * sortSpellStr, the same fields SongScreenService.goBack passes to a rebuilt
	 * SortDetailFragment.
	 */
	public void setSongInfo(int words, Type mType, String spellStr, int pageIndex) {
		
	    this.words     = words;
		this.mType     = mType;
		this.spellStr  = spellStr;
		this.pageIndex = pageIndex;
		LastData.sortType       = mType;
		LastData.sortWords      = words;
		LastData.sortSpellStr   = spellStr;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The only place the Context is set; SongTask and receiver registration and unregistration
		// rely on it, so they must come after attach.
		mContext = context;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
		
		// Inflated without a parent, so the GridView is returned as the whole view and later
		// receives the adapter.
		songListView = (GridView)inflater.inflate(R.layout.song_list, null);		
        // Registered while the view exists, so each view teardown unregisters it once.
		receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("screen_fresh");
        ReceiverUtil.registerReceiver(mContext, receiveBroadCast, filter);
        return songListView;
    }
	
	@Override
	public void onStart() {
		super.onStart();
		// Each start runs a fresh query; the latest task is kept so onDestroyView can cancel it.
		songTask = new SongTask();
		songTask.execute();
	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        if (songTask != null) {
        	// After cancel, AsyncTask skips onPostExecute, so a late result cannot reach the
        	// GridView of a destroyed view.
        	songTask.cancel(true);
        }
        if (receiveBroadCast != null) {
            mContext.unregisterReceiver(receiveBroadCast);
        }
    }
	
	@Override
	public void onDetach() {
		super.onDetach();
		Field childFragmentManager;
		try {
			childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			// Reflection clears the support Fragment's private child-manager field once detached;
			// if the field cannot be found or set, the error is rethrown unchecked.
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
	}
	
	class SongTask extends AsyncTask<Void, Void, List<Song>> {

		@Override
		protected List<Song> doInBackground(Void... arg0) {
			
			List<Song> songList = songInstance.getSongInfo(mContext, words, 0, mType.typeId,
					"", spellStr, pageIndex);
			return songList;
		}

		@Override
		protected void onPostExecute(List<Song> result) {
			super.onPostExecute(result);
			// A new adapter replaces any earlier one on every load, and this fragment becomes its
			// callback for singer, priority and demand taps.
			adapter = new SongAdapter(mContext, result, 1);
			if (adapter != null) {
				adapter.addCallBack(SortListFragment.this);
			}
			songListView.setAdapter(adapter);
		}
	}
	
	@Override
    public void checked(Song mSong) {
        
        // The new detail screen gets only the song's singer name; show also pushes its name onto
        // the song-mode history.
        SingerDetailFragment fragment = new SingerDetailFragment();
        Singer mSinger = new Singer();
        mSinger.setSingerName(mSong.getSinger());
        fragment.setSinger(mSinger, 0, "",1);
        screenService.show(fragment);
    }
    
    @Override  
    public void priority(Song mSong) {
        
        sendBroadcast("priority_song", mSong);
    }
    
    @Override
    public void demand(Song mSong) {
        
        sendBroadcast("point_song", mSong);
    }
    
    /**
     * Request actions are broadcast with the song as the "object" extra; getActivity() must be
     * non-null, so this only works while attached.
     */
    private void sendBroadcast(String action, Serializable obj) {
        
        Intent mIntent = new Intent();
        mIntent.setAction(action);
        mIntent.putExtra("object", obj);
        getActivity().sendBroadcast(mIntent);   
    } 
	
	class ReceiveBroadCast extends BroadcastReceiver {  
        
        @Override  
        public void onReceive(Context context, Intent intent) {
            
            String action = intent.getAction();
            // Refreshes rows from the current list without reloading; if no load has finished yet,
            // adapter is null and nothing happens.
            if ("screen_fresh".equals(action)) {
                //刷新适配器
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
