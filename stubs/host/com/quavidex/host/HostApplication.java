// Stand-in for the phone: the app's own Application, started by Robolectric after the host set-up below; the
// services the app starts are then created as the system would.
package com.quavidex.host;

import android.app.Service;
import android.content.Intent;

import com.quavidex.alicsmart.CSmartApplication;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import butterknife.internal.DebouncingOnClickListener;

import static org.robolectric.Shadows.shadowOf;

public class HostApplication extends CSmartApplication {

    @Override
    public void onCreate() {
        PhoneHost.setUp(this);
        // a new process: ButterKnife's one-click-per-frame gate starts open (its re-opening task dies with a test)
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        super.onCreate();
        // Services start here, before onCreate returns, unlike Android's later start.
        for (Intent intent; (intent = shadowOf(this).getNextStartedService()) != null; ) {
            try {
                Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                        .create().startCommand(0, 0);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
