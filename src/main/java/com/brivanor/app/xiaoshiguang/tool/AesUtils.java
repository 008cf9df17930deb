/*
 * Encrypts a string with AES in CBC mode and returns Base64 text without line breaks. Any failure,
 * such as a key or IV of the wrong length, becomes an IllegalStateException.
 */
package com.brivanor.app.xiaoshiguang.tool;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求字段加密：AES/CBC/PKCS5Padding，结果为 Base64 文本
 */
public class AesUtils {

    public static String encrypt(String text, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            // A null text is encrypted as an empty one; with padding, that still yields one
            // 16-byte block, which is 24 Base64 characters.
            byte[] bytes = cipher.doFinal((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
