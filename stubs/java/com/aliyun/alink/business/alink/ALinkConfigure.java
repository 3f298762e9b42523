// Stand-in for the Alink SDK configuration: the environment value.
package com.aliyun.alink.business.alink;

public class ALinkConfigure {
    public static int alinkEnv;
}
