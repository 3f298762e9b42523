/*
 * Tests the channel grid of the cloud tab against a SpeakerSession opened for a fixed id. `setUp`
 * waits for the device uuid and for the first page of six channels; `tearDown` closes whatever
 * session a test has not already closed. The tests page through channels with "another batch",
 * re-ask a device that reports no channel items, leave while replies are pending, and tap a
 * channel so it plays on the speaker and opens the player. `noChannels` is static, so the test
 * that fills it clears it in `finally` to keep it from leaking into other tests.
 */
package com.quavidex.alicsmart.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.device.alink.DeviceLinkBusiness;
import com.aliyun.alink.pal.business.ALinkManager;
import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.SpeakerSession;
import com.quavidex.alicsmart.activity.PlayerActivity;
import com.quavidex.alicsmart.bean.AliData;
import com.quavidex.alicsmart.music.MediaManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static com.quavidex.alicsmart.SpeakerSession.await;
import static com.quavidex.alicsmart.SpeakerSession.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudFragmentChannelTest {

    /**
     * Set to null by a test that closes it itself, so `tearDown` does not close it twice.
     */
    private SpeakerSession session;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        session = new SpeakerSession("u-channels");
        session.awaitUuid();
        grid = session.main.get().findViewById(R.id.gview_category);
        // Six items make one page of the grid.
        await("channel grid", () -> grid.getAdapter().getCount() == 6);
    }

    @After
    public void tearDown() throws Exception {
        if (session != null) {
            session.close();
        }
    }

    /**
     * The first channel's title is used as a marker for which page is shown.
     */
    private String first() {
        return ((AliData) grid.getAdapter().getItem(0)).getTitle();
    }

    @Test
    public void anotherBatchPagesOnAndWrapsAfterTheEmptyPage() throws Exception {
        assertEquals("流行金曲", first());
        session.main.get().findViewById(R.id.tv_other).performClick();
        await("second page", () -> "英语学习".equals(first()));
        assertEquals(6, grid.getAdapter().getCount());
        // the third page is empty: the list starts again from the first page
        session.main.get().findViewById(R.id.tv_other).performClick();
        await("first page again", () -> "流行金曲".equals(first()));
    }

    @Test
    public void aDeviceWithNoChannelItemsIsAskedOnceMoreFromTheStart() throws Exception {
        // Adds the current uuid to the set of devices made to report no channel items.
        ALinkBusinessEx.noChannels.add(ALinkManager.getInstance().getUUID());
        try {
            ShadowLog.clear();
            session.main.get().findViewById(R.id.tv_other).performClick();
            // Runs exactly 50 main-looper tasks rather than idling by time, which bounds how many
            // requests can go out.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // the page after the last item, then the first page
            assertEquals(2, ShadowLog.getLogsForTag("CloudFragment").stream().filter(l -> l.msg.startsWith("mBluetoothUUID")).count());
        } finally {
            ALinkBusinessEx.noChannels.clear();
        }
    }

    @Test
    public void leavingWithRepliesPendingClosesTheDialogAndDropsThem() throws Exception {
        session.main.get().findViewById(R.id.tv_other).performClick();
        // Clicks position 2, the third channel, while the page requested just before may still be
        // pending.
        grid.performItemClick(null, 2, 2);
        Dialog loading = ShadowDialog.getLatestDialog();
        // Closes the session with replies still outstanding; the dialog must be dismissed and the
        // cloud-music flag left false.
        session.close();
        session = null;
        assertFalse(loading.isShowing());
        assertFalse(CSmartApplication.getInstance().getCloudMusic());
    }

    @Test
    public void tappedItemPlaysOnTheSpeakerAndOpensThePlayer() throws Exception {
        // Waits for the speaker's first item report, so the clear below removes only what came
        // before the tap.
        await("start item reported", () -> playing() != 0);
        DeviceLinkBusiness.posted.clear();
        grid.performItemClick(null, 2, 2);
        // The speaker's reported item mod 100 must be 3, matching the third grid entry, and the
        // player must show as playing.
        await("tapped item playing", () -> playing() % 100 == 3 && ALinkManager.getInstance().isPlaying());
        assertTrue(MediaManager.getInstance().getMusicInfo().getTitle().endsWith("第3首"));
        await("player opened", () -> {
            // `peek` does not consume the intent, so repeated polls keep seeing it.
            Intent next = shadowOf(session.main.get()).peekNextStartedActivity();
            return next != null && PlayerActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }
}
