/*
 * Base for the app's screens: it wraps each subclass layout in a shared frame with a fake status
 * bar and an optional mini player bar. onCreate inflates the subclass layout from getContentView
 * into R.id.content, binds it, wires the player controls, registers the activity with the
 * application and starts a once-per-second refresh of progress and play icon. A receiver
 * registered in onCreate and removed in onDestroy redraws the bar on track, album, animation and
 * device broadcasts. A second receiver for the open-player action exists only between onResume and
 * onPause. Subclasses that override onClick call super so the mic and play buttons keep working.
 */
package com.quavidex.alicsmart.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.bean.MusicInfo;
import com.quavidex.alicsmart.dialog.ToastDialogFragment;
import com.quavidex.alicsmart.music.MediaManager;
import com.quavidex.alicsmart.utils.AppUtil;
import com.quavidex.alicsmart.utils.Constants;
import com.quavidex.alicsmart.utils.DoubleClick;
import com.quavidex.alicsmart.utils.ImageUtils;
import com.quavidex.alicsmart.utils.MediaUtil;
import com.quavidex.alicsmart.utils.MusicUtils;
import com.quavidex.alicsmart.utils.ToastUI;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有Activity的基类
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = BaseActivity.class.getSimpleName();
    private LinearLayout layPlayer;
    private TextView tvName;
    private TextView tvArtist;
    private ImageView imgAblum;
    private ImageView imgPlay;
    private ImageView imgCtr;
    private ProgressBar pbCurpos;
    private CSmartReceiver mReceiver;
    private AnimationDrawable mAnimation;
    private ViewGroup contentView;
    /**
     * Time in milliseconds of the last accepted mic tap. Starting at 0 means the first tap always
     * passes the 3-second check.
     */
    private long lastTime = 0;
    /**
     * Holds the current track's URL, or is reset to empty when no track is loaded.
     */
    private String playUrl = "";
    /**
     * Null whenever the receiver is not registered; onPause nulls it so regSingleReceiver
     * registers again on the next resume.
     */
    private SingleReceiver mSingleReceiver;
    /**
     * Created while the activity is constructed on the main thread, so the runnable it posts
     * updates views on the UI thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Layout resource that onCreate inflates into the shared content container, read once per
     * creation.
     */
    protected abstract int getContentView();

    /**
     * True makes the mini player bar VISIBLE, false makes it GONE.
     */
    protected abstract boolean showPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        regReceiver();
        // 透明状态栏，并在顶部加一个假的状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The fake bar goes onto the decor view, on top of the layout, and takes the colour set in
        // createStatusView.
        View statusView = createStatusView(this);
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        decorView.addView(statusView);
        // The first child of android.R.id.content is the root of activity_base; fitsSystemWindows
        // pads it so its content starts below the translucent status bar.
        ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        rootView.setFitsSystemWindows(true);
        rootView.setClipToPadding(true);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        //子类的布局,每个Activity的布局根据需求自己写
        contentView = (ViewGroup) findViewById(R.id.content);
        // With a null parent the root's layout attributes are not applied; addView gives it the
        // container's default params.
        View view = View.inflate(this, getContentView(), null);
        contentView.addView(view);
        // Binds the subclass's annotated views from its own inflated layout; they are unbound
        // again in onDestroy.
        ButterKnife.bind(this, view);

        layPlayer = (LinearLayout) findViewById(R.id.lay_player);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvArtist = (TextView) findViewById(R.id.tv_artist);
        imgAblum = (ImageView) findViewById(R.id.img_album);

        imgPlay = (ImageView) findViewById(R.id.img_play);
        imgCtr = (ImageView) findViewById(R.id.img_ctr);
        pbCurpos = (ProgressBar) findViewById(R.id.pb_curpos);
        if (showPlayer()) {
            layPlayer.setVisibility(View.VISIBLE);
        } else {
            layPlayer.setVisibility(View.GONE);
        }
        //播放器
        layPlayer.setOnClickListener(new DoubleClick.onNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (MediaManager.getInstance().getMusicInfo() != null) {
                    startToPlayer();
                }
            }
        });
        imgCtr.setOnClickListener(this);
        imgPlay.setOnClickListener(this);

        // Paired with removeActivity in onDestroy.
        CSmartApplication.getInstance().addActivity(this, getClass());
        // Starts the progress loop at once. The runnable re-posts itself every second until
        // onDestroy clears the handler.
        mHandler.post(runnable);
        // A screen created while the animation is already on would otherwise show the static icon,
        // since the start broadcast only reaches receivers that already exist.
        isStartAnimation();
    }
    //第一次进入执行
    private void isStartAnimation() {
        if (CSmartApplication.getInstance().isAnimation()) {
            animSpeechPicture();
        }
    }

    private void animSpeechPicture() {
        // Swaps the mic icon for the animation drawable and keeps a reference so the stop
        // broadcast can halt it.
        imgCtr.setImageResource(R.drawable.anim_speech);
        mAnimation = (AnimationDrawable) imgCtr.getDrawable();
        mAnimation.start();
    }

    /**
     * Called on every resume and on the update broadcast. It fills name, artist, album art and
     * play icon from MediaManager, or shows the no-song placeholders and a default bitmap when
     * there is no track.
     */
    private void updateGui() {
        final MusicInfo info = MediaManager.getInstance().getMusicInfo();
        logShow("updateGui: " + info);
        if (info != null) {
            tvName.setText(info.getTitle());
            tvArtist.setText(info.getArtist());
            playUrl = info.getUrl();
            //加载图片
            loadAlbum(info);

            if (MediaManager.getInstance().isPlaying()) {
                imgPlay.setImageResource(R.drawable.music_pause);
            } else {
                imgPlay.setImageResource(R.drawable.music_play);
            }
        } else {
            playUrl = "";
            tvName.setText(R.string.nosong);
            tvArtist.setText(R.string.nosinger);
            imgPlay.setImageResource(R.drawable.music_play);
            imgAblum.setImageBitmap(ImageUtils.getDefaultBitmap(this, true));
        }
    }

    /**
     * 加载图片
     * @param info
     */
    private void loadAlbum(MusicInfo info) {
        // Non-negative id and album id read artwork from the device, falling back to the default
        // bitmap. Any negative value, for example an id of -1, sends the album URL through Glide
        // instead, with the default image as placeholder and on error, sized to 100dp square.
        if (info.getId() >= 0 && info.getAlbumId() >= 0) {
            Bitmap bitmap = MediaUtil.getArtwork(this, info.getId(), info.getAlbumId());
            if (bitmap == null) {
                bitmap = ImageUtils.getDefaultBitmap(this, true);
            }
            imgAblum.setImageBitmap(bitmap);
        } else {
            //按专辑图片地址加载
            Glide.with(this)
                    .load(info.getAlbumUrl())
                    .error(R.drawable.album_default)
                    .placeholder(R.drawable.album_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(AppUtil.Dp2Px(100), AppUtil.Dp2Px(100))
                    .into(imgAblum);
        }
    }

    private void startToPlayer() {
        // From API 21 the album view animates into PlayerActivity as a shared element, matched to
        // a view with the transition name "sharedAlbum" there. Older devices get a plain start.
        if (Build.VERSION.SDK_INT >= 21) {
            Intent iClass = new Intent(this, PlayerActivity.class);
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this, imgAblum, "sharedAlbum");
            ActivityCompat.startActivity(this, iClass, options.toBundle());
        } else {
            startActivity(new Intent(this, PlayerActivity.class));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands a fragment's own request back to that fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 105 every denied entry shows its own toast, so two denied permissions
        // show the message twice.
        if (requestCode == 105) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    ToastUI.showLong(R.string.permissions_record);
                }
            }
        }
    }

    private void regReceiver() {
        // It stays registered until onDestroy, so screens in the back stack still react to these
        // broadcasts.
        mReceiver = new CSmartReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_UPDATE_GUI);
        intentFilter.addAction(Constants.ACTION_UPDATE_ABLUM);
        intentFilter.addAction(Constants.ACTION_ANIM_START);
        intentFilter.addAction(Constants.ACTION_ANIM_STOP);
        intentFilter.addAction(Constants.ACTION_UPDATE_DEVICE);
        registerReceiver(mReceiver, intentFilter);
    }

    private void regSingleReceiver() {
        // The null check prevents a second registration. Since onPause unregisters it, only the
        // resumed screen handles the open-player action, and screens further back never each
        // launch the player.
        if (mSingleReceiver == null) {
            mSingleReceiver = new SingleReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Constants.ACTION_START_PLAYER);
            registerReceiver(mSingleReceiver, intentFilter);
        }
    }

    /**
     * 创建假的状态栏
     */
    private static View createStatusView(Activity activity) {
        // Reads the platform's own status bar height in pixels so the fake bar matches it.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);

        View statusView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusView.setLayoutParams(params);
        statusView.setBackgroundColor(Color.parseColor("#373747"));
        return statusView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Redraws the bar on each resume so it shows the current track state on return.
        updateGui();
        regSingleReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);
        // A null token removes every pending post, which ends the progress loop before the views
        // are gone.
        mHandler.removeCallbacksAndMessages(null);
        CSmartApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Unregistering and clearing the field pairs with the null check in regSingleReceiver.
        if (mSingleReceiver != null) {
            unregisterReceiver(mSingleReceiver);
            mSingleReceiver = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_ctr:
                // Mic taps are ignored entirely while AppUtil.getPhoneState() returns true.
                if (!AppUtil.getPhoneState()) {
                    //3秒内不重复响应
                    long curTime = System.currentTimeMillis();
                    // Example: with lastTime at 8000, a tap at 10000 gives 2000 and is ignored; a
                    // tap at 11500 gives 3500 and is accepted.
                    if (curTime - lastTime > 3000) {
                        logShow("operaSpeech");
                        // With a device, a bound one opens SpeechCtrActivity and an unbound one
                        // shows the no-bind dialog. Without a device, the no-device dialog is
                        // shown.
                        if (CSmartApplication.getInstance().getHasDevice()) {
                            if (CSmartApplication.getInstance().isHasBind()) {
                                startActivity(new Intent(BaseActivity.this, SpeechCtrActivity.class));
                            } else {
                                ToastDialogFragment toastFragment = new ToastDialogFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString(Constants.INTENT_TOAST, getString(R.string.toast_no_bind));
                                toastFragment.setArguments(bundle);
                                toastFragment.show(getSupportFragmentManager(), "");
                            }
                            lastTime = curTime;
                        } else {
                            ToastDialogFragment toastFragment = new ToastDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString(Constants.INTENT_TOAST, getString(R.string.toast_no_device));
                            toastFragment.setArguments(bundle);
                            toastFragment.show(getSupportFragmentManager(), "");
                        }
                    }
                }
                break;
            case R.id.img_play:
                // When needShow is true, the play button only shows the dialog and leaves playback
                // alone.
                if (needShow()) {
                    showNoMode();
                    break;
                }
                // Toggles playback. The icon changes on the next update broadcast or runnable
                // tick, within about a second.
                if (!MediaManager.getInstance().isPlaying()) {
                    MediaManager.getInstance().startMusicUser();
                } else {
                    MediaManager.getInstance().pauseMusicUser();
                }
                break;
            default:
                break;
        }
    }

    private void showNoMode() {
        ToastDialogFragment toastFragment = new ToastDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Constants.INTENT_TOAST, getString(R.string.audio_no_device));
        toastFragment.setArguments(bundle);
        toastFragment.show(getSupportFragmentManager(), "");
    }

    private boolean needShow() {
        // Both conditions must hold: the cloud music flag and an audio mode of 3.
        return CSmartApplication.getInstance().getCloudMusic() && MusicUtils.getInstance().getAudioMode() == 3;
    }
    /**
     * 广播接收者
     */
    private class CSmartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logShow("action: " + action.toString());
            logShow("mReceiver: " + mReceiver.hashCode());
            if (action.equals(Constants.ACTION_UPDATE_GUI)) {//更新播放器进度条等
                updateGui();
            } else if (action.equals(Constants.ACTION_UPDATE_ABLUM)) {//更新专辑图片
                MusicInfo info = MediaManager.getInstance().getMusicInfo();
                // Uses the bitmap held on the MusicInfo, or decodes the default album drawable
                // when there is none.
                if (info != null && info.getBitmap() != null) {
                    imgAblum.setImageBitmap(info.getBitmap());
                } else {
                    imgAblum.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.album_default));
                }
            } else if (action.equals(Constants.ACTION_ANIM_START)) {//开启帧动画
                animSpeechPicture();
            } else if (action.equals(Constants.ACTION_ANIM_STOP)) {//结束帧动画
                if (mAnimation != null) {
                    mAnimation.stop();
                }
                // The null check covers screens where no animation ever started; the static mic
                // selector is restored either way.
                imgCtr.setImageResource(R.drawable.mic_speech_bg_selector);
            } else if (action.equals(Constants.ACTION_UPDATE_DEVICE)) {
                boolean isHasDevice = CSmartApplication.getInstance().getHasDevice();
                // Clears the bar only when the device is gone while cloud music is on; otherwise
                // the current track text stays.
                if (!isHasDevice && CSmartApplication.getInstance().getCloudMusic()) {
                    imgAblum.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.album_default));
                    tvName.setText(R.string.nosong);
                    tvArtist.setText(R.string.nosinger);
                }
            }
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //更新进度条
            MusicInfo info = MediaManager.getInstance().getMusicInfo();
            if (info != null) {
                // Duration is in milliseconds and becomes seconds for the bar's maximum, for
                // example 245000 to 245. getCurPosition is used as the progress unchanged.
                int maxTime = (int) (info.getDuration() / 1000);
                pbCurpos.setMax(maxTime);
                pbCurpos.setProgress(MediaManager.getInstance().getCurPosition());
                if (MediaManager.getInstance().isPlaying()) {
                    imgPlay.setImageResource(R.drawable.music_pause);
                } else {
                    imgPlay.setImageResource(R.drawable.music_play);
                }
            } else {
                pbCurpos.setProgress(0);
                imgPlay.setImageResource(R.drawable.music_play);
            }
            // Re-posts itself each time, so only removeCallbacksAndMessages in onDestroy ends the
            // loop.
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Registered only while the activity is resumed, through regSingleReceiver and onPause.
     */
    private class SingleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logShow("action: " + action.toString());
            if (action.equals(Constants.ACTION_START_PLAYER)) {
                startToPlayer();
            }
        }
    }

    private void logShow(String msg) {
        // Every message goes to the log at error level under TAG.
        Log.e(TAG, msg);
    }
}
