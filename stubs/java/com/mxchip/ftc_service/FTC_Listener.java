// Stand-in for the MXCHIP FTC service: told when the device has taken the Wi-Fi settings.
package com.mxchip.ftc_service;

public interface FTC_Listener {
    void onTransmitted();
}
