// Stands in for com.tencent.tauth.IUiListener (Tencent QQ open SDK, which no registry serves).
package com.tencent.tauth;

/** Told how a QQ sign-in or share ended. */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
