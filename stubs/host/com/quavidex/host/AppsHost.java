// Stand-in for the phone's other apps: two of the four karaoke apps (全民K歌, 酷狗) and the vendor
// smart-home app installed with a launcher activity each.
package com.quavidex.host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

public class AppsHost {

    /** Packages installed on the phone, each with a launcher activity named {@link #launcher}. */
    public static final String[] INSTALLED = {"com.tencent.karaoke", "com.kugou.android", "com.aliyun.alink"};

    public static String launcher(String packageName) {
        return packageName + ".LauncherActivity";
    }

    public static void setUp(Application app) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        for (String pkg : INSTALLED) {
            ComponentName component = new ComponentName(pkg, launcher(pkg));
            pm.addActivityIfNotPresent(component);
            pm.addIntentFilterForActivity(component, filter);
        }
    }

    /** The user uninstalls one of the apps above. */
    public static void uninstall(Application app, String packageName) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Unlike a real uninstall, no ACTION_PACKAGE_REMOVED broadcast is sent to the app.
        pm.clearIntentFilterForActivity(new ComponentName(packageName, launcher(packageName)));
        pm.removePackage(packageName);
    }
}
