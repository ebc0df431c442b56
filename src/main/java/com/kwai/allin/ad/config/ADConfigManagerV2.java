/*
 * Holds the ad SDK's runtime configuration as a lazily created singleton. This covers the setup
 * values from onSetup, per-network app ids merged from server and local parameters, per-position
 * drift settings and the local ad list. onSetup stores the setup, then off the calling thread it
 * loads channel config, loads local ad config, starts preload and syncs AdConfigManager, in that
 * order. Positions whose drift fetch fails get a default and go into a fail set that
 * reLoadFailPosition retries. With no channel config, callers get DefaultADConfigManager's
 * defaults.
 */
package com.kwai.allin.ad.config;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADConstant;
import com.kwai.allin.ad.AdConfigManager;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.config.model.ADConfigV2;
import com.kwai.allin.ad.config.model.ADDriftV2;
import com.kwai.allin.ad.config.model.ChannelConfigV2;
import com.kwai.allin.ad.config.model.LocalADConfig;
import com.kwai.allin.ad.config.model.SetupConfig;
import com.kwai.allin.ad.preload.ADPreloadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ADConfigManagerV2 {
    private static final String TAG = "ADConfigManagerV2";
    private static ADConfigManagerV2 sInstance;
    /**
     * Null until onSetup runs. Before then most getters return -1, an empty string or false, and
     * getDeviceId uses the Android id instead.
     */
    private SetupConfig mSetupConfig;
    /**
     * Cache of drift settings by position, with null and empty positions sharing one key. It also
     * holds defaults for failed positions until a reload succeeds.
     */
    private Map<String, ADDriftV2> mPositionADDriftV2s = new HashMap<>();
    /**
     * Positions whose drift came from a failed or skipped server fetch. reLoadFailPosition removes
     * each one as its retry succeeds.
     */
    private Set<String> mPositionFailSet = new HashSet<>();
    private ADConfigV2 mADConfigV2 = null;
    private List<LocalADConfig> mLocalADConfigs = new ArrayList<>();

    /**
     * Set after the first server attempt whether or not data came back, so getChannelConfig asks
     * the server only once per instance.
     */
    private boolean mHasLoadAdConfig = false;
    private boolean mHasLoadLocalADConfig =false;
    private int mHasLoadLocalADTimes=0;
    private ADConfigManagerV2() {

    }

    public static ADConfigManagerV2 getInstance() {
        if (sInstance == null) {
            synchronized (ADConfigManagerV2.class) {
                if (sInstance == null) {
                    sInstance = new ADConfigManagerV2();
                }
            }
        }
        return sInstance;
    }

    /**
     * Works on a copy, so the caller's map is untouched. Ignored channels are dropped, entries
     * with an empty app id are skipped, and each key is turned into a channel id through
     * ADConstant.mapToChannelId.
     */
    private List<ChannelConfigV2> mapToChannelConfig(Map<String, Param> addParams, List<String> ignores){
        List<ChannelConfigV2> channelConfigV2List = new ArrayList<>();
        Map<String, Param> filterParam = new HashMap<>(addParams);

        if (ignores != null && ignores.size() > 0) {
            for (String channel : ignores) {
                if (filterParam.containsKey(channel)) {
                    filterParam.remove(channel);
                }
            }
        }

        for (Map.Entry<String, Param> entry : filterParam.entrySet()) {
            String key = entry.getKey();
            Param value = entry.getValue();
            if (TextUtils.isEmpty(value.getAppId())) {
                continue;
            }
            ChannelConfigV2 channelConfigV2 = new ChannelConfigV2();
            channelConfigV2.setChannelId(ADConstant.mapToChannelId(key));
            channelConfigV2.setAppId(value.getAppId());
            channelConfigV2List.add(channelConfigV2);
        }
        return channelConfigV2List;
    }

    /**
     * The first call per position fetches from the server and caches whatever it gets. A server
     * object flagged unsuccessful is still used but marked failed, and a null result caches the
     * default drift. Later calls return the cached value without network access until
     * reLoadFailPosition replaces a failed entry.
     */
    public ADDriftV2 getADDriftV2(String position, int adType) {
        String key = position;
        if (TextUtils.isEmpty(key)) {
            key = "";
        }
        ADDriftV2 adDriftV2 = mPositionADDriftV2s.get(key);

        if (adDriftV2 != null) {
            return adDriftV2;
        } else {
            adDriftV2 = ConfigHttpRequestManager.getADDriftFromServer(key);

            if (adDriftV2 != null) {
                mPositionADDriftV2s.put(key, adDriftV2);
                if (!adDriftV2.isServerSuccess()) {
                    mPositionFailSet.add(key);
                    Log.d(TAG, "ad drift load fail : " + key);
                }
                Log.d(TAG, "获取线上配置----" + key);
                return adDriftV2;

            } else {
                mPositionFailSet.add(key);
                Log.d(TAG, "ad drift load fail : " + key);
                Log.d(TAG, "获取保底配置---- : " + key);
                mPositionADDriftV2s.put(key, DefaultADConfigManager.getInstance().getDefaultADDriftV2(position, adType));
                return DefaultADConfigManager.getInstance().getDefaultADDriftV2(position, adType);

            }
        }
    }

    /**
     * Skips the server and the cache and only marks the position failed, so a later
     * reLoadFailPosition fetches its real settings.
     */
    public ADDriftV2 getADDriftV2Guaranteed(String position, int adType) {
        String key = position;
        if (TextUtils.isEmpty(key)) {
            key = "";
        }
        mPositionFailSet.add(key);
        Log.d(TAG, "获取保底配置----ADPositionListenerProxy : " + key);
        return DefaultADConfigManager.getInstance().getDefaultADDriftV2(position, adType);
    }

    public int getADType(String position) {
       if (mSetupConfig == null) {
           return -1;
       }
       Map<String, Integer> adTypeMap = mSetupConfig.getPositions();
       if (adTypeMap == null || adTypeMap.size() <= 0) {
           return -1;
       }
       if (adTypeMap.get(position) == null) {
           return -1;
       }
       return adTypeMap.get(position);
    }

    public String getAppId() {
        if (mSetupConfig != null) {
            return mSetupConfig.getAppId();
        }
        return "";
    }

    public String getChannel() {
        if (mSetupConfig != null) {
            return mSetupConfig.getChannel();
        }
        return "";
    }

    /**
     * When local params already filled the config, server entries with a non-empty app id are put
     * into the existing channel map under the name from ADConstant.parseChannel, replacing any
     * entry under that name. Otherwise the server result is taken whole.
     */
    public ADConfigV2 getChannelConfig() {
        if (!mHasLoadAdConfig) {
            ADConfigV2 tempADConfigV2 = ConfigHttpRequestManager.getChannelConfigFromServer();
            if (tempADConfigV2 != null) {
                if (mADConfigV2!=null&&mADConfigV2.getChannelConfigV2s()!=null&&mADConfigV2.getChannelConfigV2s().size()>0) {
                    //合并
                    Map<String, ChannelConfigV2> finalChannelConfigs = mADConfigV2.getChannelConfigV2();
                    List<ChannelConfigV2> serverConfigs=tempADConfigV2.getChannelConfigV2s();
                    for (ChannelConfigV2 channelConfig : serverConfigs) {
                        if (TextUtils.isEmpty(channelConfig.getAppId())) {
                            continue;
                        }
                        finalChannelConfigs.put(ADConstant.parseChannel(channelConfig.getChannelId()), channelConfig);
                    }
                    mADConfigV2.setChannelConfigV2s(new ArrayList<ChannelConfigV2>(finalChannelConfigs.values()));
                } else {
                    mADConfigV2 =tempADConfigV2;
                }
                Log.d(TAG, "----正常获取配置广告");
            }
            mHasLoadAdConfig = true;
        }
        // The fallback is returned rather than stored, so mADConfigV2 stays empty and later local
        // params can still fill it.
        if (mADConfigV2!=null&&mADConfigV2.getChannelConfigV2s()!=null&&mADConfigV2.getChannelConfigV2s().size()>0) {
            return mADConfigV2;
        }
       Log.d(TAG, "----获取保底广告");
       return DefaultADConfigManager.getInstance().getDefaultADConfigV2();
    }

    public String getDeviceId() {
        if (mSetupConfig != null && !TextUtils.isEmpty(mSetupConfig.getDeviceId())) {
            return mSetupConfig.getDeviceId();
        }
        return AppUtil.getAndroidIdAsDeviceId(ADApi.getApi().getContext());
    }

    public String getDistributionChannels() {
        if (mSetupConfig != null) {
            return mSetupConfig.getDistributionChannels();
        }
        return "";
    }

    public int getHasLoadLocalADTimes() {
        return mHasLoadLocalADTimes;
    }

    /**
     * Only a non-null server result is cached. A null result is returned as is, and the next call
     * asks the server again.
     */
    public List<LocalADConfig> getLocalADConfig()  {
        if (mHasLoadLocalADConfig) {
            return mLocalADConfigs;
        }
        List<LocalADConfig> tempLocalADConfigs = ConfigHttpRequestManager.getLocalADConfigsFromServer();
        if (tempLocalADConfigs != null) {
            mHasLoadLocalADConfig =true;
            mLocalADConfigs=tempLocalADConfigs;
            return tempLocalADConfigs;
        }
        return null;
    }

    /**
     * Calls getChannelConfig, so the first call may reach the server. Returns app ids, keyed by
     * channel name in the shape initADs takes, only for channels whose implementation exists and
     * isn't initialized yet. An empty map means all are ready.
     */
    public Map<String, Param> getNeedInitADParam() {
        ADConfigV2 tempADConfig = getChannelConfig();

        if (tempADConfig != null && tempADConfig.getChannelConfigV2s() != null && tempADConfig.getChannelConfigV2s().size() > 0){
            List<ChannelConfigV2> channelConfigs = tempADConfig.getChannelConfigV2s();
            Map<String, Param> channelConfigMap = new HashMap<>();
            for (ChannelConfigV2 config : channelConfigs) {
                IAD iad = ADApi.getApi().getAllChannelImpl().get(ADConstant.parseChannel(config.getChannelId()));
                if (iad != null && !iad.isInit()) {
                    Param param = new Param();
                    param.appId = config.getAppId();
                    channelConfigMap.put(ADConstant.parseChannel(config.getChannelId()), param);
                }
            }
            return channelConfigMap;
        }

        return null;
    }

    /**
     * Reverse of getADType: returns the first position, in the map's iteration order, whose type
     * equals adType, or empty if none matches.
     */
    public String getPosition(int adType) {
        if (mSetupConfig == null) {
            return "";
        }
        if (mSetupConfig.getPositions() == null || mSetupConfig.getPositions().size() <= 0) {
            return "";
        }
        for(Map.Entry<String, Integer> entry : mSetupConfig.getPositions().entrySet()) {
            if (adType == entry.getValue()) {
                return entry.getKey();
            }
        }
        return "";
    }

   public SetupConfig getSetupConfig() {
       return mSetupConfig;
   }

   public void increaseHasLoadLocalADTimes(){
       mHasLoadLocalADTimes++;
   }

    public void initADs(final Map<String, Param> channelConfig) {
        if (channelConfig != null && channelConfig.size() > 0) {
            for (Map.Entry<String, Param> entry : channelConfig.entrySet()) {
                IAD iad = ADApi.getApi().getAllChannelImpl().get(entry.getKey());
                if (iad != null) {
                    iad.initParam(entry.getValue());
                }
            }
        }
    }

    public boolean isTestEnv() {
        if (mSetupConfig != null) {
            return mSetupConfig.isTestEnv();
        }
        return false;
    }


    /**
     * Channels already in the config keep their entry, and only new channels are appended. For
     * example, with A configured and params A and B, only B is added. With no config yet, every
     * param with a non-empty app id is used.
     */
    public void onAddLocalParam(Map<String, Param> params) {
        if (params == null || params.size() <= 0) {
            return;
        }
        if (mADConfigV2!=null&&mADConfigV2.getChannelConfigV2s()!=null&&mADConfigV2.getChannelConfigV2s().size()>0) {
            List<ChannelConfigV2> tempChannelConfigV2s = mADConfigV2.getChannelConfigV2s();
            List<String> ignoreChannels = new ArrayList<>();
            for (ChannelConfigV2 config : tempChannelConfigV2s) {
                String channel = ADConstant.parseChannel(config.getChannelId());
                if (config != null && params.containsKey(channel)) {
                    ignoreChannels.add(channel);
                }
            }
            tempChannelConfigV2s.addAll(mapToChannelConfig(params, ignoreChannels));
            mADConfigV2.setChannelConfigV2s(tempChannelConfigV2s);
        } else {
            List<ChannelConfigV2> tempChannelConfigV2s = mapToChannelConfig(params, null);
            if (mADConfigV2== null) {
                mADConfigV2=new ADConfigV2();
            }
            mADConfigV2.setChannelConfigV2s(tempChannelConfigV2s);
        }
    }

    /**
     * setupConfig and its positions map must be non-null, since the positions are copied before
     * the task starts. Because of the copy, later changes to the setup don't reach the preload
     * module.
     */
    public void onSetup(SetupConfig setupConfig) {
        mSetupConfig = setupConfig;
        final Map<String, Integer> mapTemp = new HashMap<>(mSetupConfig.getPositions());
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                //获取渠道配置
                getChannelConfig();
                //获取本地广告配置
                getLocalADConfig();
                //初始化预加载模块
                ADPreloadManager.onInitSuccess(mapTemp);
                //同步配置
                AdConfigManager.getInstance().updateConfigSync();
            }
        });
    }

    /**
     * Retries each failed non-empty position; the empty key is never retried and stays in the set.
     * Removal goes through the iterator so the set can shrink during the loop. Preloading restarts
     * afterwards whatever the outcome.
     */
    public void reLoadFailPosition() {
        Log.d(TAG, "reLoadFailPosition......" + mPositionFailSet.size());
        Iterator<String> iterator = mPositionFailSet.iterator();
        while (iterator.hasNext()) {
            String position = iterator.next();
            if (!TextUtils.isEmpty(position)) {
                ADDriftV2 adDriftV2 = ConfigHttpRequestManager.getADDriftFromServer(position);
                if (adDriftV2 != null && adDriftV2.isServerSuccess()) {
                    iterator.remove();
                    mPositionADDriftV2s.put(position, adDriftV2);
                    Log.d(TAG, "ad drift re load success : " + position);
                } else {
                    Log.d(TAG, "ad drift re load fail : " + position);
                }
            }
        }
        ADPreloadManager.startPreload(false);
        ADPreloadManager.onNetWorkConnect();
    }
}
