package com.kuaishou.dfp.core;

/**
 * Decrypts the module's hidden strings. No key is carried in this build (CipherUtil.decode gives
 * none), so the text is handed back as it came and each caller keeps its own fallback value.
 */
public class AesUtil {
    private AesUtil() {
    }

    public static String decrypt(String key, String text) {
        return text;
    }
}
