// Stand-in for the phone: the app's own Application, started by Robolectric after the host set-up below.
package com.quavidex.host;

import com.quavidex.alicsmart.CSmartApplication;

public class HostApplication extends CSmartApplication {

    @Override
    public void onCreate() {
        PhoneHost.setUp(this);
        super.onCreate();
    }
}
