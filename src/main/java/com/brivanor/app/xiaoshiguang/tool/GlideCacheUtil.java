/*
 * Lazily created singleton that clears both of Glide's image caches.
 */
package com.brivanor.app.xiaoshiguang.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;

/**
 * 清除 Glide 的图片缓存
 */
public class GlideCacheUtil {
    private static GlideCacheUtil instance;

    public static synchronized GlideCacheUtil getInstance() {
        if (instance == null) {
            instance = new GlideCacheUtil();
        }
        return instance;
    }

    /** 磁盘缓存在子线程清除，内存缓存在主线程清除 */
    public void clearImageAllCache(Context context) {
        // The application context keeps the background thread from holding on to an activity.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Glide requires disk clearing off the main thread; the method returns before this
                // clearing finishes.
                Glide.get(appContext).clearDiskCache();
            }
        }).start();
        Runnable clearMemory = new Runnable() {
            @Override
            public void run() {
                Glide.get(appContext).clearMemory();
            }
        };
        // Glide requires memory clearing on the main thread, so it runs at once when already there
        // and is posted to the main looper otherwise.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            clearMemory.run();
        } else {
            new Handler(Looper.getMainLooper()).post(clearMemory);
        }
    }
}
