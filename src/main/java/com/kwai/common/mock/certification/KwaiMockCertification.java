/*
 * checkCertify first looks up the current mock login. Without one it answers at once with a fixed
 * code. Otherwise it queries the server on a background thread. In query mode only failures are
 * reported here. In register mode there are three outcomes: a certified user gets 0 "success", an
 * error is passed through with its code, and an uncertified user gets the form opened on the UI
 * thread. showCertification opens the form through the router and turns its JSON answer into a
 * CertifyResultHandler call. Note that AllInServer hears 0 for success while the server and the
 * form answer 1.
 */
package com.kwai.common.mock.certification;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.kwai.common.AllInServer;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.mock.login.bean.GameLoginBean;
import com.kwai.common.mock.login.model.MockLoginModel;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.kwaigame.client.certification.CertificationManager;
import com.kwai.opensdk.kwaigame.client.certification.CertificationResponse;

import org.json.JSONObject;

/**
 * Real name on the mock channel: the query asks the server for the user's real-name state (the
 * answer reaches the game through the adult-result hook), registration opens the real-name form
 * when the user isn't certified yet.
 */
public class KwaiMockCertification {

    private static final String TAG = "KwaiMockCertification";
    /**
     * Created eagerly when the class loads.
     */
    private static final KwaiMockCertification INSTANCE = new KwaiMockCertification();

    public interface CertifyResultHandler {
        void onSuccess();

        void onFailure(int errCode, String error);
    }

    private KwaiMockCertification() {
    }

    public static KwaiMockCertification getInstance() {
        return INSTANCE;
    }

    /**
     * @param isQuery true: only query the state (anti-addiction query); false: register (open the
     *                form when not certified)
     */
    public void checkCertify(final boolean isQuery) {
        final GameLoginBean login = MockLoginModel.getInstance().getCurrentGameLogin();
        // An empty game id counts as not logged in. The query and the registration each send their
        // own fixed answer and never reach the server.
        if (login == null || TextUtils.isEmpty(login.getGame_id())) {
            if (isQuery) {
                AllInServer.getInstance().onQueryResult(5001, "{\"status\":\"0\"}");
            } else {
                AllInServer.getInstance().onRealNameResult(1001, "not login");
            }
            return;
        }
        // The blocking server query runs off the main thread, on AsyncTask's serial executor.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // A successful query also reports the adult state through the global config's
                // adult-result hook, which answers the query listener.
                final CertificationResponse response = CertificationManager.queryUserCertification(
                        GlobalData.getContext(), CommonConfig.getInstance().getAppId(),
                        login.getGame_id(), login.getGame_token());
                if (isQuery) {
                    // Only failures are answered here, with the server's own code and message.
                    if (response.getCode() != 1) {
                        AllInServer.getInstance().onQueryResult(response.getCode(), response.getCodeMsg());
                    }
                    return;
                }
                // The server's success code 1 becomes 0 for AllInServer. Any other server code is
                // passed through unchanged.
                if (response.getCode() == 1 && response.isCertification()) {
                    AllInServer.getInstance().onRealNameResult(0, "success");
                } else if (response.getCode() != 1) {
                    AllInServer.getInstance().onRealNameResult(response.getCode(), response.getCodeMsg());
                } else {
                    // The form is opened from the UI thread because this code runs on the
                    // background thread.
                    ThreadUtil.executeUI(new Runnable() {
                        @Override
                        public void run() {
                            showCertification(login.getGame_id(), login.getGame_token(), new CertifyResultHandler() {
                                @Override
                                public void onSuccess() {
                                    AllInServer.getInstance().onRealNameResult(0, "success");
                                }

                                @Override
                                public void onFailure(int errCode, String error) {
                                    AllInServer.getInstance().onRealNameResult(errCode, error);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens the real-name form for the given login; the handler hears how it ended.
     */
    public void showCertification(String gameId, String gameToken, final CertifyResultHandler handler) {
        KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_CERTIFICATION)
                .with("extra_appid", CommonConfig.getInstance().getAppId())
                .with("extra_game_token", gameToken)
                .with("extra_game_id", gameId)
                .request(new KwaiRouter.RouterResponse() {
                    @Override
                    public void handleResponse(String result) {
                        // Without a handler the form's answer is dropped.
                        if (handler == null) {
                            return;
                        }
                        // Both fields start empty, so an unparsable result ends in the failure
                        // branch with code -1 and an empty message.
                        String code = "";
                        String message = "";
                        try {
                            JSONObject object = new JSONObject(result);
                            code = object.optString("code");
                            message = object.optString("message");
                        } catch (Exception e) {
                            Flog.e(TAG, "certification result " + result);
                        }
                        // optString reads both a string and a number, so "code":"1" and "code":1
                        // both give "1" and succeed. "code":"2003" with "message":"m" calls
                        // onFailure(2003, "m"). A non-numeric code such as "x" is reported as -1.
                        if ("1".equals(code)) {
                            handler.onSuccess();
                        } else {
                            int errCode = -1;
                            try {
                                errCode = Integer.parseInt(code);
                            } catch (NumberFormatException e) {
                                Flog.e(TAG, "certification code " + code);
                            }
                            handler.onFailure(errCode, message);
                        }
                    }
                });
    }
}
