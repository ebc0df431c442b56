/*
 * Receives the asynchronous global options response that MultiGame.switchGame requests and stores
 * it on MultiGame only when the response reports success. An unsuccessful response or a request
 * failure sets the stored bean to null, so readers fall back to their defaults.
 */
package com.kwai.opensdk;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.option.GlobalOptionBean;

class GlobalOptionSubscriber implements KwaiHttp.KwaiHttpSubscriber<GlobalOptionBean> {

    GlobalOptionSubscriber(MultiGame outer) {
        this.outer = outer;
    }

    final MultiGame outer;


    @Override
    public void onResponse(GlobalOptionBean optionBean) {
        if (optionBean.isSuccess()) {
            outer.mParasiticGlobalOptionBean = optionBean;
        } else {
            outer.mParasiticGlobalOptionBean = null;
        }
    }

    @Override
    public void onFailure(Exception e) {
        outer.mParasiticGlobalOptionBean = null;
    }
}
