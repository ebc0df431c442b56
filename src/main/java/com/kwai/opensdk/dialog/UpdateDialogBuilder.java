/*
 * Builds and shows the upgrade prompt for a VersionInfo. withVersion must be called before show,
 * because show reads versionInfo to choose between the forced and the optional layout. Each button
 * gets a listener that holds this builder and reads its activity.
 */
package com.kwai.opensdk.dialog;

import android.app.Activity;
import android.content.Context;

import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.upgrade.model.VersionInfo;

public class UpdateDialogBuilder {
    Activity activity;
    VersionInfo versionInfo;
    Runnable callback;
    private AppDialog dialog;

    public UpdateDialogBuilder(Activity currentActivity) {
        activity = currentActivity;
    }

    public UpdateDialogBuilder withVersion(VersionInfo info, Runnable code) {
        versionInfo = info;
        callback = code;
        return this;
    }


    //创建并显示版本更新对话框
    public UpdateDialogBuilder show() {
        Context context = activity;
        AppDialog.AppDialogBuilder builder = new AppDialog.AppDialogBuilder(activity);
        // A forced update shows a fixed message with install and user-service buttons. An optional
        // one shows the version's own description with install-now and cancel buttons.
        if (versionInfo.isForce()) {
            builder.setTitle(ResourceManager.getString(context, "sogame_new_apk_has_downlaod"));
            builder.setMessage(ResourceManager.getString(context, "sogame_force_update_message"));
            builder.setPositiveButton(ResourceManager.getString(context, "sogame_install_now"), new InstallClickListener(this));
            builder.setNegativeButton(ResourceManager.getString(context, "sogame_goto_user_service"), new StoreClickListener(this));
        } else {
            builder.setTitle(ResourceManager.getString(context, "sogame_new_apk_has_downlaod"));
            builder.setMessage(versionInfo.getDescription());
            builder.setPositiveButton(ResourceManager.getString(context, "sogame_install_now"), new InstallNowClickListener(this));
            builder.setNegativeButton(ResourceManager.getString(context, "sogame_cancel_install"), new CancelClickListener(this));
        }
        // Marked not cancelable, so the prompt is meant to be left through its two buttons.
        builder.setCancelable(false);

        dialog = builder.create();

        dialog.show();
        return this;
    }
}
