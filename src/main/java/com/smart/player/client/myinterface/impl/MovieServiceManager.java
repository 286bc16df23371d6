/*
 * Static access point for movie mode: it holds the single MovieScreenService and the
 * MovieModeScreen that service draws into. setMovieModeScreen must be called before any show,
 * since getMovieModeScreen returns null until then.
 */
package com.smart.player.client.myinterface.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.smart.player.client.deep.MovieModeScreen;
import com.smart.player.client.myinterface.IScreenService;

public class MovieServiceManager extends Service {
    
    private static MovieModeScreen movieScreen = null;
    private final static MovieScreenService screenService = new MovieScreenService();
    
    public static void setMovieModeScreen(MovieModeScreen dScreen) {
        movieScreen = dScreen;
    }
    
    public static MovieModeScreen getMovieModeScreen() {
        return movieScreen;
    }
    
    public static IScreenService getScreenService() {
        return screenService;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
