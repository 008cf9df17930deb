/*
 * Subclass of PasswordView that inflates view_password2 through the parent's three-argument
 * constructor and forwards its overridden onDelete hook to an optional OnBackWord listener.
 */
package com.brivanor.app.xiaoshiguang.view;

import android.content.Context;
import android.util.AttributeSet;

import com.brivanor.app.xiaoshiguang.R;

/**
 * 设置支付密码用的六位密码输入（view_password2：没有关闭和忘记密码，下方是确定按钮 tv_confirm）；
 * 每删一位回调 OnBackWord.onBack()
 */
public class PasswordView2 extends PasswordView {
    private OnBackWord onBackWord;

    public PasswordView2(Context context) {
        this(context, null);
    }

    public PasswordView2(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.view_password2);
    }

    public void setOnBackWord(OnBackWord onBackWord) {
        this.onBackWord = onBackWord;
    }

    /** 清空密码格，准备再输一遍；getStrPassword() 仍是刚输满的密码 */
    public void clear() {
        clearInput();
    }

    @Override
    protected void onDelete() {
        // With no listener set, a deletion triggers nothing here.
        if (onBackWord != null) {
            onBackWord.onBack();
        }
    }

    public interface OnBackWord {
        void onBack();
    }
}
