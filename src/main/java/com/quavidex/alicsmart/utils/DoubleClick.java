package com.quavidex.alicsmart.utils;

import android.os.SystemClock;
import android.view.View;

public class DoubleClick {

    /**
     * Passes a click on only if the last one passed was more than a second ago.
     */
    public static abstract class onNoDoubleClickListener implements View.OnClickListener {
        private static final long MIN_CLICK_DELAY = 1000;
        /**
         * Spacing is measured from the last click passed, not the last tap: taps at 0, 0.6 and 1.2
         * s pass the first and third.
         */
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long now = SystemClock.elapsedRealtime();
            if (now - lastClickTime > MIN_CLICK_DELAY) {
                lastClickTime = now;
                onNoDoubleClick(v);
            }
        }

        protected abstract void onNoDoubleClick(View v);
    }
}
