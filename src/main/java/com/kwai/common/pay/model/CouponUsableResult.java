/*
 * Usable coupon list answer. Unlike the other beans, code rather than result tells whether any
 * coupons exist. getCoupons returns the parsed list itself, so selection flags set on its beans
 * are seen by everyone who holds the list.
 */
package com.kwai.common.pay.model;

import java.util.List;

/**
 * The coupons the player may use on a product. code 1 means there are some to offer.
 */
public class CouponUsableResult {

    private int code;
    private List<CouponsBean> coupons;

    public int getCode() {
        return code;
    }

    public List<CouponsBean> getCoupons() {
        return coupons;
    }

    /**
     * One coupon; value is in fen, yuanValue the same amount shown in yuan. useCoupon is the
     * player's choice (a fresh bean means "use it"), select marks the row picked in the list.
     */
    public static class CouponsBean {
        private String id;
        private String title;
        private String tag;
        private String use_condition;
        private long effective_time;
        private long noneffective_time;
        /**
         * value and yuanValue are separate fields, and nothing here keeps them in step.
         */
        private int value;
        private String yuanValue;
        /**
         * Starts true because the implicit no-arg constructor runs this initializer, so the
         * response does not need to carry it.
         */
        private boolean useCoupon = true;
        /**
         * Starts false; setSelect changes only this bean, so clearing the previously picked row is
         * up to the caller.
         */
        private boolean select;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getTag() {
            return tag;
        }

        public String getUse_condition() {
            return use_condition;
        }

        public long getEffective_time() {
            return effective_time;
        }

        public long getNoneffective_time() {
            return noneffective_time;
        }

        public int getValue() {
            return value;
        }

        public String getYuanValue() {
            return yuanValue;
        }

        public boolean isUseCoupon() {
            return useCoupon;
        }

        public void setUseCoupon(boolean useCoupon) {
            this.useCoupon = useCoupon;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
