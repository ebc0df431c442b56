package com.kwai.opensdk.kwaigame.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.kwai.common.internal.file.FileProvider;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.plugins.IKwaiShareCallback;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.interfaces.IKwaiShare;

import java.io.File;

/**
 * The share plugin: hands videos, messages and profile requests to the partner video app by
 * intent. init() registers it with PluginsManager, where the SDK's share calls find it. When the
 * partner app is not installed the intent finds no activity and the share is dropped (logged).
 */
public class Share implements IKwaiShare {
    private static final String TAG = "Share";
    private static final String PARTNER_PACKAGE = "com.smile.gifmaker";
    private static final Share INSTANCE = new Share();
    private IKwaiShareCallback callback;

    public static Share getInstance() {
        return INSTANCE;
    }

    public void init() {
        PluginsManager.getInstance().addPlugin(this);
    }

    @Override
    public void addKwaiShareListener(IKwaiShareCallback callback) {
        this.callback = callback;
    }

    @Override
    public void removeListener() {
        callback = null;
    }

    @Override
    public void shareVideoToApp(Activity activity, File file, String title, String extra) {
        if (file == null || !file.exists()) {
            Flog.e(TAG, "shareVideoToApp: no video file");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        Uri uri = Uri.fromFile(file);
        // From Android 7 a file URI may not leave the app: the app's FileProvider serves the file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity != null) {
            try {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".allin.fileprovider", file);
            } catch (IllegalArgumentException e) {
                Flog.e(TAG, "shareVideoToApp: the video is outside the app's shared folders, share dropped");
                return;
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra("extra", extra);
        start(activity, intent);
    }

    @Override
    public void showProfile(Activity activity, String openId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("kwai://profile/" + Uri.encode(openId == null ? "" : openId)));
        start(activity, intent);
    }

    @Override
    public void shareMessage(Activity activity, String title, String content, String url, String imageUrl, String params, byte[] thumb) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, content == null ? url : content + " " + url);
        intent.putExtra("image_url", imageUrl);
        intent.putExtra("params", params);
        intent.putExtra("thumb", thumb);
        start(activity, intent);
    }

    private void start(Activity activity, Intent intent) {
        if (activity == null) {
            return;
        }
        intent.setPackage(PARTNER_PACKAGE);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Flog.e(TAG, "partner app not installed, share dropped");
        }
    }
}
