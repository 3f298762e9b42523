/*
 * The four reply kinds, TTS, binding, product and music, each get their own method.
 */
package com.taobao.speech.asr;

/**
 * 网关单次请求的回调，参数为返回的 JSON 文本
 */
public interface RecEventListener {

    void onTTSResult(String result);

    void onBindInfo(String result);

    void onProductInfo(String result);

    void onMusicInfo(String result);
}
