// Stand-in for ExoPlayer r1: the playback states the app compares.
package com.google.android.exoplayer;

public interface ExoPlayer {
    int STATE_READY = 4;
    int STATE_ENDED = 5;
}
