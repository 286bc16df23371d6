/*
 * Feeds a ViewPager with LanguageListFragment pages. Each page carries the same words value, Type
 * and spellStr from the constructor, plus its own page number. getCount fixes the number of pages
 * at construction, and POSITION_NONE forces a full rebuild on every data-set change.
 */
package com.smart.player.client.pager.adpter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.smart.player.client.been.Type;
import com.smart.player.client.list.fragment.LanguageListFragment;

public class LanguagePagerAdapter extends FragmentStatePagerAdapter{

	private final static String TAG="SongPagerAdapter";
	private int totalPage;
	private LanguageListFragment listFragment;
	private int words;
	private String spellStr;
	/**
	 * The same Type reference is passed to every page this adapter builds.
	 */
	private Type mType;
	
	public LanguagePagerAdapter(Context context,FragmentManager fm,
			int words,Type type, String spellStr,int totalPage) {
		
		super(fm);
		this.words=words;
		this.mType=type;
		this.spellStr=spellStr;
		this.totalPage=totalPage;
	}

	@Override
	public Fragment getItem(int position) {
		
		lodg("[getItem]......position===>"+position);
		listFragment=new LanguageListFragment();
		// The 1-based page number is position + 1, so the third page (position 2) requests page 3.
		listFragment.setSongInfo(words,mType,spellStr,position+1);
		return listFragment;
	}

	@Override
	public int getCount() {
		return totalPage;
	}
	
	@Override
    public int getItemPosition(Object object) {
		
    	return POSITION_NONE;
    }

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			super.destroyItem(container, position, object);
		} catch (IllegalStateException e) {
			// An IllegalStateException from teardown is printed and swallowed, so the pager keeps
			// going.
			e.printStackTrace();
		}
		
        
	}
	
	private void lodg(String msg){
		
		Log.d(TAG, msg);
	}

}
