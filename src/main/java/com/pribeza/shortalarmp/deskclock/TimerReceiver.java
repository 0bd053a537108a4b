/*
 * Handles the widget broadcasts for three timer slots. A start action adds the slot's stored
 * duration in minutes to the current time, records that end time through Utils, shows a toast and
 * creates an enabled alarm whose id saveAlarm stores under a per-slot key in the "musicalarm"
 * preferences. An end action clears the end time and deletes the alarm by that stored id. A
 * setting action opens SetAlarm with the slot number. While an alarm is playing, every action
 * instead brings MainActivity forward.
 */
package com.pribeza.shortalarmp.deskclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.pribeza.shortalarmp.R;

import java.util.Calendar;

public class TimerReceiver extends BroadcastReceiver {

	/**
	 * Context of the current onReceive call; saveAlarm reads it, so saveAlarm works only after
	 * onReceive has assigned it.
	 */
	private Context mcontext;

    public static final String TIMER = "com.pribeza.shortalarmp.deskclock.timer";
    public static final String TIMER_SETTING1 = "com.pribeza.shortalarmp.deskclock.timersetting1";
    public static final String TIMER_START1 = "com.pribeza.shortalarmp.deskclock.timerstart1";
    public static final String TIMER_END1 = "com.pribeza.shortalarmp.deskclock.timerend1";
	public static final String TIMER_SETTING2 = "com.pribeza.shortalarmp.deskclock.timersetting2";
	public static final String TIMER_START2 = "com.pribeza.shortalarmp.deskclock.timerstart2";
	public static final String TIMER_END2 = "com.pribeza.shortalarmp.deskclock.timerend2";
	public static final String TIMER_SETTING3 = "com.pribeza.shortalarmp.deskclock.timersetting3";
	public static final String TIMER_START3 = "com.pribeza.shortalarmp.deskclock.timerstart3";
	public static final String TIMER_END3 = "com.pribeza.shortalarmp.deskclock.timerend3";

    public TimerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

		mcontext = context;

        String action = intent.getAction();
        // This check runs before the action is examined, so while AlarmKlaxon reports a playing
        // alarm, start, end and setting broadcasts are all dropped.
        if(AlarmKlaxon.isPlayingAlarm()) {
            context.startActivity(new Intent(context, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (action.equals(TIMER)) {
            Utils.showEndPopup(context);
        } else if (action.equals(TIMER_START1)) {
			SharedPreferences settings = mcontext.getSharedPreferences("simeple_shortalarm", Context.MODE_PRIVATE);
            long curtime = System.currentTimeMillis();
            // The duration is stored in minutes: the default 5 gives 5 * 60 * 1000 = 300000 ms
            // added to now. The 1000L factor makes the product a long.
            curtime = curtime + (1000L * (settings.getInt("widget1_duration", 5) * 60));
            Utils.setEndTime1(context, curtime);
            Toast.makeText(context, R.string.start_timer, Toast.LENGTH_SHORT).show();
            // Creates the backing alarm and records its id under "simpleAlarm1", which TIMER_END1
            // later reads to delete it.
            saveAlarm(1);
        } else if (action.equals(TIMER_START2)) {
			SharedPreferences settings = mcontext.getSharedPreferences("simeple_shortalarm", Context.MODE_PRIVATE);
			long curtime = System.currentTimeMillis();
			curtime = curtime + (1000L * (settings.getInt("widget2_duration", 10) * 60));
			Utils.setEndTime2(context, curtime);
			Toast.makeText(context, R.string.start_timer, Toast.LENGTH_SHORT).show();
			saveAlarm(2);
		} else if (action.equals(TIMER_START3)) {
			SharedPreferences settings = mcontext.getSharedPreferences("simeple_shortalarm", Context.MODE_PRIVATE);
			long curtime = System.currentTimeMillis();
			curtime = curtime + (1000L * (settings.getInt("widget3_duration", 30) * 60));
			Utils.setEndTime3(context, curtime);
			Toast.makeText(context, R.string.start_timer, Toast.LENGTH_SHORT).show();
			saveAlarm(3);
        } else if (action.equals(TIMER_END1)) {
            // Resets the stored end time first, then removes the alarm whose id saveAlarm recorded
            // for this slot.
            Utils.initEndTime1(context);
            deleteAlarm(context, 1);
        } else if (action.equals(TIMER_END2)) {
			Utils.initEndTime2(context);
			deleteAlarm(context, 2);
        } else if (action.equals(TIMER_END3)) {
			Utils.initEndTime3(context);
			deleteAlarm(context, 3);
		} else if (action.equals(TIMER_SETTING1)) {
            Intent i = new Intent(context, SetAlarm.class);
            // Tells SetAlarm which widget slot's duration it is editing.
            i.putExtra("simple", 1);	// SimpleWidget Flag
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }  else if (action.equals(TIMER_SETTING2)) {
			Intent i = new Intent(context, SetAlarm.class);
			i.putExtra("simple", 2);	// SimpleWidget Flag
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}  else if (action.equals(TIMER_SETTING3)) {
			Intent i = new Intent(context, SetAlarm.class);
			i.putExtra("simple", 3);	// SimpleWidget Flag
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
    }

	/**
	 * Builds an enabled alarm at the current hour and returns the time value from Alarms. Its
	 * minutes are the current minute plus the slot's duration. Slots 0 to 3 go through
	 * Alarms.addAlarm and store the resulting id. Any other slot goes through Alarms.setAlarm
	 * instead.
	 */
	private long saveAlarm(int slot) {
		SharedPreferences settings = mcontext.getSharedPreferences("simeple_shortalarm", Context.MODE_PRIVATE);
		Alarm alarm = new Alarm();
		alarm.enabled = true;
		Calendar calendar = Calendar.getInstance();
		// When no tone URI string has been stored, the alert stays null rather than parsing a
		// missing value.
		if(settings.getString("simple_alarm", null) == null) {
			alarm.alert = null;
		} else {
			alarm.alert = Uri.parse(settings.getString("simple_alarm", null));
		}
		alarm.hour = calendar.get(Calendar.HOUR_OF_DAY);
		// Built with 0, and set the same way for every slot.
		alarm.daysOfWeek = new Alarm.DaysOfWeek(0);

		alarm.vibrate = settings.getBoolean("simple_vibrate", false);

        long time = 0;
        // Slot 0 uses "widget_duration" and key "simpleAlarm". Slots 1–3 use their own keys. Any
        // other slot goes through Alarms.setAlarm and stores no id.
        if(slot == 0) {
			// Minutes are not wrapped into the hour here. At 10:50 the default 5 gives hour 10,
			// minutes 55. Slot 3's default 30 at the same time gives hour 10, minutes 80.
			alarm.minutes = settings.getInt("widget_duration", 5) +
					calendar.get(Calendar.MINUTE);
			alarm.label = mcontext.getString(R.string.simple);
			time = Alarms.addAlarm(mcontext, alarm);
			SharedPreferences setting = mcontext.getSharedPreferences("musicalarm", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = setting.edit();
			// alarm.id is read after addAlarm returns, and deleteAlarm later reads it back from
			// this same key.
			editor.putInt("simpleAlarm", alarm.id);
			editor.commit();
		}else if(slot == 1) {
			alarm.minutes = settings.getInt("widget1_duration", 5) +
					calendar.get(Calendar.MINUTE);
			alarm.label = mcontext.getString(R.string.widget1);
			time = Alarms.addAlarm(mcontext, alarm);
			SharedPreferences setting = mcontext.getSharedPreferences("musicalarm", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = setting.edit();
			editor.putInt("simpleAlarm1", alarm.id);
			editor.commit();
        } else if(slot == 2) {
			alarm.minutes = settings.getInt("widget2_duration", 10) +
					calendar.get(Calendar.MINUTE);
			alarm.label = mcontext.getString(R.string.widget2);
			time = Alarms.addAlarm(mcontext, alarm);
			SharedPreferences setting = mcontext.getSharedPreferences("musicalarm", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = setting.edit();
			editor.putInt("simpleAlarm2", alarm.id);
			editor.commit();
        } else if(slot == 3) {
			alarm.minutes = settings.getInt("widget3_duration", 30) +
					calendar.get(Calendar.MINUTE);
			alarm.label = mcontext.getString(R.string.widget3);
			time = Alarms.addAlarm(mcontext, alarm);
			SharedPreferences setting = mcontext.getSharedPreferences("musicalarm", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = setting.edit();
			editor.putInt("simpleAlarm3", alarm.id);
			editor.commit();
		} else {
            // Only this branch uses setAlarm. No id is saved, so deleteAlarm cannot find this
            // alarm afterwards.
            time = Alarms.setAlarm(mcontext, alarm);
        }

        return time;
	}

    /**
     * Reads the slot's stored id and resets the key to -1, so a repeated end broadcast finds -1
     * rather than the old id. It commits, then deletes by that id. For a slot that was never
     * saved, or a slot outside 0 to 3, sId stays -1 and is passed to Alarms.deleteAlarm.
     */
    private void deleteAlarm(Context context, int slot) {
        int sId = -1;
        SharedPreferences setting = context.getSharedPreferences("musicalarm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		if(slot == 0) {
            sId = setting.getInt("simpleAlarm", -1);
			editor.putInt("simpleAlarm", -1);
        }else if(slot == 1) {
            sId = setting.getInt("simpleAlarm1", -1);
			editor.putInt("simpleAlarm1", -1);
        } else if(slot == 2) {
            sId = setting.getInt("simpleAlarm2", -1);
			editor.putInt("simpleAlarm2", -1);
		}  else if(slot == 3) {
			sId = setting.getInt("simpleAlarm3", -1);
			editor.putInt("simpleAlarm3", -1);
		}

			// The reset is committed before the deletion, whatever Alarms.deleteAlarm then does
			// with the id.
			editor.commit();
        Alarms.deleteAlarm(context, sId);
    }
}
