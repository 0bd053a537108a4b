/*
 * Checks the alert screen and AlarmKlaxon together under Robolectric. The first test snoozes in
 * three ways and, each time, checks the schedule, the notification, the toast and the service
 * stop; it then taps the snooze notification to clear it. The second test ends a ringing alarm in
 * six ways and checks that the player, vibrator and volume are undone and that only the ringing
 * slot's state is cleared. The third checks what leaves the alarm ringing, and what happens when
 * the user leaves or the alarm is deleted.
 */
package com.pribeza.shortalarmp.deskclock;

import static com.pribeza.shortalarmp.deskclock.Fixture.app;
import static com.pribeza.shortalarmp.deskclock.Fixture.prefs;
import static com.pribeza.shortalarmp.deskclock.Fixture.scheduledAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pribeza.shortalarmp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The alert screen, and the ringing service ending the alarm. */
@RunWith(RobolectricTestRunner.class)
public class AlertScreenTest {

    /**
     * Notifications here are keyed by alarm id.
     */
    private final NotificationManager nm = app().getSystemService(NotificationManager.class);

    /**
     * Preference values are stored as strings in the default preferences.
     */
    private static void setting(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(key, value).commit();
    }

    /**
     * Only the key release is sent. Across these tests, volume_button_setting 1 makes it snooze, 0
     * leaves the alarm ringing, and an unset value ends the alarm.
     */
    private static void volumeKey(AlarmAlertFullScreen screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
    }

    @Test
    public void snoozeFromButtonVolumeKeyOrBroadcastRingsAgainUntilItsNotificationIsTapped() throws Exception {
        setting("volume_button_setting", "1");
        // The snooze lasts 5 minutes, so each snooze must be scheduled 300000 ms after the action.
        setting("snooze_duration", "5");
        for (int way = 0; way < 3; way++) {
            AlarmAlertFullScreen screen = Fixture.ring("nap", null).get();
            long before = System.currentTimeMillis();
            if (way == 0) {
                screen.findViewById(R.id.snooze).performClick();
            } else if (way == 1) {
                volumeKey(screen);
            } else {
                Fixture.broadcast("com.pribeza.shortalarmp.deskclock.ALARM_SNOOZE");
            }
            assertTrue(scheduledAt() >= before + 300000 && scheduledAt() <= System.currentTimeMillis() + 300000);
            // The snooze notification sits under the alarm's id, and its title is the label plus "
            // (snoozed)".
            Notification n = shadowOf(nm).getNotification(screen.mAlarm.id);
            assertEquals("nap (snoozed)", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(scheduledAt());
            assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains(Alarms.formatTime(app(), at)));
            assertEquals("Snoozing for 5 minutes.", ShadowToast.getTextOfLatestToast());
            // The screen stops the ringing service on snooze.
            assertNotNull(shadowOf(app()).getNextStoppedService());
            assertTrue(screen.isFinishing());
        }
        AlarmAlertFullScreen again = Fixture.ringScheduled().get();
        again.findViewById(R.id.snooze).performClick();
        // Tapping the notification sends its pending intent, and idling delivers it so that the
        // snooze is dropped.
        shadowOf(nm).getNotification(again.mAlarm.id).contentIntent.send();
        Fixture.idle();
        assertEquals(0, scheduledAt());
        assertNull(shadowOf(nm).getNotification(again.mAlarm.id));
    }

    @Test
    public void everyWayOfEndingClearsOnlyTheRingingSlotAndStopsTheRinging() {
        // Another slot's id under simpleAlarm must survive, while the ringing alarm belongs to the
        // simpleAlarm2 slot.
        prefs("musicalarm").edit().putInt("simpleAlarm", 999).commit();
        AudioManager audio = app().getSystemService(AudioManager.class);
        // Volume 3 is the level AlarmKlaxon must put back after ringing.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        List<ShadowMediaPlayer> players = Fixture.soundsPlay();
        // Ways 0 to 3 end the alarm from the screen, way 4 lets the 10-minute ring limit pass, and
        // way 5 rings a call.
        for (int way = 0; way < 6; way++) {
            ActivityController<AlarmAlertFullScreen> controller = Fixture.ring("end", "simpleAlarm2");
            // The service is built from the intent the ring started, then given a start command so
            // that it plays.
            ServiceController<AlarmKlaxon> klaxon = Robolectric.buildService(AlarmKlaxon.class,
                    shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
            AlarmAlertFullScreen screen = controller.get();
            Alarm alarm = screen.mAlarm;
            // The end time and a notification are set so that their clearing can be checked.
            Utils.setEndTime2(app(), System.currentTimeMillis());
            nm.notify(alarm.id, new Notification());
            switch (way) {
                case 0: screen.findViewById(R.id.dismiss).performClick(); break;
                case 1: screen.findViewById(R.id.done).performClick(); break;
                case 2: volumeKey(screen); break;
                case 3: Fixture.broadcast("com.pribeza.shortalarmp.deskclock.ALARM_DISMISS"); break;
                case 4: ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES); break;
                // A ringing call differs from the call state at start, so the listener kills the
                // alarm and broadcasts alarm_killed.
                default: shadowOf(app().getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
                    Fixture.idle();
            }
            assertTrue(screen.isFinishing());
            // The screen stops the service, unless the service ended the alarm.
            assertEquals(way < 4, shadowOf(app()).getNextStoppedService() != null);
            if (way < 4) {
                // Destroying runs onDestroy, whose stop releases the player, cancels vibration and
                // restores the volume.
                klaxon.destroy();
            }
            // Each pass adds one player, so this pass checks the player at index way.
            assertEquals(ShadowMediaPlayer.State.END, players.get(way).getState());
            assertFalse(shadowOf(app().getSystemService(Vibrator.class)).isVibrating());
            assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            // Only a service that ended the alarm stops itself.
            ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
            assertEquals(way >= 4, shadowOf(klaxon.get()).isStoppedBySelf());
            // The screen is torn down so that the next pass starts fresh.
            controller.pause().stop().destroy();

            // Only the ringing slot is reset to -1, and only its alarm row and notification are
            // removed.
            assertEquals(-1, prefs("musicalarm").getInt("simpleAlarm2", 0));
            assertEquals(999, prefs("musicalarm").getInt("simpleAlarm", 0));
            assertEquals(0, Utils.getEndTime2(app()));
            assertNull(Alarms.getAlarm(app().getContentResolver(), alarm.id));
            assertNull(shadowOf(nm).getNotification(alarm.id));
        }
    }

    @Test
    public void backOtherAlarmsAndSilentKeysLeaveItRingingAndLeavingBringsItBack() {
        setting("volume_button_setting", "0");
        // The stored row holds "new label" while the parcel carries "old label", and the title
        // must show the stored one.
        Alarm stored = Fixture.storedAlarm("new label", null);
        stored.label = "old label";
        ActivityController<AlarmAlertFullScreen> controller = Robolectric.buildActivity(AlarmAlertFullScreen.class,
                new Intent().putExtra("intent.extra.alarm", stored)).setup();
        AlarmAlertFullScreen screen = controller.get();
        assertEquals("new label", ((TextView) screen.findViewById(R.id.alertTitle)).getText());

        // Back, a silenced volume key, another alert screen and a kill for a different alarm id
        // must all leave this screen open.
        screen.onBackPressed();
        volumeKey(screen);
        Alarm other = new Alarm();
        other.id = stored.id + 1;
        Robolectric.setupActivity(AlarmAlertFullScreen.class);
        app().sendBroadcast(new Intent("com.pribeza.shortalarmp.deskclock.alarm_killed").putExtra("intent.extra.alarm", other));
        Fixture.idle();
        assertFalse(screen.isFinishing());

        // Leaving brings the screen back, flagged SCREEN_OFF, and records the alarm in
        // MusicTimerStandard.mAlarm.
        controller.userLeaving();
        Intent back = Fixture.started();
        assertEquals(AlarmAlertFullScreen.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra(AlarmAlertFullScreen.SCREEN_OFF, false));
        assertEquals(stored.id, MusicTimerStandard.mAlarm.id);

        // Deleted while ringing: nothing is left to snooze, so Snooze dismisses.
        Alarms.deleteAlarm(app(), stored.id);
        // After resuming, Snooze is disabled because the alarm's row is gone.
        controller.pause().resume();
        assertFalse(screen.findViewById(R.id.snooze).isEnabled());
        screen.findViewById(R.id.snooze).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(0, scheduledAt());
    }
}
