// Stands in for com.bumptech.glide.load.resource.bitmap.CircleCrop, a Glide 4 class that Glide 3.7.0 (the Glide the
// app is built on) lacks. Written for Glide 3: a BitmapTransformation with the no-arg constructor the app calls.
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

/** Scales the image to fill the asked size, centre-crops it to a square and cuts the largest circle out of it. */
public class CircleCrop extends BitmapTransformation {

    public CircleCrop() {
        // Glide 3 hands the pool to transform(); the one given here is never read
        super(new BitmapPoolAdapter());
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int size = Math.min(outWidth, outHeight);
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        float scale = Math.max(size / (float) source.getWidth(), size / (float) source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((size - source.getWidth() * scale) / 2f, (size - source.getHeight() * scale) / 2f);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        float r = size / 2f;
        new Canvas(result).drawCircle(r, r, r, paint);
        return result;
    }

    @Override
    public String getId() {
        return "com.bumptech.glide.load.resource.bitmap.CircleCrop";
    }
}
