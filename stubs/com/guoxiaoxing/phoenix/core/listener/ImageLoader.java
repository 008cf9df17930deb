// Stands in for com.guoxiaoxing.phoenix.core.listener.ImageLoader (Phoenix, which no registry serves).
package com.guoxiaoxing.phoenix.core.listener;

import android.content.Context;
import android.widget.ImageView;

/** Draws a thumbnail of the picker's grid. */
public interface ImageLoader {

    void loadImage(Context mContext, ImageView imageView, String imagePath, int type);
}
