/*
 * A singleton with its own instance and its own list, separate from NiuActivity2Manager's; getMain
 * scans that list for the first registered MainActivity.
 */
package com.brivanor.app.xiaoshiguang.tool;

import android.app.Activity;

import com.brivanor.app.xiaoshiguang.MainActivity;

/**
 * 打开着的界面（主界面等）的登记表，exit() 关闭全部
 */
public class NiuActivityManager extends NiuActivity2Manager {
    private static NiuActivityManager instance;

    /**
     * Hides the parent's getInstance, so the two registries keep separate lists.
     */
    public static synchronized NiuActivityManager getInstance() {
        if (instance == null) {
            instance = new NiuActivityManager();
        }
        return instance;
    }

    /** 登记着的主界面，没有时为 null */
    public MainActivity getMain() {
        for (Activity activity : activityList) {
            if (activity instanceof MainActivity) {
                return (MainActivity) activity;
            }
        }
        return null;
    }
}
