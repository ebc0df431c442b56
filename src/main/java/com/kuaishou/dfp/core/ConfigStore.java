/*
 * A thin typed wrapper over one private SharedPreferences file. Instances are cheap, and the many
 * places that create new ones all read and write the same file. Every write uses apply, which
 * saves to disk in the background, except saveDeviceId, which commits synchronously.
 */
package com.kuaishou.dfp.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The module's switches and small state, kept in its own preferences file: the on/off switches
 * of the device-id and risk reports, the policy entries ("plc" + key), the channel, the egid
 * success mark and cache days, the register id, the cached OAID, the lib-dir status and the local
 * persistent device id.
 */
public class ConfigStore {
    /**
     * Renaming the file or any key below loses the values already stored on devices.
     */
    private static final String PREFS = "kdfp_config";
    private static final String KEY_DFP_ENABLED = "dfp_on";
    private static final String KEY_RP_ENABLED = "rp_on";
    private static final String KEY_ENV_DELAY = "env_delay";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_DFP_SUCCESS = "dfp_ok";
    private static final String KEY_CACHE_DAYS = "cache_days";
    private static final String KEY_REGISTER_ID = "register_id";
    private static final String KEY_OAID = "oaid";
    private static final String KEY_LIB_MODIFIED = "lib_modified";
    private static final String KEY_DEVICE_ID = "local_id";
    private static final int DEFAULT_CACHE_DAYS = 7;

    private final SharedPreferences prefs;

    public ConfigStore(Context context) {
        // The application context is preferred so the store does not keep an activity alive; the
        // given context is used only when that is null.
        this.prefs = context.getApplicationContext() != null
                ? context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isDfpEnabled() {
        // Both reports count as on until their switch is stored as false.
        return prefs.getBoolean(KEY_DFP_ENABLED, true);
    }

    public boolean isRpEnabled() {
        return prefs.getBoolean(KEY_RP_ENABLED, true);
    }

    /**
     * Milliseconds the environment report waits after start-up; 0 runs it at once.
     */
    public long getEnvDelay() {
        return prefs.getLong(KEY_ENV_DELAY, 0L);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // A missing key reads as "", which ConfigGate.isEnabled treats as unset.
        return prefs.getString(key, "");
    }

    public void setChannel(String channel) {
        putString(KEY_CHANNEL, channel);
    }

    public void setDfpSuccess(boolean success) {
        prefs.edit().putBoolean(KEY_DFP_SUCCESS, success).apply();
    }

    /**
     * Days a saved egid stays fresh.
     */
    public int getCacheDays() {
        return prefs.getInt(KEY_CACHE_DAYS, DEFAULT_CACHE_DAYS);
    }

    public String getRegisterId() {
        return getString(KEY_REGISTER_ID);
    }

    public void setRegisterId(String registerId) {
        putString(KEY_REGISTER_ID, registerId);
    }

    public String getCachedOaid() {
        return getString(KEY_OAID);
    }

    public String getLibModified() {
        return getString(KEY_LIB_MODIFIED);
    }

    /**
     * Saves a status flag under key, and the value it was taken for as the last lib-dir stamp.
     */
    public void putStatus(String key, String status, String value) {
        // Both values are written by one editor, so they are saved together.
        prefs.edit().putString(key, status).putString(KEY_LIB_MODIFIED, value).apply();
    }

    public String getDeviceId() {
        return getString(KEY_DEVICE_ID);
    }

    public void saveDeviceId(String id) {
        // commit writes synchronously and blocks the calling thread until the id is on disk.
        prefs.edit().putString(KEY_DEVICE_ID, id).commit();
    }
}
