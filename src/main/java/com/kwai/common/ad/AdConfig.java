/*
 * Plain mutable holder with public fields and no logic. types starts as an empty list and adDrifts
 * as null, so readers must check adDrifts before use.
 */
package com.kwai.common.ad;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The ad config served at /app/ad/drift (see ConfigTask): the default ad SDK, the SDKs in priority
 * order, and per SDK its slot overrides (ad type -> slot id).
 */
public class AdConfig {
    /**
     * The default ad SDK's channel id.
     */
    public int type;
    /**
     * Channel ids in priority order; empty when the server names none.
     */
    public List<Integer> types = new ArrayList<>();
    /**
     * Channel id -> {ad type: slot id}; null when the server sends none.
     */
    public Map<Integer, JSONObject> adDrifts;

    public AdConfig() {
    }
}
