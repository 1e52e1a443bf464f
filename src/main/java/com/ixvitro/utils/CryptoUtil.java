/*
 * Encrypts a string's UTF-8 bytes with DES in ECB mode with PKCS5 padding under the fixed KEY. It
 * returns the result as Base64 text without line breaks, or an empty string on any failure.
 */
package com.ixvitro.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** DES加密, 结果为Base64 */
public class CryptoUtil {

    private static final String KEY = "xuanling";

    public String getEncString(String str) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
            return Base64.encodeToString(cipher.doFinal(str.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
