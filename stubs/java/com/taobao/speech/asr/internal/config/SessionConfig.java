// Stand-in for the speech SDK's session config: there is no saved session to load.
package com.taobao.speech.asr.internal.config;

public class SessionConfig {

    public static void load() {
    }
}
