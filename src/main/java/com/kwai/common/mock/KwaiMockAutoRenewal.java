/*
 * Runs auto-renewal for the mock plugin set by sending an agreement-apply request built from the
 * RenewalModel and, on success, opening the returned agreement info as a URI in an external
 * viewer. Supported signing providers come either from a fixed list or from an asynchronous
 * agreement-config request whose config goes to the caller's listener. renewalWithUI does nothing.
 * Network failures in both requests are ignored, so callers get no callback on error.
 */
package com.kwai.common.mock;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.mock.pay.MockPayModel;
import com.kwai.common.mock.pay.bean.PayAgreementApplyBean;
import com.kwai.common.mock.pay.bean.PayAgreementConfigBean;
import com.kwai.common.pay.AllInPaySupportProviderListener;
import com.kwai.common.plugins.interfaces.IAutoRenewal;
import com.kwai.common.renewal.RenewalModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动续费相关Mock
 */
public class KwaiMockAutoRenewal implements IAutoRenewal {
    @Override
    public void renewalWithUI(Activity mActivity, RenewalModel renewalModel) {
    }

    /**
     * 续费
     *
     * @param mActivity
     * @param model
     */
    @Override
    public void renewal(final Activity mActivity, final RenewalModel model) {
        // All fifteen model values are passed as read, in the order of requestPayAgreementApply's
        // parameters, with no validation; swapping two of them would send wrong fields to the
        // server.
        MockPayModel.getInstance().requestPayAgreementApply(model.getChannel(), model.getProvider(),
                model.getProductId(), model.getProductName(), model.getDays(), model.getPrice(), model.getFirstPrice(),
                model.getRoleId(), model.getRoleName(), model.getServerId(), model.getServerName(), model.getUserIp(),
                model.getNotifyUrl(), model.getExtension(), model.getSign())
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<PayAgreementApplyBean>() {

                    @Override
                    public void onResponse(PayAgreementApplyBean respEntity) {
                        if (respEntity.isSuccess()) {
                            try {
                                // The agreement info is treated as a URI string, and ACTION_VIEW
                                // lets the system choose a handler for it.
                                Uri uri = Uri.parse(respEntity.getAgreementInfo());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mActivity.startActivity(intent);
                            } catch (Exception e) {
                                // Any exception, such as having no app that can handle the URI, is
                                // logged and swallowed, so the caller sees no result.
                                Flog.e("KwaiMockAutoRenewal", Log.getStackTraceString(e));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
    }

    /**
     * 获取支持的签约的网关渠道
     *
     * @return
     */
    @Override
    public List<Integer> getSupportProvider() {
        // This overload answers without the network; a new list is built on each call, so callers
        // may change it without affecting later calls.
        List<Integer> mProviderList = new ArrayList<Integer>();
        mProviderList.add(1);
        mProviderList.add(2);
        return mProviderList;
    }

    @Override
    public void getSupportProvider(final AllInPaySupportProviderListener listener) {
        MockPayModel.getInstance().requestAgreement().subscribe(new KwaiHttp.KwaiHttpSubscriber<PayAgreementConfigBean>() {

            @Override
            public void onResponse(PayAgreementConfigBean respEntity) {
                if (respEntity.isSuccess()) {
                    // The listener is reached only on a successful response; an unsuccessful
                    // response or a failure never calls it.
                    if (null != listener) {
                        listener.onHandlePaySupportProviders(respEntity.getConfig());
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }
}
