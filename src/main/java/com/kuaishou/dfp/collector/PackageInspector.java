package com.kuaishou.dfp.collector;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import com.kuaishou.dfp.core.CodecUtil;
import com.kuaishou.dfp.core.Logger;

/**
 * The module's saved state (egid and did entries, the did decision and json, the correction and
 * retry counters, quick-return and reset marks) in its own preferences file, plus the checks of
 * the environment the app runs in.
 */
public class PackageInspector {
    private static final String PREFS = "kdfp_store";
    private static final String KEY_EGID = "egid_data";
    private static final String KEY_DID = "did_data";
    private static final String KEY_TAB = "tab_info";
    private static final String KEY_QUICK_RETURN = "quick_return";
    private static final String KEY_RESET = "reset_flag";
    private static final String KEY_DECISION = "did_decision";
    private static final String KEY_DID_JSON = "did_json";
    private static final String KEY_CORRECT_SAVED = "correct_saved";
    private static final String KEY_RETRY_COUNT = "retry_count";
    private static final String KEY_RETRY_DAY = "retry_day";

    private final Context context;
    private final SharedPreferences prefs;

    public PackageInspector(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * True when the app runs on an emulator, a rooted device or in a cloned space.
     */
    public boolean checkRisk() {
        try {
            return "1".equals(DeviceInfoCollector.getQemuFlag())
                    || "1".equals(DeviceInfoCollector.getQemuPipeFlag())
                    || "1".equals(DeviceInfoCollector.getSuPath(context, false))
                    || CodecUtil.isCloned(context);
        } catch (Throwable e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * Whether an old user may get the old did at once, before the request; cleared after the first
     * request, so it happens once per install.
     */
    public boolean canQuickReturn() {
        return prefs.getBoolean(KEY_QUICK_RETURN, true);
    }

    public void setQuickReturn(boolean quickReturn) {
        prefs.edit().putBoolean(KEY_QUICK_RETURN, quickReturn).apply();
    }

    /**
     * Where a cloned app runs: its data dir and user id.
     */
    public String getVirtualInfo() {
        return context.getApplicationInfo().dataDir + "|" + (Process.myUid() / 100000);
    }

    public void setResetFlag(boolean reset) {
        prefs.edit().putBoolean(KEY_RESET, reset).apply();
    }

    public boolean getResetFlag() {
        return prefs.getBoolean(KEY_RESET, false);
    }

    public void saveTabInfo(String tabInfo) {
        prefs.edit().putString(KEY_TAB, tabInfo).apply();
    }

    public void saveEgidData(String data) {
        prefs.edit().putString(KEY_EGID, data).commit();
    }

    public String getEgidData() {
        return prefs.getString(KEY_EGID, "");
    }

    public void saveDidData(String data) {
        prefs.edit().putString(KEY_DID, data).commit();
    }

    public String getDidData() {
        return prefs.getString(KEY_DID, "");
    }

    public void setDecision(String decision) {
        prefs.edit().putString(KEY_DECISION, decision).apply();
    }

    /**
     * The decision saved with the did; init sends it as the tag of a pending correction.
     */
    public String getSavedTag() {
        return prefs.getString(KEY_DECISION, "");
    }

    public void setDidJson(String json) {
        prefs.edit().putString(KEY_DID_JSON, json).apply();
    }

    public String getSavedDidJson() {
        return prefs.getString(KEY_DID_JSON, "");
    }

    public void setCorrectSaved(boolean saved) {
        prefs.edit().putBoolean(KEY_CORRECT_SAVED, saved).commit();
    }

    public boolean isRepaired() {
        return prefs.getBoolean(KEY_CORRECT_SAVED, false);
    }

    public int getRetryCount() {
        return prefs.getInt(KEY_RETRY_COUNT, 0);
    }

    public void setRetryCount(int count) {
        prefs.edit().putInt(KEY_RETRY_COUNT, count).commit();
    }

    public String getRetryDay() {
        return prefs.getString(KEY_RETRY_DAY, "");
    }

    public void setRetryDay(String day) {
        prefs.edit().putString(KEY_RETRY_DAY, day).commit();
    }
}
