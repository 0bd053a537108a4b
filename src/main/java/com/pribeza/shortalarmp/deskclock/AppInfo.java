/*
 * Mutable holder for one app entry: its title, package and activity names, icon and two flags.
 */
package com.pribeza.shortalarmp.deskclock;

import android.graphics.Bitmap;

public class AppInfo {
    public CharSequence title;
    public String packageName;
    public String activityName;
    public Bitmap iconBitmap;
    public boolean isChecked;
    public boolean isTimer=false;
}
