// Stands in for com.amap.api.location.AMapLocationClientOption (AMap location SDK; the served jar needs AMap's
// servers and a GPS, which can't be had here). Only the members the app uses; the stand-in client gives the
// same fix whatever the purpose and mode.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationPurpose {
        /** Checking in at a place: one accurate fix. */
        SignIn
    }

    public enum AMapLocationMode {
        /** Satellites and network together. */
        Hight_Accuracy
    }

    private AMapLocationPurpose locationPurpose;
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean onceLocation;

    public AMapLocationClientOption setLocationPurpose(AMapLocationPurpose purpose) {
        locationPurpose = purpose;
        return this;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }

    /** One fix, then no more; the stand-in client gives one fix either way. */
    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }
}
