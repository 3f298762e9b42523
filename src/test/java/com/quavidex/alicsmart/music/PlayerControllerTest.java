/*
 * Exercises the shared MediaManager on three local songs, "a", "b" and "c", loaded by `setUp`.
 * `play` sets the index, starts playback and idles so the player prepares. In the tests, tracks
 * run for 200 seconds, so idling 200 seconds reaches the end of a track. The tests cover how the
 * end of a track advances under modes 2 and 1 and under the starting mode, which wraps, as well as
 * previous at the first track, positions in seconds, releasing the player, and not retrying a
 * track that errors.
 */
package com.quavidex.alicsmart.music;

import android.media.MediaPlayer;

import com.quavidex.alicsmart.bean.MusicInfo;
import com.quavidex.host.PhoneHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerControllerTest {

    /**
     * MediaManager is a singleton, so state a test leaves behind is still there in the next test
     * unless `setUp` replaces it.
     */
    private final MediaManager media = MediaManager.getInstance();
    /**
     * JUnit builds a new instance per test, so this list starts empty each time and ends with
     * exactly three songs.
     */
    private final ArrayList<MusicInfo> songs = new ArrayList<>();

    @Before
    public void setUp() {
        for (String name : new String[]{"a", "b", "c"}) {
            // The duration given here is 0; the 200000 checked later comes from playback, not from
            // this constructor.
            songs.add(new MusicInfo(songs.size(), 1, name, "/sdcard/Music/" + name + ".mp3", 0, "", "", null, null));
        }
        media.setMusicList(songs);
    }

    private void play(int index) {
        media.setMusicIndex(index);
        media.playMusic();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void endOfTrackAdvancesPerMode() {
        play(1);
        // Idling 200 seconds reaches the end of track 1, so the index becomes 2 and playback
        // continues.
        ShadowLooper.idleMainLooper(200, TimeUnit.SECONDS);
        assertEquals(2, media.getMusicIndex());
        assertTrue(media.isPlaying());
        // Loop wraps from the last track to the first
        ShadowLooper.idleMainLooper(200, TimeUnit.SECONDS);
        assertEquals(0, media.getMusicIndex());

        // In mode 2 the end of a track keeps the same index.
        media.setMode(2);
        ShadowLooper.idleMainLooper(200, TimeUnit.SECONDS);
        assertEquals(0, media.getMusicIndex());
        assertTrue(media.isPlaying());
        // Single mode still moves on when the user asks for the next track
        media.playNext();
        assertEquals(1, media.getMusicIndex());

        media.setMode(1);
        Set<Integer> reached = new HashSet<>();
        // Thirty next calls in mode 1 must between them reach all three indexes.
        for (int i = 0; i < 30; i++) {
            media.playNext();
            reached.add(media.getMusicIndex());
        }
        assertEquals(3, reached.size());
    }

    @Test
    public void previousAtTheFirstTrackGoesToTheLast() {
        play(0);
        // Previous from index 0 is expected to wrap to the last song, "c".
        media.playPre();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(2, media.getMusicIndex());
        assertEquals("/sdcard/Music/c.mp3", media.getCurMusicUrl());
        assertTrue(media.isPlaying());
    }

    @Test
    public void positionsAndSeeksAreInSeconds() {
        play(0);
        // Positions are whole seconds: after about 1.5 s of play it reads 1, and after about 1.7 s
        // it reads 2. `seekTo` also takes seconds, while the duration is in milliseconds.
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        assertEquals(1, media.getCurPosition());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(2, media.getCurPosition());
        media.seekTo(75);
        ShadowLooper.idleMainLooper();
        assertEquals(75, media.getCurPosition());
        assertEquals(200000, media.getMusicInfo().getDuration());
    }

    @Test
    public void destroyReleasesThePlayerAndANewListWaitsForAnIndex() {
        final MediaPlayer[] created = new MediaPlayer[1];
        // The listener captures the player MediaManager creates, so its state can be checked after
        // release.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
        play(0);
        media.destoryMusic();
        // END is the state after `release()`.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(created[0]).getState());
        // A fresh list with no index set must not start playing.
        media.setMusicList(songs);
        media.playMusic();
        assertFalse(media.isPlaying());
    }

    @Test
    public void anUnplayableTrackIsNotReplayedInALoopInSingleMode() {
        // Counts how often a data source is looked up, which is once per attempt to load the
        // track.
        final int[] sources = {0};
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources[0]++;
            // The track prepares after 10 ms and reports an error 1000 ms into play.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(PhoneHost.MEDIA_DURATION, 10);
            info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return info;
        });
        media.setMode(2);
        play(1);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Ten seconds in mode 2 must bring only one load attempt, with the player stopped rather
        // than reloading the failing track.
        assertEquals(1, sources[0]);
        assertFalse(media.isPlaying());
    }
}
