/*
 * Describes an HTTP request body as a content type plus bytes that can be written to a stream,
 * with factories that wrap a byte array or a UTF-8 encoded string. The string, form and JSON
 * factories all lead into the slice factory. That factory checks the range once and returns an
 * anonymous body that writes exactly that range.
 */
package com.kwai.common.internal.net.base;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Objects;

public abstract class RequestBody {


    public abstract String contentType();

    public abstract void writeTo(OutputStream output) throws IOException;

    public abstract byte[] content();

    /**
     * Returns -1 unless a subclass overrides it; the body built by create reports its byteCount
     * instead.
     */
    public long contentLength() {
        return -1L;
    }


    /**
     * ORing offset and byteCount gives a negative value if either is negative. Comparing size
     * minus offset, rather than offset plus byteCount, keeps the sum from overflowing: for example
     * size 10, offset 4, byteCount 7 throws because only 6 bytes remain.
     */
    public static void checkOffsetAndCount(long size, long offset, long byteCount) {
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    public static RequestBody create(final String contentType, String content) {
        return create(contentType, content.getBytes(Charset.forName("UTF-8")));
    }

    public static RequestBody createForm(String content) {
        return create("application/x-www-form-urlencoded; charset=utf-8", content.getBytes(Charset.forName("UTF-8")));
    }

    public static RequestBody createJson(String content) {
        return create("application/json; charset=utf-8", content.getBytes(Charset.forName("UTF-8")));
    }

    public static RequestBody create(final String contentType, final byte[] content) {
        return create(contentType, content, 0, content.length);
    }

    public static RequestBody create(final String contentType, final byte[] content, final int offset, final int byteCount) {
        Objects.requireNonNull(content, "content == null");
        checkOffsetAndCount(content.length, offset, byteCount);
        return new RequestBody() {
            @Override
            public String contentType() {
                // An empty or null content type is reported as a single dash.
                if (TextUtils.isEmpty(contentType)) {
                    return "-";
                }
                return contentType;
            }

            @Override
            public byte[] content() {
                return content;
            }

            @Override
            public long contentLength() {
                return byteCount;
            }


            @Override
            public void writeTo(OutputStream output) throws IOException {
                output.write(content, offset, byteCount);
            }
        };
    }
}
