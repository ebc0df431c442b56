/*
 * Gson-mapped profile of the user-info reply. The snake_case field names match the JSON keys
 * directly, except gameId, which SerializedName maps from game_id. The list fields start empty and
 * their getters never hand out null.
 */
package com.kwai.common.user;

import com.google.gson.annotations.SerializedName;
import com.kwai.common.mock.user.bean.PlatformAccountBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in player's profile as the user-info request returns it. result 1 means the query
 * succeeded; a fresh User is the empty answer.
 */
public class User {

    /**
     * Only the value 1 counts as success; a User made by the default constructor keeps 0, so the
     * empty answer always reports failure.
     */
    private int result;
    @SerializedName("game_id")
    public String gameId;
    private long uid;
    private String user_name;
    private List<String> bind_channel = new ArrayList<String>();
    private List<PlatformAccountBean> platform_account = new ArrayList<PlatformAccountBean>();

    public boolean isSuccess() {
        return result == 1;
    }

    public String getGame_id() {
        return gameId;
    }

    public long getUid() {
        return uid;
    }

    public String getUser_name() {
        return user_name;
    }

    /**
     * The channels bound to the account ("ks", "wechat", "qq", "passport"); never null.
     */
    public List<String> getBind_channel() {
        // The field can still end up null, for example when the JSON carries null for it. The
        // getter then stores a fresh empty list, so later calls return that same list instance.
        if (bind_channel == null) {
            bind_channel = new ArrayList<String>();
        }
        return bind_channel;
    }

    /**
     * Same lazy replacement as getBind_channel, so callers can iterate without a null check.
     */
    public List<PlatformAccountBean> getPlatform_account() {
        if (platform_account == null) {
            platform_account = new ArrayList<PlatformAccountBean>();
        }
        return platform_account;
    }
}
