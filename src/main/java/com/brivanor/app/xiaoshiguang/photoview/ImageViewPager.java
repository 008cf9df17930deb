/*
 * ViewPager subclass for paging through full-size images; both constructors pass straight to
 * ViewPager, so it can be built in code or from XML.
 */
package com.brivanor.app.xiaoshiguang.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 看大图的翻页
 */
public class ImageViewPager extends ViewPager {

    public ImageViewPager(Context context) {
        super(context);
    }

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
