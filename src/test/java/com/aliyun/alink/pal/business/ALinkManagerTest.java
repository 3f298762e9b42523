package com.aliyun.alink.pal.business;

import android.content.Intent;
import android.media.AudioManager;

import com.quavidex.alicsmart.SpeakerSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static com.quavidex.alicsmart.SpeakerSession.await;
import static com.quavidex.alicsmart.SpeakerSession.posted;

@RunWith(RobolectricTestRunner.class)
public class ALinkManagerTest {

    private SpeakerSession session;

    @Before
    public void setUp() throws Exception {
        ALinkManager.getInstance().setToken(null);
        session = new SpeakerSession("u-alink");
        session.awaitUuid();
    }

    @After
    public void tearDown() throws Exception {
        session.close();
    }

    @Test
    public void phoneVolumeKeysSetTheSpeakerVolumeOnTheCloud() throws Exception {
        await("start volume posted", () -> posted("SoundVolume") != null);
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 3 / 5, 0);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        await("volume posted", () -> "60".equals(posted("SoundVolume")));
    }

    @Test
    public void asrTokenIsFetchedAtStartAndRenewedBeforeItExpires() throws Exception {
        await("token", () -> ALinkManager.getInstance().getToken() != null);
        String first = ALinkManager.getInstance().getToken();
        // the cloud's token lasts 3600 s: a new one is asked for 100 s before
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3500));
        await("renewed token", () -> !first.equals(ALinkManager.getInstance().getToken()));
    }
}
