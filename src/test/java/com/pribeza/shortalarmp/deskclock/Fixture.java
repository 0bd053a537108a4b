package com.pribeza.shortalarmp.deskclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What several tests do to set up the app's state and to play Android's part. */
final class Fixture {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Stores a one-shot alarm ringing in 3 minutes; puts its id in the slot, if any. */
    static Alarm storedAlarm(String label, String slot) {
        Alarm alarm = new Alarm();
        alarm.enabled = alarm.vibrate = true;
        Calendar now = Calendar.getInstance();
        alarm.hour = now.get(Calendar.HOUR_OF_DAY);
        alarm.minutes = now.get(Calendar.MINUTE) + 3;
        alarm.label = label;
        Alarms.addAlarm(app(), alarm);
        if (slot != null) {
            prefs("musicalarm").edit().putInt(slot, alarm.id).commit();
        }
        return alarm;
    }

    static ShadowAlarmManager alarmManager() {
        return shadowOf(app().getSystemService(AlarmManager.class));
    }

    /** The time AlarmManager will wake the app at, or 0 when nothing is scheduled. */
    static long scheduledAt() {
        ShadowAlarmManager.ScheduledAlarm next = alarmManager().peekNextScheduledAlarm();
        return next == null ? 0 : next.getTriggerAtMs();
    }

    /** Lets AlarmManager fire what is scheduled, as the time comes. */
    static void fireScheduledAlarm() {
        alarmManager().fireAlarm(alarmManager().peekNextScheduledAlarm());
        idle();
    }

    /** Stores an alarm and lets it ring. */
    static ActivityController<AlarmAlertFullScreen> ring(String label, String slot) {
        storedAlarm(label, slot);
        return ringScheduled();
    }

    /** Lets the scheduled alarm ring, and opens the alert screen that the receiver starts. */
    static ActivityController<AlarmAlertFullScreen> ringScheduled() {
        fireScheduledAlarm();
        return Robolectric.buildActivity(AlarmAlertFullScreen.class, started()).setup();
    }

    /** The next activity started, anywhere in the app. */
    static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static void broadcast(String action) {
        app().sendBroadcast(new Intent(action));
        idle();
    }

    /** Lets every sound play; gives the players made from now on. */
    static List<ShadowMediaPlayer> soundsPlay() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    /** Presses a button of the latest dialog. */
    static void pressDialogButton(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
