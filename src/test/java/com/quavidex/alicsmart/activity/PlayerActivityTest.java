/*
 * Tests the player screen opened from the local song list. openPlayer uses LocalFragmentTest's
 * helpers to open the local tab and tap the first song, then builds PlayerActivity from the intent
 * that tap started. click() performs a click and then advances the looper by 100 ms, so that
 * posted UI updates land. The tests cover track info and times, transport buttons, seeking, the
 * play-mode cycle, the queue panel, the circular volume slider and moving the sound between the
 * speaker and the phone.
 */
package com.quavidex.alicsmart.activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavidex.host.SpeakerHost;
import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.music.MediaManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.quavidex.alicsmart.fragment.LocalFragmentTest.openLocal;
import static com.quavidex.alicsmart.fragment.LocalFragmentTest.tapSong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /** Taps the first local song (Autumn Road) and opens the player screen the tap starts. */
    private static PlayerActivity openPlayer() {
        MainActivity main = openLocal();
        tapSong(main, 0);
        return Robolectric.buildActivity(PlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String text(PlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static void click(PlayerActivity player, int id) {
        player.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void showsTrackAndTimesAndPlaysPausesSkips() {
        PlayerActivity player = openPlayer();
        // 3500 ms of playback shows "00:03", because the times are whole seconds. The whole time
        // of "03:20" is 200 s.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertEquals("Autumn Road", text(player, R.id.tv_title));
        assertEquals("Lin Yu", text(player, R.id.tv_artist));
        assertEquals("00:03", text(player, R.id.tv_cur_time));
        assertEquals("03:20", text(player, R.id.tv_whole_time));

        click(player, R.id.img_play);
        assertFalse(MediaManager.getInstance().isPlaying());
        click(player, R.id.img_play);
        assertTrue(MediaManager.getInstance().isPlaying());
        click(player, R.id.img_afterward);
        assertEquals("Morning Light", text(player, R.id.tv_title));
        assertTrue(MediaManager.getInstance().isPlaying());
        click(player, R.id.img_previous);
        assertEquals("Autumn Road", text(player, R.id.tv_title));
    }

    @Test
    public void seekBarSeeksInSeconds() {
        PlayerActivity player = openPlayer();
        SeekBar bar = player.findViewById(R.id.sb_cur_duration);
        // The bar counts seconds, so the maximum of 200 matches the 03:20 track, and a progress of
        // 90 means 90 s, shown as "01:30".
        assertEquals(200, bar.getMax());
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // Wrapping setProgress in start and stop tracking mimics a drag, and the seek happens when
        // tracking stops.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(90);
        listener.onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
        assertEquals(90, MediaManager.getInstance().getCurPosition());
        assertEquals("01:30", text(player, R.id.tv_cur_time));
    }

    @Test
    public void playModeCyclesAndSingleReplaysTheTrack() {
        PlayerActivity player = openPlayer();
        ImageView mode = player.findViewById(R.id.img_playmode);
        // Each click advances the mode: 0 is loop, 1 is random, 2 is single, and after 2 it
        // returns to 0. The icon changes with the mode.
        assertEquals(R.drawable.ic_loop, shadowOf(mode.getDrawable()).getCreatedFromResId());
        click(player, R.id.img_playmode);
        assertEquals(1, MediaManager.getInstance().getMode());
        assertEquals(R.drawable.ic_random, shadowOf(mode.getDrawable()).getCreatedFromResId());
        click(player, R.id.img_playmode);
        assertEquals(2, MediaManager.getInstance().getMode());
        assertEquals(R.drawable.ic_single, shadowOf(mode.getDrawable()).getCreatedFromResId());

        // 201 s is one second past the 200 s track. In single mode the same track restarts, so the
        // title is unchanged and the position reads 1.
        ShadowLooper.idleMainLooper(201, TimeUnit.SECONDS);
        assertEquals("Autumn Road", text(player, R.id.tv_title));
        assertEquals(1, MediaManager.getInstance().getCurPosition());

        click(player, R.id.img_playmode);
        assertEquals(0, MediaManager.getInstance().getMode());
        assertEquals(R.drawable.ic_loop, shadowOf(mode.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void queueListsTheSongsAndPlaysThePickedOne() {
        PlayerActivity player = openPlayer();
        click(player, R.id.img_playlist);
        assertEquals(View.VISIBLE, player.findViewById(R.id.lay_playlist).getVisibility());
        // The count is passed to the format string already in parentheses, as "(3)".
        assertEquals(player.getString(R.string.playlist_num, "(3)"), text(player, R.id.tv_num));
        ListView queue = player.findViewById(R.id.lv_playlist);
        assertEquals(3, queue.getAdapter().getCount());
        // Position 2 is the third queued song.
        queue.performItemClick(queue.getAdapter().getView(2, null, queue), 2, 2);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("River Song", text(player, R.id.tv_title));
        assertTrue(MediaManager.getInstance().isPlaying());
        click(player, R.id.tv_close);
        assertEquals(View.GONE, player.findViewById(R.id.lay_playlist).getVisibility());
        // an emptied queue shows no rows left over from before
        MediaManager.getInstance().destoryMusic();
        click(player, R.id.img_playlist);
        assertEquals(0, queue.getAdapter().getCount());
    }

    @Test
    public void circleSliderSetsTheMusicVolume() {
        PlayerActivity player = openPlayer();
        View circle = player.findViewById(R.id.circle_volume);
        // The bottom of the circle is half way round
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up at the horizontal center of the bottom edge hit the half-way point,
            // so the volume must become max / 2 with integer division; for example, a maximum of
            // 15 gives 7.
            circle.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                    circle.getWidth() / 2f, circle.getHeight() - 1, 0));
        }
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void soundMovesToThePhoneAfterConfirmingAndBackToTheSpeaker() {
        // Marks the speaker as connected, so the audio-mode panel names it.
        CSmartApplication.getInstance().setHasDevice(true, SpeakerHost.NAME);
        PlayerActivity player = openPlayer();
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        click(player, R.id.img_right);
        assertEquals(View.VISIBLE, player.findViewById(R.id.lay_audio_mode).getVisibility());
        assertEquals(SpeakerHost.NAME, text(player, R.id.tv_bluetooth));
        click(player, R.id.tv_phone);
        // Tapping phone only opens a confirmation, and the audio mode stays normal until the
        // positive button is clicked.
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Once confirmed, audio goes to in-communication mode on the speakerphone, music pauses
        // and the panel closes.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
        assertFalse(MediaManager.getInstance().isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.lay_audio_mode).getVisibility());

        click(player, R.id.img_right);
        // Moving back to the speaker needs no confirmation: the mode returns to normal and the
        // speakerphone goes off.
        click(player, R.id.tv_bluetooth);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(View.GONE, player.findViewById(R.id.lay_audio_mode).getVisibility());
    }
}
