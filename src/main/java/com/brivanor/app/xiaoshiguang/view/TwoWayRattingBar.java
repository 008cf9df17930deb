/*
 * Two-thumb range slider whose positions are fractions 0..1 of the track between the thumbs'
 * outermost centre positions. A touch down picks the nearer thumb; move, up and cancel drag it,
 * with the left kept at or below the right. Each change notifies the listener and rewrites the
 * bound TextView as an age range. During a drag the parent is told not to intercept, so scrolling
 * containers cannot take the gesture away.
 */
package com.brivanor.app.xiaoshiguang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 年龄区间选择条：左右两个滑块，进度各为 0..1（左不超过右），拖动时回调并在 TextView 里显示年龄区间
 * （年龄 = 18 + 进度 × 23，与首页筛选一致）
 */
public class TwoWayRattingBar extends View {
    private static final int AGE_MIN = 18;
    private static final int AGE_SPAN = 23;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private float leftProgress = 0f;
    /** 初始右端显示 40 岁，与首页筛选的初值一致（取整前 40.5，避免浮点误差成 39） */
    private float rightProgress = 22.5f / AGE_SPAN;
    /** 正在拖动的滑块：-1 左，1 右，0 无 */
    private int dragging;
    private TextView textView;
    private OnProgressChangeListener onProgressChangeListener;

    public TwoWayRattingBar(Context context) {
        this(context, null);
    }

    public TwoWayRattingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The thumb radius, 10 dp, also sets the inset at each end of the track and the requested
        // height of three radii.
        radius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
        showText();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.onProgressChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (radius * 3), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A view no wider than two radii would leave a track of zero or negative length, so
        // touches are ignored.
        if (!isEnabled() || getWidth() <= 2 * radius) {
            return false;
        }
        // Maps the touch x onto the track between the insets and clamps it; e.g. width 500 px with
        // radius 20: x 260 gives (260 - 20) / 460 ≈ 0.52, and x 5 gives 0.
        float progress = Math.max(0f, Math.min(1f, (event.getX() - radius) / (getWidth() - 2 * radius)));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Ties in distance go to the left thumb.
                dragging = Math.abs(progress - leftProgress) <= Math.abs(progress - rightProgress) ? -1 : 1;
                // When both thumbs sit on one spot the distance test cannot tell them apart, so
                // the side of the touch decides: a touch left of the spot drags the left thumb,
                // anything else the right one.
                if (leftProgress == rightProgress) {
                    dragging = progress < leftProgress ? -1 : 1;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                moveTo(progress);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(progress);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(progress);
                dragging = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return false;
        }
    }

    private void moveTo(float progress) {
        if (dragging < 0) {
            // Clamping against the other thumb keeps left ≤ right; the listener receives the
            // clamped value, not the raw touch.
            leftProgress = Math.min(progress, rightProgress);
            if (onProgressChangeListener != null) {
                onProgressChangeListener.onLeftProgressChange(leftProgress);
            }
        } else if (dragging > 0) {
            rightProgress = Math.max(progress, leftProgress);
            if (onProgressChangeListener != null) {
                onProgressChangeListener.onRightProgressChange(rightProgress);
            }
        } else {
            // With no thumb being dragged nothing changes, so there is no text update and no
            // redraw.
            return;
        }
        showText();
        invalidate();
    }

    private void showText() {
        if (textView != null) {
            // The int cast truncates: progress 0.5 gives 18 + 11.5 = 29.5, shown as 29.
            textView.setText((int) (AGE_MIN + leftProgress * AGE_SPAN) + "-" + (int) (AGE_MIN + rightProgress * AGE_SPAN) + "岁");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = radius;
        float width = getWidth() - 2 * radius;
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 3);
        paint.setColor(Color.parseColor("#EAEAEA"));
        canvas.drawLine(left, y, left + width, y, paint);
        paint.setColor(Color.parseColor("#0AAFBC"));
        canvas.drawLine(left + width * leftProgress, y, left + width * rightProgress, y, paint);
        canvas.drawCircle(left + width * leftProgress, y, radius, paint);
        canvas.drawCircle(left + width * rightProgress, y, radius, paint);
    }

    public interface OnProgressChangeListener {
        void onLeftProgressChange(float progress);

        void onRightProgressChange(float progress);
    }
}
