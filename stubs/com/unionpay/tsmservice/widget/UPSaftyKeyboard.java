// Stands in for com.unionpay.tsmservice.widget.UPSaftyKeyboard (UnionPay TSM SDK, which no registry serves):
// only what src/main/java/com/unionpay/tsmservice/widget/UPSaftyKeyboard$1.java (the keyboard's Handler callback,
// kept from that SDK) uses. This class must have no anonymous class: its first one would also be named
// UPSaftyKeyboard$1.
package com.unionpay.tsmservice.widget;

public class UPSaftyKeyboard {

    /** currentEditor when no editor takes the keyboard's input. */
    public static final int NO_EDITOR = -1;

    public interface OnShowListener {
        void onShow();
    }

    public interface OnHideListener {
        void onHide();
    }

    public interface OnEditorChangeListener {
        /** {@code editor}: identifier of the editor that now takes the keyboard's input. */
        void onEditorChanged(int editor);
    }

    OnShowListener onShowListener;
    OnHideListener onHideListener;
    OnEditorChangeListener onEditorChangeListener;
    int currentEditor = NO_EDITOR;

    /** The keyboard's own step once it is hidden: no editor takes its input any more. */
    static void onKeyboardHidden(UPSaftyKeyboard keyboard) {
        keyboard.currentEditor = NO_EDITOR;
    }
}
