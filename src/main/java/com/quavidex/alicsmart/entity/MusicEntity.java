/*
 * Maps one reply onto nested classes that mirror the JSON tree, from MusicEntity through
 * ServiceDataBean, serviceDataMap and SwitchAudio down to the track in DataBean. Gson fills each
 * private field from the key of the same name, so renaming a field leaves it null unless it gets a
 * SerializedName. An absent key at any level also leaves a null, so callers walking the chain must
 * check each step.
 */
package com.quavidex.alicsmart.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the speech cloud's final reply: the recognised text, the understood intents
 * and the service data (reply texts and the audio to switch to). Field names are the JSON keys.
 */
public class MusicEntity {

    private String asr_ret;
    /**
     * A list, so one reply can hold several intents; it is null when the key is absent.
     */
    private List<NlpRetBean> nlp_ret;
    private ServiceDataBean service_data;

    public String getAsr_ret() {
        return asr_ret;
    }

    public List<NlpRetBean> getNlp_ret() {
        return nlp_ret;
    }

    public ServiceDataBean getService_data() {
        return service_data;
    }

    /**
     * One understood intent; a call names callTarget, a navigation names destination, and a
     * "choose number N" turn carries N in params.
     */
    public static class NlpRetBean {
        private String domain;
        private String intent;
        /**
         * Kept as the string the server sends, so compare it by value.
         */
        private String task_status;
        private String destination;
        private String callTarget;
        /**
         * The number inside comes as a String, for example "2", so callers must parse it
         * themselves.
         */
        private ParamsBean params;

        public String getDomain() {
            return domain;
        }

        public String getIntent() {
            return intent;
        }

        public String getTask_status() {
            return task_status;
        }

        public String getDestination() {
            return destination;
        }

        public String getCallTarget() {
            return callTarget;
        }

        public ParamsBean getParams() {
            return params;
        }

        public static class ParamsBean {
            private String number;

            public String getNumber() {
                return number;
            }
        }
    }

    public static class ServiceDataBean {
        private ServiceDataMapBean serviceDataMap;
        /**
         * Each entry carries only tts_text, the reply text.
         */
        private List<TtsUrlBean> ttsUrl;

        public ServiceDataMapBean getServiceDataMap() {
            return serviceDataMap;
        }

        public List<TtsUrlBean> getTtsUrl() {
            return ttsUrl;
        }

        public static class TtsUrlBean {
            private String tts_text;

            public String getTts_text() {
                return tts_text;
            }
        }

        public static class ServiceDataMapBean {
            /**
             * The JSON key starts with a capital S, and this annotation maps it onto the
             * lower-case field; without it, Gson would leave switchAudio null.
             */
            @SerializedName("SwitchAudio")
            private SwitchAudioBean switchAudio;

            public SwitchAudioBean getSwitchAudio() {
                return switchAudio;
            }

            public static class SwitchAudioBean {
                private DataBean data;

                public DataBean getData() {
                    return data;
                }

                /**
                 * The track to play; duration is "m:s".
                 */
                public static class DataBean {
                    private String name;
                    private String playUrl;
                    /**
                     * Left as a string and not converted here.
                     */
                    private String duration;
                    private String collectionName;
                    private String artist;
                    private String logo;

                    public String getName() {
                        return name;
                    }

                    public String getPlayUrl() {
                        return playUrl;
                    }

                    public String getDuration() {
                        return duration;
                    }

                    public String getCollectionName() {
                        return collectionName;
                    }

                    public String getArtist() {
                        return artist;
                    }

                    public String getLogo() {
                        return logo;
                    }
                }
            }
        }
    }
}
