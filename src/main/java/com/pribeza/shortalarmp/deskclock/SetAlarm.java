/*
 * Edits one timer slot's settings. onCreate loads the slot's own duration key, plus the vibrate
 * flag, widget background and sound shared by all slots, into the views. The sound button goes
 * through the system ringtone picker into mAlert, and save writes everything in one commit, then
 * redraws the widgets and finishes.
 */
package com.pribeza.shortalarmp.deskclock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.pribeza.shortalarmp.R;

import java.util.Arrays;

/**
 * Settings of one timer slot, started with the int extra "simple": 0 is the timer tab's slot, 1 to
 * 3 the widgets'. Saves the duration, sound, vibrate flag and widget background in
 * "simeple_shortalarm", where the widgets, TimerReceiver and the timer tab read them.
 */
public class SetAlarm extends Activity {

    /**
     * The ringtone picker's result is taken only when it comes back with this request code.
     */
    private static final int REQ_ALERT = 1;
    /** The durations each slot reads when none is saved. */
    private static final int[] DEFAULT_DURATIONS = { 5, 5, 10, 30 };

    private String mDurationKey;
    private Spinner mDuration;
    private CheckBox mVibrate;
    private RadioGroup mBackground;
    /**
     * Stays null until a sound is stored or picked; save writes the sound only when it is not
     * null.
     */
    private Uri mAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_alarm);
        int slot = getIntent().getIntExtra("simple", 0);
        // Slot 0 uses widget_duration and slot 2 uses widget2_duration; onCreate reads this key
        // and save writes the same one.
        mDurationKey = slot == 0 ? "widget_duration" : "widget" + slot + "_duration";

        SharedPreferences settings = getSharedPreferences("simeple_shortalarm", MODE_PRIVATE);
        String[] values = getResources().getStringArray(R.array.snooze_duration_values);
        mDuration = (Spinner) findViewById(R.id.duration);
        // The spinner's entries are the strings of snooze_duration_values, so the stored int is
        // matched as text. If 10 is stored and "10" is the second entry, position 1 is selected; a
        // value not in the list gives -1, and Math.max turns that into the first entry.
        mDuration.setSelection(Math.max(0,
                Arrays.asList(values).indexOf(settings.getInt(mDurationKey, DEFAULT_DURATIONS[slot]) + "")));
        mVibrate = (CheckBox) findViewById(R.id.vibrate);
        mVibrate.setChecked(settings.getBoolean("simple_vibrate", false));
        // The stored index is capped at 2, so a stored 5 checks the third button; with nothing
        // stored, the second button is checked.
        mBackground = (RadioGroup) findViewById(R.id.background);
        ((RadioButton) mBackground.getChildAt(Math.min(settings.getInt("widget_background", 1), 2))).setChecked(true);
        String alert = settings.getString("simple_alarm", null);
        mAlert = alert == null ? null : Uri.parse(alert);

        findViewById(R.id.alarm_sound).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, mAlert);
                startActivityForResult(intent, REQ_ALERT);
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_ALERT && resultCode == RESULT_OK) {
            Uri picked = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null pick leaves the earlier sound in place.
            if (picked != null) {
                mAlert = picked;
            }
        }
    }

    private void save() {
        String[] values = getResources().getStringArray(R.array.snooze_duration_values);
        SharedPreferences.Editor ed = getSharedPreferences("simeple_shortalarm", MODE_PRIVATE).edit();
        // The selected position maps back through the same array, so the number saved is the
        // duration itself, not its position.
        ed.putInt(mDurationKey, Integer.parseInt(values[mDuration.getSelectedItemPosition()]));
        ed.putBoolean("simple_vibrate", mVibrate.isChecked());
        // The checked button is saved as its child index, the same index that onCreate passes to
        // getChildAt.
        ed.putInt("widget_background",
                mBackground.indexOfChild(findViewById(mBackground.getCheckedRadioButtonId())));
        // A picked sound replaces the default that the timer tab stores on its first start.
        if (mAlert != null) {
            ed.putString("simple_alarm", mAlert.toString());
            ed.putBoolean("simple_alarm_first", false);
        }
        // The commit comes before updateWidget so that the redrawn widgets read the new values.
        ed.commit();
        Utils.updateWidget(this);
        finish();
    }
}
