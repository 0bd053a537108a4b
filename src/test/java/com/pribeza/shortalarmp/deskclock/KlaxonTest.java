/*
 * Exercises the alarm-sound service by starting it directly with an Alarm extra, after first
 * capturing every media player it creates. It then checks stream volume, the player's state and
 * data source, and the vibrator against what the shared "musicalarm" settings and the alarm ask
 * for. Each test ends by destroying the service it started.
 */
package com.pribeza.shortalarmp.deskclock;

import static com.pribeza.shortalarmp.deskclock.Fixture.app;
import static com.pribeza.shortalarmp.deskclock.Fixture.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/** AlarmKlaxon rings the alarm as the alarm and the sound settings say. */
@RunWith(RobolectricTestRunner.class)
public class KlaxonTest {

    private final AudioManager audio = app().getSystemService(AudioManager.class);
    private final Vibrator vibrator = app().getSystemService(Vibrator.class);
    /**
     * Refilled by each ring call, so it only holds players made for the latest start.
     */
    private List<ShadowMediaPlayer> players;

    private ServiceController<AlarmKlaxon> ring(Uri sound, boolean vibrate) {
        // Registering the create listener before the service starts is what lets players made
        // inside onStartCommand be seen.
        players = Fixture.soundsPlay();
        Alarm alarm = new Alarm();
        alarm.alert = sound;
        alarm.vibrate = vibrate;
        // create() runs onCreate, then startCommand(0, 1) delivers the intent with no flags and
        // start id 1.
        return Robolectric.buildService(AlarmKlaxon.class, new Intent().putExtra("intent.extra.alarm", alarm))
                .create().startCommand(0, 1);
    }

    private int musicVolume() {
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Test
    public void ringsTheAlarmSoundAtTheSavedVolumeAndVibratesUntilStopped() {
        prefs("musicalarm").edit().putInt("volume", 7).commit();
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        ServiceController<AlarmKlaxon> klaxon = ring(sound, true);

        assertTrue(AlarmKlaxon.isPlayingAlarm());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(DataSource.toDataSource(app(), sound), players.get(0).getDataSource());
        // The saved volume of 7 is applied to the music stream, the stream musicVolume reads.
        assertEquals(7, musicVolume());
        assertTrue(shadowOf(vibrator).isVibrating());

        app().stopService(new Intent("com.pribeza.shortalarmp.deskclock.ALARM_ALERT").setPackage(app().getPackageName()));
        // Android stops the service that the manifest registers for the action.
        assertEquals(AlarmKlaxon.class.getName(),
                app().getPackageManager().resolveService(shadowOf(app()).getNextStoppedService(), 0).serviceInfo.name);
        // The shadow only records stopService, so the service is torn down by hand before the
        // playing flag is checked.
        klaxon.destroy();
        assertFalse(AlarmKlaxon.isPlayingAlarm());
    }

    @Test
    public void fadeInStartsLowAndClimbsToTheSavedVolume() {
        prefs("musicalarm").edit().putInt("volume", 5).putBoolean("volume_fade_in", true).commit();
        ServiceController<AlarmKlaxon> klaxon = ring(null, false);
        // With fade-in on, the stream starts below the saved level of 5; ten seconds of
        // main-looper time lets the fade reach 5.
        assertTrue(musicVolume() < 5);
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(5, musicVolume());
        assertFalse(shadowOf(vibrator).isVibrating());
        klaxon.destroy();
    }

    @Test
    public void earphoneCheckSilencesTheSpeakerAndVibratesInstead() {
        prefs("musicalarm").edit().putBoolean("earphone_check", true).commit();
        ServiceController<AlarmKlaxon> klaxon = ring(null, false);
        // Earphone check with no headset creates no player at all, and vibrates even though the
        // alarm's vibrate is false.
        assertTrue(players.isEmpty());
        assertTrue(shadowOf(vibrator).isVibrating());
        klaxon.destroy();

        // With earphones in, the default alarm sound plays for an alarm without its own.
        audio.setWiredHeadsetOn(true);
        klaxon = ring(null, false);
        assertEquals(DataSource.toDataSource(app(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                players.get(0).getDataSource());
        klaxon.destroy();
    }

    @Test
    public void widgetButtonsOnlyBringTheAppForwardWhileAnAlarmRings() {
        ServiceController<AlarmKlaxon> klaxon = ring(null, false);
        // A widget start broadcast during ringing only launches MainActivity in a new task; end
        // time 1 stays 0, so no timer was set.
        Fixture.broadcast(TimerReceiver.TIMER_START1);
        klaxon.destroy();
        // The start was recorded during the broadcast, so reading it after destroy still finds it.
        Intent main = Fixture.started();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(0, Utils.getEndTime1(app()));
    }
}
