/*
 * Callbacks the mock login presenter makes on its screen: let the player choose among the accounts
 * of one phone number, or greet the player once logged in.
 */
package com.kwai.common.mock.login;

import com.kwai.common.mock.login.bean.MobileTokenBean;

import java.util.List;

/**
 * The mock login screen as its presenter drives it.
 */
public interface IKwaiMockLogin {

    /**
     * The phone number belongs to several accounts: let the player pick one.
     */
    void showMultiUserSelect(List<MobileTokenBean.UserInfosBean> userInfosBeanList, String phoneNum, String multiUserToken);

    void showWelcome(String userName);
}
