/*
 * Immutable startup settings, made only through a Builder that requires a Context. build requires
 * a non-null context and at least one host. It then copies every value into the final fields,
 * taking a read-only copy of the host list. The device id is kept as a Supplier and read on each
 * deviceId() call. The auto event flags default to on, and the upload interval defaults to 10
 * seconds.
 */
package com.kwai.kanas.interfaces;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * How Kanas is started: the log hosts, the device id, the platform, the app's agent, the upload
 * interval and which automatic events are on. {@link #deviceId()} asks the supplier each time.
 */
public final class KanasConfig {
    private final Context context;
    private final boolean enableQrDebugLogger;
    private final boolean showPageInfoView;
    private final boolean encryptLog;
    /**
     * The supplier is kept, not its value, so an id that becomes known after startup is still
     * picked up.
     */
    private final Supplier<String> deviceId;
    private final boolean autoLaunchEvent;
    private final int platform;
    private final List<String> hosts;
    private final KanasAgent agent;
    private final long logReportIntervalMs;
    private final boolean autoDeviceStatEvent;
    private final boolean autoAppListStatEvent;
    private final boolean autoWifiStatEvent;
    private final float apiSuccessSampleRatio;

    private KanasConfig(Builder builder) {
        context = builder.context;
        enableQrDebugLogger = builder.enableQrDebugLogger;
        showPageInfoView = builder.showPageInfoView;
        encryptLog = builder.encryptLog;
        deviceId = builder.deviceId;
        autoLaunchEvent = builder.autoLaunchEvent;
        platform = builder.platform;
        // The list is copied and wrapped as read-only. Later changes to the list passed into the
        // Builder do not show here, and callers cannot modify hosts().
        hosts = Collections.unmodifiableList(new ArrayList<>(builder.hosts));
        agent = builder.agent;
        logReportIntervalMs = builder.logReportIntervalMs;
        autoDeviceStatEvent = builder.autoDeviceStatEvent;
        autoAppListStatEvent = builder.autoAppListStatEvent;
        autoWifiStatEvent = builder.autoWifiStatEvent;
        apiSuccessSampleRatio = builder.apiSuccessSampleRatio;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public Context context() {
        return context;
    }

    public boolean enableQrDebugLogger() {
        return enableQrDebugLogger;
    }

    public boolean showPageInfoView() {
        return showPageInfoView;
    }

    public boolean encryptLog() {
        return encryptLog;
    }

    /** The device id the supplier gives now; "" without a supplier. */
    public String deviceId() {
        // A missing supplier and a supplier that returns null both give "", so callers never get
        // null.
        String id = deviceId == null ? null : deviceId.get();
        return id == null ? "" : id;
    }

    public boolean autoLaunchEvent() {
        return autoLaunchEvent;
    }

    public int platform() {
        return platform;
    }

    public List<String> hosts() {
        return hosts;
    }

    public KanasAgent agent() {
        return agent;
    }

    public long logReportIntervalMs() {
        return logReportIntervalMs;
    }

    public boolean autoDeviceStatEvent() {
        return autoDeviceStatEvent;
    }

    public boolean autoAppListStatEvent() {
        return autoAppListStatEvent;
    }

    public boolean autoWifiStatEvent() {
        return autoWifiStatEvent;
    }

    /** The share of successful API calls whose cost is logged. */
    public float apiSuccessSampleRatio() {
        return apiSuccessSampleRatio;
    }

    public static final class Builder {
        private final Context context;
        private boolean enableQrDebugLogger;
        private boolean showPageInfoView;
        private boolean encryptLog;
        private Supplier<String> deviceId;
        /**
         * The automatic launch, device, app list and wifi events are all on unless turned off.
         */
        private boolean autoLaunchEvent = true;
        /**
         * platform is left at 0 unless set.
         */
        private int platform;
        private List<String> hosts = new ArrayList<>();
        private KanasAgent agent;
        /**
         * 10000 ms, which is 10 seconds between uploads by default.
         */
        private long logReportIntervalMs = 10000;
        private boolean autoDeviceStatEvent = true;
        private boolean autoAppListStatEvent = true;
        private boolean autoWifiStatEvent = true;
        /**
         * The default of 0.01 logs about one successful call in every 100.
         */
        private float apiSuccessSampleRatio = 0.01f;

        Builder(Context context) {
            this.context = context;
        }

        public Builder enableQrDebugLogger(boolean enable) {
            this.enableQrDebugLogger = enable;
            return this;
        }

        public Builder showPageInfoView(Boolean show) {
            // A null Boolean counts as false.
            this.showPageInfoView = show != null && show;
            return this;
        }

        public Builder encryptLog(boolean encryptLog) {
            this.encryptLog = encryptLog;
            return this;
        }

        public Builder deviceId(Supplier<String> deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder autoLaunchEvent(boolean autoLaunchEvent) {
            this.autoLaunchEvent = autoLaunchEvent;
            return this;
        }

        public Builder platform(int platform) {
            this.platform = platform;
            return this;
        }

        public Builder hosts(List<String> hosts) {
            // Null becomes an empty list, which build then rejects. A non-null list is kept by
            // reference until build copies it.
            this.hosts = hosts == null ? new ArrayList<String>() : hosts;
            return this;
        }

        public Builder agent(KanasAgent agent) {
            this.agent = agent;
            return this;
        }

        public Builder logReportIntervalMs(long intervalMs) {
            this.logReportIntervalMs = intervalMs;
            return this;
        }

        public Builder autoDeviceStatEvent(boolean enable) {
            this.autoDeviceStatEvent = enable;
            return this;
        }

        public Builder autoAppListStatEvent(boolean enable) {
            this.autoAppListStatEvent = enable;
            return this;
        }

        public Builder autoWifiStatEvent(boolean enable) {
            this.autoWifiStatEvent = enable;
            return this;
        }

        /**
         * Only context and hosts are checked. agent and the deviceId supplier may be left null.
         */
        public KanasConfig build() {
            if (context == null) {
                throw new NullPointerException("Null context");
            }
            if (hosts.isEmpty()) {
                throw new IllegalArgumentException("at least one log host is needed");
            }
            return new KanasConfig(this);
        }
    }
}
