// Stand-in for the AMap navigation SDK's listener: route results.
package com.amap.api.navi;

public interface AMapNaviListener {
    void onCalculateRouteSuccess(int pathLength);
}
