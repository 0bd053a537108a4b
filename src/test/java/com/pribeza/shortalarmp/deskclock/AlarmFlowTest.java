/*
 * Drives alarms end to end under Robolectric. The first test starts the timer tab's timer and
 * checks what is stored and scheduled. It then fires the scheduled alarm and checks the timer-end
 * effects, the started AlarmKlaxon, the alert screen and that the one-shot alarm is off
 * afterwards. The second test moves the device clock across midnight through the default time
 * zone, to check that a timer set just before midnight is still due that night.
 */
package com.pribeza.shortalarmp.deskclock;

import static com.pribeza.shortalarmp.deskclock.Fixture.app;
import static com.pribeza.shortalarmp.deskclock.Fixture.prefs;
import static com.pribeza.shortalarmp.deskclock.Fixture.scheduledAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.wifi.WifiManager;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pribeza.shortalarmp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Stored alarms ring through AlarmManager and AlarmReceiver, once, at their time. */
@RunWith(RobolectricTestRunner.class)
public class AlarmFlowTest {

    @Test
    public void startedTimerIsStoredAndRingsOnceThroughTheReceiver() {
        // Vibrate is preset, so the stored alarm must carry it over from the slot settings.
        prefs("simeple_shortalarm").edit().putBoolean("simple_vibrate", true).commit();
        MusicTimerStandard tab = Robolectric.buildActivity(MusicTimerStandard.class).setup().get();
        ((TimePicker) tab.findViewById(R.id.time)).setCurrentMinute(2);
        // For a 2-minute timer, the saved end must fall between 120000 ms after the moment before
        // the click and 120000 ms after the click returns.
        long before = System.currentTimeMillis();
        tab.findViewById(R.id.main_manner_start).performClick();
        long end = prefs("musicalarm").getLong("time", 0);
        assertTrue(end >= before + 120000 && end <= System.currentTimeMillis() + 120000);
        assertEquals(tab.getString(R.string.start_timer), ShadowToast.getTextOfLatestToast());
        // The tab keeps its alarm's row id under simpleAlarm in musicalarm.
        int id = prefs("musicalarm").getInt("simpleAlarm", -1);
        Alarm stored = Alarms.getAlarm(app().getContentResolver(), id);
        assertTrue(stored.vibrate && stored.enabled);
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), stored.alert);
        // Minutes are whole: the ring comes at the start of the second minute from now.
        assertTrue(scheduledAt() > before + 60000 && scheduledAt() <= before + 120000);

        // The timer's end: opted-in radios go off and playing music stops.
        WifiManager wifi = app().getSystemService(WifiManager.class);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        AudioManager audio = app().getSystemService(AudioManager.class);
        // Both radios are switched on and opted in, and music is marked active, so that turning
        // them off and taking audio focus can be seen after firing.
        wifi.setWifiEnabled(true);
        shadowOf(bluetooth).setEnabled(true);
        prefs("musicalarm").edit().putBoolean("wifi", true).putBoolean("bluetooth", true).commit();
        shadowOf(audio).setIsMusicActive(true);
        Fixture.fireScheduledAlarm();
        assertFalse(wifi.isWifiEnabled() || bluetooth.isEnabled());
        assertEquals(0, Utils.getEndTime(app()));
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(audio).getLastAudioFocusRequest().durationHint);
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(AlarmKlaxon.class.getName(), service.getComponent().getClassName());
        // The alarm crosses to the service as a parcel and must keep its row id.
        assertEquals(id, ((Alarm) service.getParcelableExtra("intent.extra.alarm")).id);
        Intent alert = Fixture.started();
        // A receiver starts the alert activity from outside any activity, so the new-task flag
        // must be set.
        assertTrue((alert.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        AlarmAlertFullScreen screen = Robolectric.buildActivity(AlarmAlertFullScreen.class, alert).setup().get();
        assertEquals(tab.getString(R.string.simple), ((TextView) screen.findViewById(R.id.alertTitle)).getText());
        // A one-shot alarm is switched off, so nothing rings the next day.
        assertFalse(Alarms.getAlarm(app().getContentResolver(), id).enabled);
        // setNextAlert finds no enabled alarm and no snooze, so the scheduled time reads 0.
        assertEquals(0, scheduledAt());
    }

    /** Moves the device clock, through its time zone, to ms after a midnight. */
    private static void clockAt(long ms) {
        // The offset is the gap between the wanted and the real time of day, in [0, 86400000). At
        // 10:00 UTC (36000000 ms) with ms = -2000, this gives (-2000 - 36000000) mod 86400000 =
        // 50398000.
        long offset = Math.floorMod(ms - System.currentTimeMillis(), 86400000L);
        // Offsets over 12 hours are moved a day back, so 50398000 becomes -36002000 and the local
        // clock reads 23:59:58; a SimpleTimeZone built this way has no daylight rules, so the
        // offset stays fixed.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43200000 ? offset - 86400000 : offset), "device"));
    }

    @Test
    public void timersSetJustBeforeMidnightRingThatNight() {
        TimeZone zone = TimeZone.getDefault();
        // Widget slot 1 runs for 1 minute and slot 2 for 3 minutes.
        prefs("simeple_shortalarm").edit().putInt("widget1_duration", 1).putInt("widget2_duration", 3).commit();
        clockAt(-2000);
        Fixture.broadcast(TimerReceiver.TIMER_START1);
        Fixture.broadcast(TimerReceiver.TIMER_START2);
        // Three seconds later, just past midnight, the scheduled alarm is fired.
        clockAt(1000);
        Fixture.fireScheduledAlarm();
        long now = System.currentTimeMillis();
        // The 3-minute timer must still be 110 to 119 seconds ahead, at about 00:02 that same
        // night, rather than a day later.
        assertTrue(scheduledAt() > now + 110000 && scheduledAt() <= now + 119000);
        // The real zone is put back so that later tests see the true clock.
        TimeZone.setDefault(zone);
    }
}
