/*
 * Runs one looping MediaPlayer for background music. onCreate builds and configures the player,
 * the bound activity reaches this instance through MyBinder and starts it with setStart, and
 * onDestroy releases it. The player field is public so the activity can pause it directly.
 * START_STICKY asks the system to recreate the service if it is killed while started.
 */
package com.alrovex.puzzle;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.Messenger;

public class BackgroundSoundService extends Service implements MediaPlayer.OnPreparedListener {
    /**
     * Handed to every client by onBind; its getService hands back this exact service instance.
     */
    private final IBinder mBinder = new MyBinder();
    private Messenger outMessenger;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public MediaPlayer player;

    /** Called when MediaPlayer is ready */
    public void onPrepared(MediaPlayer player) {
        player.start();
    }

    public void setStart() {
        player.start();
    }

    public class MyBinder extends Binder {
        BackgroundSoundService getService() {
            return BackgroundSoundService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // MediaPlayer.create returns a player that is already prepared, so setStart can call start
        // without a separate prepare step.
        player = MediaPlayer.create(this,R.raw.background_audio);
        player.setLooping(true); // Set looping
        player.setVolume(100,100);
    }

    @Override
    public void onDestroy() {
        // After release the player cannot be used again, so nothing may call setStart or pause
        // once the service is destroyed.
        player.release();
        super.onDestroy();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    public void onStart(Intent intent, int startId) {
    }

    public IBinder onUnBind(Intent arg0) {
        return null;
    }

    @Override
    public void onLowMemory() {

    }

    private static final String TAG = null;
}
