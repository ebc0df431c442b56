/*
 * Estimates the current server time from a server timestamp taken at one moment plus the device's
 * monotonic uptime since then. The first server time given in this process becomes the main
 * reference and is also persisted. The reference persisted by an earlier run is loaded by init and
 * used only while the wall clock still agrees with it. If neither reference is usable,
 * getServerTime falls back to the device clock, or to 0 when the time is for a pay order.
 */
package com.kwai.opensdk.allin.internal;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.kwai.common.utils.PreferenceUtil;
import com.kwai.opensdk.allin.internal.log.Log;

import org.json.JSONObject;

/**
 * 用来标识当前的时间
 */
public class LocalServerTimeManager {

    /**
     * Eagerly created singleton, so both references are shared by every caller in the process.
     */
    private static LocalServerTimeManager sInstance = new LocalServerTimeManager();
    /**
     * 120,000 ms of allowed drift when checking a persisted reference.
     */
    private static final long INTERVAL_TIME = 2 * 60 * 1000; //2min

    private MyServerTime initServerTime;
    private MyServerTime oldServerTime;

    private LocalServerTimeManager() {
    }

    public static LocalServerTimeManager getInstance() {
        return sInstance;
    }

    /**
     * Should run before getServerTime, otherwise the persisted reference is never considered.
     */
    public void init(Context context) {
        String oldStr = PreferenceUtil.getServerTime(context);
        if (!TextUtils.isEmpty(oldStr)) {
            oldServerTime = new MyServerTime();
            oldServerTime.fromJson(oldStr);

            Log.v("LocalServerTimeManager init", oldServerTime.toJson());
        }
    }

    /**
     * 初始化服务器时间，只生效一次
     * @param context
     */
    public void initServerTime(Context context, long serverTime) {
        // Only the first call takes effect, so a later server time never replaces the reference.
        if (initServerTime == null) {
            initServerTime = new MyServerTime(serverTime, SystemClock.elapsedRealtime(), System.currentTimeMillis());
            PreferenceUtil.saveServerTime(context, initServerTime.toJson());

            Log.v("LocalServerTimeManager initServerTime", initServerTime.toJson());
        }
    }

    /**
     * 优先使用初始化的时间，其次用上次存储的，
     * 如果上次存储的和本次系统时间差不多，也用上次的
     * 如果都不行，用本次的系统时间
     */
    public long getServerTime(boolean forPayOrder) {
        if (initServerTime != null) {
            return initServerTime.getNowServerTime();
        }

        if (oldServerTime != null) {
            // The stored interval is server minus wall clock at save time. For example, server
            // 1,000,000, elapsed 500, wall 995,000 gives an interval of 5,000. Later, at elapsed
            // 10,500, the estimate is 1,010,000, and if the wall clock reads 1,005,000 the gap is
            // still 5,000, well under 2 minutes. After a reboot, elapsed time restarts lower, so
            // the estimate falls behind the wall clock and the check fails.
            if (Math.abs(oldServerTime.getServerAndLocalTimeInterval() -
                    (oldServerTime.getNowServerTime() - System.currentTimeMillis())) < INTERVAL_TIME) {
                return oldServerTime.getNowServerTime();
            }

        }

        // For pay orders 0 is returned instead of the unverified device clock.
        if (forPayOrder) {
            return 0;
        }
        return System.currentTimeMillis();
    }

    /**
     * 某一时刻的服务器时间及对应的开机时长
     */
    static class MyServerTime {

        private long serverTime;
        private long elapsedRealtime;
        //由系统时间计算而来，用于估算时间的准确率
        private long serverAndLocalTimeInterval;

        public MyServerTime(long serverTime, long elapsedRealtime, long systemCurrentTimeMillis) {
            this.serverTime = serverTime;
            this.elapsedRealtime = elapsedRealtime;
            this.serverAndLocalTimeInterval = serverTime - systemCurrentTimeMillis;
        }

        public MyServerTime() {
        }

        public long getElapsedRealtime() {
            return elapsedRealtime;
        }

        public long getServerTime() {
            return serverTime;
        }

        public long getNowServerTime() {
            // Uses elapsedRealtime, which changes with uptime and not with the user setting the
            // clock. It is only meaningful within the same boot as the stored value.
            return getServerTime() + SystemClock.elapsedRealtime() - getElapsedRealtime();
        }

        public long getServerAndLocalTimeInterval() {
            return serverAndLocalTimeInterval;
        }

        public String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("serverTime", serverTime);
                jsonObject.put("elapsedRealtimeNanos", elapsedRealtime);
                jsonObject.put("serverAndLocalTimeInterval", serverAndLocalTimeInterval);
            } catch (Exception e) {
                // An empty result is skipped by init's isEmpty check on the next start.
                return "";
            }
            return jsonObject.toString();
        }

        public void fromJson(String str) {
            if (TextUtils.isEmpty(str)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(str);
                // Keys must match those written in toJson. A missing key reads as 0 through
                // optLong, and malformed JSON leaves every field at its default.
                serverTime = jsonObject.optLong("serverTime");
                elapsedRealtime = jsonObject.optLong("elapsedRealtimeNanos");
                serverAndLocalTimeInterval = jsonObject.optLong("serverAndLocalTimeInterval");
            } catch (Exception e) {
            }
        }
    }
}
