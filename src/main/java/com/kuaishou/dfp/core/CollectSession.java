/*
 * A plain mutable holder that one collection fills in as it runs and that its timing report reads;
 * every field starts at 0 or false. Nothing here enforces the order in which the fields are set,
 * or that costs match the differences between the stamps.
 */
package com.kuaishou.dfp.core;

/**
 * Time stamps (epoch ms) and costs (ms) of one collection and request, plus the risk flag of the
 * environment it ran in. The metric fields are the egid request's timing report entries: four the
 * collection cost, five the request preparation, six the network cost, seven the reply handling,
 * ten to twelve the lite, normal and network collection parts.
 */
public class CollectSession {
    public long appStartTime;
    public long startTime;
    public long initEndTime;
    public long enterTime;
    public long fetchPreparedTime;
    public long collectCost;
    public long sendPrepareCost;
    public long netCost;
    public long endTime;
    public long metricFour;
    public long metricFive;
    public long metricSix;
    public long metricSeven;
    public long metricTen;
    public long metricEleven;
    public long metricTwelve;
    public boolean envRisk;

    public CollectSession() {
    }
}
