/*
 * Runs the main screen that ties a paired Bluetooth speaker to the ALink cloud voice service and
 * to two music tabs. onCreate builds the UI, asks for permissions, logs in, registers the
 * speech-service callbacks and watches Bluetooth state. When the speaker reports its MAC, it is
 * registered with the cloud and ALink is started; when it reports its UUID, the user binding is
 * checked or created before the cloud fragment loads its music list. Recognition results are
 * routed to playback control or to navigation and phone-call choosing, and broadcasts tell other
 * screens what to show. A GaiaLink SPP link carries fixed byte frames that start and stop voice
 * capture, and a BLE scan finds the speaker's BLE side by name, with fields such as lastSn,
 * taskStatus, isLocal, mPlayControl and isOpera carrying state between these asynchronous
 * callbacks.
 */
package com.quavidex.alicsmart.activity;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.page.soundbox.bluetooth.music.AlinkParams;
import com.aliyun.alink.page.soundbox.bluetooth.music.SpeechManager;
import com.aliyun.alink.page.soundbox.bluetooth.tools.LogUtils;
import com.aliyun.alink.pal.business.ALinkManager;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.alihttp.CloudInfo;
import com.quavidex.alicsmart.alihttp.CurMusicInfo;
import com.quavidex.alicsmart.aliyun.AlinkUtils;
import com.quavidex.alicsmart.aliyun.SpeechIntentReceiver;
import com.quavidex.alicsmart.bean.BannerRequestResult;
import com.quavidex.alicsmart.bean.MusicInfo;
import com.quavidex.alicsmart.bean.PackageInfo;
import com.quavidex.alicsmart.bean.SpeechCtrHistoryEntity;
import com.quavidex.alicsmart.cloudhttp.Banner;
import com.quavidex.alicsmart.entity.MusicEntity;
import com.quavidex.alicsmart.fragment.CloudFragment;
import com.quavidex.alicsmart.fragment.LocalFragment;
import com.quavidex.alicsmart.music.MediaManager;
import com.quavidex.alicsmart.utils.AppUtil;
import com.quavidex.alicsmart.utils.BleUtils;
import com.quavidex.alicsmart.utils.Constants;
import com.quavidex.alicsmart.utils.ContactUtils;
import com.quavidex.alicsmart.utils.ErrorCode;
import com.quavidex.alicsmart.utils.GaodeUtils;
import com.quavidex.alicsmart.utils.MD5Utils;
import com.quavidex.alicsmart.utils.MediaUtil;
import com.quavidex.alicsmart.utils.MusicUtils;
import com.quavidex.alicsmart.utils.PermissionUtils;
import com.quavidex.alicsmart.utils.SharePreferecnceUtils;
import com.quavidex.alicsmart.utils.SqlUtilSpeechCtrHistory;
import com.quavidex.alicsmart.utils.ToastUI;
import com.quavidex.alicsmart.weidge.BannerView;
import com.quavidex.btota.bean.DeviceScanBean;
import com.quavidex.btota.ble.BleApiConfig;
import com.quavidex.btota.ble.BleManager;
import com.quavidex.btota.presenter.ConnectPresenter;
import com.csr.gaia.library.GaiaLink;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

public class MainActivity extends BaseActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    @Bind(R.id.tab_layout)
    TabLayout tabLayout;
    @Bind(R.id.lay_content)
    FrameLayout layContent;
    @Bind(R.id.img_left)
    ImageView imgLeft;
    @Bind(R.id.img_right)
    ImageView imgRight;
    @Bind(R.id.img_right_connect)
    ImageView imgRightConnect;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_right)
    TextView tvRight;
    @Bind(R.id.banner_view)
    BannerView mBannerView;
    @Bind(R.id.iv_banner)
    ImageView ivBanner;
    private FragmentManager fm;
    private CloudFragment mCloudFragment;
    private LocalFragment mLocalFragment;
    private Thread mThread;
    private Context mContext;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long exitTime = 0;
    /**
     * Collects the permissions denied in onRequestPermissionsResult so they can be merged into one
     * toast; requestPermissions clears it before each new request.
     */
    private List<String> deniedPermissions = new ArrayList<>();
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Replaced by the handler's banner-success branch with the deserialized result, whose content
     * list becomes bannerList.
     */
    private BannerRequestResult mBannerResult = new BannerRequestResult();
    List<String> bannerList = new ArrayList<String>();
    private MainActivity.CSmartReceiver mReceiver;
    private GaiaLink mGaiaLink;
    private BluetoothDevice mDevice;

    /**
     * Timestamp of the last accepted first-pattern SPP frame, used for the 3-second debounce in
     * sppHandler.
     */
    private long lastTime = 0;
    /**
     * What-codes for mHandler: MSG_GET_APP rescans installed launcher apps, and MSG_OPERA_TIMEOUT
     * resets a voice capture that got no stop frame.
     */
    private final int MSG_GET_APP = 101;
    private final int MSG_OPERA_TIMEOUT = 102;
    /**
     * Counts consecutive SPP ERROR messages up to 7; the CONNECTED branch resets it to 0.
     */
    private int sppErrorCount = 0;
    /**
     * True from the arrival of the third SPP frame pattern until its delayed stop runs or the
     * timeout fires; while it is set, the second and third patterns are ignored.
     */
    boolean isOpera = false;
    private FoundDeviceReceiver mFondDevieReceiver;
    /**
     * True while a navigation or phone choose task is expected to continue after the spoken reply;
     * the playback-complete event reads it to decide whether to reopen voice operation.
     */
    private boolean taskStatus = false;

    /**
     * The sn last sent for device registration, used to skip repeated MAC reports from the same
     * speaker; bluetootDisConnect and ACTION_NETERROR_REFRESH set it to "", which forces the next
     * report to register again.
     */
    private String lastSn = null;
    /**
     * Most recently reported speaker MAC; checkDeviceValid compares it with the MAC of its own
     * request to drop replies that arrive after a different speaker was reported.
     */
    private String lastMac = null;

    /**
     * Main-thread handler for banner results, the app-list rescan and the capture timeout; it also
     * runs the 2-second polling runnable and scanRunnable. onDestroy clears its queue and sets the
     * field to null.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive before onCreate assigns mContext are dropped.
            if (mContext == null) {
                return;
            }

            switch (msg.what) {
                case 40014: {
                    logShow("rao MSG_REQ_BANNER_SUCC");
                    Bundle bundle = msg.getData();
                    // The bundle key "result" must hold a BannerRequestResult; its content list
                    // replaces the current banner list.
                    mBannerResult = (BannerRequestResult) bundle.getSerializable("result");
                    bannerList = mBannerResult.getContent();
                    mBannerView.setList(bannerList);

                    // A successful fetch swaps the static placeholder image for the carousel, and
                    // the failure branch below does the reverse.
                    ivBanner.setVisibility(View.GONE);
                    mBannerView.setVisibility(View.VISIBLE);
                }
                break;

                case 40015: {
                    logShow("rao MSG_REQ_BANNER_FAIL");
                    ivBanner.setVisibility(View.VISIBLE);
                    mBannerView.setVisibility(View.GONE);
                }
                break;

                case MSG_GET_APP:
                    logShow("MSG_GET_APP");
                    // The package scan runs on a new worker thread so that loading labels and
                    // icons stays off the main thread; mThread is replaced on every rescan.
                    mThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getAppInfos();
                        }
                    });
                    mThread.start();
                    break;

                case MSG_OPERA_TIMEOUT:
                    logShow("MSG_OPERA_TIMEOUT");
                    // Reached 15 s after a second-pattern capture started if no stop frame
                    // cancelled it; it stops speech and clears isOpera so the next start frame is
                    // accepted again.
                    SpeechManager.getInstance().stopSpeech();
                    isOpera = false;
                    break;

            }
            super.handleMessage(msg);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logShow("onCreate");
        // Assigned first because both handlers skip every message while mContext is null.
        mContext = this;
        fm = getSupportFragmentManager();
        // The transaction is committed by replaceCloudFragment below; initUI attaches the tab
        // listener only after both tabs are added, so the first tab being selected does not run it
        // and the cloud fragment is shown from here.
        FragmentTransaction ft = fm.beginTransaction();
        initUI();
        replaceCloudFragment(ft);
        requestPermissions();

        SpeechManager.getInstance().switchVoiceMode(303);
        AlinkUtils.alinkLoginUser(); // 登录

        // 检测是否已连接手机
        mBluetoothAdapter = BleUtils.getBleAdapter();
        // Checks for a speaker that is already connected and registers for later A2DP and adapter
        // changes; either can end in connectDevice, which does nothing until mGaiaLink is
        // assigned.
        listenBlueState();

        getBluetoothDeviceStatus();
        getBanner();

        // Loaded before MSG_GET_APP is sent, because getAppInfos reads packnames on the worker
        // thread that the message starts.
        packnames = getResources().getStringArray(R.array.packnames);

        mHandler.sendEmptyMessage(MSG_GET_APP);

        checkUpdata();

        // sppHandler receives the SPP link events; it ignores them while mDevice is null, so
        // nothing happens until a connected speaker has been recorded.
        mGaiaLink = GaiaLink.getInstance();
        mGaiaLink.setReceiveHandler(sppHandler);
    }

    /**
     * Runs the update check only when the network is up and the application flag is set.
     */
    private void checkUpdata() {
        // 检测是否有新版本
        if (AppUtil.isNetworkConnected() && CSmartApplication.getInstance().isUPDATE_IS_UPDATE()) {
            BDAutoUpdateSDK.cpUpdateCheck(this, new MyCPCheckUpdateCallback());
            // Clearing the flag right after the check keeps later onCreate calls in the same
            // process from checking again.
            CSmartApplication.getInstance().setUPDATE_IS_UPDATE(false);
        }
    }

    private void initUI() {
        tvTitle.setText(R.string.title_sing);
        imgLeft.setImageResource(R.drawable.icon_set);
        imgRight.setImageResource(R.drawable.ic_search_white);
        imgRightConnect.setBackgroundResource(R.drawable.device_disconnect);
        // The TabLayout's first child is cast to LinearLayout so that vertical dividers can be
        // drawn between the tabs.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.layout_divider_vertical));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.title_cloud), 0);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.title_local), 1);

        // Tab position 0 shows the cloud fragment and 1 the local fragment; each selection hides
        // both and shows or lazily creates the chosen one, so fragment state survives tab
        // switches.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                FragmentTransaction ft = fm.beginTransaction();
                switch (tab.getPosition()) {
                    case 0:
                        replaceCloudFragment(ft);
                        break;

                    case 1:
                        replaceLocalFragment(ft);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        mBannerView.setOnBannerItemClickListener(new BannerView.OnBannerItemClickListener() {
            @Override
            public void onClick(int position) {

            }
        });
        // The receiver registered here is unregistered in onDestroy.
        regReceiver();

    }

    /**
     * The banner request gets mHandler, whose banner branches switch between carousel and
     * placeholder; a JSONException is only printed.
     */
    private void getBanner() {
        Banner banner = new Banner(mHandler);
        try {
            banner.getBanner();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * lay_left opens settings and img_right opens search; MainActivity$$ViewBinder forwards both
     * clicks here.
     */
    @OnClick({R.id.lay_left, R.id.img_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lay_left:
                startActivity(new Intent(this, SettingsActivity.class));
                break;

            case R.id.img_right:
                startActivity(new Intent(this, SearchActivity.class));
                break;
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean showPlayer() {
        return true;
    }

    /**
     * Installs a single device-event listener on the SpeechManager singleton and then starts the
     * speech service; onDestroy removes the listener.
     */
    private void getBluetoothDeviceStatus() {
        LogUtils.openLog(true);
        SpeechManager.getInstance().setDeviceEventListener(new SpeechManager.onDeviceEventListener() {
            @Override
            public void onAsrStreamingResult(int resultCode, String result) {
                logShow("status: " + resultCode + "\nrecord: " + result);
            }

            // Called with the speaker's name and MAC. The MAC and name are kept for checkName's
            // BLE match, and registration runs only when the derived sn differs from lastSn.
            @Override
            public void onReceiveDeviceMac(final String devName, final String address) {
                logShow("name: " + devName);
                logShow("mac: " + address);
                lastMac = address;
                audioMac = address;
                audioName = devName;
                // The sn is derived from both the MAC and the name, so a rename or a different
                // speaker gives a new sn while the same speaker reporting again gives the same
                // one.
                final String sn = MD5Utils.snEncode(address, devName);
                // Example: the same speaker reports twice without a disconnect, so the second sn
                // equals lastSn and checkDeviceValid is not called again.
                if (TextUtils.isEmpty(lastSn) || !lastSn.equals(sn)) {
                    lastSn = sn;
                    checkDeviceValid(sn, address);
                }
            }

            // Status 102 is logged as disconnect and 101 as connect; 103 and 104 handle the
            // speaker's low-power pause and its return to work.
            @Override
            public void onBluetoothStatus(int status) {
                logShow("status: " + status);
                if (status == 102) {
                    logShow("disconnect");
                    // Removing before posting keeps a single 2-second polling loop; the disconnect
                    // branch restarts it and the connect branch below only stops it.
                    mHandler.removeCallbacks(runnable);
                    mHandler.postDelayed(runnable, 2 * 1000);
                    bluetootDisConnect();

                } else if (status == 101) {
                    logShow("connect");
                    mHandler.removeCallbacks(runnable);

                } else if (status == 103) {
                    // 音箱低电量：暂停播放
                    MediaManager.getInstance().pauseMusic();
                    sendBroadcast(new Intent(Constants.ACTION_ANIM_START));
                    sendBroadcast(new Intent(Constants.ACTION_STOP_IFLY));
                    CSmartApplication.getInstance().setAnimation(true);
                    // Clearing taskOn keeps the playback-complete branch from sending
                    // ACTION_START_OPERA while the speaker is paused.
                    CSmartApplication.getInstance().setTaskOn(false);
                    if (mGaiaLink != null) {
                        mGaiaLink.sendData(new byte[]{});
                    }

                } else if (status == 104) {
                    // 音箱恢复工作状态
                    sendBroadcast(new Intent(Constants.ACTION_ANIM_STOP));
                    CSmartApplication.getInstance().setAnimation(false);
                    if (mGaiaLink != null) {
                        mGaiaLink.sendData(new byte[]{});
                    }
                }
            }

            // Called with the device UUID once it is known. The binding flag is set, the cloud
            // binding is checked, and the server is told the volume scale and the current local
            // volume.
            @Override
            public void onReceiveDeviceUUID(String uuid) {
                logShow("uuid: " + uuid);
                CSmartApplication.getInstance().setHasBind(true);
                checkDeviceStatus(uuid);
                // 最大音量
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // maxVolume is a float, so this is float division: a stream maximum of 15 gives
                // about 6.67 per volume step.
                ALinkManager.getInstance().setVolFall(100 / maxVolume);
                ALinkManager.getInstance().updateServerVolume(MediaUtil.getLocalVolume(MainActivity.this));
                logShow("MainActivtiy local volumn: " + MediaUtil.getLocalVolume(MainActivity.this));
            }

            // Code 208 ends a TTS reply; every other code carries a semantic result in JSON that
            // is saved, used to update music info, routed by domain and finally checked for a
            // play-control command.
            @Override
            public void onRecognizeResult(int resultCode, String result) {
                logShow("onRecognizeResult>>>status: " + resultCode);
                logShow("onRecognizeResult>>>resp: " + result);
                // After the TTS ends, music restarts when AppUtil.getPhoneState() is false;
                // otherwise cloud music is torn down on both players and the GUI is told to
                // refresh.
                if (resultCode == 208) {
                    // TTS播放完成

                    if (!AppUtil.getPhoneState()) {
                        MediaManager.getInstance().startMusic();
                    } else {
                        if (CSmartApplication.getInstance().getCloudMusic()) {
                            // 暂停云端音乐
                            AlinkUtils.destroyMusic(true);
                            // 释放本地音乐
                            MediaManager.getInstance().destoryMusic();
                            sendBroadcast(new Intent(Constants.ACTION_UPDATE_GUI));
                        }

                    }
                    sendBroadcast(new Intent(Constants.ACTION_STATUS_COMPLETE));

                } else {// 语意结果
                    // 返回码非200时停止当前任务
                    JSONObject resultObject = JSONObject.parseObject(result);
                    // A non-200 status_code closes any choose screen and ends the task; an
                    // unparseable result gives null and skips this check.
                    if (resultObject != null && resultObject.getIntValue("status_code") != 200) {
                        sendBroadcast(new Intent(Constants.ACTION_CHOOSE_STOP));
                        taskStatus = false;
                    }

                    // 保存结果
                    saveHistory(result);

                    // 更新Music信息
                    updateMusicInfo(result);

                    // 导航、电话判断
                    MusicEntity.NlpRetBean nlpRetBean = CloudInfo.getNlpRetBean(result);
                    // The phone and navigation domains return early, so a command in those results
                    // never reaches the play-control handling below.
                    if (nlpRetBean != null) {
                        if ("com.aliyun.iot.phone".equals(nlpRetBean.getDomain())) {
                            startPhoneChoose(nlpRetBean);
                            return;
                        } else if ("com.aliyun.iot.navigation".equals(nlpRetBean.getDomain())) {
                            startNaviChoose(nlpRetBean);
                            return;
                        } else {
                            // Any other named domain closes both choose screens and ends the task;
                            // a null domain leaves them open.
                            if (nlpRetBean.getDomain() != null) {
                                sendBroadcast(new Intent(Constants.ACTION_CLOSE_NAVI));
                                sendBroadcast(new Intent(Constants.ACTION_CLOSE_PHONE));
                                taskStatus = false;
                            }
                        }
                    }

                    // 语音控制
                    mPlayControl = CloudInfo.getController(result);
                    logShow("mPlayControl: " + mPlayControl);

                    // 非云端音乐
                    if (!CSmartApplication.getInstance().getCloudMusic()) {
                        // isLocal is set for codes 1 to 4 so that the speaker's next music info or
                        // prepare event is treated as belonging to the local player.
                        isLocal = false;
                        if (mPlayControl == 3) {
                            isLocal = true;
                            // 下一首
                            MediaManager.getInstance().playNext();
                            mPlayControl = 0; // 已经完成的了指令才恢复
                            if (!AppUtil.getPhoneState()) {
                                MediaManager.getInstance().pauseLocalMusic();
                            }
                        } else if (mPlayControl == 4) {
                            isLocal = true;
                            // 上一首
                            MediaManager.getInstance().playPre();
                            mPlayControl = 0; // 已经完成的了指令才恢复
                            if (!AppUtil.getPhoneState()) {
                                MediaManager.getInstance().pauseLocalMusic();
                            }
                        } else if (mPlayControl == 1) {
                            isLocal = true;
                            // 暂停
                            MediaManager.getInstance().pauseMusicUser();

                        } else if (mPlayControl == 2) {
                            isLocal = true;
                            // 此处继续播放必须是非电话，音乐才能播放
                            if (!AppUtil.getPhoneState()) {
                                MediaManager.getInstance().startMusicUser();
                            }
                            mPlayControl = 0;
                        } else if (mPlayControl == 5) {
                            // 顺环播放
                            mPlayControl = 0;
                        }

                        // 通知动画动作结束
                        sendBroadcast(new Intent(Constants.ACTION_STATUS_COMPLETE));

                    } else {// 云端音乐

                        // In cloud mode only pause, resume and loop end the animation here; other
                        // controls leave it to the music events, which broadcast
                        // ACTION_STATUS_COMPLETE when playback starts or ends.
                        if (mPlayControl == 2 || mPlayControl ==
                                5 || mPlayControl == 1) {
                            sendBroadcast(new Intent(Constants.ACTION_STATUS_COMPLETE));
                        }

                        isLocal = false;
                        if (mPlayControl == 1) {
                            // 暂停
                            MediaManager.getInstance().pauseMusicUser();
                        }

                    }
                }
            }

            // Receives playback events from the speech side: 105 seeks, 108 prepared, 107
            // completed, 104 duration, 103 failure and 101 started, with position carrying the
            // seek point or the duration.
            @Override
            public void onMusicEvent(int status, int position) {
                logShow("event: " + status);
                logShow("" + position);
                if (status == 105) {
                    MediaManager.getInstance().setCurPosition(position);
                    // 拖动进度条，停止本地歌曲
                    if (MediaManager.getInstance().isLocalPlaying()) {
                        MediaManager.getInstance().pauseLocalMusic();
                    }
                } else if (status == 108) {
                    // 播放准备完成
                    if (isLocal) {
                        // 防止有残留数据
                        AlinkUtils.destroyMusic(true);
                        sendBroadcast(new Intent(Constants.ACTION_STATUS_COMPLETE));
                        // Clearing isLocal makes the local handling one-shot, so the next prepare
                        // event runs the cloud path.
                        isLocal = false;
                    } else {
                        // 停止本地音乐
                        if (MediaManager.getInstance().isLocalPlaying()) {
                            MediaManager.getInstance().pauseLocalMusic();
                        }

                        // With AppUtil.getPhoneState() true, only the ALink track is paused if
                        // cloud music is not active, while active cloud music is torn down on both
                        // players.
                        if (AppUtil.getPhoneState()) {
                            // alink原有音乐处于播放状态，暂停原先的
                            if (!CSmartApplication.getInstance().getCloudMusic()) {
                                ALinkManager.getInstance().pauseTTSOrMusic(); // 不释放TTS
                            } else {
                                // 暂停云端音乐
                                AlinkUtils.destroyMusic(true);
                                // 释放本地音乐
                                MediaManager.getInstance().destoryMusic();
                                sendBroadcast(new Intent(Constants.ACTION_UPDATE_GUI));
                            }
                        }

                        // 发送播放准备的广播，启动动画
                        sendBroadcast(new Intent(Constants.ACTION_STATUS_PREPARED));
                    }

                } else if (status == 107) {// 播放完成
                    sendBroadcast(new Intent(Constants.ACTION_STATUS_COMPLETE));
                    logShow("taskStatus: " + taskStatus);
                    logShow("" + CSmartApplication.getInstance().isTaskOn());

                    // While a choose task is active and taskOn is still set, voice operation is
                    // reopened once and taskOn is cleared; without a task, local music resumes
                    // through localIsPlayMusic.
                    if (taskStatus) {
                        if (CSmartApplication.getInstance().isTaskOn()) {
                            sendBroadcast(new Intent(Constants.ACTION_START_OPERA));
                            CSmartApplication.getInstance().setTaskOn(false);
                        }
                    } else {
                        localIsPlayMusic();
                    }

                } else if (status == 104) {
                    sendBroadcast(new Intent(Constants.ACTION_STATUS_COMPLETE));
                    // For event 104, position holds the track duration, which is stored on the
                    // current MusicInfo.
                    MusicInfo info = MediaManager.getInstance().getMusicInfo();
                    if (info != null) {
                        info.setDuration(position);
                        // 获取云端音乐时长后，云端音乐开始播放，应先暂停本地音乐
                        MediaManager.getInstance().pauseLocalMusic();
                    }

                    // alink原有音乐处于播放状态，发送暂停
                    if (AppUtil.getPhoneState()) {
                        if (CSmartApplication.getInstance().getCloudMusic()) {
                            ALinkManager.getInstance().pauseTTSOrMusic(); // 不释放TTS
                        }

                    }
                } else if (status == 103) {
                    ToastUI.showShort(R.string.play_failed);
                } else if (status == 101) {
                    sendBroadcast(new Intent(Constants.ACTION_STATUS_COMPLETE));
                    // 歌曲开始播放，停止讯飞语音识别
                    sendBroadcast(new Intent(Constants.ACTION_STOP_IFLY));
                    ALinkManager.getInstance().adjustAudioManagerListener(true);

                    // When playback starts with AppUtil.getPhoneState() true and cloud music
                    // active, the pause is deferred by one second.
                    if (AppUtil.getPhoneState()) {
                        if (CSmartApplication.getInstance().getCloudMusic()) {
                            // 延时1S后再暂停
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The state is checked again when the delay ends, so a change
                                    // within that second cancels the pause.
                                    if (AppUtil.getPhoneState()) {
                                        ALinkManager.getInstance().pauseTTSOrMusic(); // 不释放TTS
                                    }
                                }
                            }, 1000);
                        }
                    }
                }
            }

            @Override
            public void onMusicInfo(int status, String musicInfo) {
                // An empty musicInfo is only logged. With isLocal set, the cloud track is released
                // and local music resumes; otherwise local playback is paused and the parsed info
                // becomes the current cloud track.
                if (!TextUtils.isEmpty(musicInfo)) {
                    if (isLocal) {
                        logShow("isLocal is true");
                        // 释放TTS
                        ALinkManager.getInstance().releaseTTS(true);
                        ALinkManager.getInstance().destroyMusic();
                        // the command was for the local player, which waits for the speaker's reply
                        localIsPlayMusic();
                        // 关闭动画
                        sendBroadcast(new Intent(Constants.ACTION_STATUS_COMPLETE));
                    } else {
                        // 停止本地音乐
                        MediaManager.getInstance().pauseLocalMusic();

                        logShow("onMusicInfo: " + musicInfo);
                        MusicInfo info = CurMusicInfo.getInfo(musicInfo);
                        // Checked before the flag is set below, so the list refresh is broadcast
                        // only when switching from local to cloud music.
                        if (!CSmartApplication.getInstance().getCloudMusic()) {
                            // 刷新listView
                            sendBroadcast(new Intent(Constants.ACTION_CLOUD_MUSIC));
                        }

                        CSmartApplication.getInstance().setCloudMusic(true);

                        if (info != null) {
                            logShow("info: " + info.toString());
                            MediaManager.getInstance().setMusicInfo(info);
                        }

                    }
                } else {
                    logShow("musicInfo is null");
                }
            }
        });

        // start service
        SpeechManager.getInstance().startSpeechService(getApplicationContext());
    }

    /**
     * Makes the track parsed from a recognition result the current MediaManager track; a result
     * with no track info is ignored.
     */
    private void updateMusicInfo(String result) {
        // 获取当前音乐信息
        MusicInfo info = CloudInfo.getInfo(result);
        if (info != null) {
            logShow("info: " + info.toString());
            MediaManager.getInstance().setMusicInfo(info);
        }
    }

    /**
     * Stores the recognized text and TTS reply on the application, inserts them as a history row
     * with the current local time, increments the stored history count and broadcasts the new
     * entity.
     */
    private void saveHistory(String result) {
        CSmartApplication.getInstance().setAsr_ret(CloudInfo.getAsrRet(result));
        CSmartApplication.getInstance().setTts_text(CloudInfo.getTts_text(result));

        // Formatter in the device's default time zone, built on each call; the formatted time is
        // saved as the row's timestamp.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SpeechCtrHistoryEntity speechCtrHistoryEntity = new SpeechCtrHistoryEntity(CloudInfo.getAsrRet(result),
                formatter.format(Calendar.getInstance().getTime()), CloudInfo.getTts_text(result));

        SqlUtilSpeechCtrHistory.insertHistory(MainActivity.this, speechCtrHistoryEntity);
        // The counter in shared preferences is kept separately from the database rows and goes up
        // by one per saved result.
        int speechCtrHistoryAllCount = SharePreferecnceUtils.getSpeechCtrHistoryAllCount();
        SharePreferecnceUtils.setSpeechCtrHistoryAllCount(speechCtrHistoryAllCount + 1);

        Intent intent = new Intent(Constants
                .ACTION_SPEECHCTRHISTORY_SQLDATA_CHANGE);
        intent.putExtra("data", speechCtrHistoryEntity);
        sendBroadcast(intent);

    }

    /**
     * Handles navigation intents. Every intent except StopNav and Navigation needs an open
     * navigation choose screen (isNaviExist) and otherwise ends the task; an unknown intent only
     * plays the invalid-operation TTS and leaves taskStatus as computed above.
     */
    public void startNaviChoose(MusicEntity.NlpRetBean nlpRetBean) {
        String task_status = nlpRetBean.getTask_status();// 任务状态
        taskStatus = "".equalsIgnoreCase(task_status);

        String intent = nlpRetBean.getIntent();
        // 停止
        if ("StopNav".equalsIgnoreCase(intent)) {
            // Stopping ends the task and closes both the choose screen and any running navigation.
            taskStatus = false;
            sendBroadcast(new Intent(Constants.ACTION_CHOOSE_STOP));
            sendBroadcast(new Intent(Constants.ACTION_NAVI_STOP));

        } else if ("".equalsIgnoreCase(intent)) {// 上一页
            if (CSmartApplication.getInstance().isNaviExist()) {
                sendBroadcast(new Intent(Constants.ACTION_CHOOSE_PRE));
            } else {
                taskStatus = false;
            }

        } else if ("NextPage".equalsIgnoreCase(intent)) {// 下一页
            if (CSmartApplication.getInstance().isNaviExist()) {
                sendBroadcast(new Intent(Constants.ACTION_CHOOSE_NEXE));
            } else {
                taskStatus = false;
            }

        } else if ("ConfirmNav".equalsIgnoreCase(intent)) {// 确认导航
            if (CSmartApplication.getInstance().isNaviExist()) {
                sendBroadcast(new Intent(Constants.ACTION_CHOOSE_CONFIRM));
            } else {
                taskStatus = false;
            }

        } else if ("CancelNav".equalsIgnoreCase(intent)) {// 取消导航
            if (CSmartApplication.getInstance().isNaviExist()) {
                sendBroadcast(new Intent(Constants.ACTION_CHOOSE_CANCEL));
            } else {
                taskStatus = false;
            }

        } else if ("ChooseNav".equalsIgnoreCase(intent)) {// 选择导航
            if (CSmartApplication.getInstance().isNaviExist()) {
                MusicEntity.NlpRetBean.ParamsBean params = nlpRetBean.getParams();
                if (params != null) {
                    Intent iNumber = new Intent(Constants.ACTION_CHOOSE_NUM);
                    iNumber.putExtra(Constants.INTENT_NUMBER, params.getNumber());
                    sendBroadcast(iNumber);
                } else {// 请说选择********
                    AlinkUtils.playTTSText(getString(R.string.opera_invalid), true);
                }
            } else {
                taskStatus = false;
            }

        } else if ("Navigation".equalsIgnoreCase(intent)) {// 导航

            // 结果处理
            String destination = nlpRetBean.getDestination();
            logShow("destination: " + destination);
            // 跳转到选择界面
            if (!TextUtils.isEmpty(destination)) {
                // API 23 and later need the runtime location grant before the choose screen opens;
                // older versions grant it at install.
                if (Build.VERSION.SDK_INT >= 23) {
                    int locationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                    if (locationPermission == PackageManager.PERMISSION_GRANTED) {
                        Intent i = new Intent(mContext, ChoseNaviActivity.class);
                        i.putExtra(Constants.INTENT_RESULT, destination);
                        startActivity(i);
                    } else {
                        // Without the grant, the location permission is requested and a TTS prompt
                        // is played; the user must ask again after granting.
                        initLocationPermissions();
                        AlinkUtils.playTTSText(getString(R.string.chose_no_navi_permission), false);
                    }
                } else {
                    Intent i = new Intent(mContext, ChoseNaviActivity.class);
                    i.putExtra(Constants.INTENT_RESULT, destination);
                    startActivity(i);
                }

            } else {
                taskStatus = false;
            }

        } else {// 播报语义不明确
            // Also reached when the intent is null, because each comparison is made on a string
            // literal.
            AlinkUtils.playTTSText(getString(R.string.opera_invalid), true);
        }

    }

    /**
     * Handles phone intents the same way as startNaviChoose, gated on isPhoneExist; StopCall is
     * matched case-sensitively, unlike the other intents, and has no separate stop broadcast
     * besides ACTION_CHOOSE_STOP.
     */
    public void startPhoneChoose(MusicEntity.NlpRetBean nlpRetBean) {
        String task_status = nlpRetBean.getTask_status();// 任务状态
        taskStatus = "".equalsIgnoreCase(task_status);

        String intent = nlpRetBean.getIntent();
        // 停止
        if ("StopCall".equals(intent)) {
            // Stopping ends the task and closes the choose screen.
            taskStatus = false;
            sendBroadcast(new Intent(Constants.ACTION_CHOOSE_STOP));

        } else if ("".equalsIgnoreCase(intent)) {// 上一页
            if (CSmartApplication.getInstance().isPhoneExist()) {
                sendBroadcast(new Intent(Constants.ACTION_CHOOSE_PRE));
            } else {
                taskStatus = false;
            }

        } else if ("NextPage".equalsIgnoreCase(intent)) {// 下一页
            if (CSmartApplication.getInstance().isPhoneExist()) {
                sendBroadcast(new Intent(Constants.ACTION_CHOOSE_NEXE));
            } else {
                taskStatus = false;
            }

        } else if ("ConfirmCall".equalsIgnoreCase(intent)) {// 确认拨打
            if (CSmartApplication.getInstance().isPhoneExist()) {
                sendBroadcast(new Intent(Constants.ACTION_CHOOSE_CONFIRM));
            } else {
                taskStatus = false;
            }

        } else if ("CancelCall".equalsIgnoreCase(intent)) {// 取消拨打
            if (CSmartApplication.getInstance().isPhoneExist()) {
                sendBroadcast(new Intent(Constants.ACTION_CHOOSE_CANCEL));
            } else {
                taskStatus = false;
            }

        } else if ("ChooseCall".equalsIgnoreCase(intent)) {// 选择打电话
            if (CSmartApplication.getInstance().isPhoneExist()) {
                MusicEntity.NlpRetBean.ParamsBean params = nlpRetBean.getParams();
                if (params != null) {
                    Intent iNumber = new Intent(Constants.ACTION_CHOOSE_NUM);
                    iNumber.putExtra(Constants.INTENT_NUMBER, params.getNumber());
                    sendBroadcast(iNumber);
                } else {// 请说选择********
                    AlinkUtils.playTTSText(getString(R.string.opera_invalid), true);
                }
            } else {
                taskStatus = false;
            }

        } else if ("Call".equalsIgnoreCase(intent)) {// 打电话

            // 结果处理
            String callTarget = nlpRetBean.getCallTarget();
            // 跳转到选择界面
            if (!TextUtils.isEmpty(callTarget)) {
                // The contact cache is filled before ChosePhoneActivity opens if it is still
                // empty, for example when contacts were not read at startup.
                if (ContactUtils.getInstance().getContactInfos().size() == 0) {
                    ContactUtils.getInstance().SearchAllContact();
                }
                Intent i = new Intent(mContext, ChosePhoneActivity.class);
                i.putExtra(Constants.INTENT_RESULT, callTarget);
                startActivity(i);
            } else {
                taskStatus = false;
            }

        } else {// 播报语义不明确
            AlinkUtils.playTTSText(getString(R.string.opera_invalid), true);
        }

    }

    /**
     * Resumes local music unless the last command was pause, then resets the command. Example:
     * after a pause command (1), the end of the reply does not resume; because the command is
     * reset to 0, the next completion does.
     */
    private void localIsPlayMusic() {
        if (mPlayControl != 1) {
            if (!AppUtil.getPhoneState()) {
                MediaManager.getInstance().startMusic();
            }
        }
        // 恢复播放
        mPlayControl = 0;
    }

    /**
     * Set by local play-control commands and cleared by the next prepare event or music info from
     * the speaker; it is public and has a setter, so it can also be changed from outside this
     * class.
     */
    public boolean isLocal = false;

    public void setLocal(boolean local) {
        isLocal = local;
    }

    /**
     * Last control code from CloudInfo.getController, reset to 0 once a command has taken effect.
     */
    private int mPlayControl;
    /**
     * BLE address whose advertised name matched the speaker in checkName; connectBle connects to
     * it.
     */
    private String bleMac;
    /**
     * MAC and name from the speaker's last report; checkName builds the expected BLE name from
     * them.
     */
    private String audioMac;
    private String audioName;

    /**
     * Package-name fragments from resources; getAppInfos keeps launcher apps whose package name
     * contains any of them.
     */
    private String[] packnames;

    /**
     * Registers the speaker under the user and starts ALink with the device parameters on success;
     * on failure it stops ALink and broadcasts an error text. Both paths broadcast
     * ACTION_NETERROR_SUCCESS.
     */
    private void checkDeviceValid(final String sn, final String mac) {
        // Any running ALink session is stopped first, so none keeps running while the new
        // registration is in flight.
        ALinkManager.getInstance().stopALink();

        final ALinkBusinessEx businessEx;
        TransitoryRequest request = new TransitoryRequest();
        request.setMethod("mtop.openalink.app.core.device.register.byuser");
        request.putParam("model", "BLUEDIO_ENTERTAINMENT_ATALK_BLUEEDIO_001");
        request.putParam("", sn); // 注意key为""
        request.putParam("mac", mac);

        businessEx = new ALinkBusinessEx();
        businessEx.request(request, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest request, TransitoryResponse response) {
                logShow("checkDeviceValid>>>onSuccess>>>mac: " + mac + ";laseMac: " + lastMac);
                // Drops a stale reply. Example: registration for speaker A is in flight, speaker B
                // reports and lastMac becomes B, so A's success returns here without starting
                // ALink.
                if (lastMac != null && !lastMac.equalsIgnoreCase(mac)) {
                    return;
                }
                AlinkParams alinkParams = new AlinkParams();
                alinkParams.context = MainActivity.this;
                alinkParams.devName = "BLUEEDIO-001";
                alinkParams.devCategory = "ENTERTAINMENT";
                alinkParams.devType = "ATALK";
                alinkParams.devModel = "BLUEDIO_ENTERTAINMENT_ATALK_BLUEEDIO_001";
                alinkParams.devManufacture = "Bluedio";
                alinkParams.alinkKey = "";
                alinkParams.alinkSecret = "";
                alinkParams.sn = sn;
                alinkParams.mac = mac;

                // ALink starts with the sn and MAC of this registration, not with the newest
                // report's values.
                ALinkManager.getInstance().startALink(alinkParams);

                // 开启阿里IOT，关闭本地的提示
                sendBroadcast(new Intent(Constants.ACTION_NETERROR_SUCCESS));
            }

            @Override
            public void onFailed(TransitoryRequest request, AError error) {
                logShow("checkDeviceValid>>>onFailed: " + error.getSubCode());
                logShow("checkDeviceValid>>>onFailed: " + error.getSubMsg());
                ALinkManager.getInstance().stopALink();

                // 绑定失败--给出提示
                String str = ErrorCode.formatStr(error.getSubCode());
                // ErrorCode.formatStr turns the sub code into text that is sent with
                // ACTION_UPDATE_DEVICE, and the binding flag is cleared.
                Intent intent = new Intent(Constants.ACTION_UPDATE_DEVICE);
                intent.putExtra(Constants.INTENT_ERROR, str);
                sendBroadcast(intent);
                CSmartApplication.getInstance().setHasBind(false);

                // 开启阿里IOT，关闭本地的提示
                sendBroadcast(new Intent(Constants.ACTION_NETERROR_SUCCESS));

            }
        });
    }

    /**
     * Lists the user's bound devices. The UUID is bound unless it is already in the list; after
     * that the cloud fragment loads its music list. Parse errors and request failures also fall
     * back to binding.
     */
    private void checkDeviceStatus(final String uuid) {
        logShow("checkDeviceStatus，uuid=" + uuid);

        TransitoryRequest request = new TransitoryRequest();
        request.setMethod("mtop.openalink.app.core.devices.getbyuser");
        final ALinkBusinessEx businessEx = new ALinkBusinessEx();

        businessEx.request(request, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest request, TransitoryResponse response) {
                // A null response ends here, with no binding and no music list load.
                if (response == null) {
                    return;
                }
                boolean needBind = true;
                try {
                    // response.data is cast to String; a non-string payload or bad JSON throws and
                    // lands in the catch, which binds.
                    JSONArray data = JSONArray.parseArray((String) response.data);
                    if (data != null && data.size() > 0) {
                        logShow("checkDeviceStatus: " + data.toString());
                        for (int i = 0; i < data.size(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            String curUuid = obj.getString("uuid");
                            if (!TextUtils.isEmpty(uuid) && uuid.equals(curUuid)) {
                                needBind = false;
                                break;
                            }
                        }

                        // With more than one bound device, only the first entry whose uuid differs
                        // is unbound, because of the break. Example: entries [X, uuid, Y] unbind X
                        // only; Y stays until a later call.
                        if (data.size() > 1) {
                            for (int i = 0; i < data.size(); i++) {
                                JSONObject obj = data.getJSONObject(i);
                                String curUuid = obj.getString("uuid");
                                // An entry without a uuid makes curUuid null and this call throws,
                                // so the catch binds the device.
                                if (!curUuid.equals(uuid)) {
                                    logShow("unbindUuid: " + curUuid);
                                    AlinkUtils.unBindDevice(curUuid);
                                    break;
                                }
                            }
                        }
                    }

                    logShow("needBind: " + needBind);
                    // An empty or missing list leaves needBind true, so the device is bound.
                    if (needBind) {
                        bindDevice(uuid);
                    } else {
                        mCloudFragment.getMusicList();
                    }

                } catch (Exception e) {
                    // Any exception in parsing or unbinding falls back to binding, so a list load
                    // still follows if the bind succeeds or reports it is already bound.
                    logShow("" + e.toString());
                    bindDevice(uuid);
                }

            }

            @Override
            public void onFailed(TransitoryRequest request, AError error) {
                logShow("checkDeviceStatus" + error.getMsg());
                bindDevice(uuid);
            }
        });
    }

    /**
     * Binds the UUID to the user. Success and sub code 3086 both load the cloud music list; any
     * other failure broadcasts the device-error text.
     */
    private void bindDevice(final String uuid) {
        logShow("bindDevice： " + uuid);
        TransitoryRequest request = new TransitoryRequest();
        request.setMethod("mtop.openalink.app.core.user.binddevice");

        request.putParam("uuid", uuid);

        final ALinkBusinessEx businessEx = new ALinkBusinessEx();
        businessEx.request(request, new ALinkBusinessEx.IListener() { // 绑定设备

            @Override
            public void onSuccess(TransitoryRequest request, TransitoryResponse response) {
                logShow("bindDevice:onSuccess ");
                mCloudFragment.getMusicList();
            }

            @Override
            public void onFailed(TransitoryRequest request, AError error) {
                logShow("bindDevice onFailed = aError: " + error.getMsg());
                logShow("bindDevice onFailed = aError: " + error.getSubCode());

                // 3086 代表已绑定过
                if (error.getSubCode() == 3086) {
                    mCloudFragment.getMusicList();
                } else {
                    Intent intent = new Intent(Constants.ACTION_UPDATE_DEVICE);
                    String str = getResources().getString(R.string.error_device);
                    intent.putExtra(Constants.INTENT_ERROR, str);
                    sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * On each resume the 2-second polling loop is restarted and SpeechIntentReceiver is registered
     * for media-button events.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Removing before posting prevents a second loop when onResume runs again.
        mHandler.removeCallbacks(runnable);
        // 2秒后开始周期检测alink状态
        mHandler.postDelayed(runnable, 2 * 1000);

        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        ComponentName componentName = new ComponentName(this.getPackageName(),
                SpeechIntentReceiver.class.getName());
        mAudioManager.registerMediaButtonEventReceiver(componentName);

    }

    /**
     * Polling loop run on mHandler: each tick logs whether ALink has started and calls
     * SpeechManager.checkBleStatus.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            logShow("alink start? " + ALinkManager.getInstance().isALinkStart());
            SpeechManager.getInstance().checkBleStatus();
            // Re-posting itself keeps the loop running every 2 s until removeCallbacks or
            // onDestroy clears it.
            mHandler.postDelayed(this, 2 * 1000);
        }
    };

    /**
     * Logged at error level with the process id, so the entries show up even when lower log levels
     * are filtered out.
     */
    private void logShow(String info) {
        Log.e(TAG, "process: " + android.os.Process.myPid() + "; " + info);
    }

    /**
     * requestEach emits one Permission for the location request. A grant starts location; both
     * kinds of denial show the same GPS toast.
     */
    private void initLocationPermissions() {
        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission.requestEach(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    // 开启定位
                    GaodeUtils.getInstance().startLocation();

                } else if (permission.shouldShowRequestPermissionRationale) {

                    Toast.makeText(MainActivity.this, getString(R.string.permissions_gps) + getString(R
                            .string.permissions_setting), Toast.LENGTH_LONG).show();

                } else {

                    Toast.makeText(MainActivity.this, getString(R.string.permissions_gps) + getString(R
                            .string.permissions_setting), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Uses request code 101, which onRequestPermissionsResult matches. Features whose permission
     * is already granted start at once and the rest start when their grant arrives; below API 23
     * all three start immediately.
     */
    private void requestPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Cleared so that denials from an earlier request do not reappear in this request's
            // toast.
            deniedPermissions.clear();

            List<String> permissions = PermissionUtils.findDeniedPermissions(this, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest
                            .permission.ACCESS_FINE_LOCATION);
            // Only permissions not yet granted are requested; when all are granted, no dialog
            // appears and no result with code 101 arrives.
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 101);
            }

            // 取电话信息
            int phonePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            // The device id is read only with READ_PHONE_STATE granted.
            if (phonePermission == PackageManager.PERMISSION_GRANTED) {
                CSmartApplication.getInstance().setDeviceId(AppUtil.getDeviceID());
            }

            // 搜索通讯录
            int contactsContactsPermission = checkSelfPermission(Manifest.permission.READ_CONTACTS);
            if (contactsContactsPermission == PackageManager.PERMISSION_GRANTED) {
                ContactUtils.getInstance().SearchAllContact();
            }
            // 开启定位
            int locationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (locationPermission == PackageManager.PERMISSION_GRANTED) {
                GaodeUtils.getInstance().startLocation();
            }

        } else {
            // Below API 23, permissions are granted at install, so location, the device id and
            // contacts are started without checks.
            GaodeUtils.getInstance().startLocation();
            CSmartApplication.getInstance().setDeviceId(AppUtil.getDeviceID());
            ContactUtils.getInstance().SearchAllContact();
        }

    }

    /**
     * For code 101, each granted permission starts its feature and each denial is collected; the
     * denials are then merged into one toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands a fragment's own request (the Local tab's storage request) back to that fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {

            // grantResults and permissions are read by the same index, so each result is matched
            // with the permission it answers.
            for (int i = 0; i < grantResults.length; i++) {

                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[i]);
                } else {
                    if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                        CSmartApplication.getInstance().setDeviceId(AppUtil.getDeviceID());
                    }
                    if (permissions[i].equals(Manifest.permission.READ_CONTACTS)) {
                        ContactUtils.getInstance().SearchAllContact();
                    }
                    if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        logShow("onRequestPermissionsResult");
                        GaodeUtils.getInstance().startLocation();
                    }
                }
            }

            // Example: RECORD_AUDIO, ACCESS_COARSE_LOCATION and ACCESS_FINE_LOCATION denied gives
            // the record text, then ",", then the GPS text only once, followed by the settings
            // hint.
            String msg = null;
            for (String str : deniedPermissions) {
                if (str.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    msg = getString(R.string.permissions_write);
                    continue;
                }
                if (str.equals(Manifest.permission.RECORD_AUDIO)) {
                    if (TextUtils.isEmpty(msg)) {
                        msg = getString(R.string.permissions_record);
                    } else {
                        msg = msg + "," + getString(R.string.permissions_record);
                    }
                    continue;
                }
                // 合为一条就行了
                if (str.equals(Manifest.permission.READ_CONTACTS)) {
                    if (TextUtils.isEmpty(msg)) {
                        msg = getString(R.string.permissions_contact);
                    } else {
                        msg = msg + "," + getString(R.string.permissions_contact);
                    }
                    continue;
                }
                // 合为一条就行了
                if (str.equals(Manifest.permission.ACCESS_COARSE_LOCATION) || str.equals(Manifest.permission
                        .ACCESS_FINE_LOCATION)) {
                    // Both location permissions map to one GPS text; the contains check stops it
                    // from being added twice.
                    if (TextUtils.isEmpty(msg)) {
                        msg = getString(R.string.permissions_gps);
                    } else if (!msg.contains(getString(R.string.permissions_gps))) {
                        msg = msg + "," + getString(R.string.permissions_gps);
                    }
                    continue;
                }
            }
            // No toast when nothing was denied, because msg stays null.
            if (!TextUtils.isEmpty(msg)) {
                Toast.makeText(this, msg + getString(R.string.permissions_setting), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Registers CSmartReceiver for the five app actions it handles; onDestroy unregisters it.
     */
    private void regReceiver() {
        mReceiver = new MainActivity.CSmartReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants
                .ACTION_UPDATE_INFO);// 更新合集
        intentFilter.addAction(Constants.ACTION_START_OPERA);
        intentFilter.addAction(Constants.ACTION_BLE_START);
        intentFilter.addAction(Constants.ACTION_RESET_TASK_STATUS);
        intentFilter.addAction(Constants.ACTION_NETERROR_REFRESH);
        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Tears down the SPP link, both receivers, music playback, the speech listener, the handler
     * queue and ALink, and resets the application flags this screen sets.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching sppHandler first keeps its DISCONNECTED branch, which schedules a reconnect,
        // out of the teardown.
        GaiaLink.getInstance().setReceiveHandler(null);
        GaiaLink.getInstance().disconnect();
        // The Bluetooth receiver is registered only if listenBlueState ran, hence the null check.
        unregisterReceiver(mReceiver);
        if (mFondDevieReceiver != null) {
            unregisterReceiver(mFondDevieReceiver);
        }
        MediaManager.getInstance().stopMusic();
        MediaManager.getInstance().destoryMusic();
        CSmartApplication.getInstance().setCloudMusic(false);
        SpeechManager.getInstance().setDeviceEventListener(null);
        // Removes the polling loop, scanRunnable, pending retries and the capture timeout before
        // the handler is released.
        mHandler.removeCallbacksAndMessages(null);
        // After this, the null checks on mHandler in sppHandler keep late SPP data from using the
        // handler.
        mHandler = null;
        MusicUtils.getInstance().setSpeakOn(false);
        CSmartApplication.getInstance().setAnimation(false);
        ALinkManager.getInstance().stopALink();
    }

    /**
     * Creates the cloud fragment on first use and shows it otherwise, after hiding both fragments
     * in the same transaction.
     */
    private void replaceCloudFragment(FragmentTransaction ft) {
        hideAllFragment(ft);
        if (mCloudFragment == null) {
            mCloudFragment = new CloudFragment();
            ft.add(R.id.lay_content, mCloudFragment);
        } else {
            ft.show(mCloudFragment);
        }
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, at the cost of that change not being restored.
        ft.commitAllowingStateLoss();
    }

    private void replaceLocalFragment(FragmentTransaction ft) {
        hideAllFragment(ft);
        if (mLocalFragment == null) {
            mLocalFragment = new LocalFragment();
            ft.add(R.id.lay_content, mLocalFragment);
        } else {
            ft.show(mLocalFragment);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Null checks cover a fragment that has not been created yet; for example, the local fragment
     * is null until its tab is first selected.
     */
    private void hideAllFragment(FragmentTransaction ft) {
        if (mCloudFragment != null) {
            ft.hide(mCloudFragment);
        }
        if (mLocalFragment != null) {
            ft.hide(mLocalFragment);
        }
    }

    /**
     * Back needs two presses within 2 s to exit. Example: a press at 10000 ms shows the toast and
     * stores 10000; a press at 11500 ms is 1500 ms later and exits, while one at 12500 ms shows
     * the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()
                == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), R.string.again_exit,
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // Before this activity finishes, the application is told to finish its activities.
                CSmartApplication.getInstance().finishActivity();
                finish();
            }
            return true;
        }
        return false;
    }

    /**
     * Runs on the worker thread started by MSG_GET_APP. It lists every launcher activity with its
     * label and icon, keeps those whose package name contains any packnames entry, and publishes
     * them on the application.
     */
    private void getAppInfos() {
        ArrayList<PackageInfo> listInstall = new ArrayList<>();
        ArrayList<PackageInfo> listInfo = new ArrayList<>();

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager packageManager = getPackageManager();

        List<ResolveInfo> mApps = packageManager.queryIntentActivities(mainIntent, 0);
        if (mApps != null) {
            for (int i = 0; i < mApps.size(); i++) {
                ResolveInfo resolveInfo = mApps.get(i);
                String packageName = resolveInfo.activityInfo.packageName;
                String name = resolveInfo.loadLabel(packageManager).toString();
                String className = resolveInfo.activityInfo.name;
                Drawable drawable = resolveInfo.activityInfo.loadIcon(packageManager);
                listInfo.add(new PackageInfo(packageName, name, drawable, className, true));
            }
        }

        // Matching is by substring; a package containing two of the entries is added twice.
        for (int i = 0; i < listInfo.size(); i++) {
            for (int j = 0; j < packnames.length; j++) {
                if (listInfo.get(i).getPackageName().contains(packnames[j])) {
                    listInstall.add(listInfo.get(i));
                }
            }
        }
        // The whole list is replaced on each scan, so apps that are no longer installed drop out.
        CSmartApplication.getInstance().setListInstall(listInstall);
        logShow("listInstall: " + listInstall.toString());

    }

    /**
     * Reads the devices connected on the requested profile once, records the first one and starts
     * the SPP connection, then closes the proxy.
     */
    private class ProxyListener implements BluetoothProfile.ServiceListener {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (proxy != null) {
                List<BluetoothDevice> mDevices = proxy.getConnectedDevices();
                if (mDevices.size() > 0) {
                    for (int j = 0; j < mDevices.size(); j++) {
                        mDevice = mDevices.get(0);
                        logShow("mDevice: " + mDevices.get(0).getAddress());
                        CSmartApplication.getInstance().setHasDevice(true, mDevice.getName());
                        connectDevice();
                    }
                }

                // 关闭Proxy的连接
                mBluetoothAdapter.closeProfileProxy(profile, proxy);
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {

        }
    }

    /**
     * Picks one connected profile in the order A2DP, GATT, SAP and requests its proxy. Example:
     * with both A2DP and GATT connected, only the A2DP proxy is asked for; with none connected,
     * profile stays -1 and nothing is requested.
     */
    private void requestProfileConnectionState() {
        int a2dp = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
        int ble = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.GATT);
        int sap = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.SAP);

        int profile = -1;
        if (a2dp == BluetoothProfile.STATE_CONNECTED) {
            profile = BluetoothProfile.A2DP;
        } else if (ble == BluetoothProfile.STATE_CONNECTED) {
            profile = BluetoothProfile.GATT;
        } else if (sap == BluetoothProfile.STATE_CONNECTED) {
            profile = BluetoothProfile.SAP;
        }

        if (profile != -1) {
            ProxyListener mProxyListener = new ProxyListener();
            mBluetoothAdapter.getProfileProxy(this, mProxyListener, profile);
        }
    }

    /**
     * Checks for an existing connection, then registers FoundDeviceReceiver once; the null check
     * prevents a second registration.
     */
    private void listenBlueState() {
        requestProfileConnectionState();

        if (mFondDevieReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

            mFondDevieReceiver = new FoundDeviceReceiver();
            registerReceiver(mFondDevieReceiver, intentFilter);
        }
    }

    /**
     * Reacts to connection changes and to Bluetooth being switched off: a connection records the
     * device and starts SPP, while an A2DP disconnect or the adapter turning off runs the full
     * disconnect teardown.
     */
    private class FoundDeviceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action) || BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // The defaults -1 and Integer.MIN_VALUE can never equal STATE_CONNECTED, so an
                // intent missing either extra falls through the connected test.
                int a2dpState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                int adapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, Integer.MIN_VALUE);
                if (BluetoothProfile.STATE_CONNECTED == a2dpState || BluetoothProfile
                        .STATE_CONNECTED == adapterState) {
                    mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    logShow("STATE_CONNECTED: " + mDevice.getAddress());

                    // 已连接
                    CSmartApplication.getInstance().setHasDevice(true, mDevice.getName());
                    connectDevice();

                    // Speakerphone is turned off once a device is connected.
                    MusicUtils.getInstance().setSpeakOn(false);
                } else if (BluetoothProfile.STATE_CONNECTING == a2dpState) {
                } else if (BluetoothProfile.STATE_DISCONNECTED == a2dpState) {
                    // 已断开
                    logShow("STATE_DISCONNECTED");
                    CSmartApplication.getInstance().setHasDevice(false, "");

                    bluetootDisConnect();
                } else if (BluetoothProfile.STATE_DISCONNECTING == a2dpState) {
                }
            }

            // Of the adapter states, only STATE_OFF takes action; turning on and off and STATE_ON
            // are ignored.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter
                        .ERROR);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;

                    case BluetoothAdapter.STATE_ON:
                        break;

                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;

                    case BluetoothAdapter.STATE_OFF: {
                        //  已断开
                        logShow("STATE_OFF");
                        CSmartApplication.getInstance().setHasDevice(false, "");
                        bluetootDisConnect();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Synchronized so that connect calls from the receivers, the proxy callback and the retry
     * runnables do not overlap; it does nothing while the link or the device is unset.
     */
    private synchronized void connectDevice() {
        if (mGaiaLink != null && mDevice != null) {
            mGaiaLink.connect(mDevice);
        }

    }

    /**
     * Handles GaiaLink SPP events: errors and disconnects schedule a reconnect after 1.5 s, a
     * connection resets the error count, and data frames drive voice capture.
     */
    private Handler sppHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (mContext == null) {
                return;
            }
            // mDevice is null after bluetootDisConnect, so late events from a torn-down link are
            // ignored.
            if (mDevice == null) {
                return;
            }
            switch (GaiaLink.Message.valueOf(msg.what)) {

                case ERROR:
                    logShow("SPP ERROR");
                    // Only the first 7 consecutive errors update the icon. Example: the 8th error
                    // leaves the count at 7 and skips the icon update, but the retry below is
                    // still scheduled.
                    if (sppErrorCount < 7) {
                        sppErrorCount++;
                        // 连接失败
                        if (imgRightConnect != null) {
                            imgRightConnect.setImageResource(R.drawable.device_disconnect);
                        }
                    }
                    // Posted on sppHandler itself; connectDevice reads mDevice when it runs, so a
                    // teardown during the 1.5 s wait makes the retry do nothing.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connectDevice();
                        }
                    }, 1500);
                    break;

                case CONNECTED:
                    // 已连接
                    logShow("SPP CONNECTED");
                    // A successful connection resets the error count, so a later run of errors
                    // gets its icon updates again.
                    sppErrorCount = 0;
                    if (imgRightConnect != null) {
                        imgRightConnect.setImageResource(R.drawable.device_connect);
                    }

                    break;

                case DISCONNECTED:
                    //  已断开
                    logShow("SPP DISCONNECTED");

                    if (imgRightConnect != null) {
                        imgRightConnect.setImageResource(R.drawable.device_disconnect);
                    }

                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connectDevice();
                        }
                    }, 1500);

                    break;

                case STREAM:
                    logShow("SPP STREAM");

                    break;

                case DATA:
                    // Frames are ignored when AppUtil.getPhoneState() is true or the audio mode is
                    // MODE_IN_COMMUNICATION.
                    if (AppUtil.getPhoneState() || MusicUtils.getInstance().getAudioMode() == AudioManager.MODE_IN_COMMUNICATION) {
                        return;
                    }
                    byte[] data = (byte[]) msg.obj;
                    logShow("data: " + Arrays.toString(data));
                    // Frames are matched on their first five bytes against three fixed patterns;
                    // any other frame falls through with no action.
                    if (data[0] == (byte) 0xA5 && data[1] == 0x01 && data[2] == 0x01 && data[3] == 0x01 && data[4] == (byte) 0x58) {
                        // Example: a frame accepted at t=0 sets lastTime to 0, a frame at 2500 ms
                        // is ignored, and one at 3100 ms is accepted; lastTime changes only when a
                        // frame is accepted.
                        long time = System.currentTimeMillis();
                        // 3秒内只响应一次，开始语音识别（不关闭云端VAD）
                        if ((time - lastTime) > 3000) {
                            // Starts capture in record mode 401 with cloud VAD left on; this
                            // pattern has no timeout and does not use isOpera.
                            SpeechManager.getInstance().switchRecModeType(401);
                            ALinkManager.getInstance().setCloudVadClose(false);
                            SpeechManager.getInstance().operaSpeech();
                            if (mGaiaLink != null) {
                                mGaiaLink.sendData(new byte[]{});
                            }
                            lastTime = time;
                        }
                    } else if (data[0] == (byte) 0xA5 && data[1] == 0x02 && data[2] == 0x01 && data[3] == 0x01 && data[4] == (byte) 0x58) {
                        if (!isOpera) {
                            // 开始语音识别（关闭云端VAD）
                            SpeechManager.getInstance().switchRecModeType(402);
                            // This pattern starts capture in record mode 402 with cloud VAD closed
                            // and, while isOpera is clear, arms the 15-second timeout handled in
                            // mHandler.
                            ALinkManager.getInstance().setCloudVadClose(true);
                            SpeechManager.getInstance().operaSpeech();
                            if (mGaiaLink != null) {
                                mGaiaLink.sendData(new byte[]{});
                            }
                            // 启动超时机制，15S后复位状态
                            if (mHandler != null) {
                                mHandler.sendEmptyMessageDelayed(MSG_OPERA_TIMEOUT, 15 * 1000);
                            }
                        } else {
                            return;
                        }

                    } else if (data[0] == (byte) 0xA5 && data[1] == 0x02 && data[2] == 0x02 && data[3] == 0x01 && data[4] == (byte) 0x58) {

                        // isOpera blocks a repeated stop frame; 5 ms later the timeout is
                        // cancelled, speech stops and the flag is cleared.
                        if (!isOpera) {
                            isOpera = true;
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 停止超时机制
                                    if (mHandler != null) {
                                        mHandler.removeMessages(MSG_OPERA_TIMEOUT);
                                    }
                                    // 停止语音识别
                                    SpeechManager.getInstance().stopSpeech();
                                    if (mGaiaLink != null) {
                                        mGaiaLink.sendData(new byte[]{});
                                    }
                                    isOpera = false;

                                }
                            }, 5);
                        } else {
                            return;
                        }
                    }
                    break;

                case PACKET:
                    logShow("SPP PACKET");

                    break;

                default:
                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Resets everything tied to the speaker: clears the device and sn, stops ALink and cloud
     * music, resets the player, drops the SPP link, stops the animation and clears the cloud-music
     * flag.
     */
    private void bluetootDisConnect() {
        // With mDevice null, sppHandler ignores events and connectDevice does nothing, which stops
        // the SPP retry loop.
        mDevice = null;
        lastSn = "";

        ALinkManager.getInstance().stopALink();
        AlinkUtils.destroyMusic(true);
        MediaManager.getInstance().reset();
        // The icon is updated through runOnUiThread because this method is also reached from
        // speech-service callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (imgRightConnect != null) {
                    imgRightConnect.setImageResource(R.drawable.device_disconnect);
                }
            }
        });

        GaiaLink.getInstance().disconnect();

        // 关闭动画,复位播放转台
        sendBroadcast(new Intent(Constants.ACTION_ANIM_STOP));
        sendBroadcast(new Intent(Constants.ACTION_STATUS_COMPLETE));

        CSmartApplication.getInstance().setAnimation(false);
        CSmartApplication.getInstance().setCloudMusic(false);
    }

    /**
     * Handles app broadcasts: rescan apps, reopen voice operation over SPP, start the BLE search,
     * end a choose task, or clear lastSn so the next MAC report registers again.
     */
    private class CSmartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logShow("action: " + action);
            if (action.equals(Constants
                    .ACTION_UPDATE_INFO)) {
                mHandler.sendEmptyMessage(MSG_GET_APP);

            } else if (action.equals(Constants.ACTION_START_OPERA)) {// 发送广播开启面语音操作模式
                // 免提通话模式，不发送
                if (MusicUtils.getInstance().getAudioMode() == AudioManager.MODE_IN_COMMUNICATION) {
                    return;
                }
                if (mGaiaLink != null) {
                    mGaiaLink.sendData(new byte[]{});
                }
            } else if (action.equals(Constants.ACTION_BLE_START)) {
                // Order matters: initBle creates the presenter that startScan uses, and connectBle
                // then waits for the scanOver that checkName sets.
                initBle();
                startScan();
                connectBle();

            } else if (action.equals(Constants.ACTION_RESET_TASK_STATUS)) {
                taskStatus = false;
            } else if (action.equalsIgnoreCase(Constants.ACTION_NETERROR_REFRESH)) {
                lastSn = "";
            }
        }
    }

    /**
     * Creates a new ConnectPresenter on each call, only when BleManager has an API object;
     * otherwise the previous presenter, if any, stays.
     */
    private void initBle() {
        BleApiConfig mBleService = BleManager.getInstance().getmBleApi();
        if (mBleService != null) {
            mConnectPresenter = new ConnectPresenter(this, mBleService);
        }
    }

    private ConnectPresenter mConnectPresenter;

    /**
     * Starts the presenter's scan and the checkName loop; without a presenter neither starts.
     */
    private void startScan() {
        logShow("startScan");
        if (mConnectPresenter != null) {
            mConnectPresenter.startScan();
            // Removing first keeps a single checkName loop when a scan is started again.
            mHandler.removeCallbacks(scanRunnable);
            mHandler.post(scanRunnable);
        }
    }

    /**
     * Records the connected BLE address on the application, broadcasts ACTION_BLE_CONNECT, stops
     * the name-check loop and shows the connected icon on the UI thread.
     */
    public void connectDeviceSuccess(String addr) {
        logShow("addr: " + addr);
        CSmartApplication.getInstance().setMac(addr);
        // 连接后才走蓝牙逻辑
        sendBroadcast(new Intent(Constants.ACTION_BLE_CONNECT));
        mHandler.removeCallbacks(scanRunnable);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (imgRightConnect != null) {
                    imgRightConnect.setImageResource(R.drawable.device_connect);
                }
            }
        });
    }

    /**
     * Retries the BLE connection to the same address after 1 s and shows the disconnected icon.
     */
    public void connectDisDevice(final String addr) {
        // 1秒后重新发起连接
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The retry is made only while the application still holds a MAC.
                if (!TextUtils.isEmpty(CSmartApplication.getInstance().getMac())) {
                    mConnectPresenter.connectDevice(addr);
                }
            }
        }, 1000);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (imgRightConnect != null) {
                    imgRightConnect.setImageResource(R.drawable.device_disconnect);
                }
            }
        });
    }


    public void connectDeviceFail() {
        logShow("connectDeviceFail");
    }

    /**
     * The list is cloned on the UI thread, where checkName also runs, so later changes to the
     * caller's list do not reach the copy being read.
     */
    public void notifyScanAdapterDataChange(final ArrayList<DeviceScanBean> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lists = (ArrayList<DeviceScanBean>) list.clone();
            }
        });
    }

    /**
     * Snapshot of the latest scan results, read by checkName.
     */
    private ArrayList<DeviceScanBean> lists = new ArrayList<>();

    /**
     * Runs checkName on mHandler; checkName re-posts this runnable every 3 s.
     */
    Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            checkName();
        }
    };

    // set on the main thread, read by the thread connectBle starts
    private volatile boolean scanOver = false;

    /**
     * Looks for a scanned device named after the speaker: its name plus the last four hex digits
     * of its MAC. On a match it records bleMac, sets scanOver and stops the scan.
     */
    private void checkName() {
        // Re-posted before the early returns, so the loop keeps polling until the speaker's MAC
        // and name are known; connectDeviceSuccess or onDestroy stops it.
        mHandler.postDelayed(scanRunnable, 3 * 1000);
        if (TextUtils.isEmpty(audioMac)) {
            return;
        }

        if (TextUtils.isEmpty(audioName)) {
            return;
        }

        // Example: MAC AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF, and substring(8) gives EEFF, so a
        // speaker named N is expected to advertise as NEEFF (compared ignoring case).
        String substring = audioMac.replaceAll(":", "").substring(8);
        String audio = audioName + substring;
        logShow("audio: " + audio);
        logShow("lists.size: " + lists.size());
        for (int i = 0; i < lists.size(); i++) {
            logShow("mac: " + lists.get(i).getMacAddress());
            if (lists.get(i).getDeviceName().equalsIgnoreCase(audio)) {
                logShow("scanOver");
                bleMac = lists.get(i).getMacAddress();
                // Because the loop has no break, a later match in the same list overwrites bleMac.
                scanOver = true;
                if (mConnectPresenter != null) {
                    mConnectPresenter.stopScan();
                }
            }
        }
    }

    /**
     * Starts a thread that checks scanOver once a second, then stores bleMac on the application
     * and connects to it through the presenter.
     */
    private void connectBle() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // scanOver is volatile, so this thread sees the value that checkName sets on the
                // main thread.
                while (!scanOver) {
                    // the screen that waits for the speaker is gone, so the wait ends with it
                    if (isDestroyed()) {
                        return;
                    }
                    try {
                        Thread.sleep(1000);
                        logShow("sleep");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // bleMac is written before scanOver on the main thread, so the address read here
                // is the one from the match.
                CSmartApplication.getInstance().setMac(bleMac);
                mConnectPresenter.connectDevice(bleMac);
                logShow("" + bleMac);
            }
        }).start();
    }

    /**
     * Opens the update dialog whenever the reported version name differs from the installed one,
     * whether newer or older.
     */
    private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {

        @Override
        public void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall) {
            // The comparison is plain string equality on version names.
            if (!info.getAppVersionName().equals(AppUtil.getVersion())) {
                appUpdateInfo = info;
                Intent it = new Intent(MainActivity.this, UpdateDialogActivity.class);
                it.putExtra("update_info", appUpdateInfo);
                startActivity(it);
            }
        }
    }

    /**
     * Holds the last update info passed to UpdateDialogActivity.
     */
    private AppUpdateInfo appUpdateInfo;

}
