/*
 * Switches the movie mode's centre area between fragments and keeps a stack of the shown screens'
 * names for back navigation. show replaces the R.id.center content of the screen held by
 * MovieServiceManager. goBack pops the stack and shows the new top again, recreating it from its
 * name without pushing it a second time.
 */
package com.smart.player.client.myinterface.impl;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.smart.player.client.R;
import com.smart.player.client.deep.MovieModeScreen;
import com.smart.player.client.fragment.MovieInfoFragment;
import com.smart.player.client.fragment.MovieSearchFragment;
import com.smart.player.client.myinterface.IScreenService;

import java.util.ArrayList;
import java.util.List;

public class MovieScreenService implements IScreenService {

    private final static String TAG = "ScreenService";

    /**
     * Static, so the name of the screen shown last can be read without this instance; it is
     * updated even when goBack calls show.
     */
    public static String currentFragmentName = null;
    /**
     * Stays equal to fragmentNameList.size() minus one, and -1 when empty, because clear, show and
     * goBack change both together.
     */
    private int lastScreensIndex = -1;// 下标从0开始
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
        // Needs at least two entries. For example, [MovieSearchFragment, MovieInfoFragment] at
        // index 1 pops to index 0 and shows a new MovieSearchFragment; with one entry, false is
        // returned and nothing changes.
        if (lastScreensIndex > 0) {
            fragmentNameList.remove(lastScreensIndex);
            lastScreensIndex--;
            String nameStr = fragmentNameList.get(lastScreensIndex);
            lodg("[goBack]......nameStr===>" + nameStr);
            Fragment mFragment = null;
            if (nameStr.equals("MovieInfoFragment")) {
                mFragment = new MovieInfoFragment();
            } else if (nameStr.equals("MovieSearchFragment")) {

                mFragment = new MovieSearchFragment();
            }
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
        // The name is the toString text before the first '{', which for a support Fragment is its
        // short class name, such as "MovieInfoFragment", the form goBack compares against.
        String nameStr = tag.substring(0, tag.indexOf('{'));

        if (isAddHistoryList) {
            lastScreensIndex++;
            fragmentNameList.add(nameStr);
        }
        currentFragmentName = nameStr;
        lodg("[show]......mFragment===>" + mFragment);
        MovieModeScreen movieScreen = MovieServiceManager.getMovieModeScreen();
        FragmentManager fm = movieScreen.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.center, mFragment);
        ft.commit();
        return true;
    }

    private void lodg(String msg) {
        Log.d(TAG, msg);
    }
}
