/*
 * Each option is a distinct bit, so options combine with | and are tested with &. For example,
 * WECHAT|QQ is 4|8, which equals 12.
 */
package com.kwai.common.internal.web.model;

/**
 * Share targets of the web view as bit flags; a config's share value is the OR of the wanted
 * options, NONE adds nothing.
 */
public enum AllInWebViewShareOption {
    NONE(0),
    KWAI(1),
    FRIEND(1 << 1),
    WECHAT(1 << 2),
    QQ(1 << 3),
    QZONE(1 << 4),
    WEIBO(1 << 5);

    private final int value;

    AllInWebViewShareOption(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
