/*
 * Holds a position name, an ad type and a list of Param values for that slot.
 */
package com.kwai.allin.ad.config.model;

import com.kwai.allin.ad.Param;

import java.util.ArrayList;
import java.util.List;

public class DefaultADSlotIds {

    String position;
    int adType;
    List<Param> mParams = new ArrayList<>();

    public DefaultADSlotIds(String position, int adType, List<Param> params) {
        this.position = position;
        this.adType = adType;
        // The params are copied into this object's own list, so later changes to the caller's list
        // do not reach it; null gives an empty list.
        mParams.clear();
        if (params != null) mParams.addAll(params);
    }

    public int getAdType() {
        return adType;
    }

    public List<Param> getParams() {
        return mParams;
    }

    public String getPosition() {
        return position;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setParams(List<Param> params) {
        // Unlike the constructor, this keeps the given list itself.
        mParams = params;
    }
}
