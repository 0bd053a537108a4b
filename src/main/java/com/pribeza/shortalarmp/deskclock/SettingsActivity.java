/*
 * Presents the alarm settings screen and copies its checkbox and volume choices into the
 * "musicalarm" preferences file, where onCreate reads them back into the checkboxes. Each onResume
 * runs refresh, which syncs the silent-mode box from the system ringer-streams mask and looks up
 * the message, policy and snooze preferences. onPreferenceTreeClick then sends each click to one
 * of several actions: a preference write, a share or view intent, the volume dialog, or a
 * system-setting write. The volume dialog shares mMediaPlayer, mProgress, currentVolume and
 * audioManager with its seek-bar listener and onDestroy. It raises the music stream to the stored
 * level, loops a preview, and puts the earlier level back when it closes.
 */
package com.pribeza.shortalarmp.deskclock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.pribeza.shortalarmp.R;

import java.io.IOException;

/**
 * Settings screen for the alarm. Volume, fade-in, earphone, Wi-Fi and Bluetooth choices are kept
 * in the "musicalarm" preferences file. The silent-mode checkbox writes to a system setting
 * instead.
 */
public class SettingsActivity extends PreferenceActivity implements
Preference.OnPreferenceChangeListener {
	
	/**
	 * Key of the silent-mode checkbox, whose state is derived from a system setting each time
	 * refresh runs.
	 */
	private static final String KEY_ALARM_IN_SILENT_MODE = "alarm_in_silent_mode";
    /**
     * Bit of the system MODE_RINGER_STREAMS_AFFECTED mask that the silent-mode checkbox controls:
     * the box shows checked exactly when this bit is clear.
     */
    private static final int ALARM_STREAM_TYPE_BIT = 8;
	
    /**
     * Private preferences file that this class writes for KEY_VOLUME, KEY_VOLUME_FADE_IN,
     * KEY_EARPHONE_CHECK, KEY_WIFI and KEY_BLUETOOTH.
     */
    static final String PREFS_NAME = "musicalarm";
    static final String KEY_MESSAGE = "message";
    static final String KEY_PACKAGE_NAME = "packageName";
    static final String KEY_ACTIVITY_NAME = "activityName";
    static final String KEY_TIME = "time"; 
    static final String KEY_TIME2 = "time2"; 
    static final String KEY_TIME3 = "time3"; 
    static final String KEY_TIME1 = "time1"; 
    
    static final String KEY_TITLE = "title"; 
	/**
	 * Stored alarm volume as a music-stream level; showVolumeDialog reads it with a default of 10
	 * and only the dialog's Done button writes it.
	 */
	static final String KEY_VOLUME = "volume"; 
	static final String KEY_VOLUME_BEHAVIOR = "volume_button_setting";
    static final String KEY_ALARM_SNOOZE = "snooze_duration";
    static final String KEY_EARPHONE_CHECK = "earphone_check";

    
    static final String KEY_VOLUME_FADE_IN = "volume_fade_in";
    static final String KEY_BLUETOOTH = "bluetooth";
    static final String KEY_WIFI = "wifi";
    static final String KEY_SIMPLE_ALARM = "simpleAlarm";
    static final String KEY_SIMPLE_ALARM1 = "simpleAlarm1";
    static final String KEY_SIMPLE_ALARM2 = "simpleAlarm2";
    static final String KEY_SIMPLE_ALARM3 = "simpleAlarm3";
   
    static final String KEY_POLICY = "policy"; 
    static final String KEY_SELECT_MUSIC = "isSelectMusic";
    
    private Preference mVolumePref;
    private Preference mPolicy;

    private CheckBoxPreference mVolumeFadeInPref;
    private CheckBoxPreference mEarphoneCheck;
    private CheckBoxPreference mWifiPref;
    private CheckBoxPreference mBluetoothPref;
    
    private AlertDialog alertDialog;
    private AudioManager audioManager;
    
    /**
     * Set in refresh, so it and mPolicy stay null until the first onResume; clicks before that
     * cannot match them.
     */
    private Preference mMessagePref;
    
    
    /**
     * Slider position, seeded from the stored volume when the dialog opens and updated live by the
     * seek-bar listener; saved only on Done.
     */
    private int mProgress=0;
    private SeekBar seekBar;
    private LayoutInflater inflater;
    private View viewInDialog;
    /**
     * Music-stream level captured just before the dialog overrides it, so every way out of the
     * dialog can restore it.
     */
    private int currentVolume;
    
    /**
     * Non-null only while the volume preview plays; onDestroy treats that as a sign the dialog was
     * left open.
     */
    private MediaPlayer mMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        
        mVolumePref = findPreference(KEY_VOLUME);
        mVolumeFadeInPref = (CheckBoxPreference) findPreference(KEY_VOLUME_FADE_IN);
        mEarphoneCheck = (CheckBoxPreference) findPreference(KEY_EARPHONE_CHECK);
        
        // Missing keys read as false, so a fresh install shows all four boxes unchecked.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		boolean isVolumeFadeIn = settings.getBoolean(KEY_VOLUME_FADE_IN, false);
		boolean isEarphoneCheck = settings.getBoolean(KEY_EARPHONE_CHECK, false);
		
		mVolumeFadeInPref.setChecked(isVolumeFadeIn);
		mEarphoneCheck.setChecked(isEarphoneCheck);
		mWifiPref = (CheckBoxPreference) findPreference(KEY_WIFI);
		mWifiPref.setChecked(settings.getBoolean(KEY_WIFI, false));
		mBluetoothPref = (CheckBoxPreference) findPreference(KEY_BLUETOOTH);
		mBluetoothPref.setChecked(settings.getBoolean(KEY_BLUETOOTH, false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left with the volume dialog open: end the preview and put the volume back, as the
        // dialog's own exits do.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        }
    }
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
    	boolean result = true;
    	
    	// Identity checks against the cached preferences; several blocks below can run for one
    	// click, but each preference matches at most one of them.
    	if (preference == mMessagePref) 
		{
			// Shares the recommend text and the store page address on a second line through a
			// chooser.
			sendMessage(getText(R.string.message_text).toString() + "\n"
					+ "https://play.google.com/store/apps/details?id=com.pribeza.shortalarmp");
		}
    	
    	if (preference == mPolicy) 
		{
    		Uri uri = Uri.parse("http://privacy-policy.example/policy");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
		}
		   
    	
    	
    	if(preference == mVolumePref)
    	{
    		showVolumeDialog();
		}
    	
    	if(preference == mVolumeFadeInPref)
    	{
    		// The checkbox has already flipped by the time the click arrives, so isChecked is the
    		// new state, and both branches copy it into the musicalarm file.
    		if(mVolumeFadeInPref.isChecked())
    		{
    			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		    	SharedPreferences.Editor editor = settings.edit();
		    	editor.putBoolean(KEY_VOLUME_FADE_IN, true);
		    	editor.commit();
    		}
    		else
    		{
    			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		    	SharedPreferences.Editor editor = settings.edit();
		    	editor.putBoolean(KEY_VOLUME_FADE_IN, false);
		    	editor.commit();
    		}
			
    	}
    	
    	if(preference == mEarphoneCheck)
    	{
    		// Same mirroring as the fade-in box, for the earphone setting.
    		if(mEarphoneCheck.isChecked())
    		{
    			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		    	SharedPreferences.Editor editor = settings.edit();
		    	editor.putBoolean(KEY_EARPHONE_CHECK, true);
		    	editor.commit();
    		}
    		else
    		{
    			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		    	SharedPreferences.Editor editor = settings.edit();
		    	editor.putBoolean(KEY_EARPHONE_CHECK, false);
		    	editor.commit();
    		}
			
    	}
    	
    	// These two were found by KEY_WIFI and KEY_BLUETOOTH, so getKey() gives exactly those
    	// names and one write serves both boxes.
    	if(preference == mWifiPref || preference == mBluetoothPref)
    	{
    		getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
    				.putBoolean(preference.getKey(), ((CheckBoxPreference) preference).isChecked()).commit();
    	}
    	
    	/* Preference key이 무음 모드 알람일 때 처리. */
        if (KEY_ALARM_IN_SILENT_MODE.equals(preference.getKey())) {
            // Checked clears the bit and unchecked sets it. For example, a mask of 46 with the box
            // checked becomes 38, and goes back to 46 when unchecked; a missing setting reads as
            // 0.
            CheckBoxPreference pref = (CheckBoxPreference) preference;
            int ringerModeStreamTypes = Settings.System.getInt(
                    getContentResolver(), 
                    Settings.System.MODE_RINGER_STREAMS_AFFECTED, 0);
            if (pref.isChecked()) {
                ringerModeStreamTypes &= ~ALARM_STREAM_TYPE_BIT;
            } else {
                ringerModeStreamTypes |= ALARM_STREAM_TYPE_BIT;
            }
            Settings.System.putInt(getContentResolver(),
                    Settings.System.MODE_RINGER_STREAMS_AFFECTED,
                    ringerModeStreamTypes);
        } else {
	    	// Every click except silent-mode also reaches super, whose result is returned; the
	    	// silent-mode branch returns true without calling super.
	    	result = super.onPreferenceTreeClick(preferenceScreen,preference);
        }
    	
		return result;
    } 
    
    private void sendMessage(String info)
	{
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, info);
		sharingIntent.setType("text/plain");
		startActivity(Intent.createChooser(sharingIntent, getText(R.string.recommend)));
	}
    
    /**
     * Opens the volume dialog with a looping preview of the default alarm sound on the music
     * stream, so the user hears the level while dragging. The stream stays at the slider's level
     * until Done or Cancel puts currentVolume back.
     */
    private void showVolumeDialog()
    {
    	int maxVolume;
    	audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    	maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    	// Captured before the stream is changed below; capturing it after would make the exits
    	// restore the preview level instead.
    	currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    	
    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	// For example, with the stream at 7 and a stored value of 10, the preview starts at 10 and
    	// the slider starts at 10.
    	mProgress = settings.getInt(KEY_VOLUME, 10);
    	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mProgress, 0);
    	
		try {
			// An existing player is reused; each exit path releases it and nulls the field, so a
			// new one is normally created here.
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
			}
			mMediaPlayer.setDataSource(this,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setLooping(true);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

    	
    	inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
    	viewInDialog=inflater.inflate(R.layout.seekbar, null);
    	seekBar= (SeekBar)viewInDialog.findViewById(R.id.SeekBar01);

    	// The slider spans 0 to the stream's maximum, so its progress can be passed straight to
    	// setStreamVolume.
    	seekBar.setMax(maxVolume);
    	seekBar.setProgress(mProgress);
    	seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    	
    	AlertDialog.Builder ab = new AlertDialog.Builder(this);
    	ab.setView(viewInDialog);
    	ab.setTitle(getString(R.string.alarm_volume_title));
    	// Cancel discards the slider position: the preview stops and the stream goes back to
    	// currentVolume without saving.
    	ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
				if (mMediaPlayer != null) {
					mMediaPlayer.stop();
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
				AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
			}
		});
    	ab.setPositiveButton(getString(R.string.done),
    	        new DialogInterface.OnClickListener() {
    	            @Override
    	            public void onClick(DialogInterface dialog, int which) {
    	            	// Done saves the slider value and then restores the stream. For example,
    	            	// with the stream at 7 and the slider moved to 12, volume becomes 12 and
    	            	// the stream returns to 7.
    	            	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	    	    	SharedPreferences.Editor editor = settings.edit();
    	    	    	editor.putInt(KEY_VOLUME, mProgress);
    	    	    	editor.commit();
    	    	    	
    	            	dialog.dismiss();
    	    			
    	    			if (mMediaPlayer != null) {
    						mMediaPlayer.stop();
    						mMediaPlayer.release();
    						mMediaPlayer = null;
    					}
    	    			
    	    			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
    	            }
    	        }).create();
    	ab.show();
    }
    
    /**
     * Shared listener for the dialog's slider; only progress changes matter, and the touch
     * callbacks do nothing.
     */
    public SeekBar.OnSeekBarChangeListener onSeekBarChangeListener=new SeekBar.OnSeekBarChangeListener(){


 	@Override
 	public void onProgressChanged(SeekBar seekBar, int progress,
 	        boolean fromUser) {
 		Log.e("ICAN onProgressChanged ");
        mProgress = progress;
 		// Applied live so the looping preview follows the slider. audioManager was set in
 		// showVolumeDialog before this listener was attached.
 		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mProgress, 0);
 	}

 	@Override
 	public void onStartTrackingTouch(SeekBar seekBar) {
 	}

 	@Override
 	public void onStopTrackingTouch(SeekBar seekBar) {
 	}
 	
     };
         
    /**
     * Registered only on the snooze list in refresh, so the cast holds. The summary becomes the
     * entry label at the index of the chosen value, and returning true lets the new value be
     * stored.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        final ListPreference listPref = (ListPreference) preference;
        final int idx = listPref.findIndexOfValue((String) newValue);
        listPref.setSummary(listPref.getEntries()[idx]);
        return true;
    }

    /**
     * Refresh the checked state and summary of the preferences.
     */
    private void refresh() {
        // Runs on every onResume, so changes made to the system setting outside this screen show
        // up when the user returns.
        CheckBoxPreference alarmInSilentModePref = (CheckBoxPreference) findPreference(KEY_ALARM_IN_SILENT_MODE);
        int silentModeStreams = Settings.System.getInt(getContentResolver(),
                Settings.System.MODE_RINGER_STREAMS_AFFECTED, 0);
        alarmInSilentModePref.setChecked((silentModeStreams & ALARM_STREAM_TYPE_BIT) == 0);

        mMessagePref = findPreference(KEY_MESSAGE);
        mPolicy = findPreference(KEY_POLICY);
        
        ListPreference snoozePref =
	        (ListPreference) findPreference(KEY_ALARM_SNOOZE);
	        
		// Shows the currently stored choice's label as the summary, and registers the listener
		// that keeps it current.
		snoozePref.setSummary(snoozePref.getEntry());
        snoozePref.setOnPreferenceChangeListener(this);
    }
    
    
}
