/*
 * Drives a home-screen widget for the second short timer, whose running state and end time come
 * from Utils. onReceive handles the standard widget broadcasts itself and also repaints every
 * instance of this widget on Utils.WIDGET_UPDATE. Each update builds fresh RemoteViews through
 * linkButtons and pushes them with pushUpdate. The background choice and idle duration come from
 * the "simeple_shortalarm" preferences file. While the timer runs, the toggle and setting views
 * send TIMER_END2 and the text shows the end time; otherwise they send TIMER_START2 and the text
 * shows the chosen duration's label.
 */
package com.pribeza.shortalarmp.deskclock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.pribeza.shortalarmp.R;

import java.util.Calendar;

public class SimpleAlarmProvider2 extends AppWidgetProvider {

	/**
	 * Lazily creates one shared instance; synchronized so concurrent first calls do not create
	 * two.
	 */
	static synchronized SimpleAlarmProvider2 getInstance() {

		if (sInstance == null) {
			sInstance = new SimpleAlarmProvider2();
		}
		return sInstance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		Log.e("ICAN onReceive " + action);

		// An update with no extras or an empty id list is ignored.
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {

			final Bundle extras = intent.getExtras();

			if (extras != null) {
				final int[] appWidgetIds = extras
						.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);

				if (appWidgetIds != null && appWidgetIds.length > 0) {
					this.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
				}
			}
		} else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			final Bundle extras = intent.getExtras();
			if (extras != null
					&& extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
				final int appWidgetId = extras
						.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
				// The single deleted id is wrapped in an array to fit onDeleted.
				this.onDeleted(context, new int[] { appWidgetId });
			}
		} else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
			this.onEnabled(context);
		} else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
			this.onDisabled(context);
		}else if(Utils.WIDGET_UPDATE.equals(action)){
			// Null ids make pushUpdate repaint every instance of this provider rather than a
			// chosen few.
			this.onUpdate(context, AppWidgetManager.getInstance(context), null);
		}

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		defaultAppWidget(context, appWidgetManager, appWidgetIds);
	}

	public void defaultAppWidget(Context context,
			AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.alarm_appwidget);
		linkButtons(context, views);
		pushUpdate(context, appWidgetIds, views);
	}

	/**
	 * Fills views with click intents, background visibility, the toggle icon and the timer text,
	 * all chosen from the saved settings and whether timer 2 is running. Tapping the text always
	 * sends TIMER_SETTING2.
	 */
	public void linkButtons(Context context, RemoteViews views) {
		Intent intent = null;
		PendingIntent pendingIntent = null;
		// Bind the click intent for the bt on the widget
		intent = new Intent(TimerReceiver.TIMER_SETTING2);
		pendingIntent = PendingIntent.getBroadcast(context, 0 /* no requestCode */, 
				intent, 0 /* no flags */);
		views.setOnClickPendingIntent(R.id.timer, pendingIntent);
		SharedPreferences settings = context.getSharedPreferences("simeple_shortalarm", Context.MODE_PRIVATE);
		// A background value of 0 hides both backgrounds, 1 or a missing value shows the first,
		// and any other value shows the second.
		if(settings.getInt("widget_background",1) == 0){
			views.setViewVisibility(R.id.appwidget_bg, View.GONE);
			views.setViewVisibility(R.id.appwidget_bg2, View.GONE);
		}else if(settings.getInt("widget_background",1) == 1){
			views.setViewVisibility(R.id.appwidget_bg, View.VISIBLE);
			views.setViewVisibility(R.id.appwidget_bg2, View.GONE);
		}else{
			views.setViewVisibility(R.id.appwidget_bg, View.GONE);
			views.setViewVisibility(R.id.appwidget_bg2, View.VISIBLE);
		}
		
		// Both the setting view and the toggle get the same broadcast, so tapping either one stops
		// a running timer or starts an idle one.
		if(Utils.isTimerPlayed2(context)){
			intent = new Intent(TimerReceiver.TIMER_END2);
			pendingIntent = PendingIntent.getBroadcast(context, 0 /* no requestCode */, 
					intent, 0 /* no flags */);
			views.setOnClickPendingIntent(R.id.alarm_setting, pendingIntent);
			intent = new Intent(TimerReceiver.TIMER_END2);
			pendingIntent = PendingIntent.getBroadcast(context, 0 /* no requestCode */, 
					intent, 0 /* no flags */);
			views.setOnClickPendingIntent(R.id.alarm_onoff, pendingIntent);
		}
		else{
			intent = new Intent(TimerReceiver.TIMER_START2);
			pendingIntent = PendingIntent.getBroadcast(context, 0 /* no requestCode */, 
					intent, 0 /* no flags */);
			views.setOnClickPendingIntent(R.id.alarm_setting, pendingIntent);
			intent = new Intent(TimerReceiver.TIMER_START2);
			pendingIntent = PendingIntent.getBroadcast(context, 0 /* no requestCode */, 
					intent, 0 /* no flags */);
			views.setOnClickPendingIntent(R.id.alarm_onoff, pendingIntent);
		}

		if(!Utils.isTimerPlayed2(context)){
			views.setImageViewResource(R.id.alarm_onoff, R.drawable.ic_indicator_off);

			// Duration in minutes as text, default 10, matched against the values array to find
			// the label at the same index in the entries array. For example, a stored 10 that
			// matches values[i] shows entries[i]; with no match the index stays 0, so the first
			// label is shown.
			String duration = settings.getInt("widget2_duration",10)+ "";
			
			String[] entriesStrings = context.getResources().getStringArray(R.array.snooze_duration_entries);
			String[] valuesStrings = context.getResources().getStringArray(R.array.snooze_duration_values);
			int index = 0;
			for(int i=0; i < valuesStrings.length; i++){
				if(valuesStrings[i].equals(duration)){
					index = i;
					break;
				}
			}
			views.setTextViewText(R.id.timer, entriesStrings[index]);
		}else{
			views.setImageViewResource(R.id.alarm_onoff, R.drawable.ic_indicator_on);
			// While running, the text shows the end time instead of the duration.
			views.setTextViewText(R.id.timer, setTimeText(context));
		}
	}

	private void pushUpdate(Context context, int[] appWidgetIds,
			RemoteViews views) {
		mContext = context;
		AppWidgetManager gm = AppWidgetManager.getInstance(context);
		// Given ids update just those instances; null updates every instance registered under this
		// provider class.
		if (appWidgetIds != null) {
			gm.updateAppWidget(appWidgetIds, views);
		} else {
			gm.updateAppWidget(new ComponentName(context, getClass()), views);
		}
	}
	
	/**
	 * Formats timer 2's end time as "~", the hour of day, " : ", then the minute, each passed
	 * through Utils.transferTime; the hour uses the 24-hour clock.
	 */
	private String setTimeText(final Context context) {
		long when = Utils.getEndTime2(context);

		Calendar endTime = Calendar.getInstance();
		endTime.setTimeInMillis(when);

		int hour = endTime.get(Calendar.HOUR_OF_DAY);
		int minute = endTime.get(Calendar.MINUTE);

		String timer = "~"
				+ Utils.transferTime(hour) + " : " 
				+ Utils.transferTime(minute);

		return timer;
	}
	
    private static SimpleAlarmProvider2 sInstance;
    private static Context mContext;
}
