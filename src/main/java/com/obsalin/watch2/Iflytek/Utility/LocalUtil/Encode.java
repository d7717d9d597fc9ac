package com.obsalin.watch2.Iflytek.Utility.LocalUtil;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES 加密，用于发送给服务器的密码和手机号
 */
public class Encode {

    /**
     * DESede/ECB/PKCS5Padding with the key's UTF-8 bytes cut or zero-padded to 24 bytes; the result
     * is Base64 without line breaks. Returns "" when encryption fails.
     */
    public static String encryptUseDES3(String text, String key) {
        try {
            byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 24);
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DESede"));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
