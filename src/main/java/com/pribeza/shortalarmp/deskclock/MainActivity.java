/*
 * Tab host with two tabs, each running a full activity. The first tab runs MusicTimerStandard
 * under the "simple" label, the second AlarmClock under the "clock" label.
 */
package com.pribeza.shortalarmp.deskclock;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import com.pribeza.shortalarmp.R;

public class MainActivity extends TabActivity {
	static final String TAB_STANDARD="STANDARD";
	static final String TAB_SIMPLE="SIMPLE";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Intent intentStandard=new Intent(this,MusicTimerStandard.class);
		final Intent intentSimple=new Intent(this,AlarmClock.class);
		
		// Must come before getTabHost, which sets the content view, since window features can't be
		// requested after that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		
		TabHost tabHost=getTabHost();
		
		// Tags identify the tabs; the indicators take their text and icons from resources.
		tabHost.addTab(tabHost.newTabSpec(TAB_STANDARD)
				.setIndicator(getString(R.string.simple), getResources().getDrawable(R.drawable.ic_clock_add_alarm))
				.setContent(intentStandard));
		tabHost.addTab(tabHost.newTabSpec(TAB_SIMPLE)
				.setIndicator(getString(R.string.clock), getResources().getDrawable(R.drawable.ic_clock_alarm_on))
				.setContent(intentSimple));
	}
}
