/*
 * Immutable set of fields attached to every event: sdkName, subBiz, encryption, realtime sending,
 * sampleRatio, h5ExtraAttr and container. The Builder starts from defaults, and its string setters
 * turn null into "", so the string getters never return null. build copies the builder's values
 * into the final fields, and toBuilder rebuilds a Builder from those values so a changed copy can
 * be made.
 */
package com.kwai.kanas.interfaces;

/**
 * Fields every log event carries: which SDK and sub-business it comes from, whether it is
 * encrypted or sent at once, the share of events kept, and the page container.
 */
public final class CommonParams {
    private final String sdkName;
    private final String subBiz;
    private final boolean needEncrypt;
    private final boolean realtime;
    private final float sampleRatio;
    private final String h5ExtraAttr;
    private final String container;

    /**
     * The values are copied out at build time, so changing the Builder afterwards does not affect
     * an instance that has already been built.
     */
    private CommonParams(Builder builder) {
        sdkName = builder.sdkName;
        subBiz = builder.subBiz;
        needEncrypt = builder.needEncrypt;
        realtime = builder.realtime;
        sampleRatio = builder.sampleRatio;
        h5ExtraAttr = builder.h5ExtraAttr;
        container = builder.container;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** A builder holding this object's values. */
    public Builder toBuilder() {
        // Every value goes back through the setters. Since the strings are already non-null, the
        // copy matches this object exactly.
        return new Builder().sdkName(sdkName).subBiz(subBiz).needEncrypt(needEncrypt).realtime(realtime)
                .sampleRatio(sampleRatio).h5ExtraAttr(h5ExtraAttr).container(container);
    }

    public String sdkName() {
        return sdkName;
    }

    public String subBiz() {
        return subBiz;
    }

    public boolean needEncrypt() {
        return needEncrypt;
    }

    public boolean realtime() {
        return realtime;
    }

    public float sampleRatio() {
        return sampleRatio;
    }

    public String h5ExtraAttr() {
        return h5ExtraAttr;
    }

    public String container() {
        return container;
    }

    /** Defaults: empty names, not encrypted, not realtime, every event kept, NATIVE container. */
    public static final class Builder {
        private String sdkName = "";
        private String subBiz = "";
        private boolean needEncrypt;
        private boolean realtime;
        /**
         * A ratio of 1.0 keeps every event. The setter does no range check, so any float passes
         * through unchanged.
         */
        private float sampleRatio = 1.0f;
        private String h5ExtraAttr = "";
        private String container = "NATIVE";

        public Builder sdkName(String sdkName) {
            // Null becomes "". The same rule holds for subBiz and h5ExtraAttr.
            this.sdkName = sdkName == null ? "" : sdkName;
            return this;
        }

        public Builder subBiz(String subBiz) {
            this.subBiz = subBiz == null ? "" : subBiz;
            return this;
        }

        public Builder needEncrypt(boolean needEncrypt) {
            this.needEncrypt = needEncrypt;
            return this;
        }

        public Builder realtime(boolean realtime) {
            this.realtime = realtime;
            return this;
        }

        public Builder sampleRatio(float sampleRatio) {
            this.sampleRatio = sampleRatio;
            return this;
        }

        public Builder h5ExtraAttr(String h5ExtraAttr) {
            this.h5ExtraAttr = h5ExtraAttr == null ? "" : h5ExtraAttr;
            return this;
        }

        public Builder container(String container) {
            // Null becomes "" here, not the "NATIVE" default, so passing null clears the container
            // rather than restoring the default.
            this.container = container == null ? "" : container;
            return this;
        }

        public CommonParams build() {
            // No validation happens at build time; every field already holds a usable value.
            return new CommonParams(this);
        }
    }
}
