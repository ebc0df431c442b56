/*
 * Chooses an ad network and slot for a named ad position and starts the load, falling back to the
 * local "guaranteed" channel when the device is offline or the position lacks usable config.
 * showAD first resolves the ad type for the position and checks exposure limits. It then wraps the
 * caller's listener in an ADPositionListenerProxy and, on a background thread, checks the network,
 * the config and the reward-video close-exception count before picking a slot through getSlotId.
 * Slot picking prefers a slot whose SDK reports a successful cache and no exposure exception, and
 * it rotates from the last slot chosen per type unless the show strategy is 1. loadADByIAD
 * initialises SDKs when needed and posts the actual load to the main handler. Handlers delivered
 * per position are kept in the static handlerMap, so a repeated showAD for that position only
 * unhides the existing one.
 */
package com.kwai.allin.ad.newapi;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.ADCode;
import com.kwai.allin.ad.ADConstant;
import com.kwai.allin.ad.ADControl;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.OnADRewardListener;
import com.kwai.allin.ad.OnADSceneListener;
import com.kwai.allin.ad.OnADVideoListener;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.base.NetworkUtil;
import com.kwai.allin.ad.config.ADConfigManagerV2;
import com.kwai.allin.ad.config.ADExposeLimitManager;
import com.kwai.allin.ad.config.model.ADConfigV2;
import com.kwai.allin.ad.config.model.ADDriftV2;
import com.kwai.allin.ad.config.model.ChannelSlotIdConfigV2;
import com.kwai.allin.ad.loadstrategy.IADSelectStrategy;
import com.kwai.allin.ad.loadstrategy.RewardVideoCloseWithoutShowExceptionManager;
import com.kwai.allin.ad.preload.ADPreloadManager;
import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.view.TipDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton: pid and lastSelectedSlotId live on the single instance, while handlerMap
 * is static and shared by every caller.
 */
public class ADApiV2 {

    /**
     * Milliseconds (10 * 1000 = 10,000) before the proxy's timeout runnable fires; showAD arms it
     * only when the chosen slot has no successful cache.
     */
    public static final long API_RESPONSE_TIME_OUT = 10 * 1000;

    private static final String TAG = "ADApiV2";
    /**
     * Process id as a decimal string, filled lazily by getPid and then reused.
     */
    private String pid;

    /**
     * Maps ad type to the slot id most recently passed to loadADByIAD by showAD or playCacheAD;
     * getSlotId reads it to continue the rotation when the show strategy is not 1. It is written
     * from the background task in showAD.
     */
    private Map<Integer,String> lastSelectedSlotId = new HashMap<>();

    private static volatile ADApiV2 sInstance;
    /**
     * Maps position to the ADHandler last delivered for it; a present entry makes showAD unhide
     * that handler and return, and the proxy removes the entry when the ad is closed.
     */
    private static Map<String,ADHandler> handlerMap = new HashMap<>();

    /**
     * Double-checked locking; the volatile field ensures other threads see a fully constructed
     * instance once it is published.
     */
    public static ADApiV2 getInstance(){
        if(sInstance == null){
            synchronized (ADApiV2.class){
                if(sInstance == null){
                    sInstance = new ADApiV2();
                }
            }
        }
        return sInstance;
    }


    private ADApiV2(){

    }

    /**
     * Scans slots in list order, skipping entries whose channel has no SDK implementation or whose
     * slot id is empty. It returns the earliest usable slot that has a successful cache and no
     * exposure exception, else the earliest usable slot, else (null, ""). Example: [A uncached, B
     * cached] gives B; [A uncached, B uncached] gives A.
     */
    private Pair<IAD,String> getFirstSlotId(int type, List<ChannelSlotIdConfigV2> slotIds){
        if (slotIds != null) {
            Pair<IAD,String> firstSlotId = null;
            Pair<IAD,String> hadCacheSlotId = null;
            for (ChannelSlotIdConfigV2 temp : slotIds) {
                IAD sdk = ADApi.getApi().getAllChannelImpl().get(ADConstant.parseChannel(temp.getChannelId()));
                if (sdk!=null && !TextUtils.isEmpty(temp.getSlotId())) {
                    if(firstSlotId == null){
                        firstSlotId = Pair.create(sdk,temp.getSlotId());
                    }
                    // The null check keeps the earliest cached match; later cached slots are
                    // ignored, and the loop only continues while the first usable slot is still
                    // unknown.
                    if (hadCacheSlotId == null && sdk.hasCacheSuccess(temp.getSlotId(), type) && !IADSelectStrategy.getInstance().hasSlotIdExposureException(sdk.getSDKChannel(), type, temp.getSlotId())) {
                        hadCacheSlotId = Pair.create(sdk,temp.getSlotId());
                    }
                }
            }
            if (hadCacheSlotId != null) {
                return hadCacheSlotId;
            }
            if (firstSlotId !=null) {
                return firstSlotId;
            }
        }
        return Pair.create(null,"");
    }


    /**
     * Round-robin pick: start one past the previous slot, wrapping to 0, scan to the end for a
     * cached slot without an exposure exception, then scan from 0 up to the start. If nothing
     * qualifies, the slot at the start index is returned even though it is not cached. An empty
     * previous slot id means no rotation yet, so getFirstSlotId decides.
     */
    private  Pair<IAD,String> getNextSlotId(int type,List<ChannelSlotIdConfigV2> slotIds,String slotId){
        if(slotIds != null){
            if(TextUtils.isEmpty(slotId)){
                return getFirstSlotId(type,slotIds);
            }
            int count = -1;
            for(int index = 0; index < slotIds.size(); index++){
                // Entries are expected to carry non-null slot ids here, because equals is called
                // on each of them.
                if(slotIds.get(index).getSlotId().equals(slotId)){
                    count = index;
                    break;
                }
            }
            Log.d(TAG,"last position:"+count);
            // A previous slot id no longer in the list restarts the rotation at index 0. Example:
            // with three slots and the previous slot at index 2, count becomes 3 % 3 = 0.
            if(count < 0 || count >= slotIds.size()){
                count = 0;
            }
            else{
                count ++;
                count = count % slotIds.size();
            }
            int cachePosition = -1;
            for(int index = count;index < slotIds.size();index++){
                ChannelSlotIdConfigV2 temp = slotIds.get(index);
                IAD sdk = ADApi.getApi().getAllChannelImpl().get(ADConstant.parseChannel(temp.getChannelId()));
                if(sdk!=null && !TextUtils.isEmpty(temp.getSlotId())){
                    if(sdk.hasCacheSuccess(temp.getSlotId(),type) && !IADSelectStrategy.getInstance().hasSlotIdExposureException(sdk.getSDKChannel(),type,temp.getSlotId()) ){
                        cachePosition = index;
                        break;
                    }
                }
            }

            Log.d(TAG,"find position next :"+cachePosition);

            // The wrap-around scan runs only when the start was past index 0; from 0 the first
            // loop has already covered the whole list.
            if(cachePosition == -1 && count > 0){
                for (int index = 0;index < count;index++){
                    ChannelSlotIdConfigV2 temp = slotIds.get(index);
                    IAD sdk = ADApi.getApi().getAllChannelImpl().get(ADConstant.parseChannel(temp.getChannelId()));
                    if(sdk!=null && !TextUtils.isEmpty(temp.getSlotId())){
                        if(sdk.hasCacheSuccess(temp.getSlotId(),type) && !IADSelectStrategy.getInstance().hasSlotIdExposureException(sdk.getSDKChannel(),type,temp.getSlotId())){
                            cachePosition = index;
                            break;
                        }
                    }
                }
                Log.d(TAG,"find position previous :"+cachePosition);
            }

            // With no cached match, the start slot is used; if its SDK is missing or its slot id
            // is empty, (null, "") is returned and no other entry is tried.
            ChannelSlotIdConfigV2 selectSlotId = slotIds.get(cachePosition == -1 ? count:cachePosition);
            IAD sdk = ADApi.getApi().getAllChannelImpl().get(ADConstant.parseChannel(selectSlotId.getChannelId()));
            if(sdk!=null && !TextUtils.isEmpty(selectSlotId.getSlotId())){
                return  Pair.create(sdk,selectSlotId.getSlotId());
            }
            return Pair.create(null,"");
        }
        return Pair.create(null,"");
    }

    /**
     * Strategy 1 always takes the first cached or first usable slot for the type; any other value
     * rotates from lastSelectedSlotId. Missing config, drift, or an empty list for the type yields
     * (null, ""), which callers hand to IADSelectStrategy.
     */
    private Pair<IAD,String> getSlotId(int type, ADConfigV2 adConfigV2, ADDriftV2 adDriftV2){
        if(adConfigV2 != null && adDriftV2 != null){
            Map<Integer,List<ChannelSlotIdConfigV2>> config = adDriftV2.getConfigs();
            if(config != null && config.size() > 0){
                List<ChannelSlotIdConfigV2> temp = config.get(type);
                if(temp != null && temp.size() > 0){
                    if(adConfigV2.getADShowStrategy() == 1){
                        return getFirstSlotId(type,temp);
                    }
                    else{
                        return getNextSlotId(type,temp,ADApiV2.getInstance().lastSelectedSlotId.get(type));
                    }
                }
            }
            return Pair.create(null,"");
        }
        return Pair.create(null,"");
    }

    /**
     * Static entry point that loads one cell. If the SDK is not initialised, pending SDK params
     * are initialised synchronously on the calling thread and the check is repeated; a
     * still-uninitialised SDK reports -200005 to the cell listener on the calling thread.
     * Otherwise the load is posted to the main handler.
     */
    public static void loadADByIAD(final IAD sdk, final ADCell cell){
        Log.d("xsplash","loadADByIAD:"+(cell != null ? cell.channel : null));
        if(sdk != null && cell != null){
            final int type = cell.type;
            final String slotId = cell.slotId;
            if(!sdk.isInit()){
                Map<String,Param> temp = ADConfigManagerV2.getInstance().getNeedInitADParam();
                if(temp != null && temp.size() > 0){
                    ADConfigManagerV2.getInstance().initADs(temp);
                }
            }



            if(!sdk.isInit()){
                OnADListener listener = cell.listener;
                if(listener != null){
                    listener.onAdDidLoad(cell.type,cell.callFrom,cell.channel,cell.slotId,-200005,ADCode.code2msg(-200005),null);
                }
                return;
            }
            ADApi.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // A false return from loadAd falls through to the per-type loaders: 0 banner,
                    // 1 interstitial, 2 video, 3 reward video, and any other type reports code
                    // 102. For types 2 and 3 the cell listener must implement OnADVideoListener or
                    // OnADRewardListener, or the cast throws ClassCastException.
                    if(!sdk.loadAd(cell.slotId,type,cell)){
                        if(type == 0){
                            sdk.loadBanner(cell.callFrom,slotId,cell.params,cell.listener);
                        }
                        else if(2 == type){
                            sdk.loadVideo(cell.callFrom,slotId,cell.params,(OnADVideoListener)cell.listener);
                        }
                        else if(3 == type){
                            sdk.loadRewardVideo(cell.callFrom,slotId,cell.params,(OnADRewardListener) cell.listener);
                        }
                        else if(1 == type){
                            sdk.loadInterstitial(cell.callFrom,slotId,cell.params,cell.listener);
                        }
                        else{
                            if(cell.listener != null){
                                cell.listener.onAdDidLoad(type,cell.callFrom,"",slotId,102,"can not fount ad type",null);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Used offline when the no-internet strategy is 2. Pending SDK init is only posted to the main
     * thread, so it may not have run when the cache is checked. It picks a slot the same way
     * showAD does but loads only when that slot already has a successful cache. A true result
     * means a load started and the slot was recorded; false sends showAD on to the local ad.
     */
    private boolean playCacheAD(ADPositionListenerProxy listener, int type, ADDriftV2 adDriftV2){
        ADConfigV2 adConfigV2 = ADConfigManagerV2.getInstance().getChannelConfig();
        if(adConfigV2 != null && adDriftV2 != null){
            final Map<String,Param> needInitADParam = ADConfigManagerV2.getInstance().getNeedInitADParam();
            if(needInitADParam != null && needInitADParam.size() > 0){
                runMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ADConfigManagerV2.getInstance().initADs(needInitADParam);
                    }
                });
            }
            Pair<IAD,String> needToPlay = getSlotId(type,adConfigV2,adDriftV2);
            IAD playIAD = null;
            // When getSlotId found nothing, IADSelectStrategy is asked for an SDK with (null, "");
            // because that SDK differs from the pair's, its slot then comes from getSlotIdByAD.
            if(needToPlay.first == null){
                playIAD = IADSelectStrategy.getInstance().getIAD(needToPlay.first,needToPlay.second,type);
            }
            else{
                playIAD = needToPlay.first;
            }
            if(playIAD == null){
                return false;
            }
            String slotId = "";
            if(needToPlay.first == playIAD){
                slotId = needToPlay.second;
            }
            else{
                slotId = getSlotIdByAD(playIAD,type,adDriftV2);
            }
            if(TextUtils.isEmpty(slotId)){
                return false;
            }
            if(playIAD.hasCacheSuccess(slotId,type)){
                loadADByIAD(playIAD, ADControl.createCell(slotId,type,0,playIAD.getSDKChannel(),listener));
                lastSelectedSlotId.put(type,slotId);
                return true;
            }
        }
        return false;
    }

    /**
     * Same as playLocalAD but without the local-video limit and without null handling, so listener
     * must be non-null. showAD uses it once the close-exception tip has already been shown.
     */
    private void playLocalADWithoutCheck(final ADPositionListenerProxy listener,final int type,String position,
                                         final String key,long start,String scene){
        listener.updateNotNeedSwitchChannel();
        IAD iad = getLocalIAD();
        if(iad == null){
            runMainThread(new Runnable() {
                @Override
                public void run() {
                    // Without a guaranteed SDK, the ADApi default channel loads the type with an
                    // empty slot id; code 107 is reported only when there is no default either.
                    if(ADApi.getApi().getDefault() != null){
                        ADApi.getApi().loadAdByType("",type,null,listener);
                    }
                    else{
                        listener.onAdDidLoad(type,0,"","",107,ADCode.code2msg(107),null);
                    }
                }
            });
        }
        else{
            iad.loadRewardVideo(0,"",null,listener);
        }
    }

    /**
     * Plays the guaranteed channel's reward video whatever the requested type, so type 2 also gets
     * a reward video here. When the count of local loads reaches config.getLocalVideoLimit(), it
     * reports statistics, delivers -200007 and shows a tip dialog on the main thread instead of
     * loading. A null config skips the limit, and a null listener is tolerated.
     */
    public void playLocalAD(final ADPositionListenerProxy listener,final int type,String position,
                            final String key,long start,String scene){
        if(listener != null){
            listener.updateNotNeedSwitchChannel();
        }
        IAD iad = getLocalIAD();
        if(iad == null){
            if(listener != null){
                runMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if(ADApi.getApi().getDefault() != null){
                            ADApi.getApi().loadAdByType("",type,null,listener);
                        }
                        else{
                            listener.onAdDidLoad(type,0,"","",107,ADCode.code2msg(107),null);
                        }
                    }
                });
            }
        }
        else{
            ADConfigV2 config = ADConfigManagerV2.getInstance().getChannelConfig();
            // Example: with a limit of 3, a third prior load blocks the play, while two prior
            // loads still let it through.
            if(config != null && ADConfigManagerV2.getInstance().getHasLoadLocalADTimes() >= config.getLocalVideoLimit()){
                Statistics.reportGuaranteedADPlayFrequently("guaranteed","",type, 0,key,position,start,scene);
                runMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onAdDidLoad(type,0,"","",-200007,ADCode.code2msg(-200007),null);
                        }
                        TipDialog.showSimpleTip(
                                ADApi.getApi().getMainActivity(),
                                ResourceManager.getString(ADApi.getApi().getMainActivity(),"guaranteed_play_tip_title"),
                                ResourceManager.getString(ADApi.getApi().getMainActivity(),"guaranteed_play_tip_context"),
                                ResourceManager.getString(ADApi.getApi().getMainActivity(),"guaranteed_play_tip_ok"),null);
                    }
                });
            }
            else{
                iad.loadRewardVideo(0,"",null,listener);
            }
        }
    }

    /**
     * True only for reward video (type 3) when a single channel can be identified and its
     * close-without-show exception count is at least getLocalVideoLimit(). The channel is the
     * first configured channel, or, when more than one is configured, the only distinct channel in
     * the drift list for the type. Example: drift [X, X] gives X; drift [X, Y] gives false.
     */
    private boolean checkIsAlwaysCloseWithShow(int type, ADConfigV2 adConfigV2, ADDriftV2 adDriftV2){
        if(type != 3){
            return false;
        }
        if(adConfigV2 == null || adConfigV2.getChannelConfigV2s() == null || adDriftV2 == null || adDriftV2.getConfigs() == null || adDriftV2.getConfigs().get(type) == null || adDriftV2.getConfigs().get(type).size() <= 0){
            return false;
        }
        // Assumes the channel config list has at least one entry, since get(0) is read before any
        // size check.
        int lastChannel = adConfigV2.getChannelConfigV2s().get(0).getChannelId();
        if(adConfigV2.getChannelConfigV2().size() > 1){
            List<Integer> channels = new ArrayList<>();
            for(ChannelSlotIdConfigV2 temp : adDriftV2.getConfigs().get(type)){
                if(!channels.contains(temp.getChannelId())){
                    channels.add(temp.getChannelId());
                }
            }
            if(channels.size() == 1){
                lastChannel = channels.get(0);
            }
            else{
                return false;
            }
        }
        int count = RewardVideoCloseWithoutShowExceptionManager.getExceptionCount(ADConstant.parseChannel(lastChannel));
        if(count >= adConfigV2.getLocalVideoLimit()){
            return true;
        }
        return false;
    }

    /**
     * Posts to the main handler even when already on the main thread, so the runnable always runs
     * later, never inline.
     */
    private void runMainThread(Runnable runnable){
        ADApi.getMainHandler().post(runnable);
    }

    /**
     * Shortcut with no activity and an empty scene.
     */
    public void showAD(final String position , final OnADSceneListener listener){
        showAD(null,position,"",listener);
    }

    /**
     * Checks run in a fixed order before any background work: an existing handler for the
     * position, then an unknown type (-200006), then the exposure limit (-200009). Only after
     * these is a proxy created and the loading view shown.
     */
    public void showAD(final Activity activity, final String position, final String scene, final OnADSceneListener listener){
        Log.d(TAG, "showAD---");
        Statistics.cleanLastCacheRewardInfo();
        final int type = ADConfigManagerV2.getInstance().getADType(position);

        // A kept handler is simply unhidden; no load starts and the listener gets no callback for
        // this call.
        if(handlerMap.size() > 0 && handlerMap.containsKey(position)){
            handlerMap.get(position).setHidden(false);
            return;
        }

        if(type == -1){
            if(listener != null){
                listener.onAdDidLoad(-1,0,"","",-200006,ADCode.code2msg(-200006),null);
            }
            return;
        }

        if(listener != null){
            listener.setScene(scene);
        }

        if(ADExposeLimitManager.getInstance().isReachExposureLimit(type)){
            if(listener != null){
                listener.onAdDidLoad(type,0,"","",-200009,ADCode.code2msg(-200009),null);
            }
            return;
        }

        // Current time in milliseconds as a string; it tags this request in the proxy and in
        // statistics, so two calls in the same millisecond share a tag.
        final String seq =  String.valueOf(System.currentTimeMillis());

        final ADPositionListenerProxy listenerProxy = new ADPositionListenerProxy(activity,listener,0,true,seq,type,position) {
            @Override
            public void onADClosed(String position) {
                // Removes by the position passed to the callback, which lets the next showAD for
                // that position start a fresh load.
                if(handlerMap!=null && handlerMap.size() > 0){
                    handlerMap.remove(position);
                }
            }

            @Override
            public void onADHandlerReceiver(ADHandler handler) {

                Log.d(TAG,"onADHandlerReceiver: "+handler.toString());

                // A kept handler for another slot is dismissed before being replaced, while one
                // for the same slot is unhidden; in both cases the new handler becomes the stored
                // one.
                if(handlerMap.size() > 0 && handlerMap.containsKey(position)){
                    if(!handlerMap.get(position).getSlotId().equals(handler.getSlotId())){
                        handlerMap.get(position).dismiss();
                    }
                    else if(handlerMap.get(position).getSlotId().equals(handler.getSlotId())){
                        handlerMap.get(position).setHidden(false);
                    }
                }
                handlerMap.put(position, handler);
            }
        };

        // Shown on the calling thread, before the background task starts.
        listenerProxy.showLoadingView();
        Statistics.reportClickToShowAd(type, 0,seq,position,scene);

        // Config reads, cache checks and slot selection run off the caller's thread; callbacks are
        // posted back through runMainThread in most branches.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final ADConfigV2 adConfigV2 = ADConfigManagerV2.getInstance().getChannelConfig();
                final ADDriftV2 adDrift = ADConfigManagerV2.getInstance().getADDriftV2(position, 0);
                // Offline path: with no-internet strategy 2, a cached slot is tried first;
                // otherwise types 2 and 3 fall to the local ad and all other types get code 107.
                if(!NetworkUtil.hasNetwork(ADApi.getApi().getContext())){
                    if(adConfigV2 != null && adConfigV2.getNoInternetStrategy() == 2){
                        if(playCacheAD(listenerProxy,type,adDrift)){
                            return;
                        }
                    }
                    if(type == 3 || type == 2){
                        playLocalAD(listenerProxy,type,listenerProxy.getPosition(),listenerProxy.getSeq(),listenerProxy.getStartTimestamp(),scene);
                        Log.d(TAG,"无网状态下直接播放本地广告---");
                    }
                    else{
                        runMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listenerProxy.onAdDidLoad(type,0,"","",107,ADCode.code2msg(107),null);
                            }
                        });
                        Log.d(TAG,"无网状态下只能播放激励视频");
                    }
                    return;
                }

                // Incomplete config or drift: types 2 and 3 try the local ad, while others report
                // -200005 straight to the caller's listener rather than through the proxy.
                if(adConfigV2 == null || adConfigV2.getChannelConfigV2s() == null || !adConfigV2.hasSetAppID()
                        || adDrift == null || adDrift.getConfigs() == null || adDrift.getConfigs().size() <= 0){
                    if (type == 3 || type == 2) {
                        Log.d(TAG,"广告没有相应资源，尝试播放本地广告--- ");
                        playLocalAD(listenerProxy,type,listenerProxy.getPosition(),listenerProxy.getSeq(),listenerProxy.getStartTimestamp(),scene);
                    }
                    else{
                        runMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null){
                                    listener.onAdDidLoad(type,0,"","",-200005,ADCode.code2msg(-200005),null);
                                }
                            }
                        });
                    }
                    return;
                }

                // 激励视频连续N次异常关闭的不播放
                if (checkIsAlwaysCloseWithShow(type, adConfigV2, adDrift)) {
                    // The first time, the tip is shown with -200008 and the flag is set, so later
                    // calls play the local reward video without the limit check. The flag is set
                    // on this thread before the posted runnable runs.
                    if (!RewardVideoCloseWithoutShowExceptionManager.hasShowExceptionToast()) {
                        runMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if(listenerProxy != null){
                                    listenerProxy.updateNotNeedSwitchChannel();
                                    listenerProxy.onAdDidLoad(type,0,"","",-200008,ADCode.code2msg(-200008),null);
                                }

                                TipDialog.showSimpleTip(
                                        ADApi.getApi().getMainActivity(),
                                        ResourceManager.getString(ADApi.getApi().getMainActivity(),"guaranteed_play_tip_title"),
                                        ResourceManager.getString(ADApi.getApi().getMainActivity(),"guaranteed_play_tip_context"),
                                        ResourceManager.getString(ADApi.getApi().getMainActivity(),"guaranteed_play_tip_ok"),null);
                            }
                        });
                        RewardVideoCloseWithoutShowExceptionManager.setHasShowExceptionToast(true);
                    } else {
                        playLocalADWithoutCheck(listenerProxy,type,listenerProxy.getPosition(),listenerProxy.getSeq(),listenerProxy.getStartTimestamp(),scene);
                    }
                    return;
                }


                // Same selection as playCacheAD, except an uncached slot is still loaded.
                Pair<IAD,String> select = getSlotId(type,adConfigV2,adDrift);
                IAD firstF = null;
                if(select.first == null){
                    firstF = IADSelectStrategy.getInstance().getIAD(select.first,select.second,type);
                }
                else{
                    firstF = select.first;
                }
                if(firstF == null){
                    // Unlike the posted branches, this error and the one below are delivered
                    // directly on the background thread.
                    listenerProxy.onAdDidLoad(type,0,"","",-200004,ADCode.code2msg(-200004),null);
                    return;
                }
                String slotId = "";
                if(select.first == firstF){
                    slotId = select.second;
                }
                else{
                    slotId = getSlotIdByAD(firstF,type,adDrift);
                }

                if(TextUtils.isEmpty(slotId)){
                    listenerProxy.onAdDidLoad(type,0,"","",-200003,ADCode.code2msg(-200003),null);
                    return;
                }

                // Only uncached slots arm the timeout; a cached slot loads with no timeout
                // running.
                if(!firstF.hasCacheSuccess(slotId,type)){
                    ADApi.getMainHandler().postDelayed(listenerProxy.getTimeoutRun(),API_RESPONSE_TIME_OUT);
                }

                loadADByIAD(firstF, ADControl.createCell(slotId,type,0,firstF.getSDKChannel(),listenerProxy));
                // Recorded as soon as the load is posted, so the next rotation moves past this
                // slot even if the load fails.
                lastSelectedSlotId.put(type,slotId);
                Log.d(TAG,"update lastSelectedSlotId:"+type+" "+slotId);
            }
        });
    }

    public void init(){
        getPid();
    }

    /**
     * On any network change, every close-without-show exception count is cleared, which resets the
     * type 3 block. When connectivity is present, failed positions are reloaded, and every SDK is
     * told via onNetworkConnect.
     */
    public void onNetWorkChange(){
        RewardVideoCloseWithoutShowExceptionManager.cleanAll();
        if(ADApi.getApi().getContext() == null){
            return;
        }
        if(NetworkUtil.hasNetwork(ADApi.getApi().getContext())){
            ADConfigManagerV2.getInstance().reLoadFailPosition();
        }

        Collection<IAD> allADs = ADApi.getApi().getAllChannelImpl().values();
        if(allADs != null && allADs.size() > 0){
            for(IAD sdk : allADs){
                sdk.onNetworkConnect();
            }
        }
    }

    public void onForeground(){
        ADPreloadManager.onForeground();
    }

    /**
     * Returns "" for an empty or unknown channel; otherwise the SDK supplies its own version
     * string.
     */
    public String getSDKVersion(String channel){
        if(TextUtils.isEmpty(channel)){
            return "";
        }
        IAD sdk = ADApi.getApi().getAllChannelImpl().get(channel);
        if(sdk == null){
            return "";
        }

        return sdk.getSDKVersion();
    }

    /**
     * Follows the preload channel order for the type, skipping channels without an implementation
     * and the channel of iad, matched case-insensitively. A null iad excludes nothing, and a null
     * order gives an empty list.
     */
    public List<IAD> getAllOtherIAD(int type,IAD iad){
        List<String> order = ADPreloadManager.getPreChannelOrder(type);
        if(order == null){
            return new ArrayList<>();
        }
        List<IAD> re = new ArrayList<>();
        Map<String,IAD> channelIAD = ADApi.getApi().getAllChannelImpl();
        if(channelIAD != null){
            for(String key : order){
                if(iad != null && key.equalsIgnoreCase(iad.getSDKChannel())){
                    continue;
                }
                IAD temp = channelIAD.get(key);
                if(temp != null){
                    re.add(temp);
                }
            }
        }
        return re;
    }

    /**
     * The "guaranteed" key holds the local fallback channel used by playLocalAD and
     * playLocalADWithoutCheck; a null result sends those methods to the default channel.
     */
    public IAD getLocalIAD(){
        Map<String,IAD> channelIAD = ADApi.getApi().getAllChannelImpl();
        return channelIAD.get("guaranteed");
    }

    /**
     * Returns the first channel in preload order, other than currentChannel, that has an
     * implementation; null when the order is missing or nothing matches.
     */
    public IAD getOtherIAD(int type,String currentChannel){
        List<String> order = ADPreloadManager.getPreChannelOrder(type);
        if(order == null){
            return null;
        }
        Map<String,IAD> channelIAD = ADApi.getApi().getAllChannelImpl();
        for(String key : order){
            if(key.equalsIgnoreCase(currentChannel)){
                continue;
            }
            IAD temp = channelIAD.get(key);
            if(temp != null){
                return temp;
            }
        }
        return null;
    }

    /**
     * Cached after the first call; init calls this so the value is ready early.
     */
    public String getPid(){
        if(TextUtils.isEmpty(pid)){
            pid = android.os.Process.myPid()+"";
        }
        return pid;
    }

    /**
     * Among the slots for the type whose channel id maps to iad's channel, it returns the first
     * with a successful cache, else the first such slot, else "". Unlike getFirstSlotId, it does
     * not consult exposure exceptions or skip empty slot ids.
     */
    public String getSlotIdByAD(IAD iad,int type,ADDriftV2 drift){
        if(iad != null && drift != null && drift.getConfigs() != null){
            List<ChannelSlotIdConfigV2> temp = drift.getConfigs().get(type);
            if(temp != null && temp.size() > 0){
                List<String> list = new ArrayList<>();
                for(ChannelSlotIdConfigV2 cell : temp){
                    if(cell.getChannelId() == ADConstant.mapToChannelId(iad.getSDKChannel())){
                        list.add(cell.getSlotId());
                    }
                }
                for(String key : list){
                    if(iad.hasCacheSuccess(key,type)){
                        return key;
                    }
                }

                if(list.size() > 0){
                    return list.get(0);
                }
            }
        }
        return "";
    }

    /**
     * Returns the live static map itself, so changes made through it affect what showAD finds.
     */
    public Map<String,ADHandler> getHandlerMap(){
        return handlerMap;
    }


}
