// Stand-in for the WiiMu smart-link SDK: the product family being provisioned.
package com.androidwiimusdk.library.smartlinkver2.matcheasylink.bc18983;

public enum ProductType {
    ALIBABA
}
