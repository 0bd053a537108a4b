package com.pribeza.shortalarmp.deskclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Stops the music that is playing when the timer ends: taking the music stream's audio focus for
 * good makes the players that hold it stop.
 */
public class MusicButtonReceiver extends BroadcastReceiver {

    public static final String KEY_STOP = "com.pribeza.shortalarmp.deskclock.music_stop";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (KEY_STOP.equals(intent.getAction())) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }
}
