/*
 * Opens MainActivity and checks two navigation paths: the right-hand icon starts SearchActivity,
 * and the music category button starts XmlyCategoryAlbumActivity with the category's id, name and
 * tag list as extras. The category button only works once the category list has loaded, so the
 * test keeps clicking it while polling the main looper. `opened` drains the recorded started
 * intents each time it is called.
 */
package com.quavidex.alicsmart.fragment;

import android.app.Activity;
import android.content.Intent;

import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.TestUtil;
import com.quavidex.alicsmart.activity.MainActivity;
import com.quavidex.alicsmart.activity.SearchActivity;
import com.quavidex.alicsmart.activity.XmlyCategoryAlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudFragmentTest {

    @Test
    public void cloudTabLoadsCategoriesAndMusicOpensItsTags() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.img_right).performClick();
        assertNotNull(opened(main, SearchActivity.class));

        // A one-element array lets the lambda store the intent it found.
        Intent[] album = new Intent[1];
        TestUtil.waitFor("album screen", () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            album[0] = opened(main, XmlyCategoryAlbumActivity.class);
            if (album[0] == null) {
                // the button does nothing until the category list has filled its slot
                main.findViewById(R.id.tv_category_music).performClick();
            }
            return album[0] != null;
        });
        // The music category is expected to have id 2 and the three listed tags, in that order.
        assertEquals(2, album[0].getIntExtra("id", 0));
        assertEquals("音乐", album[0].getStringExtra("name"));
        assertEquals(Arrays.asList("流行", "摇滚", "民谣"), album[0].getStringArrayListExtra("list"));
    }

    /** The last screen of the given class the activity started, if any. */
    private static Intent opened(Activity activity, Class<?> screen) {
        Intent found = null;
        // Each call removes one intent from the queue, so non-matching intents are discarded and a
        // later call only sees newer starts.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(screen.getName())) {
                found = i;
            }
        }
        return found;
    }
}
