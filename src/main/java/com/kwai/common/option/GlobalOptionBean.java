/*
 * Holds global option settings from a server reply. It has a result code checked by isSuccess, a
 * set of boolean switches, a few int, double and string settings, and per-operator credentials
 * grouped under CommunicationOperatorBean. Gson's @SerializedName maps the JSON keys "1", "2" and
 * "3" onto three typed operator fields; every other field relies on its field name matching the
 * key. No accessor validates or converts a value, so a key absent from the reply leaves its field
 * at the Java default (false, 0, 0.0 or null).
 */
package com.kwai.common.option;

import com.google.gson.annotations.SerializedName;

public class GlobalOptionBean {

    private boolean abtest_enable;
    /**
     * Stored as received and 0.0 when absent; nothing here checks its range.
     */
    private double ad_show_pay_rate;
    private boolean anti_addiction_custom_ui;
    private boolean anti_addiction;
    /**
     * An int rather than a boolean, unlike most switches here, so callers compare values. It is 0
     * when absent.
     */
    private int apple_login;
    private boolean cert_force;
    private boolean cert_required;
    /**
     * Null when the reply has no communication_operator object. Callers must check it before
     * calling getFirstOperator and the other operator getters.
     */
    private CommunicationOperatorBean communication_operator;
    private String community_provider;
    private boolean create_account_for_visitor;
    private boolean enable_auto_share_back_paste;
    private boolean enable_cert_activity;
    private boolean feedback_enable;
    private boolean hardware_decoding;
    private boolean hio_switch;
    private boolean identifier_collection;
    private int live_mode;
    private boolean privacy_remind;
    private int result;
    /**
     * Null when absent, since no default string is assigned.
     */
    private String share_back_paste_url;
    /**
     * An int switch stored unchanged; it is 0 when absent.
     */
    private int uncer_recharge_switch;

    public double getAd_show_pay_rate() {
        return ad_show_pay_rate;
    }

    public int getApple_login() {
        return apple_login;
    }

    public CommunicationOperatorBean getCommunication_operator() {
        return communication_operator;
    }

    public String getCommunity_provider() {
        return community_provider;
    }

    public int getLive_mode() {
        return live_mode;
    }

    public int getResult() {
        return result;
    }

    public String getShare_back_paste_url() {
        return share_back_paste_url;
    }

    public int getUncer_recharge_switch() {
        return uncer_recharge_switch;
    }

    public boolean isAbtest_enable() {
        return abtest_enable;
    }

    public boolean isAnti_addiction() {
        return anti_addiction;
    }

    public boolean isAnti_addiction_custom_ui() {
        return anti_addiction_custom_ui;
    }

    public boolean isCert_force() {
        return cert_force;
    }

    public boolean isCert_required() {
        return cert_required;
    }

    public boolean isCreate_account_for_visitor() {
        return create_account_for_visitor;
    }

    public boolean isEnable_auto_share_back_paste() {
        return enable_auto_share_back_paste;
    }

    public boolean isEnable_cert_activity() {
        return enable_cert_activity;
    }

    public boolean isFeedback_enable() {
        return feedback_enable;
    }

    public boolean isHardware_decoding() {
        return hardware_decoding;
    }

    public boolean isHio_switch() {
        return hio_switch;
    }

    public boolean isIdentifier_collection() {
        return identifier_collection;
    }

    public boolean isPrivacy_remind() {
        return privacy_remind;
    }

    /**
     * Only a result of exactly 1 is success. A missing result leaves 0 and gives false.
     */
    public boolean isSuccess() {
        return result == 1;//1 成功
    }

    public void setAbtest_enable(boolean abtest_enable) {
        this.abtest_enable = abtest_enable;
    }

    public void setAd_show_pay_rate(double ad_show_pay_rate) {
        this.ad_show_pay_rate = ad_show_pay_rate;
    }

    public void setAnti_addiction(boolean anti_addiction) {
        this.anti_addiction = anti_addiction;
    }

    public void setAnti_addiction_custom_ui(boolean anti_addiction_custom_ui) {
        this.anti_addiction_custom_ui = anti_addiction_custom_ui;
    }

    public void setApple_login(int apple_login) {
        this.apple_login = apple_login;
    }

    public void setCert_force(boolean cert_force) {
        this.cert_force = cert_force;
    }

    public void setCert_required(boolean cert_required) {
        this.cert_required = cert_required;
    }

    public void setCommunication_operator(CommunicationOperatorBean communication_operator) {
        this.communication_operator = communication_operator;
    }

    public void setCommunity_provider(String community_provider) {
        this.community_provider = community_provider;
    }

    public void setCreate_account_for_visitor(boolean create_account_for_visitor) {
        this.create_account_for_visitor = create_account_for_visitor;
    }

    public void setEnable_auto_share_back_paste(boolean enable_auto_share_back_paste) {
        this.enable_auto_share_back_paste = enable_auto_share_back_paste;
    }

    public void setEnable_cert_activity(boolean enable_cert_activity) {
        this.enable_cert_activity = enable_cert_activity;
    }

    public void setFeedback_enable(boolean feedback_enable) {
        this.feedback_enable = feedback_enable;
    }

    public void setHardware_decoding(boolean hardware_decoding) {
        this.hardware_decoding = hardware_decoding;
    }

    public void setHio_switch(boolean hio_switch) {
        this.hio_switch = hio_switch;
    }

    public void setIdentifier_collection(boolean identifier_collection) {
        this.identifier_collection = identifier_collection;
    }

    public void setLive_mode(int live_mode) {
        this.live_mode = live_mode;
    }

    public void setPrivacy_remind(boolean privacy_remind) {
        this.privacy_remind = privacy_remind;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setShare_back_paste_url(String share_back_paste_url) {
        this.share_back_paste_url = share_back_paste_url;
    }

    public void setUncer_recharge_switch(int uncer_recharge_switch) {
        this.uncer_recharge_switch = uncer_recharge_switch;
    }

    /**
     * Reads a JSON object whose keys are "1", "2" and "3", each mapped to its own class. Gson
     * skips keys it has no field for, so a "4" entry is dropped. A missing key leaves that field
     * null.
     */
    public static class CommunicationOperatorBean {
        @SerializedName("1")
        private FirstOperatorBean firstOperator;
        @SerializedName("2")
        private SecondOperatorBean secondOperator;
        @SerializedName("3")
        private ThirdOperatorBean thirdOperator;

        public FirstOperatorBean getFirstOperator() {
            return firstOperator;
        }

        public SecondOperatorBean getSecondOperator() {
            return secondOperator;
        }

        public ThirdOperatorBean getThirdOperator() {
            return thirdOperator;
        }

        public void setFirstOperator(FirstOperatorBean firstOperator) {
            this.firstOperator = firstOperator;
        }

        public void setSecondOperator(SecondOperatorBean secondOperator) {
            this.secondOperator = secondOperator;
        }

        public void setThirdOperator(ThirdOperatorBean thirdOperator) {
            this.thirdOperator = thirdOperator;
        }

        /**
         * ThirdOperatorBean, SecondOperatorBean and FirstOperatorBean have identical fields but
         * are distinct types. Values move between them only by copying each field.
         */
        public static class ThirdOperatorBean {

            /**
             * Each of the three strings is null when its key is missing from the operator entry.
             */
            private String app_id;
            private String app_key;
            private String passport_app_id;

            public String getApp_id() {
                return app_id;
            }

            public String getApp_key() {
                return app_key;
            }

            public String getPassport_app_id() {
                return passport_app_id;
            }

            public void setApp_id(String app_id) {
                this.app_id = app_id;
            }

            public void setApp_key(String app_key) {
                this.app_key = app_key;
            }

            public void setPassport_app_id(String passport_app_id) {
                this.passport_app_id = passport_app_id;
            }
        }

        public static class SecondOperatorBean {

            private String app_id;
            private String app_key;
            private String passport_app_id;

            public String getApp_id() {
                return app_id;
            }

            public String getApp_key() {
                return app_key;
            }

            public String getPassport_app_id() {
                return passport_app_id;
            }

            public void setApp_id(String app_id) {
                this.app_id = app_id;
            }

            public void setApp_key(String app_key) {
                this.app_key = app_key;
            }

            public void setPassport_app_id(String passport_app_id) {
                this.passport_app_id = passport_app_id;
            }
        }

        public static class FirstOperatorBean {

            private String app_id;
            private String app_key;
            private String passport_app_id;

            public String getApp_id() {
                return app_id;
            }

            public String getApp_key() {
                return app_key;
            }

            public String getPassport_app_id() {
                return passport_app_id;
            }

            public void setApp_id(String app_id) {
                this.app_id = app_id;
            }

            public void setApp_key(String app_key) {
                this.app_key = app_key;
            }

            public void setPassport_app_id(String passport_app_id) {
                this.passport_app_id = passport_app_id;
            }
        }
    }
}
