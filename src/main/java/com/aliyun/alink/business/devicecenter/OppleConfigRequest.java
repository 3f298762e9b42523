package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.mtop.IMTopRequest;

/**
 * The MTop request that asks for the Opple provisioning token.
 */
public class OppleConfigRequest implements IMTopRequest {
}
