/*
 * Namespace class holding the Login enum of login methods and bindable account kinds.
 */
package com.kwai.common.user;

/**
 * Account kinds.
 */
public class UserType {

    /**
     * Ways to log in (and accounts that can be bound).
     */
    public enum Login {
        CHANNEL, PHONE, VISITOR, QQ, WEIXIN, STAND_ALONE, QRCODE, KS
    }
}
