/*
 * Lazily created singleton that keeps a list of activities without duplicates until exit()
 * finishes them all and empties the list.
 */
package com.brivanor.app.xiaoshiguang.tool;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录、注册、设置密码等一连串界面的登记表，完成后 exit() 一并关闭
 */
public class NiuActivity2Manager {
    private static NiuActivity2Manager instance;
    protected final List<Activity> activityList = new ArrayList<>();

    public static synchronized NiuActivity2Manager getInstance() {
        if (instance == null) {
            instance = new NiuActivity2Manager();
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

    public void exit() {
        // Iterates a copy because finishing an activity may call removeActivity, which would
        // change the list during the loop.
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
        activityList.clear();
    }
}
