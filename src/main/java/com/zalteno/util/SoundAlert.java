/*
 * Plays one sound resource at a time through a lazily created shared instance, optionally with
 * repeating vibration. Each play first releases the previous player and vibration task, so a new
 * alert cuts off the old one. When playback ends, or fails with an error (onError returns false),
 * onCompletion frees the player and cancels the vibration together. Both need
 * ResourceConfiguration.COMMON.ANDROID_CONTEXT set beforehand.
 */
package com.zalteno.util;

import android.media.MediaPlayer;
import android.os.Vibrator;

import com.norretix.util.basic.Logger;
import com.zalteno.misui.ResourceConfiguration;

import java.util.Timer;
import java.util.TimerTask;

public class SoundAlert implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static SoundAlert _instance = null;
    
    private MediaPlayer _player = null;
    
    private TimerTask _vibrate_task = null;

    
    /**
     * Later calls return the same object, so every caller shares its player and vibration task.
     */
    public static SoundAlert instance() {
        if ( _instance == null ) {
            _instance = new SoundAlert();
        }
        return _instance;
    }
    
    protected SoundAlert() {
        _player = null;
        _vibrate_task = null;
    }
    
    public void stop() {
        releaseAllResources();
    }
    
    public void play(int aSoundResourceId, boolean aNeedToVibrate) {
        if ( createPlayer(aSoundResourceId) ) {
            if ( aNeedToVibrate ) {
            // Runs at once and then every 3000 ms, each run asking for 2000 ms of vibration, so
            // the device buzzes about 2 s in every 3 s until releaseAllResources cancels the
            // stored task.
            new Timer().schedule(_vibrate_task = new TimerTask() {
                public void run() {
                    if ( ResourceConfiguration.COMMON.ANDROID_CONTEXT == null ) {
                        Logger.instance().logWarning(getClass(), "Failed to access vibrator service since ResourceConfiguration.COMMON.ANDROID_CONTEXT has not been set!");
                    } else {
                        try {
                            Vibrator vibrator = (Vibrator) ResourceConfiguration.COMMON.ANDROID_CONTEXT.getSystemService("vibrator");
                            vibrator.vibrate(2000);
                        } catch (Throwable tr) {
                        }
                    }
                }
            }, 0, 3000);
            }
            // If start throws, the vibration task just scheduled is cancelled along with the
            // player.
            if ( !playMedia() ) {
                releaseAllResources();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer aPlayer) {
        if ( _player != null ) {
            // Only the current player's completion releases resources; callbacks from any other
            // player are ignored.
            if ( _player == aPlayer ) {
                releaseAllResources();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer aPlayer, int aWhat, int aExtra) {
        Logger.instance().logWarning(getClass(), "Failed to play audio by MediaPlayer! what = " + aWhat + ", extra = " + aExtra);
        // Returning false leaves the error unhandled, so MediaPlayer then calls onCompletion,
        // which releases everything.
        return false;
    }

    private boolean createPlayer(int aSoundResourceId) {
        boolean result = false;
        // Releasing first stops any earlier sound and vibration.
        releaseAllResources();
        try {
            if ( ResourceConfiguration.COMMON.ANDROID_CONTEXT == null ) {
                Logger.instance().logWarning(getClass(), "Failed to create a Media Player for sound resource " +
                        "since ResourceConfiguration.COMMON.ANDROID_CONTEXT has not been set!");
                result = false;
            } else {
                // MediaPlayer.create returns null if the resource cannot be prepared; the next
                // line then throws, and the catch logs it and returns false.
                _player = MediaPlayer.create(ResourceConfiguration.COMMON.ANDROID_CONTEXT, aSoundResourceId);
                _player.setOnCompletionListener(this);
                _player.setOnErrorListener(this);
                _player.setVolume(100, 100);
                result = true;
            }
        } catch (Throwable tr) {
            Logger.instance().logWarning(getClass(), "Failed to create Media Player ("+tr.getMessage()+")");
            releaseAllResources();
        }
        return result;
    }
    
    private boolean playMedia() {
        boolean result = false;
        if ( _player != null ) {
            try {
                _player.start();
                result = true;
            } catch (Throwable tr) {
                Logger.instance().logException(getClass(), tr);
            }
        } else {
            result = true;
        }
        return result;
    }
    
    private void releaseAllResources() {
        if ( _player != null ) {
            try {
                _player.release();
            } catch ( Throwable tr ) {
            } finally {
                _player = null;
            }
        }
        if ( _vibrate_task != null ) {
            try {
                _vibrate_task.cancel();
            } catch ( Throwable tr ) {
            } finally {
                _vibrate_task = null;
            }
        }
    }
}
