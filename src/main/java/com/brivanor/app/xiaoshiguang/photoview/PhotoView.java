/*
 * ImageView subclass used for full-size images; it adds no behaviour, and its two constructors
 * cover creation in code and inflation from XML.
 */
package com.brivanor.app.xiaoshiguang.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 看大图用的图片控件
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
