/*
 * Routes ad preloading to one BaseADPreloadManager per ad type, keyed by the type each manager
 * reports. onInitSuccess registers which position maps to which ad type. startPreload then turns
 * those registrations and the remote config into channel lists and Param lists for each type's
 * manager. Lifecycle events such as show, error, foreground, network and main-activity create are
 * posted to the main handler and forwarded either to the manager for one type or to all of them.
 * Load success and failure go to the registered IPreloadListeners on the same handler. Cache
 * queries are answered directly by the matching manager, with empty defaults for unknown types.
 */
package com.kwai.allin.ad.preload;

import android.text.TextUtils;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADConstant;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.base.ThreadUtil;
import com.kwai.allin.ad.config.ADConfigManagerV2;
import com.kwai.allin.ad.config.model.ADConfigV2;
import com.kwai.allin.ad.config.model.ADDriftV2;
import com.kwai.allin.ad.config.model.ChannelConfigV2;
import com.kwai.allin.ad.config.model.ChannelSlotIdConfigV2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

//广告预加载管理器分发类
public class ADPreloadManager {
    /**
     * Maps position name to ad type. updatePositionType replaces it as a whole, and it is read
     * only through the getPositionTypes snapshot; both take the class lock.
     */
    private static Map<String, Integer> sPositionTypes = new HashMap<>();
    /**
     * Registered preload listeners. The list is added to and iterated only inside main-handler
     * posts, so adds and notifications run one after another on that thread.
     */
    private static List<IPreloadListener> sPreloadListener = new ArrayList<>(2);
    /**
     * Holds one manager per ad type, keyed by the value each manager returns from getADType. It is
     * filled once in the static block and only read afterwards.
     */
    private static Map<Integer, BaseADPreloadManager> sPreloadMap =
            new HashMap<>();
    static {
        // If two managers reported the same type, the later put would replace the earlier one, so
        // all seven are reachable only while their types differ.
        sPreloadMap.put(RewardVideoADPreloadManager.getInstance()
                .getADType(), RewardVideoADPreloadManager.getInstance());
        sPreloadMap
                .put(VideoADPreloadManager.getInstance().getADType(), VideoADPreloadManager.getInstance());
        sPreloadMap.put(InteractionADPreloadManager.getInstance().getADType(),
                InteractionADPreloadManager.getInstance());
        sPreloadMap
                .put(BannerADPreloadManager.getInstance().getADType(), BannerADPreloadManager.getInstance());
        sPreloadMap
                .put(SplashADPreloadManager.getInstance().getADType(), SplashADPreloadManager.getInstance());
        sPreloadMap
                .put(FeedADPreloadManager.getInstance().getADType(), FeedADPreloadManager.getInstance());
        sPreloadMap
                .put(DrawADPreloadManager.getInstance().getADType(), DrawADPreloadManager.getInstance());
    }

    /**
     * Registration is posted to the main handler, so it cannot interleave with a notification loop
     * over the list. Null and already-registered listeners are ignored.
     */
    public static void addPreloadListener(final IPreloadListener listener) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !sPreloadListener.contains(listener)) {
                    sPreloadListener.add(listener);
                }
            }
        });
    }

    /**
     * An unregistered ad type reports 0 instead of failing; getCacheVideoSize does the same.
     */
    public static int getCacheSuccessVideoSize(int adType) {
        BaseADPreloadManager preloadManager = sPreloadMap.get(adType);
        if (preloadManager != null) {
            return preloadManager.getCacheSuccessVideoSize();
        }
        return 0;
    }

    public static int getCacheVideoSize(int adType) {
        BaseADPreloadManager preloadManager = sPreloadMap.get(adType);
        if (preloadManager != null) {
            return preloadManager.getCacheVideoSize();
        }
        return 0;
    }

    /**
     * Returns a copy taken under the class lock, so startPreload iterates a stable snapshot even
     * if updatePositionType replaces the map meanwhile.
     */
    private static synchronized Map<String, Integer> getPositionTypes() {
        return new ConcurrentHashMap<>(sPositionTypes);
    }

    /**
     * Returns null, not an empty list, for an unknown ad type.
     */
    public static List<String> getPreChannelOrder(int adType) {
        BaseADPreloadManager preloadManager = sPreloadMap.get(adType);
        if (preloadManager != null) {
            return preloadManager.getPreChannelOrder();
        }
        return null;
    }

    /**
     * Collects distinct, non-empty channel names from the slot configs, or returns null for null
     * or empty input. The HashSet drops duplicates, so output order does not follow config order.
     * Example: three configs whose ids parse to the same name, plus one that parses to an empty
     * name, give a one-element list.
     */
    private static List<String> getPreloadChannel(
            List<ChannelSlotIdConfigV2> configLists) {
        if (configLists != null && configLists.size() > 0) {
            List<String> channels = new ArrayList<>();
            Set<String> set = new HashSet<>();
            for (ChannelSlotIdConfigV2 config : configLists) {
                String channel = ADConstant.parseChannel(config.getChannelId());
                if (!TextUtils.isEmpty(channel)) {
                    set.add(channel);
                }
            }
            channels.addAll(set);
            return channels;
        }

        return null;
    }

    /**
     * Builds one Param per slot config, in config order. Each carries the parsed channel, the app
     * id of the matching channel config, and the slot id in the field chosen by adType. Unlike
     * getPreloadChannel, configs whose channel parses empty are kept. Returns null when adConfigV2
     * is null or the list is null or empty.
     */
    private static List<Param> getPreloadParam(int adType,
                                               List<ChannelSlotIdConfigV2> configLists, ADConfigV2 adConfigV2) {
        if (adConfigV2 == null) {
            return null;
        }
        List<Param> paramList = null;
        if (configLists != null && configLists.size() > 0) {
            paramList = new ArrayList<>();
            for (ChannelSlotIdConfigV2 config : configLists) {
                Param param = new Param();
                param.channel = ADConstant.parseChannel(config.getChannelId());
                List<ChannelConfigV2> configV2List = adConfigV2
                        .getChannelConfigV2s();
                if (configV2List != null && configV2List.size() > 0) {
                    // Scans every channel config without breaking, so if several share the channel
                    // id the last one's app id wins. With no match, appId keeps its default.
                    for (ChannelConfigV2 channelConfigV2 : configV2List) {
                        if (channelConfigV2 != null && channelConfigV2
                                .getChannelId() == config.getChannelId()) {
                            param.appId = channelConfigV2.getAppId();
                        }
                    }
                }
                // adType: 0 banner, 1 interaction, 2 video, 3 reward video, 4 splash, 5 feed, 6 draw
                switch (adType) {
                    case 0:
                        param.setBannerId(config.getSlotId());
                        break;
                    case 1:
                        param.setInteractId(config.getSlotId());
                        break;
                    case 2:
                        param.setVideoId(config.getSlotId());
                        break;
                    case 3:
                        param.setRewardVideoId(config.getSlotId());
                        break;
                    case 4:
                        param.setSplashId(config.getSlotId());
                        break;
                    case 5:
                        param.setFeedId(config.getSlotId());
                        break;
                    case 6:
                        param.setDrawId(config.getSlotId());
                        break;
                }
                // An adType outside the switch sets no slot id, but the Param is still added.
                paramList.add(param);
            }
        }

        return paramList;
    }

    /**
     * An unknown type gets an immutable empty list rather than null.
     */
    public static List<IAD> getSuccessCachedADs(int adType) {
        BaseADPreloadManager preloadManager = sPreloadMap.get(adType);
        if (preloadManager != null) {
            return preloadManager.getSuccessCachedADs();
        }

        return Collections.emptyList();
    }

    /**
     * Posted to the main handler, like onADShow and onADShowComplete, so the manager's callback
     * runs on that thread; unknown types are dropped.
     */
    public static void onADLoadError(final int adType) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                BaseADPreloadManager preloadManager = sPreloadMap.get(adType);
                if (preloadManager != null) {
                    preloadManager.onADLoadError();
                }
            }
        });
    }

    /**
     * Only notifies the listeners; the per-type manager is not called on failure or success.
     */
    public static void onADLoadFail(final int adType, final String channel,
                                    final String slotId) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (IPreloadListener preloadListener : sPreloadListener) {
                    preloadListener.onLoadFail(channel, adType, slotId);
                }
            }
        });
    }

    public static void onADLoadSuccess(final int adType, final String channel,
                                       final String slotId, final ADHandler adHandler) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (IPreloadListener preloadListener : sPreloadListener) {
                    preloadListener
                            .onLoadSuccess(channel, adType, slotId, adHandler);
                }
            }
        });
    }

    public static void onADShow(final int adType) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                BaseADPreloadManager preloadManager = sPreloadMap.get(adType);
                if (preloadManager != null) {
                    preloadManager.onADShow();
                }
            }
        });
    }

    public static void onADShowComplete(final int adType) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                BaseADPreloadManager preloadManager = sPreloadMap.get(adType);
                if (preloadManager != null) {
                    preloadManager.onADShowComplete();
                }
            }
        });
    }

    /**
     * Broadcasts to every registered manager on the main handler; onMainActivityOnCreate and
     * onNetWorkConnect follow the same pattern with a different callback.
     */
    public static void onForeground() {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<Integer, BaseADPreloadManager> entry : sPreloadMap
                        .entrySet()) {
                    if (entry != null && entry.getValue() != null) {
                        entry.getValue().onForeground();
                    }
                }
            }
        });
    }

    /**
     * A null or empty map keeps the previously registered positions, but the preload pass still
     * runs. fromInit is set, so each manager that receives configs is also told init succeeded.
     */
    public static void onInitSuccess(Map<String, Integer> positionTypes) {
        if (positionTypes != null && positionTypes.size() > 0) {
            updatePositionType(positionTypes);
        }
        startPreload(true);

    }

    //主页面create时需要发通知
    public static void onMainActivityOnCreate() {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Calls onInitSuccess on every manager, including types that received no configs
                // in startPreload.
                for (Map.Entry<Integer, BaseADPreloadManager> entry : sPreloadMap
                        .entrySet()) {
                    if (entry != null && entry.getValue() != null) {
                        entry.getValue().onInitSuccess();
                    }
                }
            }
        });
    }

    public static void onNetWorkConnect() {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<Integer, BaseADPreloadManager> entry : sPreloadMap
                        .entrySet()) {
                    if (entry != null && entry.getValue() != null) {
                        entry.getValue().onNetWorkConnect();
                    }
                }
            }
        });
    }

    /**
     * Runs one pass over the registered positions through ThreadUtil.execute rather than the main
     * handler. For each position it resolves the slot configs for that position's ad type and
     * feeds them to that type's manager. A missing channel config aborts the whole pass. An empty
     * position name, missing drift data, empty configs or an unregistered type skips only that
     * position.
     */
    public static void startPreload(final boolean fromInit) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Works on a snapshot, so a concurrent updatePositionType does not disturb this
                // loop.
                Map<String, Integer> typeMap = getPositionTypes();
                if (typeMap != null && typeMap.size() > 0) {
                    ADConfigV2 adConfigV2 = ADConfigManagerV2.getInstance()
                            .getChannelConfig();
                    if (adConfigV2 == null) {
                        Log.d("startPreload", "获取config fail");
                        return;
                    }
                    for (Map.Entry<String, Integer> positionType : typeMap
                            .entrySet()) {
                        String position = positionType.getKey();
                        Integer adType = positionType.getValue();
                        if (TextUtils.isEmpty(position)) {
                            Log.d("startPreload", "注册的广告位  为空字符串：" + position);
                            continue;
                        }
                        ADDriftV2 adDrift = ADConfigManagerV2.getInstance()
                                .getADDriftV2(position, 3);
                        if (adDrift == null) {
                            Log.d("startPreload",
                                    "根据广告位获取的广告数据为空：" + position);
                            continue;
                        }
                        // The drift holds configs per ad type, and only the list for this
                        // position's registered type is used. Example: a position mapped to 3
                        // reads getConfigs().get(3) and, if that list is non-empty, feeds the
                        // manager registered under type 3.
                        List<ChannelSlotIdConfigV2> configLists = adDrift
                                .getConfigs().get(adType);
                        if (configLists != null && configLists.size() > 0) {
                            BaseADPreloadManager preloadManager = sPreloadMap
                                    .get(adType);
                            if (preloadManager == null) {
                                continue;
                            }
                            List<String> preloadChannel = getPreloadChannel(
                                    configLists);
                            Log.v("ADPreloadManager",
                                    "获取的渠道数量数量:" + preloadChannel);
                            // The manager receives, in this order: the distinct channel names, the
                            // params added to its pool, and the same params keyed by this
                            // position.
                            preloadManager.initPreload(preloadChannel);

                            List<Param> params = getPreloadParam(adType,
                                    configLists, adConfigV2);
                            preloadManager.addPreloadParam(params);
                            preloadManager.setOrderPreloadParam(position,
                                    params);
                            // Only the init pass signals onInitSuccess here; later passes just
                            // refresh channels and params.
                            if (fromInit) {
                                preloadManager.onInitSuccess();
                            }
                        } else {

                            Log.d("startPreload", "根据广告位获取的channel 为空");
                        }
                    }
                }

            }
        });
    }

    /**
     * Clears and copies under the class lock, so getPositionTypes never sees a half-replaced map.
     * A position missing from the new map is dropped.
     */
    private static synchronized void updatePositionType(Map<String, Integer> positionTypes) {
        if (sPositionTypes != null) {
            sPositionTypes.clear();
            sPositionTypes.putAll(positionTypes);
        }
    }
}
