/*
 * Page position p gets a new SingerListFragment asked for page p + 1, so position 0 shows page 1.
 * getItemPosition answers POSITION_NONE for every fragment, so notifyDataSetChanged makes the
 * pager drop and rebuild each page rather than keep the old ones.
 */
package com.smart.player.client.pager.adpter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.smart.player.client.list.fragment.SingerListFragment;

/**
 * Pager of totalPage pages of SingerListFragment, filtered by singerType and spellStr fixed at
 * construction.
 */
public class SingerPagerAdapter extends FragmentStatePagerAdapter{

	private final static String TAG="SingerPagerAdapter";
	private int totalPage;
	/**
	 * Holds only the fragment made last; each getItem call replaces it.
	 */
	private SingerListFragment listFragment;
	private String singerType;
	private String spellStr;
	
	public SingerPagerAdapter(Context context,FragmentManager fm,
			String singerType, String spellStr,int totalPage) {
		
		super(fm);
		this.singerType=singerType;
		this.spellStr=spellStr;
		this.totalPage=totalPage;
	}

	@Override
	public Fragment getItem(int position) {
		
		lodg("[getItem]......position===>"+position);
		listFragment=new SingerListFragment();
		listFragment.setSingerInfo(singerType,spellStr,position+1);
		return listFragment;
	}

	@Override
	public int getCount() {
		return totalPage;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
		try {
			// An IllegalStateException from the base removal is printed and not passed on, so the
			// pager carries on.
			super.destroyItem(container, position, object);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	@Override
    public int getItemPosition(Object object) {
		
    	return POSITION_NONE;
    }
	
	private void lodg(String msg){
		
		Log.d(TAG, msg);
	}

}
