/*
 * Fills in slot 2's settings screen (duration, vibrate, background, picked sound) and saves it. It
 * then follows those values into the home-screen widget bound to the slot-2 provider, the alarm
 * created by the widget's on/off button, and the alarm started from the timer tab. A second test
 * checks that the alarm list tab shows one row per stored alarm and reloads after a deletion.
 */
package com.pribeza.shortalarmp.deskclock;

import static com.pribeza.shortalarmp.deskclock.Fixture.app;
import static com.pribeza.shortalarmp.deskclock.Fixture.prefs;
import static com.pribeza.shortalarmp.deskclock.Fixture.scheduledAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pribeza.shortalarmp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;

/** A slot's settings screen, and the alarm list tab. */
@RunWith(RobolectricTestRunner.class)
public class SlotSettingsTest {

    @Test
    public void savedSlotSettingsAreWhatTheWidgetsReceiverAndTimerTabUse() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        // The provider-wide update routed in HostShadows.Widgets is what makes this widget's view
        // reflect the saved slot.
        int widget = widgets.createWidget(SimpleAlarmProvider2.class, R.layout.alarm_appwidget);
        SetAlarm screen = Robolectric.buildActivity(SetAlarm.class, new Intent().putExtra("simple", 2)).setup().get();
        Spinner duration = (Spinner) screen.findViewById(R.id.duration);
        assertEquals("10 minutes", duration.getSelectedItem());
        // Position 3 of the duration list is the 20 minutes the widget shows later.
        duration.setSelection(3);
        ((CheckBox) screen.findViewById(R.id.vibrate)).setChecked(true);
        ((RadioGroup) screen.findViewById(R.id.background)).getChildAt(2).performClick();
        screen.findViewById(R.id.alarm_sound).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri sound = Uri.parse("content://media/internal/audio/media/12");
        // Delivers the picked URI to the screen's onActivityResult as the picker would.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        screen.findViewById(R.id.save).performClick();
        Fixture.idle();
        assertTrue(screen.isFinishing());

        View shown = widgets.getViewFor(widget);
        assertEquals("20 minutes", ((TextView) shown.findViewById(R.id.timer)).getText().toString());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.appwidget_bg2).getVisibility());

        long before = System.currentTimeMillis();
        // The widget's on/off button creates the slot-2 alarm and stores its id under
        // simpleAlarm2.
        shown.findViewById(R.id.alarm_onoff).performClick();
        Fixture.idle();
        Alarm alarm = Alarms.getAlarm(app().getContentResolver(), prefs("musicalarm").getInt("simpleAlarm2", -1));
        assertEquals(app().getString(R.string.widget2), alarm.label);
        assertTrue(alarm.vibrate);
        assertEquals(sound, alarm.alert);
        // The bounds accept any trigger time in the last minute of the 20 after the click.
        assertTrue(scheduledAt() > before + 19 * 60000 && scheduledAt() <= before + 20 * 60000);

        MusicTimerStandard tab = Robolectric.buildActivity(MusicTimerStandard.class).setup().get();
        ((TimePicker) tab.findViewById(R.id.time)).setCurrentMinute(3);
        // Start is only enabled with a non-zero duration, hence the 3 minutes; the new alarm
        // carries the sound picked on slot 2's screen.
        tab.findViewById(R.id.main_manner_start).performClick();
        assertEquals(sound, Alarms.getAlarm(app().getContentResolver(), prefs("musicalarm").getInt("simpleAlarm", -1)).alert);
    }

    @Test
    public void alarmListShowsEachStoredAlarmAndDropsDeletedOnes() {
        Alarm first = Fixture.storedAlarm("first", null);
        Fixture.storedAlarm("second", null);
        ActivityController<AlarmClock> list = Robolectric.buildActivity(AlarmClock.class).setup();
        ListAdapter rows = list.get().getListAdapter();
        assertEquals(2, rows.getCount());
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 3);
        // Each row is the alarm's formatted time, two spaces and its label; the first stored alarm
        // is row 0.
        assertEquals(Alarms.formatTime(app(), at) + "  first", rows.getItem(0));

        Alarms.deleteAlarm(app(), first.id);
        // Pausing and resuming rebuilds the adapter, so the deleted alarm's row is gone.
        list.pause().resume();
        rows = list.get().getListAdapter();
        assertEquals(1, rows.getCount());
        assertTrue(((String) rows.getItem(0)).endsWith("second"));
    }
}
