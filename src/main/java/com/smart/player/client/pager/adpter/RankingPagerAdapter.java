/*
 * Supplies RankingListFragment pages to a ViewPager. getCount reports the fixed totalPage, and
 * getItem creates each page fresh and passes it position + 1, so a pager of 3 pages requests pages
 * 1, 2 and 3.
 */
package com.smart.player.client.pager.adpter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.smart.player.client.list.fragment.RankingListFragment;

public class RankingPagerAdapter extends FragmentStatePagerAdapter{

	private final static String TAG="RankingPagerAdapter";
	private int totalPage;
	private RankingListFragment listFragment;
	
	public RankingPagerAdapter(Context context,FragmentManager fm,
			int totalPage) {
		
		super(fm);
		
		this.totalPage=totalPage;
	}

	@Override
	public Fragment getItem(int position) {
		
		lodg("[getItem]......position===>"+position);
		listFragment=new RankingListFragment();
		listFragment.setSongInfo(position+1);
		return listFragment;
	}

	@Override
	public int getCount() {
		return totalPage;
	}
	
	@Override
    public int getItemPosition(Object object) {
		
    	// Every data-set change discards the existing pages, because POSITION_NONE says none of
    	// them keeps its position.
    	return POSITION_NONE;
    }

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			super.destroyItem(container, position, object);
		} catch (IllegalStateException e) {
			// An IllegalStateException during teardown is printed and swallowed.
			e.printStackTrace();
		}
		
        
	}
	
	private void lodg(String msg){
		
		Log.d(TAG, msg);
	}

}
