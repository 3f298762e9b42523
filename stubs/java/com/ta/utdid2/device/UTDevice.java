// Stand-in for the UT device-id SDK: one random id per install run.
package com.ta.utdid2.device;

import android.content.Context;

import java.util.UUID;

public class UTDevice {
    /**
     * Here the id changes on every process start; the real SDK keeps one stored id per device.
     */
    private static final String utdid = UUID.randomUUID().toString();

    public static String getUtdid(Context context) {
        return utdid;
    }
}
