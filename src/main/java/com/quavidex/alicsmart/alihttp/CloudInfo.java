/*
 * Turns JSON reply text from the cloud service into app values with Gson: a MusicInfo for a
 * switched audio track, the recognised speech text, the first TTS text, the first NLP result, or a
 * play-control value. Each method parses the whole string into its own entity and walks down
 * through getters. A missing level throws, and the catch turns that into a fixed fallback (null,
 * "" or 0) instead of passing the exception on. getInfo is the only method with a side effect: it
 * stores the recognised text on the application object.
 */
package com.quavidex.alicsmart.alihttp;

import android.util.Log;

import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.bean.MusicInfo;
import com.quavidex.alicsmart.entity.ControllerEntity;
import com.quavidex.alicsmart.entity.MusicEntity;
import com.google.gson.Gson;

import java.util.Iterator;
import java.util.List;

public class CloudInfo {
    private static final String TAG = CloudInfo.class.getSimpleName();

    /**
     * Builds the MusicInfo from service_data.serviceDataMap.switchAudio.data. The method returns
     * null for unparsable JSON, a null at any level, or a duration that timeFormat cannot split.
     */
    public static MusicInfo getInfo(String data)   {
        MusicInfo info;
        Gson gson = new Gson();
        try {
            MusicEntity musicEntity = gson.fromJson(data, MusicEntity.class);

            MusicEntity.ServiceDataBean serviceDataBean = musicEntity.getService_data();
            MusicEntity.ServiceDataBean.ServiceDataMapBean serviceDataMap = serviceDataBean.getServiceDataMap();

            MusicEntity.ServiceDataBean.ServiceDataMapBean.SwitchAudioBean switchAudio = serviceDataMap.getSwitchAudio();

            MusicEntity.ServiceDataBean.ServiceDataMapBean.SwitchAudioBean.DataBean dataBean = switchAudio.getData();

            info = new MusicInfo(-1L, -1L, dataBean.getName(), dataBean.getPlayUrl(),
                    timeFormat(dataBean.getDuration()), dataBean.getCollectionName(),
                    dataBean.getArtist(), dataBean.getLogo(), null);
            // Runs only after the MusicInfo was built, so a failed parse leaves the application's
            // stored text unchanged.
            CSmartApplication.getInstance().setAsr_ret(musicEntity.getAsr_ret());
        } catch (Exception pE) {
            return null;
        }
        return info;
    }

    public static String getAsrRet(String data) {
        String asr_ret = "";
        Gson gson = new Gson();
        try {
            MusicEntity musicEntity = gson.fromJson(data, MusicEntity.class);
            // Gson returns null for null or empty input, so this call then throws and the empty
            // default is returned.
            asr_ret = musicEntity.getAsr_ret();
        } catch (Exception pE) {
        }
        return asr_ret;
    }

    public static String getTts_text(String pData) {
        String tts_text = "";
        Gson gson = new Gson();
        try {
            MusicEntity musicEntity = gson.fromJson(pData, MusicEntity.class);
            List<MusicEntity.ServiceDataBean.TtsUrlBean> ttsUrl = musicEntity.getService_data().getTtsUrl();

            // The loop with break takes only the first entry. An empty list leaves "", and a null
            // list throws and is caught.
            for (MusicEntity.ServiceDataBean.TtsUrlBean bean : ttsUrl) {
                tts_text = bean.getTts_text();
                break;
            }
        } catch (Exception pE) {
        }
        return tts_text;
    }


    public static MusicEntity.NlpRetBean getNlpRetBean(String data) {
        MusicEntity.NlpRetBean nlpRetBean = null;
        Gson gson = new Gson();
        try {
            MusicEntity musicEntity = gson.fromJson(data, MusicEntity.class);
            List<MusicEntity.NlpRetBean> nlp_ret = musicEntity.getNlp_ret();
            for (MusicEntity.NlpRetBean bean : nlp_ret) {
                nlpRetBean = bean;
                break;
            }
        } catch (Exception pE) {
        }
        return nlpRetBean;
    }

    /**
     * Reads playControl.value of the first command. An empty command list, a null level or bad
     * JSON all yield 0, so 0 from a failure looks the same as a real 0.
     */
    public static int getController(String data) {
        int value = 0;
        Gson gson = new Gson();
        try {
            ControllerEntity controllerEntity = gson.fromJson(data, ControllerEntity.class);
            ControllerEntity.ServiceDataBean service_data = controllerEntity.getService_data();
            List<ControllerEntity.ServiceDataBean.CommandListBean> commandList = service_data.getCommandList();
            ControllerEntity.ServiceDataBean.CommandListBean commandListBean = commandList.get(0);
            ControllerEntity.ServiceDataBean.CommandListBean.PlayControlBean playControl = commandListBean.getPlayControl();
            value = playControl.getValue();
            Log.e("MainActivity", "value: "+value );

        } catch (Exception e) {
            value = 0;
        }
        return value;
    }

    /**
     * Converts "m:s" to milliseconds, e.g. "3:25" gives 3*60000 + 25*1000 = 205000. A string
     * without ':' throws when once[1] is read, and getInfo turns that into null.
     */
    private static Long timeFormat(String mDuration) {
        String[] once = mDuration.split(":");
        long min = Integer.valueOf(once[0]) * 60000;
        long sec = Integer.valueOf(once[1]) * 1000;
        return Long.valueOf(min + sec);
    }
}
