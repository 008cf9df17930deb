/*
 * Adds each instance of a subclass to the NiuActivityManager singleton when it is created and
 * removes it on destroy, so the manager's list follows the live screens.
 */
package com.brivanor.app.xiaoshiguang;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.brivanor.app.xiaoshiguang.tool.NiuActivityManager;

/**
 * 登记到 NiuActivityManager 的界面的基类（Base2Activity 登记到 NiuActivity2Manager）
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NiuActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal runs after super.onDestroy(), so the instance stays listed while the framework
        // tears it down.
        NiuActivityManager.getInstance().removeActivity(this);
    }
}
