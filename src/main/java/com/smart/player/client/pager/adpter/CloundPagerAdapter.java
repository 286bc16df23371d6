/*
 * Supplies a ViewPager with CloundListFragment pages, one per position, up to the page count given
 * at construction. Every page gets the same words, language, spellStr, singerName and sortType
 * values captured by the constructor, and only the page number differs between them. Errors while
 * tearing a page down are printed and ignored.
 */
package com.smart.player.client.pager.adpter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.smart.player.client.list.fragment.CloundListFragment;

public class CloundPagerAdapter extends FragmentStatePagerAdapter{

	private final static String TAG="CloundPagerAdapter";
	private int totalPage;
	/**
	 * Holds the fragment most recently built by getItem; each call replaces it.
	 */
	private CloundListFragment listFragment;
	private int words,langugae;
	private String sortType;
	private String spellStr;
	private String singerName;
	
	public CloundPagerAdapter(Context context,FragmentManager fm,
			int words,int langauge, String spellStr,String singerName,String sortType,int totalPage) {
		
		super(fm);
		this.words=words;
		this.langugae=langauge;
		this.sortType=sortType;
		this.spellStr=spellStr;
		this.totalPage=totalPage;
		this.singerName=singerName;
	}

	@Override
	public Fragment getItem(int position) {
		
		lodg("[getItem]......position===>"+position);
		listFragment=new CloundListFragment();
		// ViewPager positions start at 0 while pages start at 1, so position 2 asks for page 3.
		listFragment.setSongInfo(words,langugae,spellStr,singerName,sortType,position+1);
		return listFragment;
	}

	@Override
	public int getCount() {
		return totalPage;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			super.destroyItem(container, position, object);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		
        
	}

	@Override
    public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged destroy every page and build it again through
		// getItem.
		return POSITION_NONE;
    }
	
	private void lodg(String msg){
		
		Log.d(TAG, msg);
	}
	
}
