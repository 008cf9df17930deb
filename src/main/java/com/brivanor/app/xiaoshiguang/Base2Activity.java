/*
 * Base activity that adds each instance to the shared NiuActivity2Manager in onCreate, after the
 * superclass has run, and removes it again in onDestroy. Subclasses that override either method
 * must call super to keep the add and remove paired.
 */
package com.brivanor.app.xiaoshiguang;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.brivanor.app.xiaoshiguang.tool.NiuActivity2Manager;

public class Base2Activity extends AppCompatActivity{
    public Base2Activity(){

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NiuActivity2Manager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NiuActivity2Manager.getInstance().removeActivity(this);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
