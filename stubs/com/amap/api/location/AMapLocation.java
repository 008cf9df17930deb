// Stands in for com.amap.api.location.AMapLocation (AMap location SDK; the served jar needs AMap's servers and
// a GPS, which can't be had here): a location fix, read through android.location.Location.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(String provider) {
        super(provider);
    }

    /** 0: the fix is good (the stand-in device always has one). */
    public int getErrorCode() {
        return 0;
    }
}
