/*
 * Coupon release answer; it uses code and msg, not the result and error_msg fields the other beans
 * use.
 */
package com.kwai.common.pay.model;

/**
 * Answer to giving back the coupon held by an unpaid order.
 */
public class CouponCancelResult {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
