/*
 * Drives the main screen under Robolectric after seeding the login singleton with a signed-in
 * vendor user. The tests check tab switching, header navigation, the banner's image and fallback
 * paths, the double-back exit, permission result handling and the update dialog flow. Each test
 * builds a fresh activity through startMain. Most tests idle the main looper by hand, because
 * clicks and replies post their work instead of finishing at once. The update SDK's pending update
 * is static, so the @After hook resets it after every test, and fragment() looks up added
 * fragments by class.
 */
package com.quavidex.alicsmart.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;


import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.google.gson.Gson;
import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.TestUtil;
import com.quavidex.alicsmart.aliyun.CustomLoginBusiness;
import com.quavidex.alicsmart.bean.ServerContent;
import com.quavidex.alicsmart.fragment.CloudFragment;
import com.quavidex.alicsmart.fragment.LocalFragment;
import com.quavidex.alicsmart.utils.ContactUtils;
import com.quavidex.alicsmart.utils.GaodeUtils;
import com.quavidex.alicsmart.weidge.BannerView;
import com.quavidex.host.AppsHost;
import com.quavidex.host.CloudHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Opens Main with the state a vendor login leaves (LoginActivity 81-85). */
    static MainActivity startMain() {
        // The login type and the parsed content reproduce the state that MainActivity reads on
        // start, so both must be set before the activity is built.
        CustomLoginBusiness.getInstance().setLoginTyoe("login.quavidex");
        // Gson's fromJson reads leniently, so the unquoted keys and single-quoted values in this
        // literal parse into ServerContent.
        CustomLoginBusiness.getInstance().SetContent(new Gson().fromJson("{userId:'u1',userNick:'用户0001',token:'t1',"
                + "avatarUrl:'http://server.example:6699/files/avatar.png'}", ServerContent.class));
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // views and fragments exist on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void noUpdate() {
        // Clears the update set by the update test, so no other test's launch sees a newer version
        // and opens the dialog.
        BDAutoUpdateSDK.setUpdate(null, 0);
    }

    @Test
    public void tabsSwitchAndHeaderOpensSettingsAndSearch() {
        MainActivity main = startMain();
        // Runs posted work, including the update check, before asserting that nothing else was
        // launched.
        ShadowLooper.idleMainLooper();
        // the installed version is the newest: no update dialog
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(fragment(main, CloudFragment.class).isVisible());

        // A TabLayout's first child is its tab strip, and the strip's children are the tab views
        // in order: index 0 is cloud and index 1 is local.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(fragment(main, LocalFragment.class).isVisible());
        assertFalse(fragment(main, CloudFragment.class).isVisible());
        tabs.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(fragment(main, CloudFragment.class).isVisible());
        assertFalse(fragment(main, LocalFragment.class).isVisible());

        main.findViewById(R.id.lay_left).performClick();
        // getNextStartedActivity removes the intent it returns, so the search assertion below sees
        // only the launch from img_right.
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.img_right).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bannerShowsTheAdServersImages() throws Exception {
        MainActivity main = startMain();
        BannerView banner = main.findViewById(R.id.banner_view);
        // The ad reply arrives off the main thread, so the test polls until the banner becomes
        // visible instead of asserting at once.
        TestUtil.waitFor("banner", () -> banner.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.iv_banner).getVisibility());
        // The ad stub serves two images, and the static fallback image stays hidden while the
        // banner shows.
        assertEquals(2, banner.getAdapter().getCount());
        TestUtil.waitFor("banner image", () -> ((ImageView) banner.getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void bannerFailureShowsTheStaticImage() throws Exception {
        // Calls the stub's ad-down path before the activity starts, so the app's later ad request
        // gets a reply that yields no banner.
        HttpURLConnection down = (HttpURLConnection) new URL("http://server.example:6699/stub/ad-down").openConnection();
        assertEquals(200, down.getResponseCode());
        boolean[] answered = {false};
        // The flag lives in an array so the lambda can set it, and |= keeps it true once any
        // finished request's URL ends in /files/ad.
        CSmartApplication.getInstance().getRequestQueue().addRequestFinishedListener(
                request -> answered[0] |= request.getUrl().endsWith("/files/ad"));
        MainActivity main = startMain();
        TestUtil.waitFor("banner reply", () -> answered[0]);
        // The visibility change follows the reply on the main thread, so it only takes effect
        // after the looper idles.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_banner).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.banner_view).getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity main = startMain();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A looper advance would not move the wall clock. 2100 ms is past the two-second window,
        // so the next press counts as a first press again.
        Thread.sleep(2100); // the app times the presses with the wall clock
        // Clearing the toast proves that the next assertion sees a new toast and not the one shown
        // before the sleep.
        ShadowToast.reset();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // This third press comes right after the second, inside the window, so it finishes the
        // activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void permissionAnswersAreActedOnAndDeniedGroupsToasted() {
        Application app = RuntimeEnvironment.getApplication();
        // Denies all six permissions, so the activity must request them on start.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The latitude of 31.5 set here is what the location helper must report once fine location
        // is granted.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Keeps the list reference from before the grant; assertNotSame later shows that the
        // contacts were loaded again.
        Object contacts = ContactUtils.getInstance().getContactInfos();

        MainActivity main = startMain();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertEquals(6, request.requestedPermissions.length);
        // The device id stays null until phone state is granted, and then it becomes the host's
        // IMEI.
        assertNull(CSmartApplication.getInstance().getDeviceId_2());

        // the user allows the phone, contacts and precise location groups only
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // The results mirror the shadow's grant state: READ_PHONE_STATE, READ_CONTACTS and
        // ACCESS_FINE_LOCATION become granted and the other three denied.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = app.checkSelfPermission(request.requestedPermissions[i]);
        }
        main.onRequestPermissionsResult(101, request.requestedPermissions, results);

        assertEquals(CloudHost.IMEI, CSmartApplication.getInstance().getDeviceId_2());
        assertNotSame(contacts, ContactUtils.getInstance().getContactInfos());
        assertEquals(31.5, GaodeUtils.getInstance().getaMapLocation().getLatitude(), 0);
        // The denied groups are storage, record audio and coarse location. Their labels are joined
        // by commas in that order, and the settings hint is appended with no separator.
        assertEquals(main.getString(R.string.permissions_write) + "," + main.getString(R.string.permissions_record)
                + "," + main.getString(R.string.permissions_gps) + main.getString(R.string.permissions_setting),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionOpensUpdateDialogThatDownloadsAndInstalls() {
        // 5 * 1024 * 1024 = 5242880 bytes, which the dialog must show as "5.00MB".
        BDAutoUpdateSDK.setUpdate("9.9", 5 * 1024 * 1024);
        MainActivity main = startMain();
        ShadowLooper.idleMainLooper();
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), it.getComponent().getClassName());

        // The dialog is built from the intent that MainActivity started, so it gets the same
        // extras.
        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, it).setup().get();
        assertEquals("5.00MB", ((android.widget.TextView) dialog.findViewById(R.id.tv_size)).getText().toString());
        // Back must not dismiss the update dialog.
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());
        dialog.findViewById(R.id.tv_done).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lay_progressbar).getVisibility());
        // Idling lets the download run to completion, so progress reaches 100 and the install row
        // appears.
        ShadowLooper.idleMainLooper();
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.pb_update)).getProgress());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lay_install).getVisibility());
        // After the download the dialog starts the package-installer view on its own. Tapping
        // install must start it again with the same data URI.
        Intent install = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        dialog.findViewById(R.id.tv_install).performClick();
        assertEquals(install.getData(), shadowOf(dialog).getNextStartedActivity().getData());

        // A fresh dialog is built for each of cancel and close, because the first dialog has
        // already gone through install.
        for (int id : new int[]{R.id.tv_cancel, R.id.img_close}) {
            UpdateDialogActivity other = Robolectric.buildActivity(UpdateDialogActivity.class, it).setup().get();
            other.findViewById(id).performClick();
            assertTrue(other.isFinishing());
        }
    }

    /**
     * Returns the first added fragment of the given class. Throwing AssertionError makes a missing
     * fragment fail the test with its name, instead of causing a null dereference later.
     */
    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not added");
    }
}
