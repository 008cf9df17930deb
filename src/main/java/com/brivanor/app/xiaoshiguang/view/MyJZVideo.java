/*
 * Video player view that extends JZVideoPlayerStandard unchanged, with the constructors needed for
 * creation in code and from XML.
 */
package com.brivanor.app.xiaoshiguang.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayerStandard;

/**
 * 列表和详情里的视频播放器
 */
public class MyJZVideo extends JZVideoPlayerStandard {

    public MyJZVideo(Context context) {
        super(context);
    }

    public MyJZVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
