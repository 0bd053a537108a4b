/*
 * Custom Robolectric shadows: three empty ones for the tab classes, which add no @Implementation
 * methods so the framework's own code runs, one that makes every sandbox-activity check answer no,
 * and one that sends provider-wide widget updates to each bound widget id.
 */
package com.pribeza.shortalarmp.deskclock;

import android.app.TabActivity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Device parts that Robolectric leaves out (named in robolectric.properties): the real tab classes,
 * and widget updates by provider.
 */
public class HostShadows {
    @Implements(TabActivity.class)
    public static class Tabs extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    /**
     * isInAndroidSdk is false because this hidden class is named by string, not compiled against.
     */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class Sandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    @Implements(AppWidgetManager.class)
    public static class Widgets extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Updates each id bound to the provider, so views made by createWidget show the new
            // RemoteViews.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }
}
