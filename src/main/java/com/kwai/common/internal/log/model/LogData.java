/*
 * Holds one report event's fields, filled only by its two builders because the constructor is
 * private, and renders them as a JSON string in toJson. TaskBuilder stamps the TASK type and lets
 * callers set the action, params, flags and codes. CustomBuilder turns a key/value pair into a
 * CUSTOM event whose params hold that pair. Both builders stamp createTime in build, so the time
 * is when the event was finished, not when building began.
 */
package com.kwai.common.internal.log.model;

import android.os.Bundle;

import com.kwai.common.internal.report.IReportData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One report event as the SDK builds it (task events through createTaskBuilder, key/value events
 * through createCustomBuilder). The log back ends read it field by field; toJson is the text form
 * kept in the local log.
 */
public class LogData implements IReportData {

    /**
     * TASK unless a builder sets otherwise; name, actionType, mode and source are never set by the
     * builders here, so they stay null or 0.
     */
    private LogType kanasType = LogType.TASK;
    private String action;
    private String name;
    private String details;
    private Bundle params;
    private boolean realTime;
    private String sessionId;
    private int status;
    private int operationType;
    private int type;
    /**
     * actionType and createTime are boxed so that an unset value is left out of toJson rather than
     * written as 0.
     */
    private Integer actionType;
    private Long createTime;
    private int mode;
    private int source;

    private LogData() {
    }

    public static TaskBuilder createTaskBuilder() {
        return new TaskBuilder();
    }

    /**
     * A key/value event: the value is kept under the key in the params, which the back end sends
     * one entry at a time.
     */
    public static CustomBuilder createCustomBuilder(String key, String value) {
        return new CustomBuilder(key, value);
    }

    public LogType getKanasType() {
        return kanasType;
    }

    public String getAction() {
        return action;
    }

    public String getName() {
        return name;
    }

    public String getDetails() {
        return details;
    }

    public Bundle getParams() {
        return params;
    }

    public boolean isRealTime() {
        return realTime;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getStatus() {
        return status;
    }

    public int getOperationType() {
        return operationType;
    }

    public int getType() {
        return type;
    }

    public Integer getActionType() {
        return actionType;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public int getMode() {
        return mode;
    }

    public int getSource() {
        return source;
    }

    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // A null type is written as an empty string rather than dropped.
            json.put("kanasType", kanasType == null ? "" : kanasType.name());
            // putOpt skips null values, so unset strings and boxed fields are absent from the
            // JSON, while primitives are always written, 0 and false included.
            json.putOpt("action", action);
            json.putOpt("name", name);
            json.putOpt("details", details);
            json.put("realTime", realTime);
            json.putOpt("sessionId", sessionId);
            json.put("status", status);
            json.put("operationType", operationType);
            json.put("type", type);
            json.putOpt("actionType", actionType);
            json.putOpt("createTime", createTime);
            json.put("mode", mode);
            json.put("source", source);
            if (params != null) {
                JSONObject paramsJson = new JSONObject();
                for (String key : params.keySet()) {
                    Object value = params.get(key);
                    // Every param value is turned into a string, so a Bundle int 3 appears as "3";
                    // a null value becomes JSON null rather than being dropped.
                    paramsJson.put(key, value == null ? JSONObject.NULL : String.valueOf(value));
                }
                json.put("params", paramsJson);
            }
        } catch (JSONException ignored) {
        }
        // A JSONException stops the filling part-way, and the fields put before it are still
        // returned.
        return json.toString();
    }

    public static class TaskBuilder {
        /**
         * Each builder owns one LogData and build hands out that same object, so calling build
         * twice returns the same instance with a newer createTime, and setters called after build
         * still change it.
         */
        private final LogData data = new LogData();

        private TaskBuilder() {
            data.kanasType = LogType.TASK;
        }

        public TaskBuilder action(String action) {
            data.action = action;
            return this;
        }

        public TaskBuilder params(Bundle params) {
            data.params = params;
            return this;
        }

        public TaskBuilder realTime(boolean realTime) {
            data.realTime = realTime;
            return this;
        }

        public TaskBuilder sessionId(String sessionId) {
            data.sessionId = sessionId;
            return this;
        }

        public TaskBuilder status(int status) {
            data.status = status;
            return this;
        }

        public TaskBuilder operationType(int operationType) {
            data.operationType = operationType;
            return this;
        }

        public TaskBuilder type(int type) {
            data.type = type;
            return this;
        }

        public TaskBuilder detail(String detail) {
            data.details = detail;
            return this;
        }

        public LogData build() {
            // Guarantees a non-null params Bundle for task events; a Bundle passed to params is
            // stored as the same object.
            if (data.params == null) {
                data.params = new Bundle();
            }
            data.createTime = System.currentTimeMillis();
            return data;
        }
    }

    public static class CustomBuilder {
        private final LogData data = new LogData();

        private CustomBuilder(String key, String value) {
            // The key doubles as the action and the value as the details, besides the params
            // entry; a null key leaves params empty.
            data.kanasType = LogType.CUSTOM;
            data.action = key;
            data.details = value;
            data.params = new Bundle();
            if (key != null) {
                data.params.putString(key, value);
            }
        }

        public LogData build() {
            data.createTime = System.currentTimeMillis();
            return data;
        }
    }
}
