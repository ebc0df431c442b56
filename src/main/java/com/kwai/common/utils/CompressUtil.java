/*
 * Compresses and decompresses byte arrays in memory with GZIP streams. Both methods return null on
 * failure instead of throwing.
 */
package com.kwai.common.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CompressUtil {

    /**
     * Null input returns null. The GZIP stream is closed before toByteArray because close writes
     * the trailer (CRC and size); without it the output would be incomplete.
     */
    public static byte[] gzipCompress(byte[] input) {
        byte[] retVal = null;
        ByteArrayOutputStream outStr = null;
        GZIPOutputStream gzipOutStr = null;
        try {
            if (input != null) {
                int len = input.length;
                outStr = new ByteArrayOutputStream(len);
                gzipOutStr = new GZIPOutputStream(outStr);
                gzipOutStr.write(input);
                gzipOutStr.flush();
                gzipOutStr.close();
                outStr.flush();
                outStr.close();
                retVal = outStr.toByteArray();
            }
        } catch (Exception e) {
            // 压缩失败时返回null
        } finally {
            // Closing streams again here has no effect after the success path and releases them
            // after an exception.
            if (outStr != null) {
                IOUtils.close(outStr);
            }
            if (gzipOutStr != null) {
                IOUtils.close(gzipOutStr);
            }
        }

        return retVal;
    }

    /**
     * Reads 1000-byte chunks until read returns -1, and appends only positive counts. Empty input
     * returns null without decoding, and malformed data is logged and also returns null.
     */
    public static byte[] gzipUncompress(byte[] data) {
        byte[] dataBuff = new byte[1000];
        String errMessage = "";
        ByteArrayInputStream bais = null;
        GZIPInputStream gzipIn = null;
        ByteArrayOutputStream byteout = null;
        byte[] byteData = null;
        // The array must be non-null, because its length is read directly.
        if (data.length > 0) {
            bais = new ByteArrayInputStream(
                    data);
            byteout = new ByteArrayOutputStream();
            try {
                gzipIn = new GZIPInputStream(bais);
                int len = 0;
                while (len >= 0) {
                    len = gzipIn.read(dataBuff);
                    if (len > 0) {
                        byteout.write(dataBuff, 0, len);
                    }
                }
                byteData = byteout.toByteArray();
            } catch (IOException e) {
                Log.w("gzip uncompressed fail",TextUtils.isEmpty(e.getMessage())?"":e.getMessage());
            } finally {
                try {
                    bais.close();
                    byteout.close();
                    if(gzipIn!= null){
                        gzipIn.close();
                    }
                } catch (IOException e) {
                    Log.w("gzip",TextUtils.isEmpty(e.getMessage())?errMessage:e.getMessage());
                }
            }

        }

        return byteData;
    }
}
