/*
 * Drives the home-screen widgets through Robolectric's shadow AppWidgetManager: each test creates
 * a widget, reads the views it shows, clicks them, and then checks the state behind them. That
 * state is the alarm id kept per slot under "simpleAlarm" plus the slot number in prefs
 * "musicalarm", the widget end time, the alarm record, the scheduled time, toasts and the started
 * activity. After each click the view is fetched again, because getViewFor returns the widget's
 * latest views. The last test sends the TIMER broadcast straight to the receiver.
 */
package com.pribeza.shortalarmp.deskclock;

import static com.pribeza.shortalarmp.deskclock.Fixture.app;
import static com.pribeza.shortalarmp.deskclock.Fixture.prefs;
import static com.pribeza.shortalarmp.deskclock.Fixture.scheduledAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribeza.shortalarmp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The three widgets and the receiver of their buttons. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Creates widgets and hands back their current views for the tests.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));

    private static String text(View widget) {
        return ((TextView) widget.findViewById(R.id.timer)).getText().toString();
    }

    /**
     * Gives the resource id the on/off image was built from, which tells ic_indicator_on from
     * ic_indicator_off.
     */
    private static int indicator(View widget) {
        return shadowOf(((ImageView) widget.findViewById(R.id.alarm_onoff)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Calls Fixture.idle after the click so the click's effects are in place before the caller
     * checks them.
     */
    private static void click(View widget, int id) {
        widget.findViewById(id).performClick();
        Fixture.idle();
    }

    /**
     * Reads the alarm whose id the widget stored for slot n. The id is -1 when none is stored.
     */
    private static Alarm slot(int n) {
        return Alarms.getAlarm(app().getContentResolver(), prefs("musicalarm").getInt("simpleAlarm" + n, -1));
    }

    @Test
    public void firstWidgetStartsShowsAndEndsItsTimer() {
        int id = widgets.createWidget(SimpleAlarmProvider.class, R.layout.alarm_appwidget);
        View widget = widgets.getViewFor(id);
        // A new first widget shows its default five minutes, the off indicator and only the first
        // background.
        assertEquals("5 minutes", text(widget));
        assertEquals(R.drawable.ic_indicator_off, indicator(widget));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.appwidget_bg).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.appwidget_bg2).getVisibility());

        // Taken before the click, so a correct end time lies between before + 300000 ms and now +
        // 300000 ms: five minutes from the click.
        long before = System.currentTimeMillis();
        click(widget, R.id.alarm_setting);
        long end = Utils.getEndTime1(app());
        assertTrue(end >= before + 300000 && end <= System.currentTimeMillis() + 300000);
        assertEquals(app().getString(R.string.widget1), slot(1).label);
        assertEquals(app().getString(R.string.start_timer), ShadowToast.getTextOfLatestToast());

        widget = widgets.getViewFor(id);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(end);
        // A running timer shows its end as "~HH : MM". For example, an end at 14:05 shows "~14 :
        // 05".
        assertEquals("~" + Utils.transferTime(c.get(Calendar.HOUR_OF_DAY)) + " : " + Utils.transferTime(c.get(Calendar.MINUTE)),
                text(widget));
        assertEquals(R.drawable.ic_indicator_on, indicator(widget));

        // The id is saved now, because cancelling resets the slot to -1, and the test then checks
        // that the record itself is deleted.
        int alarmId = prefs("musicalarm").getInt("simpleAlarm1", -1);
        click(widget, R.id.alarm_onoff);
        assertEquals(0, Utils.getEndTime1(app()));
        assertEquals(-1, prefs("musicalarm").getInt("simpleAlarm1", 0));
        assertNull(Alarms.getAlarm(app().getContentResolver(), alarmId));
        assertEquals(0, scheduledAt());
        // Ending a timer that has already ended must not fail or change the widget.
        Fixture.broadcast(TimerReceiver.TIMER_END1); // ending twice is harmless
        widget = widgets.getViewFor(id);
        assertEquals("5 minutes", text(widget));

        // Started again, it rings and is dismissed; the timer tab's end time stays.
        Utils.setEndTime(app(), 1);
        click(widget, R.id.alarm_onoff);
        // The ringing screen for the scheduled alarm opens, and its dismiss button is pressed.
        Fixture.ringScheduled().get().findViewById(R.id.dismiss).performClick();
        Fixture.idle();
        assertEquals(1, Utils.getEndTime(app()));
        widget = widgets.getViewFor(id);
        assertEquals(R.drawable.ic_indicator_off, indicator(widget));
        click(widget, R.id.timer);
        Intent setting = Fixture.started();
        assertEquals(SetAlarm.class.getName(), setting.getComponent().getClassName());
        assertEquals(1, setting.getIntExtra("simple", 0));
        // Starting an activity from outside an Activity context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((setting.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void thirdWidgetUsesItsOwnSlotAndTheBackgroundSetting() {
        // A widget_background of 0 hides both backgrounds, as the asserts below check.
        prefs("simeple_shortalarm").edit().putInt("widget_background", 0).commit();
        View third = widgets.getViewFor(widgets.createWidget(SimpleAlarmProvider3.class, R.layout.alarm_appwidget));
        // The third widget keeps its own default of 30 minutes.
        assertEquals("30 minutes", text(third));
        assertEquals(View.GONE, third.findViewById(R.id.appwidget_bg).getVisibility());
        assertEquals(View.GONE, third.findViewById(R.id.appwidget_bg2).getVisibility());

        click(third, R.id.alarm_setting);
        assertEquals(app().getString(R.string.widget3), slot(3).label);
        assertTrue(Utils.isTimerPlayed3(app()));
        click(third, R.id.timer);
        // The extra "simple" carries the widget's slot number, here 3.
        assertEquals(3, Fixture.started().getIntExtra("simple", 0));
    }

    @Test
    public void timerBroadcastEndsTheTimerAndLeavesWhatWasNotOptedIn() {
        // Wi-Fi is turned on before the broadcast, so the test can show that ending the timer
        // leaves Wi-Fi as it was.
        WifiManager wifi = app().getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // A nonzero end time lets the test see the broadcast reset it to 0.
        Utils.setEndTime(app(), 1);
        Fixture.broadcast(TimerReceiver.TIMER);
        assertEquals(0, Utils.getEndTime(app()));
        assertTrue(wifi.isWifiEnabled());
        // No music plays, so none is stopped.
        assertNull(shadowOf(app().getSystemService(AudioManager.class)).getLastAudioFocusRequest());
    }
}
