/*
 * Callback that maps a scene string to an Info holding a slot id, a channel and an ad type; Info
 * is a plain mutable holder whose public fields and setters write the same values.
 */
package com.kwai.allin.ad;

public interface SceneListener {

    class Info {
        public String slotId;
        public String channel;
        public int adType;
        public Info() {}

        public int getAdType() {
            return adType;
        }

        public String getChannel() {
            return channel;
        }

        public String getSlotId() {
            return slotId;
        }

        public void setAdType(int adType) {
            this.adType = adType;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setSlotId(String slotId) {
            this.slotId = slotId;
        }
    }

    Info getInfo(String scene);
}
