/*
 * Holds the values of one ad request. A cell is built only through create, since the constructor
 * is private. params and the preload flag are set afterwards, and toString gives its log form.
 */
package com.kwai.allin.ad;

import java.util.Map;

/**
 * One ad request: where it goes (channel, slot), what it is (type), who asked (callFrom: 0 normal,
 * 1 auto, 2 scene, 3 preload), the seq that ties its reports together and the listener of its
 * results.
 */
public class ADCell {
    public String slotId;
    public String channel;
    public int callFrom;
    public int type;
    public String seq;
    public OnADListener listener;
    public Map<String, Object> params;
    /**
     * False unless justLoad() is called; nothing here clears it, so a cell once marked stays a
     * preload.
     */
    private boolean justLoad;

    private ADCell() {
    }

    /**
     * Copies the arguments as given, with no null or range checks; params stays null until
     * setParams.
     */
    public static ADCell create(String slotId, int type, int callFrom, String channel, String seq, OnADListener listener) {
        ADCell cell = new ADCell();
        cell.slotId = slotId;
        cell.type = type;
        cell.callFrom = callFrom;
        cell.channel = channel;
        cell.seq = seq;
        cell.listener = listener;
        return cell;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    /**
     * Marks a preload request: the ad is only loaded into the cache, not shown.
     */
    public void justLoad() {
        justLoad = true;
    }

    public boolean isJustLoad() {
        return justLoad;
    }

    @Override
    public String toString() {
        // params and listener are left out, e.g. ADCell{slotId='s1', channel='c', callFrom=3,
        // type=1, seq='x', justLoad=true}.
        return "ADCell{" +
                "slotId='" + slotId + '\'' +
                ", channel='" + channel + '\'' +
                ", callFrom=" + callFrom +
                ", type=" + type +
                ", seq='" + seq + '\'' +
                ", justLoad=" + justLoad +
                '}';
    }
}
