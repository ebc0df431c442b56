/*
 * Plugin contract for signing auto-renewal agreements from a RenewalModel, with or without the
 * plugin's UI. Supported pay providers are reported either as a returned list or through a
 * listener.
 */
package com.kwai.common.plugins.interfaces;

import android.app.Activity;

import com.kwai.common.pay.AllInPaySupportProviderListener;
import com.kwai.common.renewal.RenewalModel;

import java.util.List;

public interface IAutoRenewal {

    void renewalWithUI(Activity activity, RenewalModel renewalModel);

    void renewal(Activity activity, RenewalModel renewalModel);

    List<Integer> getSupportProvider();

    void getSupportProvider(AllInPaySupportProviderListener listener);
}
