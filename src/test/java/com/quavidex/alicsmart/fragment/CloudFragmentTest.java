package com.quavidex.alicsmart.fragment;

import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudFragmentTest {

    @Test
    public void cloudTabLoadsCategoriesAndMusicOpensItsTags() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the button only reacts once the category list has filled its slot
        TestUtil.waitFor("music category", () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            main.findViewById(R.id.tv_category_music).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing();
        });
        Intent[] album = new Intent[1];
        TestUtil.waitFor("album screen", () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(XmlyCategoryAlbumActivity.class.getName())) {
                    album[0] = i;
                }
            }
            return album[0] != null;
        });
        assertEquals(2, album[0].getIntExtra("id", 0));
        assertEquals("音乐", album[0].getStringExtra("name"));
        assertEquals(Arrays.asList("流行", "摇滚", "民谣"), album[0].getStringArrayListExtra("list"));

        main.findViewById(R.id.img_right).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
