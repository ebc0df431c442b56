/*
 * Keeps, per ad type, the ad parameters to preload and drives preloading across SDK channel
 * implementations. addPreloadParam fills a per-channel pool used for stock counting and retry
 * checks. setOrderPreloadParam fills the ordered lists that preloadAD actually loads; both mutate
 * state inside runnables posted to the main handler. preloadAD turns each ordered list into a
 * linked chain of ADPreloadTask objects and starts only the head. After a delay,
 * mRetryPreloadRunnable asks getNeedPreloadADs whether any slot is neither loading nor cached and
 * reruns preloadAD a bounded number of times.
 */
package com.kwai.allin.ad.preload;

import android.text.TextUtils;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.base.NetworkUtil;
import com.kwai.allin.ad.loadstrategy.ADLoadStrategy;
import com.kwai.allin.ad.newapi.ADApiV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseADPreloadManager {
    protected static final String TAG = "BaseADPreloadManager";
    /**
     * Retry passes allowed while stock stays short; mRetryPreloadRunnable resets the counter once
     * a check finds nothing to load.
     */
    private static final int TRY_PRELOAD_AGAIN_TIMES = 2;
    /**
     * Delay in milliseconds (5000) between a retry request and the stock check it schedules.
     */
    private static final int CHECK_RETRY_PRELOAD_INTERVAL = 5 * 1000;
    /**
     * Retries made since stock was last found full; only mRetryPreloadRunnable reads and writes
     * it.
     */
    private int mTryPreloadTimes = 0;

    /**
     * Channel keys in the order getNeedPreloadADs and both cache counters walk them; seeded with
     * three defaults and replaced by initPreload.
     */
    protected List<String> mPreChannelOrder = new ArrayList<>();
    /**
     * Channel key to params from addPreloadParam; feeds hasADParams, getADParams, the cache counts
     * and retry checks, but not the task chains preloadAD builds.
     */
    protected Map<String, List<Param>> mCustomPreloadParams = new HashMap<>();
    /**
     * Channel implementations that getCacheSuccessVideoSize found holding a cached ad, appended
     * once per cached slot.
     */
    protected List<IAD> mSuccessCachedADs = new ArrayList<>();
    /**
     * Container type to the ordered param list that preloadAD chains into tasks; each
     * setOrderPreloadParam run clears it before adding its single key.
     */
    protected Map<String, List<Param>> mOrderPreloadParams = new HashMap<>();

    public BaseADPreloadManager() {
        mPreChannelOrder.add("bytedance");
        mPreChannelOrder.add("gdt");
        mPreChannelOrder.add("kwai");
    }

    /**
     *  加载失败、广告被播放完以后的回调
     */
    public abstract void onADLoadError();
    public abstract void onADShow();
    public abstract void onADShowComplete();
    public abstract void onForeground();
    public abstract void onInitSuccess();
    public abstract void onNetWorkConnect();
    /**
     * Type code used in every slot lookup and strategy query; getADSlotId maps 0 banner, 1
     * interaction, 2 video, 3 reward video, 4 splash, 5 feed, 6 draw.
     */
    public abstract int getADType();


    /**
     * 获取每个广告不同的slotId
     */

    private String getADSlotId(Param param) {
        // Picks the id getter matching getADType; an unknown type code leaves the empty string,
        // which adCanPreloading then rejects. Only preLoadADStrategy uses this mapping, the other
        // paths call param.getSlotId(getADType()).
        String id = "";
        switch (getADType()) {
            case 0:
                id = param.getBannerId();
                break;
            case 1:
                id = param.getInteractId();
                break;
            case 2:
                id = param.getVideoId();
                break;
            case 3:
                id = param.getRewardVideoId();
                break;
            case 4:
                id = param.getSplashId();
                break;
            case 5:
                id = param.getFeedId();
                break;
            case 6:
                id = param.getDrawId();
                break;
            default:
                break;
        }
        return id;
    }

    private String getSlotId(Param param) {
        // A null param yields an empty id, which the callers treat as a reason to skip the param.
        if (param == null) {
            return "";
        }
        return param.getSlotId(getADType());
    }

    /**
     * Duplicate check for addPreloadParam: true when the param's channel already holds a custom
     * param with the same id for this ad type. Banner, video, reward video and interaction ids
     * compare ignoring case; feed, splash and draw ids compare exactly. A null id on the incoming
     * param never matches.
     */
    private boolean hasContainerParam(Param param) {
        if (param == null) {
            return false;
        }
        if (!mCustomPreloadParams.containsKey(param.getChannel())) {
            return false;
        }
        List<Param> orderParams = mCustomPreloadParams.get(param.getChannel());
        if (orderParams == null || orderParams.size() <= 0) {
            return false;
        }
        boolean hasCustomParam = false;
        for (Param customParam : orderParams) {
            switch (getADType()) {
                case 0:
                    if (param.getBannerId() != null && param.getBannerId().equalsIgnoreCase(customParam.getBannerId())) {
                        hasCustomParam = true;
                    }
                    break;
                case 2:
                    if (param.getVideoId() != null && param.getVideoId().equalsIgnoreCase(customParam.getVideoId())) {
                        hasCustomParam = true;
                    }
                    break;
                case 5:
                    if (param.getFeedId() != null && param.getFeedId().equals(customParam.getFeedId())) {
                        hasCustomParam = true;
                    }
                    break;
                case 3:
                    if (param.getRewardVideoId() != null && param.getRewardVideoId().equalsIgnoreCase(customParam.getRewardVideoId())) {
                        hasCustomParam = true;
                    }
                    break;
                case 1:
                    if (param.getInteractId() != null && param.getInteractId().equalsIgnoreCase(customParam.getInteractId())) {
                        hasCustomParam = true;
                    }
                    break;
                case 4:
                    if (param.getSplashId() != null && param.getSplashId().equals(customParam.getSplashId())) {
                        hasCustomParam = true;
                    }
                    break;
                case 6:
                    if (param.getDrawId() != null && param.getDrawId().equals(customParam.getDrawId())) {
                        hasCustomParam = true;
                    }
                break;
                default:
                    break;
            }
            // Returns on the first match; an unknown type code never sets the flag, so it falls
            // through to false.
            if (hasCustomParam) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a singly linked chain of tasks in list order and starts only the head; later tasks
     * are reachable only through setTaskLink. Example: [p1 with no channel impl, p2, p3] skips p1,
     * makes p2 the head with taskId 0, and links p3 after it with taskId 1.
     */
    private void preLoadADStrategy(List<Param> params, String paramContainerType, String from) {
        if (params == null || params.isEmpty()) {
            log("BaseADPreloadManager", "preLoadADStrategy: adType" + getADType() + "params is empty");
            return;
        }
        // Counts accepted tasks only, so ids stay consecutive from 0 even when params are skipped.
        int taskId = 0;
        ADPreloadTask firstTask = null;
        ADPreloadTask lastTask = null;

        for (Param param : params) {
            IAD iad = getParamAdChannel(param);
            if (iad == null) {
                continue;
            }
            String adSlotId = getADSlotId(param);
            // A refused or empty slot is left out of the chain instead of breaking it.
            if (!adCanPreloading(iad, adSlotId)) {
                continue;
            }
            ADPreloadTask curTask = new ADPreloadTask(iad, adSlotId, from, getADType(), taskId, paramContainerType);
            curTask.setADPreloadManager(this);
            if (lastTask != null) {
                lastTask.setTaskLink(curTask);
            } else {
                firstTask = curTask;
            }
            taskId++;
            lastTask = curTask;
        }

        // When every param was skipped nothing is started.
        if (firstTask != null) {
            firstTask.preloadAD();
        }
    }

    /**
     * A null channel or empty slot id returns false without consulting ADLoadStrategy; otherwise
     * the strategy decides, given the constant 3, the slot and the ad type.
     */
    public boolean adCanPreloading(IAD iad, String adSlotId) {
        if (iad == null || TextUtils.isEmpty(adSlotId)) {
            return false;
        }
        return ADLoadStrategy.getInstance().canLoadAD(iad, 3, adSlotId, getADType());
    }

    /**
     * Adds params to the per-channel custom pool inside a posted main-handler task, so a preloadAD
     * call made right after on the same thread does not see them yet. The list is read when the
     * task runs, not when this is called. Params with no channel, no slot id for this type, or an
     * id already present for the channel are skipped.
     */
    public void addPreloadParam(List<Param> params) {
        if (params == null || params.size() <= 0) {
            return;
        }
        final List<Param> paramList = params;
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (Param param : paramList) {
                    if (TextUtils.isEmpty(param.getChannel())) {
                        continue;
                    }
                    if (hasContainerParam(param)) {
                        continue;
                    }
                    if (TextUtils.isEmpty(getSlotId(param))) {
                        continue;
                    }

                    List<Param> channlParamList;
                    if (!mCustomPreloadParams.containsKey(param.getChannel())) {
                        channlParamList = new ArrayList<>();
                    } else {
                        channlParamList = mCustomPreloadParams.get(param.getChannel());
                    }
                    channlParamList.add(param);
                    mCustomPreloadParams.put(param.getChannel(), channlParamList);
                    log("addPreloadParam 渠道:" + param.getChannel() + " " + getSlotId(param), "");
                }
            }
        });

    }

    /**
     * Coalesces retry requests: removing the pending check before posting means a burst of calls
     * yields one check 5 s after the last call.
     */
    protected void checkNeedRetryPreload() {
        ADApi.getMainHandler().removeCallbacks(mRetryPreloadRunnable);
        ADApi.getMainHandler().postDelayed(mRetryPreloadRunnable, CHECK_RETRY_PRELOAD_INTERVAL);
    }

    /**
     * Bounded retry: while stock is short, the first two checks rerun preloadAD and the third only
     * logs. Example: counter 0 retries and becomes 1, 1 retries and becomes 2, 2 gives up until a
     * check finds nothing missing and resets it to 0.
     */
    protected Runnable mRetryPreloadRunnable = new Runnable() {
        @Override
        public void run() {
            List<IAD> needPreloadADs = getNeedPreloadADs("retry preload");
            if (needPreloadADs.size() > 0 &&  mTryPreloadTimes < TRY_PRELOAD_AGAIN_TIMES) {
                log(" 库存不足,开始preload重试 ", "retry preload");
                preloadAD("retry preload");
                mTryPreloadTimes++;
            } else if (needPreloadADs == null || needPreloadADs.size() == 0) {
                mTryPreloadTimes = 0;
                log(" 库存足,不需要preload ", "retry preload");
            } else {
                log(" 库存不足,但是重试次数为: " + mTryPreloadTimes + "  超过2 取消preload", "retry preload");
            }
        }
    };

    /**
     * Returns a fresh copy of a channel's custom params. Null for an empty key or when no custom
     * params exist at all. An empty list when params exist but none for this channel.
     */
    protected List<Param> getADParams(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (!hasADParams()) {
            return null;
        }
        List<Param> params = new ArrayList<>();

        if (!mCustomPreloadParams.isEmpty() && mCustomPreloadParams.get(key) != null) {
            List<Param> keyList = mCustomPreloadParams.get(key);
            if (keyList != null) {
                for (Param param : keyList) {
                    params.add(param);
                }
            }
        }

        return params;
    }

    /**
     * Counts, over ordered channels with an implementation, the registered slots already holding a
     * cached ad; a channel adds one per cached slot and is appended to mSuccessCachedADs each
     * time. Any throwable is swallowed and the count reached so far is returned.
     */
    public int getCacheSuccessVideoSize() {
        int result = 0;
        try {
            Map<String, IAD> channelImps = ADApi.getApi().getAllChannelImpl();
            if (channelImps != null && channelImps.size() > 0) {
                // Iterates a shallow copy, so changes to the live channel map do not affect this
                // pass.
                Map<String, IAD> tempChannelMap = new HashMap<>(channelImps);
                List<String> curChannelOrder = getPreChannelOrder();

                for (String channel : curChannelOrder) {
                    if (tempChannelMap.containsKey(channel) && tempChannelMap.get(channel) != null) {
                        IAD iad = tempChannelMap.get(channel);
                        List<Param> params = getADParams(channel);
                        if (params != null) {
                            for (Param param : params) {
                                String slotId = getSlotId(param);
                                if (!TextUtils.isEmpty(slotId)) {
                                    if (iad.hasCacheSuccess(slotId, getADType())) {
                                        Log.i("ADPreloadManager", "cached ad :" + iad.getSDKChannel());
                                        mSuccessCachedADs.add(iad);
                                        result++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same walk as getCacheSuccessVideoSize, but slots still loading also count, so in-flight
     * loads are included in the stock. Example: one channel with three slots, one loading and one
     * cached, gives 2. Errors are logged and the partial count returned.
     */
    public int getCacheVideoSize() {
        int result = 0;
        try {
            Map<String, IAD> channelImps = ADApi.getApi().getAllChannelImpl();
            if (channelImps != null && channelImps.size() > 0) {
                Map<String, IAD> tempChannelMap = new HashMap<>(channelImps);
                List<String> curChannelOrder = getPreChannelOrder();

                for (String channel : curChannelOrder) {
                    if (tempChannelMap.containsKey(channel) && tempChannelMap.get(channel) != null) {
                        IAD iad = tempChannelMap.get(channel);
                        List<Param> params = getADParams(channel);
                        if (params != null) {
                            for (Param param : params) {
                                String slotId = getSlotId(param);
                                if (!TextUtils.isEmpty(slotId)) {
                                    if (isLoadingOrLoadingSuccess(iad, slotId)) {
                                        result++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return result;
    }

    /**
     * 按渠道顺序获取需要进行preload的渠道
     */
    protected List<IAD> getNeedPreloadADs(final String from) {
        // Collects each channel implementation with at least one slot that the strategy allows and
        // that is neither loading nor cached. A channel with several such slots appears once.
        // Returns an empty list, never null, when there are no custom params or no channel impls.
        if (!hasADParams()) {
            log("preload cancel,params is empty", from);
            return new ArrayList<>();
        }
        if (ADApi.getApi().getAllChannelImpl() == null || ADApi.getApi().getAllChannelImpl().isEmpty()) {
            log("preload cancel, channel impl is empty", from);
            return new ArrayList<>();
        }



        List<String> curChannelOrder = new ArrayList<>(mPreChannelOrder);
        log("渠道列表为:" + curChannelOrder, from);

        Map<String, IAD> tempChannelMap = new HashMap<>(ADApi.getApi().getAllChannelImpl());

        List<IAD> needLoadADList = new ArrayList<>();
        Set<IAD> needLoadSet = new HashSet<>();

        for (String channel : curChannelOrder) {
            IAD iad = tempChannelMap.get(channel);
            if (iad == null) {
                continue;
            }
            List<Param> params = getADParams(channel);
            if (params != null && params.size() > 0) {
                log("渠道中已经有的参数数量:" + params.size(), from);
                for (Param param : params) {
                    String slotId = getSlotId(param);
                    if (TextUtils.isEmpty(slotId)) {
                        continue;
                    }
                    // Slots the strategy refuses are logged as already preloading and are not
                    // treated as missing stock.
                    if (!adCanPreloading(iad, slotId)) {
                        log("渠道 " + iad.getSDKChannel() + " 广告id：" + slotId + " 已经在preload中 " ,from);
                        continue;
                    }
                    if (!isLoadingOrLoadingSuccess(iad, slotId)) {
                        log("渠道 " + iad.getSDKChannel() + " 广告id：" + slotId + " 需要被加载 ",from);
                        needLoadSet.add(iad);
                    }
                }
            } else {
                log(" 渠道 " + iad.getSDKChannel() + " 预加失败,无广告id",from);
                continue;
            }
        }

        // HashSet iteration order is unspecified, so the returned list need not follow
        // mPreChannelOrder.
        needLoadADList.addAll(needLoadSet);
        return needLoadADList;
    }

    /**
     * 获取自定义的按顺序preload参数
     */
    public Map<String, List<Param>> getOrderPreloadParams() {
        return mOrderPreloadParams;
    }

    /**
     * Looks up the SDK implementation for the param's channel key; null when the param, its
     * channel or a matching impl is missing.
     */
    public IAD getParamAdChannel(Param param) {
        if (param == null) {
            return null;
        }
        if (TextUtils.isEmpty(param.getChannel())) {
            return null;
        }
        Map<String, IAD> channelImps = new HashMap<>(ADApi.getApi()
                .getAllChannelImpl());

        return channelImps.get(param.getChannel());
    }

    public List<String> getPreChannelOrder() {
        return mPreChannelOrder;
    }


    public List<IAD> getSuccessCachedADs() {
        return mSuccessCachedADs;
    }

    /**
     * Only params from addPreloadParam count here; ordered params set through setOrderPreloadParam
     * alone leave this false.
     */
    protected boolean hasADParams() {
        return !mCustomPreloadParams.isEmpty();
    }

    /**
     * Replaces the channel order inside a posted main-handler task; a null or empty list keeps the
     * current order.
     */
    public void initPreload(final List<String> channels) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (channels != null && channels.size() > 0) {
                    mPreChannelOrder.clear();
                    mPreChannelOrder.addAll(channels);
                }
            }
        });
    }

    /**
     * A slot counts as stocked when ADLoadStrategy reports a load in flight or the channel already
     * has a cached ad for it.
     */
    public boolean isLoadingOrLoadingSuccess(IAD iad, String slotId) {
        if (ADLoadStrategy.getInstance().isLoadingIAD(iad, slotId, getADType())) {
            return true;
        }
        return iad.hasCacheSuccess(slotId, getADType());
    }

    protected void loadADByIAD(IAD iad, ADCell adCell) {
        ADApiV2.getInstance().loadADByIAD(iad, adCell);
    }

    protected void log(String desc, String from) {
        Log.v(TAG, " adType:" + getADType() +" msg " + desc + " from:" + from);
    }

    /**
     * Entry point for every trigger: logs and stops when there is no context, no network or no
     * channel impls. Otherwise starts one task chain per container in mOrderPreloadParams; params
     * from addPreloadParam alone are never loaded here.
     */
    public void preloadAD(String from) {
        log(" preload start ", from);
        if (ADApi.getApi().getContext() == null) {
            log("preload cancel, context is null ", from);
            return;
        }
        if (!NetworkUtil.hasNetwork(ADApi.getApi().getContext())) {
            log("preload cancel, network is not available", from);
            return;
        }
        if (ADApi.getApi().getAllChannelImpl() == null || ADApi.getApi().getAllChannelImpl().isEmpty()) {
            log("preload cancel, channel impl is empty", from);
            return;
        }

        Map<String, List<Param>> orderParamsList = getOrderPreloadParams();
        for (Map.Entry<String, List<Param>> entry : orderParamsList.entrySet()) {
            preLoadADStrategy(orderParamsList.get(entry.getKey()), entry.getKey(), from);
        }

    }

    /**
     * 设置按顺序preload的参数，会清除之前设置的参数
     * @param paramContainerType 参数容器的类型
     */
    public void setOrderPreloadParam(String paramContainerType, List<Param> params) {
        // Invalid input returns before anything is posted, so earlier ordered params stay in
        // place.
        if (params == null || params.size() <= 0) {
            return;
        }

        if (TextUtils.isEmpty(paramContainerType)) {
            return;
        }
        final List<Param> paramList = params;
        final String paramContainerKey = paramContainerType;

        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Clears every container, not only paramContainerKey. Setting "A" and then "B"
                // leaves only "B".
                mOrderPreloadParams.clear();
                // List order is kept and becomes task order in preLoadADStrategy; params with no
                // channel or no slot id for this type are dropped.
                for (Param param : paramList) {
                    if (TextUtils.isEmpty(param.getChannel())) {
                        continue;
                    }
                    if (TextUtils.isEmpty(getSlotId(param))) {
                        continue;
                    }
                    List<Param> channelParamList;
                    if (!mOrderPreloadParams.containsKey(paramContainerKey)) {
                        channelParamList = new ArrayList<>();
                    } else {
                        channelParamList = mOrderPreloadParams.get(paramContainerKey);
                    }

                    if (channelParamList != null) {
                        channelParamList.add(param);
                        mOrderPreloadParams.put(paramContainerKey, channelParamList);
                    }
                    log("setOrderPreloadParam 渠道:" + param.getChannel() + " " + getSlotId(param), "");
                }
            }
        });
    }


}
