package com.pribeza.shortalarmp.deskclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Stores alarms through AlarmProvider and keeps the one AlarmManager alarm that wakes
 * AlarmReceiver for the earliest coming alarm or snooze.
 */
public class Alarms {

    /** The AlarmReceiver extra that names the alarm to ring. */
    static final String ALARM_ID = "alarm_id";

    private static final String PREFS_SNOOZE = "AlarmClock";
    private static final String PREF_SNOOZE_ID = "snooze_id";
    private static final String PREF_SNOOZE_TIME = "snooze_time";

    private static final String[] COLUMNS = { "_id", "enabled", "hour", "minutes", "daysofweek", "vibrate", "alert",
            "label" };

    private static ContentValues createContentValues(Alarm alarm) {
        ContentValues values = new ContentValues();
        values.put("enabled", alarm.enabled ? 1 : 0);
        values.put("hour", alarm.hour);
        values.put("minutes", alarm.minutes);
        values.put("daysofweek", alarm.daysOfWeek.mDays);
        values.put("vibrate", alarm.vibrate ? 1 : 0);
        values.put("alert", alarm.alert == null ? null : alarm.alert.toString());
        values.put("label", alarm.label);
        return values;
    }

    static Alarm readAlarm(Cursor c) {
        Alarm alarm = new Alarm();
        alarm.id = c.getInt(0);
        alarm.enabled = c.getInt(1) == 1;
        alarm.hour = c.getInt(2);
        alarm.minutes = c.getInt(3);
        alarm.daysOfWeek = new Alarm.DaysOfWeek(c.getInt(4));
        alarm.vibrate = c.getInt(5) == 1;
        alarm.alert = c.isNull(6) ? null : Uri.parse(c.getString(6));
        alarm.label = c.getString(7);
        return alarm;
    }

    /** All stored alarms, in the order they were added. */
    static Cursor getAlarmsCursor(ContentResolver resolver) {
        return resolver.query(AlarmProvider.CONTENT_URI, COLUMNS, null, null, "_id");
    }

    private static String[] idArgs(int id) {
        return new String[] { String.valueOf(id) };
    }

    /**
     * Stores a new alarm, sets alarm.id to its row id and schedules it.
     *
     * @return the time the alarm rings, in ms
     */
    public static long addAlarm(Context context, Alarm alarm) {
        Uri uri = context.getContentResolver().insert(AlarmProvider.CONTENT_URI, createContentValues(alarm));
        alarm.id = (int) ContentUris.parseId(uri);
        setNextAlert(context);
        return calculateAlarm(alarm).getTimeInMillis();
    }

    /** Updates a stored alarm and reschedules; returns the time it rings, in ms. */
    public static long setAlarm(Context context, Alarm alarm) {
        context.getContentResolver().update(AlarmProvider.CONTENT_URI, createContentValues(alarm), "_id=?",
                idArgs(alarm.id));
        setNextAlert(context);
        return calculateAlarm(alarm).getTimeInMillis();
    }

    /** Removes an alarm and its snooze, then reschedules; -1 names no alarm. */
    public static void deleteAlarm(Context context, int alarmId) {
        if (alarmId == -1) {
            return;
        }
        context.getContentResolver().delete(AlarmProvider.CONTENT_URI, "_id=?", idArgs(alarmId));
        disableSnoozeAlert(context, alarmId);
        setNextAlert(context);
    }

    /** The stored alarm, or null when there is none with this id. */
    public static Alarm getAlarm(ContentResolver contentResolver, int alarmId) {
        Cursor cursor = contentResolver.query(AlarmProvider.CONTENT_URI, COLUMNS, "_id=?", idArgs(alarmId), null);
        Alarm alarm = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                alarm = readAlarm(cursor);
            }
            cursor.close();
        }
        return alarm;
    }

    /** Remembers that the alarm rings again at time, then reschedules. */
    public static void saveSnoozeAlert(Context context, int id, long time) {
        context.getSharedPreferences(PREFS_SNOOZE, Context.MODE_PRIVATE).edit().putInt(PREF_SNOOZE_ID, id)
                .putLong(PREF_SNOOZE_TIME, time).commit();
        setNextAlert(context);
    }

    /** Forgets the snooze if it is this alarm's. */
    static void disableSnoozeAlert(Context context, int id) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_SNOOZE, Context.MODE_PRIVATE);
        if (prefs.getInt(PREF_SNOOZE_ID, -1) == id) {
            prefs.edit().remove(PREF_SNOOZE_ID).remove(PREF_SNOOZE_TIME).commit();
        }
    }

    /**
     * Schedules AlarmReceiver for the earliest enabled alarm or snooze, or cancels it when there
     * is none, then has the widgets redraw, since every change to the alarms comes through here.
     */
    public static void setNextAlert(Context context) {
        int nextId = -1;
        long nextTime = Long.MAX_VALUE;
        Cursor cursor = getAlarmsCursor(context.getContentResolver());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Alarm alarm = readAlarm(cursor);
                long time = calculateAlarm(alarm).getTimeInMillis();
                if (alarm.enabled && time < nextTime) {
                    nextId = alarm.id;
                    nextTime = time;
                }
            }
            cursor.close();
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_SNOOZE, Context.MODE_PRIVATE);
        int snoozeId = prefs.getInt(PREF_SNOOZE_ID, -1);
        long snoozeTime = prefs.getLong(PREF_SNOOZE_TIME, 0);
        if (snoozeId != -1 && snoozeTime < nextTime) {
            nextId = snoozeId;
            nextTime = snoozeTime;
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        if (nextId == -1) {
            am.cancel(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        } else {
            intent.putExtra(ALARM_ID, nextId);
            am.set(AlarmManager.RTC_WAKEUP, nextTime,
                    PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        }
        Utils.updateWidget(context);
    }

    /**
     * The next time the alarm's hour and minutes come round. They are counted from midnight
     * without carrying first and name a time of day, so hour 14 with minutes 80 rings at 15:20 and
     * hour 23 with minutes 62 at 00:02; a time already past today rings a day later.
     */
    static Calendar calculateAlarm(Alarm alarm) {
        Calendar now = Calendar.getInstance();
        Calendar c = (Calendar) now.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MINUTE, (alarm.hour * 60 + alarm.minutes) % (24 * 60));
        if (!c.after(now)) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        return c;
    }

    /** The time as the device shows times, 12- or 24-hour. */
    public static String formatTime(Context context, Calendar c) {
        return DateFormat.getTimeFormat(context).format(c.getTime());
    }
}
