/*
 * Fills a ViewPager with SingerDetailListFragment pages for one Singer. Each page is given the
 * words value, the Singer, spellStr and a page number starting at 1. The adapter keeps these
 * values unchanged for its whole life, so the page count and filters stay as they were passed to
 * the constructor.
 */
package com.smart.player.client.pager.adpter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.smart.player.client.been.Singer;
import com.smart.player.client.list.fragment.SingerDetailListFragment;

public class SingerDetailPagerAdapter extends FragmentStatePagerAdapter{

	private final static String TAG="SongPagerAdapter";
	private int totalPage;
	private SingerDetailListFragment listFragment;
	private int words;
	private String spellStr;
	/**
	 * The same Singer reference goes to every page.
	 */
	private Singer mSinger;
	
	public SingerDetailPagerAdapter(Context context,FragmentManager fm,
			int words,Singer singer, String spellStr,int totalPage) {
		
		super(fm);
		this.words=words;
		this.mSinger=singer;
		this.spellStr=spellStr;
		this.totalPage=totalPage;
	}

	@Override
	public Fragment getItem(int position) {
		
		lodg("[getItem]......position===>"+position);
		listFragment=new SingerDetailListFragment();
		// The pager index is shifted by one, so position 1 here means page 2.
		listFragment.setSongInfo(words,mSinger,spellStr,position+1);
		return listFragment;
	}

	@Override
	public int getCount() {
		return totalPage;
	}
	
	@Override
    public int getItemPosition(Object object) {
		
    	// POSITION_NONE makes notifyDataSetChanged rebuild all pages through getItem.
    	return POSITION_NONE;
    }

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			super.destroyItem(container, position, object);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		
        
	}
	
	private void lodg(String msg){
		
		Log.d(TAG, msg);
	}

}
