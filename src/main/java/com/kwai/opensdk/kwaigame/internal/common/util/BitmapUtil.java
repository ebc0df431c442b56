/*
 * Downloads the body at a URL over HTTP and decodes it into a Bitmap, either on the calling thread
 * with getHtmlByteArray plus bytes2Bitmap, or asynchronously through requestBitmap. The async path
 * runs the download on AsyncTask's thread pool and hands the result to a BitmapListener on the
 * main thread. Failures are logged and turned into null results rather than thrown, so callers
 * must always handle null.
 */
package com.kwai.opensdk.kwaigame.internal.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.kwai.common.internal.net.ServerSetting;
import com.kwai.opensdk.allin.internal.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.Flushable;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapUtil {
    private static final String TAG = "BitmapUtil";

    public interface BitmapListener {
        void handleBitmap(Bitmap bitmap);
    }

    /**
     * Null or empty input gives null without decoding; BitmapFactory itself can still return null
     * when the bytes are not a decodable image.
     */
    public static Bitmap bytes2Bitmap(byte[] bytes) {
        if (bytes != null && bytes.length != 0) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }

        return null;
    }

    /**
     * Flushes first when the object is Flushable, then closes; exceptions from either step are
     * swallowed so this can run inside finally blocks without masking the original error.
     */
    public static void closeQuietly(Closeable closeable) {
        if (null != closeable) {
            if (closeable instanceof Flushable) {
                try {
                    ((Flushable) closeable).flush();
                } catch (Exception e) {

                }
            }

            try {
                closeable.close();
            } catch (Exception e) {

            }
        }

    }

    /**
     * The URL is passed through ServerSetting.rewrite before opening. Only a 200 response body is
     * read; any other status, a malformed URL or any I/O exception leaves data null.
     */
    public static byte[] getHtmlByteArray(String url) {
        URL bmUrl = null;
        HttpURLConnection urlConn = null;
        InputStream inputStream = null;
        byte[] data = null;

        try {
            bmUrl = new URL(ServerSetting.rewrite(url));
            urlConn = (HttpURLConnection) bmUrl.openConnection();
            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = urlConn.getInputStream();
                data = inputStreamToByte(inputStream);
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            // Runs whether or not the read succeeded, so the stream is closed and the connection
            // released on every path.
            closeQuietly(inputStream);
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }

        return data;
    }

    /**
     * 输入流转字节数组
     */
    public static byte[] inputStreamToByte(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }

        byte[] bytes = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            int ch = 0;
            // Copies one byte per read call until end of stream (-1); the caller's stream is not
            // closed here, only the buffer.
            while ((ch = inputStream.read()) != -1) {
                baos.write(ch);
            }
            bytes = baos.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            closeQuietly(baos);
        }

        return bytes;
    }


    /**
     * 异步下载图片并在主线程回调
     *
     * @param url 网络请求url
     */
    public static void requestBitmap(final String url, final BitmapListener listener) {
        // The download captures url from the enclosing call rather than the execute arguments;
        // THREAD_POOL_EXECUTOR lets several downloads run in parallel. A failed download reaches
        // the listener as a null bitmap.
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... strings) {
                return bytes2Bitmap(getHtmlByteArray(url));
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (listener != null) {
                    listener.handleBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
