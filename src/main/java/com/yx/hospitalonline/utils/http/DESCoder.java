package com.yx.hospitalonline.utils.http;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Base64 helpers for the backend payloads (decryptBASE64 only decodes, encryptBASE64 only
 * encodes), and DES decryption for the QR codes the hospital system prints.
 */
public final class DESCoder {

    private DESCoder() {
    }

    /** Base64 text (line breaks allowed) to bytes. */
    public static byte[] decryptBASE64(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    /** Bytes to Base64 text on one line. */
    public static String encryptBASE64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * DES (ECB, PKCS5 padding) decryption; the key is the first 8 bytes of {@code key} in UTF-8.
     *
     * @throws Exception when the key is shorter than 8 bytes or the data is not valid cipher text
     */
    public static byte[] decrypt(byte[] data, String key) throws Exception {
        DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(spec);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        return cipher.doFinal(data);
    }
}
