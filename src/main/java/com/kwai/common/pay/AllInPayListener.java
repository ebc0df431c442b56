/*
 * Payment outcome callback: finish with the result, or onError with a code.
 */
package com.kwai.common.pay;

import com.kwai.common.pay.model.PayResultModel;

public interface AllInPayListener {

    void finish(PayResultModel payResultModel);

    void onError(int code, String msg);
}
