/*
 * Android application object that acts as a process-wide hub for the app. onCreate stores the
 * singleton, starts the trade SDK, the Alink SDK with its custom login and the image loader,
 * registers a volume-change receiver, and starts the playback and BLE services. Other components
 * read and write shared state through its getters and setters, and some setters broadcast an
 * update action. It also provides a lazily created Volley queue with tag-based cancellation, a
 * class-keyed registry of open activities, and debounced reporting of local volume to the server.
 */
package com.quavidex.alicsmart;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.baichuan.android.trade.AlibcContext;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.aliyun.alink.AlinkSDK;
import com.aliyun.alink.business.alink.ALinkConfigure;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.aliyun.alink.pal.business.ALinkManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quavidex.alicsmart.activity.ChoseNaviActivity;
import com.quavidex.alicsmart.activity.ChosePhoneActivity;
import com.quavidex.alicsmart.aliyun.CustomLoginBusiness;
import com.quavidex.alicsmart.bean.PackageInfo;
import com.quavidex.alicsmart.service.PlayService;
import com.quavidex.alicsmart.utils.Constants;
import com.quavidex.alicsmart.utils.MediaUtil;
import com.quavidex.alicsmart.utils.MusicUtils;
import com.quavidex.alicsmart.utils.ToastUI;
import com.quavidex.btota.ble.BleApiConfig;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import mtopsdk.mtop.intf.MtopSetting;

import org.json.JSONException;

public class CSmartApplication extends Application {
    private static final String TAG = CSmartApplication.class.getSimpleName();
    private RequestQueue mRequestQueue;
    private CSmartReceiver mReceiver;
    /**
     * Created while the Application is constructed, so it runs on the main looper; it is used only
     * to delay and collapse the volume report below.
     */
    private Handler mHandler_systemvolunm = new Handler();

    private String deviceId;

    /**
     * Reads the current local volume and sends it to the server through ALinkManager. The send is
     * skipped while isAnimation is true, but the value is still logged.
     */
    private Runnable mRunnable_systemVolum = new Runnable() {
        @Override
        public void run() {

            int localVolume = 0;

            localVolume = MediaUtil.getLocalVolume(getApplicationContext());
            CSmartApplication.this.log("localVolume: " + localVolume);

            if (!isAnimation) ALinkManager.getInstance().updateServerVolume(localVolume);
        }
    };

    private boolean isAnimation = false;

    private boolean taskOn = false;

    private boolean hasDevice = false;
    private boolean hasBind = false;

    private String name = "";

    private boolean cloudMusic = false;

    /**
     * Set back to true in both onCreate and onTerminate; otherwise only setUPDATE_IS_UPDATE
     * changes it.
     */
    private boolean UPDATE_IS_UPDATE = true;

    public String getName() {
        return name;
    }

    /**
     * Keyed by class, so it holds at most one activity per class, and registering a second
     * instance of a class replaces the first. The LinkedHashMap keeps first-insertion order, which
     * is the order finishActivity finishes them in.
     */
    public HashMap<Class<?>, Activity> activities = new LinkedHashMap<Class<?>, Activity>();

    private ArrayList<PackageInfo> listInstall = new ArrayList<>();

    public boolean isAnimation() {
        return isAnimation;
    }

    public void setAnimation(boolean animation) {
        isAnimation = animation;
    }

    public String getAsr_ret() {
        return asr_ret;
    }

    public void setAsr_ret(String asr_ret) {
        this.asr_ret = asr_ret;
    }

    public String getTts_text() {
        return tts_text;
    }

    public void setTts_text(String tts_text) {
        this.tts_text = tts_text;
    }

    public boolean isCatchLog() {
        return catchLog;
    }

    public void setCatchLog(boolean catchLog) {
        this.catchLog = catchLog;
    }

    private String asr_ret;
    private String tts_text;
    private boolean catchLog;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    private String mac;

    public ArrayList<PackageInfo> getListInstall() {
        return listInstall;
    }

    /**
     * Keeps the given list reference and always broadcasts ACTION_UPDATE_APP, even when the same
     * list is passed again.
     */
    public void setListInstall(ArrayList<PackageInfo> listInstall) {
        this.listInstall = listInstall;
        sendBroadcast(new Intent(Constants.ACTION_UPDATE_APP));
    }

    /**
     * Both fields are written before the broadcast, so receivers that call getHasDevice or getName
     * see the new values.
     */
    public void setHasDevice(boolean hasDevice, String name) {
        this.hasDevice = hasDevice;
        this.name = name;
        sendBroadcast(new Intent(Constants.ACTION_UPDATE_DEVICE));

    }

    public boolean getHasDevice() {
        return hasDevice;
    }

    /**
     * Chooses which player receives adjustAudioManagerListener(true): ALinkManager for cloud
     * music, MusicUtils otherwise. The flag is stored only after that call.
     */
    public void setCloudMusic(boolean flag) {
        if (flag) {
            ALinkManager.getInstance().adjustAudioManagerListener(true);
        } else {
            MusicUtils.getInstance().adjustAudioManagerListener(true);
        }
        this.cloudMusic = flag;
    }

    public boolean getCloudMusic() {
        return cloudMusic;
    }

    public boolean isHasBind() {
        return hasBind;
    }

    public void setHasBind(boolean hasBind) {
        this.hasBind = hasBind;
    }

    private static CSmartApplication mInstance = null;

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized CSmartApplication getInstance() {
        return mInstance;

    }

    public boolean isTaskOn() {
        return taskOn;
    }

    public void setTaskOn(boolean taskOn) {
        log("taskOn: " + taskOn);
        this.taskOn = taskOn;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        log("onCreate");
        // Publishing the instance first means getInstance already returns this application during
        // the initialization steps that follow.
        mInstance = this;
        // === Multidex
        MultiDex.install(this);
        // === 百川SDK
        initBC();
        // === 阿里云
        initAlinkSDK();
        // === 初始化图片缓存
        initImageLoader(this);

        registReceiver();

        UPDATE_IS_UPDATE = true;

        // Both services are launched with startService; no service connection is kept here.
        bindPlayService();
        initBleService();
    }

    public void bindPlayService() {
        Intent bindIntent = new Intent(this, PlayService.class);
        startService(bindIntent);
    }

    /**
     * OTA升级
     */
    public void initBleService() {
        Intent bindIntent = new Intent(this, BleApiConfig.class);
        startService(bindIntent);
    }

    /**
     * 百川初始化
     */
    private void initBC() {
        // The environment is set before asyncInit. The result is only logged, so a failed init
        // does not stop startup.
        AlibcTradeSDK.setEnvironment(AlibcContext.Environment.ONLINE);
        AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                CSmartApplication.this.log("init succ");
            }

            @Override
            public void onFailure(int code, String msg) {
                CSmartApplication.this.log(" init fail,i=" + code + ", s=" + msg);
            }
        });
    }

    /**
     * 阿里云授权登陆初始化
     */
    private void initAlinkSDK() {
        // sdk日志开关，可以打印sdk的log
        AlinkSDK.setLogLevel((byte) 1);
        // sdk 登录实现类使用方自己实现IAlinkLoginBusiness.java，参考CustomLoginBusiness.java
        CustomLoginBusiness login = CustomLoginBusiness.getInstance();
        // Both callbacks are empty, so the login outcome is ignored here.
        IAlinkLoginCallback loginCallback = new IAlinkLoginCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int code, String errMsg) {
            }
        };
        login.init(getApplicationContext(), loginCallback);
        String appSecret = "YOUR_APP_KEY";
        MtopSetting.setAppKeyIndex(0, 2);
        // 设置sdk所需的环境变量, 需在sdk初始化前调用
        AlinkSDK.setEnv(this, ALinkConfigure.alinkEnv);
        AlinkSDK.init(this, appSecret, login);

    }

    /**
     * Created on first use with the application context and then reused for every request,
     * including by the cancel methods.
     */
    public RequestQueue getRequestQueue() {

        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;

    }


    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Returns false when there is no active network. A network that is still connecting counts
        // as connected.
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * When offline it throws JSONException instead of queueing, so callers must catch it even for
     * non-JSON requests.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) throws JSONException {
        if (!isNetworkConnected()) {
            throw new JSONException("Network Exception");
        }

        // The request is tagged with the tag argument, or with TAG when none is given, so
        // cancelPendingRequests(tag) cancels it.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

        // 30 s timeout, one retry, backoff multiplier 1.0. Volley grows the timeout by timeout ×
        // multiplier, so the retry waits 30000 + 30000 = 60000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0F));

        getRequestQueue().add(req);
    }

    /**
     * Skips the network check and the custom retry policy, so Volley's default policy applies.
     * Tagged with TAG, so cancelPendingRequests() cancels it.
     */
    public <T> void addToRequestQueue(Request<T> req) {

        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Does nothing if no request has ever created the queue.
     */
    public void cancelPendingRequests() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(TAG);
        }
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Three loader threads with LIFO ordering, so the most recently requested images load first.
     * The disc cache under the app's own cache directory has no size limit, and only one size of
     * each image is kept in memory.
     */
    private void initImageLoader(Context context) {
        File cacheDir = StorageUtils.getOwnCacheDirectory(context,
                Constants.IMAGE_CACHE_PATH);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .build();
        ImageLoader.getInstance().init(config);
    }


    public void addActivity(Activity activity, Class<?> cls) {
        activities.put(cls, activity);
    }

    /**
     * Removal is keyed by activity.getClass(), so the entry is removed only if it was registered
     * under that exact runtime class.
     */
    public void removeActivity(Activity activity) {
        if (activities.containsValue(activity)) {
            activities.remove(activity.getClass());
        }
    }


    /**
     * Calls finish on every registered activity but leaves them in the map; entries stay until
     * removeActivity is called.
     */
    public void finishActivity() {
        Set<Class<?>> keys = activities.keySet();
        Iterator<Class<?>> iter = keys.iterator();
        while (iter.hasNext()) {
            Class mclass = iter.next();
            Activity activity = activities.get(mclass);
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Every message from this class is logged at error level under TAG.
     */
    private void log(String msg) {
        Log.e(TAG, msg);
    }

    private void registReceiver() {
        mReceiver = new CSmartReceiver();
        IntentFilter filter = new IntentFilter();

        // This action string is a system broadcast without a public SDK constant, so it is written
        // out literally.
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");

        registerReceiver(mReceiver, filter);
    }

    private class CSmartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context mContext, Intent mIntent) {

            switch (mIntent.getAction()) {
                // 设备音量调节
                case "android.media.VOLUME_CHANGED_ACTION":

                    int localVolume = MediaUtil.getLocalVolume(getApplicationContext());
                    Log.e(TAG, "CSmartApplication volume: " + localVolume);

                    // Removing the pending runnable before reposting it collapses a burst of
                    // changes into one server update, 1.5 s after the last change. For example,
                    // changes at 0, 0.5 and 1.0 s give a single update at 2.5 s. The player
                    // broadcast below is sent on every change.
                    mHandler_systemvolunm.removeCallbacks(mRunnable_systemVolum);
                    mHandler_systemvolunm.postDelayed(mRunnable_systemVolum, 1500);
                    sendBroadcast(new Intent(Constants.ACTION_CHANGEVOLUMN_PLAYER));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onTerminate() {
        UPDATE_IS_UPDATE = true;
        unregisterReceiver(mReceiver);
        super.onTerminate();
    }

    /**
     * When the stored id is null or empty, it shows a short toast and still returns that value, so
     * callers must check the result themselves.
     */
    public String getDeviceId_2() {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        } else {
            ToastUI.showShort(R.string.request_rermissions_error);
        }
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isUPDATE_IS_UPDATE() {
        return UPDATE_IS_UPDATE;
    }

    public void setUPDATE_IS_UPDATE(boolean UPDATE_IS_UPDATE) {
        this.UPDATE_IS_UPDATE = UPDATE_IS_UPDATE;
    }

    public boolean isNaviExist() {
        return isActivityExist(ChoseNaviActivity.class);
    }

    public boolean isPhoneExist() {
        return isActivityExist(ChosePhoneActivity.class);
    }

    /**
     * True only for an activity registered under exactly cls that is neither finishing nor
     * destroyed.
     */
    private <T extends Activity> boolean isActivityExist(Class<T> cls) {
        Activity activity = getActivity(cls);

        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * The cast is unchecked and erased at runtime, so nothing verifies that the stored activity
     * really is of type T.
     */
    private <T extends Activity> T getActivity(Class<T> cls) {
        Activity activity = activities.get(cls);

        return (T) activity;
    }

    /**
     * Runs on the main looper. Message what 1001 sends ACTION_UPDATE_ABLUM, and all other codes
     * are ignored. getmHandler exposes it so other components can post 1001.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case 1001:
                    sendBroadcast(new Intent(Constants.ACTION_UPDATE_ABLUM));
                    break;
            }

            super.handleMessage(msg);
        }
    };

    public Handler getmHandler() {
        return mHandler;
    }


}
