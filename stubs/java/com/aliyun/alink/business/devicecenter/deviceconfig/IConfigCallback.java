// Stand-in for the Alink device-center SDK: the provisioning result callback.
package com.aliyun.alink.business.devicecenter.deviceconfig;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

public interface IConfigCallback {
    void onSuccess(Object result);

    void onFailure(DCErrorCode error);
}
