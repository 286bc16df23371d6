/*
 * Static access point for song mode: it holds the single SongScreenService and the SongModeScreen
 * that service draws into. Call setSongModeScreen before any show, since getSongModeScreen returns
 * null until then.
 */
package com.smart.player.client.myinterface.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.smart.player.client.deep.SongModeScreen;
import com.smart.player.client.myinterface.IScreenService;

public class SongServiceManager extends Service {
    
    private static SongModeScreen modeScreen = null;
    private final static SongScreenService screenService = new SongScreenService();
    
    public static void setSongModeScreen(SongModeScreen dScreen) {
        modeScreen = dScreen;
    }
    
    public static SongModeScreen getSongModeScreen() {
        return modeScreen;
    }
    
    public static IScreenService getScreenService() {
        return screenService;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
