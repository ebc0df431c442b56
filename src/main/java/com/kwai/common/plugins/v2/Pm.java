/*
 * Loads plugin code shipped in assets and makes it the app's class loader. It copies either one
 * asset file, or every file inside an asset folder, into the app-private "plugin" directory. The
 * copied paths are joined into a single DexClassLoader, which is then installed reflectively into
 * the package's LoadedApk. A static state field shared by all instances guards against repeated
 * init. Each init call creates a fresh Pm that forwards start, error and finish events to the
 * listener from its config. Init proceeds only in the main process.
 */
package com.kwai.common.plugins.v2;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Arrays;

public class Pm implements PluginListener {

    private static final int STATE_NONE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_FINISH = 2;
    private static final int STATE_ERROR = -1;
    /**
     * The state is static because every init call builds a new Pm. Any value above NONE (LOADING
     * or FINISH) blocks init, but ERROR (-1) does not, so a load that found no files can be
     * retried.
     */
    private static int mState = STATE_NONE;

    private PluginConfig config;

    private Context getContext() {
        return config.context;
    }

    private PluginListener getListener() {
        return config.listener;
    }

    private String getPluginPath() {
        return config.path;
    }

    /**
     * Scans the running processes for this pid. It returns null if the service or the process list
     * is unavailable, or if no entry matches.
     */
    private static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null && activityManager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

    private static boolean isMain(Context context) {
        String packageName = context.getPackageName();
        String processName = getCurProcessName(context);
        // An unknown process name counts as the main process, so init goes ahead.
        if (processName == null) {
            return true;
        }
        return processName.equals(packageName);
    }

    /**
     * Checks run in order: params, process, repeat. Bad params only log, because the config or its
     * listener may be missing. The other two failures are also reported to the listener.
     */
    public static void init(PluginConfig config) {
        if (config == null || config.getContext() == null || TextUtils.isEmpty(config.path)) {
            Log.e("plugin", "call init with wrong params");
            return;
        }

        Pm pm = new Pm();
        pm.config = config;

        if (!isMain(config.context)) {
            Log.e("plugin", "call init from other process");
            pm.onLoadError("call init from other process");
            return;
        }

        if (mState > STATE_NONE) {
            Log.e("plugin", "call init repeat");
            pm.onLoadError("call init repeat");
            return;
        }

        pm.load();
    }

    private void load() {
        try {
            mState = STATE_LOADING;

            StringBuilder codeSb = new StringBuilder();

            // All work runs synchronously on the caller's thread.
            AssetManager assets = getContext().getAssets();
            Log.d("plugin", Arrays.deepToString(assets.list("")));

            // 创建存放插件的目录
            File pDir = getContext().getDir("plugin", Context.MODE_PRIVATE);

            // If opening the path as a single file fails, is stays null and the path is treated as
            // an asset folder instead.
            InputStream is = null;
            try {
                // 读取 assets 文件
                is = assets.open(getPluginPath());
            } catch (Exception e) {
            }

            if (is != null) {
                // 从 assets 复制文件
                File pFile = new File(pDir, getPluginPath());
                // Only files that copy successfully go into the class path. Unlike the folder
                // branch, this branch does not call onLoadStart.
                boolean copy = PluginUtil.copyTo(is, pFile);
                if (copy) {
                    codeSb.append(pFile.getAbsolutePath());
                    codeSb.append(File.pathSeparator);
                }
            } else {
                // 从 assets 的文件夹复制文件
                String[] assetNames = assets.list(getPluginPath());
                if (assetNames != null && assetNames.length > 0) {
                    onLoadStart();

                    Log.e("plugin", "find plugin file");
                    File pFile;
                    boolean copy;
                    // A file that fails to open or copy is skipped, so the remaining files still
                    // load.
                    for (String fileName : assetNames) {
                        // Asset paths always use "/", whatever the platform's file separator is.
                        String path = getPluginPath() + "/" + fileName;
                        try {
                            is = assets.open(path);
                            pFile = new File(pDir, fileName);
                            copy = PluginUtil.copyTo(is, pFile);
                            if (copy) {
                                codeSb.append(new File(pDir, fileName).getAbsolutePath());
                                codeSb.append(File.pathSeparator);
                            }
                        } catch (Exception e) {
                            // file not exists
                        }
                    }
                }
            }

            if (codeSb.length() > 0) {
                // Drops the trailing separator: "a.apk:b.apk:" becomes "a.apk:b.apk" when the
                // separator is ":".
                codeSb.deleteCharAt(codeSb.length() - 1);
                Log.d("plugin", codeSb.toString());
            } else {
                // With no files the state stays ERROR, onLoadError is called and no loader is built.
                mState = STATE_ERROR;
                onLoadError("no plugin file found");
                return;
            }

            String libs = getContext().getApplicationInfo().nativeLibraryDir;
            // The plugin directory also serves as the optimized output directory. Pm's own loader
            // is the parent, so host classes resolve through it.
            DexClassLoader classLoader = new DexClassLoader(codeSb.toString(), pDir.getAbsolutePath(), libs, getClass().getClassLoader());
            // The state is set to FINISH before the loader is installed. Because setApkClassLoader
            // swallows its own failures, onLoadFinish still fires even if installing the loader
            // fails.
            mState = STATE_FINISH;

            // 设置 ClassLoader
            setApkClassLoader(getContext(), classLoader);
            onLoadFinish(classLoader);
        } catch (Exception e) {
            // An exception here leaves the state at LOADING and calls no listener, so later init
            // calls are refused as repeats.
            e.printStackTrace();
        }
    }

    /**
     * Creates an instance of the named class as the given type through PluginUtil.getInstance,
     * using the given loader.
     */
    public static <T> T loadClass(String classPathAndName, Class<T> classAbstract, ClassLoader classLoader) {
        return PluginUtil.getInstance(classPathAndName, classAbstract, classLoader);
    }

    /**
     * Gets the current ActivityThread and reads its mPackages. It calls that object's get(Object)
     * with the package name, unwraps the WeakReference to the LoadedApk, and replaces its
     * mClassLoader. A cleared reference or missing field throws, which is caught and only printed.
     */
    private void setApkClassLoader(Context context, ClassLoader caller) {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object currentActivityThread = activityThread.getMethod("currentActivityThread").invoke(null);
            Field mPackages = activityThread.getDeclaredField("mPackages");
            mPackages.setAccessible(true);
            Object mPackages_Mirror = mPackages.get(currentActivityThread);
            mPackages.setAccessible(false);
            Object loadedApk = ((WeakReference) mPackages_Mirror.getClass().getMethod("get", Object.class).invoke(mPackages_Mirror, context.getPackageName())).get();
            Field mClassLoader = loadedApk.getClass().getDeclaredField("mClassLoader");
            mClassLoader.setAccessible(true);
            mClassLoader.set(loadedApk, caller);
            mClassLoader.setAccessible(false);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Each forwarding callback checks the listener first, because the config may carry none.
     */
    @Override
    public void onLoadError(String err) {
        if (getListener() != null) {
            getListener().onLoadError(err);
        }
    }

    @Override
    public void onLoadFinish(ClassLoader classLoader) {
        if (getListener() != null) {
            getListener().onLoadFinish(classLoader);
        }
    }

    @Override
    public void onLoadStart() {
        if (getListener() != null) {
            getListener().onLoadStart();
        }
    }
}
