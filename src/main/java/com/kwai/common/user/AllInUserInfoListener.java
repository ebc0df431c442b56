/*
 * Callback of a user-info query, answered with one User object.
 */
package com.kwai.common.user;

public interface AllInUserInfoListener {

    /**
     * An empty User (isSuccess false) when nobody is logged in or the query failed.
     */
    void onResult(User user);
}
