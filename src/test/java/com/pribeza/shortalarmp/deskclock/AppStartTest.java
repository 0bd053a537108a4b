/*
 * Starts the launcher activity and checks, through its tab host, that it builds two tabs titled by
 * the simple and clock strings, hosts the timer screen under tag STANDARD and the alarm list under
 * SIMPLE, and that the timer screen inflates its time picker before the licence check acts on it.
 */
package com.pribeza.shortalarmp.deskclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TabHost;
import android.widget.TextView;

import com.pribeza.shortalarmp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The launcher activity, its two tabs, and the licence check behind them. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTimerAndAlarmTabsBehindTheLicenceCheck() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TabHost tabs = main.getTabHost();
        assertEquals(2, tabs.getTabWidget().getTabCount());
        String simple = main.getString(R.string.simple);
        String clock = main.getString(R.string.clock);
        assertEquals(simple, ((TextView) tabs.getTabWidget().getChildTabViewAt(0).findViewById(android.R.id.title)).getText());
        assertEquals(clock, ((TextView) tabs.getTabWidget().getChildTabViewAt(1).findViewById(android.R.id.title)).getText());

        // Tab contents run as child activities, so the local activity manager finds each one by
        // the tag its tab was added under.
        Activity standard = main.getLocalActivityManager().getActivity("STANDARD");
        assertTrue(standard instanceof MusicTimerStandard);
        assertNotNull(standard.findViewById(R.id.time));
        // The licence stand-in refuses: the timer screen closes itself with the unlicensed toast.
        assertTrue(standard.isFinishing());
        assertEquals(main.getString(R.string.unlicensed_dialog_body), ShadowToast.getTextOfLatestToast());

        // TabHost starts an intent tab's activity only when that tab is shown, so the test selects
        // SIMPLE before looking it up.
        tabs.setCurrentTabByTag("SIMPLE");
        assertTrue(main.getLocalActivityManager().getActivity("SIMPLE") instanceof AlarmClock);
    }
}
