/*
 * Plugin contract for sharing video files and messages and for opening a profile by openId.
 * Results reach the game through the IKwaiShareCallback given to addKwaiShareListener.
 */
package com.kwai.common.plugins.interfaces;

import android.app.Activity;

import com.kwai.common.plugins.IKwaiShareCallback;

import java.io.File;

public interface IKwaiShare {

    void addKwaiShareListener(IKwaiShareCallback callback);

    void removeListener();

    void shareVideoToApp(Activity activity, File file, String title, String extra);

    void showProfile(Activity activity, String openId);

    void shareMessage(Activity activity, String title, String content, String url, String imageUrl, String params, byte[] thumb);
}
