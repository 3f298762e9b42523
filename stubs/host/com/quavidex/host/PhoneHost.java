// Stand-in for the phone and its paired speaker under Robolectric: what a device would provide, set up once for
// the start command and the tests alike. Nothing in src/main depends on it.
package com.quavidex.host;

import android.Manifest;
import android.app.Application;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

public class PhoneHost {

    /** Length the media player reports for any source, in ms. */
    public static final int MEDIA_DURATION = 200000;

    public static void setUp(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION, 10));
        SpeakerHost.setUp(app);
        MediaHost.setUp(app);
        PeopleHost.setUp(app);
        AppsHost.setUp(app);
        CloudHost.setUp(app);
        LanHost.setUp(app);
        MicHost.setUp(app);
    }
}
