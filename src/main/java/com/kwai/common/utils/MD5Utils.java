/*
 * Streams a file through MessageDigest to get its MD5 bytes, and renders bytes as lower-case hex
 * so they can be compared with a digest string from the server.
 */
package com.kwai.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of files, used to check a downloaded package against the digest the server gave.
 */
public class MD5Utils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * The MD5 digest of the file's bytes.
     *
     * @throws IOException when the file cannot be read
     */
    public static byte[] getFileMD5Digest(File file) throws NoSuchAlgorithmException, IOException {
        // getInstance declares NoSuchAlgorithmException. The stream is closed in finally even when
        // a read throws, and the IOException still reaches the caller.
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return digest.digest();
        } finally {
            IOUtils.close(in);
        }
    }

    /**
     * Lower-case hex of the bytes; "" for null.
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff turns the signed byte into 0..255 before it is split into nibbles.
            int v = bytes[i] & 0xff;
            // High nibble first: byte 0xA5 (v = 165) gives 'a' then '5'. Each byte always yields
            // two characters, so leading zeros are kept: 0x07 gives "07".
            chars[i * 2] = HEX[v >>> 4];
            chars[i * 2 + 1] = HEX[v & 0x0f];
        }
        return new String(chars);
    }
}
