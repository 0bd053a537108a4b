/*
 * Lets the user pick a countdown length on a 24-hour TimePicker, where hour and minute mean a
 * duration rather than a clock time. Start stores an end time through Utils, schedules a one-off
 * alarm through Alarms, and keeps the new alarm's id under "simpleAlarm" in the "musicalarm"
 * preferences. While Utils.isTimerPlayed is true, a Handler runnable refreshes the stop-time text
 * each second until the timer ends or the screen pauses. If an alarm is sounding on creation, a
 * dialog deletes the matching stored simple alarm and stops the alert. A Play licensing check also
 * runs and closes the screen on refusal.
 */
package com.pribeza.shortalarmp.deskclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.pribeza.shortalarmp.R;

import java.util.Calendar;

/**
 * Receives picker edits through onTimeChanged, so mSettingHour and mSettingMinute always follow
 * what the picker shows.
 */
public class MusicTimerStandard extends Activity implements TimePicker.OnTimeChangedListener {

	private Button mSetting;
	private Button mStart;
	private Button mPause;
	private Button mRestart;
	private Button mInit;
	private Button mFiveMinutes;
	private Button mTenMinutes;
	private Button mThirtyMinutes;
	private TextView mMainDuring;
	private TextView mMainStopTime;
	private ImageView mShare;
	private ImageView mSettingImage;
	/**
	 * Duration parts, not a clock time; getDuringMinute combines them into total minutes.
	 */
	private int mSettingHour;
	private int mSettingMinute;
	private LinearLayout buttonLayout;
	private LayoutInflater layoutInflater;
	private LinearLayout mannerModeLayout;
	private TimePicker timePicker;
	/**
	 * Request code that onActivityResult matches before reading "hour" and "minute" extras.
	 */
	private final int REQ_SETTINGTIME = 101;
	private Handler mHandler;
	/**
	 * Static, so it survives across instances; -1 ensures the first updateIngScreen tick counts as
	 * a change and redraws.
	 */
	private static int mIngMinutes = -1;
	/**
	 * Constant true, so the start button always saves the alarm and closes the screen.
	 */
	public static final boolean isGoogle = true;

	/**
	 * Read by the dismiss dialog path, whose id is compared with each stored simple-alarm slot and
	 * used as the notification id.
	 */
	public static Alarm mAlarm;
	private int mId;

	public static final int INFORMATION = 0;

	private InterstitialAd interstitialAd;
	private int firstStart;
	private LicenseChecker mChecker;
	private LicenseCheckerCallback mLicenseCheckerCallback;
	/**
	 * Public key LicenseChecker uses to verify signed license responses.
	 */
	private static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjkSXA8beHHV20Q6Ug7hVZejrY6/U/DJPx8PPwcfS17wMeC8PKmYD34yh/QFsvlwCkmO+4saVRJuDeJsnB9iwqNLJgWmqKUEOBOPPqtTiLavkzjRmoleRyVY1/+ekOBnP/4sjlWh35tiduloEHPcPtPuvJnfXdxf3Ui32Odnt8xuwf4d9Gc3ceeUDRfVD8BiNu7gDOQP/FFN3+tknmkieofU1wzLydNaoEfWB1eoUx14bylE8ZJSrNK+HvqDI5qRSXzJukvcC5JXOGYDa93zPeqCRAe7rL7NN7lEmbNc7B/88v315jYWFMd1JhbxUVBaozbczc+WA9kjF7p+xPWiDZwIDAQAB";
	// Generate your own 20 random bytes, and put them here.
	private static final byte[] SALT = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();

		setContentView(R.layout.standard_mode_activity);

		layoutInflater = getLayoutInflater();

		mannerModeLayout = (LinearLayout) findViewById(R.id.manner_mode_layout);
		timePicker = (TimePicker) findViewById(R.id.time);
		buttonLayout = (LinearLayout) findViewById(R.id.ad_layout);
		mSetting = (Button) findViewById(R.id.main_manner_setting);
		mStart = (Button) findViewById(R.id.main_manner_start);
		mPause = (Button) findViewById(R.id.main_manner_pause);
		mRestart = (Button) findViewById(R.id.main_manner_restart);
		mInit = (Button) findViewById(R.id.main_manner_init);
		mFiveMinutes = (Button) findViewById(R.id.five_minutes);
		mTenMinutes = (Button) findViewById(R.id.ten_minutes);
		mThirtyMinutes = (Button) findViewById(R.id.thirty_minutes);
		mMainDuring = (TextView) findViewById(R.id.main_manner_during);
		mMainStopTime = (TextView) findViewById(R.id.main_manner_stoptime);
		mShare = (ImageView) findViewById(R.id.share);
		mSettingImage = (ImageView) findViewById(R.id.setting);

		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(this);
		setClickEvent();
		mSettingHour = 0;
		timePicker.setCurrentHour(mSettingHour);
		mSettingMinute = 0;
		timePicker.setCurrentMinute(mSettingMinute);

		// Dialog id 2 falls to the default case in onCreateDialog, which is the dismiss dialog.
		if (AlarmKlaxon.isPlayingAlarm()) {
			showDialog(2);
		} else {
			if ("한국어".equals(MusicTimerStandard.this.getResources().getConfiguration().locale.getDisplayLanguage())) {
				// Counter raised by the info dialog's negative button; any value above 0 stops the
				// dialog from showing again.
				firstStart = getSharedPreferences("information", Context.MODE_PRIVATE).getInt("information", 0);
				if (firstStart <= 0) {
					showDialog(1);
				}
			}
		}
		mSetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MusicTimerStandard.this, SetAlarm.class);
				intent.putExtra("simple", 0);
				startActivity(intent);
			}
		});

		mFiveMinutes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setAddMinutes(5);
			}

		});
		mTenMinutes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setAddMinutes(10);
			}

		});
		mThirtyMinutes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setAddMinutes(30);
			}

		});

		mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		// Construct the LicenseChecker with a Policy.
		// Generate a device id.

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		mChecker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(), deviceId)),
				BASE64_PUBLIC_KEY // Your public licensing key.
		);
		// Asynchronous; the verdict arrives later on MyLicenseCheckerCallback.
		mChecker.checkAccess(mLicenseCheckerCallback);
	}

	/**
	 * Adds minutes with a single carry into the hour, which is enough because shifts are at most
	 * 30 and the minute is below 60. Example: 0:50 plus 30 gives 80, stored as 20, and the hour
	 * becomes 1.
	 */
	protected void setAddMinutes(int shiftMinute) {
		mSettingMinute += shiftMinute;
		if (mSettingMinute >= 60) {
			mSettingMinute -= 60;
			timePicker.setCurrentMinute(mSettingMinute);
			mSettingHour++;
		} else {
			timePicker.setCurrentMinute(mSettingMinute);
		}
		timePicker.setCurrentHour(mSettingHour);
	}

	/**
	 * Id 1 builds the first-run info dialog; every other id builds the dismiss dialog for a
	 * sounding alarm.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(MusicTimerStandard.this).setIcon(R.drawable.ic_launcher_alarmclock).setTitle(R.string.information_title)
					.setMessage(R.string.information_text2).setPositiveButton(R.string.dialog_go, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = new Intent(MusicTimerStandard.this, SettingsActivity.class);
							startActivity(intent);
						}
					}).setNegativeButton(R.string.dialog_end, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							SharedPreferences settings = getSharedPreferences("information", Context.MODE_PRIVATE);
							SharedPreferences.Editor ed = settings.edit();
							int cnt = settings.getInt("information", 0);
							// Raises the stored counter so the firstStart check in onCreate skips
							// the dialog from now on.
							ed.putInt("information", ++cnt);
							ed.commit();
						}
					}).create();
			break;
		default:
			dialog = new AlertDialog.Builder(MusicTimerStandard.this).setIcon(R.drawable.ic_launcher_alarmclock).setTitle(R.string.default_label)
					.setPositiveButton(R.string.alarm_alert_dismiss_text, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							// Each slot method acts only if its stored id equals mAlarm.id, so at
							// most the matching slot is cleared before the alert is stopped.
							deleteSimpleAlarm();
							deleteSimpleAlarm1();
							deleteSimpleAlarm2();
							deleteSimpleAlarm3();
							dismiss(false);
							finish();
						}
					}).create();

			break;
		}
		return dialog;
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Cancels the alarm notification, stops the alert service and closes the screen.
	 */
	private void dismiss(boolean killed) {
		NotificationManager nm = getNotificationManager();
		// The notification was posted under the alarm's id, so the same id cancels it.
		nm.cancel(MusicTimerStandard.mAlarm.id);

		// Setting the package makes the intent name this app's alert service.
		stopService(new Intent("com.pribeza.shortalarmp.deskclock.ALARM_ALERT").setPackage(getPackageName()));

		finish();
	}

	/**
	 * 現在のアラームがsimpleアラームなら削除します。
	 */
	private void deleteSimpleAlarm() {
		SharedPreferences setting = getSharedPreferences("musicalarm", Context.MODE_PRIVATE);
		int sId = setting.getInt("simpleAlarm", -1);
		SharedPreferences.Editor ed = setting.edit();
		// A missing slot reads as -1 and is left untouched unless the alarm id equals it. The slot
		// is reset before the alarm is deleted.
		if (MusicTimerStandard.mAlarm.id == sId) {
			ed.putInt("simpleAlarm", -1);
			ed.commit();

			Alarms.deleteAlarm(this, sId);

			// endTimeを削除する。
			Utils.initEndTime(this);
		}
	}

	/**
	 * Same steps as deleteSimpleAlarm, for the "simpleAlarm1" slot and initEndTime1; the 2 and 3
	 * variants below differ only in key and reset call.
	 */
	private void deleteSimpleAlarm1() {
		SharedPreferences setting = getSharedPreferences("musicalarm", Context.MODE_PRIVATE);
		int sId = setting.getInt("simpleAlarm1", -1);
		SharedPreferences.Editor ed = setting.edit();
		if (MusicTimerStandard.mAlarm.id == sId) {
			ed.putInt("simpleAlarm1", -1);
			ed.commit();

			Alarms.deleteAlarm(this, sId);

			// endTimeを削除する。
			Utils.initEndTime1(this);
		}
	}

	private void deleteSimpleAlarm2() {
		SharedPreferences setting = getSharedPreferences("musicalarm", Context.MODE_PRIVATE);
		int sId = setting.getInt("simpleAlarm2", -1);
		SharedPreferences.Editor ed = setting.edit();
		if (MusicTimerStandard.mAlarm.id == sId) {
			ed.putInt("simpleAlarm2", -1);
			ed.commit();

			Alarms.deleteAlarm(this, sId);

			// endTimeを削除する。
			Utils.initEndTime2(this);
		}
	}

	private void deleteSimpleAlarm3() {
		SharedPreferences setting = getSharedPreferences("musicalarm", Context.MODE_PRIVATE);
		int sId = setting.getInt("simpleAlarm3", -1);
		SharedPreferences.Editor ed = setting.edit();
		if (MusicTimerStandard.mAlarm.id == sId) {
			ed.putInt("simpleAlarm3", -1);
			ed.commit();

			Alarms.deleteAlarm(this, sId);

			// endTimeを削除する。
			Utils.initEndTime3(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the licensing service binding that checkAccess opened.
		mChecker.onDestroy();
	}

	private void setClickEvent() {
		mStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				long currentTime = System.currentTimeMillis();
				// End time is now plus the duration in milliseconds; 1000L keeps the arithmetic in
				// long. Example: 1:30 is 90 minutes, which adds 5,400,000 ms.
				currentTime = currentTime + (1000L * (getDuringMinute() * 60));
				Utils.setEndTime(MusicTimerStandard.this, currentTime);
				Toast.makeText(MusicTimerStandard.this, R.string.start_timer, Toast.LENGTH_SHORT).show();

				if (isGoogle) {
					saveAlarm();
					finish();
				}
			}
		});
		mInit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// While a timer runs, this button asks to delete it; otherwise it only resets the
				// picker to 0:00.
				if (Utils.isTimerPlayed(MusicTimerStandard.this)) {
					deleteAlarm();
				} else {
					initScreen();
				}
			}
		});
		mShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendMessage(MusicTimerStandard.this.getText(R.string.message_text).toString() + "\n" + "https://play.google.com/store/apps/details?id=com.pribeza.shortalarmp");
			}
		});
		mSettingImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MusicTimerStandard.this, SettingsActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Opens a share chooser with the text as a plain-text extra.
	 */
	private void sendMessage(String text) {

		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.putExtra(Intent.EXTRA_TEXT, text);

		intent.setType("text/plain");

		startActivity(Intent.createChooser(intent, getText(R.string.recommend)));
	}

	private int getDuringMinute() {
		return (mSettingHour * 60) + mSettingMinute;
	}

	/**
	 * during starts at 100 so that, while a timer runs and during is not recomputed, the stop time
	 * stays visible. When running, the stop time comes from the stored end time; otherwise it is
	 * now plus the picked duration. during is in seconds, so during / 60 is minutes. Example: 0:00
	 * gives during 0, so the stop time is hidden.
	 */
	private void setTimeText() {
		int during = 100;

		long currentTime = System.currentTimeMillis();

		if (Utils.isTimerPlayed(this)) {
			currentTime = Utils.getEndTime(this);
		} else {
			during = getDuringMinute() * 60;

			currentTime = currentTime + (1000L * during);

		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(currentTime);
		final int hour = calendar.get(Calendar.HOUR_OF_DAY);
		final int minute = calendar.get(Calendar.MINUTE);
		if (!Utils.isTimerPlayed(this)) {
			// Uses the singular label for 0 or 1 minute.
			if ((during / 60) <= 1) {
				mMainDuring.setText((during / 60) + " " + getResources().getText(R.string.during_time_manner_singular));
			} else {
				mMainDuring.setText((during / 60) + " " + getResources().getText(R.string.during_time_manner));
			}
		}

		String duringMinute = getResources().getText(R.string.stop_time) + " " + Utils.transferTime(hour) + " : " + Utils.transferTime(minute);
		mMainStopTime.setText(duringMinute);

		if (during <= 0) {
			mMainStopTime.setVisibility(View.INVISIBLE);
		} else {
			mMainStopTime.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateScreen();
		// Starts the refresh loop only for a running timer; the first tick comes after 10 ms.
		if (Utils.isTimerPlayed(this)) {
			mHandler.postDelayed(mUpdateIngScreen, 10);
		}
	}

	/**
	 * Reposts itself every 1000 ms while the timer runs and stops once Utils reports it ended.
	 */
	private Runnable mUpdateIngScreen = new Runnable() {
		public void run() {
			updateIngScreen();
			if (Utils.isTimerPlayed(MusicTimerStandard.this)) {
				mHandler.postDelayed(mUpdateIngScreen, 1000);
			} else {
				mHandler.removeCallbacks(mUpdateIngScreen);
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("ICAN", "ICAN onPause");
		// Stops the refresh loop while the screen is hidden; onResume restarts it.
		mHandler.removeCallbacks(mUpdateIngScreen);
	}

	/**
	 * Remaining seconds from the stored end time, reduced to the minute-of-hour. setTimeText runs
	 * only when that value changes, so about once a minute rather than every tick. Example: 125 s
	 * left gives 2.
	 */
	private void updateIngScreen() {
		int seconds = (int) ((Utils.getEndTime(this) - System.currentTimeMillis()) / 1000);
		int minutes = seconds / 60;
		minutes = minutes % 60;
		if (mIngMinutes != minutes) {
			setTimeText();
		}
		mIngMinutes = minutes;
	}

	private void updateScreen() {
		setTimeText();
		setStartButton();
		setInitButtonText();

	}

	/**
	 * Restart and pause are always hidden. Start is disabled at 0:00 and enabled only when no
	 * timer runs; with a running timer and a nonzero duration, its enabled state is left as it
	 * was.
	 */
	private void setStartButton() {
		mRestart.setVisibility(View.INVISIBLE);
		mStart.setVisibility(View.VISIBLE);
		mPause.setVisibility(View.INVISIBLE);
		if ((mSettingHour <= 0) && (mSettingMinute <= 0)) {
			mStart.setEnabled(false);
		} else {
			if (!Utils.isTimerPlayed(this)) {
				mStart.setEnabled(true);
			}
		}
	}

	private void setInitButtonText() {
		if (Utils.isTimerPlayed(this)) {
			mInit.setText(R.string.delete);
		} else {
			mInit.setText(R.string.revert);
		}
	}

	/**
	 * Each picker change becomes the new duration and redraws labels and buttons.
	 */
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		mSettingHour = hourOfDay;
		mSettingMinute = minute;
		updateScreen();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_SETTINGTIME:
			if (resultCode == Activity.RESULT_OK) {
				// Takes the duration from the returned "hour" and "minute" extras, then redraws.
				final Bundle extrasBundle = data.getExtras();
				mSettingHour = extrasBundle.getInt("hour");
				mSettingMinute = extrasBundle.getInt("minute");
				updateScreen();
			}
			break;
		}
	}

	/**
	 * simpleアラームを設定する。
	 * 
	 * @return 起動まで時間
	 */
	private long saveAlarm() {
		Alarm alarm = new Alarm();
		alarm.id = -1;
		alarm.enabled = true;
		Calendar calendar = Calendar.getInstance();
		alarm.hour = mSettingHour + calendar.get(Calendar.HOUR_OF_DAY);
		alarm.minutes = mSettingMinute + calendar.get(Calendar.MINUTE);
		alarm.daysOfWeek = new Alarm.DaysOfWeek(0);
		SharedPreferences settings = getSharedPreferences("simeple_shortalarm", Context.MODE_PRIVATE);
		alarm.vibrate = settings.getBoolean("simple_vibrate", false);
		// On the first save, the default alarm ringtone is stored and the first-run flag is
		// cleared. Later saves reuse the stored URI, or no ringtone if none is stored.
		if (settings.getBoolean("simple_alarm_first", true)) {

			alarm.alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			SharedPreferences.Editor ed = settings.edit();
			ed.putString("simple_alarm", alarm.alert.toString());
			ed.putBoolean("simple_alarm_first", false);
			ed.commit();
		} else {
			if (settings.getString("simple_alarm", null) == null) {
				alarm.alert = null;
			} else {
				alarm.alert = Uri.parse(settings.getString("simple_alarm", null));
			}

		}

		alarm.label = getString(R.string.simple);
		long value;
		// id is set to -1 above, so addAlarm always runs here. The id then read from the alarm is
		// saved under "simpleAlarm" for deleteAlarm and the dismiss dialog.
		if (alarm.id == -1) {
			value = Alarms.addAlarm(this, alarm);
			mId = alarm.id;
			SharedPreferences setting = getSharedPreferences("musicalarm", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = setting.edit();
			ed.putInt("simpleAlarm", mId);
			ed.commit();
		} else {
			value = Alarms.setAlarm(this, alarm);
		}
		return value;
	}

	/**
	 * Asks for confirmation; OK clears the "simpleAlarm" slot, resets the screen, then deletes the
	 * alarm with the previously stored id. Cancel does nothing.
	 */
	private void deleteAlarm() {
		new AlertDialog.Builder(this).setTitle(getString(R.string.delete_alarm)).setMessage(getString(R.string.delete_alarm_confirm))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int w) {
						SharedPreferences setting = getSharedPreferences("musicalarm", Context.MODE_PRIVATE);
						int sId = setting.getInt("simpleAlarm", -1);
						SharedPreferences.Editor ed = setting.edit();
						ed.putInt("simpleAlarm", -1);
						ed.commit();

						initScreen();
						Alarms.deleteAlarm(MusicTimerStandard.this, sId);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * Clears the stored end time and returns the picker and labels to 0:00.
	 */
	private void initScreen() {
		Utils.initEndTime(this);
		mSettingHour = 0;
		timePicker.setCurrentHour(mSettingHour);
		mSettingMinute = 0;
		timePicker.setCurrentMinute(mSettingMinute);
		updateScreen();
	}

	/**
	 * allow only logs. dontAllow closes the screen with a toast unless the reason is Policy.RETRY,
	 * and applicationError always closes it, unless the screen is already finishing.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		public void allow(int policyReason) {
			Log.v("ICAN", "ICAN allow ");
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
			}

		}

		public void dontAllow(int policyReason) {
			Log.v("ICAN", "ICAN dontAllow : " + policyReason);
			if ((!isFinishing()) && (policyReason != Policy.RETRY)) {
				finish();
				Toast.makeText(MusicTimerStandard.this, R.string.unlicensed_dialog_body, Toast.LENGTH_SHORT).show();
			}
		}

		public void applicationError(int errorCode) {
			Log.v("ICAN", "ICAN applicationError : " + errorCode);
			if (!isFinishing()) {
				finish();
				Toast.makeText(MusicTimerStandard.this, R.string.unlicensed_dialog_body, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
