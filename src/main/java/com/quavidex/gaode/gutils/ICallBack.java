/*
 * Callback that reports completion with one integer code.
 */
package com.quavidex.gaode.gutils;

public interface ICallBack {
    void onCompleted(int code);
}
