/*
 * Walks the content source choice from the settings row through the chooser screen and back. The
 * chooser is opened for a result. A choice left with the back arrow is dropped, and a choice
 * confirmed with the right button is stored and returned to settings, which then shows the new
 * source.
 */
package com.quavidex.alicsmart.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.utils.SharePreferecnceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SourceActivityTest {

    @Test
    public void chosenSourceIsSavedAndShownInSettings() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.lay_source).performClick();
        ShadowLooper.idleMainLooper();
        // The request intent is reused to build each chooser instance just as settings started it.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(SourceActivity.class.getName(), request.intent.getComponent().getClassName());

        // a choice left with the back arrow is not saved
        SourceActivity source = Robolectric.buildActivity(SourceActivity.class, request.intent).setup().get();
        // The chooser opens with the both-sources mark shown.
        assertEquals(View.VISIBLE, source.findViewById(R.id.img_both).getVisibility());
        source.findViewById(R.id.lay_local).performClick();
        ShadowLooper.idleMainLooper();
        source.findViewById(R.id.img_left).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(source.isFinishing());
        // 0 is the stored value before any confirmed choice, so the local tap was not saved.
        assertEquals(0, SharePreferecnceUtils.getSource());

        // A fresh chooser is built, since the first one has finished.
        source = Robolectric.buildActivity(SourceActivity.class, request.intent).setup().get();
        source.findViewById(R.id.lay_net).performClick();
        assertEquals(View.VISIBLE, source.findViewById(R.id.img_net).getVisibility());
        // Choosing a row moves the mark at once, before the choice is confirmed.
        assertEquals(View.INVISIBLE, source.findViewById(R.id.img_both).getVisibility());
        ShadowLooper.idleMainLooper();
        source.findViewById(R.id.lay_right).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(source.isFinishing());
        assertEquals(1006, shadowOf(source).getResultCode());
        assertEquals(1, SharePreferecnceUtils.getSource());

        // Separately built activities are not linked, so the result is handed to settings by hand.
        shadowOf(settings).receiveResult(request.intent, 1006, null);
        assertEquals(settings.getString(R.string.source_net), ((TextView) settings.findViewById(R.id.tv_source)).getText().toString());
    }
}
