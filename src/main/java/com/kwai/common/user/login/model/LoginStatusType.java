/*
 * Two-value enum recording the login flow's state.
 */
package com.kwai.common.user.login.model;

/**
 * Where the login flow stands: nobody logging in, or a login under way (or done).
 */
public enum LoginStatusType {
    NONE_LOGIN,
    LOGINING
}
