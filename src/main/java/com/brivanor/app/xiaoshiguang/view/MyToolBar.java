/*
 * Title bar that inflates its own layout and looks up the left button, right button and title
 * once. set() configures all three together, while setTitle changes only the text.
 */
package com.brivanor.app.xiaoshiguang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanor.app.xiaoshiguang.R;

/**
 * 标题栏：左按钮 tool_ibtn_left、标题 txt_title、右按钮 tool_ibtn_right
 */
public class MyToolBar extends RelativeLayout {
    private final ImageButton ibtnLeft;
    private final ImageButton ibtnRight;
    private final TextView txtTitle;

    public MyToolBar(Context context) {
        this(context, null);
    }

    public MyToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes the layout's views children of this bar, so the looked-up ids
        // must exist in that layout.
        LayoutInflater.from(context).inflate(R.layout.view_my_tool_bar, this, true);
        ibtnLeft = findViewById(R.id.tool_ibtn_left);
        ibtnRight = findViewById(R.id.tool_ibtn_right);
        txtTitle = findViewById(R.id.txt_title);
    }

    /** 图标为 0 的按钮隐藏 */
    public void set(int leftIconRes, int rightIconRes, String title) {
        setIcon(ibtnLeft, leftIconRes);
        setIcon(ibtnRight, rightIconRes);
        txtTitle.setText(title);
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    /**
     * Icon 0 hides the button with GONE, freeing its space. Any other icon sets the image and
     * makes the button visible again, so a reused bar can re-show a hidden button.
     */
    private static void setIcon(ImageButton button, int iconRes) {
        if (iconRes == 0) {
            button.setVisibility(GONE);
        } else {
            button.setImageResource(iconRes);
            button.setVisibility(VISIBLE);
        }
    }
}
