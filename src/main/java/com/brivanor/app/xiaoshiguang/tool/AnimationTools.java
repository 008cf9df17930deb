/*
 * Factories for translate and scale animations that take double arguments, narrow them to float,
 * set the duration and return the animation unstarted, leaving the caller to start it on a view.
 */
package com.brivanor.app.xiaoshiguang.tool;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 常用动画
 */
public class AnimationTools {

    /** 平移，距离以像素计（相对于 View 当前位置） */
    public static TranslateAnimation translateAnimation(double fromX, double toX, double fromY, double toY, long durationMillis) {
        TranslateAnimation animation = new TranslateAnimation((float) fromX, (float) toX, (float) fromY, (float) toY);
        animation.setDuration(durationMillis);
        return animation;
    }

    /** 同上，起点取自 View.getX() 等 float 值 */
    public static TranslateAnimation translateAnimation(float fromX, double toX, double fromY, double toY, long durationMillis) {
        // Widens fromX to double and delegates, so both overloads build the same animation.
        return translateAnimation((double) fromX, toX, fromY, toY, durationMillis);
    }

    /** 缩放，中心点按 View 自身宽高的比例给出（1 为右/下边） */
    public static ScaleAnimation scaleAnimation(double fromX, double toX, double fromY, double toY,
                                                float pivotX, float pivotY, long durationMillis) {
        // Pivot values are fractions of the view's own size, so 0.5 and 0.5 scale the view about
        // its centre.
        ScaleAnimation animation = new ScaleAnimation((float) fromX, (float) toX, (float) fromY, (float) toY,
                Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        animation.setDuration(durationMillis);
        return animation;
    }
}
