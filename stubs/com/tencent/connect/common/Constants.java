// Stands in for com.tencent.connect.common.Constants (Tencent QQ open SDK, which no registry serves).
package com.tencent.connect.common;

public final class Constants {

    /** Request code of the QQ sign-in's activity result. */
    public static final int REQUEST_LOGIN = 11101;

    private Constants() {
    }
}
