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

/**
 * Home-screen widget for the third timer slot. It shows either the configured duration
 * ("widget3_duration", default 30) or the end time from Utils.getEndTime3, and wires its buttons
 * to the TimerReceiver "3" actions.
 */
public class SimpleAlarmProvider3 extends AppWidgetProvider {

	private static Context mContext;

	// Singleton stuff
	private static SimpleAlarmProvider3 sInstance;

	/**
	 * Lazily creates a single shared instance; synchronized so concurrent callers cannot create
	 * two.
	 */
	static synchronized SimpleAlarmProvider3 getInstance() {
		if (sInstance == null) {
			sInstance = new SimpleAlarmProvider3();
		}
		return sInstance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		Log.e("ICAN onReceive " + action);
		// super.onReceive is not called, so each standard widget action is mapped to its callback
		// here. Updates or deletions without ids are ignored.
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				final int[] appWidgetIds = extras.getIntArray(
						AppWidgetManager.EXTRA_APPWIDGET_IDS);
				if (appWidgetIds != null && appWidgetIds.length > 0) {
					this.onUpdate(context, AppWidgetManager.getInstance(context),
							appWidgetIds);
				}
			}
		} else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			final Bundle extras = intent.getExtras();
			if (extras != null && extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
				final int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
				this.onDeleted(context, new int[] {appWidgetId});
			}
		} else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
			this.onEnabled(context);
		} else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
			this.onDisabled(context);
		} else if (Utils.WIDGET_UPDATE.equals(action)) {
			// The custom refresh action passes null ids, which pushUpdate treats as "update every
			// instance of this provider".
			onUpdate(context, AppWidgetManager.getInstance(context),
					null);
		}
	}

	/*
	 * Updates the widget when something changes, or when a new instance is created.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		defaultAppWidget(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Updates the default app widget.
	 *
	 * @param context   The application's environment.
	 * @param appWidgetManager A AppWidgetManager object you can call
	 * {@link AppWidgetManager#updateAppWidget} on.
	 * @param appWidgetIds The appWidgetIds for which an update is needed. Note:
	 * this may be all of the AppWidget instances for this provider, or just one
	 * of them.
	 */
	public void defaultAppWidget(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.alarm_appwidget);
		linkButtons(context, views);
		pushUpdate(context, appWidgetIds, views);
	}

	/**
	 * Sets up the app widget.
	 *
	 * @param context Application environment.
	 * @param views RemoteViews object for the app widget.
	 */
	public void linkButtons(Context context, RemoteViews views) {
		Intent intent = new Intent(TimerReceiver.TIMER_SETTING3);
		// Request code 0 and no flags. Intents that differ only in action are still distinct
		// PendingIntents, so the SETTING, START and END broadcasts do not overwrite each other.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				0 /* no requestCode */, intent, 0 /* no flags */);
		views.setOnClickPendingIntent(R.id.timer, pendingIntent);

		SharedPreferences settings = context.getSharedPreferences("simeple_shortalarm", Context.MODE_PRIVATE);
		// 0 hides both backgrounds, 1 (the default) shows appwidget_bg, and any other value shows
		// appwidget_bg2.
		int widgetBackground = settings.getInt("widget_background", 1);
		if(widgetBackground == 0) {
			views.setViewVisibility(R.id.appwidget_bg, View.GONE);
			views.setViewVisibility(R.id.appwidget_bg2, View.GONE);
		} else if(widgetBackground == 1){
			views.setViewVisibility(R.id.appwidget_bg, View.VISIBLE);
			views.setViewVisibility(R.id.appwidget_bg2, View.GONE);
		} else {
			views.setViewVisibility(R.id.appwidget_bg, View.GONE);
			views.setViewVisibility(R.id.appwidget_bg2, View.VISIBLE);
		}


		// Set the buttons up.
		if(Utils.isTimerPlayed3(context)) {
			intent = new Intent(TimerReceiver.TIMER_END3);
			pendingIntent = PendingIntent.getBroadcast(context,
					0 /* no requestCode */, intent, 0 /* no flags */);
			views.setOnClickPendingIntent(R.id.alarm_setting, pendingIntent);
			intent = new Intent(TimerReceiver.TIMER_END3);
			pendingIntent = PendingIntent.getBroadcast(context,
					0 /* no requestCode */, intent, 0 /* no flags */);
			views.setOnClickPendingIntent(R.id.alarm_onoff, pendingIntent);
		} else {
			intent = new Intent(TimerReceiver.TIMER_START3);
			pendingIntent = PendingIntent.getBroadcast(context,
					0 /* no requestCode */, intent, 0 /* no flags */);
			views.setOnClickPendingIntent(R.id.alarm_setting, pendingIntent);
			intent = new Intent(TimerReceiver.TIMER_START3);
			pendingIntent = PendingIntent.getBroadcast(context,
					0 /* no requestCode */, intent, 0 /* no flags */);
			views.setOnClickPendingIntent(R.id.alarm_onoff, pendingIntent);
		}

		// Set correct drawable and the time text
		if(!Utils.isTimerPlayed3(context)) {
			views.setImageViewResource(R.id.alarm_onoff, R.drawable.ic_indicator_off);
			// The stored minutes are turned into a string to match the string values array. With
			// no match, index stays 0 and the first entry is shown. Example: 30 is matched against
			// "30".
			final String duration = ""+settings.getInt("widget3_duration", 30);
			final String[] entries = context.getResources()
					.getStringArray(R.array.snooze_duration_entries);
			final String[] values = context.getResources()
					.getStringArray(R.array.snooze_duration_values);
			int index = 0;
			for (int i = 0; i < values.length; i++) {
				if (values[i].equals(duration)) {
					index = i;
					break;
				}
			}
			// entries must be at least as long as values, or the matched index can fall outside
			// it.
			views.setTextViewText(R.id.timer, entries[index]);
		} else {
			views.setImageViewResource(R.id.alarm_onoff, R.drawable.ic_indicator_on);
			views.setTextViewText(R.id.timer, setTimeText(context));
		}


	}

	private void pushUpdate(Context context, int[] appWidgetIds,
			RemoteViews views) {

		mContext = context; //save last context

		// Update specific list of appWidgetIds if given, other wise default to all
		final AppWidgetManager gm = AppWidgetManager.getInstance(context);
		if (appWidgetIds != null) {
			gm.updateAppWidget(appWidgetIds, views);
		} else {
			// A ComponentName for this class addresses all placed instances of the widget at once.
			gm.updateAppWidget(new ComponentName(context, this.getClass()), views);
		}

	}


	/**
	 * Formats the stored end time as "~" + hour + " : " + minute, using the 24-hour field in the
	 * device's default time zone.
	 */
	private String setTimeText(Context context) {

		long when = Utils.getEndTime3(context);

		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(when);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		String timer = "~"+Utils.transferTime(hour)+" : "+Utils.transferTime(min);

		return timer;

	}
}
