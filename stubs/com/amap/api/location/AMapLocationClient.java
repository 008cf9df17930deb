// Stands in for com.amap.api.location.AMapLocationClient (AMap location SDK; the served jar needs AMap's
// servers and a GPS, which can't be had here). A stand-in for the device's position: the position is set by
// the system properties "device.latitude" and "device.longitude" (degrees), by default the centre of Longgang,
// Shenzhen (22.7208, 114.2466). After startLocation the listener gets one fix, on the main thread (the device
// stands still, so there is no later fix). Only the members the app uses.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    public static final String LATITUDE_PROPERTY = "device.latitude";
    public static final String LONGITUDE_PROPERTY = "device.longitude";
    static final double DEFAULT_LATITUDE = 22.7208;
    static final double DEFAULT_LONGITUDE = 114.2466;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        final AMapLocation fix = new AMapLocation("device");
        fix.setLatitude(Double.parseDouble(System.getProperty(LATITUDE_PROPERTY, String.valueOf(DEFAULT_LATITUDE))));
        fix.setLongitude(Double.parseDouble(System.getProperty(LONGITUDE_PROPERTY, String.valueOf(DEFAULT_LONGITUDE))));
        fix.setTime(System.currentTimeMillis());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(fix);
                }
            }
        });
    }

    /** No fix reaches the listener after this. */
    public void stopLocation() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** Lets go of the listener. */
    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
