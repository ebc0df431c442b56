/*
 * Holds fallback ad settings supplied by the host app: slot ids per position, app ids per channel,
 * a display strategy, and local ad names. It turns them into ADConfigV2 and ADDriftV2 objects
 * shaped like server results, and the class is a lazily created singleton.
 */
package com.kwai.allin.ad.config;

import android.text.TextUtils;

import com.kwai.allin.ad.ADConstant;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.config.model.ADConfigV2;
import com.kwai.allin.ad.config.model.ADDriftV2;
import com.kwai.allin.ad.config.model.ChannelConfigV2;
import com.kwai.allin.ad.config.model.ChannelSlotIdConfigV2;
import com.kwai.allin.ad.config.model.DefaultADSlotIds;
import com.kwai.allin.ad.config.model.DefaultADStrategy;
import com.kwai.allin.ad.preload.ADPreloadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultADConfigManager {

    /**
     * volatile is needed for double-checked locking, so other threads never see a partly
     * constructed instance.
     */
    private volatile static DefaultADConfigManager sInstance;
    List<String> mLocalADName;
    DefaultADStrategy mDefaultADStrategy;
    Map<String, DefaultADSlotIds> mADSlotIdsMap;
    Map<String, String> mAppIdMap;

    private DefaultADConfigManager() {
        mADSlotIdsMap = new HashMap<>();
        mAppIdMap = new HashMap<>();
        mLocalADName = new ArrayList<>();
    }

    public static DefaultADConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (DefaultADConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new DefaultADConfigManager();
                }
            }
        }
        return sInstance;
    }

    public void setLocalADName(List<String> localADName) {
        // The reference is stored as given, so a null here makes getCustomGuaranteedADConfig
        // return null.
        this.mLocalADName = localADName;
    }

    public void addDefaultADSlots(List<DefaultADSlotIds> adSlotIds) {
        if (adSlotIds != null && adSlotIds.size() > 0) {
            for (DefaultADSlotIds ids : adSlotIds) {
                addDefaultADSlots(ids);
            }
        }

        //可以添加后再重新预加载一次
        ADPreloadManager.startPreload(true);

    }

    /**
     * 添加默认广告id
     *
     * @param adSlotIds
     */
    public void addDefaultADSlots(DefaultADSlotIds adSlotIds) {

        // Entries without a position or without params are ignored silently.
        if (adSlotIds == null ||
                TextUtils.isEmpty(adSlotIds.getPosition())
                || adSlotIds.getParams() == null
                || adSlotIds.getParams().size() <= 0) {
            return;
        }

        // Registering the same position again replaces the earlier slot ids.
        mADSlotIdsMap.put(adSlotIds.getPosition(), adSlotIds);

        for (Param param : adSlotIds.getParams()) {
            if (!TextUtils.isEmpty(param.getAppId())) {
                // App ids are keyed by channel, so a later param for the same channel overwrites
                // the earlier one, while a param with an empty app id leaves the existing value in
                // place.
                mAppIdMap.put(param.getChannel(), param.getAppId());
            }
        }

    }

    public void setDefaultADStrategy(DefaultADStrategy strategy) {
        mDefaultADStrategy = strategy;
    }

    /**
     * 禁用广告端的自定义ui
     *
     * @return
     */
    public boolean disableCustomUI() {

        if (mDefaultADStrategy != null) {
            return mDefaultADStrategy.isDisableCustomUI();
        }

        return false;

    }

    /**
     * 本地广告配置
     *
     * @return
     */
    public List<String> getCustomGuaranteedADConfig() {

        return mLocalADName;
    }

    /**
     * Always returns an object; without a strategy or any app ids, its strategy fields and channel
     * list are simply left unset.
     */
    public ADConfigV2 getDefaultADConfigV2() {
        ADConfigV2 adConfigV2 = new ADConfigV2();

        if (mDefaultADStrategy != null) {
            adConfigV2.setNoInternetStrategy(mDefaultADStrategy.getNoInternetStrategy());
            adConfigV2.setADShowStrategy(mDefaultADStrategy.getADShowStrategy());
            adConfigV2.setLocalVideoLimit(mDefaultADStrategy.getLocalVideoLimit());
        }

        if (mAppIdMap != null && mAppIdMap.size() > 0) {
            List<ChannelConfigV2> channelConfigV2s = new ArrayList<>();
            Set<Map.Entry<String, String>> set = mAppIdMap.entrySet();

            for (Map.Entry<String, String> entry : set) {
                ChannelConfigV2 channelConfigV2 = new ChannelConfigV2();
                channelConfigV2.setChannelId(ADConstant.mapToChannelId(entry.getKey()));
                channelConfigV2.setAppId(entry.getValue());

                channelConfigV2s.add(channelConfigV2);
            }

            if (channelConfigV2s.size() > 0) {
                adConfigV2.setChannelConfigV2s(channelConfigV2s);
            }
        }

        return adConfigV2;
    }

    /**
     * Returns null unless the position was registered. Otherwise it builds a single entry keyed by
     * the slot set's ad type, holding one ChannelSlotIdConfigV2 per param, with the channel mapped
     * to its id and the slot id looked up for that ad type.
     */
    public ADDriftV2 getDefaultADDriftV2(String position, int source) {

        if (mADSlotIdsMap == null || mADSlotIdsMap.size() <= 0 || !mADSlotIdsMap.containsKey(position)) {
            return null;
        }

        ADDriftV2 adDriftV2 = new ADDriftV2();

        Map<Integer, List<ChannelSlotIdConfigV2>> configs = new HashMap<>();

        DefaultADSlotIds slotIds = mADSlotIdsMap.get(position);

        List<ChannelSlotIdConfigV2> list = new ArrayList<>();

        for (Param param : slotIds.getParams()) {
            ChannelSlotIdConfigV2 configV2 = new ChannelSlotIdConfigV2(ADConstant.mapToChannelId(param.getChannel()),param.getSlotId(slotIds.getAdType()));
            list.add(configV2);
        }

        configs.put(slotIds.getAdType(), list);

        if (configs.size() <= 0) {
            return null;
        }

        // The fallback is reported with the caller's source only when a default drift is actually
        // returned.
        Statistics.reportUseGameDefaultConfig(source);

        adDriftV2.setConfigs(configs);

        return adDriftV2;
    }
}
