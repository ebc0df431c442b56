/*
 * Lists the screens the router can open. Each entry pairs an Authority, which decides how
 * RouterOperator.navigate opens it, with a path segment and the fully qualified class name of its
 * target. uri() joins the router scheme, the authority value and the path with File.separator.
 */
package com.kwai.common.internal.router;

import java.io.File;

public enum KwaiRouterCatalog {

    VIEW_LOGIN(Authority.VIEW, "login", "com.kwai.opensdk.kwaigame.client.login.KwaiLoginView"),
    VIEW_BIND(Authority.VIEW, "bind", "com.kwai.opensdk.bind.KwaiBindView"),
    VIEW_H5_LOGIN(Authority.VIEW, "H5Login", "com.kwai.common.login.KwaiH5LoginView"),
    ACTIVITY_WEB(Authority.ACTIVITY, "web", "com.kwai.common.internal.web.KwaiWebViewActivity"),
    VIEW_LIVE(Authority.VIEW, "live", "com.kwai.opensdk.kwaigame.client.live.KwaiLiveView"),

    VIEW_ACCOUNT_MANAGER(Authority.VIEW, "account", "com.kwai.opensdk.view.AccountManagerView"),
    VIEW_COUPON_DESK(Authority.VIEW, "coupon", "com.kwai.opensdk.view.coupon.CouponDeskView"),
    /**
     * The three coupon entries share the path "coupon", so their uri() strings are equal and only
     * the target class tells them apart.
     */
    VIEW_COUPON_LIST(Authority.VIEW, "coupon", "com.kwai.opensdk.view.coupon.CouponListView"),
    VIEW_COUPON_TIMELEFT(Authority.VIEW, "coupon", "com.kwai.opensdk.view.coupon.CouponTimeLeftView"),
    VIEW_PHONE_BIND(Authority.VIEW, "phoneBind", "com.kwai.opensdk.view.BlackTagPhoneBindView"),
    VIEW_CERTIFICATION(Authority.VIEW, "certification", "com.kwai.opensdk.kwaigame.client.certification.UserCertificationView"),
    VIEW_CHANGE_PHONE(Authority.VIEW, "changePhone", "com.kwai.opensdk.view.ChangePhoneView"),
    VIEW_SMS_INPUT(Authority.VIEW, "smsInput", "com.kwai.opensdk.view.SMSCodeInputView"),
    VIEW_ANTI(Authority.VIEW, "anti", "com.kwai.opensdk.kwaigame.client.certification.antiaddiction.AntiAddictionView");

    private Authority authority;
    private String path;
    private String target;

    KwaiRouterCatalog(Authority authority, String path, String target) {
        this.authority = authority;
        this.path = path;
        this.target = target;
    }

    public Authority authority() {
        return authority;
    }

    /**
     * Returns the class name as a string, used to look up the screen to show.
     */
    public String target() {
        return target;
    }

    /**
     * For VIEW_LOGIN this gives "All_" + separator + "view" + separator + "login", which is
     * "All_/view/login" when the separator is "/".
     */
    public String uri() {
        return KwaiRouter.SCHEME + File.separator + authority.value + File.separator + path;
    }

    /**
     * Tells navigate whether an entry opens an activity, adds a view, or does nothing (service).
     */
    public enum Authority {
        VIEW("view"),
        SERVICE("service"),
        ACTIVITY("activity");

        private String value;

        Authority(String authority) {
            this.value = authority;
        }

        public String value() {
            return value;
        }
    }
}
