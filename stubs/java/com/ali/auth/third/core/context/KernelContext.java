// Stand-in for the Ali member SDK context: the application context, set when Baichuan starts.
package com.ali.auth.third.core.context;

import android.content.Context;

public class KernelContext {
    public static Context context;

    public static Context getApplicationContext() {
        return context;
    }
}
