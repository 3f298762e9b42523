/*
 * Runs one speech-recognition session at a time and relays its progress to listeners on the thread
 * that built the object. VoiceRecorder captures audio and calls onRecorded, which feeds
 * VoiceActDetector; the detector reports volume, encoded frames and end of voice, and
 * onVoiceDetected passes the frames to SpeechServiceConnector, or buffers them locally when the
 * connector is disabled. The connector's answers come back through onRecognizeResult, are mapped
 * to ErrorCode values and are posted through mUIHandler to RecognizeListener and StageListener.
 * The static configure and initWithAppKey/initWithAppSec calls choose the key pair before
 * newInstance, because the constructors read it. Separately, several one-shot WebSocket requests
 * sign a JSON message with MD5 and hand the single text reply to RecEventListener.
 */
package com.taobao.speech.asr;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.taobao.speech.asr.internal.ServiceStatusChecker;
import com.taobao.speech.asr.internal.SpeechServiceConnector;
import com.taobao.speech.asr.internal.VoiceActDetector;
import com.taobao.speech.asr.internal.VoiceRecorder;
import com.taobao.speech.asr.internal.common.Config;
import com.taobao.speech.asr.internal.config.SessionConfig;
import com.taobao.speech.asr.internal.config.StorageHelper;
import com.taobao.speech.asr.internal.connector.ConnectorCallback;
import com.taobao.speech.asr.internal.connector.FrameDataPosterFactory;
import com.taobao.speech.asr.internal.connector.websockets.WebSocketClient;
import com.taobao.speech.asr.internal.recorder.VoiceRecorderCallback;
import com.taobao.speech.asr.internal.utils.HttpUtils;
import com.taobao.speech.asr.internal.utils.JoyPrint;
import com.taobao.speech.asr.internal.vad.VoiceActDetectorCallback;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * The recorder, the voice detector and the connector are all given this object as their callback,
 * so every stage of a session reports back to this one class, which decides what reaches the
 * public listeners.
 */
public class MRecognizer implements VoiceRecorderCallback, VoiceActDetectorCallback, ConnectorCallback {
    private static final String TAG = "MRecognizer";
    /**
     * One of these type values is passed as mType to the connector; the short newInstance overload
     * always uses TYPE_APP, while the RecParams overload takes whatever type the caller set.
     */
    public static final int TYPE_APP = 101;
    public static final int TYPE_DEV = 102;
    public static final int TYPE_SOUND_BAR = 103;
    public static final int TYPE_OPEN_APP = 104;

    private WebSocketClient mWebSocketClient;
    /**
     * Holds query-string fragments in key=value form.
     */
    public class Define {
        public static final String HTTP_SC = "sc=opu";
        public static final String HTTP_I_CH = "i=ch";
        public static final String HTTP_I_EN = "i=en";
        public static final String HTTP_IO_CHEN = "io=chen";
        public static final String HTTP_IO_ENCH = "io=ench";
        public static final String HTTP_TYPE_T2S = "t=t2s";
        public static final String HTTP_TYPE_S2N = "t=s2n";
        public static final String HTTP_TYPE_S2T = "t=s2t";
        public static final String HTTP_TYPE_SR = "t=sr";
        public static final String HTTP_CSR_ON = "csr=1";
        public static final String HTTP_CSR_OFF = "csr=0";
        public static final String HTTP_CSR_ON2 = "csr=2";
    }

    // 将识别回调的错误标志映射为旧版错误码
    public static class ErrorCode {
        public static final int SUCCESS = 0;
        public static final int RECOGNIZE_ERROR = 1;
        public static final int RECORDING_ERROR = 2;
        public static final int USER_CANCEL = 3;
        public static final int NOTHING = 4;

        /**
         * Maps connector flags to public codes: 0 gives SUCCESS, -1 gives NOTHING, -2 gives
         * USER_CANCEL and -4 gives RECORDING_ERROR. Every other value, for example 5 or -3, falls
         * to RECOGNIZE_ERROR (1).
         */
        static int getErrorCode(int errorCode) {
            switch (errorCode) {
                case 0:
                    return SUCCESS;
                case -2:
                    return USER_CANCEL;
                case -4:
                    return RECORDING_ERROR;
                case -1:
                    return NOTHING;
                default:
                    return RECOGNIZE_ERROR;
            }
        }
    }

    static {
        // Logging is switched off as soon as the class loads, so JoyPrint output only appears
        // after openLog(true) is called.
        JoyPrint.closePrint();
    }

    private Context mContext = null;
    private Handler mUIHandler = null;
    private StageListener mStageListener = null;
    private RecognizeListener mRecognizeListener = null;
    private RecEventListener mRecEventListener = null;
    private VoiceRecorder mVoiceRecorder = null;
    private VoiceActDetector mVoiceActDetector = null;
    private SpeechServiceConnector mConnector = null;
    /**
     * Collects encoded frames only while the connector is disabled; start() resets it, and
     * onRecorderStop hands a copy to the stage listener. The 64 KiB size is only the starting
     * capacity, and the stream grows as needed.
     */
    private ByteArrayOutputStream mEncodedVoiceBytes = new ByteArrayOutputStream(64 * 1024);

    /**
     * compareAndSet on this flag in start() lets only one of two overlapping start calls win. stop
     * paths and onRecognizeResult clear it to end the session.
     */
    private AtomicBoolean mIsStarted = new AtomicBoolean(false);
    /**
     * Minimum gap between two onVoiceVolume callbacks; onVoiceValue drops any reading that arrives
     * sooner.
     */
    private int mMinVoiceValueInterval = 200; // 单位ms
    private long mLastVoiceValueTime = 0;
    /**
     * Volatile so that the value written by cancel() on the caller's thread is seen by whichever
     * thread delivers onRecognizeResult, which then drops late results.
     */
    private volatile boolean mIsCancelled = false; // 如果该值为true，表示用户手动取消了录音

    private String mUuid;
    private String mToken;
    private String mContextStr;
    private String mHost;
    private int mType;
    /**
     * stop() compares this threshold with the detector's recorded time.
     */
    private int mMinimalSpeechLength = 500; // ms

    // 单机版config参数
    private static String mNLP = "tb";
    /**
     * The default arrays are empty, so indexing them before configure() throws
     * ArrayIndexOutOfBoundsException. The constructors catch that case, but the request methods do
     * not.
     */
    private static String mAppKeys[] = new String[] {};
    private static String mAppSecs[] = new String[] {};
    private static int mUseAppKeyIdx = 0;
    private static int mUseAppSecIdx = 0;

    /**
     * When false, no network session is opened: frames go into mEncodedVoiceBytes, and
     * onRecorderStop delivers them as bytes instead of closing a connector.
     */
    private boolean mIsConnectorEnabled = true;

    /////////////////////////////////////////////////////////////////////
    // START Config 参数
    /////////////////////////////////////////////////////////////////////
    private static String URL = "ws://203.0.113.10:80/websocket";
    private static String URL_TLS = "speech.example:443/websocket";

    /////////////////////////////////////////////////////////////////////
    // END Config 参数
    /////////////////////////////////////////////////////////////////////

    /**
     * 获取识别库的版本号
     */
    public static String getBuildVersion() {
        return "sdk-refactoring-79c0427";
    }

    /**
     * 获取识别库的编译时间
     */
    public static String getBuildTime() {
        return "2015-01-20T09:26:29Z";
    }

    /**
     * 针对生产线使用，请不要在客户正式使用中调用
     * 
     * @param autoLoad
     */
    public static void setAutoLoadLibs(boolean autoLoad) {
        // Writes a global flag in Config, so it affects every instance created afterwards.
        Config.AUTO_LOAD_LIBS = autoLoad;
    }

    /**
     * 配置识别库的服务地址，针对生产线使用，请不要在客户正式使用中调用
     * 
     * @param pingUrl
     */
    public static void setServiceCheckUrl(String pingUrl) {
        // Only stores the URL used by ServiceStatusChecker; it starts no check.
        ServiceStatusChecker.setServiceCheckUrl(pingUrl);
    }

    /**
     * start() refuses to begin while this returns false, so the value depends on an earlier
     * ServiceStatusChecker check, such as the one configure() runs.
     */
    public static boolean isSerivceAvailable() {
        return ServiceStatusChecker.isServiceAvailable();
    }

    public static void openLog(boolean isOpen) {
        if (isOpen) {
            JoyPrint.openPrint();
        } else {
            JoyPrint.closePrint();
        }
    }

    /**
     * Keeps the caller's arrays, not copies, and resets nothing, so earlier index choices stay in
     * effect. It then runs a service check with no listener, sets up storage and loads the session
     * config, so it belongs before newInstance.
     */
    public static void configure(Context context, String nlp, String[] appKeys, String[] appSecs) {
        mNLP = nlp;
        mAppKeys = appKeys;
        mAppSecs = appSecs;
        ServiceStatusChecker.check(null, context);
        StorageHelper.init(context);
        SessionConfig.load();
    }

    /**
     * Does a linear search, and the first equal entry wins; for keys {"a","b"}, "b" sets the index
     * to 1 and returns true. A null argument or null array, or no match, returns false and leaves
     * the previous index unchanged.
     */
    public static boolean initWithAppKey(String appKey) {
        if (null != mAppKeys && null != mAppSecs && null != appKey) {
            for (int i = 0; i < mAppKeys.length; i++) {
                String ak = mAppKeys[i];
                if (appKey.equals(ak)) {
                    mUseAppKeyIdx = i;
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Works like initWithAppKey, but on the secret array with its own index. The key and the
     * secret are chosen independently, so a matching pair depends on the caller picking the same
     * position in both.
     */
    public static boolean initWithAppSec(String appSec) {
        if (null != mAppKeys && null != mAppSecs && null != appSec) {
            for (int i = 0; i < mAppSecs.length; i++) {
                String as = mAppSecs[i];
                if (appSec.equals(as)) {
                    mUseAppSecIdx = i;
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * 获取MRecognizer实例
     * 
     * @param context
     * @param uuid
     * @param token
     * @param contextStr
     * @param callback
     * @param stageCallback
     * @return
     */
    public static MRecognizer newInstance(Context context, String uuid, String token, String contextStr,
            RecognizeListener callback, StageListener stageCallback) {
        // Fills a RecParams with TYPE_APP and the two listeners. mRecEventListener is not set
        // here, so replies to the WebSocket request methods reach a listener only if RecParams
        // supplies one by default.
        RecParams recParams = new RecParams();
        recParams.mContext = context;
        recParams.mUUID = uuid;
        recParams.mToken = token;
        recParams.mContextStr = contextStr;
        recParams.mType = TYPE_APP;
        recParams.mRecognizeListener = callback;
        recParams.mStageListener = stageCallback;
        return new MRecognizer(recParams);
    }

    /**
     * @param recParams
     * @return
     */
    public static MRecognizer newInstance(RecParams recParams) {
        return new MRecognizer(recParams);
    }

    /**
     * @param context
     * @param uuid
     * @param token
     * @param contextStr
     * @param asrType
     * @param callback
     * @param stageCallback
     */
    private MRecognizer(Context context, String uuid, String token, String contextStr, int asrType,
            RecognizeListener callback, StageListener stageCallback) {
        // This constructor sets up the same pieces as the RecParams one, but passes the Context
        // and the fields to the connector one by one.
        mUuid = uuid;
        mToken = token;
        mContextStr = contextStr;
        mType = asrType;
        mStageListener = stageCallback;
        mRecognizeListener = callback;
        // A Handler created with no arguments binds to the Looper of the constructing thread.
        // Every callback posted through runOnUIThread therefore runs on that thread, and
        // construction on a thread without a Looper throws.
        mUIHandler = new Handler();
        mContext = context;

        // The detector is opened once here and stays open across sessions; start() only resets it,
        // and release() or close() closes it.
        mVoiceActDetector = new VoiceActDetector(this);
        mVoiceActDetector.open();
        
        mVoiceRecorder = new VoiceRecorder(1, 16000, 2, 2, this);

        String appSec = null;
        // The secret is read on its own so that a bad secret index only leaves appSec null instead
        // of abandoning the configured key.
        try { appSec = mAppSecs[mUseAppSecIdx]; } catch (Throwable ignored) {}
        try {
            // If the key index is out of range, for example index 0 on the default empty array,
            // the first constructor throws and the catch builds the connector with the built-in
            // key pair instead.
            mConnector = new SpeechServiceConnector(context, mNLP, mAppKeys[mUseAppKeyIdx], appSec, mUuid, mToken,
                    mContextStr, mType, this,FrameDataPosterFactory.sDefaultPosterType);
        } catch (Throwable ignored) {
            // 使用内置的key
            mConnector = new SpeechServiceConnector(context, mNLP, "123456", "654321", mUuid,
                    mToken, mContextStr, mType, this,FrameDataPosterFactory.sDefaultPosterType);
        }

        // The first service status reaches the listener asynchronously, after the constructor has
        // returned, on the handler's thread.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mRecognizeListener != null) {
                    mRecognizeListener.onServiceStatChanged(isSerivceAvailable(), ServiceStatusChecker.isRpcAvailable());
                }
            }
        });
    }

    /**
     * Unlike the other constructor, this one also takes mRecEventListener from RecParams, which
     * the WebSocket request methods need to deliver their replies, and it passes the whole
     * RecParams to the connector.
     */
    private MRecognizer(RecParams recParams) {
        mUuid = recParams.mUUID;
        mToken = recParams.mToken;
        mContextStr = recParams.mContextStr;
        mType = recParams.mType;
        mStageListener = recParams.mStageListener;
        mRecognizeListener = recParams.mRecognizeListener;
        mRecEventListener = recParams.mRecEventListener;
        mUIHandler = new Handler();
        mContext = recParams.mContext;
        mVoiceActDetector = new VoiceActDetector(this);
        mVoiceActDetector.open();
        mVoiceRecorder = new VoiceRecorder(1, 16000, 2, 2, this);
        String appSec = null;
        try { appSec = mAppSecs[mUseAppSecIdx]; } catch (Throwable ignored) {}
        try {
            mConnector = new SpeechServiceConnector(mNLP, mAppKeys[mUseAppKeyIdx], appSec, recParams, this,FrameDataPosterFactory.sDefaultPosterType);
        } catch (Throwable ignored) {
            // 使用内置的key
            mConnector = new SpeechServiceConnector(mNLP, "123456", "654321", recParams, this,FrameDataPosterFactory.sDefaultPosterType);
        }
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mRecognizeListener != null) {
                    mRecognizeListener.onServiceStatChanged(isSerivceAvailable(), ServiceStatusChecker.isRpcAvailable());
                }
            }
        });
    }

    /**
     * 释放mrecognizer的句柄资源，调用此方法，mrecognizer将不再可用。
     */
    public void release() {
        // Only the detector is reset, closed and dropped; the recorder and the connector are left
        // as they are. After this, start(), getObject() and setMaxStallTime() would dereference
        // the null detector.
        if (mVoiceActDetector != null) {
            mVoiceActDetector.reset();
            mVoiceActDetector.close();
        }
        mVoiceActDetector = null;
    }
    
    public byte[] getObject() {
        // Returns whatever the detector exposes, with no processing of its own; it cannot be used
        // after release().
        return mVoiceActDetector.getObject();
    }


    public void setHost(String host) {
        this.mHost = host;
        URL = "ws://" + host;
        URL_TLS = "wss://" + host;
        if (null != this.mConnector) {
            this.mConnector.setHost(host);
        }
    }

    /**
     * Updates the connector right away, so a context change applies to the connector's later
     * requests without creating a new instance.
     */
    public void setContextStr(String contextStr) {
        this.mContextStr = contextStr;
        if (this.mConnector != null) {
            this.mConnector.setContextStr(this.mContextStr);
        }
    }

    public void setMinVoiceValueInterval(int minVoiceValueInterval) {
        this.mMinVoiceValueInterval = minVoiceValueInterval;
    }

    public void setMinRecordTime(int minRecordTime) {
        // This is a static field on VoiceActDetector, so the limit applies to every recognizer,
        // not only this one.
        VoiceActDetector.minRecordTime = minRecordTime;
    }

    public void setMaxRecordTime(int maxRecordTime) {
        // Like setMinRecordTime, this writes a static and therefore affects all instances.
        VoiceActDetector.maxRecordTime = maxRecordTime;
    }

    /**
     * Converts milliseconds into a count of detector frames, taken as 20 ms each, with integer
     * division: 1000 ms gives a gate of 50 frames, and 30 ms gives 1.
     */
    public void setMaxStallTime(int milliSeconds) {
        int frameTime = 20;
        if (frameTime <= 1) {
            frameTime = 1;
        }
        int gate = milliSeconds / frameTime;
        this.mVoiceActDetector.setMuteGate(gate);
    }

    /**
     * Used only by stop() as the threshold for the detector's recorded time.
     */
    public void setMinimalSpeechLength(int minimalSpeechLength) {
        this.mMinimalSpeechLength = minimalSpeechLength;
    }

    public void setMinMuteValue(int minMuteValue) {
        // The call is skipped after release() has nulled the detector; the value is passed through
        // as the detector's parameter 2.
        if (null != mVoiceActDetector) {
            mVoiceActDetector.setVADParam(2, minMuteValue);
        }
    }

    public void setConnectorEnabled(boolean asrEnabled) {
        // It is read separately by onRecorderReady, onRecorderStop, onVoiceDetected and
        // onRealRecogizeEnd, so changing it during a session makes those steps take different
        // branches.
        this.mIsConnectorEnabled = asrEnabled;
    }

    public boolean isConnectorEnabled() {
        return mIsConnectorEnabled;
    }

    /**
     * 获取tts结果
     * @param text
     */
    public void getTTSResult(final String text,final String context) {
        // 请检查访问权限是否为 : android.permission.INTERNET
        if (TextUtils.isEmpty(mHost)) {
            return;
        }
        // Sends the text for speech synthesis; the reply arrives as one text message, which goes
        // to onTTSResult.
        try {
            URI mWebSocketUri;
            // The same rule appears in every request method: the plain URL when
            // Config.DAILY_SERVER is set, otherwise the TLS one.
            if (Config.DAILY_SERVER) {
                mWebSocketUri = new URI(URL);
            } else {
                mWebSocketUri = new URI(URL_TLS);
            }
            // Each request keeps its own client, so a reply or error of an earlier request acts on
            // that request's connection and not on a newer one.
            final WebSocketClient[] client = new WebSocketClient[1];
            // The listener has to exist before the client it belongs to, so it reaches its own
            // client through the one-element array filled in this same statement. mWebSocketClient
            // only remembers the latest request.
            mWebSocketClient = client[0] = new WebSocketClient(mWebSocketUri, new WebSocketClient.Listener() {
                @Override
                public void onConnect() {
                    // A single clock reading gives both values: with millis 5250, time is 5
                    // (seconds) and nonce is 5250.
                    long millis = System.currentTimeMillis();
                    JSONObject object = new JSONObject();
                    // The signature is the MD5 of this exact string. The app secret and the token
                    // enter only the hash and are not put in the JSON, so the field order and
                    // values here must stay in step with the fields sent below.
                    String signString = "version=" + Config.VERSION_2_0 + "&app_key=" + mAppKeys[mUseAppKeyIdx]
                            + "&app_secret=" + mAppSecs[mUseAppSecIdx] + "&uuid=" + mUuid + "&time=" + millis / 1000
                            + "&nonce=" + millis + "&gw_command=getTts&token=" + mToken;
                    try {
                        object.put("version", Config.VERSION_2_0).put("app_key", mAppKeys[mUseAppKeyIdx])
                                .put("uuid", mUuid).put("time", millis / 1000).put("nonce", millis)
                                .put("sign", HttpUtils.getMD5(signString))
                                .put("gw_service", "getTts?text=" + text).put("context", context);
                        // Sending from onConnect means the request goes out only after the
                        // WebSocket handshake has finished.
                        client[0].send(object.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onMessage(String message) {
                    // The first text message is taken as the whole answer. It is forwarded only if
                    // a RecEventListener exists, and the connection is then closed either way.
                    if (mRecEventListener != null) {
                        mRecEventListener.onTTSResult(message);
                    }
                    client[0].disconnect();
                }

                @Override
                public void onMessage(byte[] data) {

                }

                @Override
                public void onDisconnect(int code, String reason) {
                }

                @Override
                public void onError(Exception error) {
                    // An error only closes the connection; no listener is told, so a caller sees
                    // no reply at all when the request fails.
                    if (client[0].isConnected()) {
                        client[0].disconnect();
                    }
                }
            }, null);

            // connect() starts the handshake that leads to onConnect. A URI error or a connect
            // error is printed and swallowed, so the method gives no failure signal.
            client[0].connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取设备激活信息
     * @param appKey
     * @param appSecret
     */
    public void getBindInfo(final String uuid, final String appKey, final String appSecret) {
        // 请检查访问权限是否为 : android.permission.INTERNET
        if (TextUtils.isEmpty(mHost)) {
            // Unlike the other requests, this one signs with the uuid and the key pair passed in,
            // not the configured ones, and uses version 1.0 with no token.
            return;
        }
        try {
            URI mWebSocketUri;
            if (Config.DAILY_SERVER) {
                mWebSocketUri = new URI(URL);
            } else {
                mWebSocketUri = new URI(URL_TLS);
            }
            final WebSocketClient[] client = new WebSocketClient[1];
            mWebSocketClient = client[0] = new WebSocketClient(mWebSocketUri, new WebSocketClient.Listener() {
                @Override
                public void onConnect() {
                    long millis = System.currentTimeMillis();
                    JSONObject object = new JSONObject();
                    // The token is not part of this signature, while the version 2.0 requests
                    // include it.
                    String signString = "version=" + Config.VERSION_1_0 + "&app_key=" + appKey
                            + "&app_secret=" + appSecret + "&uuid=" + uuid
                            + "&time=" + millis / 1000 + "&nonce=" + millis + "&gw_command=getBindInfo";
                    try {
                        object.put("version", Config.VERSION_1_0).put("app_key", appKey).put("uuid", uuid)
                                .put("time", millis / 1000).put("nonce", millis).put("sign", HttpUtils.getMD5(signString))
                                .put("gw_service", "getBindInfo?uuid=" + uuid)
                                .put("context", "");
                        client[0].send(object.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMessage(String message) {
                    if (mRecEventListener != null) {
                        // The bind reply goes to onBindInfo and then the connection closes, the
                        // same pattern as the other requests.
                        mRecEventListener.onBindInfo(message);
                    }
                    client[0].disconnect();
                }

                @Override
                public void onMessage(byte[] data) {
                }

                @Override
                public void onDisconnect(int code, String reason) {
                }

                @Override
                public void onError(Exception error) {
                    if (client[0].isConnected()) {
                        client[0].disconnect();
                    }
                }
            }, null);

            client[0].connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void getBindInfo(String uuid) {
        // Indexing the static arrays happens here, outside the request method's try, so an index
        // that is out of range, as with the default empty arrays, throws to the caller.
        getBindInfo(uuid, mAppKeys[mUseAppKeyIdx], mAppSecs[mUseAppSecIdx]);
    }

    /**
     * 获取音乐信息
     * @param itemId
     */
    public void requestSong(final int playType, final int channelId, final int itemId, final int id) {
        // This request does not check mHost, so it connects to whatever URL the statics hold at
        // the time of the call.
        try {
            URI mWebSocketUri;
            if (Config.DAILY_SERVER) {
                mWebSocketUri = new URI(URL);
            } else {
                mWebSocketUri = new URI(URL_TLS);
            }
            final WebSocketClient[] client = new WebSocketClient[1];
            mWebSocketClient = client[0] = new WebSocketClient(mWebSocketUri, new WebSocketClient.Listener() {
                @Override
                public void onConnect() {
                    long millis = System.currentTimeMillis();
                    JSONObject object = new JSONObject();
                    // Signed as getPlayMeta under version 1.0 with the configured key pair and no
                    // token.
                    String signString = "version=" + Config.VERSION_1_0 + "&app_key="
                            + mAppKeys[mUseAppKeyIdx] + "&app_secret=" + mAppSecs[mUseAppSecIdx]
                            + "&uuid=" + mUuid + "&time=" + millis/1000 + "&nonce=" + millis
                            + "&gw_command=getPlayMeta";
                    try {
                        object.put("version", "1.0").put("app_key", mAppKeys[mUseAppKeyIdx])
                            .put("uuid", mUuid).put("time", millis/1000).put("nonce", millis)
                            .put("sign", HttpUtils.getMD5(signString))
                            .put("gw_service", "getPlayMeta?needTTS=true&needErrorTTS=true&uuid=" + mUuid + "&channelId=" + channelId + "&itemId=" + itemId + "&playType=" + playType + "&id=" + id)
                            .put("context", "");
                        client[0].send(object.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMessage(String message) {
                    if (mRecEventListener != null) {
                        // The reply goes to onMusicInfo, the same callback getMusicDetail uses, so
                        // the listener cannot tell the two requests apart by callback.
                        mRecEventListener.onMusicInfo(message);
                    }
                    client[0].disconnect();
                }

                @Override
                public void onMessage(byte[] data) {
                }

                @Override
                public void onDisconnect(int code, String reason) {
                }

                @Override
                public void onError(Exception error) {
                    if (client[0].isConnected()) {
                        client[0].disconnect();
                    }
                }
            }, null);
            client[0].connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据pid获取详情
     *
     */
    public void getMusicDetail(final String pid) {
        // 请检查访问权限是否为 : android.permission.INTERNET
        if (TextUtils.isEmpty(mHost)) {
            // Makes the same getPlayMeta request as requestSong, with fixed values in place of its
            // parameters.
            return;
        }
        try {
            URI mWebSocketUri;
            if (Config.DAILY_SERVER) {
                mWebSocketUri = new URI(URL);
            } else {
                mWebSocketUri = new URI(URL_TLS);
            }
            final WebSocketClient[] client = new WebSocketClient[1];
            mWebSocketClient = client[0] = new WebSocketClient(mWebSocketUri, new WebSocketClient.Listener() {
                @Override
                public void onConnect() {
                    long millis = System.currentTimeMillis();
                    JSONObject object = new JSONObject();
                    String signString = "version=" + Config.VERSION_1_0 + "&app_key=" + mAppKeys[mUseAppKeyIdx]
                            + "&app_secret=" + mAppSecs[mUseAppSecIdx]
                            + "&uuid=" + mUuid
                            + "&time=" + millis/1000 + "&nonce=" + millis
                            + "&gw_command=getPlayMeta";
                    try {
                        object.put("version", Config.VERSION_1_0).put("app_key", mAppKeys[mUseAppKeyIdx])
                        .put("uuid", mUuid).put("time", millis/1000).put("nonce", millis)
                        .put("sign", HttpUtils.getMD5(signString))
                        .put("gw_service", "getPlayMeta?needTTS=true&needErrorTTS=true&uuid=" + mUuid + "&channelId=0&itemId=" + pid + "&playType=6&id=0")
                        .put("context", "");
                        client[0].send(object.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onMessage(String message) {
                    if (mRecEventListener != null) {
                        mRecEventListener.onMusicInfo(message);
                    }
                    client[0].disconnect();
                }

                @Override
                public void onMessage(byte[] data) {
                }
                @Override
                public void onDisconnect(int code, String reason) {
                }

                @Override
                public void onError(Exception error) {
                    if (client[0].isConnected()) {
                        client[0].disconnect();
                    }
                }
            }, null);
            client[0].connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取商品详情
     * @param sequenceId
     */
    public void getProductDetail(final String sequenceId) {
        // 请检查访问权限是否为 : android.permission.INTERNET
        if (TextUtils.isEmpty(mHost)) {
            // Sends a setBuySequence request under version 2.0, signed with the token.
            return;
        }
        try {
            URI mWebSocketUri;
            if (Config.DAILY_SERVER) {
                mWebSocketUri = new URI(URL);
            } else {
                mWebSocketUri = new URI(URL_TLS);
            }
            final WebSocketClient[] client = new WebSocketClient[1];
            mWebSocketClient = client[0] = new WebSocketClient(mWebSocketUri, new WebSocketClient.Listener() {
                @Override
                public void onConnect() {
                    long millis = System.currentTimeMillis();
                    JSONObject object = new JSONObject();
                    String signString = "version=" + Config.VERSION_2_0 + "&app_key=" + mAppKeys[mUseAppKeyIdx]
                            + "&app_secret=" + mAppSecs[mUseAppSecIdx]
                            + "&uuid=" + mUuid
                            + "&time=" + millis/1000 + "&nonce=" + millis
                            + "&gw_command=setBuySequence&token=" + mToken;
                    try {
                        object.put("version", Config.VERSION_2_0).put("app_key", mAppKeys[mUseAppKeyIdx])
                        .put("uuid", mUuid).put("time", millis/1000).put("nonce", millis)
                        .put("sign", HttpUtils.getMD5(signString))
                        .put("gw_service", "setBuySequence?uuid=" + mUuid + "&sequence=" + sequenceId)
                        .put("context", "");
                        client[0].send(object.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onMessage(String message) {
                    if (mRecEventListener != null) {
                        // The reply is forwarded to onProductInfo and the connection then closes.
                        mRecEventListener.onProductInfo(message);
                    }
                    client[0].disconnect();
                }

                @Override
                public void onMessage(byte[] data) {
                }
                @Override
                public void onDisconnect(int code, String reason) {
                }
                @Override
                public void onError(Exception error) {
                    if (client[0].isConnected()) {
                        client[0].disconnect();
                    }
                }
            }, null);
            client[0].connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取识别结果
     * @param asrResult
     */
    public void getResultByAsr(final String asrResult) {
        // 请检查访问权限是否为 : android.permission.INTERNET
        if (TextUtils.isEmpty(mHost)) {
            // Sends recognized text to the nlpService command under version 2.0, signed with the
            // token.
            return;
        }
        try {
            URI mWebSocketUri;
            if (Config.DAILY_SERVER) {
                mWebSocketUri = new URI(URL);
            } else {
                mWebSocketUri = new URI(URL_TLS);
            }
            final WebSocketClient[] client = new WebSocketClient[1];
            mWebSocketClient = client[0] = new WebSocketClient(mWebSocketUri, new WebSocketClient.Listener() {
                @Override
                public void onConnect() {
                    long millis = System.currentTimeMillis();
                    JSONObject object = new JSONObject();
                    String signString = "version=" + Config.VERSION_2_0 + "&app_key=" + mAppKeys[mUseAppKeyIdx]
                            + "&app_secret=" + mAppSecs[mUseAppSecIdx]
                            + "&uuid=" + mUuid
                            + "&time=" + millis/1000 + "&nonce=" + millis
                            + "&gw_command=nlpService&token=" + mToken;
                    try {
                        object.put("version", Config.VERSION_2_0).put("app_key", mAppKeys[mUseAppKeyIdx])
                        .put("uuid", mUuid).put("time", millis/1000).put("nonce", millis)
                        .put("sign", HttpUtils.getMD5(signString))
                        .put("gw_service", "nlpService?text=" + asrResult + "&uuid=" + mUuid + "&appkey=" + mAppKeys[mUseAppKeyIdx])
                        .put("context", "");
                        client[0].send(object.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onMessage(String message) {
                    // The reply is not forwarded to any listener; receiving it only closes the
                    // connection.
                    client[0].disconnect();
                }
                @Override
                public void onMessage(byte[] data) {
                }

                @Override
                public void onDisconnect(int code, String reason) {
                }

                @Override
                public void onError(Exception error) {
                    if (client[0].isConnected()) {
                        client[0].disconnect();
                    }
                }
            }, null);
            client[0].connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查服务，如果有异常可以调用一下
     * 
     */
    public void checkService() {
        // Unlike the check in configure(), this one passes a listener, and its result is posted
        // back on the handler thread to onServiceStatChanged.
        ServiceStatusChecker.check(new ServiceStatusChecker.ServiceStatusListener() {
            @Override
            public void onServiceStatus(final boolean isStreamAvailable, final boolean isRpcAvailable) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecognizeListener != null) {
                            mRecognizeListener.onServiceStatChanged(isStreamAvailable, isRpcAvailable);
                        }
                    }
                });
            }
        }, mContext);
    }

    /**
     * Both constructors set the handler, so a post is dropped only if the field is cleared.
     */
    private void runOnUIThread(Runnable runnable) {
        if (mUIHandler != null) {
            mUIHandler.post(runnable);
        }
    }

    /**
     * 开始识别，保证在主线程中调用此方法
     * 
     * @return true表示成功;fasle表示失败
     */
    public boolean start() {
        // Returns false with no listener callback when the service is unavailable or a session is
        // already running; only the call that wins the compareAndSet goes on.
        if (!isSerivceAvailable()) {
            JoyPrint.e(TAG, "Start failed: service unavailable");
            return false;
        }
        if (mIsStarted.compareAndSet(false, true)) {
            mIsCancelled = false;
            // The detector and the buffer are reset before the recorder starts, so no state or
            // frames from the last session reach the new one.
            mVoiceActDetector.reset();
            mEncodedVoiceBytes.reset();

            mVoiceRecorder.start();
            JoyPrint.d(TAG, "engine Started");
            return true;
        } else {
            JoyPrint.e(TAG, "Start failed: already started");
            return false;
        }
    }

    /**
     * 用户停止录音，停止录音，开始识别，保证在主线程中调用此方法
     */
    public void stop() {
        // Only the recorder is stopped here; mIsStarted stays true, so the connector can still
        // deliver a final result through onRecognizeResult, which is what ends the session. When
        // onRecognizeResult calls this after clearing the flag, the else branch runs and still
        // stops the recorder.
        JoyPrint.e(TAG, "stop is called");
        if (mIsStarted.get()) {

            if (mVoiceActDetector.getRecordTime() < mMinimalSpeechLength) {
                mVoiceRecorder.immediateStop();
            } else {
                mVoiceRecorder.immediateStop();
            }
        } else {
            if (null != mVoiceRecorder) {
                mVoiceRecorder.immediateStop();
            }
        }
    }

    /**
     * Ends the session without waiting for a result: the recorder stops, the flag is cleared, any
     * pending socket connection is dropped and the connector is closed. Later results are then
     * ignored, and no listener callback is made.
     */
    public void stopRec() {
        if (mIsStarted.get()) {
            JoyPrint.e(TAG, "stopRec is called");
            mVoiceRecorder.immediateStop();
            mIsStarted.compareAndSet(true, false);
            mIsNeedConnectSocket = false;

            if (null != mConnector) {
                mConnector.close();
            }
        } else {
            JoyPrint.e(TAG, "stop: the mrecognizer isn't started");
        }
    }

    /**
     * Called only from finalize; any error from closing the detector is ignored.
     */
    private void close() {
        JoyPrint.e(TAG, "close is called");
        if (mVoiceActDetector != null) {
            try {
                mVoiceActDetector.close();
            } catch (Throwable ignored) {
            }
        }
    }

    public boolean isStarted() {
        return mIsStarted.get();
    }

    /**
     * 取消识别，保证在主线程中调用此方法
     */
    public void cancel() {
        // The flag is cleared and mIsCancelled set at once on the caller's thread, so a result
        // that arrives afterwards is dropped. USER_CANCEL and the end-of-recognition steps,
        // including connector shutdown, run later on the handler thread.
        JoyPrint.e(TAG, "cancel is called mUIHandler " + mUIHandler);
        if (mIsStarted.get()) {
            mVoiceRecorder.immediateStop();
            if (mUIHandler != null) {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        JoyPrint.d(TAG, "cancel mRecognizeListener " + mRecognizeListener);
                        if (mRecognizeListener != null) {
                            mRecognizeListener.onRecognizingResult(ErrorCode.USER_CANCEL, null);
                        }
                        onRealRecogizeEnd();
                        JoyPrint.e(TAG, "cancel: engine end");
                    }
                });
            }
            JoyPrint.e(TAG, "cancel: come");
            mIsStarted.compareAndSet(true, false);
            JoyPrint.e(TAG, "cancel: come1");
            mIsCancelled = true;
        } else {
            JoyPrint.e(TAG, "cancel: the mrecognizer isn't started");
        }

    }

    /**
     * Arms mIsNeedConnectSocket so that the first encoded frame opens the connector's socket;
     * returning true lets recording go on.
     */
    @Override
    public boolean onRecorderStart() {
        mIsNeedConnectSocket = true;
        runOnUIThread(new Runnable() {

            @Override
            public void run() {
                if (mStageListener != null) {
                    mStageListener.onStartRecording(MRecognizer.this);
                }
                JoyPrint.d(TAG, "onRecorderStart");
            }
        });
        return true;
    }

    @Override
    public boolean onRecorderReady() {
        // The recorder receives the connector's startup result, so a failed startup is reported
        // back to it; with the connector disabled, readiness is always true.
        boolean isReady = false;
        if (isConnectorEnabled()) {
            JoyPrint.d(TAG, "onRecorderReady: start connector");
            isReady = mConnector.startup();
        } else {
            JoyPrint.d(TAG, "onRecorderReady: connector already started");
            isReady = true;
        }
        return isReady;
    }

    @Override
    public void onRecorderStop() {
        // Clearing the flag first means a frame that arrives late cannot open a socket after
        // recording has stopped.
        mIsNeedConnectSocket = false;
        if (isConnectorEnabled()) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (mStageListener != null) {
                        mStageListener.onStopRecording(MRecognizer.this);
                    }
                }
            });
            JoyPrint.d(TAG, "onRecorderStop: close connector");
            mConnector.close();
        } else {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (mStageListener != null) {
                        // toByteArray runs inside the posted runnable, so it copies the buffer as
                        // it is when the handler runs, not when the recorder stopped.
                        mStageListener.onStopRecording(mEncodedVoiceBytes.toByteArray());
                    }
                }
            });

            JoyPrint.d(TAG, "onRecorderStop: connector is not opened");
            // feed data for test
            onRecognizeStart();
            onRecognizeEnd();
        }
    }

    @Override
    public void onRecorded(final short[] wave) {
        // Samples are ignored unless a session is running. The detector is updated first so that
        // the volume read next reflects this block, then the raw samples go to the stage listener
        // by reference, with length 0 for a null block.
        if (isStarted()) {
            mVoiceActDetector.update(wave);
            onVoiceValue(mVoiceActDetector.getVoiceValue());
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (mStageListener != null) {
                        mStageListener.onVoiceData(wave, wave == null ? 0 : wave.length);
                    }
                }
            });
        }
    }

    @Override
    public void onVoiceValue(final int value) {
        // Throttles volume updates: with an interval of 200 and the last update at 1000, a call at
        // 1150 is dropped and one at 1200 is posted, moving the mark to 1200. The initial 0 lets
        // the first reading through.
        long currentTime = mLastVoiceValueTime;
        long newTime = System.currentTimeMillis();
        if (newTime - currentTime >= mMinVoiceValueInterval) {
            mLastVoiceValueTime = newTime;
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (mStageListener != null) {
                        mStageListener.onVoiceVolume(value);
                    }
                }
            });
        }
    }

    @Override
    public void onRecordedFail(int recorder) {
        // Reports RECORDING_ERROR to the recognize listener on the handler thread; nothing here
        // changes mIsStarted or the connector.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mRecognizeListener != null) {
                    mRecognizeListener.onRecognizingResult(ErrorCode.RECORDING_ERROR, null);
                }
            }
        });
        JoyPrint.d(TAG, "onRecorderFailed");
    }

    @Override
    public void onVoiceStart() {
    }

    @Override
    public void onVoiceEnd() {
        JoyPrint.d(TAG, "onVoiceEnd");
        // The detector's end of voice stops the recorder with stop(), while the user-facing stop,
        // stopRec and cancel all use immediateStop().
        mVoiceRecorder.stop();
    }

    /**
     * Set by onRecorderStart, used up by the first detected frame, and cleared by onRecorderStop
     * and stopRec, so each session opens the socket at most once.
     */
    private boolean mIsNeedConnectSocket = false;

    @Override
    public void onVoiceDetected(final byte[] encodedFrame, final int frameLength) {
        // Frames that arrive after the session has ended are dropped.
        if (isStarted()) {
            if (isConnectorEnabled()) {
                // The first frame is passed to send before connectSocket is called, so the
                // connection only opens once there is voice to send.
                mConnector.send(encodedFrame, frameLength);
                if (this.mIsNeedConnectSocket) { // 第一次发送时建立socket连接
                    this.mIsNeedConnectSocket = false;
                    mConnector.connectSocket();
                }
            } else {
                // for test
                mEncodedVoiceBytes.write(encodedFrame, 0, frameLength);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mStageListener != null) {
                            mStageListener.onVoiceDetected(encodedFrame, frameLength);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onRecognizeResult(final RecognizeListener.RecognizedResult result, final int flag, final String msg) {
        JoyPrint.d(TAG, "onRecognizeResult come: parsing flag : " + flag);
        // Results are dropped after cancel(), or once the session has ended, so a listener gets at
        // most one final outcome per session.
        if (!mIsCancelled && mIsStarted.get()) {
            // A null result or a finish value of "1" ends the session. The flag is cleared first,
            // so the stop() call that follows only stops the recorder, and then the
            // end-of-recognition steps run. Any other finish value is a partial result, and the
            // session goes on.
            if (result == null || "1".equals(result.finish)) {
                mIsStarted.compareAndSet(true, false);
                stop();
                onRealRecogizeEnd();
            }
            JoyPrint.d(TAG, "onRecognizeResult 22: parsing flag : " + flag);
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    JoyPrint.d(TAG, "onRecognizeResult: parsing result : " + result);
                    if (null != result) {
                        JoyPrint.d(TAG, "onRecognizeResult: parsing result.result : " + result.result);
                    }
                    // A result that carries text is reported as SUCCESS, partial or final.
                    // Otherwise the flag is mapped, so a null result with flag -4 gives
                    // RECORDING_ERROR (2).
                    if (result != null && result.result != null) {
                        JoyPrint.d(TAG, "onRecognizeResult SUCCESS 1");
                        if (mRecognizeListener != null) {
                            mRecognizeListener.onRecognizingResult(ErrorCode.SUCCESS, result);
                        }
                    } else if (mRecognizeListener != null) {
                        JoyPrint.d(TAG, "onRecognizeResult getErrorCode 1");
                        if (mRecognizeListener != null) {
                            mRecognizeListener.onRecognizingResult(ErrorCode.getErrorCode(flag), result);
                        }
                    }
                }
            });
        }
        JoyPrint.d(TAG, "onRecognizeResult parsed");
    }

    @Override
    public void onRecognizeStart() {
        JoyPrint.d(TAG, "onRecognizeStart");
        // Tells the stage listener that recognition has begun; both the connector and the
        // disabled-connector path in onRecorderStop call this.
        runOnUIThread(new Runnable() {

            @Override
            public void run() {
                if (mStageListener != null) {
                    mStageListener.onStartRecognizing(MRecognizer.this);
                }
            }
        });
    }

    @Override
    public void onRecognizeEnd() {
        // Only logs; the listener sees the end of a session through onRealRecogizeEnd, not here.
        JoyPrint.e(TAG, "onRecognizeEnd ");
    }

    private void onRealRecogizeEnd() {
        JoyPrint.d(TAG, "onRealRecogizeEnd");
        // Called from onRecognizeResult on the result's thread and from cancel() on the handler
        // thread. In both cases the stage listener is notified through the handler, and the
        // connector is shut down only when it is enabled.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mStageListener != null) {
                    mStageListener.onStopRecognizing(MRecognizer.this);
                }
            }
        });

        if (isConnectorEnabled()) {
            mConnector.shutdown();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // close() checks for a null detector, so finalizing an instance that was already released
        // does not throw there.
        close();
    }
}
