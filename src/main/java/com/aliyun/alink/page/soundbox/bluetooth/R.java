package com.aliyun.alink.page.soundbox.bluetooth;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f0900bc;
    }

    public static final class raw {
        public static final int asrstart = 0x7f080000;
        public static final int asrstop = 0x7f080001;
        public static final int music_no_data = 0x7f080003;
        public static final int music_not_found = 0x7f080004;
        public static final int network_retry = 0x7f080005;
        public static final int network_weak = 0x7f080006;
        public static final int record_error = 0x7f080007;
        public static final int server_timeout = 0x7f080008;
    }

    public static final class layout {
        public static final int activity_main = 0x7f040026;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f0a001d;
        public static final int activity_vertical_margin = 0x7f0a0057;
    }

    public static final class color {
        public static final int colorAccent = 0x7f0e001e;
        public static final int colorPrimary = 0x7f0e001f;
        public static final int colorPrimaryDark = 0x7f0e0020;
    }
}
