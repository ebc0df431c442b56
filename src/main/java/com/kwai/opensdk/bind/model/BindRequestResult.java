/*
 * Holds the outcome of a bind request: a result code, an error message, optional certification
 * details and the list of accounts now bound. Callers check isSuccess before reading the other
 * fields, which stay null when unset.
 */
package com.kwai.opensdk.bind.model;

import com.kwai.common.mock.user.bean.PlatformAccountBean;

import java.util.List;

public class BindRequestResult {
    private int result;
    private String error_msg;

    private CertificationBean certification;
    /**
     * Null until set; isSuccess does not depend on it, so a successful result may still carry no
     * account list.
     */
    private List<PlatformAccountBean> platform_account;

    public CertificationBean getCertification() {
        return certification;
    }

    public String getError_msg() {
        return error_msg;
    }

    public List<PlatformAccountBean> getPlatform_account() {
        return platform_account;
    }

    public int getResult() {
        return result;
    }

    /**
     * Only the code 1 counts as success; any other value, including the default 0 when the field
     * was never set, is a failure.
     */
    public boolean isSuccess() {
        return result == 1;
    }

    public void setCertification(CertificationBean certification) {
        this.certification = certification;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setPlatform_account(List<PlatformAccountBean> platform_account) {
        this.platform_account = platform_account;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Certification details: whether certification is done, whether the prompt may be closed, and
     * a message to show; both flags default to false.
     */
    public static class CertificationBean {
        private boolean canClose;
        private boolean certificate;
        private String message;

        public String getMessage() {
            return message;
        }

        public boolean isCanClose() {
            return canClose;
        }

        public boolean isCertificate() {
            return certificate;
        }

        public void setCanClose(boolean canClose) {
            this.canClose = canClose;
        }

        public void setCertificate(boolean certificate) {
            this.certificate = certificate;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
