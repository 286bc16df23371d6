/*
 * Pages SongListFragment results through a ViewPager. It builds a new fragment for each position,
 * using the constructor's words and spellStr plus a page number that starts at 1. totalPage, fixed
 * at construction, is the page count.
 */
package com.smart.player.client.pager.adpter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.smart.player.client.list.fragment.SongListFragment;

public class SongPagerAdapter extends FragmentStatePagerAdapter{

	private final static String TAG="SongPagerAdapter";
	private int totalPage;
	private SongListFragment listFragment;
	private int words;
	private String spellStr;
	
	public SongPagerAdapter(Context context,FragmentManager fm,
			int words, String spellStr,int totalPage) {
		
		super(fm);
		this.words=words;
		this.spellStr=spellStr;
		this.totalPage=totalPage;
	}

	@Override
	public Fragment getItem(int position) {
		
		lodg("[getItem]......position===>"+position);
		listFragment=new SongListFragment();
		// The page number is position + 1, so position 0 loads page 1.
		listFragment.setSongInfo(words,spellStr,position+1);
		return listFragment;
	}

	@Override
	public int getCount() {
		return totalPage;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
		try {
			// Teardown runs through FragmentStatePagerAdapter, which saves the fragment's state so
			// a revisited page can restore it; an IllegalStateException from it is only printed.
			super.destroyItem(container, position, object);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		
        
	}
	
	@Override
    public int getItemPosition(Object object) {
		
    	// With POSITION_NONE, each notifyDataSetChanged re-creates all pages.
    	return POSITION_NONE;
    }
	
	private void lodg(String msg){
		
		Log.d(TAG, msg);
	}

}
