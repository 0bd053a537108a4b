/*
 * Opens the settings activity and drives it the way a user would, by clicking preference rows in
 * its list and then the dialogs those clicks raise. It checks the results in the shared
 * "musicalarm" preferences, the music stream volume, the ringer-mode system setting, list
 * summaries and started intents.
 */
package com.pribeza.shortalarmp.deskclock;

import static com.pribeza.shortalarmp.deskclock.Fixture.app;
import static com.pribeza.shortalarmp.deskclock.Fixture.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.SeekBar;

import com.pribeza.shortalarmp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

/** The settings screen, driven by tapping its rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * JUnit builds a new instance per test, so each test gets a freshly set-up screen.
     */
    private final SettingsActivity screen = Robolectric.setupActivity(SettingsActivity.class);

    private Preference tap(String key) {
        ListAdapter rows = screen.getListView().getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Finds the row by key rather than position; rows that are not Preference items are
            // skipped, and a missing key fails the test.
            if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
                screen.getListView().performItemClick(null, i, 0);
                // Idling runs anything the click posted, such as showing its dialog, before the
                // caller inspects it.
                Fixture.idle();
                return (Preference) rows.getItem(i);
            }
        }
        throw new AssertionError("no preference " + key);
    }

    @Test
    public void volumeDialogPreviewsTheLevelAndSavesItOnlyOnDone() {
        AudioManager audio = app().getSystemService(AudioManager.class);
        // The system level is 4 before the dialog, so later checks can tell a restore from the
        // preview level.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        List<ShadowMediaPlayer> players = Fixture.soundsPlay();

        tap("volume");
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Opening the dialog starts a preview player and raises the stream to 10, not the system's
        // 4.
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.SeekBar01)).setProgress(6);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Fixture.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(6, prefs("musicalarm").getInt("volume", 0));
        // Done saves the slider value 6, puts the stream back to 4 and releases the preview
        // player.
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        tap("volume");
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.SeekBar01)).setProgress(2);
        // Cancelling after moving to 2 leaves the saved 6 and still restores 4.
        dialog.cancel();
        Fixture.idle();
        assertEquals(6, prefs("musicalarm").getInt("volume", 0));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        tap("volume");
        // Recreating the screen with the dialog open still restores the volume and releases that
        // dialog's player, the third one made, hence index 2.
        screen.recreate();
        Fixture.idle();
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(ShadowMediaPlayer.State.END, players.get(2).getState());
    }

    @Test
    public void checkboxesAreMirroredIntoTheAppSettingsAndRestoredOnOpen() {
        String[] keys = { "volume_fade_in", "earphone_check", "wifi", "bluetooth" };
        for (String key : keys) {
            tap(key);
            assertTrue(key, prefs("musicalarm").getBoolean(key, false));
        }
        SettingsActivity reopened = Robolectric.setupActivity(SettingsActivity.class);
        for (String key : keys) {
            assertTrue(key, ((CheckBoxPreference) reopened.findPreference(key)).isChecked());
            tap(key);
            // The default true means the check only passes if false was actually written.
            assertFalse(key, prefs("musicalarm").getBoolean(key, true));
        }
    }

    @Test
    public void silentModeFlipsTheAlarmBitOfTheSystemSetting() throws Exception {
        tap("alarm_in_silent_mode");
        // Two taps go from 8 back to 0, so the preference toggles its part of the setting rather
        // than writing a fixed value.
        assertEquals(8, Settings.System.getInt(app().getContentResolver(), Settings.System.MODE_RINGER_STREAMS_AFFECTED));
        tap("alarm_in_silent_mode");
        assertEquals(0, Settings.System.getInt(app().getContentResolver(), Settings.System.MODE_RINGER_STREAMS_AFFECTED));
    }

    @Test
    public void listsShowTheirChoiceAsSummary() {
        assertEquals("10 minutes", screen.findPreference("snooze_duration").getSummary());
        assertEquals("Dismiss", screen.findPreference("volume_button_setting").getSummary());
        Preference snooze = tap("snooze_duration");
        // Item 0 of the snooze list is 5 minutes; the value is stored as the string "5" in the
        // preference's own shared preferences.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Fixture.idle();
        assertEquals("5 minutes", snooze.getSummary());
        assertEquals("5", snooze.getSharedPreferences().getString("snooze_duration", null));
    }

    @Test
    public void messageSharesTheAppAndPolicyOpensTheLink() {
        tap("message");
        assertEquals(Intent.ACTION_CHOOSER, Fixture.started().getAction());
        tap("policy");
        Intent policy = Fixture.started();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("http://privacy-policy.example/policy", policy.getDataString());
    }
}
