/*
 * Full-screen activity shown while an alarm rings. It reads the alarm from the launching intent,
 * copies the stored label onto it, shows the alert over the lock screen, and lets the user snooze
 * or dismiss with buttons, volume or camera keys, or broadcasts. Snooze saves a snooze time
 * through Alarms, posts an ongoing notification and stops the alert service. Dismiss cancels the
 * notification and stops the service. snooze() and onPause() share the mIsSnooze flag, so the
 * pause that follows a snooze skips the cleanup.
 */
package com.pribeza.shortalarmp.deskclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribeza.shortalarmp.R;

import java.util.Calendar;

/**
 * @brief Alarm Clock alarm alert: full screen activity shown while an alarm rings.
 */
public class AlarmAlertFullScreen extends Activity {

    /**
     * Snooze length in minutes, used when "snooze_duration" is unset; it is parsed with
     * Integer.parseInt, so it must be a decimal string.
     */
    private static final String DEFAULT_SNOOZE = "10";
    /**
     * In dispatchKeyEvent, 1 snoozes, 2 dismisses and any other value makes the keys do nothing,
     * so this default makes the keys dismiss.
     */
    private static final String DEFAULT_VOLUME_BEHAVIOR = "2";

    /**
     * Intent extra that onUserLeaveHint sets to true; when it is true, onCreate skips the flags
     * that turn the screen on and keep it on.
     */
    protected static final String SCREEN_OFF = "screen_off";

    /**
     * Taken from the "intent.extra.alarm" extra and may be null; with no alarm, snooze is disabled
     * and notifications are cancelled wholesale.
     */
    protected Alarm mAlarm;
    private int mVolumeBehavior;
    /**
     * Screen state when the activity was created; dismiss(true) drops the brightness to zero only
     * when this is false.
     */
    private boolean bStartScreenOn;
    /**
     * Set by snooze() just before finish() so the onPause that follows leaves the alarm's records
     * alone; onPause clears it again.
     */
    private boolean mIsSnooze=false;
    private LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        mAlarm = getIntent().getParcelableExtra("intent.extra.alarm");

        // Runs before updateLayout so that setTitle shows the label as stored now rather than as
        // carried in the intent.
        checkTitle();

        // Get the volume/camera button behavior setting
        final String vol =
                PreferenceManager.getDefaultSharedPreferences(this)
                .getString("volume_button_setting",
                        DEFAULT_VOLUME_BEHAVIOR);
        // A non-numeric stored value throws NumberFormatException here.
        mVolumeBehavior = Integer.parseInt(vol);

        // Must come before setContentView, which updateLayout calls, because window features can't
        // be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        if (pm.isScreenOn()) {
        	bStartScreenOn = true;
        } else {
        	bStartScreenOn = false;
        }

        final Window win = getWindow();
        // Lets the alert appear over the lock screen and dismiss it.
        win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // A relaunch from onUserLeaveHint carries SCREEN_OFF=true, so it does not force the screen
        // on again.
        if( !(getIntent().getBooleanExtra(SCREEN_OFF, false)) ){
            win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }

        // Inflates the layout and wires the buttons; the findViewById below needs this content to
        // exist.
        updateLayout();

        linearLayout = (LinearLayout) findViewById(R.id.ad_alert);

        // Register to get the alarm killed/snooze/dismiss intent.
        IntentFilter filter = new IntentFilter("com.pribeza.shortalarmp.deskclock.alarm_killed");
        filter.addAction("com.pribeza.shortalarmp.deskclock.ALARM_SNOOZE");
        filter.addAction("com.pribeza.shortalarmp.deskclock.ALARM_DISMISS");
        // Unregistered in onDestroy, so the receiver lives as long as this activity.
        registerReceiver(mReceiver, filter);

        Alarms.setNextAlert(this);
    }

    /**
     * Snooze and dismiss broadcasts act whatever alarm they carry; a kill broadcast acts only if
     * it names the alarm on screen.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.pribeza.shortalarmp.deskclock.ALARM_SNOOZE")) {
                snooze();
            } else if (action.equals("com.pribeza.shortalarmp.deskclock.ALARM_DISMISS")) {
                dismiss(false);
            } else {
                Alarm alarm = intent.getParcelableExtra(
                        "intent.extra.alarm");
                // A kill for another alarm is ignored: if alarm 3 is killed while alarm 5 is
                // shown, this screen stays up.
                if (alarm != null && mAlarm != null && mAlarm.id == alarm.id) {
                	if(intent.getBooleanExtra("alarm_killed.call", false)){  // Alarm killed by an incoming call
                		// Killed by a call: only finishes, without touching the notification, the
                		// service or the brightness.
                		dismissFromCall();
                	}else{
                		// Passes killed=true so dismiss leaves the notification and service alone.
                		dismiss(true);
                	}
                }
            }
        }
    };

    /**
     * Slot "simpleAlarm" in the "musicalarm" preferences holds one alarm id, with -1 meaning
     * empty. If it names the ringing alarm, the slot is reset, the alarm is deleted and its end
     * time is reset. Example: the slot holds 7 and mAlarm.id is 7, so the slot becomes -1 and
     * alarm 7 is deleted.
     */
    private void deleteSimpleAlarm() {
		SharedPreferences setting=getSharedPreferences("musicalarm", Context.MODE_PRIVATE);
		int sId=setting.getInt("simpleAlarm",-1);
		SharedPreferences.Editor editor= setting.edit();
		if(mAlarm!=null&&mAlarm.id==sId){
			editor.putInt("simpleAlarm", -1);
			// commit() writes synchronously, so the slot is already cleared before the alarm is
			// deleted.
			editor.commit();
			Alarms.deleteAlarm(this,sId);
			Utils.initEndTime(this);
		}

	}

    /**
     * Same as deleteSimpleAlarm, but for slot "simpleAlarm1", and it resets the end time with
     * initEndTime1.
     */
    private void deleteSimpleAlarm1() {
		SharedPreferences setting=getSharedPreferences("musicalarm", Context.MODE_PRIVATE);
		int sId=setting.getInt("simpleAlarm1",-1);
		SharedPreferences.Editor editor= setting.edit();
		if(mAlarm!=null&&mAlarm.id==sId){
			editor.putInt("simpleAlarm1", -1);
			editor.commit();
			Alarms.deleteAlarm(this,sId);
			Utils.initEndTime1(this);
		}

	}

    /**
     * Same pattern for slot "simpleAlarm2", with initEndTime2.
     */
    private void deleteSimpleAlarm2(){
    	SharedPreferences setting=getSharedPreferences("musicalarm", Context.MODE_PRIVATE);
		int sId=setting.getInt("simpleAlarm2",-1);
		SharedPreferences.Editor editor= setting.edit();
		if(mAlarm!=null&&mAlarm.id==sId){
			editor.putInt("simpleAlarm2", -1);
			editor.commit();
			Alarms.deleteAlarm(this,sId);
			Utils.initEndTime2(this);
		}
    }
    /**
     * Same pattern for slot "simpleAlarm3", with initEndTime3.
     */
    private void deleteSimpleAlarm3(){
    	SharedPreferences setting=getSharedPreferences("musicalarm", Context.MODE_PRIVATE);
		int sId=setting.getInt("simpleAlarm3",-1);
		SharedPreferences.Editor editor= setting.edit();
		if(mAlarm!=null&&mAlarm.id==sId){
			editor.putInt("simpleAlarm3", -1);
			editor.commit();
			Alarms.deleteAlarm(this,sId);
			Utils.initEndTime3(this);
		}
    }

    /**
     * this is called when a second alarm is triggered while a
     * previous alert window is still active.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.v("AlarmAlert.OnNewIntent()");

        // Replaces the shown alarm but refreshes only the title; checkTitle is not rerun and the
        // snooze button keeps its enabled state.
        mAlarm = intent.getParcelableExtra("intent.extra.alarm");

        setTitle();
    }

    /**
     * @brief set the title of the Alert Activity according to the label of the Alarm.
     */
    private void setTitle() {

        // With no alarm, the title keeps whatever the inflated layout holds.
        if (mAlarm != null) {
            String label = mAlarm.getLabelOrDefault(this);
            TextView title
                    = (TextView) this.findViewById(R.id.alertTitle);
            title.setText(label);
        }
    }

    /**
     * @brief setup the main layout for the activity (contains all the buttons,
     * text field, etc...
     */
    private void updateLayout() {
    	  LayoutInflater inflater = LayoutInflater.from(this);

          setContentView(inflater.inflate(R.layout.alarm_alert, null));

        // The done button does the same cleanup as dismiss(false), inline: it clears the matching
        // slots, stops the ringing service, cancels the notification and finishes.
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    deleteSimpleAlarm();
                    deleteSimpleAlarm1();
                    deleteSimpleAlarm2();
                    deleteSimpleAlarm3();

                    // setPackage limits the service intent to this app's package.
                    stopService(new Intent("com.pribeza.shortalarmp.deskclock.ALARM_ALERT").setPackage(getPackageName()));
                    if(mAlarm!=null){
                    	NotificationManager nm = getNotificationManager();
                		// The notification id is the alarm id, the same id snooze() posts under.
                		nm.cancel(mAlarm.id);
                    }else{
                    	NotificationManager nm = getNotificationManager();
                		nm.cancelAll();
                    }

                        finish();
                    }
                });

        final Button snooze = (Button) findViewById(R.id.snooze);
        // Focus starts on snooze, so a focus-driven press snoozes by default.
        snooze.requestFocus();
        snooze.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                snooze();
            }
        });
        // With no alarm there is no id to snooze; snooze() sees the disabled button and dismisses
        // instead.
        if (mAlarm == null) {
            snooze.setEnabled(false);
        }
        findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	deleteSimpleAlarm();
            	deleteSimpleAlarm1();
            	deleteSimpleAlarm2();
                deleteSimpleAlarm3();
                dismiss(false);
            }
        });
        setTitle();
    }

    /**
     * @brief this function handles the snooze event
     */
    private void snooze() {
        // The button is disabled when there is no alarm or when onResume found it deleted; then a
        // snooze request dismisses.
        if(findViewById(R.id.snooze).isEnabled() == false){
            dismiss(false);
        }else{
            // Set before finish() so the onPause that follows skips deleting the slots and
            // cancelling the notification.
            mIsSnooze = true;
            final String snooze =
                    PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("snooze_duration", DEFAULT_SNOOZE);
            // Example: "10" gives 10, so snoozeTime is now + 600000 ms.
            int snoozeMinutes = Integer.parseInt(snooze);
            final long snoozeTime = System.currentTimeMillis()
                    + (1000 * 60 * snoozeMinutes);
            Alarms.saveSnoozeAlert(AlarmAlertFullScreen.this, mAlarm.id,
                    snoozeTime);

            // Get the display time for the snooze and update the notification.
            final Calendar c = Calendar.getInstance();
            c.setTimeInMillis(snoozeTime);

            // Append (snoozed) to the label.
            String label = mAlarm.getLabelOrDefault(this);
            label = getString(R.string.alarm_notify_snooze_label, label);

            // Notify the user that the alarm has been snoozed.
            Intent cancelSnooze = new Intent(this, AlarmReceiver.class);
            cancelSnooze.setAction("com.pribeza.shortalarmp.cancel_snooze");
            cancelSnooze.putExtra("alarm_id", mAlarm.id);
            // The alarm id is the request code, so each alarm gets its own pending broadcast.
            PendingIntent broadcast =
                    PendingIntent.getBroadcast(this, mAlarm.id, cancelSnooze, 0);
            NotificationManager nm = getNotificationManager();
            Notification n = new Notification(R.drawable.stat_notify_alarm,
                    label, 0);
            n.setLatestEventInfo(this, label,
                    getString(R.string.alarm_notify_snooze_text,
                        Alarms.formatTime(this, c)),
                    broadcast);
            // The ongoing flag keeps the notification from being cleared with the rest;
            // auto-cancel removes it when it is tapped.
            n.flags |= Notification.FLAG_AUTO_CANCEL
                    | Notification.FLAG_ONGOING_EVENT;
            // Posted under the alarm id, so a later cancel(mAlarm.id) removes this notification.
            nm.notify(mAlarm.id, n);

            String displayTime = getString(R.string.alarm_alert_snooze_set,
                    snoozeMinutes);

            Log.v(displayTime);

            // Display the snooze minutes in a toast.
            Toast.makeText(AlarmAlertFullScreen.this, displayTime, Toast.LENGTH_LONG).show();
            // The ringing service is stopped only after the snooze is saved and announced.
            stopService(new Intent("com.pribeza.shortalarmp.deskclock.ALARM_ALERT").setPackage(getPackageName()));
            finish();
        }
    }

    /**
     * @brief get the notification manager.
     *
     * \returns the NotificationManager
     */
    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * @brief Dismiss this current activity.
     *
     * @param[in] killed if the user didn't activate the snooze.
     */
    private void dismiss(boolean killed) {
        // killed=true means the kill broadcast reached this screen, not a user action.
        Log.i(killed ? "Alarm killed" : "Alarm dismissed by user");

        // The service told us that the alarm has been killed, do not modify
        // the notification or stop the service.
        if (!killed) {
            // Cancel the notification and stop playing the alarm
        	if(mAlarm!=null){
        		NotificationManager nm = getNotificationManager();
        		nm.cancel(mAlarm.id);
        	}else{
        		NotificationManager nm = getNotificationManager();
        		nm.cancelAll();
        	}
            stopService(new Intent("com.pribeza.shortalarmp.deskclock.ALARM_ALERT").setPackage(getPackageName()));
        } else if ( !bStartScreenOn ) {
        	//Turn-Off Screen
        	Window window = this.getWindow();
        	WindowManager.LayoutParams lp = window.getAttributes();

        	// "0" means minimum value
            lp.screenBrightness = 0.0f;
            window.setAttributes(lp);
        }

        finish();
    }
    /**
     * @brief this function handles the 'kill the alarm when the phone is ringing' event.
     */

    private void dismissFromCall(){
    	// Unlike dismiss, this changes neither the notification nor the brightness.
    	finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the alarm was deleted from the database while the alert was paused, snooze is
        // disabled, and snooze() then falls back to dismiss.
        if (mAlarm != null && Alarms.getAlarm(getContentResolver(),mAlarm.id) == null) {
            Button snooze = (Button) findViewById(R.id.snooze);
            snooze.setEnabled(false);
        }
    }

    @Override
    protected void onPause() {

        // Every pause not caused by snooze, including dismiss, done or leaving the app, deletes
        // the matching slots and cancels the notification.
        if(mIsSnooze == false)
        {
            if(mAlarm!=null){

            	deleteSimpleAlarm();
            	deleteSimpleAlarm1();
            	deleteSimpleAlarm2();
                deleteSimpleAlarm3();

            	NotificationManager nm = getNotificationManager();

                nm.cancel(mAlarm.id);
            }else{

            	NotificationManager nm = getNotificationManager();
                nm.cancelAll();
            }
        }
        else
        {
            // Reset so that a later pause of this same instance gets the normal cleanup.
            mIsSnooze = false;
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("AlarmAlert.onDestroy()");
        // No longer care to hear about alarms being killed.
        unregisterReceiver(mReceiver);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // These keys are consumed on both down and up, but they act only on up, so one press
        // snoozes or dismisses once.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume and camera buttons snooze or dismiss depending on the setting
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (mVolumeBehavior) {
                        case 1:
                            snooze();
                            break;

                        case 2:
                            dismiss(false);
                            break;

                        default:
                            break;
                    }
                }
                // Consuming the event keeps the volume from changing while the alert shows.
                return true;

            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    /* Don't allow the back button to dismiss the popup */
    @Override
    public void onBackPressed() {
        /* consume event */
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Returns false for BACK without calling super, so the default back handling never
        	// starts; onBackPressed is empty as well.
        	handled = false;    // tell guy that the key wasn't handled.
        } else {
        	handled = super.onKeyDown(keyCode, event);
        }
        return handled;
	}

	@Override
	protected void onUserLeaveHint() {
		Log.v("ICAN onUserLeaveHint ");

		// Hands the ringing alarm to MusicTimerStandard through its static field.
		MusicTimerStandard.mAlarm = mAlarm;

		// Bring the alert back to the front when the user leaves it
		final Intent i = new Intent(this, AlarmAlertFullScreen.class);

		i.putExtra("intent.extra.alarm", mAlarm);
		// Relaunches the alert with SCREEN_OFF set, so onCreate won't add the screen-on flags.
		i.putExtra(SCREEN_OFF, true);

		startActivity(i);
		super.onUserLeaveHint();
	}

	private NotificationManager getNotificationManager(Context context){
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * @brief Check live each time activity is create !
	 *        As label can change during alarm ring
	 */
	private void checkTitle() {
        // Compares the label with the stored alarm and copies the stored one when they differ. A
        // null label takes the stored one. A label "Wake" against a stored null becomes null,
        // because equals(null) is false.
        if (mAlarm != null) {
            Alarm alarmFromDB = Alarms.getAlarm(getContentResolver(), mAlarm.id);
            if (alarmFromDB != null) {
            	if (mAlarm.label == null) {
            		if (alarmFromDB.label != null) {
                        Log.e("Error : title label " + mAlarm.getLabelOrDefault(this) + " / "+ alarmFromDB.getLabelOrDefault(this));
                        mAlarm.label = alarmFromDB.label; // As we are in two different instances of class alarm synchronize the label
            		}
				} else if (!mAlarm.label.equals(alarmFromDB.label)) {
                    Log.e("Error : title label " + mAlarm.getLabelOrDefault(this) + " / "+ alarmFromDB.getLabelOrDefault(this));
                    mAlarm.label = alarmFromDB.label; // As we are in two different instances of class alarm synchronize the label
				}
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // The positive button cancels every notification and then calls dismiss(false), which
        // finishes the activity itself.
        return new AlertDialog.Builder(this)
            .setIcon(R.drawable.ic_launcher_alarmclock)
            .setTitle(R.string.default_label)
            .setPositiveButton(R.string.alarm_alert_dismiss_text,  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	NotificationManager nm = getNotificationManager();
                        nm.cancelAll();
                        dismiss(false);
                        finish();
                    }
                })
            .create();
    }
}
