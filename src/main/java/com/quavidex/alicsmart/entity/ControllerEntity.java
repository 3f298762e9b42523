/*
 * Groups a set of string fields, a list of NlpRetBean entries and a ServiceDataBean whose
 * commandList carries PlayControlBean entries, each with an int value and a url. No member
 * validates or defaults anything, so object fields left unset read as null, ints as 0 and booleans
 * as false. Field names keep their underscores and, in CommandListBean, a capitalized PlayControl;
 * each getter and setter pair is named after its field, so renaming a field means renaming its
 * accessors as well.
 */
package com.quavidex.alicsmart.entity;

import java.util.List;

public class ControllerEntity {

    /**
     * Status values are held as strings, so callers must compare them as text rather than as
     * numbers.
     */
    private String status_code;
    private String biz_code;
    /**
     * finish and is_resume are also kept as strings, not booleans, and their values are not
     * checked here.
     */
    private String finish;
    private String asr_ret;
    private String context;
    private String is_resume;
    private String uuid;
    private String ctrl_dev;
    /**
     * Null until set; the getter returns the stored list itself, so changes made through it show
     * up in this object.
     */
    private List<NlpRetBean> nlp_ret;

    private ServiceDataBean service_data;

    public ServiceDataBean getService_data() {
        return service_data;
    }

    public void setService_data(ServiceDataBean service_data) {
        this.service_data = service_data;
    }

    public String getStatus_code() {
        return status_code;
    }

    public void setStatus_code(String status_code) {
        this.status_code = status_code;
    }

    public String getBiz_code() {
        return biz_code;
    }

    public void setBiz_code(String biz_code) {
        this.biz_code = biz_code;
    }

    public String getFinish() {
        return finish;
    }

    public void setFinish(String finish) {
        this.finish = finish;
    }

    public String getAsr_ret() {
        return asr_ret;
    }

    public void setAsr_ret(String asr_ret) {
        this.asr_ret = asr_ret;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getIs_resume() {
        return is_resume;
    }

    public void setIs_resume(String is_resume) {
        this.is_resume = is_resume;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCtrl_dev() {
        return ctrl_dev;
    }

    public void setCtrl_dev(String ctrl_dev) {
        this.ctrl_dev = ctrl_dev;
    }

    public List<NlpRetBean> getNlp_ret() {
        return nlp_ret;
    }

    public void setNlp_ret(List<NlpRetBean> nlp_ret) {
        this.nlp_ret = nlp_ret;
    }

    /**
     * One entry of nlp_ret; tts_text is declared after its accessors but is an ordinary field like
     * the others.
     */
    public static class NlpRetBean {

        private String domain;
        private String intent;
        private String task_status;
        /**
         * tts_id is the only int in this class, so it reads 0 when never set, while the string
         * fields read null.
         */
        private int tts_id;

        public String getTts_text() {
            return tts_text;
        }

        public void setTts_text(String tts_text) {
            this.tts_text = tts_text;
        }

        private String tts_text;
        private ParamsBean params;

        public String getTask_status() {
            return task_status;
        }

        public void setTask_status(String task_status) {
            this.task_status = task_status;
        }

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public int getTts_id() {
            return tts_id;
        }

        public void setTts_id(int tts_id) {
            this.tts_id = tts_id;
        }

        public ParamsBean getParams() {
            return params;
        }

        public void setParams(ParamsBean params) {
            this.params = params;
        }

        public String getIntent() {
            return intent;
        }

        public void setIntent(String intent) {
            this.intent = intent;
        }

        /**
         * ParamsBean declares no fields, so an instance holds no values; params only shows whether
         * one was set.
         */
        public static class ParamsBean {
        }
    }


    public static class ServiceDataBean {

        /**
         * Defaults to false when never set, which cannot be told apart from an explicit false.
         */
        private boolean executeResult;
        private ServiceDataMapBean serviceDataMap;
        private List<CommandListBean> commandList;
        /**
         * The wildcard element type fixes no element class, so callers must cast each element
         * themselves.
         */
        private List<?> ttsUrl;

        public boolean isExecuteResult() {
            return executeResult;
        }

        public void setExecuteResult(boolean executeResult) {
            this.executeResult = executeResult;
        }


        public ServiceDataMapBean getServiceDataMap() {
            return serviceDataMap;
        }

        public void setServiceDataMap(ServiceDataMapBean serviceDataMap) {
            this.serviceDataMap = serviceDataMap;
        }

        public List<CommandListBean> getCommandList() {
            return commandList;
        }

        public void setCommandList(List<CommandListBean> commandList) {
            this.commandList = commandList;
        }

        public List<?> getTtsUrl() {
            return ttsUrl;
        }

        public void setTtsUrl(List<?> ttsUrl) {
            this.ttsUrl = ttsUrl;
        }

        /**
         * Also declares no fields, like ParamsBean, so it holds no values.
         */
        public static class ServiceDataMapBean {
        }

        public static class CommandListBean {
            /**
             * The capitalized field name is kept as it is; its accessors are getPlayControl and
             * setPlayControl.
             */
            private PlayControlBean PlayControl;

            public PlayControlBean getPlayControl() {
                return PlayControl;
            }

            public void setPlayControl(PlayControlBean PlayControl) {
                this.PlayControl = PlayControl;
            }

            public static class PlayControlBean {

                /**
                 * value is a plain int and url a string; neither is range-checked or validated
                 * here.
                 */
                private int value;
                private String url;

                public int getValue() {
                    return value;
                }

                public void setValue(int value) {
                    this.value = value;
                }

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }
            }
        }
    }
}
