/*
 * Builds the timer tab activity directly and drives it by clicking its views and setting its time
 * picker. It checks the duration and stop-time labels, the Init button's two roles, the share and
 * settings links, the one-time information dialog, and what dismissing does when the tab opens
 * during ringing. Setup goes through Fixture: stored alarms, slot ids in "musicalarm", end times
 * through Utils, and captured players. open() builds a new activity each call, so later views are
 * read from whichever instance it made last.
 */
package com.pribeza.shortalarmp.deskclock;

import static com.pribeza.shortalarmp.deskclock.Fixture.app;
import static com.pribeza.shortalarmp.deskclock.Fixture.prefs;
import static com.pribeza.shortalarmp.deskclock.Fixture.scheduledAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pribeza.shortalarmp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** The timer tab, driven from its views behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class TimerTabTest {

    private MusicTimerStandard tab;

    private void open() {
        tab = Robolectric.buildActivity(MusicTimerStandard.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private TimePicker picker() {
        return (TimePicker) tab.findViewById(R.id.time);
    }

    private void click(int id) {
        tab.findViewById(id).performClick();
    }

    /**
     * Builds the hour and minute text the stop-time label uses, each through Utils.transferTime.
     */
    private static String clock(Calendar c) {
        return Utils.transferTime(c.get(Calendar.HOUR_OF_DAY)) + " : " + Utils.transferTime(c.get(Calendar.MINUTE));
    }

    @Test
    public void pickerShortcutsAndInitSetDurationStopTimeAndStart() {
        open();
        // A fresh tab shows 0 minutes and keeps Start disabled until the picker is non-zero.
        assertEquals("0 minute", text(R.id.main_manner_during));
        assertFalse(tab.findViewById(R.id.main_manner_start).isEnabled());
        picker().setCurrentMinute(1);
        assertEquals("1 minute", text(R.id.main_manner_during));
        assertTrue(tab.findViewById(R.id.main_manner_start).isEnabled());

        click(R.id.five_minutes);
        click(R.id.ten_minutes);
        // Shortcuts add to the current duration: 1 + 5 + 10 = 16.
        assertEquals("16 minutes", text(R.id.main_manner_during));
        picker().setCurrentMinute(50);
        click(R.id.thirty_minutes);
        // From 50 minutes, the thirty-minute shortcut gives 80, which the picker carries into 1
        // hour 20.
        assertEquals(1, (int) picker().getCurrentHour());
        assertEquals(20, (int) picker().getCurrentMinute());
        assertEquals("80 minutes", text(R.id.main_manner_during));
        // The stop time is now plus the 80 minutes, formatted like clock().
        Calendar stop = Calendar.getInstance();
        stop.add(Calendar.MINUTE, 80);
        assertEquals("Stop time " + clock(stop), text(R.id.main_manner_stoptime));

        // Without a running timer, Init only resets the picker.
        click(R.id.main_manner_init);
        assertEquals(0, (int) picker().getCurrentHour());
        assertEquals(0, (int) picker().getCurrentMinute());
        assertFalse(tab.findViewById(R.id.main_manner_start).isEnabled());
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void runningTimerShowsItsStopTimeAndInitDeletesAfterConfirming() {
        Alarm alarm = Fixture.storedAlarm("t", "simpleAlarm");
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MINUTE, 42);
        Utils.setEndTime(app(), end.getTimeInMillis());
        // With an alarm in slot simpleAlarm and an end time 42 minutes ahead, the tab opens
        // showing that end as its stop time and labels Init as delete.
        open();
        assertEquals("Stop time " + clock(end), text(R.id.main_manner_stoptime));
        assertEquals(tab.getString(R.string.delete), text(R.id.main_manner_init));

        click(R.id.main_manner_init);
        // Confirming clears the slot to -1, deletes the alarm, leaves nothing scheduled with
        // AlarmManager, and changes the button's label to revert.
        Fixture.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(-1, prefs("musicalarm").getInt("simpleAlarm", 0));
        assertNull(Alarms.getAlarm(app().getContentResolver(), alarm.id));
        assertEquals(0, scheduledAt());
        assertEquals(tab.getString(R.string.revert), text(R.id.main_manner_init));
    }

    @Test
    public void shareAndSettingControlsOpenWhatTheyName() {
        open();
        click(R.id.share);
        Intent chooser = Fixture.started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, whose text is read from its EXTRA_INTENT.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.startsWith(tab.getString(R.string.message_text)));
        assertTrue(shared.endsWith("details?id=com.pribeza.shortalarmp"));

        click(R.id.setting);
        assertEquals(SettingsActivity.class.getName(), Fixture.started().getComponent().getClassName());
        click(R.id.main_manner_setting);
        Intent slot = Fixture.started();
        assertEquals(SetAlarm.class.getName(), slot.getComponent().getClassName());
        // The timer tab opens the slot screen for slot 0.
        assertEquals(0, slot.getIntExtra("simple", -1));
    }

    @Test
    @Config(qualifiers = "ko")
    public void informationDialogShowsInKoreanUntilEndIsPressed() {
        open();
        // With the ko qualifier the information dialog shows on open; its positive button leads to
        // settings.
        Fixture.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SettingsActivity.class.getName(), Fixture.started().getComponent().getClassName());
        open();
        // The negative button stores 1 under "information"; the next open shows no new dialog,
        // since the latest dialog is still the one answered.
        Fixture.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, prefs("information").getInt("information", 0));
        Object answered = ShadowAlertDialog.getLatestDialog();
        open();
        assertSame(answered, ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void openedWhileAnAlarmRingsOffersDismissForTheRingingSlot() {
        Alarm ringing = Fixture.storedAlarm("t", "simpleAlarm1");
        // Slot simpleAlarm1 with an end time of now, a posted notification under the alarm id and
        // a running klaxon make up a ringing alarm.
        Utils.setEndTime1(app(), System.currentTimeMillis());
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        nm.notify(ringing.id, new Notification());
        Fixture.soundsPlay();
        Intent alarm = new Intent().putExtra("intent.extra.alarm", ringing);
        ServiceController<AlarmKlaxon> klaxon = Robolectric.buildService(AlarmKlaxon.class, alarm).create().startCommand(0, 1);
        // Leaving the alert screen hands its alarm to the timer tab.
        Robolectric.buildActivity(AlarmAlertFullScreen.class, alarm).setup().userLeaving();
        open();
        // Confirming the dialog that the tab opens for the ringing slot dismisses it: the checks
        // below find the slot cleared, end time zeroed, alarm and notification gone, and a stop
        // request for the ALARM_ALERT service.
        Fixture.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        klaxon.destroy();

        assertEquals(-1, prefs("musicalarm").getInt("simpleAlarm1", 0));
        assertEquals(0, Utils.getEndTime1(app()));
        assertNull(Alarms.getAlarm(app().getContentResolver(), ringing.id));
        assertNull(shadowOf(nm).getNotification(ringing.id));
        assertEquals("com.pribeza.shortalarmp.deskclock.ALARM_ALERT", shadowOf(app()).getNextStoppedService().getAction());
    }
}
