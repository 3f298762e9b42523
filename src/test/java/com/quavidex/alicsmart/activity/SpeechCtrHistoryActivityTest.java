/*
 * Tests the voice command history screen, which lists stored request and reply pairs newest first,
 * ten per page, with older pages loaded by pull. save() writes rows straight into the database and
 * also bumps the stored total. noHistory resets both, so row ids and counts start over in each
 * test. requests() builds every adapter row, so checks do not depend on which rows are laid out.
 */
package com.quavidex.alicsmart.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.library.PullToRefreshListView;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.bean.SpeechCtrHistoryEntity;
import com.quavidex.alicsmart.db.DatabaseHelper;
import com.quavidex.alicsmart.utils.Constants;
import com.quavidex.alicsmart.utils.SharePreferecnceUtils;
import com.quavidex.alicsmart.utils.SqlUtilSpeechCtrHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeechCtrHistoryActivityTest {

    /** A fresh install: no history rows (the database helper outlives a test) and a zero count. */
    @Before
    public void noHistory() {
        SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.delete("speechctrhistory", null, null);
        // Clearing the autoincrement record makes SQLite number new rows from 1 again; deleting
        // the rows alone would keep counting from the last id.
        db.delete("sqlite_sequence", "name = ?", new String[]{"speechctrhistory"});
        SharePreferecnceUtils.setSpeechCtrHistoryAllCount(0);
    }

    /** Stores one request/reply pair as MainActivity does after a recognition. */
    private SpeechCtrHistoryEntity save(int n) {
        SpeechCtrHistoryEntity entity = new SpeechCtrHistoryEntity("r" + n, "2026-01-01 10:00:00", "reply");
        SqlUtilSpeechCtrHistory.insertHistory(RuntimeEnvironment.getApplication(), entity);
        // The stored total is kept in step with the rows, one per insert.
        SharePreferecnceUtils.setSpeechCtrHistoryAllCount(SharePreferecnceUtils.getSpeechCtrHistoryAllCount() + 1);
        return entity;
    }

    /**
     * Builds each adapter row with no recycled view and collects its request text in list order.
     */
    private static List<String> requests(ListView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView request = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_userRequest);
            shown.add(request.getText().toString());
        }
        return shown;
    }

    @Test
    public void historyShowsNewestFirstTenAPageOlderOnPullNewOnTop() {
        for (int n = 1; n <= 25; n++) {
            save(n);
        }
        // The history screen is reached from the voice screen's history row and built with the
        // intent that row starts.
        SpeechCtrActivity voice = Robolectric.buildActivity(SpeechCtrActivity.class).setup().get();
        voice.findViewById(R.id.rl_speechCtrHistory).performClick();
        Intent next = shadowOf(voice).getNextStartedActivity();
        SpeechCtrHistoryActivity history = Robolectric.buildActivity(SpeechCtrHistoryActivity.class, next).setup().get();
        PullToRefreshListView pull = history.findViewById(R.id.pullToRefreshListView);
        ListView list = pull.getRefreshableView();
        // 25 stored rows and a first page of 10 give r25 down to r16.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("r25", requests(list).get(0));
        assertEquals("r16", requests(list).get(9));

        // a new recognition while the screen is open goes on top
        Intent saved = new Intent(Constants.ACTION_SPEECHCTRHISTORY_SQLDATA_CHANGE).putExtra("data", save(26));
        // The broadcast carries the new entity, which the screen puts first, making 11 rows.
        history.sendBroadcast(saved);
        ShadowLooper.idleMainLooper();
        assertEquals("r26", requests(list).get(0));

        pull.setRefreshing();
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // One pull adds the next 10 rows: 11 + 10 = 21. r26 and r25 to r16 fill indexes 0 to 10,
        // so r15 sits at index 11.
        assertEquals(21, list.getAdapter().getCount());
        assertEquals("r15", requests(list).get(11));
        pull.setRefreshing();
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        List<String> all = requests(list);
        // The second pull brings the last five, r5 to r1: 21 + 5 = 26.
        assertEquals(26, all.size());
        assertEquals("r1", all.get(25));
        // Once all 26 rows are shown, a pull only reports the bottom with a toast; the check
        // follows the call with no idle.
        pull.setRefreshing();
        assertEquals(history.getString(R.string.speech_ctr_history_havebebottom), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShortHistoryFitsOnOnePageWithoutPull() {
        for (int n = 1; n <= 3; n++) {
            save(n);
        }
        SpeechCtrHistoryActivity history = Robolectric.buildActivity(SpeechCtrHistoryActivity.class).setup().get();
        PullToRefreshListView pull = history.findViewById(R.id.pullToRefreshListView);
        assertEquals(3, pull.getRefreshableView().getAdapter().getCount());
        pull.setRefreshing();
        assertEquals(3, pull.getRefreshableView().getAdapter().getCount());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
