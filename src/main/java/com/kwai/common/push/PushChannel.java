/*
 * Maps the names used by the push SDK to channel constants, each paired with a numeric channel
 * type.
 */
package com.kwai.common.push;

import android.text.TextUtils;

public enum PushChannel {

    /**
     * UNKNOWN (-1) is the fallback. The type values are not contiguous: 4 and 6 are unused.
     */
    UNKNOWN("unknown", -1),
    GETUI("getui", 0),
    XIAOMI("xiaomi", 1),
    HUAWEI("huawei", 2),
    MEIZU("meizu", 3),
    JPUSH("jiguang", 5),
    XINGE("XG", 7),
    OPPO("oppo", 8),
    ;

    // sdk push 里的名字
    public final String mName;

    // 具体的 push channel 的 type
    public final int mType;

    PushChannel(String mName, int mType) {
        this.mName = mName;
        this.mType = mType;
    }

    /**
     * Matches mName exactly and case-sensitively. "XG" matches but "xg" returns UNKNOWN, as do
     * null and empty input.
     */
    public static PushChannel parsePushChannel(String name) {
        if (TextUtils.isEmpty(name)) {
            return UNKNOWN;
        }

        switch (name) {
            case "getui":
                return GETUI;
            case "xiaomi":
                return XIAOMI;
            case "huawei":
                return HUAWEI;
            case "meizu":
                return MEIZU;
            case "jiguang":
                return JPUSH;
            case "XG":
                return XINGE;
            case "oppo":
                return OPPO;
            default:
                break;
        }

        return UNKNOWN;
    }
}
