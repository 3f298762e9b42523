/*
 * Exercises the voice-control path end to end. A SpeakerSession connects the speaker,
 * GaiaLink.press injects button frames, and reply() queues the speech gateway's answer before each
 * press. Results are read from the voice screen's text, the history database, what the media
 * player prepared and whether cloud music plays. setUp empties the history table and resets its id
 * counter. It also installs a media-info provider that logs every data source the app prepares and
 * names the raw cue clips, so clips() lists the prompts in play order. Tests call speakerPlaying
 * first, then reply, then press, and tearDown closes the session.
 */
package com.quavidex.alicsmart.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.aliyun.alink.page.soundbox.bluetooth.music.SpeechManager;
import com.aliyun.alink.pal.business.ALinkManager;
import com.csr.gaia.library.GaiaLink;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.SpeakerSession;
import com.quavidex.alicsmart.bean.SpeechCtrHistoryEntity;
import com.quavidex.alicsmart.db.DatabaseHelper;
import com.quavidex.alicsmart.music.MediaManager;
import com.quavidex.alicsmart.utils.SharePreferecnceUtils;
import com.quavidex.alicsmart.utils.SqlUtilSpeechCtrHistory;
import com.quavidex.host.MicHost;
import com.quavidex.host.PhoneHost;
import com.taobao.speech.asr.MRecognizer;
import com.taobao.speech.asr.internal.ServiceStatusChecker;
import com.taobao.speech.asr.internal.common.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static com.quavidex.alicsmart.SpeakerSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityVoiceTest {

    /**
     * Frames injected as the speaker's button. PRESS and RELEASE are the two halves of a held
     * press in the push-to-talk tests, and CLICK is package-visible while the other two are
     * private.
     */
    static final byte[] CLICK = {(byte) 0xA5, 0x01, 0x01, 0x01, 0x58};
    private static final byte[] PRESS = {(byte) 0xA5, 0x02, 0x01, 0x01, 0x58};
    private static final byte[] RELEASE = {(byte) 0xA5, 0x02, 0x02, 0x01, 0x58};
    /**
     * Raw resource names of the cue and error clips. setUp maps each clip's data source back to
     * its name.
     */
    private static final String[] CLIPS = {"asrstart", "asrstop", "music_not_found", "music_no_data", "server_timeout",
            "network_weak", "network_retry", "record_error"};

    /**
     * The provider adds entries while a test may be iterating through clips(). Copy-on-write
     * iteration works on a snapshot, so it never throws ConcurrentModificationException.
     */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();
    private final Map<DataSource, String> clips = new HashMap<>();
    /**
     * Set by speakerPlaying or the close test. tearDown closes it only when it is non-null.
     */
    private SpeakerSession session;

    /** A fresh install's history (the database helper outlives a test); notes what the phone plays, the cue and
     *  error clips (raw resources) lasting a second. */
    @Before
    public void setUp() throws Exception {
        SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.delete("speechctrhistory", null, null);
        db.delete("sqlite_sequence", "name = ?", new String[]{"speechctrhistory"});
        // Raw clips share one file descriptor, so the key is built from the start offset alone. A
        // clip opened here then compares equal to the same clip when the app plays it.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (String name : CLIPS) {
            try (AssetFileDescriptor afd = res.openRawResourceFd(res.getIdentifier(name, "raw", "com.quavidex.alicsmart"))) {
                clips.put(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()), name);
            }
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Cue clips last 1000 ms and everything else lasts PhoneHost.MEDIA_DURATION, with a 10
            // ms prepare delay. The duration is what the tests advance the looper by.
            return new ShadowMediaPlayer.MediaInfo(clips.containsKey(source) ? 1000 : PhoneHost.MEDIA_DURATION, 10);
        });
    }

    @After
    public void tearDown() throws Exception {
        if (session != null) {
            // the last cue ends before the app closes
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            Thread.sleep(200);
            session.close();
        }
    }

    /**
     * Keeps only the cue clips from played, in play order and with repeats, so a test can compare
     * the whole sequence as a string.
     */
    private List<String> clips() {
        List<String> names = new ArrayList<>();
        for (DataSource source : played) {
            if (clips.containsKey(source)) {
                names.add(clips.get(source));
            }
        }
        return names;
    }

    /** Queues the speech gateway's reply to the next utterance. */
    static void reply(String json) throws Exception {
        // POSTs the reply body to the stub, which must answer 200. The body is used for the next
        // utterance, so this call must come before the button press.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://server.example:6699/stub/asr").openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, conn.getResponseCode());
    }

    /** Signs in with the speaker connected, its session up and its channel playing. */
    private void speakerPlaying(String user) throws Exception {
        session = new SpeakerSession(user);
        session.awaitUuid();
        // A press does nothing without an ASR token, as the token test shows, so the helper waits
        // for one and for cloud music before returning.
        await("ASR token", () -> ALinkManager.getInstance().getToken() != null);
        await("cloud music playing", () -> ALinkManager.getInstance().isPlaying());
    }

    /** The clip the gateway makes for a text the app speaks: it names it after the text. */
    static DataSource spokenClip(CharSequence text) {
        // The file name is Math.abs of the hashCode of "getTts?text=" plus the text, and the .mp3
        // suffix is added to that name.
        return DataSource.toDataSource("http://3rd.ximalaya.com/files/tts" + Math.abs(("getTts?text=" + text).hashCode()) + ".mp3");
    }

    private SpeechCtrActivity openVoiceScreen() {
        // The img_ctr button on the main screen starts the voice screen, which is built from that
        // intent so it receives the same extras.
        session.main.get().findViewById(R.id.img_ctr).performClick();
        Intent next = shadowOf(session.main.get()).getNextStartedActivity();
        return Robolectric.buildActivity(SpeechCtrActivity.class, next).setup().get();
    }

    private static String text(SpeechCtrActivity voice, int id) {
        return ((TextView) voice.findViewById(id)).getText().toString();
    }

    private SpeechCtrHistoryEntity newestHistory() {
        int all = SharePreferecnceUtils.getSpeechCtrHistoryAllCount();
        // With ids running 1..count, fromId(count, count) selects only the newest row, and get(0)
        // takes that row.
        return SqlUtilSpeechCtrHistory.fromId(all, all, RuntimeEnvironment.getApplication()).get(0);
    }

    @Test
    public void clickRecognisesWithCloudVadAndTheReplyIsShownSavedAndSpoken() throws Exception {
        speakerPlaying("u-voice-click");
        SpeechCtrActivity voice = openVoiceScreen();
        reply("{\"biz_code\":\"1000\",\"asr_ret\":\"讲个笑话\",\"nlp_ret\":[],\"service_data\":{\"ttsUrl\":"
                + "[{\"tts_url\":\"http://3rd.ximalaya.com/files/joke.mp3\",\"tts_text\":\"从前有座山\"}]}}");
        GaiaLink.press(CLICK);
        await("listening", () -> voice.getString(R.string.speech_status_listening).equals(text(voice, R.id.tv_status)));
        // Cloud music is paused for as long as the phone listens.
        assertFalse(ALinkManager.getInstance().isPlaying());
        // the gateway's VAD ends the utterance: no release, no terminator needed
        await("reply shown", () -> "讲个笑话".equals(text(voice, R.id.tv_status)));
        assertEquals("从前有座山", text(voice, R.id.tv_speech_content));
        assertEquals(1, SharePreferecnceUtils.getSpeechCtrHistoryAllCount());
        assertEquals("从前有座山", newestHistory().getUserResponse());
        assertTrue(played.contains(DataSource.toDataSource("http://3rd.ximalaya.com/files/joke.mp3")));
        // Only the stop cue plays: a successful reply adds no error prompt.
        assertEquals("[asrstop]", clips().toString());
        // Advancing by the media duration lets the spoken reply finish, after which the status
        // reads complete and music resumes.
        ShadowLooper.idleMainLooper(PhoneHost.MEDIA_DURATION, TimeUnit.MILLISECONDS);
        await("complete", () -> voice.getString(R.string.speech_status_complete).equals(text(voice, R.id.tv_status)));
        await("music resumed", () -> ALinkManager.getInstance().isPlaying());
    }

    @Test
    public void nothingRecognisedPlaysItsPromptAndMusicResumes() throws Exception {
        speakerPlaying("u-voice-nothing");
        GaiaLink.press(CLICK);
        await("prompt", () -> clips().contains("music_no_data"));
        // With no reply queued, the stop cue is followed by the no-data prompt.
        assertEquals("[asrstop, music_no_data]", clips().toString());
        await("music resumed", () -> ALinkManager.getInstance().isPlaying());
    }

    @Test
    public void recordErrorPlaysItsPromptAndMusicResumes() throws Exception {
        speakerPlaying("u-voice-mic");
        // Set before the press, so that recording fails and the record-error prompt plays after
        // the stop cue.
        MicHost.broken = true;
        GaiaLink.press(CLICK);
        await("prompt", () -> clips().contains("record_error"));
        assertEquals("[asrstop, record_error]", clips().toString());
        await("music resumed", () -> ALinkManager.getInstance().isPlaying());
        // A failed recording saves no history row.
        assertEquals(0, SharePreferecnceUtils.getSpeechCtrHistoryAllCount());
    }

    @Test
    public void gatewayDownPlaysTheNetworkPromptAndMusicResumes() throws Exception {
        speakerPlaying("u-voice-down");
        // With this reply queued, the test expects only the network-retry prompt and no stop cue.
        reply("down");
        GaiaLink.press(CLICK);
        await("prompt", () -> clips().contains("network_retry"));
        assertEquals("[network_retry]", clips().toString());
        await("music resumed", () -> ALinkManager.getInstance().isPlaying());
    }
    @Test
    public void voiceScreenButtonAsksTheSpeakerToListen() throws Exception {
        speakerPlaying("u-voice-screen");
        // Opening the voice screen must send exactly one frame, and tapping its button must send
        // one more.
        int sent = GaiaLink.sent.size();
        SpeechCtrActivity voice = openVoiceScreen();
        assertEquals(sent + 1, GaiaLink.sent.size());
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        voice.findViewById(R.id.img_ctr).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(sent + 2, GaiaLink.sent.size());
        // the request's bytes are blank in the app
        assertEquals(0, GaiaLink.sent.get(sent + 1).length);
    }

    @Test
    public void pressAndReleaseIsPushToTalk() throws Exception {
        speakerPlaying("u-voice-ptt");
        SpeechCtrActivity voice = openVoiceScreen();
        reply("{\"biz_code\":\"1000\",\"asr_ret\":\"暂停\",\"nlp_ret\":[],\"service_data\":{\"commandList\":"
                + "[{\"PlayControl\":{\"value\":\"1\"}}]}}");
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        GaiaLink.press(PRESS);
        await("listening", () -> voice.getString(R.string.speech_status_listening).equals(text(voice, R.id.tv_status)));
        // three seconds of speech: without cloud VAD the gateway waits for the end, so the recording goes on
        for (int i = 0; i < 150; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The Bluetooth SCO link stays up while recording and goes down once the release frame
        // ends the utterance.
        assertTrue(audio.isBluetoothScoOn());
        assertEquals(voice.getString(R.string.speech_status_listening), text(voice, R.id.tv_status));
        GaiaLink.press(RELEASE);
        await("recognising", () -> voice.getString(R.string.speech_status_checking).equals(text(voice, R.id.tv_status)));
        assertFalse(audio.isBluetoothScoOn());
        await("done", () -> voice.getString(R.string.speech_status_complete).equals(text(voice, R.id.tv_status)));
        assertEquals("暂停", newestHistory().getUserRequest());
        assertTrue(clips().contains("asrstop"));
        // Five seconds later cloud music is still stopped, because the reply carried a
        // play-control command.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(ALinkManager.getInstance().isPlaying());
    }

    @Test
    public void pushToTalkHeldTooLongEndsAfterFifteenSeconds() throws Exception {
        speakerPlaying("u-voice-held");
        reply("{\"biz_code\":\"1000\",\"asr_ret\":\"讲个故事\",\"nlp_ret\":[],\"service_data\":{}}");
        GaiaLink.press(PRESS);
        // No release frame is sent, so the utterance has to end without one before the single
        // history row appears.
        await("reply", () -> SharePreferecnceUtils.getSpeechCtrHistoryAllCount() == 1);
        assertEquals("讲个故事", newestHistory().getUserRequest());
    }

    @Test
    public void withoutAnAsrTokenTheButtonDoesNothing() throws Exception {
        speakerPlaying("u-voice-token");
        // Clearing the token after the session is up makes the next press a no-op.
        ALinkManager.getInstance().setToken(null);
        GaiaLink.press(CLICK);
        // The looper advance and the real sleep give any started recording time to show, before
        // the test asserts that SCO is off, music plays and no clip was prepared.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Thread.sleep(500);
        assertFalse(((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).isBluetoothScoOn());
        assertTrue(ALinkManager.getInstance().isPlaying());
        assertEquals("[]", clips().toString());
    }

    @Test
    public void withTheSpeechServiceDownTheButtonStaysUsable() throws Exception {
        speakerPlaying("u-voice-service");
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // the service check fails, so the recognizer does not start
        MRecognizer.setServiceCheckUrl("http://127.0.0.1:1/");
        ServiceStatusChecker.check(null, RuntimeEnvironment.getApplication());
        try {
            await("service down", () -> !MRecognizer.isSerivceAvailable());
            GaiaLink.press(CLICK);
            await("SCO up", audio::isBluetoothScoOn);
            await("ready for the next press", () -> !SpeechManager.getInstance().isStartRecognize());
        } finally {
            MRecognizer.setServiceCheckUrl("https://" + Config.HOST);
            ServiceStatusChecker.check(null, RuntimeEnvironment.getApplication());
            await("service up", MRecognizer::isSerivceAvailable);
        }
    }

    @Test
    public void nextSongCommandMovesTheLocalPlayer() throws Exception {
        speakerPlaying("u-voice-local");
        MainActivity main = session.main.get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        RecyclerView songs = main.findViewById(R.id.lv_music);
        songs.getLayoutManager().findViewByPosition(1).performClick();
        await("local song playing", () -> MediaManager.getInstance().isLocalPlaying());
        assertEquals("/sdcard/Music/morning_light.mp3", MediaManager.getInstance().getCurMusicUrl());
        reply("{\"biz_code\":\"1000\",\"asr_ret\":\"下一首\",\"nlp_ret\":[],\"service_data\":{\"commandList\":"
                + "[{\"PlayControl\":{\"value\":\"3\"}}]}}");
        GaiaLink.press(CLICK);
        await("next song", () -> "/sdcard/Music/river_song.flac".equals(MediaManager.getInstance().getCurMusicUrl()));
        await("local song playing", () -> MediaManager.getInstance().isLocalPlaying());
    }

    @Test
    public void switchAudioReplyPlaysItsTtsThenTheSongOnTheCloudPlayer() throws Exception {
        speakerPlaying("u-voice-song");
        reply("{\"biz_code\":\"1000\",\"asr_ret\":\"播放晴天\",\"nlp_ret\":[],\"service_data\":{\"serviceDataMap\":"
                + "{\"SwitchAudio\":{\"codeId\":1000,\"data\":{\"playUrl\":\"http://3rd.ximalaya.com/files/song777.mp3\","
                + "\"ttsUrl\":\"http://3rd.ximalaya.com/files/tts777.mp3\",\"playMode\":1,\"id\":777,\"duration\":\"04:29\","
                + "\"name\":\"晴天\",\"artist\":\"周杰伦\",\"logo\":\"http://3rd.ximalaya.com/files/song777.png\","
                + "\"collectionName\":\"叶惠美\"}}}}}");
        GaiaLink.press(CLICK);
        // The reply's TTS clip plays first, and the song's title is already set while it plays.
        await("reply spoken", () -> played.contains(DataSource.toDataSource("http://3rd.ximalaya.com/files/tts777.mp3")));
        assertEquals("晴天", MediaManager.getInstance().getMusicInfo().getTitle());
        // Advancing by the media duration lets the TTS clip finish, after which the song's playUrl
        // is prepared and cloud playback reports playing.
        ShadowLooper.idleMainLooper(PhoneHost.MEDIA_DURATION, TimeUnit.MILLISECONDS);
        await("song playing", () -> played.contains(DataSource.toDataSource("http://3rd.ximalaya.com/files/song777.mp3"))
                && ALinkManager.getInstance().isPlaying());
    }

    @Test
    public void textTheAppSpeaksIsSpokenThroughTheGateway() throws Exception {
        speakerPlaying("u-voice-tts");
        // an unclear navigation turn: the app answers with its own spoken text
        reply("{\"biz_code\":\"1000\",\"asr_ret\":\"导航\",\"nlp_ret\":[{\"domain\":\"com.aliyun.iot.navigation\","
                + "\"intent\":\"Unknown\"}],\"service_data\":{}}");
        GaiaLink.press(CLICK);
        // Rebuilds the data source the gateway would serve for the app's invalid-operation text,
        // using the same name scheme as spokenClip.
        DataSource spoken = spokenClip(session.main.get().getString(R.string.opera_invalid));
        await("spoken", () -> played.contains(spoken));
    }

    @Test
    public void closingTheAppEndsTheSpeechWorker() throws Exception {
        // This test needs no playing channel, so it only waits for the uuid before closing.
        session = new SpeakerSession("u-voice-close");
        session.awaitUuid();
        session.close();
        // Nulling the field keeps tearDown from closing the session a second time.
        session = null;
        // Passes once no live thread is named speechManager.
        await("speech worker ended", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> "speechManager".equals(thread.getName())));
    }
}
