/*
 * Holds one set of strategy values: the no-network strategy, the local video limit, the show
 * strategy, and whether custom UI is turned off.
 */
package com.kwai.allin.ad.config.model;

public class DefaultADStrategy {

    /**
     * These defaults match ADConfigV2 and apply only with the no-argument constructor; there are
     * no setters, so values cannot change after construction.
     */
    private int noInternetStrategy = ADConfigV2.NO_INTERNET_STRATEGY_PLAY_LOCAL;
    private int localVideoLimit = ADConfigV2.DEFAULT_LOCAL_VIDEO_LIMIT;
    private int aDShowStrategy = ADConfigV2.AD_SHOW_STRATEGY_ALWAYS_PLAY_FIRST;
    // 是否关闭动态UI
    private boolean disableCustomUI = false;

    public DefaultADStrategy() {
    }

    public DefaultADStrategy(int noInternetStrategy, int localVideoLimit, int aDShowStrategy, boolean disableCustomUI) {
        this.noInternetStrategy = noInternetStrategy;
        this.localVideoLimit = localVideoLimit;
        this.aDShowStrategy = aDShowStrategy;
        this.disableCustomUI = disableCustomUI;
    }

    public int getADShowStrategy() {
        return aDShowStrategy;
    }

    public int getLocalVideoLimit() {
        return localVideoLimit;
    }

    public int getNoInternetStrategy() {
        return noInternetStrategy;
    }

    public boolean isDisableCustomUI() {
        return disableCustomUI;
    }


}
