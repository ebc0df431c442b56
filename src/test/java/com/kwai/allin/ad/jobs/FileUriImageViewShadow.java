/*
 * Shadows ImageView.setImageURI under Robolectric. A file: URI is decoded directly with
 * BitmapFactory, and every other URI is passed through to the real method via a Direct reflector.
 */
package com.kwai.allin.ad.jobs;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * A file: image URI is decoded with BitmapFactory. Robolectric's own path (ImageDecoder over a
 * ParcelFileDescriptor) needs java.io opened to it on JDK 17, which this build's test JVM does
 * not do; the local ad shows its game icon this way.
 */
@Implements(ImageView.class)
public class FileUriImageViewShadow extends ShadowView {

    @RealObject
    private ImageView realImageView;

    @Implementation
    protected void setImageURI(Uri uri) {
        // BitmapFactory.decodeFile returns null for an unreadable file, which leaves the view with
        // no image rather than throwing.
        if (uri != null && "file".equals(uri.getScheme())) {
            realImageView.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
            return;
        }
        // The Direct reflector calls ImageView's real setImageURI, bypassing this shadow, so the
        // call does not loop back here.
        reflector(ImageViewReflector.class, realImageView).setImageURI(uri);
    }

    @ForType(ImageView.class)
    interface ImageViewReflector {
        @Direct
        void setImageURI(Uri uri);
    }
}
