/*
 * Runs MainActivity against a simulated speaker through one SpeakerSession per account and checks
 * what connecting does. The speaker is registered and bound to the account, other speakers on that
 * account are unbound, a refused registration shows an error until refresh retries, and a dropped
 * connection ends the cloud session until reconnection restores it. A working connection shows as
 * a grid of six channel tiles. Every test assigns the session, which tearDown closes.
 */
package com.quavidex.alicsmart.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.pal.business.ALinkManager;
import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.SpeakerSession;
import com.quavidex.host.SpeakerHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static com.quavidex.alicsmart.SpeakerSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivitySpeakerTest {

    /**
     * This model name is combined with SpeakerHost.ADDRESS to derive the uuid the speaker is
     * expected to register under.
     */
    private static final String MODEL = "BLUEDIO_ENTERTAINMENT_ATALK_BLUEEDIO_001";

    private SpeakerSession session;

    @After
    public void tearDown() throws Exception {
        session.close();
    }

    /**
     * Looks up a view on the session's current MainActivity.
     */
    private <T extends View> T view(int id) {
        return session.main.get().findViewById(id);
    }

    /**
     * Robolectric records which resource a drawable was created from, so the connect icon can be
     * compared by resource id.
     */
    private int icon() {
        return shadowOf(((ImageView) view(R.id.img_right_connect)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void connectedSpeakerIsRegisteredBoundAndShowsItsChannels() throws Exception {
        session = new SpeakerSession("u-online");
        String uuid = session.awaitUuid();
        GridView grid = view(R.id.gview_category);
        // ALinkManager binds first, so MainActivity's own bind meets 3086 (already bound) and still loads the list
        await("channel grid", () -> grid.getAdapter().getCount() == 6);
        // The registered uuid is the one derived from this model and address, and it is the only
        // device on the account.
        assertEquals(ALinkBusinessEx.uuidOf(MODEL, SpeakerHost.ADDRESS), uuid);
        assertEquals(Collections.singleton(uuid), ALinkBusinessEx.devicesOf("u-online"));
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(R.drawable.device_connect, icon());
    }

    @Test
    public void anotherSpeakerOnTheAccountIsUnbound() throws Exception {
        String own = ALinkBusinessEx.uuidOf(MODEL, SpeakerHost.ADDRESS);
        // The account already holds another speaker and this one before the session starts.
        ALinkBusinessEx.devicesOf("u-two").add("OTHERSPEAKER");
        ALinkBusinessEx.devicesOf("u-two").add(own);
        session = new SpeakerSession("u-two");
        session.awaitUuid();
        GridView grid = view(R.id.gview_category);
        await("channel grid", () -> grid.getAdapter().getCount() == 6);
        // Only this speaker stays bound.
        assertEquals(Collections.singleton(own), ALinkBusinessEx.devicesOf("u-two"));
    }

    @Test
    public void refusedRegistrationShowsTheErrorAndRefreshRegistersAgain() throws Exception {
        // The next device registration call fails with 3064, which shows as the no-permission
        // message, and no uuid is set.
        ALinkBusinessEx.failNext("mtop.openalink.app.core.device.register.byuser", 3064);
        session = new SpeakerSession("u-refused");
        TextView error = view(R.id.tv_error);
        View refresh = view(R.id.img_refresh);
        await("error shown", () -> refresh.getVisibility() == View.VISIBLE);
        assertEquals(session.main.get().getString(R.string.device_no_permission), error.getText().toString());
        assertNull(ALinkManager.getInstance().getUUID());

        // Refresh registers again; this time registration succeeds and the error is hidden.
        refresh.performClick();
        session.awaitUuid();
        GridView grid = view(R.id.gview_category);
        await("channel grid", () -> grid.getAdapter().getCount() == 6);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void disconnectDuringPlayTearsTheSessionDownAndReconnectBringsItBack() throws Exception {
        session = new SpeakerSession("u-drop");
        session.awaitUuid();
        await("cloud music playing", () -> ALinkManager.getInstance().isPlaying());
        // Losing the link stops playback, clears the uuid and the device flag, and swaps the grid
        // for the no-device message.
        SpeakerHost.setConnected(false);
        await("session stopped", () -> ALinkManager.getInstance().getUUID() == null);
        assertFalse(ALinkManager.getInstance().isPlaying());
        assertFalse(CSmartApplication.getInstance().getHasDevice());
        assertEquals(R.drawable.device_disconnect, icon());
        assertEquals(session.main.get().getString(R.string.toast_no_device), ((TextView) view(R.id.tv_error)).getText().toString());
        assertEquals(View.GONE, view(R.id.gview_category).getVisibility());

        // Reconnecting registers the speaker again and brings the channels back.
        SpeakerHost.setConnected(true);
        session.awaitUuid();
        await("channels shown", () -> view(R.id.gview_category).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.device_connect, icon());
    }
}
