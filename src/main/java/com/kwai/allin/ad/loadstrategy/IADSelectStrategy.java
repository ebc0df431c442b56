/*
 * Picks the ad SDK that should serve a request of a given type by ranking candidates on three
 * checks: whether the SDK's channel has an exposure exception marker for that type, whether it has
 * a cached ad, and whether ADLoadStrategy reports it loading. onADExposureException and
 * onADExposureSuccess fill and clear two marker maps, one keyed by channel and type and one also
 * by slot id. getIAD and getOtherOptimalAD read the first map to rank the current SDK against the
 * others that ADApiV2 returns for the type. Both maps are plain HashMaps held by a lazily created
 * singleton.
 */
package com.kwai.allin.ad.loadstrategy;

import android.text.TextUtils;

import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.newapi.ADApiV2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 根据曝光异常、缓存与加载状态选择IAD
 */
public class IADSelectStrategy {
    /**
     * Keys have the form channel_type and mark channels whose most recently reported exposure for
     * that type failed; only the presence of a key matters.
     */
    private Map<String, Integer> mIADExposureExceptions = new HashMap<>(2);
    /**
     * Same marker with keys of the form channel_type_slotId; read only by
     * hasSlotIdExposureException.
     */
    private Map<String, Integer> mIADExposureWithSlotIdExceptions = new HashMap<>(2);

    private static volatile IADSelectStrategy sInstance;

    private IADSelectStrategy() {
    }

    /**
     * The other SDKs' caches are checked with an empty slot id, unlike the current SDK in getIAD;
     * returns the first SDK in ADApiV2's order that has no marker and has a cache.
     */
    private IAD getHasCacheRewardADWithUnException(IAD currentIAD, int type) {
        List<IAD> otherIADList = ADApiV2.getInstance().getAllOtherIAD(type, currentIAD);
        for (IAD iad : otherIADList) {
            String channelKey = getKey(iad.getSDKChannel(), type);
            if (!mIADExposureExceptions.containsKey(channelKey) &&
                    iad.hasCacheSuccess("", type)) {
                return iad;
            }
        }
        return null;
    }

    /**
     * Returns the first other SDK that has a marker and a cache.
     */
    private IAD getHasCacheRewardWithException(IAD currentIAD, int type) {
        List<IAD> otherIADList = ADApiV2.getInstance().getAllOtherIAD(type, currentIAD);
        for (IAD iad : otherIADList) {
            String channelKey = getKey(iad.getSDKChannel(), type);
            if (mIADExposureExceptions.containsKey(channelKey) &&
                    iad.hasCacheSuccess("", type)) {
                return iad;
            }
        }
        return null;
    }

    public static IADSelectStrategy getInstance() {
        if (sInstance == null) {
            synchronized (IADSelectStrategy.class) {
                if (sInstance == null) {
                    sInstance = new IADSelectStrategy();
                }
            }
        }
        return sInstance;
    }

    private String getKey(String channel, int type) {
        // For channel "a" and type 3 the key is "a_3"; the char is appended as text because the
        // left operand is already a String.
        return channel + '_' + type;
    }

    /**
     * Fallback order among the other SDKs: the first without a marker that has a cache, then one
     * without a marker that is not loading, then the first without a marker, then one with a
     * marker that is not loading, then the first in the list, and finally currentIAD, which is
     * null when getIAD passes no current SDK.
     */
    private IAD getOtherOptimalAD(IAD currentIAD, int type) {
        List<IAD> otherIADList = ADApiV2.getInstance().getAllOtherIAD(type, currentIAD);
        IAD firstUnExceptionIAD = null;
        IAD hasCachedIAD = null;
        for (IAD iad : otherIADList) {
            String channelKey = getKey(iad.getSDKChannel(), type);
            if (mIADExposureExceptions.containsKey(channelKey)) {
                continue;
            }
            if (firstUnExceptionIAD == null) {
                firstUnExceptionIAD = iad;
            }
            if (iad.hasCacheSuccess("", type)) {
                hasCachedIAD = iad;
                break;
            }
        }
        if (hasCachedIAD != null) {
            return hasCachedIAD;
        }
        IAD unloadingIAD = getUnloadingADWithUnException(currentIAD, type);
        if (unloadingIAD != null) { // 优先返回非异常且未在加载中的广告
            return unloadingIAD;
        }
        if (firstUnExceptionIAD != null) {
            return firstUnExceptionIAD;
        }
        IAD unExceptionAndLoadCompletedIAD = getUnloadingADWithException(currentIAD, type);
        if (unExceptionAndLoadCompletedIAD != null) {
            return unExceptionAndLoadCompletedIAD;
        }
        return otherIADList.size() > 0 ? otherIADList.get(0) : currentIAD;
    }

    private String getSlotIdKey(String channel, int type, String slotId) {
        // For channel "a", type 3 and slot "s1" the key is "a_3_s1".
        return channel + '_' + type + '_' + slotId;
    }

    /**
     * First other SDK that has a marker and is not loading any ad of this type.
     */
    private IAD getUnloadingADWithException(IAD currentIAD, int type) {
        List<IAD> otherIADList = ADApiV2.getInstance().getAllOtherIAD(type, currentIAD);
        for (IAD iad : otherIADList) {
            String channelKey = getKey(iad.getSDKChannel(), type);
            if (!mIADExposureExceptions.containsKey(channelKey) ||
                    ADLoadStrategy.getInstance().isLoadingIAD(iad, type)) {
                continue;
            }
            return iad;
        }
        return null;
    }

    /**
     * First other SDK without a marker that is not loading any ad of this type.
     */
    private IAD getUnloadingADWithUnException(IAD currentIAD, int type) {
        List<IAD> otherIADList = ADApiV2.getInstance().getAllOtherIAD(type, currentIAD);
        for (IAD iad : otherIADList) {
            String channelKey = getKey(iad.getSDKChannel(), type);
            if (mIADExposureExceptions.containsKey(channelKey) ||
                    ADLoadStrategy.getInstance().isLoadingIAD(iad, type)) {
                continue;
            }
            return iad;
        }
        return null;
    }

    public IAD getIAD(IAD currentIAD, String slotId, int type) {
        if (currentIAD == null) {
            return getOtherOptimalAD(null, type);
        }
        // The current SDK wins at once only when it has a cache for this slot and no marker.
        if (currentIAD.hasCacheSuccess(slotId, type)
                && !mIADExposureExceptions.containsKey(getKey(currentIAD.getSDKChannel(), type))) {
            return currentIAD;
        }
        IAD unExceptionAndCachedIAD = getHasCacheRewardADWithUnException(currentIAD, type);
        if (unExceptionAndCachedIAD != null) { // 没有异常且有缓存,返回没有异常且有缓存的广告
            return unExceptionAndCachedIAD;
        }
        // With a marker, the current SDK is tried after other cached SDKs and after idle SDKs
        // without a marker, and only if its own slot is not loading; without a marker it is
        // returned as soon as its slot is idle, but only after other cached SDKs that carry a
        // marker.
        if (mIADExposureExceptions.containsKey(getKey(currentIAD.getSDKChannel(), type))) {
            if (currentIAD.hasCacheSuccess(slotId, type)) { // 有异常但是有缓存,返回有异常但有缓存的广告
                return currentIAD;
            } else {
                IAD exceptionAndCachedIAD = getHasCacheRewardWithException(currentIAD, type);
                if (exceptionAndCachedIAD != null) { // 有异常但是有缓存,返回有异常但有缓存的广告
                    return exceptionAndCachedIAD;
                }
                IAD unExceptionAndLoadingIAD = getUnloadingADWithUnException(currentIAD, type);
                if (unExceptionAndLoadingIAD != null) { // 返回非异常且未在加载中的广告
                    return unExceptionAndLoadingIAD;
                }
                if (!ADLoadStrategy.getInstance().isLoadingIAD(currentIAD, slotId, type)) { // 当前渠道未进行加载
                    return currentIAD;
                }
                IAD exceptionAndLoadingIAD = getUnloadingADWithException(currentIAD, type);
                if (exceptionAndLoadingIAD != null) { // 返回有异常且未在加载中的广告
                    return exceptionAndLoadingIAD;
                }
            }
        } else { // 无异常
            IAD exceptionAndCachedIAD = getHasCacheRewardWithException(currentIAD, type);
            if (exceptionAndCachedIAD != null) { // 有异常但是有缓存,返回有异常但有缓存的广告
                return exceptionAndCachedIAD;
            }
            if (!ADLoadStrategy.getInstance().isLoadingIAD(currentIAD, slotId, type)) { // 当前渠道未进行加载
                return currentIAD;
            }
            IAD notExceptionAndLoadingIAD = getUnloadingADWithUnException(currentIAD, type);
            if (notExceptionAndLoadingIAD != null) { // 返回非异常且未在加载中的广告
                return notExceptionAndLoadingIAD;
            }
            IAD unExceptionAndLoadingIAD = getUnloadingADWithException(currentIAD, type);
            if (unExceptionAndLoadingIAD != null) { // 返回有异常且未在加载中的广告
                return unExceptionAndLoadingIAD;
            }
        }
        // Reached when every check fails, for example when the current SDK is loading this slot
        // and every other SDK is loading this type with no cache; the current SDK is then kept.
        return currentIAD;
    }

    public boolean hasSlotIdExposureException(String channel, int type, String slotId) {
        if (TextUtils.isEmpty(channel) || TextUtils.isEmpty(slotId)) {
            return false;
        }
        return mIADExposureWithSlotIdExceptions.containsKey(getSlotIdKey(channel, type, slotId));
    }

    public void onADExposureException(String channel, int type, String slotId) {
        if (TextUtils.isEmpty(channel) || TextUtils.isEmpty(slotId)) {
            return;
        }
        // A slot-level failure also marks the whole channel for the type, so getIAD ranks the
        // channel lower for every slot.
        mIADExposureWithSlotIdExceptions.put(getSlotIdKey(channel, type, slotId), 1);
        onADExposureException(type, channel);
    }

    public void onADExposureSuccess(String channel, int type, String slotId) {
        if (TextUtils.isEmpty(channel) || TextUtils.isEmpty(slotId)) {
            return;
        }
        // Success on one slot clears the channel-level marker as well, even if other slots of the
        // channel still have slot-level markers.
        mIADExposureWithSlotIdExceptions.remove(getSlotIdKey(channel, type, slotId));
        onADExposureSuccess(type, channel);
    }

    public void onADExposureException(int type, String channel) {
        // A null channel is ignored, while an empty one is still recorded here, unlike the
        // three-argument overloads.
        if (channel == null) {
            return;
        }
        String key = getKey(channel, type);
        // The selection methods read only whether the key is present, not the stored number.
        int count = mIADExposureExceptions.get(key) == null ? 0 : mIADExposureExceptions.get(key);
        mIADExposureExceptions.put(key, count);
    }

    public void onADExposureSuccess(int type, String channel) {
        if (channel == null) {
            return;
        }
        String key = getKey(channel, type);
        mIADExposureExceptions.remove(key);
    }
}
