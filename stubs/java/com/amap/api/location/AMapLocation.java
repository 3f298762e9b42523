// Stand-in for the AMap location SDK: a fix, with the city the host put in the location's extras ("city").
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public AMapLocation(Location location) {
        super(location);
    }

    public String getCity() {
        return getExtras() == null ? null : getExtras().getString("city");
    }
}
