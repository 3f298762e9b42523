/*
 * Drives ChosePhoneActivity through a spoken Call request from MainActivity, matching by number or
 * by a similar-sounding name, the empty result, and spoken paging, choosing, cancelling,
 * confirming and stopping. Its package-private say and row helpers are shared with
 * ChoseNaviActivityTest. say feeds a reply into the listener registered with SpeechManager, so
 * MainActivity must exist before say is used. Calls start on a five-second timer, which
 * callAfter5s checks.
 */
package com.quavidex.alicsmart.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aliyun.alink.page.soundbox.bluetooth.music.SpeechManager;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.TestUtil;
import com.quavidex.alicsmart.utils.Constants;
import com.quavidex.alicsmart.utils.ContactUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calling a contact by voice: the contacts come from the host's contacts provider (PeopleHost). */
@RunWith(RobolectricTestRunner.class)
public class ChosePhoneActivityTest {

    @Before
    public void setUp() {
        // Loads the contacts before each test so that searches have something to match.
        ContactUtils.getInstance().SearchAllContact();
    }

    /** Hands a recognised reply with one NLP result to MainActivity the way SpeechManager does. */
    static void say(String nlp) {
        // The listener is read by reflection from SpeechManager's field; if nothing has registered
        // one yet, the next line throws.
        SpeechManager.onDeviceEventListener listener =
                ReflectionHelpers.getField(SpeechManager.getInstance(), "mDeviceEventListener");
        // Status 200 and an empty asr_ret wrap the single NLP object passed in.
        listener.onRecognizeResult(0, "{\"status_code\":200,\"asr_ret\":\"\",\"nlp_ret\":[" + nlp + "]}");
        // Idling runs the posted handling before say returns, so callers can check the result
        // straight away.
        ShadowLooper.idleMainLooper();
    }

    static String row(RecyclerView rv, int position, int id) {
        // Idling first lets pending adapter changes be laid out; the position must then be on
        // screen, because findViewHolderForAdapterPosition gives null otherwise.
        ShadowLooper.idleMainLooper();
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Returns once the contact search has settled into rows or the empty view.
     */
    private static ChosePhoneActivity open(String target) throws Exception {
        Intent i = new Intent().putExtra(Constants.INTENT_RESULT, target);
        ChosePhoneActivity chose = Robolectric.buildActivity(ChosePhoneActivity.class, i).setup().get();
        final RecyclerView rv = chose.findViewById(R.id.rv_result);
        final View empty = chose.findViewById(R.id.tv_empty);
        TestUtil.waitFor("the search", () -> rv.getAdapter().getItemCount() > 0 || empty.getVisibility() == View.VISIBLE);
        return chose;
    }

    /**
     * Asserts that no call has started by four seconds, then returns the call started by the
     * five-second mark, or null when none starts.
     */
    private static Intent callAfter5s(ChosePhoneActivity chose) {
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(shadowOf(chose).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(chose).getNextStartedActivity();
    }

    @Test
    public void callsContactByVoice() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 程成 sounds like the contact 陈晨
        say("{\"domain\":\"com.aliyun.iot.phone\",\"intent\":\"Call\",\"callTarget\":\"程成\"}");
        // MainActivity starts the chooser within say's idling, so no wait is needed here.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ChosePhoneActivity.class.getName(), started.getComponent().getClassName());
        ChosePhoneActivity chose = Robolectric.buildActivity(ChosePhoneActivity.class, started).setup().get();
        RecyclerView rv = chose.findViewById(R.id.rv_result);
        TestUtil.waitFor("the match", () -> rv.getAdapter().getItemCount() == 1);
        assertEquals("陈晨", row(rv, 0, R.id.tv_result));
        // A single match is called automatically after five seconds, and the chooser then
        // finishes.
        Intent call = callAfter5s(chose);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000003", call.getDataString());
        assertTrue(chose.isFinishing());
    }

    @Test
    public void matchesByNumberOrName() throws Exception {
        // Spaces in the spoken number are ignored when matching 13900000003, and the row shows the
        // stored number as its description.
        ChosePhoneActivity chose = open("139 0000 0003");
        RecyclerView rv = chose.findViewById(R.id.rv_result);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("陈晨", row(rv, 0, R.id.tv_result));
        assertEquals("13900000003", row(rv, 0, R.id.tv_description));
        assertEquals("tel:13900000003", callAfter5s(chose).getDataString());

        // a number not in the contacts is called as it is
        chose = open("10086");
        assertEquals("tel:10086", callAfter5s(chose).getDataString());

        // 宁 heard for 玲: n and l sound alike
        chose = open("刘宁");
        assertEquals("刘玲", row(chose.findViewById(R.id.rv_result), 0, R.id.tv_result));
        assertEquals("tel:13700000005", callAfter5s(chose).getDataString());

        chose = open("赵六");
        TextView empty = chose.findViewById(R.id.tv_empty);
        assertEquals("通讯录中没有找到赵六", empty.getText().toString());
        assertEquals(View.GONE, chose.findViewById(R.id.rv_result).getVisibility());
        // With no match the list is hidden and no call is made.
        assertNull(callAfter5s(chose));
    }

    @Test
    public void pagesChoosesCancelsAndStops() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        say("{\"domain\":\"com.aliyun.iot.phone\",\"intent\":\"Call\",\"callTarget\":\"王\"}");
        ChosePhoneActivity chose = Robolectric.buildActivity(ChosePhoneActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rv = chose.findViewById(R.id.rv_result);
        // 王 matches twelve contacts: ten on the first page and two on the second.
        TestUtil.waitFor("the matches", () -> rv.getAdapter().getItemCount() == 10);
        assertEquals("王芳", row(rv, 0, R.id.tv_result));
        String next = "{\"domain\":\"com.aliyun.iot.phone\",\"intent\":\"NextPage\"}";
        say(next);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("王敏", row(rv, 0, R.id.tv_result));
        // A NextPage on the last page keeps that page.
        say(next);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("王敏", row(rv, 0, R.id.tv_result));
        // An empty intent returns to page one.
        say("{\"domain\":\"com.aliyun.iot.phone\",\"intent\":\"\"}");
        assertEquals(10, rv.getAdapter().getItemCount());

        // Choosing the third row starts the countdown; CancelCall two seconds in stops it and
        // keeps the chooser open.
        say("{\"domain\":\"com.aliyun.iot.phone\",\"intent\":\"ChooseCall\",\"params\":{\"number\":\"3\"}}");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        say("{\"domain\":\"com.aliyun.iot.phone\",\"intent\":\"CancelCall\"}");
        assertNull(callAfter5s(chose));
        assertFalse(chose.isFinishing());

        // ConfirmCall calls the chosen contact, still at the five-second mark.
        say("{\"domain\":\"com.aliyun.iot.phone\",\"intent\":\"ConfirmCall\"}");
        assertEquals("tel:13600000101", callAfter5s(chose).getDataString());

        // 张伟 and 章薇 sound the same: a list, until the user says stop
        chose = open("张伟");
        RecyclerView two = chose.findViewById(R.id.rv_result);
        assertEquals(2, two.getAdapter().getItemCount());
        assertEquals("章薇", row(two, 1, R.id.tv_result));
        // With two matches nothing is called until a choice is made; StopCall instead finishes the
        // chooser without a call.
        say("{\"domain\":\"com.aliyun.iot.phone\",\"intent\":\"StopCall\"}");
        assertTrue(chose.isFinishing());
        assertNull(callAfter5s(chose));
    }
}
