/*
 * Builds a waiting dialog entirely in code: a white rounded card holding a spinning ProgressBar
 * and a message TextView side by side. The constructor itself calls show(), so creating the object
 * is enough to display it. setMsg may be called from any thread, because off the UI thread it
 * posts the text change to a Handler bound to the main looper.
 */
package com.brivanor.app.xiaoshiguang.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 等待框：转圈和一行文字。创建即显示（调用处只 dismiss），setMsg 可在任何线程调用
 */
public class ProgersssDialog extends Dialog {
    private final TextView tvMsg;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ProgersssDialog(Context context) {
        super(context);
        // Must come before setContentView, because the window rejects feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels; at density 2.0 this is 32 px, used as the card padding, halved for the
        // corner radius and as the gap before the text.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(padding / 2f);
        layout.setBackground(background);
        layout.addView(new ProgressBar(context));
        tvMsg = new TextView(context);
        tvMsg.setTextColor(Color.parseColor("#333333"));
        tvMsg.setPadding(padding, 0, 0, 0);
        layout.addView(tvMsg);
        setContentView(layout);
        setCanceledOnTouchOutside(false);
        show();
    }

    public void setMsg(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            tvMsg.setText(msg);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    tvMsg.setText(msg);
                }
            });
        }
    }
}
