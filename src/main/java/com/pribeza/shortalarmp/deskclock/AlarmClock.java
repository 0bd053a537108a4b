package com.pribeza.shortalarmp.deskclock;

import android.app.ListActivity;
import android.database.Cursor;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The alarm list tab: one row a stored alarm, with the time it rings and its label.
 */
public class AlarmClock extends ListActivity {

    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<String> rows = new ArrayList<String>();
        Cursor cursor = Alarms.getAlarmsCursor(getContentResolver());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Alarm alarm = Alarms.readAlarm(cursor);
                rows.add(Alarms.formatTime(this, Alarms.calculateAlarm(alarm)) + "  " + alarm.getLabelOrDefault(this));
            }
            cursor.close();
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }
}
