package com.pribeza.shortalarmp.deskclock;

import static com.pribeza.shortalarmp.deskclock.Fixture.app;
import static com.pribeza.shortalarmp.deskclock.Fixture.prefs;
import static com.pribeza.shortalarmp.deskclock.Fixture.scheduledAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pribeza.shortalarmp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Stored alarms ring through AlarmManager and AlarmReceiver, once, and again after a snooze. */
@RunWith(RobolectricTestRunner.class)
public class AlarmFlowTest {

    @Test
    public void startedTimerIsStoredAndRingsOnceThroughTheReceiver() {
        prefs("simeple_shortalarm").edit().putBoolean("simple_vibrate", true).commit();
        MusicTimerStandard tab = Robolectric.buildActivity(MusicTimerStandard.class).setup().get();
        ((TimePicker) tab.findViewById(R.id.time)).setCurrentMinute(2);
        long before = System.currentTimeMillis();
        tab.findViewById(R.id.main_manner_start).performClick();
        long end = prefs("musicalarm").getLong("time", 0);
        assertTrue(end >= before + 120000 && end <= System.currentTimeMillis() + 120000);
        assertEquals(tab.getString(R.string.start_timer), ShadowToast.getTextOfLatestToast());
        int id = prefs("musicalarm").getInt("simpleAlarm", -1);
        Alarm stored = Alarms.getAlarm(app().getContentResolver(), id);
        assertTrue(stored.vibrate && stored.enabled);
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), stored.alert);
        // Minutes are whole: the ring comes at the start of the second minute from now.
        assertTrue(scheduledAt() > before + 60000 && scheduledAt() <= before + 120000);
        assertTrue(tab.isFinishing());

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
    public void snoozedAlarmRingsAgainUntilItsNotificationIsTapped() throws Exception {
        Fixture.ring("nap", null).get().findViewById(R.id.snooze).performClick();
        Fixture.fireScheduledAlarm();
        Alarm again = shadowOf(app()).getNextStartedActivity().getParcelableExtra("intent.extra.alarm");
        assertEquals("nap", again.label);

        Robolectric.buildActivity(AlarmAlertFullScreen.class, new Intent().putExtra("intent.extra.alarm", again))
                .setup().get().findViewById(R.id.snooze).performClick();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).getNotification(again.id).contentIntent.send();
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
    }
}
