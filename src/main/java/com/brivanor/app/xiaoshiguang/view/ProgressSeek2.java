/*
 * Draws a pill-shaped bar: a grey rounded rectangle over the whole view, then a blue one from the
 * left edge across percent of the width, both with corner radius half the height. init clamps
 * percent to 0..100 and redraws, and the requested height is 8 dp.
 */
package com.brivanor.app.xiaoshiguang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 等级进度条：填满 percent%
 */
public class ProgressSeek2 extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int percent;

    public ProgressSeek2(Context context) {
        this(context, null);
    }

    public ProgressSeek2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(int percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (8 * getResources().getDisplayMetrics().density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(Color.parseColor("#EAEAEA"));
        canvas.drawRoundRect(rect, radius, radius, paint);
        // Only the right edge of the reused full-size rect changes; e.g. width 300 and percent 40
        // give right = 12000 / 100f = 120. At percent 0 the fill has zero width.
        rect.right = getWidth() * percent / 100f;
        paint.setColor(Color.parseColor("#149EFF"));
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
