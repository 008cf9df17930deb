// Stands in for com.amap.api.services.core.AMapException (AMap search SDK; the served jar needs AMap's servers,
// which can't be had here): the result code of a search that succeeded, as the stand-in PoiSearch gives it.
package com.amap.api.services.core;

public class AMapException {

    public static final int CODE_AMAP_SUCCESS = 1000;
}
