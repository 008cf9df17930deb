/*
 * Routes keyboard messages to the optional show, hide and editor-change listeners held on the
 * keyboard; each hide message also runs the keyboard's own hidden-state step.
 */
package com.unionpay.tsmservice.widget;

import android.os.Handler;
import android.os.Message;

// Message handler: 0 = keyboard shown, 1 = keyboard hidden, 2 = active editor changed
final class UPSaftyKeyboard$1 implements Handler.Callback {
    final /* synthetic */ UPSaftyKeyboard keyboard;

    UPSaftyKeyboard$1(UPSaftyKeyboard paramUPSaftyKeyboard) {
        this.keyboard = paramUPSaftyKeyboard;
    }

    @Override
    public final boolean handleMessage(Message paramMessage) {
        boolean bool = true;
        switch (paramMessage.what) {
            case 0:
                if (this.keyboard.onShowListener != null) {
                    this.keyboard.onShowListener.onShow();
                }
                break;
            case 1:
                if (this.keyboard.onHideListener != null) {
                    this.keyboard.onHideListener.onHide();
                }
                // Runs even with no hide listener, so the keyboard's hidden handling never depends
                // on one.
                UPSaftyKeyboard.onKeyboardHidden(this.keyboard);
                break;
            case 2:
                if (this.keyboard.onEditorChangeListener != null) {
                    // The index comes from arg1 and is stored only when a listener exists;
                    // otherwise currentEditor keeps its old value.
                    this.keyboard.currentEditor = paramMessage.arg1;
                    this.keyboard.onEditorChangeListener.onEditorChanged(this.keyboard.currentEditor);
                }
                break;
            default:
                // False lets the Handler fall back to its own handleMessage for unknown codes.
                bool = false;
                break;
        }
        return bool;
    }
}
