// Stand-in for the Baichuan trade SDK context: the environment choice.
package com.alibaba.baichuan.android.trade;

public class AlibcContext {
    public enum Environment { ONLINE }
}
