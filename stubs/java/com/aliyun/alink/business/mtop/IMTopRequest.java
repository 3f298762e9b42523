// Stand-in for the Alink SDK mtop request type.
package com.aliyun.alink.business.mtop;

public interface IMTopRequest {
}
