// Stand-in for the Alink SDK method names.
package com.aliyun.alink.business.alink;

public class ALinkConstant {
    public static final String METHOD_LoginUser = "open.loginUser";
}
