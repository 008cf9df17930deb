// Stands in for com.youth.banner.BannerConfig (youth5201314 banner 1.4.x, which no registry serves).
// Only the constant the app uses.
package com.youth.banner;

public class BannerConfig {

    /** Indicator that shows "page/total" in the lower right corner. */
    public static final int NUM_INDICATOR = 2;
}
