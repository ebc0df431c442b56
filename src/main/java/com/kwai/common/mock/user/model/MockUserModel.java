/*
 * Shared holder of the mock channel's logged-in player and of the gateway calls about them.
 * requestUserInfo subscribes by itself and caches the User only when the answer succeeds, then
 * always passes the answer, success or not, to the callback. getUserInfo returns that cache until
 * clearUserInfo empties it. requestUserStatus instead returns an unsubscribed describer and caches
 * nothing.
 */
package com.kwai.common.mock.user.model;

import android.util.Log;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.mock.user.bean.UserStatusBean;
import com.kwai.common.mock.user.request.UserInfoRequest;
import com.kwai.common.mock.user.request.UserStatusRequest;
import com.kwai.common.user.User;

/**
 * The mock channel's user data: the logged-in player's profile (kept after a successful query)
 * and their status (anti-addiction).
 */
public class MockUserModel {

    private static final MockUserModel INSTANCE = new MockUserModel();

    /**
     * volatile, so a write from the response callback is seen by any thread that calls
     * getUserInfo.
     */
    private volatile User mUser;

    private MockUserModel() {
    }

    public static MockUserModel getInstance() {
        return INSTANCE;
    }

    public interface UserInfoCallback {
        void handleUserInfo(User user);

        void exception(String errorMsg);
    }

    /**
     * The player's status for this app; type names the query (e.g. "QUERY"), gid goes as a cookie.
     */
    public KwaiHttp.KwaiHttpDescriber<UserStatusBean> requestUserStatus(String type, String gid) {
        return KwaiHttp.ins().create(UserStatusRequest.class)
                .requestUserStatus(CommonConfig.getInstance().getAppId(), type, gid);
    }

    public void requestUserInfo(String gameId, String gameToken, final UserInfoCallback callback) {
        KwaiHttp.ins().create(UserInfoRequest.class)
                .requestUserInfo(CommonConfig.getInstance().getAppId(), gameId, gameToken)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<User>() {
                    @Override
                    public void onResponse(User user) {
                        // A null or failed answer keeps the previous user, so an old profile stays
                        // until clearUserInfo runs.
                        if (user != null && user.isSuccess()) {
                            mUser = user;
                        }
                        // callback may be null; the answer is still cached.
                        if (callback != null) {
                            callback.handleUserInfo(user);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // The exception is passed on as its stack trace string; the cache is not
                        // touched.
                        if (callback != null) {
                            callback.exception(Log.getStackTraceString(e));
                        }
                    }
                });
    }

    public User getUserInfo() {
        return mUser;
    }

    public void clearUserInfo() {
        mUser = null;
    }
}
