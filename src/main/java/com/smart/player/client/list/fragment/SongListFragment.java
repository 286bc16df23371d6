/*
 * Loads one page of songs into a grid and lets the user open a song's singer or request the song.
 * setSongInfo must run before onStart, because onStart starts a SongTask that reads the query
 * fields on a worker thread and gives the result to a SongAdapter on the UI thread. The adapter
 * calls back into checked, priority and demand. A "screen_fresh" receiver, live from onCreateView
 * to onDestroyView, redraws the rows already loaded.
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
import com.smart.player.client.fragment.SingerDetailFragment;
import com.smart.player.client.myinterface.IScreenService;
import com.smart.player.client.myinterface.impl.SongServiceManager;
import com.smart.player.client.util.ReceiverUtil;
import com.smart.player.client.util.SongUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

@SuppressLint("InflateParams")
public class SongListFragment extends Fragment implements SongAdapter.CallBack {
	
	private GridView songListView;
	private SongUtil songInstance = SongUtil.getInstance();
	private SongAdapter adapter;
	private Context mContext;
	private ReceiveBroadCast receiveBroadCast;
	private final IScreenService screenService = SongServiceManager.getScreenService();
	/**
	 * Query values passed to SongUtil.getSongInfo by SongTask; they are set here on the UI thread
	 * and read later on the worker thread.
	 */
	private int words;
	private String spellStr;
	private int pageIndex;
	private SongTask songTask;
	
	/**
	 * Besides storing the query, it copies words and spellStr into LastData, where
	 * SongScreenService.goBack reads them back when it rebuilds a SongNameFragment.
	 */
	public void setSongInfo(int words, String spellStr, int pageIndex) {
		this.words = words;
		this.spellStr = spellStr;
		this.pageIndex = pageIndex;
		LastData.songNameWords       = words;
		LastData.songNameSpellStr    = spellStr;
	}
	
	@Override
	public void onAttach(Context con) {
		super.onAttach(con);
		// Set only here, and used by SongTask and by receiver registration and unregistration, so
		// none of these may run before attach.
		mContext = con;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
		
		// Inflated without a parent, so the GridView itself is the fragment's view and the later
		// target of setAdapter.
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
		// A new task starts on every start, so each return to the started state reloads the page;
		// the handle is kept so onDestroyView can cancel the latest one.
		songTask = new SongTask();
		songTask.execute();
	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        if (songTask != null) {
        	// Once the task is cancelled, AsyncTask does not call onPostExecute, which would
        	// otherwise call setAdapter on the GridView of a destroyed view.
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
			// Uses reflection to clear the support Fragment's private child-manager field, so this
			// instance keeps no child FragmentManager after detach; a missing or inaccessible
			// field is rethrown unchecked and aborts the detach.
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
			
			List<Song> songList = songInstance.getSongInfo(mContext, words, 0, "",
					"", spellStr, pageIndex);
			return songList;
		}

		@Override
		protected void onPostExecute(List<Song> result) {
			super.onPostExecute(result);
			// Each load builds a new adapter instead of updating the old one, and registers this
			// fragment as its callback so taps reach checked, priority and demand.
			adapter = new SongAdapter(mContext, result, 1);
			if (adapter != null) {
				adapter.addCallBack(SongListFragment.this);
			}
			songListView.setAdapter(adapter);
		}
	}
	
	@Override
    public void checked(Song mSong) {
        
        // Only the singer name is carried over from the song; show puts the detail screen in the
        // centre area and pushes its name onto the song-mode history.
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
     * Both kinds of request go out as broadcasts carrying the song as the "object" extra;
     * getActivity() is used, so this must only run while attached.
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
            // Only redraws rows from the list already loaded and does not re-run SongTask; before
            // the first load finishes, adapter is null and the event is dropped.
            if ("screen_fresh".equals(action)) {
                //刷新适配器
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
