// Stands in for com.youth.banner.loader.ImageLoader (youth5201314 banner 1.4.x, which no registry serves).
// Only what the app's subclasses use.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Loads one banner image (a URL, resource id or other model) into the banner's page. */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
