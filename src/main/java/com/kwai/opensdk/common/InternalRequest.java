/*
 * Base for requests written into a Bundle. toBundle stores the subclass's command under
 * KEY_COMMAND and, if set, the package name under KEY_PACKAGE_NAME.
 */
package com.kwai.opensdk.common;

import android.os.Bundle;

/**
 * A request handed to the partner app (or the web login page) as a Bundle: the command and the
 * calling package, to which subclasses add their own keys.
 */
public abstract class InternalRequest {
    public static final String KEY_COMMAND = "kwai_command";
    public static final String KEY_PACKAGE_NAME = "kwai_request_package_name";

    private String packageName;

    public abstract String getCommand();

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void toBundle(Bundle bundle) {
        bundle.putString(KEY_COMMAND, getCommand());
        // A null package name leaves the key out rather than writing null. Subclasses that
        // override toBundle must call it, or the command is lost.
        if (packageName != null) {
            bundle.putString(KEY_PACKAGE_NAME, packageName);
        }
    }
}
