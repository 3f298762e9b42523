// Stand-in for the Alink SDK gateway call: an in-process speaker cloud that keeps the registered devices and each
// user's bound devices, pages a small channel list and has the device play a channel item.
package com.aliyun.alink.business.alink;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.AlinkSDK;
import com.aliyun.alink.device.AlinkDevice;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ALinkBusinessEx {
    private static final Set<String> registered = new LinkedHashSet<>();
    private static final Map<String, Set<String>> bound = new HashMap<>();
    private static final Map<String, Integer> failures = new HashMap<>();
    private static final String[] CHANNELS = {"流行金曲", "经典老歌", "轻音乐", "儿童故事", "相声小品", "新闻资讯",
            "英语学习", "有声小说", "古典音乐", "摇滚", "民谣", "怀旧电台"};

    /** For runs: bound devices that have no channel items. */
    public static final Set<String> noChannels = new LinkedHashSet<>();

    /** For runs: the next call of this method fails with this sub code. */
    public static void failNext(String method, int subCode) {
        failures.put(method, subCode);
    }

    /** For runs: the devices bound to a user's account (a run may add one, as if bound from another phone). */
    public static Set<String> devicesOf(String user) {
        Set<String> devices = bound.get(user);
        if (devices == null) {
            bound.put(user, devices = new LinkedHashSet<>());
        }
        return devices;
    }

    public static String user() {
        String id = AlinkSDK.loginAdaptor == null ? null : AlinkSDK.loginAdaptor.getUserID();
        return id == null ? "" : id;
    }

    public static String uuidOf(String model, String mac) {
        return UUID.nameUUIDFromBytes((model + mac).getBytes()).toString().replace("-", "").toUpperCase();
    }

    /** The device released its serial: it must register again before it can be bound. */
    public static void unregister(final String model, final String mac) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                registered.remove(uuidOf(model, mac));
            }
        });
    }

    /**
     * The answer comes from in-process sets on the main thread, not from the Alink gateway as in
     * the SDK; a sub code queued by failNext for this method is used once and becomes onFailed.
     */
    public void request(final TransitoryRequest request, final IListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Integer subCode = failures.remove(request.getMethod());
                Object answer = subCode != null ? new AError(subCode, "failed") : answer(request.getMethod(), request.getParams());
                if (answer instanceof AError) {
                    listener.onFailed(request, (AError) answer);
                } else {
                    TransitoryResponse response = new TransitoryResponse();
                    response.data = answer;
                    listener.onSuccess(request, response);
                }
            }
        });
    }

    private static Object answer(String method, Map<String, Object> params) {
        String uuid = (String) params.get("uuid");
        Set<String> mine = devicesOf(user());
        switch (method) {
            case "mtop.openalink.app.core.device.register.byuser":
                uuid = uuidOf((String) params.get("model"), (String) params.get("mac"));
                registered.add(uuid);
                return "{\"uuid\":\"" + uuid + "\"}";
            case "mtop.openalink.app.core.devices.getbyuser":
                JSONArray devices = new JSONArray();
                for (String u : mine) {
                    devices.add(new JSONObject().fluentPut("uuid", u));
                }
                return devices.toJSONString();
            case "mtop.openalink.app.core.user.binddevice":
                if (!registered.contains(uuid)) {
                    return new AError(0, "device not registered");
                }
                return mine.add(uuid) ? "{}" : new AError(3086, "device already bound");
            case "mtop.openalink.app.core.user.unbinddevice":
                return mine.remove(uuid) ? "{}" : new AError(0, "device not bound");
            case "mtop.openalink.pal.channeldetaillist.get":
                if (!mine.contains(uuid)) {
                    return new AError(3064, "no permission");
                }
                int from = Integer.parseInt((String) params.get("from"));
                int size = Integer.parseInt((String) params.get("size"));
                JSONArray datas = new JSONArray();
                // Pages come from the fixed list of twelve names: from 10 with size 5 gives only
                // ids 11 and 12.
                for (int id = from + 1; !noChannels.contains(uuid) && id <= CHANNELS.length && datas.size() < size; id++) {
                    datas.add(new JSONObject().fluentPut("id", "" + id).fluentPut("name", CHANNELS[id - 1])
                            .fluentPut("logo", "http://3rd.ximalaya.com/files/channel" + id + ".png")
                            .fluentPut("outId", "" + id).fluentPut("collectionId", "0"));
                }
                return new JSONObject().fluentPut("datas", datas).toJSONString();
            case "mtop.openalink.pal.quick.play":
                if (!mine.contains(uuid)) {
                    return new AError(3064, "no permission");
                }
                // The SwitchAudio command reaches only the device started in this process; a uuid
                // bound from elsewhere just gets an empty answer.
                if (uuid.equals(AlinkDevice.getInstance().getDeviceUUID())) {
                    AlinkDevice.push("{\"method\":\"setDeviceStatus\",\"params\":{\"attrSet\":[\"SwitchAudio\"],"
                            + "\"SwitchAudio\":{\"value\":\"" + params.get("itemId") + "\"}}}");
                }
                return "{}";
            case "mtop.openalink.auth.user.login":
                return "{}";
            // Methods not listed fail here with sub code 0, where the SDK passes the call on to
            // the gateway.
            default:
                return new AError(0, "unknown method " + method);
        }
    }

    public interface IListener {
        void onSuccess(TransitoryRequest request, TransitoryResponse response);

        void onFailed(TransitoryRequest request, AError error);
    }
}
