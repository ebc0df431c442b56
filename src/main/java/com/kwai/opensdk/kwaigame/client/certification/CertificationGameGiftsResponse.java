/*
 * Plain data holder for a parsed certification gift-pack answer: a result flag and a list of
 * offered activities, each with an icon, id and name. Everything is filled through setters and
 * read through getters, with no checks or defaults.
 */
package com.kwai.opensdk.kwaigame.client.certification;

import java.util.List;

/**
 * The gift-pack activities offered for real-name certification; result 1 when the answer parsed.
 */
public class CertificationGameGiftsResponse {
    private int result;
    /**
     * Stays null until set, so readers must allow for a missing list as well as an empty one.
     */
    private List<CertActivityConfigBean> certActivityConfig;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public List<CertActivityConfigBean> getCertActivityConfig() {
        return certActivityConfig;
    }

    public void setCertActivityConfig(List<CertActivityConfigBean> certActivityConfig) {
        this.certActivityConfig = certActivityConfig;
    }

    /**
     * One offered gift-pack activity; its three string fields stay null until set.
     */
    public static class CertActivityConfigBean {
        private String icon;
        private String id;
        private String name;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
