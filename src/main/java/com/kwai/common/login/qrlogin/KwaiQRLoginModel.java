/*
 * The singleton sends one QR login request through KwaiHttp and subscribes a QRLoginSubscriber to
 * it. The subscriber turns either outcome, a reply or a failure, into a single onResponse call. A
 * null listener makes the request still go out but its answer be dropped.
 */
package com.kwai.common.login.qrlogin;

import com.kwai.common.internal.net.KwaiHttp;

/**
 * Logs in the device showing a QR code with the account logged in here.
 */
public class KwaiQRLoginModel {

    /** The answer: code 1 for success, else the server's code (or -1 on a network failure). */
    public interface QRLoginListener {
        void onResponse(int code, String msg);
    }

    private KwaiQRLoginModel() {
    }

    /**
     * The holder is loaded on the first getInstance call. The JVM's class initialization then
     * creates INSTANCE once, with no explicit locking.
     */
    private static class Holder {
        private static final KwaiQRLoginModel INSTANCE = new KwaiQRLoginModel();
    }

    public static KwaiQRLoginModel getInstance() {
        return Holder.INSTANCE;
    }

    public void qrLogin(String appId, String qrToken, String gameId, String gameToken,
                        final QRLoginListener listener) {
        KwaiHttp.ins().create(QRLoginRequest.class).qrLogin(appId, qrToken, gameId, gameToken)
                .subscribe(new QRLoginSubscriber(listener));
    }

    /** A named class: KwaiHttp reads the reply type from the subscriber's generic interface. */
    private static class QRLoginSubscriber implements KwaiHttp.KwaiHttpSubscriber<QRLoginResult> {
        private final QRLoginListener listener;

        QRLoginSubscriber(QRLoginListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResponse(QRLoginResult result) {
            if (listener != null) {
                // A null reply reads as a failure: code -1 and an empty message.
                listener.onResponse(result == null ? -1 : result.getResult(),
                        result == null ? "" : result.getError_msg());
            }
        }

        @Override
        public void onFailure(Exception e) {
            if (listener != null) {
                // String.valueOf turns a null exception message into the text "null". A null
                // exception gives an empty message.
                listener.onResponse(-1, e == null ? "" : String.valueOf(e.getMessage()));
            }
        }
    }
}
