// Stand-in for the camera QR-code scanner (a device feature): it returns the text in front of the "camera".
package com.kwai.sdk.qrcode.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started for result (request code 10000). What the camera sees is the text set in
 * {@link #sCameraText} (or the "codedContent" extra of the starting intent); the activity hands it
 * back at once in extra "codedContent" with RESULT_OK, or RESULT_CANCELED when it sees nothing.
 */
public class CaptureActivity extends Activity {
    public static final int REQUEST_CODE = 10000;
    public static final String EXTRA_CODED_CONTENT = "codedContent";

    /** The text in front of the camera. */
    public static volatile String sCameraText;

    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, CaptureActivity.class), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(EXTRA_CODED_CONTENT);
        if (text == null) {
            text = sCameraText;
        }
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_CODED_CONTENT, text);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
