/*
 * Plain mutable holder of one bound account's channel and nickname; unlike the answer beans it has
 * setters, so code can build or change it as well as parse it.
 */
package com.kwai.common.mock.user.bean;

/**
 * One account bound to the player: its channel ("ks", "wechat", "qq", "passport") and the
 * nickname it shows.
 */
public class PlatformAccountBean {

    private String channel;
    private String nickname;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
