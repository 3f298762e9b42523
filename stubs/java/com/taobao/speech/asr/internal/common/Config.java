// Stand-in for the speech SDK's build config, with production values.
package com.taobao.speech.asr.internal.common;

public class Config {
    public static boolean AUTO_LOAD_LIBS = true;
    // true: ws:// (daily server); false: wss://
    public static boolean DAILY_SERVER = false;
    public static final String HOST = "mlabs.taobao.com:443/websocket";
    public static final String VERSION_1_0 = "1.0";
    public static final String VERSION_2_0 = "2.0";
    public static final String VERSION_3_0 = "3.0";
    public static final String VERSION_3_1 = "3.1";
}
