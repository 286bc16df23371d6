/*
 * Switches the song mode's centre area between fragments and keeps a stack of shown screen names
 * so goBack can return to the previous one. Only names are stored, so goBack builds a new instance
 * of the screen it returns to. For list screens it restores the query from LastData statics, which
 * those screens write when their search is set. show does the actual replace in the SongModeScreen
 * held by SongServiceManager.
 */
package com.smart.player.client.myinterface.impl;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.smart.player.client.R;
import com.smart.player.client.been.LastData;
import com.smart.player.client.deep.SongModeScreen;
import com.smart.player.client.fragment.CloundFragment;
import com.smart.player.client.fragment.DownloadFragment;
import com.smart.player.client.fragment.HomeFragment;
import com.smart.player.client.fragment.LanguageDetailFragment;
import com.smart.player.client.fragment.LanguageFragment;
import com.smart.player.client.fragment.PointFragment;
import com.smart.player.client.fragment.RankingFragment;
import com.smart.player.client.fragment.SingerDetailFragment;
import com.smart.player.client.fragment.SingerFragment;
import com.smart.player.client.fragment.SongNameFragment;
import com.smart.player.client.fragment.SortDetailFragment;
import com.smart.player.client.fragment.SortFragment;
import com.smart.player.client.myinterface.IScreenService;

import java.util.ArrayList;
import java.util.List;

public class SongScreenService implements IScreenService {
    
    private final static String TAG = "ScreenService";
    
    /**
     * Static, so the last shown screen's name can be read without this instance; it is updated
     * both for new screens and for screens reached by goBack.
     */
    public static String currentFragmentName = null;
    /**
     * Always fragmentNameList.size() minus one, or -1 when empty; clear, show and goBack change
     * the list and this index together.
     */
    private int lastScreensIndex = -1;//下标从0开始  
    private List<String> fragmentNameList = new ArrayList<String>();  

    @Override
    public void clear() {
        if (fragmentNameList.size() >= 0) {
            fragmentNameList.clear();
            lastScreensIndex = -1;
        }
    }

    @Override
    public boolean goBack() {
        boolean isGoBack = false;
        // Requires at least two entries. For example, [HomeFragment, SongNameFragment,
        // SingerDetailFragment] at index 2 removes SingerDetailFragment, moves to index 1 and
        // shows a rebuilt SongNameFragment; with a single entry it returns false.
        if (lastScreensIndex > 0) {
            fragmentNameList.remove(lastScreensIndex); 
            lastScreensIndex--;  
            // The popped screen is dropped, and the new last entry is only read here, because show
            // is later called with false and must not add it again.
            String nameStr =  fragmentNameList.get(lastScreensIndex);   
            lodg("[goBack]......nameStr===>" + nameStr);
            Fragment mFragment = null;
            if (nameStr.equals("HomeFragment")) {
                mFragment = new HomeFragment();
            } else if (nameStr.equals("SongNameFragment")) {
                // A rebuilt screen gets its query from whatever LastData holds now, not from the
                // instance that was first shown, so later writes to those statics change what
                // goBack restores.
                SongNameFragment songNameFragment = new SongNameFragment();
                songNameFragment.setSearch(LastData.songNameWords, LastData.songNameSpellStr,
                		LastData.songNamePageIndex);
                mFragment = songNameFragment;
            } else if (nameStr.equals("SingerFragment")) {
                SingerFragment singerFragment = new SingerFragment();
                singerFragment.setSinger(LastData.singrType, LastData.singSpellStr, 
                		LastData.singerPageIndex);
                mFragment = singerFragment;
            } else if (nameStr.equals("SingerDetailFragment")) {
                SingerDetailFragment singerDetailFragment = new SingerDetailFragment();
                singerDetailFragment.setSinger(LastData.singer, LastData.singerDetailWords,
                		LastData.singerDetailSpellStr, LastData.singerDetailPageIndex);
                mFragment = singerDetailFragment;
            } else if (nameStr.equals("LanguageFragment")) {
                mFragment = new LanguageFragment();
            } else if (nameStr.equals("LanguageDetailFragment")) {
                LanguageDetailFragment languageDetailFragment = new LanguageDetailFragment();
                languageDetailFragment.setType(LastData.langaugeType, LastData.languageWords,
                		LastData.languageSpellStr, LastData.languagePageIndex);
                mFragment = languageDetailFragment;
            } else if (nameStr.equals("SortFragment")) {
                mFragment = new SortFragment();
            } else if (nameStr.equals("SortDetailFragment")) {
                SortDetailFragment sortDetailFragment = new SortDetailFragment();
                sortDetailFragment.setType(LastData.sortType, LastData.sortWords,
                		LastData.sortSpellStr, LastData.sortPageIndex);
                mFragment = sortDetailFragment;
            } else if (nameStr.equals("CloundFragment")) {
                CloundFragment cloundFragment = new CloundFragment();
                // The cloud screen is the only one restored with six LastData values: words,
                // language, spell string, singer name, sort type and page index.
                cloundFragment.setSearch(LastData.cloundWords, LastData.cloundLanguge,
                		LastData.cloundSpellStr, LastData.cloundSingerName,
                		LastData.cloundSortType, LastData.cloundPageIndex);
                mFragment = cloundFragment;
            } else if (nameStr.equals("DownloadFragment")) {
                mFragment = new DownloadFragment();
            } else if (nameStr.equals("PointFragment")) {
                mFragment = new PointFragment();
            } else if (nameStr.equals("RankingFragment")) {
                mFragment = new RankingFragment();
            }
            // Passing false keeps the history as goBack left it, so the index still points at the
            // screen now shown.
            isGoBack = show(mFragment, false);
        }
        return isGoBack;
    }

    @Override
    public boolean show(Fragment mFragment) {
        return show(mFragment, true);
    }

    @Override
    public boolean show(Fragment mFragment, boolean isAddHistoryList) {
        String tag = mFragment.toString();
        // Takes the toString text before the first '{', the short class name such as
        // "SortDetailFragment", which goBack matches against; a name without '{' would make
        // substring throw.
        String nameStr = tag.substring(0, tag.indexOf('{'));  

        if(isAddHistoryList) {  
            lastScreensIndex++;  
            fragmentNameList.add(nameStr);  
        }
        currentFragmentName = nameStr;
        lodg("[show]......mFragment===>" + mFragment);
        // setSongModeScreen must have run first, because the fragment manager is taken from the
        // screen SongServiceManager holds.
        SongModeScreen modeScreen = SongServiceManager.getSongModeScreen();
        FragmentManager fm = modeScreen.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.center, mFragment);
        ft.commit();
        // Returns true once the transaction is committed, whether or not the name was added to the
        // history.
        return true;
    }
    
    private void lodg(String msg){
        Log.d(TAG, msg);
    }
}
