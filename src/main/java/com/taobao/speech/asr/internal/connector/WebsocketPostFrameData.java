/*
 * Streams buffered audio to a speech gateway over a WebSocket and turns its JSON replies into
 * recognition results. connect stores the caller's ByteArrayOutputStream and builds a fresh
 * client. When the socket opens, the listener sends a signed JSON header. The first reply the
 * parser marks as succeeded sets mIsAvailable and starts a sender thread, which sends the buffer
 * as length-prefixed binary frames and, after sendTerminator raises a flag, flushes the rest and
 * sends a zero-length frame. Errors and disconnects from the current client clear the flags, call
 * onEnd and drop the client, which ends the sender loop.
 */
package com.taobao.speech.asr.internal.connector;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.taobao.speech.asr.RecParams;
import com.taobao.speech.asr.RecognizeListener;
import com.taobao.speech.asr.RecognizerManager;
import com.taobao.speech.asr.internal.common.Config;
import com.taobao.speech.asr.internal.common.PhoneInfo;
import com.taobao.speech.asr.internal.connector.websockets.WebSocketClient;
import com.taobao.speech.asr.internal.utils.HttpUtils;
import com.taobao.speech.asr.internal.utils.JoyPrint;
import com.taobao.speech.asr.internal.utils.NetCheck;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

public class WebsocketPostFrameData extends AbstractPostFrameData {

    /**
     * Set by both constructors; isMobileNet asks its ConnectivityManager for the active network.
     */
    private Context mContext;
    /**
     * Static, so setHost rewrites the endpoint for every instance; generateWebSocketClient picks
     * URL when Config.DAILY_SERVER is set and URL_TLS otherwise.
     */
    private static String URL = "ws://speech-gateway.example";
    private static String URL_TLS = "wss://speech-gateway.example";

    private static final String TAG = "WebSocket";
    /**
     * The buffer handed in by connect. The sender thread reads, sends and resets it while holding
     * its monitor, so for any other code that locks it those three steps happen as one.
     */
    private ByteArrayOutputStream mPostStream;
    private WebSocketClient mWebSocketClient;
    /**
     * Started at most once per session by processMessage on the first succeeded reply; it runs
     * until isConnect returns false, then disconnects.
     */
    private Runnable mSendDataRun = new Runnable() {
        @Override
        public void run() {
            // Per-session flags start cleared so a previous session's state cannot suppress this
            // session's failure report.
            mHasResult = false;
            boolean hasSend = false;
            int nLength = 0;
            mIsSendData = false;
            JoyPrint.e("sender", "mIsAvailable : " + mIsAvailable);
            while (isConnect()) {
                // The thread pauses only when the last check found too little data, so a backlog
                // drains without waiting; nLength starts at 0, so the first pass always sleeps 300
                // ms.
                if (nLength < mMinPostSize) {
                    threadSleep(300);
                }
                // An error or disconnect callback may have cleared mIsAvailable during the sleep.
                if (!isConnect()) {
                    break;
                }
                synchronized (mPostStream) {
                    nLength = mPostStream.size();
                    // The test is strictly greater: with mMinPostSize 2000, a buffer of exactly
                    // 2000 bytes waits for the next pass.
                    if (nLength > mMinPostSize) {
                        hasSend = true;
                        mIsSendData = true;
                        postData(mPostStream);
                        mPostStream.reset();
                    }
                }
                // compareAndSet consumes the flag, so one sendTerminator call yields one
                // terminator. The remaining bytes, even below mMinPostSize, are flushed first so
                // the zero-length frame follows all audio; postData sends nothing for an empty
                // buffer.
                if (mShouldSendTerminator.compareAndSet(true, false)) {
                    synchronized (mPostStream) {
                        nLength = mPostStream.size();
                        hasSend = true;
                        postData(mPostStream);
                        mPostStream.reset();
                    }
                    // Sends four zero bytes, a length prefix of 0 with no payload.
                    postTerminator();
                    JoyPrint.e("sender", "post Terminator");
                }
            }
            JoyPrint.e("sender", "mHasResult ："+mHasResult + " hasSend: "+hasSend);
            // A session that neither got a result nor sent a frame reports a failure code through
            // onNetResult instead of ending silently.
            if(!mHasResult && !hasSend){
                if(mIsSendData){
                    mIsSendData = false;
                    onNetResult(null, -4, "");
                }else{
                    onNetResult(null, -1, "");
                }
            }
            // disconnect clears mIsNegotiating, mIsAvailable and mHasResult even when the socket
            // is already closed.
            disconnect();

        }

        // An interrupt only cuts the pause short; the loop keeps running until isConnect returns
        // false.
        private void threadSleep(int nTimer) {
            try {
                Thread.sleep(nTimer);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return;
        }
    };

    /**
     * True from the start of a connect until a reply, error or disconnect arrives. doConnect
     * checks it so it does not start a second connect or header on the same client. Volatile
     * because the caller, the socket callbacks and the sender thread all read it.
     */
    private volatile boolean mIsNegotiating = false;
    /**
     * Set by a succeeded reply; cleared by a failed reply, an error, a disconnect, disconnect()
     * and isAvailable when the client is gone.
     */
    private volatile boolean mIsAvailable = false;
    /**
     * Set by sendTerminator and consumed by the sender thread; doConnect resets it so a stale
     * request cannot end a new session.
     */
    private AtomicBoolean mShouldSendTerminator = new AtomicBoolean(false);

    /**
     * The buffer must exceed this many bytes before a mid-stream frame is sent; isBeginPost uses
     * the same test.
     */
    private int mMinPostSize = 2000;
    /**
     * Static: once an error carries an HTTP 302, isMobileNet in every instance treats every
     * non-WiFi network as mobile.
     */
    private static boolean sUseTlsInMobile = false;
    private PhoneInfo mPhoneInfo = PhoneInfo.getInstance();
    private String mAppId = "";
    private volatile boolean mHasResult = false;
    /**
     * Set when the sender thread posts a full-size frame; the failure paths report -4 instead of
     * -1 when it is set.
     */
    private boolean mIsSendData = false;

    public WebsocketPostFrameData(Context ctx, String nlpString, String appkey, String appSecret,
                                  String uuid, String token, String contextStr, int type) {
        super(ctx, nlpString, appkey, appSecret, uuid, token, contextStr, type);
        mContext = ctx;
    }

    public WebsocketPostFrameData(String nlpString, String appkey, String appSecret,
                                  RecParams recParams) {
        super(nlpString, appkey, appSecret, recParams);
        mContext = recParams.mContext;

    }

    @Override
    public void setContextStr(String contextStr) {
        mContextStr = contextStr;
    }

    @Override
    public void setMinPostSize(Integer minSize) {
        mMinPostSize = minSize;
    }

    @Override
    public void setReadTimeout(Integer readTimeout) {

    }

    @Override
    public void setProtocol(String _logVersion, String _asr_section_begin,
                            String _asr_section_end, String _csrTimeout, String _siteCode) {

    }

    @Override
    public String getPhoneInfoString() {
        // Builds a query string from the PhoneInfo values exactly as they are returned.
        return "cs=" + mPhoneInfo.getIMEI() + "&ct=Android" + "&cov=" + mPhoneInfo.osVersion
                + "&cv=" + mPhoneInfo.appVersion + "&un=" + mPhoneInfo.getUserInfo();
    }

    @Override
    public void setHost(String host) {
        URL = "ws://" + host;
        URL_TLS = "wss://" + host;
    }

    @Override
    public void setPort(int port) {
    }

    @Override
    public void setPath(String path) {

    }

    @Override
    public void updateHostList(String urlList) {

    }

    @Override
    public void setMtype(String _mType) {

    }

    @Override
    public void setCustomParam(String customParam) {

    }

    @Override
    public void setAppID(String _appID) {
        mAppId = _appID;
    }

    @Override
    public void addPostDataOver() {

    }

    @Override
    public boolean isBeginPost() {
        // Requires connect to have set mPostStream first.
        return mPostStream.size() > mMinPostSize;
    }

    @Override
    public boolean transText(ByteArrayOutputStream recordStream) {
        JoyPrint.e(TAG, "transText");
        return false;
    }

    @Override
    public boolean threadTransText(ByteArrayOutputStream recordStream) {
        JoyPrint.e(TAG, "transText thread");
        return false;
    }

    @Override
    public boolean connect(ByteArrayOutputStream postStream, boolean first) {
        // Locks the same monitor as getWebSocketClient and the callbacks that clear
        // mWebSocketClient.
        synchronized (this) {
            mPostStream = postStream;
        }

        if (NetCheck.isNetActive()) {
            doConnect();
        } else {
            doConnect();
        }
        // Returns true whatever happens; the real outcome arrives later through the listener
        // callbacks and onNetResult.
        return true;
    }

    @Override
    public void disconnect() {
        try {
            if (mWebSocketClient != null) {
                if (mWebSocketClient.isConnected()) {
                    mWebSocketClient.disconnect();
                }
            }
            JoyPrint.e(TAG, "disconnect mHasResult : "+mHasResult 
            +" mIsNegotiating: "
            +mIsNegotiating+" mHasResult: "+mHasResult);
            
        } catch (Exception e) {
            JoyPrint.e(TAG, "disconnect e : "+e.toString());
        } finally {
            // The flags are cleared even if closing the socket throws; mWebSocketClient itself is
            // left in place.
            mIsNegotiating = false;
            mIsAvailable = false;
            mHasResult = false;
        }
    }

    @Override
    public void resetCooks() {

    }

    @Override
    public boolean isConnect() {
        return isAvailable();
    }

    /**
     * Returns true when there is no context, no ConnectivityManager or no active network, and
     * false on WiFi. On cellular it returns false unless sUseTlsInMobile is set or the subtype is
     * EDGE, GPRS or CDMA; e.g. LTE with the flag unset gives false.
     */
    private boolean isMobileNet() {
        boolean bIsMobileNet = true;
        if (mContext != null) {
            ConnectivityManager conManager = (ConnectivityManager)
                    mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conManager != null) {
                NetworkInfo netInfo = conManager.getActiveNetworkInfo();
                if (netInfo != null) {
                    int nType = netInfo.getType();

                    if (nType == ConnectivityManager.TYPE_WIFI) {
                        bIsMobileNet = false;
                    } else {
                        if (!sUseTlsInMobile
                                && netInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_EDGE
                                && netInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_GPRS
                                && netInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_CDMA) {
                            bIsMobileNet = false;
                        }

                    }
                }

            }
        }
        return bIsMobileNet;
    }

    /**
     * Clears mIsAvailable when the client is missing or closed, so the sender loop stops even if
     * no callback cleared the flag.
     */
    private boolean isAvailable() {
        if (mWebSocketClient == null || (mWebSocketClient != null && !mWebSocketClient.isConnected())) {
            mIsAvailable = false;
        }
        return mIsAvailable;
    }

    /**
     * Always replaces the client: any old one is disconnected, which clears the flags, and a new
     * one is built. A fresh client is not yet connected, so the usual path starts connect and the
     * header follows from onConnect. Returns true only when the client is already connected and
     * available.
     */
    private boolean doConnect() {
        boolean ret = false;

        if (mWebSocketClient != null) {
            JoyPrint.e(TAG, "generateWebSocketClient");
            // Clearing mIsNegotiating here lets the new client's connect proceed.
            disconnect();
        }
        mWebSocketClient = generateWebSocketClient();
        mShouldSendTerminator.set(false);
        if (mWebSocketClient != null) {
            if (!mWebSocketClient.isConnected()) {
                if (!mIsNegotiating) {
                    mIsNegotiating = true;
                    mWebSocketClient.connect();
                }
            } else { //connected
                if (!mIsAvailable) { //but unavail
                    if (!mIsNegotiating) {
                        mIsNegotiating = true;
                        JoyPrint.e(TAG, "doConnect");
                        sendHeaderInfo(mWebSocketClient);
                    }

                } else {
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Synchronized so reads see the null written under the same monitor by the error and
     * disconnect callbacks.
     */
    private synchronized WebSocketClient getWebSocketClient() {
        return mWebSocketClient;
    }

    /**
     * The parameter shadows the field, so the null check before sending tests the client that was
     * passed in. mType chooses the header: 102 and 103 sign with the app secret and the asr token,
     * 103 adds screen fields, 104 signs with the open token, and any other type signs with mToken.
     */
    private void sendHeaderInfo(WebSocketClient mWebSocketClient) {
        JoyPrint.e(TAG, "sendHeaderInfo");
        JSONObject header = new JSONObject();
        try {
            // Values from RecognizerManager override the fields only when non-empty; the fields
            // keep the override for later headers.
            if (!TextUtils.isEmpty(RecognizerManager.getInstance().getToken())) {
                mToken = RecognizerManager.getInstance().getToken();
            }
            if (!TextUtils.isEmpty(RecognizerManager.getInstance().getContent())) {
                mContextStr = RecognizerManager.getInstance().getContent();
            }
            JoyPrint.e(TAG, "sendHeaderInfo mUuid: "+mUuid);
            // time/1000 is sent as time and the full millisecond value as nonce; e.g. 5123 gives
            // time 5 and nonce 5123, in both the digest and the header.
            long time = System.currentTimeMillis();

            String cloudVad = "true";
            if (RecognizerManager.getInstance().isCloseVad()) {
                cloudVad = "false";
            } else {
                cloudVad = "true";
            }
            // The sign is HttpUtils.getMD5 of a key=value string built from the same version, time
            // and nonce as the header; for 102 and 103 the app secret appears only in the digest,
            // never in the header.
            if (102 == mType) {
                String to_digest = "version=" + Config.VERSION_3_0 + "&app_key=" + mAppKey + "&app_secret="
                        + mAppSec + "&uuid=" + mUuid + "&format=opus" + "&time="
                        + time / 1000 + "&nonce=" + time + "&asr_token=" + mToken;
                header.put("version", Config.VERSION_3_0).put("app_key", TextUtils.isEmpty(mAppKey) ? "" : mAppKey)
                        .put("uuid", mUuid).put("context", mContextStr).put("time", time / 1000)
                        .put("audio", "opus").put("nonce", time)
                        .put("sign", HttpUtils.getMD5(to_digest)).put("ctrl_dev", "true").put("cloud_vad", cloudVad).put("streaming", "true");
            } else if (103 == mType) {
                String to_digest = "version=" + Config.VERSION_3_1 + "&app_key=" + mAppKey + "&app_secret="
                        + mAppSec + "&uuid=" + mUuid + "&format=opus" + "&time="
                        + time / 1000 + "&nonce=" + time + "&asr_token=" + mToken;
                header.put("version", Config.VERSION_3_1).put("app_key", TextUtils.isEmpty(mAppKey) ? "" : mAppKey)
                        .put("uuid", mUuid).put("context", mContextStr).put("time", time / 1000)
                        .put("audio", "opus").put("nonce", time)
                        .put("sign", HttpUtils.getMD5(to_digest)).put("ctrl_dev", "true").put("cloud_vad", cloudVad).put("streaming", "true");
                // Screen fields are added only for type 103 and only when ScreenParams exist;
                // screen_open is turned into a string by concatenation.
                if (RecognizerManager.getInstance().getScreenParams() != null) {
                    header.put("screen_open", "" + RecognizerManager.getInstance().getScreenParams().mScreenOpen)
                            .put("systemInfo", RecognizerManager.getInstance().getScreenParams().mSystemInfo)
                            .put("sceneInfo", RecognizerManager.getInstance().getScreenParams().mSceneInfo)
                            .put("packageInfo", RecognizerManager.getInstance().getScreenParams().mPackageInfo)
                            .put("memory", RecognizerManager.getInstance().getScreenParams().mMemory)
                            .put("clientVersion", RecognizerManager.getInstance().getScreenParams().mClientVersion)
                            .put("localeInfo", RecognizerManager.getInstance().getScreenParams().mLocaleInfo);
                }
            } else if (104 == mType){
                String to_digest = "version=" + Config.VERSION_3_0 + "&app_key=" + mAppKey
                        + "&token=" + mRecParams.mOpenToken + "&"
                        + "format=opus" + "&time="
                        + time / 1000 + "&nonce=" + time;
                header.put("version", Config.VERSION_3_0)
                        .put("app_key", TextUtils.isEmpty(mAppKey) ? "" : mAppKey)
                        .put("uuid", mUuid).put("context", mContextStr)
                        .put("time", time / 1000).put("audio", "opus")
                        .put("nonce", time).put("sign", HttpUtils.getMD5(to_digest))
                        .put("ctrl_dev", "true")
                        .put("cloud_vad", cloudVad)
                        .put("token", mToken)
                        .put("open_sdk_key",mRecParams.mOpenAppKey)
                        .put("open_sdk_token",mRecParams.mOpenToken);
            } else {
                String to_digest = "version=" + Config.VERSION_3_0 + "&app_key=" + mAppKey
                        + "&token=" + mToken + "&"
                        + "format=opus" + "&time="
                        + time / 1000 + "&nonce=" + time;
                header.put("version", Config.VERSION_3_0).put("app_key", TextUtils.isEmpty(mAppKey) ? "" : mAppKey)
                        .put("uuid", mUuid).put("context", mContextStr)
                        .put("time", time / 1000).put("audio", "opus")
                        .put("nonce", time).put("sign", HttpUtils.getMD5(to_digest))
                        .put("ctrl_dev", "true").put("cloud_vad", cloudVad).put("token", mToken);
            }


        } catch (JSONException e) {
            // When building the header fails, nothing is sent.
            return;
        }

        if (mWebSocketClient == null) {
            return;
        }
        // The header goes as a text frame; audio goes as binary frames from postData.
        mWebSocketClient.send(header.toString());
    }

    /**
     * Big-endian: 2500 (0x9C4) becomes bytes 0x00 0x00 0x09 0xC4.
     */
    public static byte[] int2byteArray(int i) {
        byte[] result = new byte[]{
                (byte) (i >>> 24),
                (byte) (i >>> 16),
                (byte) (i >>> 8),
                (byte) (i)};
        return result;
    }

    /**
     * Copies all of bt1 and the first n bytes of bt2; n larger than bt2.length makes arraycopy
     * throw IndexOutOfBoundsException.
     */
    public static byte[] byteMerger(byte[] bt1, byte[] bt2, int n) {
        byte[] bt3 = new byte[bt1.length + n];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, n);
        return bt3;
    }

    /**
     * A frame is a 4-byte length followed by the bytes, so 2500 buffered bytes go out as a
     * 2504-byte message. Nothing is sent while mIsAvailable is false or the buffer is empty.
     */
    public void postData(ByteArrayOutputStream mData) {
        JoyPrint.e(TAG, "posting data");
        if (mIsAvailable) {
            JoyPrint.e(TAG, "ok, posting data, length " + mData.size());
            byte[] tmp = null;
            synchronized (mData) {
                // Size and contents are taken under the same lock so the prefix matches the copied
                // bytes.
                tmp = byteMerger(int2byteArray(mData.size()), mData.toByteArray(), mData.size());
            }
            if (mData.size() > 0 && getWebSocketClient() != null) {
                getWebSocketClient().send(tmp);
            }
        }
    }

    /**
     * Needs only a client, not mIsAvailable.
     */
    public void postTerminator() {
        if (getWebSocketClient() != null) {
            getWebSocketClient().send(int2byteArray(0));
        }
    }

    /**
     * If the connection is neither available nor negotiating, no sender thread will consume the
     * flag, so failure and onEnd are reported at once; otherwise the sender thread flushes and
     * sends the terminator.
     */
    @Override
    public void sendTerminator() {
        mShouldSendTerminator.set(true);
        if (!mIsAvailable && !mIsNegotiating) {
            JoyPrint.e(TAG, "web isn't available");
            if(mIsSendData){
                mIsSendData = false;
                onNetResult(null, -4, "");
            }else{
                onNetResult(null, -1, "");
            }
            onEnd();
        } else {
            JoyPrint.d(TAG, "web is available");
        }
    }

    /**
     * An empty message yields no result and counts as a failure. A succeeded reply marks the
     * connection available and forwards any recognition result. A failed reply clears
     * mIsAvailable, which ends the sender loop. Every reply clears mIsNegotiating.
     */
    private void processMessage(String message) {
        WebsocketRecogDataParser.Result result = null;
        if (!TextUtils.isEmpty(message)) {
            result = WebsocketRecogDataParser.parse(mType, message);
        }
        JoyPrint.e(TAG, "processMessage mIsAvailable : " + mIsAvailable);
        if (null != result && result.isSucceed) {
            // Only the first succeeded reply starts a thread; later replies find mIsAvailable
            // already true.
            if (!mIsAvailable) { //first time get result, mark as available
                mIsAvailable = true;
                Thread sendDataThread = new Thread(mSendDataRun);
                sendDataThread.start();
            }
            mIsAvailable = true;
            JoyPrint.e(TAG, "processMessage result.hasRet : " + result.hasRet);
            // hasRet is set by the parser when finish is "1" or asr_out is present.
            if (result.hasRet) {
                mHasResult = true;
                RecognizeListener.RecognizedResult asrResult = new RecognizeListener.RecognizedResult();
                asrResult.resp = result.resp;
                asrResult.nlpString = result.nlp;
                asrResult.recognizedString = result.asr;

                asrResult.asrOut = result.asrOut;
                asrResult.result = result.result;
                asrResult.serviceData = result.serviceData;
                asrResult.bizCode = result.bizCode;
                asrResult.statusCode = result.statusCode;
                asrResult.finish = result.finish;
                asrResult.context = result.context;
                asrResult.type = result.type;


                // Code 1 marks a delivered result, unlike the -1 and -4 failure codes.
                onNetResult(asrResult, 1, "");
            }
        } else { //unauthorized or service unavailable
            mIsAvailable = false;
            JoyPrint.e(TAG, "Service is not available");
        }
        mIsNegotiating = false;
    }

    /**
     * Writes the buffer to a fixed file under external storage, replacing any earlier file, by
     * copying in 32 KB chunks.
     */
    private void writeWave(ByteArrayOutputStream originWave) {
        byte[] waveArray = originWave.toByteArray();
        JoyPrint.e("emp size:", "" + waveArray.length);

        String folder = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/zts api demo/pcm";
        File file = new File(folder);
        if (!file.exists()) {
            file.mkdirs();
        }
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/zts api demo/pcm/wave.opus";
        File pcmfile = new File(path);
        if (pcmfile.exists()) {
            pcmfile.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(path);
            byte[] tmp = new byte[32 * 1024];
            InputStream is = new ByteArrayInputStream(originWave.toByteArray());
            int t = 0;
            while ((t = is.read(tmp)) > 0) {
                out.write(tmp, 0, t);
            }
            out.close();
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records which of the two URLs the last client was built with.
     */
    private String mUrl;

    /**
     * On any exception, such as a URISyntaxException from a bad host, it returns null and clears
     * mIsNegotiating, and doConnect then does nothing.
     */
    private WebSocketClient generateWebSocketClient() {
        WebSocketClient webSocket = null;
        try {
            URI uri = null;

            if (Config.DAILY_SERVER) {
                uri = new URI(URL);
                mUrl = URL;
                JoyPrint.d(TAG, "use url " + URL);
            } else {
                uri = new URI(URL_TLS);
                mUrl = URL_TLS;
                JoyPrint.d(TAG, "use url tls  " + URL_TLS);
            }

            // A client that doConnect has since replaced ends nothing: it must not clear the new
            // client or end its session.
            final WebSocketClient[] self = new WebSocketClient[1];
            // self[0] is assigned before connect is called, so every callback can compare its own
            // client with the current one.
            webSocket = self[0] = new WebSocketClient(uri, new WebSocketClient.Listener() {
                @Override
                public void onConnect() {
                    JoyPrint.e(TAG, "onConnect");
                    // The header is sent on the client currently stored, which the later null
                    // check guards.
                    sendHeaderInfo(getWebSocketClient());
                }

                @Override
                public void onMessage(String message) {
                    JoyPrint.e(TAG, "Message received:" + message);
                    processMessage(message);
                }

                @Override
                public void onMessage(byte[] data) {
                    JoyPrint.e(TAG, "raw data received");
                }

                @Override
                public void onDisconnect(int code, String reason) {
                    JoyPrint.e(TAG, "disconnect code : " + code+" reason "+reason);
                    // A close whose reason is "EOF", in any case, leaves the session state alone.
                    if(!"EOF".equalsIgnoreCase(reason) && self[0] == getWebSocketClient()){
                        mIsAvailable = false;
                        mIsNegotiating = false;
                        onEnd();
                        synchronized (WebsocketPostFrameData.this) {
                            mWebSocketClient = null;
                        }
                    }

                }

                @Override
                public void onError(Exception error) {
                    JoyPrint.e(TAG, "on error:" + error.toString());
                    // A timeout while the connection is still negotiated ends it like any other
                    // error; later, a read timeout is ignored.
                    if ((!(error instanceof SocketTimeoutException) || mIsNegotiating)
                            && self[0] == getWebSocketClient()) {
                        if (error instanceof HttpResponseException) {
                            HttpResponseException realException = (HttpResponseException) error;
                            // A 302 response switches isMobileNet, for every instance, to treating
                            // any non-WiFi network as mobile.
                            if (realException.getStatusCode() == 302) {
                                sUseTlsInMobile = true;
                            }
                        }
                        mIsAvailable = false;
                        mIsNegotiating = false;
                        onEnd();
                        synchronized (WebsocketPostFrameData.this) {
                            mWebSocketClient = null;
                        }
                    }
                }
            },null);

        } catch (Exception e) {
            // mIsNegotiating is cleared because no connect will start on a null client.
            JoyPrint.e(TAG, "catch exception:" + e.getMessage());
            mIsNegotiating = false;
            webSocket = null;
        }
        return webSocket;
    }
}
