package com.brivanor.app.xiaoshiguang.view;

/**
 * 支付密码键盘的回调
 */
public interface OnPasswordInputFinish {
    /** 输满六位 */
    void inputFinish();

    /** 点了关闭 */
    void outfo();

    /** 点了忘记密码 */
    void forgetPwd();
}
