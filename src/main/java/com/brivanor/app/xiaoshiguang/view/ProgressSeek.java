/*
 * Draws a score marker on a 0..100 scale: a grey track, a blue segment and round thumb up to the
 * score's position, and the score as text above the thumb. init clamps the score and requests a
 * redraw. The view asks for 40 dp of height within the parent's limits.
 */
package com.brivanor.app.xiaoshiguang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 信用分进度条：0..100 的刻度上标出分数（滑块和数字）
 */
public class ProgressSeek extends View {
    private static final int MAX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int grade;

    public ProgressSeek(Context context) {
        this(context, null);
    }

    public ProgressSeek(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void init(int grade) {
        // Clamping keeps the thumb on the track: init(150) draws at 100, and init(-5) draws at 0.
        this.grade = Math.max(0, Math.min(MAX, grade));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (40 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = 6 * density;
        float left = radius;
        float right = getWidth() - radius;
        float y = getHeight() - radius - 2 * density;
        // Both ends are inset by the thumb radius so the circle stays fully visible; e.g. width
        // 320 px at density 2 gives radius 12, left 12, right 308, and grade 50 puts x at 12 + 296
        // * 50 / 100 = 160.
        float x = left + (right - left) * grade / MAX;
        paint.setStrokeWidth(4 * density);
        paint.setColor(Color.parseColor("#EAEAEA"));
        canvas.drawLine(left, y, right, y, paint);
        paint.setColor(Color.parseColor("#149EFF"));
        canvas.drawLine(left, y, x, y, paint);
        canvas.drawCircle(x, y, radius, paint);
        canvas.drawText(String.valueOf(grade), x, y - radius - 4 * density, paint);
    }
}
