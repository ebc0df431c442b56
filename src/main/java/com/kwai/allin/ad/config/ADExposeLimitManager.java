/*
 * Counts how many times each ad type has been shown today and records when it was last shown, so
 * callers can enforce a daily cap and a minimum gap between shows using limits pushed in from
 * server config. Counts and timestamps are mirrored into two SharedPreferences files, and the
 * singleton constructor reloads them on first use, discarding counts saved on an earlier day.
 * Settings for ad type 4 (limit, interval, logo flag) are also saved through AppUtil, so they are
 * available at launch before fresh config arrives. The expected order is: setAdConfig* from the
 * config response, then isReachExposureLimit and isInIntervalRange before showing an ad, then
 * addAdExposedNum after it is shown.
 */
package com.kwai.allin.ad.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Note:广告限制管理类
 * 1.每天每个位置的曝光限制
 * 2.广告间隔限制
 * 3.是否重拉
 * 4.启动页是否展示logo
 */

public class ADExposeLimitManager {

    private final String TAG = ADExposeLimitManager.class.getSimpleName();

    private final String SP_AD_EXPOSED = "ks_ad_exposed_sp";

    private final String SP_AD_INTERVAL = "ks_ad_interval_sp";

    private final String KEY_SP_DATE = "save_date";

    /**
     * Only getIntervalByADType falls back to this 120000 ms value; isInIntervalRange treats an
     * unconfigured type as having no gap.
     */
    private static final long DEFAULT_AD_INTERVAL = 120 * 1000;

    /**
     * Server-configured daily cap and gap in milliseconds, both keyed by ad type.
     */
    private HashMap<Integer, Integer> MAP_LIMIT = new HashMap<>();
    private HashMap<Integer, Long> MAP_INTERVAL = new HashMap<>();
    /**
     * Today's show count per ad type, and the epoch-millisecond time of each type's last show.
     */
    private HashMap<Integer, Integer> exposedMap = new HashMap<>();
    private HashMap<Integer, Long> lastExposedTimeMap = new HashMap<>();

    /**
     * The day the counts in exposedMap belong to; when it differs from today, isReachExposureLimit
     * clears the counts.
     */
    private String initDateStr;
    private boolean mIsHodReload; //是否重拉
    private boolean mIsSplashShowLogo; //启动广告是否展示logo

    private SharedPreferences getADSP(String key){

        // Without an app context this returns null, and callers only log, so the in-memory maps
        // still change but nothing is persisted.
        Context context = LifeUtil.getInstance().getAppContext();

        SharedPreferences preferences = null;
        if (context != null) {
            // Mode 0 is Context.MODE_PRIVATE.
            preferences = context.getSharedPreferences(key, 0);
        }
        return preferences;
    }

    private int getAdExposedNum(int adType) {

        Integer cAdExposeNum = exposedMap.get(adType);

        if (cAdExposeNum != null) {
            return cAdExposeNum;
        } else {
            return 0;
        }
    }

    /**
     * Despite its name, this returns the last show timestamp in milliseconds, or 0 if the type has
     * never been shown.
     */
    private long getAdInterval(int adType) {

        Long lastExposedTime = lastExposedTimeMap.get(adType);

        if (lastExposedTime != null) {
            return lastExposedTime;
        } else {
            return 0;
        }
    }

    /**
     * 添加广告曝光的次数
     * @param adType
     */
    public void addAdExposedNum(int adType) {

        // The in-memory count is incremented first because saveAdExposeNumToSP reads it back
        // through getAdExposedNum; the last-shown time is then restarted, so one show updates both
        // the cap and the gap clock.
        int cExposedNum = getAdExposedNum(adType) + 1;

        Log.d(TAG, "setAdExposedNum:adType: " + adType + " cExposedNum: " + cExposedNum);

        exposedMap.put(adType, cExposedNum);

        saveAdExposeNumToSP(adType);

        setAdLastExposedTime(adType);
    }

    private void saveAdExposeNumToSP(int adType) {

        SharedPreferences preferences = getADSP(SP_AD_EXPOSED);

        if (preferences != null) {

            String saveDate = preferences.getString(KEY_SP_DATE, "");

            SharedPreferences.Editor editor = preferences.edit();

            //如果跨天了就把昨天的清除
            if (!saveDate.equals(getTodayStr())) {

                Log.d(TAG, "date is not today,exposed num clear......");

                editor.clear();
            }

            // The count is stored under the ad type as a string key, for example type 4 becomes
            // "4", next to the date key.
            editor.putInt(adType + "", getAdExposedNum(adType));

            //保存日期
            editor.putString(KEY_SP_DATE, getTodayStr());

            // commit writes synchronously, so the count is on disk before the method returns.
            editor.commit();

        } else {
            Log.d(TAG, "save to sp error  preferences is null...");
        }
    }

    private void saveAdLastExposedTimeToSP(int adType, long time) {

        SharedPreferences preferences = getADSP(SP_AD_INTERVAL);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            // Timestamps carry no date key and are never cleared, so the gap still applies across
            // midnight and restarts.
            editor.putLong(adType + "", time);
            editor.commit();

        } else {
            Log.d(TAG, "save to sp error  preferences is null...");
        }
    }

    private String getTodayStr() {
        // Uses the device's default time zone, so the day rolls over at local midnight.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * 检测广告位是否达到曝光最大限制
     *
     * @param adType
     * @return
     */
    public boolean isReachExposureLimit(int adType) {

        //如果跨天了就清除
        if (!getTodayStr().equals(initDateStr)) {
            Log.d(TAG, "isReachExposureLimit: is not today");
            exposedMap.clear();
            initDateStr = getTodayStr();
        }

        Integer adLimit = MAP_LIMIT.get(adType);

        if (adLimit != null) {

            Log.d(TAG, "isReachExposureLimit:adType: " + adType + " limit: " + adLimit + "adExposeNum:" + getAdExposedNum(adType));

            // A limit of 0 or less means unlimited. For example, with a limit of 3, counts 0 to 2
            // return false and a count of 3 returns true; a type with no configured limit also
            // returns false.
            return adLimit > 0 && getAdExposedNum(adType) >= adLimit;
        }

        Log.d(TAG, "limitMap adType is null");

        return false;
    }

    /**
     * 获取广告位置的间隔时间
     *
     * @param adType
     * @return
     */
    public long getIntervalByADType(int adType) {

        // The configured value is returned as is, including 0; only a missing entry gives the
        // 120000 ms default.
        return MAP_INTERVAL.get(adType) == null ? DEFAULT_AD_INTERVAL : MAP_INTERVAL.get(adType);

    }

    /**
     * Returns true while the configured gap since the last show has not yet passed. For example,
     * with an interval of 120000 and a last show 90000 ms ago, pastTime is 90000 and the result is
     * true. A type never shown has a last-shown time of 0, which makes pastTime the whole epoch
     * time, so the result is false. An interval of 0 or less also gives false.
     */
    public boolean isInIntervalRange(int adType) {

        Long interval = MAP_INTERVAL.get(adType);

        if (interval != null) {

            long pastTime = System.currentTimeMillis() - getAdInterval(adType);

            Log.d(TAG, "isInIntervalRange:server interval:" + interval + "past time:" + pastTime);

            return interval > 0 && interval >= pastTime;
        }

        Log.d(TAG, "interval Map adType is null");

        return false;
    }

    /**
     * 新的广告出现要重新计算间隔时间
     * @param adType
     */
    public void setAdLastExposedTime(int adType) {

        long exposedTime = System.currentTimeMillis();

        lastExposedTimeMap.put(adType, exposedTime);

        saveAdLastExposedTimeToSP(adType, exposedTime);

        Log.d(TAG, "setAdLastExposedTime:adType: " + adType + " time: " + exposedTime);

    }

    /**
     * 保存广告曝光限制次数
     *
     * @param adType
     * @param adLimit
     */
    public void setAdConfigExposeLimit(int adType, int adLimit) {

        Log.d(TAG, "setAdConfigExposeLimit:adType: " + adType + " adLimit: " + adLimit);

        MAP_LIMIT.put(adType, adLimit);

        // Only type 4 is persisted, so the constructor can restore the splash cap on the next
        // launch.
        if (adType == 4) {
            AppUtil.saveSP(LifeUtil.getInstance().getAppContext(), "config_splash_show_limit", String.valueOf(adLimit));
        }
    }

    /**
     * 保存广告间隔曝光时间
     *
     * @param adType
     * @param interval
     */
    public void setAdConfigInterval(int adType, long interval) {

        Log.d(TAG, "setAdConfigInterval:adType: " + adType + " interval: " + interval);

        MAP_INTERVAL.put(adType, interval);

        if (adType == 4) {
            // Only type 4 is persisted, so the constructor can restore the splash gap on the next
            // launch.
            AppUtil.saveSP(LifeUtil.getInstance().getAppContext(), "config_splash_show_interval", String.valueOf(interval));
        }
    }

    /**
     * 保存是否开启视频广告重拉
     *
     * @param adType
     * @param isHodReload
     */
    public void saveHodReloadSwitch(int adType, boolean isHodReload) {

        Log.d(TAG, "saveHodReloadSwitch:adType: " + adType + " isHodReload: " + isHodReload);

        // The flag changes only for type 4 and is not persisted, so after a restart it is false
        // until config sets it again.
        if (adType == 4) {
            mIsHodReload = isHodReload;
        }
    }

    /**
     * 保存启动广告是否展示logo的标示
     *
     * @param adType
     * @param isShowLogo
     */
    public void saveIsSplashShowLogo(int adType, boolean isShowLogo) {

        Log.d(TAG, "saveHodReloadSwitch:adType: " + adType + " isSplashShowLogo: " + isShowLogo);

        if (adType == 4) {
            mIsSplashShowLogo = isShowLogo;
            // Persisted as the text "true" or "false", which the constructor compares without
            // regard to case.
            AppUtil.saveSP(LifeUtil.getInstance().getAppContext(), "config_splash_show_SHOW_LOGO", String.valueOf(isShowLogo));
        }
    }

    /**
     * 获取是否开启视频广告重拉
     *
     * @return
     */
    public boolean isHodReload() {
        return mIsHodReload;
    }

    /**
     * 获取启动广告是否展示logo的标示
     *
     * @return
     */
    public boolean isSplashShowLogo() {
        return mIsSplashShowLogo;
    }

    /**
     * 单例模式
     *
     * @return
     */
    public static ADExposeLimitManager getInstance() {
        return ADExposeLimitManagerHolder.INSTANCE;
    }

    /**
     * Runs once, on the first getInstance call. Everything is inside one try block, so a stored
     * value that fails to parse or cast stops all later loading, and the fields not yet loaded
     * keep their defaults.
     */
    private ADExposeLimitManager() {

        try {

            //日期初始化
            initDateStr = getTodayStr();

            //初始化曝光次数
            SharedPreferences preferences = getADSP(SP_AD_EXPOSED);

            if (preferences != null) {

                String savDate = preferences.getString(KEY_SP_DATE, "");

                // A saved date other than today wipes the whole counts file, so the previous day's
                // counts are never loaded.
                if (!savDate.equals(getTodayStr())) {

                    //clear exposure date
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.clear().commit();

                } else { //用当天已保存的

                    Map<String, ?> map = preferences.getAll();

                    if (map != null) {
                        Set<? extends Map.Entry<String, ?>> entrySet = map.entrySet();
                        for (Map.Entry<String, ?> entry : entrySet) {

                            // The date entry is skipped; every other key must be an integer string
                            // holding an Integer, as saveAdExposeNumToSP writes them.
                            if (KEY_SP_DATE.equals(entry.getKey())) {
                                continue;
                            }

                            exposedMap.put(Integer.parseInt(entry.getKey()), (Integer) entry.getValue());
                            Log.d(TAG, "exposedMap: adType:" + entry.getKey() + "exposeNum:" + entry.getValue());
                        }
                    }

                }

            }

            //初始化上次曝光时间
            SharedPreferences timePreferences = getADSP(SP_AD_INTERVAL);

            if (timePreferences != null) {

                Map<String, ?> timeMap = timePreferences.getAll();
                if (timeMap != null) {
                    Set<? extends Map.Entry<String, ?>> entrySet = timeMap.entrySet();
                    for (Map.Entry<String, ?> entry : entrySet) {
                        // Timestamps are loaded whatever their age, so a gap that began before the
                        // restart is still enforced.
                        lastExposedTimeMap.put(Integer.parseInt(entry.getKey()), (Long) entry.getValue());
                        Log.d(TAG, "exposedMap: adType:" + entry.getKey() + "timestamp:" + entry.getValue());
                    }
                }
            }


            // 这里做一个缓存操作, 只缓存 splash 策略
            if (MAP_LIMIT.get(4) == null ) {
                String limit = AppUtil.getSP(LifeUtil.getInstance().getAppContext(), "config_splash_show_limit");
                if(!TextUtils.isEmpty(limit)){
                    MAP_LIMIT.put(4, Integer.parseInt(limit));
                    Log.d(TAG, "cache splash limit " + limit);
                }
            }

            if (MAP_INTERVAL.get(4) == null) {
                String interval = AppUtil.getSP(LifeUtil.getInstance().getAppContext(), "config_splash_show_interval");
                if (!TextUtils.isEmpty(interval)){
                    MAP_INTERVAL.put(4, Long.parseLong(interval));
                    Log.d(TAG, "cache splash interval  " + interval);
                }
            }

            String isShowLogo = AppUtil.getSP(LifeUtil.getInstance().getAppContext(), "config_splash_show_SHOW_LOGO");
            // A missing value or anything other than "true" gives false.
            mIsSplashShowLogo = "true".equalsIgnoreCase(isShowLogo);
            Log.d(TAG, "cache splash show logo  " + isShowLogo);



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class ADExposeLimitManagerHolder {
        /**
         * The holder class is initialized on the first getInstance call, and JVM class
         * initialization guarantees the constructor runs once.
         */
        private static ADExposeLimitManager INSTANCE = new ADExposeLimitManager();
    }

}
