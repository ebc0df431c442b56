/*
 * One listener receives every account event, so an implementation tells login from account switch
 * by which method fires. Bind and unbind results each arrive with a code and a BindResult.
 */
package com.kwai.common.user;

import com.kwai.common.user.account.AccountModel;
import com.kwai.common.user.account.BindResult;

/**
 * The game's account listener: login, account switch, logout and bind results.
 */
public interface AllInUserListener {

    void onSuccess(AccountModel accountModel);

    void onSwitchAccount(AccountModel accountModel);

    void onError(int code, String msg);

    void onLogout();

    void onBindResult(int code, BindResult bindResult);

    void onUnBindResult(int code, BindResult bindResult);
}
