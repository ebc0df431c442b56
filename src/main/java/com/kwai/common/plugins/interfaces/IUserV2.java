/*
 * Declares a second user plugin contract, in which login, bind and token refresh return a boolean.
 * Results come back through listener callbacks, and string constants such as login-v2 or bind_v2
 * sit beside most operations.
 */
package com.kwai.common.plugins.interfaces;

import com.kwai.common.user.AllInExtendListener;
import com.kwai.common.user.AllInUserInfoListener;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.UserType;

public interface IUserV2 extends IPluginInterface {
    /**
     * 登录
     */
    String LOGIN2 = "login-v2";

    boolean isSupportLoginWithoutUi(UserType.Login loginType);

    boolean login(AllInUserListener listener, UserType.Login loginType, boolean withoutUi);

    String BIND = "bind";

    boolean bind();

    String BIND_V2 = "bind_v2";
    /**
     * Overload of the no-argument bind that names the login type to bind, paired with BIND_V2.
     */
    boolean bind(UserType.Login bindLoginType);

    String SWITCH_ACCOUNT = "SWITCH_ACCOUNT";

    void switchLogin(UserType.Login switchLoginType);

    String REFRESH_TOKEN = "REFRESH_TOKEN";

    boolean refreshToken(AllInUserListener listener);


    String GAME_EXTEND = "GAME_EXTEND";

    /**
     * Passes the environment type, method name and parameters as plain strings and returns the
     * outcome through the listener.
     */
    void gameExtend(String envType, String method, String params, AllInExtendListener listener);

    void queryUserInfo(AllInUserInfoListener listener);

    void closeFloat();

    /**
     * 上报消费信息
     */
    void reportGameConsumption(double amount);

    String CLOSE_FLOAT = "close_float";

}
