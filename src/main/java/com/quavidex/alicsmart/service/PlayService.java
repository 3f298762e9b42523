package com.quavidex.alicsmart.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quavidex.alicsmart.music.MediaManager;
import com.quavidex.alicsmart.music.PlayerController;
import com.quavidex.alicsmart.utils.Constants;

/**
 * Owns the local player: creates the PlayerController and hands it to MediaManager.
 */
public class PlayService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // Callers reach the player through MediaManager, not by binding, so onBind returns null.
        PlayerController controller = new PlayerController();
        controller.setMusicEventListener(new PlayerController.onMusicEventListener() {
            @Override
            public void onPlayMusicComplete() {
                // The controller has moved on to the next track: refresh the screens
                sendBroadcast(new Intent(Constants.ACTION_UPDATE_GUI));
            }
        });
        MediaManager.getInstance().setPlayerController(controller);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
