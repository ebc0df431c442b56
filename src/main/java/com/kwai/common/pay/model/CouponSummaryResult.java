/*
 * Coupon summary answer; getResult returns the raw code, so callers compare it with 1 themselves,
 * and amount is in fen.
 */
package com.kwai.common.pay.model;

/**
 * How many unused coupons the player has and their total value in fen; result 1 is success.
 */
public class CouponSummaryResult {

    private int result;
    private int count;
    private int amount;

    public int getResult() {
        return result;
    }

    public int getCount() {
        return count;
    }

    public int getAmount() {
        return amount;
    }
}
