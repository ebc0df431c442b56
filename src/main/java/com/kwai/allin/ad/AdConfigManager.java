/*
 * Keeps one shared ad configuration and resolves the slot id for an ad SDK channel and ad type. A
 * ConfigChangeListener refreshes it: the registered listener if there is one, otherwise a
 * DefaultConfig. Its updateConfigImpl writes the fetched ConfigChannel into this manager's
 * serverConfig and then saves the splash settings to shared preferences. getAdDriftSlotId
 * refreshes only while no config is held, and returns the caller's default on every miss.
 * getServerConfig refreshes on each call.
 */
package com.kwai.allin.ad;

import android.text.TextUtils;
import android.util.Pair;

import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;

import java.util.List;

public class AdConfigManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static AdConfigManager manager = new AdConfigManager();
    /**
     * Written only by ConfigChangeListener.updateConfigImpl, and set to null whenever the listener
     * returns null.
     */
    private ConfigChannel serverConfig;
    /**
     * Only one listener is kept, and a later registerListener replaces it; while it is null the
     * DefaultConfig in def does the refresh.
     */
    private ConfigChangeListener listener;
    private ConfigChangeListener def = new DefaultConfig();

    public static AdConfigManager getInstance() {
        return manager;
    }

    /**
     * Uses the first drift whose SDK id matches the channel's mapped id. Example: a drift with
     * details [(4,"s1"),(3,"")] gives "s1" for type 4, but for type 3 the empty slot is skipped
     * and def is returned.
     */
    public String getAdDriftSlotId(String channel, int type, String def) {
        if (TextUtils.isEmpty(channel)) {
            return def;
        }
        // The refresh may finish later, as DefaultConfig's request does, so serverConfig can still
        // be null afterwards; the next check covers that case.
        if (serverConfig == null) {
            updateConfig();
        }
        if (serverConfig == null || serverConfig.getAdDrifts() == null || serverConfig.getAdDrifts().isEmpty()) {
            return def;
        }
        ConfigADDrift match = null;
        for (ConfigADDrift drift : serverConfig.getAdDrifts()) {
            if (drift.getAdSDK() == ADConstant.mapToChannelId(channel)) {
                match = drift;
                // Later drifts for the same SDK are never consulted.
                break;
            }
        }
        if (match != null) {
            List<Pair<Integer, String>> adDetails = match.getAdDetails();
            if (adDetails != null) {
                for (Pair<Integer, String> p : adDetails) {
                    // An empty slot id is skipped rather than returned, so a later pair with the
                    // same type can still match.
                    if (type == p.first && !TextUtils.isEmpty(p.second)) {
                        return p.second;
                    }
                }
            }
        }
        return def;
    }

    /**
     * 获取广告配置信息
     */
    public ConfigChannel getServerConfig() {
        // Refreshes on every call, so the returned value may be what the listener has just
        // produced, including null.
        updateConfig();
        return serverConfig;
    }

    public void registerListener(ConfigChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Subclasses supply updateConfig; the private updateConfigImpl is reached only from the
     * enclosing manager, and it both stores the result and records the splash settings.
     */
    public abstract static class ConfigChangeListener {
        /**
         * Splash slot id last saved to preferences; it is read back from storage the first time it
         * is empty.
         */
        private String lastSplashId;

        /**
         * Persists the splash channel, slot id and app id from the first drift whose splash slot
         * is valid, unless it equals the last one seen, then stops.
         */
        private void checkSplash(ConfigChannel config) {
            if (config == null) {
                return;
            }
            List<ConfigADDrift> configADDrifts = config.getAdDrifts();
            if (configADDrifts != null) {
                for (ConfigADDrift configADDrift : configADDrifts) {
                    String channel = ADConstant.parseChannel(configADDrift.getAdSDK());
                    // Runtime params take precedence, and the local params are a fallback for
                    // channels without one.
                    Param param = ADApi.params.get(channel);
                    if (param == null) {
                        param = ADApi.params_local.get(channel);
                    }
                    // Starts from the param's own splash id; any type-4 pair in the drift
                    // overrides it, and the last such pair wins.
                    String splashId = param != null ? param.getSplashId() : "";
                    IAD iad = ADApi.CHANNEL.get(channel);
                    // Drifts for channels with no registered IAD are skipped entirely.
                    if (iad != null) {
                        List<Pair<Integer, String>> configADDriftAdDetails = configADDrift.getAdDetails();
                        if (configADDriftAdDetails != null) {
                            for (Pair<Integer, String> pair : configADDriftAdDetails) {
                                // 4: splash ad type
                                if (pair.first == 4) {
                                    splashId = pair.second;
                                }
                            }
                        }
                        //old splash
                        if (TextUtils.isEmpty(lastSplashId)) {
                            // Seeding from storage makes the first comparison after start run
                            // against the value already saved, so an unchanged id is not
                            // rewritten.
                            lastSplashId = AppUtil.getSP(LifeUtil.getInstance().getAppContext(), "config_splash_params");
                        }
                        // A valid new id saves channel, slot and app id and stops. A valid id
                        // equal to the last one stops without writing. Only an invalid id moves on
                        // to the next drift.
                        if (!iad.checkSlotIdIllegal(splashId, 4) && !lastSplashId.equals(splashId)) {
                            AppUtil.saveSP(LifeUtil.getInstance().getAppContext(), "config_splash_channel", ADConstant.parseChannel(configADDrift.getAdSDK()));
                            AppUtil.saveSP(LifeUtil.getInstance().getAppContext(), "config_splash_params", splashId);
                            AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(), "config_splash_app_id", param != null ? param.appId : "");
                            lastSplashId = splashId;
                            return;
                        } else if (!iad.checkSlotIdIllegal(splashId, 4)) {
                            return;
                        }
                    }
                }
            }
            //if no default drift,use default splash
            if (!TextUtils.isEmpty(config.defChannel)) {
                Param param = ADApi.params.get(config.defChannel);
                if (param != null && !TextUtils.isEmpty(param.getSplashId()) && ADApi.CHANNEL.containsKey(config.defChannel)) {
                    AppUtil.saveSP(LifeUtil.getInstance().getAppContext(), "config_splash_channel", config.defChannel);
                }
            }
        }

        /**
         * The returned value replaces the manager's config, so returning null clears it.
         */
        public abstract ConfigChannel updateConfig(boolean must);

        /**
         * Exceptions are logged and swallowed. If updateConfig throws, the previous config stays;
         * if checkSplash throws, the new config is already stored.
         */
        private void updateConfigImpl(boolean must) {
            try {
                AdConfigManager.getInstance().serverConfig = updateConfig(must);
                checkSplash(AdConfigManager.getInstance().serverConfig);
            } catch (Exception e) {
                Log.d("ad", "updateConfig:" + e);
            }
        }
    }


    /**
     * 更新广告配置（非同步模式）
     */
    void updateConfig() {
        // Passes must=false; whether the fetch completes before this returns depends on the
        // listener.
        if (listener != null) {
            listener.updateConfigImpl(false);
        } else {
            def.updateConfigImpl(false);
        }
    }

    /**
     * 更新广告配置（同步模式）
     */
    public void updateConfigSync() {
        // Passes must=true, but the listeners in AdImpl and DefaultConfig both ignore the flag.
        if (listener != null) {
            listener.updateConfigImpl(true);
        } else {
            def.updateConfigImpl(true);
        }
    }
}
