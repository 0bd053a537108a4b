package com.pribeza.shortalarmp.deskclock;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.pribeza.shortalarmp.R;

/**
 * One stored alarm. It travels between the receiver, the ringing service and the alert screen as
 * the extra "intent.extra.alarm".
 */
public final class Alarm implements Parcelable {

    public int id;
    public boolean enabled;
    /** Hour and minutes are kept as given, without carrying; Alarms normalizes them. */
    public int hour;
    public int minutes;
    public DaysOfWeek daysOfWeek;
    public boolean vibrate;
    /** The alarm sound; null means the default alarm sound. */
    public Uri alert;
    public String label;

    public Alarm() {
        id = -1;
        daysOfWeek = new DaysOfWeek(0);
    }

    public String getLabelOrDefault(Context context) {
        if (label == null || label.length() == 0) {
            return context.getString(R.string.default_label);
        }
        return label;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(id);
        p.writeInt(enabled ? 1 : 0);
        p.writeInt(hour);
        p.writeInt(minutes);
        p.writeInt(daysOfWeek.mDays);
        p.writeInt(vibrate ? 1 : 0);
        p.writeParcelable(alert, flags);
        p.writeString(label);
    }

    public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
        public Alarm createFromParcel(Parcel p) {
            Alarm alarm = new Alarm();
            alarm.id = p.readInt();
            alarm.enabled = p.readInt() == 1;
            alarm.hour = p.readInt();
            alarm.minutes = p.readInt();
            alarm.daysOfWeek = new DaysOfWeek(p.readInt());
            alarm.vibrate = p.readInt() == 1;
            alarm.alert = p.readParcelable(null);
            alarm.label = p.readString();
            return alarm;
        }

        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    /**
     * The days an alarm repeats on, one bit a day; 0 is a one-shot alarm.
     */
    public static final class DaysOfWeek {
        final int mDays;

        public DaysOfWeek(int days) {
            mDays = days;
        }
    }
}
