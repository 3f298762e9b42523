/*
 * Contract for a text-to-speech engine that accepts an ICallBack.
 */
package com.quavidex.gaode.gutils;

public interface TTS {

    void init();

    void playText(String str);

    void stopSpeak();

    boolean isPlaying();

    void destroy();

    void setCallback(ICallBack iCallBack);
}
