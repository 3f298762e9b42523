/*
 * Drives ChoseNaviActivity along three paths: a spoken Navigation request that goes from the main
 * screen to the place list and on to the navigation screen, direct searches that give city-wide,
 * nearby, missing and paged results, and spoken paging, choosing, cancelling and confirming. Each
 * test opens the chooser with the destination in INTENT_RESULT and waits for the asynchronous
 * search to settle before it checks rows. The say and row helpers come from
 * ChosePhoneActivityTest, and navigation is expected to start five seconds after a place is
 * settled on.
 */
package com.quavidex.alicsmart.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aliyun.alink.pal.business.ALinkManager;
import com.amap.api.navi.AMapNavi;
import com.csr.gaia.library.GaiaLink;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.SpeakerSession;
import com.quavidex.alicsmart.TestUtil;
import com.quavidex.alicsmart.utils.Constants;
import com.quavidex.alicsmart.utils.GaodeUtils;
import com.quavidex.gaode.NaviLocationActivity;
import com.quavidex.host.PhoneHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static com.quavidex.alicsmart.SpeakerSession.await;
import static com.quavidex.alicsmart.activity.ChosePhoneActivityTest.row;
import static com.quavidex.alicsmart.activity.ChosePhoneActivityTest.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Navigating to a place by voice: the fix (Hangzhou, Wulin Square) comes from PeopleHost, the places from the POI file. */
@RunWith(RobolectricTestRunner.class)
public class ChoseNaviActivityTest {

    /**
     * Set only by the tests that start a speaker session and null otherwise, which is why tearDown
     * checks it.
     */
    private SpeakerSession session;

    @Before
    public void setUp() {
        // Runs before each test so that a location fix is available before any chooser searches.
        GaodeUtils.getInstance().startLocation();
    }

    @After
    public void tearDown() throws Exception {
        if (session != null) {
            session.close();
        }
    }

    /**
     * Returns once the search has ended either way, with rows in the list or the empty view shown;
     * callers then read whichever one applies.
     */
    private static ChoseNaviActivity open(String destination) throws Exception {
        Intent i = new Intent().putExtra(Constants.INTENT_RESULT, destination);
        ChoseNaviActivity chose = Robolectric.buildActivity(ChoseNaviActivity.class, i).setup().get();
        RecyclerView rv = chose.findViewById(R.id.rv_result);
        View empty = chose.findViewById(R.id.tv_empty);
        TestUtil.waitFor("the search", () -> rv.getAdapter().getItemCount() > 0 || empty.getVisibility() == View.VISIBLE);
        return chose;
    }

    /**
     * Checks the delay before navigation starts: nothing may start within four seconds of
     * main-looper time, then whatever has started by the fifth second is returned, or null if
     * nothing did.
     */
    private static Intent naviAfter5s(ChoseNaviActivity chose) {
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(shadowOf(chose).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(chose).getNextStartedActivity();
    }

    @Test
    public void navigatesToPlaceByVoice() throws Exception {
        // Every data source the media player is given is recorded here; a copy-on-write list lets
        // the later await read it while entries may still be added.
        List<DataSource> played = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Each clip reports PhoneHost.MEDIA_DURATION as its length, which is the time idled
            // further down to let the route announcement finish.
            return new ShadowMediaPlayer.MediaInfo(PhoneHost.MEDIA_DURATION, 10);
        });
        // the speaker hears the place and speaks the route
        session = new SpeakerSession("u-navi");
        session.awaitUuid();
        // The voice reply is handed over only once the cloud session has a token and music is
        // playing.
        await("cloud music playing", () -> ALinkManager.getInstance().getToken() != null && ALinkManager.getInstance().isPlaying());
        MainActivity main = session.main.get();
        // Staged before the button press, this reply carries a Navigation intent whose destination
        // is 杭州东站.
        MainActivityVoiceTest.reply("{\"biz_code\":\"1000\",\"asr_ret\":\"导航去杭州东站\",\"nlp_ret\":[{\"domain\":"
                + "\"com.aliyun.iot.navigation\",\"intent\":\"Navigation\",\"destination\":\"杭州东站\"}],\"service_data\":{}}");
        GaiaLink.press(MainActivityVoiceTest.CLICK);
        // peek leaves the intent in place so that the next line can take it.
        await("places", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ChoseNaviActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric records started activities without launching them, so the chooser is built
        // by hand from the recorded intent, and the navigation screen is built the same way below.
        ChoseNaviActivity chose = Robolectric.buildActivity(ChoseNaviActivity.class, started).setup().get();
        RecyclerView rv = chose.findViewById(R.id.rv_result);
        // Exactly one place matches, and its row shows the name and the distance.
        TestUtil.waitFor("the place", () -> rv.getAdapter().getItemCount() == 1);
        assertEquals("杭州东站", row(rv, 0, R.id.tv_result));
        assertEquals("5.1km", row(rv, 0, R.id.tv_distance));
        Intent navi = naviAfter5s(chose);
        assertEquals(NaviLocationActivity.class.getName(), navi.getComponent().getClassName());
        // The coordinates travel as double extras with 0 as the fallback, so a missing extra fails
        // against the 1e-9 tolerance.
        assertEquals(30.2910, navi.getDoubleExtra(Constants.INTENT_LATITUDE, 0), 1e-9);
        assertEquals(120.2130, navi.getDoubleExtra(Constants.INTENT_LONGITUDE, 0), 1e-9);
        // The chooser finishes itself once it has handed the place over.
        assertTrue(chose.isFinishing());

        NaviLocationActivity naviScreen = Robolectric.buildActivity(NaviLocationActivity.class, navi).setup().get();
        // The route text is the first child of the content view.
        TextView route = (TextView) ((ViewGroup) naviScreen.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(route.getText().toString().startsWith("开始导航去杭州东站"));
        // guidance starts once the route is spoken
        DataSource spoken = MainActivityVoiceTest.spokenClip(route.getText());
        await("route spoken", () -> played.contains(spoken));
        AMapNavi guidance = AMapNavi.getInstance(naviScreen);
        // Guidance has not started while the route is still being spoken.
        assertEquals(0, guidance.getNaviType());
        // Idling for the clip's full length lets playback complete, after which guidance switches
        // to GPS.
        ShadowLooper.idleMainLooper(PhoneHost.MEDIA_DURATION, TimeUnit.MILLISECONDS);
        await("guidance", () -> guidance.getNaviType() == AMapNavi.GPS);
        // StopNav ends navigation by finishing the navigation screen.
        say("{\"domain\":\"com.aliyun.iot.navigation\",\"intent\":\"StopNav\"}");
        assertTrue(naviScreen.isFinishing());
    }

    @Test
    public void searchesInTheCityOrNearby() throws Exception {
        // A city-wide search fills a full page of ten, led by 中国石化武林加油站 at 470m.
        RecyclerView rv = open("加油站").findViewById(R.id.rv_result);
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("中国石化武林加油站", row(rv, 0, R.id.tv_result));
        assertEquals("470m", row(rv, 0, R.id.tv_distance));

        // Asking for nearby stations narrows the results to five.
        rv = open("附近的加油站").findViewById(R.id.rv_result);
        assertEquals(5, rv.getAdapter().getItemCount());

        // the fix is in Hangzhou
        TextView empty = open("北京南站").findViewById(R.id.tv_empty);
        // When no place is found, the empty view shows 没有找到 followed by the spoken destination.
        assertEquals("没有找到北京南站", empty.getText().toString());

        // a full page, one of whose places has no area code, still leads on to the next page
        ChoseNaviActivity parks = open("停车场");
        RecyclerView rows = parks.findViewById(R.id.rv_result);
        // This full page shows nine rows.
        assertEquals(9, rows.getAdapter().getItemCount());
        // The broadcast asks for the next page, which holds three places.
        parks.sendBroadcast(new Intent(Constants.ACTION_CHOOSE_NEXE));
        TestUtil.waitFor("page 2", () -> rows.getAdapter().getItemCount() == 3);

        // leaving before the places come
        ActivityController<ChoseNaviActivity> gone = Robolectric.buildActivity(ChoseNaviActivity.class,
                new Intent().putExtra(Constants.INTENT_RESULT, "加油站"));
        // The chooser is created and destroyed before the search can report back; idling
        // afterwards runs any pending callbacks, and the test passes only if none of them throws.
        gone.create().destroy();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pagesChoosesAndCancels() throws Exception {
        // the main screen hears the commands; a whole session, so the speech service it starts is created
        session = new SpeakerSession("u-navi-pages");
        session.awaitUuid();
        ChoseNaviActivity chose = open("加油站");
        RecyclerView rv = chose.findViewById(R.id.rv_result);
        String next = "{\"domain\":\"com.aliyun.iot.navigation\",\"intent\":\"NextPage\"}";
        // The first NextPage shows the two rows of page two.
        say(next);
        TestUtil.waitFor("page 2", () -> rv.getAdapter().getItemCount() == 2);
        assertEquals("中国石化滨江加油站", row(rv, 0, R.id.tv_result));
        // A NextPage on the last page leaves the list unchanged, which is checked after a second
        // of idling.
        say(next);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("中国石化滨江加油站", row(rv, 0, R.id.tv_result));
        // An NLP result with an empty intent brings back the first page of ten.
        say("{\"domain\":\"com.aliyun.iot.navigation\",\"intent\":\"\"}");
        TestUtil.waitFor("page 1", () -> rv.getAdapter().getItemCount() == 10);

        // Choosing by number starts the five-second countdown; with CancelNav two seconds in,
        // nothing starts and the chooser stays open.
        say("{\"domain\":\"com.aliyun.iot.navigation\",\"intent\":\"ChooseNav\",\"params\":{\"number\":\"2\"}}");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        say("{\"domain\":\"com.aliyun.iot.navigation\",\"intent\":\"CancelNav\"}");
        assertNull(naviAfter5s(chose));
        assertFalse(chose.isFinishing());

        // The number may also come as a Chinese numeral, and even after ConfirmNav navigation
        // starts only at the five-second mark, with the chosen place named in INTENT_DESTINATION.
        say("{\"domain\":\"com.aliyun.iot.navigation\",\"intent\":\"ChooseNav\",\"params\":{\"number\":\"二\"}}");
        say("{\"domain\":\"com.aliyun.iot.navigation\",\"intent\":\"ConfirmNav\"}");
        assertEquals("中国石化武林加油站", naviAfter5s(chose).getStringExtra(Constants.INTENT_DESTINATION));
    }
}
