/*
 * Runs a device's cloud link session, its music and speech player and a Bluetooth socket behind
 * one process-wide singleton. Work is split across two looper threads that share the same
 * TaskHandler switch. A long-lived thread built in the constructor handles Bluetooth, token
 * refresh, track skips and UUID updates, while a per-session thread built by startALink handles
 * start, stop, unregister, outgoing uploads and incoming push commands. A session begins with
 * startALink, then the link SDK's login callback posts MSG_UPDATE_UUID, and updateUUID creates the
 * BluetoothDeviceBusiness player and checks the account binding. Pushed commands flow through
 * onServerCallback to that player and the event listener, and the player's outgoing state flows
 * back through sendALinkMsg; most playback calls do nothing while the service or player is unset.
 */
package com.aliyun.alink.pal.business;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.device.AlinkDevice;
import com.aliyun.alink.device.AlinkDeviceParams;
import com.aliyun.alink.device.alink.DeviceLinkBusiness;
import com.aliyun.alink.device.alink.DeviceLinkRequest;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.page.soundbox.bluetooth.music.AlinkParams;
import com.aliyun.alink.page.soundbox.bluetooth.music.BluetoothDeviceBusiness;
import com.aliyun.alink.page.soundbox.bluetooth.music.MusicPlaybackService;
import com.aliyun.alink.page.soundbox.bluetooth.tools.LogUtils;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.IOnPushListener;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.taobao.speech.asr.RecognizerManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ALinkManager {
    /**
     * Message codes for TaskHandler. Both handlers use the same switch, so the thread that runs a
     * code depends only on which handler it is sent to.
     */
    private static final int MSG_START_ALINK = 101;
    private static final int MSG_STOP_ALINK = 102;
    private static final int MSG_UNREGISTER_ALINK = 103;
    private static final int MSG_SEND_MSG = 104;
    private static final int MSG_NATIVE_CALLBACK = 105;
    private static final int MSG_BLUETOOTH_CONNECT = 106;
    private static final int MSG_BLUETOOTH_DISCONNECT = 107;
    private static final int MSG_BLUETOOTH_CREATE_BOND = 108;
    private static final int MSG_DISCOVER_BLUETOOTH = 109;
    private static final int MSG_SET_BACK_DATA = 110;
    private static final int MSG_GET_DEVICE_STATUS = 111;
    private static final int MSG_POST_DEVICE_STATUS = 112;
    private static final int MSG_CANCEL_BLUETOOTH = 113;
    private static final int MSG_UPDATE_TOKEN = 114;
    private static final int MSG_MUSIC_PRE = 115;
    private static final int MSG_MUSIC_NEXT = 116;
    private static final int MSG_UPDATE_UUID = 117;

    /**
     * Passed to BluetoothDeviceBusiness only when startALinkPlayer creates it, so it must be set
     * before the UUID arrives to reach that player.
     */
    private AudioManager mAudioManager;
    /**
     * Long-lived thread created in the constructor and never replaced here; it serves Bluetooth,
     * token, skip and UUID messages.
     */
    private HandlerThread mHandlerThread;
    /**
     * Per-session thread, replaced on each accepted startALink call; its handler receives all link
     * SDK traffic for that session.
     */
    private HandlerThread mStartALinkHandlerThread;
    private TaskHandler mThreadHandler;
    private TaskHandler mStartALinkThreadHandler;

    /**
     * Set in updateUUID from the SDK and cleared by MSG_STOP_ALINK, so it is null before the first
     * login and after a stop.
     */
    private String mUUID;
    /**
     * Written by setToken and by the onReceivedToken callback; only the callback also hands the
     * token to RecognizerManager.
     */
    private String mToken;
    /**
     * Parameters of the last accepted startALink call, kept so unRegisterALink can send their
     * model, serial and MAC.
     */
    private AlinkParams mAlinkParams;
    private MusicPlaybackService mMusicPlaybackService;
    /**
     * One socket shared by the connect and disconnect cases on the long-lived thread, and read by
     * isConnected and isEquals from the callers' threads.
     */
    private BluetoothSocket bluetoothSocket;

    /**
     * Counts accepted startALink calls so each session thread gets a distinct name; for example,
     * the third start builds "startALinkThread3".
     */
    private int count;
    /**
     * True from startALink until stopALink; while it is set, further startALink calls are ignored.
     */
    private boolean mIsALinkStart;
    /**
     * The single push listener registered with AlinkDevice. startALink unregisters the old one
     * first, so a command is not delivered twice.
     */
    private IOnPushListener mPushListener;
    /**
     * Created lazily by startALinkPlayer and dropped by MSG_STOP_ALINK, so it is null before the
     * first UUID of a session and after every stop.
     */
    private BluetoothDeviceBusiness mBluetoothDeviceBusiness;
    private onALinkEventListener mALinkEventListener;
    private onBluetoothEventListener mBluetoothEventListener;
    private onDeviceEventListener mOnDeviceEventListener;

    private Map<String, Object> mJsonMap = new LinkedHashMap<>();

    /**
     * Holder idiom: the JVM builds the instance, and with it the long-lived thread, once on the
     * first getInstance call, without explicit locking.
     */
    private static class SingletonHolder {
        public static final ALinkManager INSTANCE = new ALinkManager();
    }

    public static ALinkManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private, so getInstance is the only entry point; construction starts the long-lived handler
     * thread at once.
     */
    private ALinkManager() {
        initHandler();
    }

    /**
     * 设置 AudioManager
     *
     * @param audioManager audioManager
     */
    public void setAudioManager(AudioManager audioManager) {
        this.mAudioManager = audioManager;
    }

    /**
     * 设置设备状态监听器
     *
     * @param deviceEventListener deviceEventListener
     */
    public void setDeviceEventListener(onDeviceEventListener deviceEventListener) {
        mOnDeviceEventListener = deviceEventListener;
    }

    /**
     * 设置 mMusicPlaybackService
     *
     * @param musicPlaybackService musicPlaybackService
     */
    public void setMusicPlaybackService(MusicPlaybackService musicPlaybackService) {
        mMusicPlaybackService = musicPlaybackService;
    }

    /**
     * 判断 ALink 是否已经启动
     *
     * @return true or false
     */
    public boolean isALinkStart() {
        return mIsALinkStart;
    }

    /**
     * 设置 ALink 的监听器
     *
     * @param l l
     */
    public void setALinkEventListener(onALinkEventListener l) {
        this.mALinkEventListener = l;
    }

    /**
     * 获取设备的 UUID
     *
     * @return uuid
     */
    public String getUUID() {
        return mUUID;
    }

    /**
     * 获取 服务器 分配的 Token 信息
     *
     * @return token
     */
    public String getToken() {
        return mToken;
    }

    /**
     * 设置 token 信息
     *
     * @param token token 信息
     */
    public void setToken(String token) {
        mToken = token;
    }

    /**
     * 设置蓝牙连接回调
     *
     * @param l listener
     */
    public void setBluetoothEventListener(onBluetoothEventListener l) {
        this.mBluetoothEventListener = l;
    }

    /**
     * Hands a pushed command to the session thread as MSG_NATIVE_CALLBACK. Before the first
     * startALink there is no session handler, and the command is dropped.
     */
    private void onServerCallback(String result) {
        if (mStartALinkThreadHandler != null) {
            Message msg = new Message();
            msg.what = MSG_NATIVE_CALLBACK;
            msg.obj = result;
            mStartALinkThreadHandler.sendMessage(msg);
        }
    }

    /**
     * 更新UUID 重新启动并保存起来
     *
     * @param uuid uuid
     */
    public void updateUUID(String uuid) {
        // Runs on the long-lived thread from MSG_UPDATE_UUID after each login result.
        LogUtils.debug("ALinkManager", "onNativeALinkStart : " + uuid);
        mUUID = uuid;
        // Builds the player only the first time in a session. A later UUID updates mUUID and the
        // listener but leaves the existing player as it is.
        startALinkPlayer(uuid);
        // 检测当前UUID 是否已经绑定到所属帐号之下 如果没有则绑定
        checkDeviceStatus(uuid);
        if (mOnDeviceEventListener != null) {
            mOnDeviceEventListener.onReceiveDeviceUUID(uuid);
        }
    }

    /**
     * 销毁音乐中间件
     */
    public void destroyMusic() {
        if (mMusicPlaybackService != null) {
            mMusicPlaybackService.destroyMusic();
        }
    }

    /**
     * 释放 TTS
     *
     * @param isShutDown isShutDown
     */
    public void releaseTTS(boolean isShutDown) {
        if (mMusicPlaybackService != null) {
            mMusicPlaybackService.releaseTTS(isShutDown);
        }
    }

    /**
     * 识别前暂停音乐播放
     */
    public void pauseMusicBeforeRec() {
        // Records, through setPauseBeforeRec, whether an active user pause was already in place.
        // The pause that follows neither marks an active pause nor reports to the server.
        if (mMusicPlaybackService != null && mBluetoothDeviceBusiness != null) {
            mBluetoothDeviceBusiness.setPauseBeforeRec(mBluetoothDeviceBusiness.isActivePause());
        }
        pauseWhenRec();
    }

    /**
     * 暂停音乐
     */
    public void pauseMusic() {
        // A user pause: stops playback, marks the pause as active and reports it. pauseWhenRec, by
        // contrast, only stops playback.
        if (mMusicPlaybackService != null) {
            mMusicPlaybackService.pauseMusic();
        }
        if (mBluetoothDeviceBusiness != null) {
            mBluetoothDeviceBusiness.setActivePause(true);
            // 发送状态到服务器和APP端
            mBluetoothDeviceBusiness.sendPauseMusicMsg();
        }
    }

    private void pauseWhenRec() {
        if (mMusicPlaybackService != null) {
            mMusicPlaybackService.pauseMusic();
        }
    }

    /**
     * 播放音乐
     */
    public void startMusic(int duration) {
        if (mMusicPlaybackService != null) {
            // Playback resumes only from a paused state. The player status is still reset and the
            // start message sent in every case where a player exists.
            if (mMusicPlaybackService.isPause()) {
                mMusicPlaybackService.startMusic(duration);
            }
        }
        if (mBluetoothDeviceBusiness != null) {
            mBluetoothDeviceBusiness.resumeStartStatus();
            // 发送状态到服务器和APP端
            mBluetoothDeviceBusiness.sendStartMusicMsg();
        }
    }

    /**
     * 是否正在播放音乐
     *
     * @return true or false
     */
    public boolean isPlaying() {
        // Reports false when no playback service has been set.
        boolean isPlaying = false;
        if (mMusicPlaybackService != null) {
            isPlaying = mMusicPlaybackService.isPlaying();
        }

        return isPlaying;
    }

    /**
     * 是否已经停止播放
     *
     * @return true or false
     */
    public boolean isPause() {
        // Also false when no playback service has been set.
        boolean isPause = false;
        if (mMusicPlaybackService != null) {
            isPause = mMusicPlaybackService.isPause();
        }
        return isPause;
    }

    /**
     * 播放到某个进度
     *
     * @param msec msec
     */
    public void seekTo(int msec) {
        if (mBluetoothDeviceBusiness != null) {
            mBluetoothDeviceBusiness.seekTo(msec);
        }
    }

    /**
     * 播放上一曲
     */
    public void preMusic() {
        if (mThreadHandler != null) {
            // Removing any pending request first collapses rapid repeated presses into one skip on
            // the long-lived thread.
            mThreadHandler.removeMessages(MSG_MUSIC_PRE);
            mThreadHandler.sendEmptyMessage(MSG_MUSIC_PRE);
        }
    }

    /**
     * 播放下一曲
     */
    public void nextMusic() {
        if (mThreadHandler != null) {
            // Same collapsing as preMusic, so several quick presses produce one next-track step.
            mThreadHandler.removeMessages(MSG_MUSIC_NEXT);
            mThreadHandler.sendEmptyMessage(MSG_MUSIC_NEXT);
        }
    }

    /**
     * 播放 TTS
     *
     * @param tts tts
     */
    public void playTTS(String tts) {
        if (mMusicPlaybackService != null) {
            mMusicPlaybackService.playTTS(tts);
        }
    }

    /**
     * 暂停音乐或者 TTS
     */
    public void pauseTTSOrMusic() {
        if (mMusicPlaybackService != null) {
            mMusicPlaybackService.pauseTTSOrMusic();
        }
    }

    /**
     * 继续播放 音乐或者 TTS
     */
    public void startTTSOrMusic() {
        if (mMusicPlaybackService != null) {
            mMusicPlaybackService.startTTSOrMusic();
        }
    }

    /**
     * 是否因语音识别而暂停
     */
    public boolean isRecToPause() {
        // False whenever no player exists, that is, before the first UUID of a session and after a
        // stop.
        return mBluetoothDeviceBusiness != null && mBluetoothDeviceBusiness.isRecToPause();
    }

    /**
     * 停止 ALink 通道
     */
    public void stopALink() {
        LogUtils.debug("ALinkManager", "stopALink mIsALinkStart :" + mIsALinkStart + " mStartALinkThreadHandler: " + mStartALinkThreadHandler);
        // Acts only on a running session. Dropping pending MSG_NATIVE_CALLBACK and MSG_SEND_MSG
        // keeps queued commands and uploads from running after the stop; a message already being
        // handled still finishes first.
        if (mIsALinkStart && mStartALinkThreadHandler != null) {
            // Cleared at once rather than in the stop handler, so startALink accepts a new session
            // right away.
            mIsALinkStart = false;
            mStartALinkThreadHandler.removeMessages(MSG_NATIVE_CALLBACK);
            mStartALinkThreadHandler.removeMessages(MSG_SEND_MSG);
            mStartALinkThreadHandler.sendEmptyMessage(MSG_STOP_ALINK);
        }
    }

    /**
     * 取消注册 ALink 之前的设备序列号
     */
    public void unRegisterALink() {
        if (mStartALinkThreadHandler != null) {
            // Sends the last startALink parameters. Without any earlier startALink there is no
            // session handler and nothing is sent.
            mStartALinkThreadHandler.obtainMessage(MSG_UNREGISTER_ALINK, mAlinkParams).sendToTarget();
        }
    }

    /**
     * 当前音频渐弱
     *
     * @param volFall volFall
     */
    public void setVolFall(float volFall) {
        // Dropped while no player exists; the fall-off value is passed on unchanged.
        if (mBluetoothDeviceBusiness != null) {
            mBluetoothDeviceBusiness.setVolFallOff(volFall);
        }
    }

    /**
     * 设置云端 VAD 关闭模式
     *
     * @param isClose isClose
     */
    public void setCloudVadClose(boolean isClose) {
        // Goes straight to the recognizer singleton and does not depend on a running session.
        RecognizerManager.getInstance().setCloseVad(isClose);
    }

    /**
     * 调整音频焦点监听器 请求或释放焦点
     *
     * @param isStart true 请求焦点 false 释放焦点
     */
    public void adjustAudioManagerListener(boolean isStart) {
        if (mBluetoothDeviceBusiness != null) {
            mBluetoothDeviceBusiness.adjustAudioManagerListener(isStart);
        }
    }

    /**
     * 启动语音中间件
     *
     * @param uuid uuid
     */
    public void startALinkPlayer(String uuid) {
        LogUtils.debug("ALinkManager", "startALinkPlayer : " + mBluetoothDeviceBusiness);
        // The null check lets repeated UUID updates within a session reuse one player.
        // MSG_STOP_ALINK clears the field, so the next session builds a fresh one.
        if (mBluetoothDeviceBusiness == null) {
            mBluetoothDeviceBusiness = new BluetoothDeviceBusiness();
            // Player status callbacks: both outgoing data and device state are uploaded through
            // sendALinkMsg on the session thread.
            mBluetoothDeviceBusiness.setOnALinkEventListener(new BluetoothDeviceBusiness.onALinkStatusEventListener() {
                @Override
                public void sendMsg(String msg) {
                    LogUtils.debug("ALinkManager", "sendMsg : json " + msg);
                    sendALinkMsg(msg);
                }

                @Override
                public void onTTSUrlReceive() {
                }

                @Override
                public void onDeviceStatusInfo(String state) {
                    // 发送状态到服务器和APP端
                    sendALinkMsg(state);
                }

                @Override
                public void onReceivedToken(int repeatInterval, String token) {
                    LogUtils.debug("ALinkManager", "onReceivedToken : " + token);
                    // Stores the token and hands it to the recognizer before scheduling the next
                    // refresh.
                    mToken = token;
                    RecognizerManager.getInstance().setToken(mToken);

                    // repeatInterval is a Handler delay in milliseconds; for example, 3600000
                    // schedules MSG_UPDATE_TOKEN one hour later, and zero or a negative value
                    // schedules nothing.
                    if (mThreadHandler != null && repeatInterval > 0) {
                        mThreadHandler.sendEmptyMessageDelayed(MSG_UPDATE_TOKEN, repeatInterval);
                    }
                }
            });

            // Music events and info are relayed unchanged to the device listener, if one is set.
            mBluetoothDeviceBusiness.setMusicPlayEventListener(new BluetoothDeviceBusiness.onMusicPlayEventListener() {
                @Override
                public void onMusicEvent(int what, int status) {
                    if (mOnDeviceEventListener != null) {
                        mOnDeviceEventListener.onMusicEvent(what, status);
                    }
                }

                @Override
                public void onMusicInfo(int state, String result) {
                    if (mOnDeviceEventListener != null) {
                        mOnDeviceEventListener.onMusicInfo(state, result);
                    }
                }
            });

            // The audio manager and playback service are captured here once; setting them later
            // does not reach this player.
            mBluetoothDeviceBusiness.setAudioManager(mAudioManager);
            mBluetoothDeviceBusiness.setMusicPlaybackService(mMusicPlaybackService);
            mBluetoothDeviceBusiness.startALinkPlayer(uuid);
        }
    }

    /**
     * 更新设备音量
     *
     * @param alarmVol alarmVol
     */
    public void updateMusicVol(int alarmVol) {
        if (mBluetoothDeviceBusiness != null) {
            mBluetoothDeviceBusiness.setVolume(alarmVol);
        }
    }

    /**
     * 更新语音识别的 token
     */
    public void updateASRToken() {
        if (mThreadHandler != null) {
            // Asks for a refresh now. On the long-lived thread the refresh is skipped if no player
            // exists.
            mThreadHandler.sendEmptyMessage(MSG_UPDATE_TOKEN);
        }
    }

    /**
     * 发送到服务器
     *
     * @param json json
     */
    public void sendALinkMsg(String json) {
        // Queues the JSON upload on the session thread. It is dropped before the first startALink,
        // and stopALink removes any uploads still pending.
        if (mStartALinkThreadHandler != null) {
            Message msg = new Message();
            msg.what = MSG_SEND_MSG;
            msg.obj = json;
            mStartALinkThreadHandler.sendMessage(msg);
        }
    }

    private void initHandler() {
        // Priority 10 is the value of Android's background thread priority.
        mHandlerThread = new HandlerThread("jnitest", 10);
        mHandlerThread.start();
        mThreadHandler = new TaskHandler(mHandlerThread.getLooper());
    }

    /**
     * 启动 ALink 服务
     *
     * @param deviceInfo deviceInfo
     */
    public void startALink(AlinkParams deviceInfo) {
        LogUtils.debug("ALinkManager", "startALink alinkParams : " + deviceInfo + " isAlinkStart: " + isALinkStart());
        // A null argument or a running session makes the call a no-op, so stopALink must come
        // first to restart.
        if (deviceInfo != null && !isALinkStart()) {
            count++;
            // 结束之前的启动线程
            if (mStartALinkHandlerThread != null && !mStartALinkHandlerThread.isInterrupted()) {
                try {
                    // A stop that stopALink queued still runs, and ends, before the new session
                    // starts.
                    mStartALinkHandlerThread.quitSafely();
                    mStartALinkHandlerThread.join();
                    mStartALinkHandlerThread.interrupt();
                    mStartALinkHandlerThread = null;
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Set before the start is queued, so a second call made during setup is ignored.
            mIsALinkStart = true;
            mStartALinkHandlerThread = new HandlerThread("startALinkThread" + count, 10);
            mStartALinkHandlerThread.start();
            // New handler for this session. Messages sent to the old handler after its looper has
            // quit are not delivered.
            mStartALinkThreadHandler = new TaskHandler(mStartALinkHandlerThread.getLooper());

            if (mPushListener != null) {
                AlinkDevice.getInstance().unRegisterDevicePushListener(mPushListener);
                mPushListener = null;
            }
            // filter accepts every push, so every command reaches onCommand and is forwarded to
            // the session thread.
            mPushListener = new IOnPushListener() {
                @Override
                public void onCommand(String s) {
                    LogUtils.debug("ALinkManager", "onCommand: " + s);
                    onServerCallback(s);
                }

                @Override
                public boolean filter(String s) {
                    LogUtils.debug("ALinkManager", "filter: " + s);
                    return true;
                }
            };
            // Changes the SDK log level only when LogUtils logging is switched on.
            if (LogUtils.mIsOpenLog) {
                ALog.setLevel((byte) 1);
            }
            AlinkDevice.getInstance().registerDevicePushListener(mPushListener, false);
            // Removes any stale start request before the new one is queued, so at most one
            // MSG_START_ALINK is pending.
            mStartALinkThreadHandler.removeMessages(MSG_START_ALINK);
            Message msg = new Message();
            msg.what = MSG_START_ALINK;
            msg.obj = deviceInfo;
            // Stored for unRegisterALink, before the start message is sent.
            mAlinkParams = deviceInfo;
            mStartALinkThreadHandler.sendMessage(msg);
        }
    }

    /**
     * Quits the session thread without draining pending messages, unlike the quitSafely and join
     * in startALink, and does not wait for the thread to end.
     */
    private void cancelStartALinkThread() {
        if (mStartALinkHandlerThread != null) {
            if (!mStartALinkHandlerThread.isInterrupted()) {
                try {
                    mStartALinkHandlerThread.quit();
                    mStartALinkHandlerThread.interrupt();
                    mStartALinkHandlerThread = null;
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        onCancelled();
    }

    private void onCancelled() {

    }

    /**
     * 连接蓝牙
     *
     * @param device device
     */
    public void connect(BluetoothDevice device) {
        // Null devices are ignored. The blocking connect runs on the long-lived thread and reports
        // through onBluetoothEventListener.
        if (device != null) {
            Message msg = new Message();
            msg.what = MSG_BLUETOOTH_CONNECT;
            msg.obj = device;
            mThreadHandler.sendMessage(msg);
        }
    }

    /**
     * 绑定蓝牙
     *
     * @param device device
     */
    public void createBond(BluetoothDevice device) {
        // The bond request runs on the long-lived thread, and no callback reports its outcome.
        Message msg = new Message();
        msg.what = MSG_BLUETOOTH_CREATE_BOND;
        msg.obj = device;
        mThreadHandler.sendMessage(msg);
    }

    /**
     * 判断是否有连接上任何一个设备
     *
     * @return true or false
     */
    public boolean isConnected() {
        // True only while a socket exists and reports itself connected.
        return bluetoothSocket != null && bluetoothSocket.isConnected();
    }

    /**
     * 判断 mac 地址是否一致
     *
     * @param mac mac
     * @return true or false
     */
    public boolean isEquals(String mac) {
        // Exact, case-sensitive comparison of the connected device's address with mac; false when
        // there is no socket.
        return bluetoothSocket != null && bluetoothSocket.getRemoteDevice() != null && bluetoothSocket.getRemoteDevice().getAddress().equals(mac);
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // Handled on the long-lived thread; nothing happens when no socket exists.
        mThreadHandler.sendEmptyMessage(MSG_BLUETOOTH_DISCONNECT);
    }

    /**
     * 发现设备
     */
    public void discoveringDevices() {
        mThreadHandler.sendEmptyMessage(MSG_DISCOVER_BLUETOOTH);
    }

    /**
     * 取消发现设备
     */
    public void cancelFindDevices(int timeout) {
        // Cancels discovery after timeout milliseconds. For example, 12000 ends a scan started by
        // discoveringDevices twelve seconds later, and does nothing if no scan is running by then.
        mThreadHandler.sendEmptyMessageDelayed(MSG_CANCEL_BLUETOOTH, timeout);
    }

    /**
     * 更新音量 根据服务器返回
     *
     * @param volume volume
     */
    public void updateServerVolume(int volume) {
        if (mBluetoothDeviceBusiness != null) {
            mBluetoothDeviceBusiness.updateServerVolume(volume);
        }
    }

    /**
     * 接收 rec 数据
     *
     * @param json json
     * @return true 有TTS
     */
    public boolean receiveRecMsg(String json) {
        boolean isHasTTS = false;
        if (mBluetoothDeviceBusiness != null) {
            isHasTTS = mBluetoothDeviceBusiness.receiveRecMsg(json);
        }
        return isHasTTS;
    }

    /**
     * Fetches the devices bound to the current user and binds uuid only when it is absent from
     * that list.
     */
    private void checkDeviceStatus(final String uuid){
        TransitoryRequest request = new TransitoryRequest();
        request.setMethod("mtop.openalink.app.core.devices.getbyuser");
        request.putParam("uuid", uuid);
        ALinkBusinessEx alinkBusinessEx = new ALinkBusinessEx();
        alinkBusinessEx.request(request, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                try {
                    if (transitoryResponse != null && transitoryResponse.data != null) {
                        // Starts as true, so an empty or missing array leads to a bind.
                        boolean bBind = true;
                        JSONArray array = JSONArray.parseArray((String) transitoryResponse.data);
                        if (array != null && array.size() > 0) {
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject data = array.getJSONObject(i);
                                String device_uuid = data.getString("uuid");
                                // An empty uuid never matches, so it falls through to bindDevice.
                                // For example, with uuid "abc" and a list holding "x" then "abc",
                                // the loop stops at index 1 and no bind is sent.
                                if (!TextUtils.isEmpty(uuid) && uuid.equals(device_uuid)) {
                                    bBind = false;
                                    break;
                                }
                            }
                        }
                        if (bBind) {
                            bindDevice(uuid);
                        }
                    }
                } catch (Exception e) {
                }
            }

            // Failures are ignored, so no bind is attempted and no retry follows.
            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {

            }
        });
    }

    /**
     * Neither outcome of the bind request is reported to callers.
     */
    private void bindDevice(String uuid) {
        TransitoryRequest request = new TransitoryRequest();
        request.setMethod("mtop.openalink.app.core.user.binddevice");
        request.putParam("uuid", uuid);
        ALinkBusinessEx alinkBusinessEx = new ALinkBusinessEx();
        alinkBusinessEx.request(request, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {

            }
        });
    }

    /**
     * Removes uuid from the user's account. As with bindDevice, neither outcome is reported.
     */
    public void unBindDevice(String uuid) {
        TransitoryRequest request = new TransitoryRequest();
        request.setMethod("mtop.openalink.app.core.user.unbinddevice");
        request.putParam("uuid", uuid);
        ALinkBusinessEx alinkBusinessEx = new ALinkBusinessEx();
        alinkBusinessEx.request(request, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {

            }
        });
    }

    /**
     * Session events for the app. onNativeCallback receives each pushed command after the player
     * has handled it, and setBackData receives back data decoded as UTF-8.
     */
    public interface onALinkEventListener {
        void onNativeCallback(String data);

        void setBackData(String data);

        void onStopALinkEnd();

        void onStartALinkEnd();
    }

    /**
     * Bluetooth outcomes, delivered on the long-lived handler thread rather than the UI thread.
     */
    public interface onBluetoothEventListener {
        void onConnectComplete();

        void onConnectError();

        void onDisConnectComplete();
    }

    /**
     * Device events. onReceiveDeviceUUID is called on the long-lived thread after each login
     * result, and music callbacks arrive on whatever thread the player uses.
     */
    public interface onDeviceEventListener {
        // 设备 UUID 回调
        void onReceiveDeviceUUID(String uuid);

        // 音乐信息回调
        void onMusicInfo(int state, String info);

        // 音乐状态回调
        void onMusicEvent(int state, int errCode);
    }

    /**
     * One switch serves both handlers, and the looper passed in decides the thread. Fields such as
     * mBluetoothDeviceBusiness are therefore read and written from both threads.
     */
    private class TaskHandler extends Handler {

        public TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_ALINK:
                    LogUtils.debug("ALinkManager", "MSG_START_ALINK");
                    // Copies the app's device description into the SDK parameter object;
                    // startALink never queues this with a null argument.
                    final AlinkParams devInfo = (AlinkParams) msg.obj;
                    AlinkDeviceParams params = new AlinkDeviceParams();
                    params.manufacturer = devInfo.devManufacture;
                    params.name = devInfo.devName;
                    params.category = devInfo.devCategory;
                    params.type = devInfo.devType;
                    params.model = devInfo.devModel;
                    params.mac = devInfo.mac;
                    params.sn = devInfo.sn;
                    params.productKey = devInfo.alinkKey;
                    params.productSecret = devInfo.alinkSecret;
                    // Starts the device with the caller's context. The login callback posts the
                    // UUID update whatever its success flag, so updateUUID also runs after a
                    // failed login.
                    AlinkDevice.getInstance().startDevice(devInfo.context, params, new AlinkDevice.IStartDeviceCallback() {
                        @Override
                        public void onInitResult(boolean b, AError aError) {
                        }

                        @Override
                        public void onLoginResult(boolean b, String s, AError aError) {
                            if (mThreadHandler != null) {
                                mThreadHandler.sendEmptyMessage(MSG_UPDATE_UUID);
                            }
                        }
                    });
                    break;
                case MSG_STOP_ALINK:
                    LogUtils.debug("ALinkManager", "MSG_STOP_ALINK");
                    if (mBluetoothDeviceBusiness != null) {
                        // Stops and drops the player, so the next session's updateUUID creates a
                        // new one.
                        mBluetoothDeviceBusiness.stopALinkPlayer();
                        mBluetoothDeviceBusiness = null;
                    }
                    mUUID = null;
                    AlinkDevice.getInstance().stopDevice();

                    break;
                case MSG_UNREGISTER_ALINK:
                    final AlinkParams unRegisterDevInfo = (AlinkParams) msg.obj;
                    if (unRegisterDevInfo != null) {
                        DeviceLinkBusiness unRegisterBusiness = new DeviceLinkBusiness();
                        DeviceLinkRequest unRegisterRequest = new DeviceLinkRequest("unregisterDevice");
                        HashMap<String, Object> params1 = new HashMap<>();
                        params1.put("model", unRegisterDevInfo.devModel);
                        params1.put("sn", unRegisterDevInfo.sn);
                        params1.put("mac", unRegisterDevInfo.mac);
                        unRegisterRequest.setParams(params1);
                        unRegisterBusiness.request(unRegisterRequest);
                    }
                    break;
                case MSG_SEND_MSG:
                    DeviceLinkBusiness business = new DeviceLinkBusiness();
                    DeviceLinkRequest request = new DeviceLinkRequest("postDeviceData");
                    // fastjson parses the string into the parameter map of a postDeviceData
                    // request.
                    request.setParams(JSON.parseObject((String) msg.obj));
                    business.request(request);

                    break;
                case MSG_NATIVE_CALLBACK:
                    try {
                        // The player handles the command first, then the app listener sees the raw
                        // string. An exception in either is printed and the message is dropped.
                        if (mBluetoothDeviceBusiness != null) {
                            mBluetoothDeviceBusiness.receiveDeviceCommand((String) msg.obj);
                        }
                        if (mALinkEventListener != null) {
                            mALinkEventListener.onNativeCallback((String) msg.obj);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_BLUETOOTH_CONNECT:
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    // Fallback service UUID, replaced by the first UUID the device advertises, if
                    // it reports any.
                    UUID My_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                    ParcelUuid[] uuids = device.getUuids();
                    if (uuids != null && uuids.length > 0) {
                        My_UUID = uuids[0].getUuid();
                    }
                    try {
                        bluetoothSocket = device.createRfcommSocketToServiceRecord(My_UUID);
                        // An ongoing scan is cancelled before connecting, and connect blocks this
                        // thread until it succeeds or throws.
                        if (!bluetoothSocket.isConnected()) {
                            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                            if (adapter.isDiscovering()) {
                                adapter.cancelDiscovery();
                            }
                            bluetoothSocket.connect();
                        }
                        if (mBluetoothEventListener != null) {
                            mBluetoothEventListener.onConnectComplete();
                        }
                    } catch (Exception e) {
                        // Any failure closes and clears the socket, so isConnected reads false,
                        // and then onConnectError is reported.
                        if (bluetoothSocket != null) {
                            try {
                                bluetoothSocket.close();
                            } catch (IOException e1) {

                            }
                            bluetoothSocket = null;
                        }
                        if (mBluetoothEventListener != null) {
                            mBluetoothEventListener.onConnectError();
                        }
                    }
                    break;
                case MSG_BLUETOOTH_DISCONNECT:
                    if (bluetoothSocket != null) {
                        try {
                            // The socket is cleared and onDisConnectComplete sent only when close
                            // returns normally; if close throws, the old socket stays in place.
                            bluetoothSocket.close();
                            bluetoothSocket = null;
                            if (mBluetoothEventListener != null) {
                                mBluetoothEventListener.onDisConnectComplete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case MSG_BLUETOOTH_CREATE_BOND:
                    final BluetoothDevice createBondDevice = (BluetoothDevice) msg.obj;
                    try {
                        // createBond 通过反射调用
                        Method creMethod = BluetoothDevice.class.getMethod("createBond");
                        // Exceptions from the method lookup or the invocation are only printed.
                        creMethod.invoke(createBondDevice);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_DISCOVER_BLUETOOTH:
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    if (adapter != null) {
                        // Starts an asynchronous scan; the devices it finds are reported by the
                        // system, not through this class.
                        if (adapter.startDiscovery()) {

                        }
                    }
                    break;
                case MSG_SET_BACK_DATA:
                    try {
                        // The payload must be a byte array and is decoded as UTF-8.
                        String data = new String((byte[]) msg.obj, "utf-8");
                        if (mALinkEventListener != null) {
                            mALinkEventListener.setBackData(data);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;

                case MSG_CANCEL_BLUETOOTH:
                    BluetoothAdapter cancelBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // Cancels only a scan that is still running.
                    if (cancelBluetoothAdapter != null && cancelBluetoothAdapter.isDiscovering()) {
                        cancelBluetoothAdapter.cancelDiscovery();
                    }
                    break;
                case MSG_UPDATE_TOKEN:
                    // read once: a stop on the start thread may clear the field meanwhile
                    BluetoothDeviceBusiness tokenBusiness = mBluetoothDeviceBusiness;
                    if (tokenBusiness != null) {
                        tokenBusiness.updateToken();
                    }
                    break;
                case MSG_MUSIC_PRE:
                    // Skips are dropped while no player exists.
                    if (mBluetoothDeviceBusiness != null) {
                        mBluetoothDeviceBusiness.prePlay();
                    }
                    break;
                case MSG_MUSIC_NEXT:
                    if (mBluetoothDeviceBusiness != null) {
                        mBluetoothDeviceBusiness.nextPlay();
                    }
                    break;
                case MSG_UPDATE_UUID:
                    // Reads the UUID from the SDK when this message is handled, not from the
                    // arguments of the login callback.
                    updateUUID(AlinkDevice.getInstance().getDeviceUUID());
                    break;
                default:
                    break;
            }
        }
    }

}
