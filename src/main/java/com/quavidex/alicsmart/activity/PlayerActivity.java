/*
 * Drives the music player screen. It shows the current track from the MediaManager singleton and
 * refreshes position and play state with a runnable that reposts itself every second. It routes
 * every button through onViewClicked to MediaManager and MusicUtils. CSmartReceiver broadcasts
 * refresh the track, album art, volume dial and device state, and two slide-in panels hold the
 * playlist and the audio output choice. In cloud-music mode with audio mode 3, needShow makes
 * playback controls show a toast instead of acting.
 */
package com.quavidex.alicsmart.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.adapter.PlaylistAdapter;
import com.quavidex.alicsmart.aliyun.AlinkUtils;
import com.quavidex.alicsmart.bean.MusicInfo;
import com.quavidex.alicsmart.dialog.AudioModeDialogFragment;
import com.quavidex.alicsmart.dialog.ToastDialogFragment;
import com.quavidex.alicsmart.music.MediaManager;
import com.quavidex.alicsmart.utils.AppUtil;
import com.quavidex.alicsmart.utils.Constants;
import com.quavidex.alicsmart.utils.ImageUtils;
import com.quavidex.alicsmart.utils.MediaUtil;
import com.quavidex.alicsmart.utils.MusicUtils;
import com.quavidex.alicsmart.utils.TimeUtils;
import com.quavidex.alicsmart.weidge.CircleSeekBar;

import java.util.ArrayList;

/**
 * Implements AudioModeListener so that the dialog opened from tv_phone can call back into
 * onAudioModeComplete.
 */
public class PlayerActivity extends AppCompatActivity implements AudioModeDialogFragment.AudioModeListener {

    private static final String TAG = PlayerActivity.class.getSimpleName();

    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_activity_title)
    TextView mTv_activity_title;
    @Bind(R.id.tv_artist)
    TextView tvArtist;
    @Bind(R.id.tv_cur_time)
    TextView tvCurTime;
    @Bind(R.id.sb_cur_duration)
    SeekBar sbCurDuration;
    @Bind(R.id.tv_whole_time)
    TextView tvWholeTime;
    @Bind(R.id.circle_volume)
    CircleSeekBar circleVolume;

    @Bind(R.id.lv_playlist)
    ListView lvPlaylist;
    @Bind(R.id.lay_playlist)
    LinearLayout layPlaylist;
    @Bind(R.id.img_album)
    ImageView imgAlbum;
    @Bind(R.id.img_play)
    ImageView imgPlay;
    @Bind(R.id.lay_blur)
    FrameLayout layBlur;
    @Bind(R.id.tv_num)
    TextView tvNum;

    @Bind(R.id.tv_bluetooth)
    TextView tvBluetooth;
    @Bind(R.id.tv_phone)
    TextView tvPhone;
    @Bind(R.id.img_playmode)
    ImageView imgPlaymode;
    @Bind(R.id.img_playlist)
    ImageView imgPlaylist;
    @Bind(R.id.lay_audio_mode)
    LinearLayout layAudioMode;
    @Bind(R.id.img_right)
    ImageView imgRight;


    /**
     * Holds this same activity. It is set after binding, used by the blur calls and the receiver,
     * and cleared in onDestroy.
     */
    private Context mContext;

    /**
     * Refilled from MediaManager only when the playlist panel is opened. mItemListener indexes it
     * by the clicked row's id.
     */
    private ArrayList<MusicInfo> musicList = new ArrayList<>();//当前最新播放列表数据
    private PlaylistAdapter mAdapter;
    private CSmartReceiver mReceiver;
    /**
     * Created with the activity, so the runnable it runs updates views on the main thread.
     * onDestroy sets it to null.
     */
    private Handler mHandler = new Handler();

    /**
     * Lays the content under a translucent status bar. A transparent spacer the height of the
     * status bar is added to the decor view, and the root layout fits system windows.
     * ButterKnife.bind must come before initUI, which reads bound fields. initUI must come before
     * updateGui, which calls notifyDataSetChanged on the adapter that initUI creates. The runnable
     * posted last keeps refreshing the progress views until onDestroy removes it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View statusBarView = createStatusView(PlayerActivity.this);
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        decorView.addView(statusBarView);
        ViewGroup rootView = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        rootView.setFitsSystemWindows(true);
        rootView.setClipToPadding(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ButterKnife.bind(this);
        mContext = PlayerActivity.this;

        initUI();
        updataAudioMode();
        updateGui();
        regReceiver();
        mHandler.post(runnable);


    }

    /**
     * In cloud mode the play-mode and playlist buttons are hidden. Otherwise the mode icon follows
     * MediaManager's mode: 0 is loop, 1 random, 2 single, and any other value keeps the layout's
     * icon.
     */
    private void initUI() {
        if (CSmartApplication.getInstance().getCloudMusic()) {
            imgPlaymode.setVisibility(View.INVISIBLE);
            imgPlaylist.setVisibility(View.INVISIBLE);
            mTv_activity_title.setText(R.string.title_cloud1);
        } else {
            imgPlaymode.setVisibility(View.VISIBLE);
            imgPlaylist.setVisibility(View.VISIBLE);
            int mode = MediaManager.getInstance().getMode();
            if (mode == 1) {
                imgPlaymode.setImageResource(R.drawable.ic_random);
            } else if (mode == 0) {
                imgPlaymode.setImageResource(R.drawable.ic_loop);
            } else if (mode == 2) {
                imgPlaymode.setImageResource(R.drawable.ic_single);
            }
            mTv_activity_title.setText(R.string.title_local);
        }
        mAdapter = new PlaylistAdapter(this);
        lvPlaylist.setAdapter(mAdapter);
        lvPlaylist.setOnItemClickListener(mItemListener);
        sbCurDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The seek bar counts whole seconds, so progress 75 is shown as formatTime(75000).
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvCurTime.setText(TimeUtils.formatTime(progress * 1000));
            }

            // Stops the once-a-second refresh during a drag, so the runnable does not snap the
            // thumb back to the playing position while the user moves it.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mHandler.removeCallbacks(runnable);
            }

            // When needShow blocks control, the toast appears and no seek is made. In either case
            // the refresh is restarted, and its next run puts the thumb back at the real position.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (needShow()) {
                    showNoMode();
                } else {
                    MediaManager.getInstance().seekTo(seekBar.getProgress());
                }
                mHandler.post(runnable);
            }
        });
        // The dial starts at the current local volume. Every move, not only the release, changes
        // the system music volume.
        circleVolume.setProgress(MediaUtil.getLocalVolume(this));
        circleVolume.setOnSeekBarChangeListener(new CircleSeekBar.OnCircleSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircleSeekBar seekBar, int progress, boolean fromUser) {
                setVolume(progress);
            }

            @Override
            public void onStopTrackingTouch(CircleSeekBar seekBar, int progress) {
                setVolume(progress);
            }
        });
    }

    /**
     * Repeats the cloud-mode visibility from initUI because the mode can change while the screen
     * is open, reported through ACTION_UPDATE_GUI or ACTION_UPDATE_DEVICE. With no current track,
     * each text and image goes back to its placeholder and the background is blurred from the
     * default bitmap.
     */
    private void updateGui() {

        if (CSmartApplication.getInstance().getCloudMusic()) {
            imgPlaymode.setVisibility(View.INVISIBLE);
            imgPlaylist.setVisibility(View.INVISIBLE);
        } else {
            imgPlaymode.setVisibility(View.VISIBLE);
            imgPlaylist.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
        MusicInfo musicInfo = MediaManager.getInstance().getMusicInfo();
        if (musicInfo != null) {
            tvTitle.setText(musicInfo.getTitle());
            tvArtist.setText(musicInfo.getArtist());
            if (MediaManager.getInstance().isPlaying()) {
                imgPlay.setImageResource(R.drawable.ic_pause);
            } else {
                imgPlay.setImageResource(R.drawable.ic_paly);
            }
            loadAlbum(musicInfo);
        } else {
            tvTitle.setText("");
            tvArtist.setText("");
            tvCurTime.setText("--:--");
            tvWholeTime.setText("--:--");
            imgPlay.setImageResource(R.drawable.ic_paly);
            imgAlbum.setImageResource(R.mipmap.ic_album_normal);

            MediaUtil.blur(mContext, ImageUtils.getDefaultBitmap(mContext, false), layBlur);

        }
    }

    /**
     * A track whose id and album id are both non-negative is read as local media. Its artwork
     * comes straight from MediaUtil, falls back to the default bitmap, and the same bitmap is
     * blurred into the background. A negative value in either id sends the track down the URL
     * path.
     */
    private void loadAlbum(MusicInfo musicInfo) {

        if (musicInfo.getId() >= 0 && musicInfo.getAlbumId() >= 0) {
            Bitmap bitmap = MediaUtil.getArtwork(this, musicInfo.getId(), musicInfo.getAlbumId());
            if (bitmap == null) {
                bitmap = ImageUtils.getDefaultBitmap(this, false);
            }
            imgAlbum.setImageBitmap(bitmap);
            MediaUtil.blur(mContext, bitmap, layBlur);

        } else {
            // Glide loads the album URL at 280 dp square and shows album_default while loading and
            // on error. The listener only builds the blurred background. Both callbacks return
            // false, so Glide still puts the loaded or error drawable into imgAlbum itself.
            Glide
                    .with(this)
                    .load(musicInfo.getAlbumUrl())
                    .error(R.drawable.album_default)
                    .placeholder(R.drawable.album_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(AppUtil.Dp2Px(280), AppUtil.Dp2Px(280))
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            logShow("onException");
                            MediaUtil.blur(mContext, ImageUtils.getDefaultBitmap(mContext, false), layBlur);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            logShow("onResourceReady");
                            MediaUtil.blur(mContext, ImageUtils.drawableToBitmap(resource), layBlur);
                            return false;
                        }
                    })
                    .into(imgAlbum);
        }
    }

    /**
     * Clicks are ignored while the application reports an animation. Otherwise
     * AlinkUtils.destroyMusic runs and cloud mode is switched off before anything plays. The row
     * id is used as the index into musicList, so the adapter's ids must match positions in the
     * list last loaded from MediaManager. The index is set first. Clicking the track already
     * loaded toggles pause and resume, while a different URL starts playMusic.
     */
    AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!CSmartApplication.getInstance().isAnimation()) {
                AlinkUtils.destroyMusic(true);
                CSmartApplication.getInstance().setCloudMusic(false);
                int pos = (int) id;
                MusicInfo mi = musicList.get(pos);
                String oldMusicUrl = MediaManager.getInstance().getCurMusicUrl();
                String newMusicUrl = mi.getUrl();
                MediaManager.getInstance().setMusicIndex(pos);
                if (newMusicUrl.equals(oldMusicUrl)) {
                    if (MediaManager.getInstance().isPlaying()) {
                        MediaManager.getInstance().pauseMusic();
                    } else {
                        MediaManager.getInstance().startMusic();
                    }
                } else {
                    MediaManager.getInstance().playMusic();
                }
            }

        }
    };


    /**
     * Handles all fourteen clickable ids. Previous, play, next, play mode and playlist first check
     * needShow and show the toast instead when it holds. Panels open with the slide-to-top
     * animation and close with slide-to-bottom, and visibility is set right after the animation
     * starts.
     */
    @OnClick({R.id.img_play, R.id.lay_left, R.id.tv_close, R.id.img_right, R.id.img_playmode, R.id.img_playlist, R.id.view_lay_playlist_transparency, R.id.view_lay_audio_mode_transparency, R.id.tv_phone, R.id.tv_bluetooth, R.id.tv_cancel, R.id.img_previous, R.id.img_afterward, R.id.tv_change})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_previous:

                if (needShow()) {
                    showNoMode();
                    return;
                }
                MediaManager.getInstance().playPre();

                break;
            case R.id.img_play:

                if (needShow()) {
                    showNoMode();
                    return;
                }
                if (!MediaManager.getInstance().isPlaying()) {
                    MediaManager.getInstance().startMusicUser();

                } else {
                    MediaManager.getInstance().pauseMusicUser();
                }
                break;

            case R.id.img_afterward:

                if (needShow()) {
                    showNoMode();
                    return;
                }
                MediaManager.getInstance().playNext();

                break;
            case R.id.lay_left:
                // On API 21 and later, finishAfterTransition runs the activity's exit transition.
                // Older versions simply finish.
                if (Build.VERSION.SDK_INT >= 21) {
                    finishAfterTransition();
                } else {
                    finish();
                }
                break;
            case R.id.tv_close:
                layPlaylist.startAnimation(getGoneAnimation());
                layPlaylist.setVisibility(View.GONE);
                break;
            case R.id.img_right:
                // While AppUtil.getPhoneState() is true, the audio-mode panel is not opened and
                // toast_no_mode is shown instead.
                if (AppUtil.getPhoneState()) {
                    ToastDialogFragment dialogFragment = new ToastDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(Constants.INTENT_TOAST, getString(R.string.toast_no_mode));
                    dialogFragment.setArguments(bundle);
                    dialogFragment.show(getSupportFragmentManager(), "");
                    return;
                }

                // The current output is marked pink. Mode 0 highlights the device entry, mode 3
                // the phone entry, and any other mode neither.
                if (MusicUtils.getInstance().getAudioMode() == 0) {
                    tvPhone.setTextColor(getResources().getColor(R.color.color_text_black));
                    tvBluetooth.setTextColor(getResources().getColor(R.color.color_pink));
                } else if (MusicUtils.getInstance().getAudioMode() == 3) {
                    tvPhone.setTextColor(getResources().getColor(R.color.color_pink));
                    tvBluetooth.setTextColor(getResources().getColor(R.color.color_text_black));
                } else {
                    tvPhone.setTextColor(getResources().getColor(R.color.color_text_black));
                    tvBluetooth.setTextColor(getResources().getColor(R.color.color_text_black));
                }
                layAudioMode.startAnimation(getVisAnimation());
                tvPhone.setText(Build.MODEL);
                tvBluetooth.setText(CSmartApplication.getInstance().getName());
                layAudioMode.setVisibility(View.VISIBLE);
                break;
            case R.id.img_playmode:

                if (needShow()) {
                    showNoMode();
                    return;
                }
                // Cycles 0 to 1 to 2 and back to 0 (loop, random, single), storing the new mode
                // before changing the icon. An unknown mode is left unchanged.
                int mode = MediaManager.getInstance().getMode();
                if (mode == 0) {
                    MediaManager.getInstance().setMode(1);
                    imgPlaymode.setImageResource(R.drawable.ic_random);
                } else if (mode == 1) {
                    MediaManager.getInstance().setMode(2);
                    imgPlaymode.setImageResource(R.drawable.ic_single);
                } else if (mode == 2) {
                    MediaManager.getInstance().setMode(0);
                    imgPlaymode.setImageResource(R.drawable.ic_loop);
                }

                break;
            case R.id.img_playlist:
                if (needShow()) {
                    showNoMode();
                    return;
                }
                // The field is replaced here, and mItemListener indexes this same list. Rows
                // therefore refer to the list as it was when the panel was last opened.
                musicList = MediaManager.getInstance().getMusicList();
                // On an empty or null list the adapter is emptied too, and the count text shows (0).
                if (musicList == null || musicList.size() == 0) {
                    tvNum.setText(getResources().getString(R.string.playlist_num, "(0)"));
                    mAdapter.setData(new ArrayList<MusicInfo>());
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.setData(musicList);
                    tvNum.setText(getResources().getString(R.string.playlist_num, "(" + musicList.size() + ")"));
                    mAdapter.notifyDataSetChanged();
                }
                layPlaylist.startAnimation(getVisAnimation());
                layPlaylist.setVisibility(View.VISIBLE);
                break;
            case R.id.view_lay_playlist_transparency:
                layPlaylist.startAnimation(getGoneAnimation());
                layPlaylist.setVisibility(View.GONE);
                break;
            case R.id.view_lay_audio_mode_transparency:
                layAudioMode.startAnimation(getGoneAnimation());
                layAudioMode.setVisibility(View.GONE);
                break;
            // Only opens the dialog. Pausing and switching to the speaker happen later in
            // onAudioModeComplete.
            case R.id.tv_phone:
                AudioModeDialogFragment mBluetoothDialogFragment = new AudioModeDialogFragment();
                mBluetoothDialogFragment.show(getSupportFragmentManager(), "");
                break;
            // Turns the speaker off and closes the panel at once, with no dialog, unlike the phone
            // entry.
            case R.id.tv_bluetooth:
                MusicUtils.getInstance().setSpeakOn(false);
                layAudioMode.startAnimation(getGoneAnimation());
                layAudioMode.setVisibility(View.GONE);
                break;
            case R.id.tv_cancel:
                layAudioMode.startAnimation(getGoneAnimation());
                layAudioMode.setVisibility(View.GONE);
                break;
            case R.id.tv_change:

                break;
        }
    }

    private void showNoMode() {
        ToastDialogFragment dialogFragment = new ToastDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Constants.INTENT_TOAST, getString(R.string.audio_no_device));
        dialogFragment.setArguments(bundle);
        dialogFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * True only in cloud-music mode with audio mode 3. Seeking and the previous, play, next,
     * play-mode and playlist buttons consult it.
     */
    private boolean needShow() {
        return CSmartApplication.getInstance().getCloudMusic()
                && MusicUtils.getInstance().getAudioMode() == 3;
    }

    /**
     * Loads a fresh Animation on each call, so the panels never share one running instance.
     */
    private Animation getGoneAnimation() {
        return AnimationUtils.loadAnimation(this, R.anim.ani_slide_to_bottom);
    }

    private Animation getVisAnimation() {
        return AnimationUtils.loadAnimation(this, R.anim.ani_slide_to_top);
    }

    Runnable runnable = new Runnable() {
        // Position is in seconds and duration in milliseconds. For a duration of 245000, the bar's
        // max becomes 245, and a position of 30 shows as formatTime(30000) with progress 30. Max
        // is set before progress so the new progress is not clipped to an older, smaller max. The
        // repost at the end keeps the refresh going once a second until removeCallbacks runs.
        @Override
        public void run() {
            MusicInfo info = MediaManager.getInstance().getMusicInfo();
            if (info != null) {
                tvCurTime.setText(TimeUtils.formatTime(MediaManager.getInstance().getCurPosition() * 1000));
                tvWholeTime.setText(TimeUtils.formatTime(info.getDuration()));
                int max = (int) (info.getDuration() / 1000);
                sbCurDuration.setMax(max);
                if (MediaManager.getInstance().isPlaying()) {
                    imgPlay.setImageResource(R.drawable.ic_pause);
                } else {
                    imgPlay.setImageResource(R.drawable.ic_paly);
                }
                sbCurDuration.setProgress(MediaManager.getInstance().getCurPosition());
            } else {
                tvCurTime.setText("--:--");
                tvWholeTime.setText("--:--");
                imgPlay.setImageResource(R.drawable.ic_paly);

            }
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Registered in onCreate and unregistered only in onDestroy, so the screen reacts to the five
     * actions for its whole lifetime, including while it is in the background.
     */
    private void regReceiver() {
        mReceiver = new CSmartReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_UPDATE_GUI);
        intentFilter.addAction(Constants.ACTION_UPDATE_DEVICE);
        intentFilter.addAction(Constants.ACTION_UPDATE_ABLUM);
        intentFilter.addAction(Constants.ACTION_CHANGEVOLUMN_PLAYER);
        intentFilter.addAction(Constants.ACTION_CLOUD_MUSIC);
        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Without a device, the output button is hidden and an open audio-mode panel is closed, so the
     * panel does not stay open after the device is gone.
     */
    private void updataAudioMode() {
        if (CSmartApplication.getInstance().getHasDevice()) {
            imgRight.setVisibility(View.VISIBLE);

        } else {
            if (layAudioMode.getVisibility() == View.VISIBLE) {
                layAudioMode.startAnimation(getGoneAnimation());
                layAudioMode.setVisibility(View.GONE);

            }
            imgRight.setVisibility(View.GONE);

        }
    }

    /**
     * 调节系统音量
     */
    private void setVolume(float value) {
        // The dial value is a percentage of the music stream's maximum, truncated: 50 on a 15-step
        // stream gives 7.5, which is set as 7. FLAG_PLAY_SOUND makes the system play its volume
        // feedback tone.
        AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        float max_volume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int cur_volume = (int) ((value / 100) * max_volume);
        audioMgr.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                cur_volume,
                AudioManager.FLAG_PLAY_SOUND
        );
    }

    /**
     * Back closes the playlist panel first, then the audio-mode panel. It leaves the screen only
     * when neither panel is open.
     */
    @Override
    public void onBackPressed() {
        if (layPlaylist.getVisibility() == View.VISIBLE) {
            Animation sildeAnimation = AnimationUtils.loadAnimation(this, R.anim.ani_slide_to_bottom);
            layPlaylist.startAnimation(sildeAnimation);
            layPlaylist.setVisibility(View.GONE);
        } else if (layAudioMode.getVisibility() == View.VISIBLE) {
            layAudioMode.startAnimation(getGoneAnimation());
            layAudioMode.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Removing all callbacks stops the self-reposting runnable. After mHandler is set to null,
     * nothing may post to it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        unregisterReceiver(mReceiver);
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        mContext = null;
    }

    private View createStatusView(Activity activity) {
        // 获得状态栏高度
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        // The height comes from the platform's status_bar_height dimension, so the spacer matches
        // the bar the translucent flag draws over. The spacer itself is fully transparent.
        int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        View statusView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                statusBarHeight);
        statusView.setLayoutParams(params);
        statusView.setBackgroundColor(Color.parseColor("#00000000"));
        return statusView;
    }


    /**
     * Listener callback from AudioModeDialogFragment. Playback is paused before the speaker is
     * turned on, and then the panel closes.
     */
    @Override
    public void onAudioModeComplete() {
        MediaManager.getInstance().pauseMusic();
        MusicUtils.getInstance().setSpeakOn(true);
        layAudioMode.startAnimation(getGoneAnimation());
        layAudioMode.setVisibility(View.GONE);
    }

    class CSmartReceiver extends BroadcastReceiver {
        /**
         * Dispatches on the action string. An album update uses the bitmap held by the current
         * MusicInfo, or else the normal album mipmap, and blurs the same image into the
         * background. A device change rechecks the output button before redrawing the track.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constants.ACTION_UPDATE_GUI)) {
                updateGui();
            } else if (action.equals(Constants.ACTION_CHANGEVOLUMN_PLAYER)) {

                circleVolume.setProgress(MediaUtil.getLocalVolume(PlayerActivity.this));
            } else if (action.equals(Constants.ACTION_UPDATE_ABLUM)) {
                MusicInfo info = MediaManager.getInstance().getMusicInfo();
                if (info != null && info.getBitmap() != null) {
                    imgAlbum.setImageBitmap(info.getBitmap());
                    MediaUtil.blur(mContext, info.getBitmap(), layBlur);
                } else {
                    imgAlbum.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_album_normal));
                    MediaUtil.blur(mContext, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_album_normal), layBlur);
                }
            } else if (action.equals(Constants.ACTION_CLOUD_MUSIC)) {
                mTv_activity_title.setText(R.string.title_cloud1);
            } else if (action.equals(Constants.ACTION_UPDATE_DEVICE)) {
                updataAudioMode();
                updateGui();
            }
        }
    }

    /**
     * Logs at error level under the class name. Only Glide's two album callbacks call it.
     */
    private void logShow(String msg) {
        Log.e(TAG, msg);
    }
}
