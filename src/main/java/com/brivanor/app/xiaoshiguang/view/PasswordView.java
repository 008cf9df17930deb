/*
 * Six-digit PIN pad. Each key press in onClick edits the input buffer, showInput redraws the six
 * cells as filled dots, and the sixth digit copies the buffer into strPassword and calls
 * inputFinish. Cancel clears the buffer before calling outfo, and forget passes straight to
 * forgetPwd. Subclasses may supply another layout and react to deletions through onDelete.
 */
package com.brivanor.app.xiaoshiguang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanor.app.xiaoshiguang.R;

/**
 * 六位支付密码输入：六个密码格 tv_pass1..6，数字键 tv_key0..9，删除键 tv_key_del；
 * 关闭 img_cancel、忘记密码 tv_forget。输满六位时回调 inputFinish()，密码由 getStrPassword() 取得
 */
public class PasswordView extends RelativeLayout implements View.OnClickListener {
    private static final int LENGTH = 6;
    private static final int[] PASS_IDS = {R.id.tv_pass1, R.id.tv_pass2, R.id.tv_pass3,
            R.id.tv_pass4, R.id.tv_pass5, R.id.tv_pass6};
    /**
     * The index in this array is the digit a key enters, so tv_key0 must come first.
     */
    private static final int[] KEY_IDS = {R.id.tv_key0, R.id.tv_key1, R.id.tv_key2, R.id.tv_key3, R.id.tv_key4,
            R.id.tv_key5, R.id.tv_key6, R.id.tv_key7, R.id.tv_key8, R.id.tv_key9};

    private final TextView[] passViews = new TextView[LENGTH];
    private final StringBuilder input = new StringBuilder();
    /** 最近一次输满的六位密码 */
    private String strPassword = "";
    private OnPasswordInputFinish onFinishInput;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, R.layout.view_password);
    }

    /**
     * The layout must contain all six cells, all ten keys and the delete key, because those
     * lookups are not null-checked; only forget and cancel are optional.
     */
    protected PasswordView(Context context, AttributeSet attrs, int layoutRes) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(layoutRes, this, true);
        for (int i = 0; i < LENGTH; i++) {
            passViews[i] = findViewById(PASS_IDS[i]);
        }
        for (int id : KEY_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.tv_key_del).setOnClickListener(this);
        View forget = findViewById(R.id.tv_forget);
        if (forget != null) {
            forget.setOnClickListener(this);
        }
        View cancel = findViewById(R.id.img_cancel);
        if (cancel != null) {
            cancel.setOnClickListener(this);
        }
    }

    public void setOnFinishInput(OnPasswordInputFinish onFinishInput) {
        this.onFinishInput = onFinishInput;
    }

    public String getStrPassword() {
        return strPassword;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_key_del) {
            if (input.length() > 0) {
                // Deleting leaves strPassword at the last full entry: for example, after 123456
                // loses one digit, five dots show while getStrPassword still returns 123456.
                input.deleteCharAt(input.length() - 1);
                showInput();
                // onDelete runs after the cells are redrawn, and only when a digit was actually
                // removed.
                onDelete();
            }
        } else if (id == R.id.tv_forget) {
            if (onFinishInput != null) {
                onFinishInput.forgetPwd();
            }
        } else if (id == R.id.img_cancel) {
            clearInput();
            if (onFinishInput != null) {
                onFinishInput.outfo();
            }
        } else {
            // Example: the buffer holds 12345 and key 6 is pressed; it becomes 123456, strPassword
            // is set and inputFinish fires. Further digits are ignored until a delete or a clear.
            for (int digit = 0; digit < KEY_IDS.length; digit++) {
                if (KEY_IDS[digit] == id && input.length() < LENGTH) {
                    input.append(digit);
                    showInput();
                    if (input.length() == LENGTH) {
                        strPassword = input.toString();
                        if (onFinishInput != null) {
                            onFinishInput.inputFinish();
                        }
                    }
                }
            }
        }
    }

    /** 删了一位之后 */
    protected void onDelete() {
    }

    /** 清空密码格（getStrPassword() 仍是上次输满的密码） */
    protected void clearInput() {
        input.setLength(0);
        showInput();
    }

    private void showInput() {
        for (int i = 0; i < LENGTH; i++) {
            // The first input.length() cells get a dot and the rest are blank.
            passViews[i].setText(i < input.length() ? "●" : "");
        }
    }
}
