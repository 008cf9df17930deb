// Stands in for com.youth.banner.listener.OnBannerListener (youth5201314 banner 1.4.x, which no registry serves).
package com.youth.banner.listener;

public interface OnBannerListener {

    /** {@code position}: index, from 0, of the tapped image in the list given to {@code Banner.setImages}. */
    void OnBannerClick(int position);
}
