/*
 * Starts plugin loading as soon as the host application attaches its base context. It builds a
 * PluginConfig that points Pm at the "all_plugin" asset and attaches a listener that logs each
 * stage. When loading finishes, the listener reflectively calls a static reload method on the
 * ADApi class. The other lifecycle callbacks do nothing. Two private helpers are kept here: one
 * appends dex elements from extra files onto the current class loader, and one reads information
 * appended to the APK under a signature tag.
 */
package com.kwai.common.plugins.v2;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.kwai.common.IApplicationListener;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.common.utils.JavaCalls;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PluginApplication implements IApplicationListener {

    /**
     * Tag that getPluginInfo passes to AllInSdkUtil.readAppendInfoInAPKFile.
     */
    private static final String SIGN_SDK_PLUGIN = "KWAIPLUGIN";

    // 存放插件的地方
    private static final String PATH_PLUGIN_IN_ASSETS = "all_plugin";

    /**
     * Pm.init runs the whole load on this thread, so every listener callback below fires before
     * this method returns.
     */
    @Override
    public void onProxyAttachBaseContext(Context context) {
        PluginConfig config = new PluginConfig();
        config.setContext(context);
        config.setPath(PATH_PLUGIN_IN_ASSETS);
        config.setListener(new PluginListener() {
            @Override
            public void onLoadError(String err) {
                Log.d("demo_", "plugin load error:" + err);
            }

            @Override
            public void onLoadFinish(ClassLoader classLoader) {
                Log.d("demo_", "plugin load finish");

                // load finish. call plugin api reload
                try {
                    // The only argument passed is context.getClassLoader(). Every failure here,
                    // including ClassNotFoundException through the Throwable branch, is only
                    // printed, so a missing ad class never breaks attach.
                    JavaCalls.callStaticMethodOrThrow(Class.forName("com.kwai.allin.ad.ADApi"), "reload", context.getClassLoader());
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            @Override
            public void onLoadStart() {
                Log.d("demo_", "plugin load start");
            }
        });
        Pm.init(config);
    }

    @Override
    public void onProxyCreate(Application application) {
    }


    @Override
    public void onProxyConfigurationChanged(Configuration config) {

    }

    @Override
    public void onProxyTerminate() {

    }

    /**
     * Reads the private pathList of DexClassLoader's superclass from this class's own loader. It
     * then builds a throwaway DexClassLoader per file just to take its dexElements. Finally it
     * writes back one array with the original elements first and the new ones after, so existing
     * classes keep priority in lookup. With an empty list, the array is swapped for an identical
     * copy.
     */
    private void rejectClassLoader(Context context, List<File> phs) {
        try {
            Field f = DexClassLoader.class.getSuperclass().getDeclaredField("pathList");
            f.setAccessible(true);

            ClassLoader cl = getClass().getClassLoader();
            Object jdpl = f.get(cl);
            if (jdpl != null) {
                // 取 dexElements
                Field f2 = jdpl.getClass().getDeclaredField("dexElements");
                f2.setAccessible(true);
                Object[] ev2 = (Object[]) f2.get(jdpl);
                if (ev2 != null) {
                    List<Object> pts = new ArrayList<>();
                    // 创建 多个 dexElements
                    for (int i = 0; i < phs.size(); i++) {
                        File file = phs.get(i);

                        // Each file gets its own loader with the cache dir as optimized output and
                        // the app loader as parent. Only that loader's elements are kept.
                        String nativeLib = context.getApplicationInfo().nativeLibraryDir;
                        DexClassLoader dcl = new DexClassLoader(file.getPath(), context.getCacheDir().getAbsolutePath(), nativeLib, context.getClassLoader());

                        Object jpl2 = f.get(dcl);
                        Object[] ev3 = (Object[]) f2.get(jpl2);
                        if (ev3 != null) {
                            pts.addAll(Arrays.asList(ev3));
                        }
                    }
                    // 合并2个 dexElements
                    Object[] ap = pts.toArray();
                    // The array must have the real element component type, not Object[], or
                    // Field.set on dexElements throws IllegalArgumentException. For example, 3
                    // original elements plus 2 new ones give a length of 5.
                    Object[] newV = (Object[]) Array.newInstance(ev2.getClass().getComponentType(), ev2.length + ap.length);
                    System.arraycopy(ev2, 0, newV, 0, ev2.length);
                    System.arraycopy(ap, 0, newV, ev2.length, ap.length);
                    // 替换
                    f2.set(jdpl, newV);
                }
            }
        } catch (NoSuchFieldException e) {
            // A platform without these internal field names ends up here, and the class loader is
            // left unchanged.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the info appended to the APK under the KWAIPLUGIN tag.
     */
    private String getPluginInfo(String pluginName) {
        return AllInSdkUtil.readAppendInfoInAPKFile(SIGN_SDK_PLUGIN);
    }

}
