package com.pribeza.shortalarmp.deskclock;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.IOException;

/**
 * Rings the alarm handed in "intent.extra.alarm": its sound in a loop on the music stream at the
 * "volume" setting, and the vibrator when the alarm vibrates. Stopping the service stops both and
 * puts the stream's volume back. A call coming in, or the ring limit passing unanswered, stops it
 * too, and the alert screen is told with "alarm_killed".
 */
public class AlarmKlaxon extends Service {

    private static final long[] VIBRATE_PATTERN = { 500, 500 };
    private static final long FADE_STEP_MS = 1000;
    private static final long ALARM_TIMEOUT_MS = 10 * 60 * 1000;

    private static boolean sPlaying = false;

    private MediaPlayer mMediaPlayer;
    private Vibrator mVibrator;
    private AudioManager mAudioManager;
    private int mOldVolume = -1;
    private int mVolume;
    private Alarm mCurrentAlarm;
    private TelephonyManager mTelephonyManager;
    private int mInitialCallState;
    private final Handler mHandler = new Handler();

    public static boolean isPlayingAlarm() {
        return sPlaying;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Alarm alarm = intent == null ? null : (Alarm) intent.getParcelableExtra("intent.extra.alarm");
        if (alarm == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        stop();
        play(alarm);
        return START_STICKY;
    }

    private void play(Alarm alarm) {
        SharedPreferences settings = getSharedPreferences(SettingsActivity.PREFS_NAME, MODE_PRIVATE);
        mVolume = settings.getInt(SettingsActivity.KEY_VOLUME, 10);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // With the earphone check on, the alarm sounds only through earphones; without them it
        // vibrates instead.
        boolean sound = !settings.getBoolean(SettingsActivity.KEY_EARPHONE_CHECK, false)
                || mAudioManager.isWiredHeadsetOn();
        if (sound) {
            mOldVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            boolean fadeIn = settings.getBoolean(SettingsActivity.KEY_VOLUME_FADE_IN, false);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, fadeIn ? 0 : mVolume, 0);
            Uri alert = alarm.alert != null ? alarm.alert : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.setDataSource(this, alert);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (IOException e) {
                Log.e("AlarmKlaxon cannot play " + alert + ": " + e);
            }
            if (fadeIn) {
                mHandler.postDelayed(mFadeIn, FADE_STEP_MS);
            }
        }
        if (alarm.vibrate || !sound) {
            mVibrator.vibrate(VIBRATE_PATTERN, 0);
        }
        sPlaying = true;

        mCurrentAlarm = alarm;
        mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        mInitialCallState = mTelephonyManager.getCallState();
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        mHandler.postDelayed(mTimeout, ALARM_TIMEOUT_MS);
    }

    /** A call that rings or is taken while the alarm rings ends the alarm. */
    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state != TelephonyManager.CALL_STATE_IDLE && state != mInitialCallState) {
                kill(true);
            }
        }
    };

    /** An alarm left ringing unanswered for the limit ends by itself. */
    private final Runnable mTimeout = new Runnable() {
        public void run() {
            kill(false);
        }
    };

    private void kill(boolean call) {
        Alarm alarm = mCurrentAlarm;
        stop();
        sendBroadcast(new Intent("com.pribeza.shortalarmp.deskclock.alarm_killed")
                .putExtra("intent.extra.alarm", alarm).putExtra("alarm_killed.call", call));
        stopSelf();
    }

    /** Raises the music stream one step a second until it reaches the "volume" setting. */
    private final Runnable mFadeIn = new Runnable() {
        public void run() {
            int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (volume < mVolume) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume + 1, 0);
                mHandler.postDelayed(this, FADE_STEP_MS);
            }
        }
    };

    private void stop() {
        mHandler.removeCallbacks(mFadeIn);
        mHandler.removeCallbacks(mTimeout);
        if (mTelephonyManager != null) {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        if (mOldVolume != -1) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOldVolume, 0);
            mOldVolume = -1;
        }
        sPlaying = false;
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }
}
