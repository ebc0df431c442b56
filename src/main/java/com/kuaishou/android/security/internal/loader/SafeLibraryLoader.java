package com.kuaishou.android.security.internal.loader;

import android.content.Context;
import android.os.Build;

import com.getkeepsafe.relinker.ReLinker;
import com.getkeepsafe.relinker.ReLinkerInstance;
import com.kuaishou.android.security.bridge.main.SecurityBridge;

import java.util.List;
import java.util.Locale;

public class SafeLibraryLoader {
    private static final String TAG = "KSAIOSafelyLibraryLoader";
    private static LoadListener listener;

    public SafeLibraryLoader() {
    }

    public static void setListener(LoadListener l) {
        listener = l;
    }

    public static void load(String libName) {
        // Loads through the bridge's context with a fixed version string, so the bridge must
        // already hold its params before this is called.
        loadLibrary(libName, SecurityBridge.getInstance().getParams().getContext(), "4.4.2.138.d09f6851");
    }

    /**
     * Notifies the listener before any loading starts, so it fires even if the load then throws.
     */
    public static void loadLibrary(final String libName, final Context ctx, String version) {
        // Reads the static field once, so a concurrent setListener cannot null it between the
        // check and the call.
        LoadListener current = listener;
        if(current != null) {
            current.onLoad(libName);
        }

        ReLinkerInstance instance = ReLinker.log((ReLinker.Logger)null);
        // Re-extract the library on older platforms, except on Gionee devices
        if(Build.VERSION.SDK_INT < 23 && !Build.MANUFACTURER.toLowerCase(Locale.US).contains("gionee")) {
            instance.force();
        }

        // Load dependent libraries as well on very old platforms
        if(Build.VERSION.SDK_INT < 18) {
            instance.recursively();
        }

        // The empty string is passed as the version argument to ReLinker.
        instance.loadLibrary(ctx, libName, "");
    }

    /**
     * Loads in list order, so a library must come after any library it depends on; one failure
     * throws and stops the remaining loads.
     */
    public static void loadLibraries(List<String> libraries) {
        for (String lib : libraries) {
            load(lib);
        }
    }
}
