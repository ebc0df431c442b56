package com.kuaishou.dfp.core;

import android.content.Context;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the module's own stored data (SdCardStore's preferences entry and files): AES in
 * counter mode under the 16-byte key the caller gives, a random 16-byte IV written in front of
 * the data, so decrypt reads back exactly what encrypt wrote. decode is the hidden-string
 * decoder; it is not carried in this build and gives "", so its callers take their fallbacks.
 */
public class CipherUtil {
    private static final int IV_LENGTH = 16;
    private static final String TRANSFORMATION = "AES/CTR/NoPadding";

    private CipherUtil() {
    }

    public static String decode(Context context, String hidden) {
        return "";
    }

    public static byte[] encrypt(Context context, byte[] data, byte[] key) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(data);
        byte[] out = new byte[IV_LENGTH + body.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(body, 0, out, IV_LENGTH, body.length);
        return out;
    }

    public static byte[] decrypt(Context context, byte[] data, byte[] key) throws Exception {
        if (data == null || data.length < IV_LENGTH) {
            throw new IllegalArgumentException("no cipher text");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }
}
