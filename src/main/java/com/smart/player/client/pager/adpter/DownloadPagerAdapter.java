/*
 * Pages a ViewPager through download listings. getItem builds a fresh DownloadListFragment that is
 * told only its 1-based page number, and getCount reports the page total fixed at construction, so
 * a total of 0 shows no pages.
 */
package com.smart.player.client.pager.adpter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.smart.player.client.list.fragment.DownloadListFragment;

public class DownloadPagerAdapter extends FragmentStatePagerAdapter{

	private final static String TAG="DownloadPagerAdapter";
	private int totalPage;
	private DownloadListFragment listFragment;
	
	public DownloadPagerAdapter(Context context,FragmentManager fm,
			int totalPage) {
		
		super(fm);
		
		this.totalPage=totalPage;
	}

	@Override
	public Fragment getItem(int position) {
		
		lodg("[getItem]......position===>"+position);
		listFragment=new DownloadListFragment();
		// Position 0 becomes page 1, and position 4 becomes page 5.
		listFragment.setSongInfo(position+1);
		return listFragment;
	}

	@Override
	public int getCount() {
		return totalPage;
	}
	
	@Override
    public int getItemPosition(Object object) {
		
    	// Returning POSITION_NONE makes each notifyDataSetChanged drop all pages and rebuild them
    	// instead of keeping the existing fragments.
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
