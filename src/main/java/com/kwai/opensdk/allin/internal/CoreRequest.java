/*
 * A unit of work with a command name: subclasses provide getCommand and execute, and override
 * needValidateApp together with onValidateAppError when the partner app must be checked.
 * packageName is plain mutable state that stays null until setPackageName is called.
 */
package com.kwai.opensdk.allin.internal;

import android.app.Activity;

/**
 * A request the SDK sends (IKwaiAPI.sendRequest): its command, whether the partner app must be
 * checked first, and the work itself.
 */
public abstract class CoreRequest {
    private String packageName;

    public abstract String getCommand();

    /** Whether the partner app has to be installed and valid before execute runs. */
    public boolean needValidateApp() {
        return false;
    }

    /** Called instead of execute when needValidateApp is true and the partner app is not valid. */
    public void onValidateAppError() {
    }

    public abstract boolean execute(Activity activity);

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
