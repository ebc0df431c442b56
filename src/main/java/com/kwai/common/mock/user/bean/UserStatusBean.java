/*
 * Holds a user-status reply as plain fields: a result code read through isSuccess, an interval,
 * and an actions tree. The tree nests downward from UserStatusBean to ActionsBean to AddictionBean
 * to RemindWayBean, with ActionsBean also holding a RemindWayBeanX and an UploadLogBean. Every
 * nested class is static, so each can be built on its own without an outer instance. The accessors
 * do not check or convert anything. Some fields start non-null (actions, the addiction message and
 * the addiction remind way), but any setter can still store null.
 */
package com.kwai.common.mock.user.bean;

import com.kwai.common.antiaddict.CertificationInfo;

public class UserStatusBean {

    /**
     * Starts as an empty ActionsBean, so getActions returns non-null until setActions is passed
     * null.
     */
    private ActionsBean actions = new ActionsBean();

    public ActionsBean getActions() {
        return actions;
    }

    public int getInterval() {
        return interval;
    }

    public int getResult() {
        return result;
    }


    /**
     * Only a result of exactly 1 counts as success, so the default 0 of an unset result gives
     * false.
     */
    public boolean isSuccess() {
        return result == 1;//1 成功
    }

    public void setActions(ActionsBean actions) {
        this.actions = actions;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Stays 0 until setInterval is called or a deserializer fills it; its unit is not fixed here.
     */
    private int interval;

    private int result;

    /**
     * ActionsBean has its own anonymous, canClose and remind_way fields, and AddictionBean has
     * fields of the same names. They are separate values: reading one never consults the other, so
     * a caller must pick the level it means.
     */
    public static class ActionsBean {

        private AddictionBean addiction;
        private boolean anonymous;
        private boolean canClose;
        private CertificationInfo certification;
        /**
         * Typed RemindWayBeanX, not AddictionBean.RemindWayBean. Both hold one int type, but an
         * instance of one cannot be assigned to the other.
         */
        private RemindWayBeanX remind_way;
        private UploadLogBean upload_log;

        public AddictionBean getAddiction() {
            return addiction;
        }

        public RemindWayBeanX getRemind_way() {
            return remind_way;
        }

        public UploadLogBean getUpload_log() {
            return upload_log;
        }


        public boolean isAnonymous() {
            return anonymous;
        }

        public boolean isCanClose() {
            return canClose;
        }

        public void setAddiction(AddictionBean addiction) {
            this.addiction = addiction;
        }

        public void setAnonymous(boolean anonymous) {
            this.anonymous = anonymous;
        }

        public void setCanClose(boolean canClose) {
            this.canClose = canClose;
        }

        public void setRemind_way(RemindWayBeanX remind_way) {
            this.remind_way = remind_way;
        }

        public void setUpload_log(UploadLogBean upload_log) {
            this.upload_log = upload_log;
        }

        public static class RemindWayBeanX {

            private int type;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }
        }

        /**
         * Both flags default to false, so an upload entry that was never filled asks for neither
         * kind of upload.
         */
        public static class UploadLogBean {

            private boolean force_upload;
            private boolean need_upload;

            public boolean isForce_upload() {
                return force_upload;
            }

            public boolean isNeed_upload() {
                return need_upload;
            }

            public void setForce_upload(boolean force_upload) {
                this.force_upload = force_upload;
            }

            public void setNeed_upload(boolean need_upload) {
                this.need_upload = need_upload;
            }
        }

        public static class AddictionBean {


            /**
             * Starts as an empty string, so getMessage returns "" rather than null unless
             * setMessage(null) is called.
             */
            private String message = "";
            private int status;
            private boolean canClose;
            private boolean anonymous;
            /**
             * Starts non-null. Even after setRemind_way(null), the getter below still hands back
             * an object.
             */
            private RemindWayBean remind_way = new RemindWayBean();
            private int gameTimeLeft;
            private int remind_status;
            private int reportType;
            private boolean certificated;

            public int getGameTimeLeft() {
                return gameTimeLeft;
            }

            public String getMessage() {
                return message;
            }

            public int getRemind_status() {
                return remind_status;
            }

            /**
             * When the field is null, the getter builds a fresh RemindWayBean with type 0 and does
             * not store it. Each such call returns a new instance, so calling setType on it is
             * lost: getRemind_way().setType(2) followed by getRemind_way().getType() gives 0.
             */
            public RemindWayBean getRemind_way() {
                return remind_way != null ? remind_way : new RemindWayBean();
            }

            public int getReportType() {
                return reportType;
            }

            public int getStatus() {
                return status;
            }

            public boolean isAnonymous() {
                return anonymous;
            }

            public boolean isCanClose() {
                return canClose;
            }

            public boolean isCertificated() {
                return certificated;
            }

            public void setAnonymous(boolean anonymous) {
                this.anonymous = anonymous;
            }

            public void setCanClose(boolean canClose) {
                this.canClose = canClose;
            }

            public void setCertificated(boolean certificated) {
                this.certificated = certificated;
            }

            public void setGameTimeLeft(int gameTimeLeft) {
                this.gameTimeLeft = gameTimeLeft;
            }

            public void setMessage(String message) {
                this.message = message;
            }

            public void setRemind_status(int remind_status) {
                this.remind_status = remind_status;
            }

            public void setRemind_way(RemindWayBean remind_way) {
                this.remind_way = remind_way;
            }

            public void setReportType(int reportType) {
                this.reportType = reportType;
            }

            public void setStatus(int status) {
                this.status = status;
            }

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
}
