package com.brivanor.app.xiaoshiguang.tool;

import android.app.Activity;

import com.brivanor.app.xiaoshiguang.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开着的界面（主界面等）的登记表，exit() 关闭全部
 */
public class NiuActivityManager {
    private static NiuActivityManager instance;
    private final List<Activity> activityList = new ArrayList<>();

    public static synchronized NiuActivityManager getInstance() {
        if (instance == null) {
            instance = new NiuActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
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

    public void exit() {
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
        activityList.clear();
    }
}
