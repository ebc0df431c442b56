/*
 * Holds the fields of a game login reply: identity and token strings, a new-user flag, a result
 * code with an error message, and optional certification and addiction sections. isSuccess treats
 * only a result of 1 as success, and getErrorMsg turns a null or empty message into an empty
 * string, so callers can show it without a null check. The passport section starts as an empty
 * object, while the certification and addiction sections stay null until they are set.
 */
package com.kwai.common.mock.login.bean;

import android.text.TextUtils;

/**
 * A plain mutable holder; every getter returns the stored value unchanged except getErrorMsg.
 */
public class GameLoginBean {
    private int uid;
    private String game_token;
    private String open_id;
    private String ks_openid;
    private String token_sign;
    private String refresh_token;
    private String game_id;
    private boolean new_user;
    /**
     * Reply status code; the default of 0, like any value other than 1, makes isSuccess return
     * false.
     */
    private int result;
    private String error_msg;

    /**
     * Both of these sections stay null until a setter stores one, so readers must check before
     * use.
     */
    private CertificationBean certification;
    private AddictionBean addiction;
    /**
     * Created eagerly, so getPassportInfoBean returns a non-null object unless setPassportInfoBean
     * was given null.
     */
    private PassportInfoBean passportInfoBean = new PassportInfoBean();

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getGame_token() {
        return game_token;
    }

    public void setGame_token(String game_token) {
        this.game_token = game_token;
    }

    public String getOpen_id() {
        return open_id;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    public String getKs_openid() {
        return ks_openid;
    }

    public void setKs_openid(String ks_openid) {
        this.ks_openid = ks_openid;
    }

    public String getToken_sign() {
        return token_sign;
    }

    public void setToken_sign(String token_sign) {
        this.token_sign = token_sign;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public boolean isNew_user() {
        return new_user;
    }

    public void setNew_user(boolean new_user) {
        this.new_user = new_user;
    }

    public int getResult() {
        return result;
    }

    /**
     * Only the exact value 1 passes; for example, result 0 and result 2 both return false.
     */
    public boolean isSuccess() {
        return result == 1;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Null and empty stored messages both come back as an empty string, and any other text is
     * returned unchanged.
     */
    public String getErrorMsg() {
        if (TextUtils.isEmpty(error_msg)) {
            return "";
        }
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public CertificationBean getCertification() {
        return certification;
    }

    public void setCertification(CertificationBean certification) {
        this.certification = certification;
    }

    public AddictionBean getAddiction() {
        return addiction;
    }

    public void setAddiction(AddictionBean addiction) {
        this.addiction = addiction;
    }

    public PassportInfoBean getPassportInfoBean() {
        return passportInfoBean;
    }

    public void setPassportInfoBean(PassportInfoBean passportInfoBean) {
        this.passportInfoBean = passportInfoBean;
    }

    /**
     * Certification section: the three flags and the message are stored as given, and this class
     * applies no rules to them.
     */
    public static class CertificationBean {
        private boolean certificate;
        private boolean canClose;
        private boolean remind;
        private String message;

        public boolean isCertificate() {
            return certificate;
        }

        public void setCertificate(boolean certificate) {
            this.certificate = certificate;
        }

        public boolean isCanClose() {
            return canClose;
        }

        public void setCanClose(boolean canClose) {
            this.canClose = canClose;
        }

        public boolean isRemind() {
            return remind;
        }

        public void setRemind(boolean remind) {
            this.remind = remind;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * Addiction section: status, message, remaining game time, an interval held as a long, flags
     * and a nested remind way, all stored without units or range checks here.
     */
    public static class AddictionBean {
        private int status;
        private String message;
        private int gameTimeLeft;
        private long interval;
        private boolean canClose;
        private int remind_status;
        private boolean anonymous;
        private RemindWayBean remind_way;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public int getGameTimeLeft() {
            return gameTimeLeft;
        }

        public void setGameTimeLeft(int gameTimeLeft) {
            this.gameTimeLeft = gameTimeLeft;
        }

        public long getInterval() {
            return interval;
        }

        public void setInterval(long interval) {
            this.interval = interval;
        }

        public boolean isCanClose() {
            return canClose;
        }

        public void setCanClose(boolean canClose) {
            this.canClose = canClose;
        }

        public int getRemind_status() {
            return remind_status;
        }

        public void setRemind_status(int remind_status) {
            this.remind_status = remind_status;
        }

        public boolean isAnonymous() {
            return anonymous;
        }

        public void setAnonymous(boolean anonymous) {
            this.anonymous = anonymous;
        }

        public RemindWayBean getRemind_way() {
            return remind_way;
        }

        public void setRemind_way(RemindWayBean remind_way) {
            this.remind_way = remind_way;
        }

        /**
         * Wraps the single integer type of the remind way.
         */
        public static class RemindWayBean {
            private int type;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }
        }
    }
}
