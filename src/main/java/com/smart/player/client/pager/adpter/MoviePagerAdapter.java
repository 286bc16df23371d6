/*
 * Builds MovieListFragment pages for a ViewPager. Each page gets the type, area, year and spell
 * filter strings captured by the constructor, together with its own page number counted from 1.
 * The fields have no setters, so a new filter needs a new adapter. POSITION_NONE lets
 * notifyDataSetChanged rebuild all pages.
 */
package com.smart.player.client.pager.adpter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.smart.player.client.list.fragment.MovieListFragment;

public class MoviePagerAdapter extends FragmentStatePagerAdapter{

	private final static String TAG="MoviePagerAdapter";
	private int totalPage;
	private MovieListFragment listFragment;
	private String typeStr;
	private String areaStr;
	private String yearStr;
	private String spellStr;
	
	public MoviePagerAdapter(Context context,FragmentManager fm,String typeStr,
			String areaStr,String yearStr,String spellStr,int totalPage) {
		
		super(fm);
		this.typeStr=typeStr;
		this.areaStr=areaStr;
		this.yearStr=yearStr;
		this.spellStr=spellStr;
		this.totalPage=totalPage;
	}

	@Override
	public Fragment getItem(int position) {
		
		lodg("[getItem]......position===>"+position);
		listFragment=new MovieListFragment();
		// Position 0 maps to page 1, so the page count and the last page number are the same.
		listFragment.setMovieInfo(typeStr,areaStr,yearStr,spellStr,position+1);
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
			// Errors from the base-class teardown are printed here, not rethrown.
			e.printStackTrace();
		}
		
        
	}
	
	private void lodg(String msg){
		
		Log.d(TAG, msg);
	}

}
