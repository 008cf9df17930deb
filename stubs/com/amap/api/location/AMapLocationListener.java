// Stands in for com.amap.api.location.AMapLocationListener (AMap location SDK; the served jar needs AMap's
// servers and a GPS, which can't be had here).
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
