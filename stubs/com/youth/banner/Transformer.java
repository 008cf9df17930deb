// Stands in for com.youth.banner.Transformer (youth5201314 banner 1.4.x, which no registry serves).
// Only the page animation the app uses.
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

/** Page animations for {@link Banner#setBannerAnimation}. */
public class Transformer {

    /** The pages turn like the outside faces of a cube. */
    public static Class<? extends ViewPager.PageTransformer> CubeOut = CubeOutTransformer.class;

    public static class CubeOutTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            page.setPivotX(position < 0f ? page.getWidth() : 0f);
            page.setPivotY(page.getHeight() * 0.5f);
            page.setRotationY(90f * position);
        }
    }
}
