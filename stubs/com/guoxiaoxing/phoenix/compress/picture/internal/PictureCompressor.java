// Stands in for com.guoxiaoxing.phoenix.compress.picture.internal.PictureCompressor (Phoenix, which no registry
// serves): writes a smaller JPEG copy of a picture, its longer side at most 1280 px. Only the members the app uses.
package com.guoxiaoxing.phoenix.compress.picture.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PictureCompressor {

    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 75;

    private final Context context;
    private String savePath;
    private File file;

    private PictureCompressor(Context context) {
        this.context = context;
    }

    public static PictureCompressor with(Context context) {
        return new PictureCompressor(context);
    }

    /** Folder for the copy; the app's cache folder when not set. */
    public PictureCompressor savePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public PictureCompressor load(File file) {
        this.file = file;
        return this;
    }

    /** The compressed copy, or null when the file is not a picture. */
    public File get() throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(options);
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > MAX_SIDE) {
            float scale = MAX_SIDE / (float) longer;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        File dir = savePath != null ? new File(savePath) : context.getCacheDir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File out = File.createTempFile("compress", ".jpg", dir);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream)) {
                throw new IOException("cannot write " + out);
            }
        } finally {
            bitmap.recycle();
        }
        return out;
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
