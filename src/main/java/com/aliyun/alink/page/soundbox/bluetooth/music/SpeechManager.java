/*
 * Runs a voice request over a connected Bluetooth audio device. It starts SCO audio, runs the
 * speech recognizer, plays prompts through MediaManager and passes results and device events to an
 * onDeviceEventListener. Public calls, broadcast receivers, profile proxies and recognizer
 * callbacks mostly post MSG_* codes to one background TaskHandler, so the steps run one at a time
 * in the order posted. Shared flags such as mIsStartRecognize, mRecognizeType and mRecResultParams
 * carry a request from start to result. initSpeech must run first, because it creates that worker
 * and the receivers, and destroySpeech tears them down again.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.page.soundbox.bluetooth.SpeechService;
import com.aliyun.alink.page.soundbox.bluetooth.tools.CommonHandler;
import com.aliyun.alink.page.soundbox.bluetooth.tools.LogUtils;
import com.aliyun.alink.page.soundbox.bluetooth.tools.SpeechTools;
import com.aliyun.alink.pal.business.ALinkManager;
import com.taobao.speech.asr.MRecognizer;
import com.taobao.speech.asr.RecEventListener;
import com.taobao.speech.asr.RecParams;
import com.taobao.speech.asr.RecognizeListener;
import com.taobao.speech.asr.StageListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single shared instance is reached through getInstance. The MessageHandler interface serves
 * only the main-looper handler made in initHandler, and its handleMessage acts on no message.
 */
public class SpeechManager implements CommonHandler.MessageHandler {
    public static final String TAG = "pal_bluetooth";

    public static final String MODE_BLUETOOTH = "ALINKTEST_ENTERTAINMENT_ATALK_RTOS_TEST";
    /**
     * Values for mBeginVoiceMode. MSG_START_SPEECH reads them: MODE_MUSIC plays the begin prompt
     * before SCO and recognition. MODE_SCO only starts SCO and leaves recognition to scoReceiver.
     * MODE_DEVICE starts both at once.
     */
    public static final int MODE_MUSIC = 301;
    public static final int MODE_SCO = 302;
    public static final int MODE_DEVICE = 303;

    /**
     * Values for mRecModeType. With CLICK, each recognizer result is forwarded at once and a
     * network timer runs. With TOUCH, results are held while mIsTouchStartRec is set, and
     * stopSpeech forwards the last one.
     */
    public static final int TYPE_ACTION_CLICK = 401;
    public static final int TYPE_ACTION_TOUCH = 402;


    // 蓝牙设备相关
    private Context mContext;
    private AudioManager mAudioManager;
    private BluetoothAdapter mBluetoothAdapter;
    private CommonHandler mHandler;
    private HandlerThread mHandlerThread;
    private TaskHandler mThreadHandler;
    private MediaManager mMediaManager;
    private ComponentName mComponentName;
    private String mCurrentUUID;
    private String mCurrentMac;
    private int mCurrentVolume;
    private MyRecognizeListener mRecognizeListener;
    private MyStageListener mStageListener;
    private MyRecEventListener mRecEventListener;
    /**
     * Holds the last UUID reported while each device address was current. It is filled in
     * onReceiveDeviceUUID only when an address is already known.
     */
    private Map<String, String> mMacToUUID = new HashMap<>();
    private boolean mIsCheckBluetoothStatus; //切换模式时 判断蓝牙是否连接
    /**
     * Set by MSG_CONNECT_BLUETOOTH and cleared by MSG_DISCONNECT_BLUETOOTH. Together with
     * mIsCheckBluetoothStatus it drops repeated connect or disconnect events, so the listener
     * hears each change once unless a status check asks for a report.
     */
    private boolean mIsBluetoothConnect;



    private onDeviceEventListener mDeviceEventListener;
    /**
     * Listener of the one pending TTS request. It is cleared after onCompletion or onError, so
     * later speaker events do not reach an earlier caller.
     */
    private onTTSEventListener mOnTTSEventListener;

    // 蓝牙语音相关
    public boolean isStartRecognize() {
        return mIsStartRecognize;
    }

    /**
     * Set by startBlueSco when SCO is requested. It is cleared by a failed recognizer start,
     * MSG_GET_RECOGNIZE_RESULT, the network timeout or stopSpeech. operaSpeech will not start
     * while it is true. It is volatile because the worker writes it and callers on other threads
     * read it.
     */
    private volatile boolean mIsStartRecognize;
    /**
     * True in touch mode from the start of a press until stopSpeech. While it is set,
     * MyRecognizeListener keeps results in mRecResultParams instead of forwarding them.
     */
    private volatile boolean mIsTouchStartRec;
    private String mPlayState;
    private final static String STATE_MUSIC_START = "0";
    private final static String STATE_MUSIC_PAUSE = "1";
    private BluetoothA2dp mBluetoothA2dp;
    private BluetoothHeadset mBluetoothHeadset;
    /**
     * Outcome of the current recognition, reset to TYPE_REC_INIT at each start.
     * MSG_GET_RECOGNIZE_RESULT checks it to decide whether an error prompt plays, and getRecResult
     * turns it into a prompt number.
     */
    private int mRecognizeType = TYPE_REC_INIT;
    private final static int TYPE_REC_INIT = 200;
    private final static int TYPE_REC_SUCCESS = 201;
    private final static int TYPE_REC_ERROR = 202;
    private final static int TYPE_REC_RECORD_ERROR = 203;
    private final static int TYPE_REC_VOL = 204;
    private final static int TYPE_ERROR_NOT_FOUND = 205;
    private final static int TYPE_ERROR_NO_DATA = 206;
    private final static int TYPE_ERROR_SERVER_TIMEOUT = 207;
    private final static int TYPE_ERROR_BAD_NETWORK = 208;
    /**
     * Time stamp sent with the latest TTS request. onTTSResult plays only the reply that carries
     * the same value, so replies to earlier requests are skipped.
     */
    private long mCurrentTTSTime = 0;
    /**
     * -1 when no profile is connected, otherwise BluetoothProfile.A2DP or HEADSET. It is set by
     * isBluetoothDeviceConnected and the connection broadcasts, and it selects which profile proxy
     * registerBluetoothConnectListener requests.
     */
    private int mBluetoothProfileType;

    private int mBeginVoiceMode = MODE_MUSIC;
    private int mRecModeType = TYPE_ACTION_CLICK;



    /**
     * Guards startSpeechService so the service is started once until destroySpeech clears the
     * flag. It is volatile because isNeedStart may read it from another thread.
     */
    private volatile boolean mSpeechServiceStart;
    private boolean mIsRec;
    private onRecordListener mRecordListener;
    /**
     * Time SCO was last stopped by stopBlueSco. operaSpeech refuses a start within 500 ms of it: a
     * stop at t=1000 ms blocks starts until t=1500 ms.
     */
    private long mStopScoTime = 0;
    private RecParams mRecParams = new RecParams();
    /**
     * Newest recognizer result waiting for the worker. It is written from the recognizer callback
     * and taken and cleared by MSG_TRANSFER_REC_RESULT, so of several quick results only the last
     * is handled.
     */
    private RecResultParams mRecResultParams;
    /**
     * Recognizer limits, all in milliseconds except mMinMuteValue. initMRecognizer applies them
     * when it builds a recognizer, so a change reaches only a recognizer built afterwards.
     */
    private int mMaxStallTime = 10*1000;  //10s
    private int mMinRecordTime = 15*1000;  //15s
    private int mMinMuteValue = 2;
    private int mMinVoiceValueInterval = 500; //500ms
    private int mMaxRecordTime = 30*1000; //30s

    private final static int MAX_DELAY_STOP_SPEECH_TIME = 6000;
    /**
     * Message codes handled by TaskHandler on the background thread. Each sender removes its
     * pending copy first where needed, so most codes are queued at most once.
     */
    private static final int MSG_START_SPEECH = 101;
    private static final int MSG_STOP_SPEECH = 102;
    private static final int MSG_START_RECOGNIZE = 103;
    private static final int MSG_STOP_RECOGNIZE = 104;
    private static final int MSG_CHECK_BLUETOOTH_STATE = 105;
    private static final int MSG_CONNECT_BLUETOOTH = 106;
    private static final int MSG_GET_RECOGNIZE_RESULT = 107;
    private static final int MSG_DELAY_STOP_SPEECH = 108;
    private static final int MSG_RECEIVE_REC_RESULT = 109;
    private static final int MSG_DISCONNECT_BLUETOOTH = 110;
    private static final int MSG_SHOW_NETWORK_BAD = 111;
    private static final int MSG_SCO_CONNECT = 112;
    private static final int MSG_PLAY_TTS_TEXT = 113;
    private static final int MSG_TRANSFER_REC_RESULT = 114;
    private static final int MSG_START_RECOGNIZE_RETRY = 115;
    /**
     * Delay, counted from the start of recognizing in click mode, before MSG_SHOW_NETWORK_BAD
     * cancels the recognizer and plays prompt 105. A final result, an error callback or a new
     * start removes the pending message.
     */
    private static final int MAX_SHOW_NETWORK_BAD_TIME = 15*1000;
    private static final String DOMAIN_SMART_HOME = "smarthome";
    private static final String DOMAIN_MUSIC = "music";


    /**
     * Built lazily by startMRecognizer and set to null on disconnect, so the next start builds a
     * new one with the current UUID and token.
     */
    private MRecognizer mMRecognizer;
    private Messenger mServiceMessenger;

    /**
     * Holds the connected service's Messenger and clears it on disconnect. While it is null,
     * sendReceiverMsg sends nothing.
     */
    private ServiceConnection mSpeechServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mServiceMessenger = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mServiceMessenger = null;
        }
    };

    private Messenger mMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_START_RECOGNIZE) {
                super.handleMessage(msg);
            }
        }
    });

    /**
     * The holder class creates the only instance on the first getInstance call. Class
     * initialisation in the JVM makes this happen once, even across threads.
     */
    private SpeechManager(){}
    public static SpeechManager getInstance() {
        return SpeechManager.SingletonHolder.INSTANCE;
    }

    public Context getContext(){
        return mContext;
    }
    private static class SingletonHolder {
        public static final SpeechManager INSTANCE = new SpeechManager();
    }

    public void setDeviceEventListener(onDeviceEventListener listener) {
        mDeviceEventListener = listener;
    }



    /**
     * Must run before most other calls: it creates the worker thread, and the methods that post to
     * it check for it and otherwise do nothing. It also registers two receivers that destroySpeech
     * unregisters and starts the playback service.
     */
    public void initSpeech(Context context) {
        LogUtils.debug("ALinkManager", "initSpeech");
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        initHandler("speechManager");
        ALinkManager.getInstance().setAudioManager(mAudioManager);
        registerHeadsetPlugReceiver();
        registerScoReceiver();
        mMediaManager = new MediaManager();
        Intent intent = new Intent(mContext, MusicPlaybackService.class);
        mContext.startService(intent);
        // Without a running ALink session, the connected profile is probed after 200 ms. Removing
        // first keeps only one check pending.
        if (!ALinkManager.getInstance().isALinkStart()) {
            if (mThreadHandler != null) {
                mThreadHandler.removeMessages(MSG_CHECK_BLUETOOTH_STATE);
                mThreadHandler.sendEmptyMessageDelayed(MSG_CHECK_BLUETOOTH_STATE, 200);
            }
        }
        ALinkManager.getInstance().setDeviceEventListener(new ALinkManager.onDeviceEventListener() {
            @Override
            public void onReceiveDeviceUUID(String uuid) {
                // Pairs the new UUID with the current device address, if one is known, before
                // passing the UUID on.
                mCurrentUUID = uuid;
                if (!TextUtils.isEmpty(mCurrentMac)) {
                    mMacToUUID.put(mCurrentMac, mCurrentUUID);
                }
                if (mDeviceEventListener != null) {
                    mDeviceEventListener.onReceiveDeviceUUID(uuid);
                }
            }

            @Override
            public void onMusicEvent(int what, int extra) {
                LogUtils.debug("ALinkManager", "onMusicEvent : what " + what + " extra : " + extra);
                if (mDeviceEventListener != null) {
                    mDeviceEventListener.onMusicEvent(what, extra);
                }
                // 108: the speaker's TTS is prepared, 107: it is spoken
                if (mOnTTSEventListener != null) {
                    if (what == 108) {
                        mOnTTSEventListener.onPrepared(extra);
                    } else if (what == 107) {
                        mOnTTSEventListener.onCompletion();
                        // Completion ends this TTS request, so later speaker events go to no
                        // caller.
                        mOnTTSEventListener = null;
                    }
                }
            }

            @Override
            public void onMusicInfo(int state, String text) {
                if (mDeviceEventListener != null) {
                    mDeviceEventListener.onMusicInfo(state, text);
                }
            }
        });

        if (LogUtils.mIsOpenLog) {
            ALog.setLevel((byte) 1);
        }
    }

    /**
     * Probes the connected profile after one second. It sets mIsCheckBluetoothStatus so the result
     * is reported even if it matches the known state: a found device passes the connect gate, and
     * no device makes the proxy callback report 102. With no worker, nothing is scheduled and the
     * flag stays unchanged.
     */
    public void checkBleStatus() {
        LogUtils.debug("ALinkManager", "checkBleStatus");
        if (mThreadHandler != null) {
            mThreadHandler.removeMessages(MSG_CHECK_BLUETOOTH_STATE);
            mThreadHandler.sendEmptyMessageDelayed(MSG_CHECK_BLUETOOTH_STATE, 1000);
            mIsCheckBluetoothStatus = true;
        }
    }

    /**
     * Takes effect at the next MSG_START_SPEECH. One expected value is MODE_MUSIC, MODE_SCO or
     * MODE_DEVICE; any other value starts neither SCO nor recognition.
     */
    public void switchVoiceMode(int beginVoiceMode) {
        mBeginVoiceMode = beginVoiceMode;
    }

    /**
     * Expects TYPE_ACTION_CLICK or TYPE_ACTION_TOUCH. It changes how results are forwarded and
     * whether stopSpeech acts.
     */
    public void switchRecModeType(int recModeType) {
        mRecModeType = recModeType;

    }

    /**
     * Drops the adapter, listeners, recognizer and media manager. startMRecognizer rebuilds the
     * recognizer on demand, while mMediaManager is recreated only by initSpeech.
     */
    public void destroyBlueDeviceState() {
        mBluetoothAdapter = null;
        mRecognizeListener = null;
        mStageListener = null;
        mMRecognizer = null;
        mMediaManager = null;
    }



    /**
     * Creates two loopers: mHandler on the main thread, and mThreadHandler on a
     * background-priority thread that runs every MSG_* step in posting order.
     */
    private void initHandler(String threadName) {
        mHandler = new CommonHandler(Looper.getMainLooper(), this);
        mHandlerThread = new HandlerThread(threadName, Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mThreadHandler = new TaskHandler(mHandlerThread.getLooper());
    }

    /**
     * quit ends the worker looper and discards its pending messages. onCancelled runs afterwards
     * whether or not the thread was stopped.
     */
    private void cancelThreadHandler() {
        if (mHandlerThread != null && !mHandlerThread.isInterrupted()) {
            try {
                mHandlerThread.quit();
                mHandlerThread.interrupt();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onCancelled();

    }

    /**
     * Empty hook run at the end of cancelThreadHandler.
     */
    protected void onCancelled() {

    }


    /**
     * Picks the profile to use and gives A2DP priority. With both A2DP and headset connected it
     * returns BluetoothProfile.A2DP; with neither, or a null adapter, it returns -1. The result is
     * also stored in mBluetoothProfileType.
     */
    public int isBluetoothDeviceConnected(BluetoothAdapter bluetoothAdapter) {
        mBluetoothProfileType = -1;
        if (bluetoothAdapter != null) {
            int a2dp = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
            int headSet = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            if (a2dp == BluetoothProfile.STATE_CONNECTED) {
                mBluetoothProfileType = BluetoothProfile.A2DP;
            } else if (headSet == BluetoothProfile.STATE_CONNECTED) {
                mBluetoothProfileType = BluetoothProfile.HEADSET;
            }
        }
        return mBluetoothProfileType;
    }

    /**
     * Closes the headset and A2DP proxies obtained earlier, and fetches the default adapter first
     * if it was cleared.
     */
    private void unRegisterBluetoothConnectListener() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (mBluetoothHeadset != null) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
        }
        if (mBluetoothA2dp != null) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
        }
    }

    /**
     * Closes old proxies, then requests a proxy only for the profile that
     * isBluetoothDeviceConnected picked. With nothing connected, no proxy is requested and no
     * callback follows.
     */
    private void registerBluetoothConnectListener() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        unRegisterBluetoothConnectListener();
        LogUtils.debug(TAG, "registerBluetoothConnectListener");
        if (isBluetoothDeviceConnected(mBluetoothAdapter) != -1) {
            // Each profile branch takes the first device that the proxy itself reports as
            // connected. It passes that device to connectBluetoothDevice, so the connect handling
            // runs on the worker.
            mBluetoothAdapter.getProfileProxy(getInstance().getContext(), new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    LogUtils.debug(TAG, "registerBluetoothConnectListener profile ：" + profile);
                    BluetoothDevice bluetoothDevice = null;
                    try {
                        switch (profile) {
                            case BluetoothProfile.HEADSET:
                                mBluetoothHeadset = (BluetoothHeadset) proxy;
                                LogUtils.debug(TAG, "registerBluetoothConnectListener HEADSET ：" + profile);
                                boolean isConnectHeadSet = false;
                                if (mBluetoothHeadset != null) {
                                    List<BluetoothDevice> deviceList = mBluetoothHeadset.getConnectedDevices();
                                    if (deviceList != null && deviceList.size() > 0) {
                                        for (BluetoothDevice dev : deviceList) {
                                            if (dev != null) {
                                                if (BluetoothProfile.STATE_CONNECTED == mBluetoothHeadset.getConnectionState(dev)) {
                                                    isConnectHeadSet = true;
                                                    bluetoothDevice = dev;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // With no connected device, the disconnect status is reported only
                                // during a check started by checkBleStatus.
                                if (isConnectHeadSet) {
                                    if (bluetoothDevice != null) {
                                        connectBluetoothDevice(bluetoothDevice, 0);
                                    }
                                } else {
                                    if (mDeviceEventListener != null && mIsCheckBluetoothStatus) {
                                        LogUtils.debug(TAG, "STATUS_BLE_DISCONNECT");
                                        mDeviceEventListener.onBluetoothStatus(102);
                                    }
                                }
                                break;
                            case BluetoothProfile.A2DP:
                                mBluetoothA2dp = (BluetoothA2dp) proxy;
                                boolean isConnectA2DP = false;
                                if (mBluetoothA2dp != null) {
                                    List<BluetoothDevice> deviceList = mBluetoothA2dp.getConnectedDevices();
                                    LogUtils.debug(TAG, "registerBluetoothConnectListener A2DP ：" + profile);
                                    if (deviceList != null && deviceList.size() > 0) {
                                        for (BluetoothDevice dev : deviceList) {
                                            if (dev != null) {
                                                if (BluetoothProfile.STATE_CONNECTED == mBluetoothA2dp.getConnectionState(dev)) {
                                                    isConnectA2DP = true;
                                                    bluetoothDevice = dev;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (isConnectA2DP) {
                                    if (bluetoothDevice != null) {
                                        connectBluetoothDevice(bluetoothDevice, 0);
                                    }
                                } else {
                                    if (mDeviceEventListener != null && mIsCheckBluetoothStatus) {
                                        LogUtils.debug(TAG, "STATUS_BLE_DISCONNECT");
                                        mDeviceEventListener.onBluetoothStatus(102);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        LogUtils.debug(TAG, "onServiceConnected Exception ：" + e.toString());
                    }
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    LogUtils.debug(TAG, "registerBluetoothConnectListener onServiceDisconnected ：" + profile);
                    if (mThreadHandler != null) {
                        mThreadHandler.removeMessages(MSG_DISCONNECT_BLUETOOTH);
                        mThreadHandler.sendEmptyMessage(MSG_DISCONNECT_BLUETOOTH);
                    }
                    mBluetoothHeadset = null;
                    mBluetoothA2dp = null;
                }
            }, mBluetoothProfileType);
        }
    }

    /**
     * Turns mRecognizeType into the prompt number for playError. For example,
     * TYPE_ERROR_SERVER_TIMEOUT gives 103 and TYPE_REC_RECORD_ERROR gives 106. Types without a
     * case, such as TYPE_REC_SUCCESS, keep the default 102.
     */
    private void getRecResult() {
        int recResultType = 102;
        switch (mRecognizeType) {
            case TYPE_REC_RECORD_ERROR:
                recResultType = 106;
                break;
            case TYPE_REC_ERROR:
                recResultType = 102;
                break;
            case TYPE_ERROR_NOT_FOUND:
                recResultType = 101;
                break;
            case TYPE_ERROR_NO_DATA:
                recResultType = 102;
                break;
            case TYPE_ERROR_SERVER_TIMEOUT:
                recResultType = 103;
                break;
            default:
                break;
        }
        mMediaManager.playError(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mMediaManager.release();
                mRecognizeType = TYPE_REC_INIT;
                // As after the network prompt: the app resumes what it paused for recognition.
                if (mDeviceEventListener != null) {
                    mDeviceEventListener.onRecognizeResult(TYPE_ERROR_BAD_NETWORK, null);
                }
                if (!ALinkManager.getInstance().isRecToPause()) {
                    ALinkManager.getInstance().startMusic(0);
                }
            }
        }, recResultType);
    }

    /**
     * Stamps the request with the current time in milliseconds and returns it as a JSON object
     * with one time field. The same value stays in mCurrentTTSTime so onTTSResult can match the
     * reply. If building the JSON fails, an empty string is returned but the stamp is still
     * updated.
     */
    private String getTTSJson() {
        String jsonParams = "";
        try {
            mCurrentTTSTime = System.currentTimeMillis();
            Map<String, Object> map = new HashMap<>();
            map.put("time", mCurrentTTSTime);
            JSONObject jb = new JSONObject(map);
            jsonParams = jb.toString();
        } catch (Exception e) {

        }
        return jsonParams;
    }

    /**
     * Starts the service only where SpeechTools.isSupport() holds, and only while the flag is
     * clear; destroySpeech clears it.
     */
    public void startSpeechService(Context context) {
        if (SpeechTools.isSupport() && !mSpeechServiceStart) {
            mSpeechServiceStart = true;
            Intent intent = new Intent(context, SpeechService.class);
            context.startService(intent);
        }
    }

    /**
     * True until startSpeechService has started the service, and again after destroySpeech.
     */
    public boolean isNeedStart() {
        return !mSpeechServiceStart;
    }

    /**
     * Stores limits for the next recognizer build. A recognizer that already exists keeps the
     * values it was built with.
     */
    private void initRecParams(int maxStallTime, int minRecordTime, int minMuteValue, int minVoiceValueInterval, int maxRecordTime) {
        mMaxStallTime = maxStallTime;
        mMinRecordTime = minRecordTime;
        mMinMuteValue = minMuteValue;
        mMinVoiceValueInterval = minVoiceValueInterval;
        mMaxRecordTime = maxRecordTime;
    }
    /**
     * Configures the recognition SDK, then builds a recognizer. Its parameters carry the current
     * UUID, token and a context JSON holding the UUID, and its three listeners route callbacks
     * back into this manager.
     */
    private void initMRecognizer() {
        String host = "mlabs.taobao.com:443/websocket";
        LogUtils.debug(TAG, "initMRecognizer");
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        mRecognizeListener = new MyRecognizeListener();
        mStageListener = new MyStageListener();
        mRecEventListener = new MyRecEventListener();
        // If the UUID is still null here, startMRecognizer later sees mRecParams.mUUID as null and
        // rebuilds once a UUID exists.
        String jsonStr = getJsonToken(ALinkManager.getInstance().getUUID());
        String appKey = "YOUR_APP_KEY";
        String nameSpace = "nlp";
        String secrect = "YOUR_APP_SECRET";
        MRecognizer.configure(getInstance().getContext(), nameSpace, new String[]{appKey}, new String[]{secrect});
        MRecognizer.openLog(LogUtils.mIsOpenLog);
        MRecognizer.initWithAppKey(appKey);
        mRecParams.mContext = mContext;
        mRecParams.mUUID = ALinkManager.getInstance().getUUID();
        mRecParams.mToken = ALinkManager.getInstance().getToken();
        mRecParams.mContextStr = jsonStr;
        mRecParams.mType = 102;
        mRecParams.mRecognizeListener = mRecognizeListener;
        mRecParams.mStageListener = mStageListener;
        mRecParams.mRecEventListener = mRecEventListener;
        mMRecognizer = MRecognizer.newInstance(mRecParams);
        mMRecognizer.setHost(host);
        // The five limit fields are applied to the new recognizer whichever profile is active.
        if (mBluetoothProfileType == BluetoothProfile.A2DP) {
            mMRecognizer.setMaxStallTime(mMaxStallTime);
            mMRecognizer.setMinRecordTime(mMinRecordTime);
            mMRecognizer.setMinMuteValue(mMinMuteValue);
            mMRecognizer.setMinVoiceValueInterval(mMinVoiceValueInterval);
            mMRecognizer.setMaxRecordTime(mMaxRecordTime);
        } else {
            mMRecognizer.setMaxStallTime(mMaxStallTime);
            mMRecognizer.setMinRecordTime(mMinRecordTime);
            mMRecognizer.setMinMuteValue(mMinMuteValue);
            mMRecognizer.setMinVoiceValueInterval(mMinVoiceValueInterval);
            mMRecognizer.setMaxRecordTime(mMaxRecordTime);
        }
    }

    /**
     * Expects initSpeech to have run since the last destroy, because it uses mAudioManager and
     * mContext directly. Proxies are closed and the worker quit before state is dropped. The
     * receivers are unregistered while mContext is still set, and mContext is cleared last.
     */
    public void destroySpeech() {
        LogUtils.debug(TAG, "destroySpeech ");
        mAudioManager.unregisterMediaButtonEventReceiver(mComponentName);
        ALinkManager.getInstance().setAudioManager(null);
        mComponentName = null;
        mAudioManager = null;
        unRegisterBluetoothConnectListener();
        cancelThreadHandler();
        destroyBlueDeviceState();
        unRegisterHeadsetPlugReceiver();
        unRegisterScoReceiver();
        ALinkManager.getInstance().stopALink();
        mContext = null;
        mSpeechServiceStart = false;
    }

    /**
     * Starts one voice request only when all of these hold: a non-empty ASR token, at least 500 ms
     * since SCO last stopped, no recognition in progress, and a live worker. Otherwise it does
     * nothing.
     */
    public void operaSpeech() {
        LogUtils.debug(TAG, "operaSpeech token: " + ALinkManager.getInstance().getToken() + " mIsStartRecognize: " + mIsStartRecognize + " mThreadHandler: " + mThreadHandler);
        if (!TextUtils.isEmpty(ALinkManager.getInstance().getToken())) {
            if (System.currentTimeMillis() - mStopScoTime < 500) {
                LogUtils.debug(TAG, "start fail no enough time");
            } else {
                if (!mIsStartRecognize && mThreadHandler != null) {
                    mThreadHandler.sendEmptyMessage(MSG_START_SPEECH);
                }
            }
        }
    }

    /**
     * Ends a touch-mode request and returns at once in click mode. Pending start steps are removed
     * first, so a queued start cannot reopen SCO. Then SCO is closed, the recognizer stopped and
     * the flags cleared, and after the end prompt the held result is forwarded.
     */
    public void stopSpeech() {
        if (TYPE_ACTION_TOUCH == mRecModeType) {
            if (mThreadHandler != null) {
                mThreadHandler.removeMessages(MSG_START_SPEECH);
                mThreadHandler.removeMessages(MSG_START_RECOGNIZE);
            }
            if (mDeviceEventListener != null) {
                LogUtils.debug(TAG, "stopBlueSco");
                mDeviceEventListener.onBluetoothStatus(104);
            }
            if (mAudioManager != null && mAudioManager.isBluetoothScoOn()) {
                LogUtils.debug(TAG, "stopBlueSco isBluetoothScoOn : true " );
                mAudioManager.stopBluetoothSco();
                mAudioManager.setBluetoothScoOn(false);
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
            }
            stopMRecognizer();
            mIsStartRecognize = false;
            mIsTouchStartRec = false;
            mMediaManager.playOver(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mMediaManager.release();
                    // Only a result stored during the touch is forwarded. If none was stored,
                    // nothing is sent.
                    if (mThreadHandler != null && mRecResultParams != null) {
                        mThreadHandler.removeMessages(MSG_TRANSFER_REC_RESULT);
                        mThreadHandler.sendEmptyMessage(MSG_TRANSFER_REC_RESULT);
                    }
                }
            });
        }
    }

    /**
     * Reports status 103 to the listener either way. It claims the request by setting
     * mIsStartRecognize only when SCO is available outside a call; otherwise the flag stays false.
     * SCO is started only if it is not already on.
     */
    private void startBlueSco() {
        LogUtils.debug(TAG, "startBlueSco mIsStartRecognize " + mIsStartRecognize);
        if (!mIsStartRecognize) {
            if (mDeviceEventListener != null) {
                mDeviceEventListener.onBluetoothStatus(103);
            }
            if (mAudioManager != null && mAudioManager.isBluetoothScoAvailableOffCall()) {
                mIsStartRecognize = true;
                if (!mAudioManager.isBluetoothScoOn()) {
                    LogUtils.debug(TAG, "startBlueSco");
                    mAudioManager.setBluetoothScoOn(true);
                    mAudioManager.startBluetoothSco();
                    mAudioManager.setMode(6);
                }
            }
        }
    }

    /**
     * Builds the recognizer on first use. It rebuilds once a UUID has appeared: a recognizer built
     * at startup with a null UUID is replaced at the first start after ALinkManager has one. The
     * pending network timer and the outcome are cleared before start.
     */
    private void startMRecognizer() {
        if (mMRecognizer == null) {
            initMRecognizer();
        }
        if (mRecParams != null && mRecParams.mUUID == null) {
            if ((ALinkManager.getInstance().getUUID() != null)) {
                mRecognizeListener = null;
                mStageListener = null;
                mRecEventListener = null;
                mMRecognizer = null;
                initMRecognizer();
            }
        }
        LogUtils.debug(TAG, "startMRecognizer");
        mRecognizeType = TYPE_REC_INIT;
        if (mThreadHandler != null) {
            mThreadHandler.removeMessages(MSG_SHOW_NETWORK_BAD);
        }
        mIsRec = mMRecognizer.start();
        // a recognizer that did not start sends no callback to clear the flag
        if (!mIsRec) {
            mIsStartRecognize = false;
        }
    }


    /**
     * Asks the recognizer to stop if one exists; with none it does nothing.
     */
    private void stopMRecognizer() {
        LogUtils.debug(TAG, "stopMRecognizer ");
        if (mMRecognizer != null) {
            mMRecognizer.stop();
        }
    }

    /**
     * Closes SCO whether or not it is on, and records mStopScoTime for the 500 ms guard in
     * operaSpeech. It leaves mIsStartRecognize unchanged; MSG_GET_RECOGNIZE_RESULT or the network
     * timeout clears it.
     */
    public void stopBlueSco() {
        LogUtils.debug(TAG, "stopBlueSco mIsStartRecognize1 : " + mIsStartRecognize + " mAudioManager:"+mAudioManager);
        if (mThreadHandler != null) {
            mThreadHandler.removeMessages(MSG_START_RECOGNIZE);
        }
        if (mDeviceEventListener != null) {
            LogUtils.debug(TAG, "stopBlueSco");
            mDeviceEventListener.onBluetoothStatus(104);
        }
        if (mAudioManager != null) {
            LogUtils.debug(TAG, "stopBlueSco isBluetoothScoOn : false " );
            mStopScoTime = System.currentTimeMillis();
            mAudioManager.stopBluetoothSco();
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * Posts the device to the worker. A newer call replaces one still pending, so only the latest
     * device is handled. A delay of 0 or less posts at once. Without a worker, nothing happens.
     */
    public void connectBluetoothDevice(BluetoothDevice bluetoothDevice, int delayTimeMs){
        if(mThreadHandler != null){
            mThreadHandler.removeMessages(MSG_CONNECT_BLUETOOTH);
            Message message = new Message();
            message.what = MSG_CONNECT_BLUETOOTH;
            message.obj = bluetoothDevice;
            if(delayTimeMs > 0){
                mThreadHandler.sendMessageDelayed(message, delayTimeMs);
            }else{
                mThreadHandler.sendMessage(message);
            }
        }

    }

    /**
     * Stores the listener, then queues the text; a newer call replaces text still queued. Without
     * a worker, the listener gets onError(0) at once. MSG_PLAY_TTS_TEXT sends the text only when a
     * recognizer exists.
     */
    public void playTTSText(String text, onTTSEventListener listener) {
        mOnTTSEventListener = listener;
        if (mThreadHandler != null) {
            mThreadHandler.removeMessages(MSG_PLAY_TTS_TEXT);
            Message message = new Message();
            message.what = MSG_PLAY_TTS_TEXT;
            message.obj = text;
            mThreadHandler.sendMessage(message);
        } else {
            mOnTTSEventListener.onError(0);
            mOnTTSEventListener = null;
        }
    }

    /**
     * Callbacks reach the app from several threads: the worker for connect, disconnect and result
     * steps, and the caller's thread for stopSpeech and stopBlueSco. An implementation that
     * touches the UI must switch threads itself.
     */
    public interface onDeviceEventListener {
        void onReceiveDeviceMac(String name, String mac);
        void onReceiveDeviceUUID(String uuid);
        void onMusicEvent(int what, int extra);
        void onMusicInfo(int state, String text);
        void onRecognizeResult(int status, String obj);
        void onAsrStreamingResult(int finish, String result);
        void onBluetoothStatus(int status);
    }

    /**
     * Receives partial and final results from the recognizer and stores each one for the worker.
     */
    class MyRecognizeListener implements RecognizeListener {

        @Override
        public void onRecognizingResult(int status, RecognizedResult result) {
            LogUtils.debug(TAG, "onRecognizingResult status : " + status + " mRecModeType :" + mRecModeType);
            // Errors come without a result, which handleRecResult drops: the first error of a
            // recognition (a cancel excepted) plays its prompt here.
            if (result == null && status != 3 && mRecognizeType == TYPE_REC_INIT && mThreadHandler != null) {
                mRecognizeType = status == 2 ? TYPE_REC_RECORD_ERROR : TYPE_REC_ERROR;
                mThreadHandler.removeMessages(MSG_SHOW_NETWORK_BAD);
                mThreadHandler.sendEmptyMessage(MSG_GET_RECOGNIZE_RESULT);
            }
            // Each callback overwrites the pending result. If two arrive before the worker runs,
            // only the second is handled.
            mRecResultParams = new RecResultParams();
            mRecResultParams.status = status;
            mRecResultParams.result = result;
            switch (mRecModeType) {
                case TYPE_ACTION_CLICK:
                    if (mThreadHandler != null) {
                        mThreadHandler.removeMessages(MSG_TRANSFER_REC_RESULT);
                        mThreadHandler.sendEmptyMessage(MSG_TRANSFER_REC_RESULT);
                    }
                    break;
                case TYPE_ACTION_TOUCH:
                    // In touch mode, results wait while the touch is held; stopSpeech forwards the
                    // last one after its prompt.
                    if (!mIsTouchStartRec && mThreadHandler != null) {
                        mThreadHandler.removeMessages(MSG_TRANSFER_REC_RESULT);
                        mThreadHandler.sendEmptyMessage(MSG_TRANSFER_REC_RESULT);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onServiceStatChanged(boolean available, boolean online) {
        }
    }

    /**
     * Passes recording events to mRecordListener when one is set, and turns the end of recognizing
     * into stop steps on the worker.
     */
    class MyStageListener extends StageListener {
        @Override
        public void onStopRecording(MRecognizer recognizer) {
            LogUtils.debug(TAG, "onStopRecording ");
            if (mRecordListener != null) {
                mRecordListener.onStopRecord();
            }
        }

        @Override
        public void onStopRecognizing(MRecognizer recognizer) {
            LogUtils.debug(TAG, "onStopRecognizing ");
            if (mThreadHandler != null) {
                mThreadHandler.removeMessages(MSG_STOP_SPEECH);
                mThreadHandler.sendEmptyMessage(MSG_STOP_SPEECH);
                mThreadHandler.removeMessages(MSG_STOP_RECOGNIZE);
                mThreadHandler.sendEmptyMessage(MSG_STOP_RECOGNIZE);
            }
        }

        @Override
        public void onStartRecording(MRecognizer recognizer) {
            LogUtils.debug(TAG, "onStartRecording ");
            if (mRecordListener != null) {
                mRecordListener.onStartRecording();
            }
        }

        @Override
        public void onStopRecording(byte[] bytes) {
        }

        @Override
        public void onStartRecognizing(MRecognizer recognizer) {
            LogUtils.debug(TAG, "onStartRecognizing ");
            if (TYPE_ACTION_CLICK == mRecModeType) {
                if (mThreadHandler != null) {
                    mThreadHandler.removeMessages(MSG_SHOW_NETWORK_BAD);
                    mThreadHandler.sendEmptyMessageDelayed(MSG_SHOW_NETWORK_BAD, MAX_SHOW_NETWORK_BAD_TIME);
                }
            }
        }

        @Override
        public void onVoiceVolume(int i) {
        }

        @Override
        public void onVoiceDetected(byte[] bytes, int i) {
            if (mRecordListener != null) {
                mRecordListener.onRecordVoiceDetected(bytes, i);
            }

        }

        @Override
        public void onVoiceData(short[] shorts, int i) {
            if (mRecordListener != null) {
                mRecordListener.onRecordVoiceData(shorts, i);
            }

        }
    }

    /**
     * Receives replies to TTS requests; the other events are ignored.
     */
    class MyRecEventListener implements RecEventListener {

        @Override
        public void onTTSResult(String result) {
            try {
                JSONObject jsonTTSResult = JSONObject.parseObject(result);
                int statusCode = jsonTTSResult.getIntValue("status_code");
                if (200 == statusCode) {
                    long timeStamp = 0;
                    String context = jsonTTSResult.getString("context");
                    if (!TextUtils.isEmpty(context)) {
                        JSONObject jsonContext = JSONObject.parseObject(context);
                        if (jsonContext != null) {
                            timeStamp = jsonContext.getLongValue("time");
                        }
                    }
                    if (timeStamp == 0) {
                        String url = jsonTTSResult.getJSONObject("data").getJSONObject("result").getJSONObject("data").getString("data");
                        if (!TextUtils.isEmpty(url)) {
                            ALinkManager.getInstance().playTTS(url);
                        }
                    } else {
                        if (mCurrentTTSTime == timeStamp) {
                            String url = jsonTTSResult.getJSONObject("data").getJSONObject("result").getJSONObject("data").getString("data");
                            if (!TextUtils.isEmpty(url)) {
                                ALinkManager.getInstance().playTTS(url);
                            }
                        }
                    }
                } else {
                    if (mOnTTSEventListener != null) {
                        mOnTTSEventListener.onError(statusCode);
                        mOnTTSEventListener = null;
                    }
                }
            } catch (Exception e) {
                if (mOnTTSEventListener != null) {
                    mOnTTSEventListener.onError(1);
                    mOnTTSEventListener = null;
                }
            }
        }

        @Override
        public void onBindInfo(String result) {
        }

        @Override
        public void onProductInfo(String result) {
        }
        @Override
        public void onMusicInfo(String result) {
        }
    }



    /**
     * Messages posted to mHandler on the main looper end here; no code is handled.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            default:
                break;
        }
    }

    /**
     * Runs each step of the flow on the single background thread. Steps posted from receivers, SDK
     * callbacks and public methods therefore run one at a time, in posting order.
     */
    private class TaskHandler extends Handler {
        public TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_SPEECH:
                    // In touch mode, stops any recognition still running and drops its held
                    // result, so a new press starts clean.
                    if (TYPE_ACTION_TOUCH == mRecModeType) {
                        if (mMRecognizer != null) {
                            mMRecognizer.stopRec();
                        }
                        mIsTouchStartRec = true;
                        mRecResultParams = null;
                    }
                    // The mode picks the start sequence. In MODE_SCO, recognition waits for
                    // scoReceiver, which posts MSG_SCO_CONNECT once SCO audio is connected.
                    switch (mBeginVoiceMode) {
                        case MODE_MUSIC:
                            mMediaManager.playBegin(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mMediaManager.release();
                                    startBlueSco();
                                    startMRecognizer();
                                }
                            });
                            break;
                        case MODE_SCO:
                            if (mMediaManager != null) {
                                mMediaManager.release();
                            }
                            startBlueSco();
                            break;
                        case MODE_DEVICE:
                            if (mMediaManager != null) {
                                mMediaManager.release();
                            }
                            startBlueSco();
                            startMRecognizer();
                            break;
                        default:
                            break;
                    }
                    // Music is paused in every mode right away, before the MODE_MUSIC begin prompt
                    // finishes and SCO starts.
                    ALinkManager.getInstance().pauseMusicBeforeRec();
                    break;
                case MSG_DELAY_STOP_SPEECH:
                    // While recognizing, a fresh MSG_STOP_SPEECH is also queued, so SCO is stopped
                    // now through the fall-through and again when that message runs.
                    if (mIsStartRecognize) {
                        if (mThreadHandler != null) {
                            mThreadHandler.removeMessages(MSG_DELAY_STOP_SPEECH);
                            mThreadHandler.removeMessages(MSG_STOP_SPEECH);
                            mThreadHandler.sendEmptyMessage(MSG_STOP_SPEECH);
                        }
                    }
                    // 不 break，继续执行 MSG_STOP_SPEECH
                case MSG_STOP_SPEECH:
                    stopBlueSco();
                    break;
                case MSG_START_RECOGNIZE:
                    startMRecognizer();
                    break;
                case MSG_START_RECOGNIZE_RETRY:
                    // Restarts only a recognizer that is still running; an idle one is left alone.
                    if(mMRecognizer != null && mMRecognizer.isStarted()){
                        mMRecognizer.stopRec();
                        startMRecognizer();
                    }
                    break;
                case MSG_STOP_RECOGNIZE:
                    stopMRecognizer();
                    break;
                case MSG_CHECK_BLUETOOTH_STATE:
                    registerBluetoothConnectListener();
                    break;
                case MSG_CONNECT_BLUETOOTH:
                    // Reported once per connection: a repeated connect is ignored unless a status
                    // check asked for a report. The check flag is cleared so the next check must
                    // be requested again.
                    if (!mIsBluetoothConnect || mIsCheckBluetoothStatus) {
                        mIsBluetoothConnect = true;
                        mIsCheckBluetoothStatus = false;
                        if (mDeviceEventListener != null) {
                            LogUtils.debug(TAG, "STATUS_BLE_CONNECT");
                            mDeviceEventListener.onBluetoothStatus(101);
                        }
                        handleHeadsetConnected((BluetoothDevice) msg.obj);
                    }
                    break;
                case MSG_DISCONNECT_BLUETOOTH:
                    // Same gate for disconnects: cleanup and status 102 happen once, or again only
                    // when a status check is pending.
                    if (mIsBluetoothConnect || mIsCheckBluetoothStatus) {
                        mIsBluetoothConnect = false;
                        mIsCheckBluetoothStatus = false;
                        handleHeadsetDisconnected();
                        if (mDeviceEventListener != null) {
                            LogUtils.debug(TAG, "STATUS_BLE_DISCONNECT");
                            mDeviceEventListener.onBluetoothStatus(102);
                        }
                    }
                    break;
                case MSG_RECEIVE_REC_RESULT:
                    // If receiveRecMsg accepts the data, the outcome is left as set. Otherwise biz
                    // codes 8011, 8012, 8013 and 3026 become TYPE_ERROR_NOT_FOUND, and 1000 keeps
                    // the current type. Any other code, such as the 8015 used for empty text,
                    // becomes TYPE_ERROR_NO_DATA.
                    if (!ALinkManager.getInstance().receiveRecMsg((String) msg.obj)) {
                        if (8011 == msg.arg1 || 8012 == msg.arg1 || 8013 == msg.arg1 || 3026 == msg.arg1) {
                            mRecognizeType = TYPE_ERROR_NOT_FOUND;
                        } else {
                            if (1000 != msg.arg1) {
                                mRecognizeType = TYPE_ERROR_NO_DATA;
                            }
                        }
                    }
                    break;
                case MSG_GET_RECOGNIZE_RESULT:
                    // The request is over here, so the flag is cleared and operaSpeech may start
                    // again.
                    mIsStartRecognize = false;
                    LogUtils.debug(TAG, "MSG_GET_RECOGNIZE_RESULT");
                    if (mMediaManager != null) {
                        // Any failure type plays the getRecResult error prompt, after the end
                        // prompt in click mode. Success plays only the end prompt in click mode
                        // and nothing in touch mode, where stopSpeech already played it.
                        if (TYPE_REC_ERROR == mRecognizeType || TYPE_ERROR_NO_DATA == mRecognizeType || TYPE_ERROR_NOT_FOUND == mRecognizeType || TYPE_ERROR_SERVER_TIMEOUT == mRecognizeType || TYPE_REC_RECORD_ERROR == mRecognizeType) {
                            if (TYPE_ACTION_CLICK == mRecModeType) {
                                mMediaManager.playOver(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mMediaManager.release();
                                        getRecResult();
                                    }
                                });
                            } else if (TYPE_ACTION_TOUCH == mRecModeType) {
                                getRecResult();
                            }
                        } else {
                            if (TYPE_ACTION_CLICK == mRecModeType) {
                                mMediaManager.playOver(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mMediaManager.release();
                                    }
                                });
                            }
                        }
                    }
                    break;
                case MSG_SHOW_NETWORK_BAD:
                    // Runs when no final result came in time: it cancels a running recognizer,
                    // plays prompt 105, then reports TYPE_ERROR_BAD_NETWORK and may restart music.
                    mIsStartRecognize = false;
                    if (mMediaManager != null) {
                        LogUtils.debug(TAG, "MSG_SHOW_NETWORK_BAD");
                        if (mMRecognizer != null && mMRecognizer.isStarted()) {
                            mMRecognizer.cancel();
                        }
                        mMediaManager.playError(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mMediaManager.release();
                                if (mDeviceEventListener != null) {
                                    mDeviceEventListener.onRecognizeResult(TYPE_ERROR_BAD_NETWORK, null);
                                }
                                if (!ALinkManager.getInstance().isRecToPause()) {
                                    ALinkManager.getInstance().startMusic(0);
                                }
                            }
                        }, 105);
                    }
                    break;
                case MSG_SCO_CONNECT:
                    // Posted only in MODE_SCO. The begin prompt plays once SCO is connected, then
                    // recognition starts.
                    mMediaManager.playBegin(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mMediaManager.release();
                            startMRecognizer();
                        }
                    });
                    break;
                case MSG_TRANSFER_REC_RESULT:
                    // The result is taken before it is handled, so one the recognizer stores
                    // meanwhile stays for the message it sends with it.
                    RecResultParams recResultParams = mRecResultParams;
                    mRecResultParams = null;
                    if (recResultParams != null) {
                        handleRecResult(recResultParams);
                    }
                    break;
                case MSG_PLAY_TTS_TEXT:
                    if (mMRecognizer != null) {
                        // The text is sent with a fresh time stamp; the reply arrives in
                        // onTTSResult.
                        mMRecognizer.getTTSResult((String) msg.obj, getTTSJson());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the recognizer context as a JSON object with a uuid field. If serialising fails, it
     * returns an empty string.
     */
    private String getJsonToken(String uuid) {
        String jsonStr = "";
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("uuid", uuid);
            JSONObject jb = new JSONObject(map);
            jsonStr = jb.toJSONString();
        } catch (Exception e) {

        }
        return jsonStr;
    }

    /**
     * True only when an adapter is held and enabled. A null mBluetoothAdapter gives false even if
     * the system adapter is on.
     */
    private boolean isBlueHeadSetEnable() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when the device's major class value equals one of the listed AUDIO_VIDEO_*
     * constants. A null device gives false.
     */
    public boolean isAudioBluetooth(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice != null) {
            int blueType = bluetoothDevice.getBluetoothClass().getMajorDeviceClass();
            if (BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO == blueType || BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER == blueType || BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE == blueType || BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES == blueType || BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO == blueType || BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER == blueType || BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE == blueType || BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO == blueType || BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX == blueType || BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED == blueType || BluetoothClass.Device.AUDIO_VIDEO_VCR == blueType || BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA == blueType || BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING == blueType || BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER == blueType || BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY == blueType || BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR == blueType || BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET == blueType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registered in initSpeech and removed in destroySpeech, with wired plug and A2DP state
     * changes as its actions.
     */
    private void registerHeadsetPlugReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        mContext.registerReceiver(headsetPlugReceiver, intentFilter);
    }

    /**
     * Delivers SCO audio state changes to scoReceiver; destroySpeech unregisters it.
     */
    private void registerScoReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        mContext.registerReceiver(scoReceiver, intentFilter);
    }

    private void unRegisterHeadsetPlugReceiver() {
        mContext.unregisterReceiver(headsetPlugReceiver);
    }

    private void unRegisterScoReceiver() {
        mContext.unregisterReceiver(scoReceiver);
    }

    /**
     * Acts only when SCO audio becomes connected, and only in MODE_SCO, where that event is what
     * starts the prompt and recognition.
     */
    private BroadcastReceiver scoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
            LogUtils.debug(TAG, "scoReceiver audioState:  " + state);
            switch (state) {
                case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                    if (MODE_SCO == mBeginVoiceMode) {
                        if (mThreadHandler != null) {
                            mThreadHandler.removeMessages(MSG_SCO_CONNECT);
                            mThreadHandler.sendEmptyMessage(MSG_SCO_CONNECT);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Turns connection broadcasts into worker messages. The adapter's current profile state
     * decides connect or disconnect, and the broadcast's own EXTRA_STATE can add a disconnect. A
     * disconnect posted twice for one broadcast still leaves one queued, because
     * sendHeadsetDisconnectMsg removes the pending copy.
     */
    private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                LogUtils.debug(TAG, "headsetPlugReceiver onReceive: action " + action);
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                    if (mBluetoothAdapter == null) {
                        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    }
                    // A connected profile also sets mBluetoothProfileType, which the next proxy
                    // request uses.
                    if (BluetoothHeadset.STATE_CONNECTED == mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
                        LogUtils.debug(TAG, "headsetPlugReceiver onReceive: action 1" + action);
                        mBluetoothProfileType = BluetoothProfile.HEADSET;
                        BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        connectBluetoothDevice(bluetoothDevice, 0);
                    } else if (mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothHeadset.STATE_DISCONNECTED) {
                        LogUtils.debug(TAG, "headsetPlugReceiver onReceive: action 2" + action);
                        sendHeadsetDisconnectMsg();
                    }
                    if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                        LogUtils.debug(TAG, "headsetPlugReceiver STATE_DISCONNECTED: action " + action);
                        sendHeadsetDisconnectMsg();
                    }
                } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                    if (mBluetoothAdapter == null) {
                        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    }
                    if (BluetoothHeadset.STATE_CONNECTED == mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP)) {
                        LogUtils.debug(TAG, "headsetPlugReceiver onReceive: action 3" + action);
                        mBluetoothProfileType = BluetoothProfile.A2DP;
                        BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        connectBluetoothDevice(bluetoothDevice, 0);
                    } else if (mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothHeadset.STATE_DISCONNECTED) {
                        LogUtils.debug(TAG, "headsetPlugReceiver onReceive: action 4" + action);
                        sendHeadsetDisconnectMsg();
                    }
                    if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                        LogUtils.debug(TAG, "headsetPlugReceiver STATE_DISCONNECTED: action " + action);
                        sendHeadsetDisconnectMsg();
                    }
                } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                    // For a wired headset, state 0 means unplugged and is treated as a disconnect;
                    // plugging in is ignored.
                    if (intent.hasExtra("state")) {
                        if (intent.getIntExtra("state", 0) == 0) {
                            LogUtils.debug(TAG, "headsetPlugReceiver onReceive: action 5" + action);
                            sendHeadsetDisconnectMsg();
                        }
                    }
                }
            }
        }
    };

    /**
     * Cancels a pending connect, so a quick connect then disconnect ends disconnected, and keeps
     * at most one disconnect queued.
     */
    private void sendHeadsetDisconnectMsg() {
        if (mThreadHandler != null) {
            mThreadHandler.removeMessages(MSG_CONNECT_BLUETOOTH);
            mThreadHandler.removeMessages(MSG_DISCONNECT_BLUETOOTH);
            mThreadHandler.sendEmptyMessage(MSG_DISCONNECT_BLUETOOTH);
        }
    }

    /**
     * Releases prompt playback, detaches from ALinkManager and stops it, and drops the recognizer
     * so the next start builds one with a fresh UUID and token.
     */
    private void handleHeadsetDisconnected() {
        LogUtils.debug(TAG, "handleHeadsetDisconnected");
        if (mMediaManager != null) {
            mMediaManager.release();
        }
        ALinkManager.getInstance().setBluetoothEventListener(null);
        ALinkManager.getInstance().stopALink();
        mMRecognizer = null;
    }

    /**
     * Needs both a listener and a device; otherwise nothing changes, not even mCurrentMac. An
     * address that differs from the remembered one, compared ignoring case, first runs the
     * disconnect cleanup. The first device seen, with no address remembered yet, does not.
     */
    private void handleHeadsetConnected(BluetoothDevice bluetoothDevice) {
        if (mDeviceEventListener != null && bluetoothDevice != null) {
            boolean isRefresh = false;
            String currentMac = bluetoothDevice.getAddress();
            LogUtils.debug(TAG, "onReceiveDeviceMac currentMac ： " + currentMac + " oldMac: " + mCurrentMac);
            if (!TextUtils.isEmpty(currentMac) && !TextUtils.isEmpty(mCurrentMac)) {
                if (!mCurrentMac.equalsIgnoreCase(currentMac)) {
                    isRefresh = true;
                }
            }
            mCurrentMac = currentMac;
            if (isRefresh) {
                handleHeadsetDisconnected();
            }
            mDeviceEventListener.onReceiveDeviceMac(bluetoothDevice.getName(), bluetoothDevice.getAddress());
        }
    }

    /**
     * Acts only while ALink is started and a result exists. Streaming text from asrOut is
     * forwarded for each result with status code 200. A result whose finish is 1 is final: its
     * response goes to onRecognizeResult, its status sets mRecognizeType, and
     * MSG_GET_RECOGNIZE_RESULT ends the request.
     */
    private void handleRecResult(RecResultParams recResultParams) {
        if (recResultParams != null && recResultParams.result != null) {
            LogUtils.debug(TAG, "handleRecResult");
            try {
                if (ALinkManager.getInstance().isALinkStart()) {
                    String statusCode = recResultParams.result.statusCode;
                    if(!TextUtils.isEmpty(recResultParams.result.asrOut) && "200".equals(statusCode)){
                        JSONObject jsonObject = JSONObject.parseObject(recResultParams.result.asrOut);
                        if(jsonObject != null) {
                            String result = jsonObject.getString("result");
                            int finish = jsonObject.getIntValue("finish");
                            if (mDeviceEventListener != null) {
                                mDeviceEventListener.onAsrStreamingResult(finish, result);
                            }
                        }
                    }
                    if ("1".equals(recResultParams.result.finish)) {
                        String serviceData = null;
                        if (mDeviceEventListener != null) {
                            serviceData = recResultParams.result.resp;
                            if (!TextUtils.isEmpty(serviceData)) {
                                JSONObject jsonObjectData = JSONObject.parseObject(serviceData);
                                if (jsonObjectData != null) {
                                    JSONObject jsonObjectData1 = jsonObjectData
                                            .getJSONObject("service_data");
                                    if (jsonObjectData1 != null) {
                                        JSONObject jsonObjectData2 = jsonObjectData1.getJSONObject("serviceDataMap");
                                        if (jsonObjectData2 != null) {
                                            JSONObject jsonSmartHomeData = jsonObjectData2.getJSONObject("SwitchAudio");
                                            if (jsonSmartHomeData != null) {
                                                JSONObject jsonObjectData3 = jsonSmartHomeData.getJSONObject("data");
                                                if (jsonObjectData3 != null) {
                                                    jsonObjectData3.put("playUrl","");
                                                    serviceData = jsonObjectData.toJSONString();
                                                }
                                            }
                                    }
                                }
                                }
                            }
                            mDeviceEventListener.onRecognizeResult(recResultParams.status, serviceData);
                        }

                        // Status 0 is success; 1, 4 and unknown values are recognition errors; 2
                        // is a recording error; 3 leaves the outcome as it was.
                        switch (recResultParams.status) {
                            case 0:
                                mRecognizeType = TYPE_REC_SUCCESS;
                                try {
                                    if ("403".equals(statusCode)) {
                                        ALinkManager.getInstance().updateASRToken();
                                    }
                                    // 8015 is used when no bizCode is given or the recognized text
                                    // is empty. MSG_RECEIVE_REC_RESULT then maps it to
                                    // TYPE_ERROR_NO_DATA unless receiveRecMsg accepts the data. A
                                    // non-numeric bizCode throws here and makes the outcome
                                    // TYPE_REC_ERROR.
                                    int bizCode = 8015;
                                    if (!TextUtils.isEmpty(recResultParams.result.bizCode)) {
                                        bizCode = Integer.parseInt(recResultParams.result.bizCode);
                                    }
                                    /**
                                     * 识别文本为空，则定义为无数据
                                     */
                                    if (TextUtils.isEmpty(recResultParams.result.recognizedString)) {
                                        bizCode = 8015;
                                    }
                                    if (mThreadHandler != null) {
                                        // This runs on the worker and is posted before
                                        // MSG_GET_RECOGNIZE_RESULT below. The biz code therefore
                                        // sets mRecognizeType before the prompt is chosen.
                                        mThreadHandler.removeMessages(MSG_RECEIVE_REC_RESULT);
                                        Message msg = new Message();
                                        msg.what = MSG_RECEIVE_REC_RESULT;
                                        msg.obj = recResultParams.result.serviceData;
                                        msg.arg1 = bizCode;
                                        mThreadHandler.sendMessage(msg);
                                    }
                                } catch (Exception e) {
                                    mRecognizeType = TYPE_REC_ERROR;
                                }
                                break;
                            case 1:
                                mRecognizeType = TYPE_REC_ERROR;
                                break;
                            case 2:
                                mRecognizeType = TYPE_REC_RECORD_ERROR;
                                break;
                            case 3:
                                break;
                            case 4:
                                mRecognizeType = TYPE_REC_ERROR;
                                break;
                            default:
                                mRecognizeType = TYPE_REC_ERROR;
                                break;
                        }

                        if ((mThreadHandler != null) && ALinkManager.getInstance().isALinkStart()) {
                            // Removing the network timer stops a late bad-network prompt after a
                            // final result.
                            mThreadHandler.removeMessages(MSG_SHOW_NETWORK_BAD);
                            mThreadHandler.removeMessages(MSG_GET_RECOGNIZE_RESULT);
                            mThreadHandler.sendEmptyMessage(MSG_GET_RECOGNIZE_RESULT);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }


    /**
     * Sends code 102 with the switch value in arg1 to the connected service. Without a connection
     * nothing is sent, and a RemoteException is only printed.
     */
    public void sendReceiverMsg(int msgSwitch) {
        if (mServiceMessenger != null) {
            Message msg = new Message();
            msg.what = 102;
            msg.arg1 = msgSwitch;
            try {
                mServiceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * MyStageListener passes recording events to this listener; null turns them off.
     */
    public void setRecordListener(onRecordListener recordListener) {
        mRecordListener = recordListener;
    }

    /**
     * Implemented by callers of playTTSText. After onCompletion or onError the manager drops the
     * listener, so each request ends with at most one of them.
     */
    public interface onTTSEventListener {
        void onPrepared(int what);
        void onError(int what);
        void onCompletion();
    }

    /**
     * Receives recording start and stop events and the audio passed by MyStageListener, on the
     * recognizer's callback thread.
     */
    public interface onRecordListener {
        void onRecordVoiceData(short[] shorts, int i);
        void onRecordVoiceDetected(byte[] bytes, int i);
        void onStartRecording();
        void onStopRecord();
    }

}
