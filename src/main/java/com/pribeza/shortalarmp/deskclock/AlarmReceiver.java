package com.pribeza.shortalarmp.deskclock;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Woken by AlarmManager for the alarm that Alarms scheduled: rings it and schedules the next one.
 * The snooze notification sends "com.pribeza.shortalarmp.cancel_snooze" here to drop its snooze.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra(Alarms.ALARM_ID, -1);
        // The alarm rings now, or its snooze is cancelled: either way that snooze is used up.
        Alarms.disableSnoozeAlert(context, id);
        if ("com.pribeza.shortalarmp.cancel_snooze".equals(intent.getAction())) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
            Alarms.setNextAlert(context);
            return;
        }

        Alarm alarm = Alarms.getAlarm(context.getContentResolver(), id);
        if (alarm == null) {
            Alarms.setNextAlert(context);
            return;
        }
        // A one-shot alarm is switched off so that it does not ring again the next day; setAlarm
        // stores that and schedules the next alarm.
        if (alarm.daysOfWeek.mDays == 0) {
            alarm.enabled = false;
        }
        Alarms.setAlarm(context, alarm);
        // The timer tab's own timer has run out: its end is handled before the alarm sounds.
        if (id == context.getSharedPreferences("musicalarm", Context.MODE_PRIVATE).getInt("simpleAlarm", -1)) {
            Utils.showEndPopup(context);
        }

        context.startService(new Intent(context, AlarmKlaxon.class).putExtra("intent.extra.alarm", alarm));
        context.startActivity(new Intent(context, AlarmAlertFullScreen.class).putExtra("intent.extra.alarm", alarm)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
