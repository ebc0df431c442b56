/*
 * A process-wide singleton holds at most one pending pick: the page's callback, a weak reference
 * to the activity and the accept types. openFileChooser stores them, then either requests storage
 * permission or starts the picker. The host activity must forward its permission and activity
 * results, which are filtered by the two request codes. Every path ends in finish, which clears
 * the stored state before answering the callback, so each callback is answered at most once.
 */
package com.kwai.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;

import java.lang.ref.WeakReference;

/**
 * File choosing for web pages (an &lt;input type="file"&gt; in the SDK's web view). openFileChooser
 * starts the system picker, asking for storage access first where the system needs it; the page's
 * activity passes its onActivityResult and onRequestPermissionsResult here, and the chosen files
 * (or null when cancelled or refused) go to the page's callback.
 */
public class FilePicker {

    /**
     * Request codes the host activity's callbacks are matched against; results carrying any other
     * code are ignored here.
     */
    public static final int REQUEST_CODE_CHOOSE_FILE = 0x5F01;
    public static final int REQUEST_CODE_PERMISSION = 0x5F02;

    /**
     * Created eagerly; its fields have no locking and are driven by activity callbacks on the main
     * thread.
     */
    private static final FilePicker sInstance = new FilePicker();

    private ValueCallback<Uri[]> mCallback;
    /**
     * Held weakly so a pending pick does not keep a finished activity alive;
     * onRequestPermissionsResult checks that it still exists.
     */
    private WeakReference<Activity> mActivity;
    private String[] mAcceptTypes;

    public static FilePicker ins() {
        return sInstance;
    }

    private FilePicker() {
    }

    /**
     * Opens the picker for the page's callback; a pending callback of an earlier pick is answered
     * with null first.
     */
    public void openFileChooser(Activity activity, ValueCallback<Uri[]> callback, String[] acceptTypes) {
        // Any earlier pick is answered with null before new state is stored. A WebView expects
        // every file-chooser callback to be answered, or it will not open a chooser again.
        finish(null);
        // With no activity there is nothing to show the picker on. A given callback is answered
        // with null at once, and nothing is stored.
        if (activity == null || callback == null) {
            if (callback != null) {
                callback.onReceiveValue(null);
            }
            return;
        }
        mCallback = callback;
        mActivity = new WeakReference<>(activity);
        mAcceptTypes = acceptTypes;
        // When permission is needed, the picker is not started here; onRequestPermissionsResult
        // starts it once access is granted.
        if (needStoragePermission(activity)) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
        } else {
            startPicker(activity);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_CHOOSE_FILE) {
            return;
        }
        // A cancelled or empty result still goes through finish, so the callback gets null and the
        // stored state is released.
        if (resultCode != Activity.RESULT_OK || data == null) {
            finish(null);
            return;
        }
        Uri[] result = null;
        ClipData clipData = data.getClipData();
        // A multiple selection arrives in ClipData, a single pick in getData. Example: two chosen
        // files give a two-element array from ClipData, one file via getData gives a one-element
        // array, and neither gives null.
        if (clipData != null && clipData.getItemCount() > 0) {
            result = new Uri[clipData.getItemCount()];
            for (int i = 0; i < clipData.getItemCount(); i++) {
                result[i] = clipData.getItemAt(i).getUri();
            }
        } else if (data.getData() != null) {
            result = new Uri[]{data.getData()};
        }
        finish(result);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_PERMISSION) {
            return;
        }
        // The activity may be gone, or finishing, by the time the dialog returns. That case, or a
        // first grant result that is not GRANTED (an empty array included), answers the pick with
        // null.
        Activity activity = mActivity == null ? null : mActivity.get();
        boolean granted = grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (granted && activity != null && !activity.isFinishing()) {
            startPicker(activity);
        } else {
            finish(null);
        }
    }

    /**
     * Below Android 6.0 (M) permissions are granted at install, so no runtime request is made.
     */
    private boolean needStoragePermission(Activity activity) {
        // From Android 13 the document picker needs no storage permission.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }

    private void startPicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String type = "*/*";
        if (mAcceptTypes != null && mAcceptTypes.length > 0 && mAcceptTypes[0] != null
                && mAcceptTypes[0].contains("/")) {
            type = mAcceptTypes[0];
        }
        intent.setType(type);
        if (mAcceptTypes != null && mAcceptTypes.length > 1) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mAcceptTypes);
        }
        try {
            // Wrapped in an untitled chooser. If no app can handle the intent, the pick ends with
            // null instead of leaving the callback waiting.
            activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_CHOOSE_FILE);
        } catch (ActivityNotFoundException e) {
            finish(null);
        }
    }

    private void finish(Uri[] result) {
        // The callback is taken and the fields cleared before it is called. A re-entrant
        // openFileChooser from inside the callback therefore starts from clean state, and the old
        // callback cannot fire a second time.
        ValueCallback<Uri[]> callback = mCallback;
        mCallback = null;
        mActivity = null;
        mAcceptTypes = null;
        if (callback != null) {
            callback.onReceiveValue(result);
        }
    }
}
