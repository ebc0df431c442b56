/*
 * Groups a loaded local ad with its slot id and listener so they are cached together. The public
 * fields are set by the constructor and can be changed afterwards.
 */
package com.kwai.allin.ad.guaranteed.impl;

import com.kwai.allin.ad.OnADRewardListener;

/**
 * A loaded local ad kept in GuaranteedApi's cache with its slot and the listener it was loaded for.
 */
public class HolderRewardVideo {
    public IGuaranteedAD guaranteedAD;
    public String slotId;
    public OnADRewardListener onADRewardListener;

    public HolderRewardVideo(IGuaranteedAD guaranteedAD, String slotId, OnADRewardListener onADRewardListener) {
        this.guaranteedAD = guaranteedAD;
        this.slotId = slotId;
        this.onADRewardListener = onADRewardListener;
    }
}
