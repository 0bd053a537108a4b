package com.pribeza.shortalarmp.deskclock;

import static com.pribeza.shortalarmp.deskclock.Fixture.app;
import static com.pribeza.shortalarmp.deskclock.Fixture.prefs;
import static com.pribeza.shortalarmp.deskclock.Fixture.scheduledAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pribeza.shortalarmp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** Stored alarms ring through AlarmManager and AlarmReceiver, once, and again after a snooze. */
@RunWith(RobolectricTestRunner.class)
public class AlarmFlowTest {

    @Test
    public void startedTimerRingsOnceThroughTheReceiver() {
        MusicTimerStandard tab = Robolectric.buildActivity(MusicTimerStandard.class).setup().get();
        ((TimePicker) tab.findViewById(R.id.time)).setCurrentMinute(2);
        tab.findViewById(R.id.main_manner_start).performClick();
        int id = prefs("musicalarm").getInt("simpleAlarm", -1);

        Fixture.fireScheduledAlarm();
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(AlarmKlaxon.class.getName(), service.getComponent().getClassName());
        assertEquals(id, ((Alarm) service.getParcelableExtra("intent.extra.alarm")).id);
        Intent alert = shadowOf(app()).getNextStartedActivity();
        assertTrue((alert.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        AlarmAlertFullScreen screen = Robolectric.buildActivity(AlarmAlertFullScreen.class, alert).setup().get();
        assertEquals(tab.getString(R.string.simple), ((TextView) screen.findViewById(R.id.alertTitle)).getText());
        // A one-shot alarm is switched off, so nothing rings the next day.
        assertFalse(Alarms.getAlarm(app().getContentResolver(), id).enabled);
        assertEquals(0, scheduledAt());
    }

    @Test
    public void snoozedAlarmRingsAgainUntilItsNotificationIsTapped() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("snooze_duration", "5").commit();
        AlarmAlertFullScreen screen = Fixture.ring("nap", null).get();
        long before = System.currentTimeMillis();
        screen.findViewById(R.id.snooze).performClick();
        assertTrue(scheduledAt() >= before + 300000 && scheduledAt() <= System.currentTimeMillis() + 300000);

        Fixture.fireScheduledAlarm();
        Alarm again = shadowOf(app()).getNextStartedActivity().getParcelableExtra("intent.extra.alarm");
        assertEquals("nap", again.label);

        Robolectric.buildActivity(AlarmAlertFullScreen.class, new Intent().putExtra("intent.extra.alarm", again))
                .setup().get().findViewById(R.id.snooze).performClick();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(again.id));
        try {
            shadowOf(nm).getNotification(again.id).contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Fixture.idle();
        assertEquals(0, scheduledAt());
        assertNull(shadowOf(nm).getNotification(again.id));
    }

    @Test
    public void uncarriedMinutesAndPastTimesAreScheduledForTheirRealTime() {
        Calendar now = Calendar.getInstance();
        Alarm alarm = new Alarm();
        alarm.enabled = true;
        alarm.hour = now.get(Calendar.HOUR_OF_DAY);
        // As the widget receiver stores it: minutes past 59 are not carried into the hour.
        alarm.minutes = now.get(Calendar.MINUTE) + 90;
        long at = Alarms.addAlarm(app(), alarm);
        assertEquals(at, scheduledAt());
        assertTrue(at > now.getTimeInMillis() + 89 * 60000 && at <= now.getTimeInMillis() + 90 * 60000);

        alarm.minutes = now.get(Calendar.MINUTE) - 1;
        at = Alarms.setAlarm(app(), alarm);
        assertTrue(at > now.getTimeInMillis() + (24 * 60 - 2) * 60000 && at <= now.getTimeInMillis() + (24 * 60 - 1) * 60000);

        alarm.hour = 25;
        alarm.minutes = 0;
        Calendar ring = Calendar.getInstance();
        ring.setTimeInMillis(Alarms.setAlarm(app(), alarm));
        assertEquals(1, ring.get(Calendar.HOUR_OF_DAY));
        assertEquals(now.get(Calendar.DAY_OF_YEAR) % now.getActualMaximum(Calendar.DAY_OF_YEAR) + 1, ring.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void deletingNoAlarmAndReadingAnUnknownOneAreHarmless() {
        Alarm alarm = Fixture.storedAlarm("kept", null);
        long at = scheduledAt();
        Alarms.deleteAlarm(app(), -1);
        assertNotNull(Alarms.getAlarm(app().getContentResolver(), alarm.id));
        assertEquals(at, scheduledAt());
        assertNull(Alarms.getAlarm(app().getContentResolver(), alarm.id + 100));
    }
}
