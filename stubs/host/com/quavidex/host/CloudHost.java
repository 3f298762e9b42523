// Stand-in for the phone's identity: every TelephonyManager the app gets (application or screen) reports
// the phone's IMEI, which the audio content searches carry.
package com.quavidex.host;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import static org.robolectric.Shadows.shadowOf;

public class CloudHost {

    /**
     * Every TelephonyManager here gets this fixed device ID through setDeviceId, where a real
     * phone reports its own IMEI.
     */
    public static final String IMEI = "860000000000001";

    public static void setUp(Application app) {
        imei(app);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                imei(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static void imei(Context context) {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
    }
}
