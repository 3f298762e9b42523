/*
 * Drives the speaker's music playback end to end through a signed-in SpeakerSession. Cloud
 * commands are pushed into AlinkDevice as setDeviceStatus JSON, and the results are read back from
 * what the speaker posted: RunningAudioInfo, PlayStatus, ProgressTime and SoundVolume. setUp waits
 * for a session whose player is playing and has reported an item, and tearDown closes it so each
 * test gets a new one. Time moves by idling Robolectric loopers: the main looper for the app's
 * timers and the player's MediaTask looper for its queued work. Item ids keep the channel in the
 * hundreds and the item number below that.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import android.media.MediaPlayer;
import android.os.Looper;

import com.aliyun.alink.device.AlinkDevice;
import com.aliyun.alink.pal.business.ALinkManager;
import com.quavidex.alicsmart.SpeakerSession;
import com.quavidex.alicsmart.music.MediaManager;
import com.quavidex.alicsmart.utils.MediaUtil;
import com.quavidex.host.PhoneHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static com.quavidex.alicsmart.SpeakerSession.await;
import static com.quavidex.alicsmart.SpeakerSession.playing;
import static com.quavidex.alicsmart.SpeakerSession.posted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceBusinessTest {

    private SpeakerSession session;

    @Before
    public void setUp() throws Exception {
        session = new SpeakerSession("u-player");
        session.awaitUuid();
        // Both parts are needed: isPlaying alone could pass before the first RunningAudioInfo is
        // posted, while playing() is still 0.
        await("cloud music playing", () -> ALinkManager.getInstance().isPlaying() && playing() != 0);
    }

    @After
    public void tearDown() throws Exception {
        session.close();
    }

    /** The item the speaker audio API stand-in gives after this one: items 1-5 of a channel, in a ring. */
    private static int after(int id) {
        // Keeps the hundreds, moves item numbers 1-4 to the next one and wraps 5 back to 1. For
        // example, 203 gives 200 + 3 + 1 = 204, and 205 gives 200 + 0 + 1 = 201.
        return id / 100 * 100 + id % 100 % 5 + 1;
    }

    /** The looper of the phone player's worker thread (the newest, should there be several). */
    private static Looper player() {
        Looper player = null;
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only live MediaTask threads count, and the highest thread id wins, so a player left
            // by an earlier session is passed over once a newer one exists; returns null if none
            // is running.
            if (looper.getThread().getName().startsWith("MediaTask") && looper.getThread().isAlive()
                    && (player == null || looper.getThread().getId() > player.getThread().getId())) {
                player = looper;
            }
        }
        return player;
    }

    private static void command(String name, String value) {
        // Values are always sent as JSON strings: command("PlayControl", "3") pushes
        // {"method":"setDeviceStatus","params":{"attrSet":["PlayControl"],"PlayControl":{"value":"3"}}}.
        AlinkDevice.push("{\"method\":\"setDeviceStatus\",\"params\":{\"attrSet\":[\"" + name + "\"],\"" + name
                + "\":{\"value\":\"" + value + "\"}}}");
    }

    @Test
    public void playsTheChannelMovesOnAtTheEndAndResumesThereNextTime() throws Exception {
        int first = playing();
        // The title must end with the suffix built from the item number within the channel, first
        // % 100, so item 203 needs the suffix for 3.
        assertTrue(MediaManager.getInstance().getMusicInfo().getTitle().endsWith("第" + first % 100 + "首"));
        // Running the main clock for one full track length lets the track reach its end, which
        // must advance playback to after(first).
        ShadowLooper.idleMainLooper(PhoneHost.MEDIA_DURATION, TimeUnit.MILLISECONDS);
        await("next item", () -> playing() == after(first));

        // The SpeakerSession constructor clears the posted list, so the next await sees only what
        // the restarted speaker reports; that must be the item the previous session reached.
        session.close();
        session = new SpeakerSession("u-player");
        session.awaitUuid();
        await("item played last", () -> playing() == after(first));
    }

    @Test
    public void trackErrorMovesToTheNextItem() throws Exception {
        int broken = after(playing());
        // The failure is tied to the URL of the next item only. Its MediaInfo has the normal
        // duration and a 10 ms preparation delay, and the error fires 500 ms into playback.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(PhoneHost.MEDIA_DURATION, 10);
        info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://3rd.ximalaya.com/files/song" + broken + ".mp3"), info);
        // PlayControl 3 skips to the broken item, and the error must then move playback on once
        // more, to after(broken).
        command("PlayControl", "3");
        await("item after the broken one", () -> playing() == after(broken));
    }

    @Test
    public void cloudCommandsActOnThePlayerAndItsStateIsPostedBack() throws Exception {
        int first = playing();
        command("PlayControl", "1");
        // Each await pairs the player's state with the PlayStatus posted back: 1 for paused, 0 for
        // playing and 2 for stopped.
        await("paused", () -> ALinkManager.getInstance().isPause() && "1".equals(posted("PlayStatus")));
        command("PlayControl", "2");
        await("playing", () -> ALinkManager.getInstance().isPlaying() && "0".equals(posted("PlayStatus")));
        command("PlayControl", "3");
        await("next", () -> playing() == after(first) && ALinkManager.getInstance().isPlaying());
        command("PlayControl", "4");
        // PlayControl 4 steps back from after(first) to first.
        await("previous", () -> playing() == first);
        command("PlayControl", "5");
        await("stopped", () -> "2".equals(posted("PlayStatus")) && !ALinkManager.getInstance().isPlaying());

        command("SoundVolume", "50");
        await("volume", () -> "50".equals(posted("SoundVolume")));
        // The phone's stream volume must follow the 50 that was sent, within 4 points.
        assertEquals(50, MediaUtil.getLocalVolume(RuntimeEnvironment.getApplication()), 4);

        command("SwitchChannel", "2");
        // Dividing by 100 gives the channel of the reported item.
        await("music channel", () -> playing() / 100 == 2);
        command("SeekProgressTime", "120");
        // ProgressTime arrives as a string and may be read some time after the seek, so it is
        // checked as at least 120 rather than equal to it.
        await("progress posted", () -> posted("ProgressTime") != null && Integer.parseInt((String) posted("ProgressTime")) >= 120);
        command("SetPlayMode", "4");
        // playMode comes back as an Integer inside the RunningAudioInfo map, so it is compared
        // with Integer 4, not with a string.
        await("play mode posted", () -> Integer.valueOf(4).equals(((Map<?, ?>) posted("RunningAudioInfo")).get("playMode")));
    }

    @Test
    public void seeksQueuedTogetherEndAtTheLastAndAPhoneVolumeChangeRepeatsNoSpeech() throws Exception {
        // Pausing the player's looper keeps the three seeks queued. After unPause, the last one
        // must be reached: 150000 passed to seekTo against a ProgressTime of 150.
        shadowOf(player()).pause();
        ALinkManager.getInstance().seekTo(10000);
        ALinkManager.getInstance().seekTo(20000);
        ALinkManager.getInstance().seekTo(150000);
        shadowOf(player()).unPause();
        await("at the last seek", () -> posted("ProgressTime") != null && Integer.parseInt((String) posted("ProgressTime")) >= 150);

        List<DataSource> played = new CopyOnWriteArrayList<>();
        // From here on, every data source the player opens is recorded, and each is given a track
        // of the normal duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(PhoneHost.MEDIA_DURATION, 10);
        });
        DataSource speech = DataSource.toDataSource("http://3rd.ximalaya.com/files/volume.mp3");
        // A SoundVolume command that carries a url makes the speaker play that clip.
        AlinkDevice.push("{\"method\":\"setDeviceStatus\",\"params\":{\"attrSet\":[\"SoundVolume\"],"
                + "\"SoundVolume\":{\"value\":\"50\",\"url\":\"http://3rd.ximalaya.com/files/volume.mp3\"}}}");
        await("volume spoken", () -> played.contains(speech));
        // A volume change from the phone must not replay the clip: once the player's queue is
        // drained, the clip must appear exactly once in played.
        ALinkManager.getInstance().updateMusicVol(30);
        shadowOf(player()).idle();
        assertEquals(1, Collections.frequency(played, speech));
    }
}
