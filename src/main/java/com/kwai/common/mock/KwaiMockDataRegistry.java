/*
 * Builds a fixed list of mock plugin instances once, when the class loads, and inject() installs
 * them as PluginsManager's default plugin creator. A lookup returns the first list entry that is
 * an instance of the requested class, so list order decides which object serves a given interface.
 */
package com.kwai.common.mock;

import com.kwai.common.plugins.PluginsManager;

import java.util.ArrayList;
import java.util.List;

public class KwaiMockDataRegistry {

  /**
   * These instances live for the whole process, so every lookup for a type returns the same shared
   * object.
   */
  private static List<Object> sMockDataPlugins = new ArrayList<Object>();

  static {
    sMockDataPlugins.add(new KwaiMockUser());
    sMockDataPlugins.add(new KwaiMockPay());
    sMockDataPlugins.add(new KwaiMockSDK());
    sMockDataPlugins.add(new KwaiMockCash());
    sMockDataPlugins.add(new KwaiMockAddicted());
    sMockDataPlugins.add(new KwaiMockAutoRenewal());
    sMockDataPlugins.add(new KwaiMockCash());
    sMockDataPlugins.add(new KwaiMockAddicted());
  }

  public static void inject() {
    PluginsManager.getInstance().setDefaultPluginCreator(new PluginsManager.DefaultPluginCreator() {
      @Override
      public Object getPlugin(Class clz) {
        for (Object plugin : sMockDataPlugins) {
          if (clz.isInstance(plugin)) {
            return plugin;
          }
        }
        // Returns null when no mock implements the requested type.
        return null;
      }
    });
  }

}
