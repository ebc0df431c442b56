/*
 * init takes a context from GlobalData, falling back to the application context. It reads plugin
 * class names from the XML asset, creates each one through AllInSdkUtil.getImpl and registers it
 * with PluginsManager in file order. Last, it adds a PluginApplication to the SDK when the
 * all_plugin assets folder holds any entry. Lookups made before init runs miss these plugins and
 * get whatever the default creator gives.
 */
package com.kwai.common.plugins;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.plugins.v2.PluginApplication;
import com.kwai.common.utils.AllInSdkUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers the channel plugins named in assets/allin_plugin_config.xml
 * (KwaiGameConstant.PLUGINS) with PluginsManager. Each entry is
 * {@code <plugin name="full.class.Name" />}; a class that is absent or cannot be created is
 * skipped. What no entry gives is served by the default creator (the mocks).
 */
public class SdkDataLoader {

    private static final String TAG = "SdkDataLoader";
    private static final String TAG_PLUGIN = "plugin";
    private static final String ATTR_NAME = "name";
    // Folder PluginApplication loads plugin dex files from.
    private static final String PATH_PLUGIN_IN_ASSETS = "all_plugin";

    public static void init() {
        Context context = GlobalData.getContext();
        // With no context nothing is registered, so every lookup relies on the default creator.
        if (context == null) {
            context = KwaiGameSDK.getApplicationContext();
        }
        if (context == null) {
            Flog.e(TAG, "no context, plugins not loaded");
            return;
        }
        // The order of names in the file becomes registration order, which decides what
        // getPluginInstance returns when two plugins implement the same interface.
        for (String name : readPluginNames(context.getAssets())) {
            Object plugin = AllInSdkUtil.getImpl(name);
            if (plugin != null) {
                PluginsManager.getInstance().addPlugin(plugin);
                Flog.d(TAG, "plugin loaded: " + name);
            } else {
                Flog.e(TAG, "plugin not loaded: " + name);
            }
        }
        // The dex plugin loader is only joined when the app ships plugin files.
        if (hasPluginFiles(context.getAssets())) {
            KwaiGameSDK.addApplication(new PluginApplication());
        }
    }

    private static List<String> readPluginNames(AssetManager assets) {
        List<String> names = new ArrayList<String>();
        InputStream is = null;
        try {
            is = assets.open(KwaiGameConstant.PLUGINS);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // Only start tags named plugin count; other elements are passed over.
                if (event == XmlPullParser.START_TAG && TAG_PLUGIN.equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, ATTR_NAME);
                    // Names are trimmed and repeats are dropped, so name=" a.B " and name="a.B"
                    // give one entry; a blank name is ignored.
                    if (name != null && name.trim().length() > 0 && !names.contains(name.trim())) {
                        names.add(name.trim());
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // A parse error partway through keeps the names read before it.
            Flog.e(TAG, "read " + KwaiGameConstant.PLUGINS + " fail: " + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
        return names;
    }

    private static boolean hasPluginFiles(AssetManager assets) {
        try {
            // An absent folder, an empty one or a read error all count as no plugin files.
            String[] files = assets.list(PATH_PLUGIN_IN_ASSETS);
            return files != null && files.length > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
