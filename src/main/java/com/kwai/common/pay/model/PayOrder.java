/*
 * Public fields with no accessors; mTimestamp is a long, while MockPayModel.requestPrepay takes
 * the timestamp as a String.
 */
package com.kwai.common.pay.model;

/**
 * The order the pay server signed, handed to the pay client as it came.
 */
public class PayOrder {
    public String mBizContent;
    public String mMerchantId;
    public long mTimestamp;
    public String mSign;
    public String mVersion;
    public String mFormat;
    public String mCouponInfo;
}
