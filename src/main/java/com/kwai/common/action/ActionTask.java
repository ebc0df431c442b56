/*
 * Polls a user-status endpoint on a dedicated handler thread and acts on what the server sends
 * back. Lifecycle callbacks clear the queue and post a heartbeat message whose arg1 marks it
 * foreground, background or plain; processAction queues the next periodic tick when the task is
 * running and the beat is not a background one, then makes the request. A successful response can
 * change the polling interval and carries actions: addiction goes to its registered processor and
 * may show a tip dialog, the certification view or a toast, and upload_log goes to its own
 * processor. Processors live in a static map keyed by action name.
 */
package com.kwai.common.action;

import android.app.Dialog;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.antiaddict.AllInAntiAddictDelegate;
import com.kwai.common.antiaddict.KwaiAntiAddictionDispatcher;
import com.google.gson.Gson;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.mock.user.bean.UserStatusBean;
import com.kwai.common.mock.user.request.UserStatusRequest;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.view.TipDialog;
import com.kwai.opensdk.MultiGame;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器定时下发行为数据抽象解决方案
 * <p/>
 * 每次发送请求后，sdk会依次分发action给不同的的处理器
 */

public class ActionTask extends TaskDespatchManager.Task {

    private static final String TAG = "ActionTask";

    private static final String ACTION_UPLOAD_LOG = "upload_log";
    private static final String ACTION_ADDICTION = "addiction";

    private static final int TYPE_MESSAGE_HEARTBEAT = 1;
    /**
     * 5 * 60 * 1000 = 300000 ms between polls until the server sends an interval; test users start
     * at 20000 ms.
     */
    private static final long DEFAULT_SYNC_INTERVAL_TIME = 5 * 60 * 1000;
    private static final long TEST_SYNC_INTERVAL_TIME = 20 * 1000;
    private static final int STATUS_NONE = 0;
    private static final int STATUS_RUNING = 1;
    private static final int ARG_HEART_BEAT_TYPE_FOR_FRONT = 1;
    private static final int ARG_HEART_BEAT_TYPE_FOR_BACKEND = 2;
    /** The obj of the periodic tick, so an answer replaces only that one. */
    private static final Object PERIODIC = new Object();
    /**
     * Replaced by any positive interval in a successful response and kept for later ticks; passed
     * to sendMessageDelayed, so it is in milliseconds.
     */
    private long mLastSyncIntervalTime = KwaiGameConstant.isUserTest ? TEST_SYNC_INTERVAL_TIME : DEFAULT_SYNC_INTERVAL_TIME;
    private HandlerThread mHandlerThread = new HandlerThread("ActionTask");
    /**
     * Only STATUS_RUNING lets a heartbeat queue the next tick; login and onImmediateStart set it,
     * logout clears it.
     */
    private int mCurrentRunStatus = STATUS_NONE;
    /**
     * Re-read from the router on each successful response; while true a type 3 reminder opens no
     * second certification view.
     */
    private boolean mIsShowingCertificationDialog;

    private Handler mHandler;
    /**
     * One dialog reused across heartbeats until it is confirmed, which sets it back to null.
     */
    private Dialog mAddictTipDialog;

    /**
     * The upload processor goes into the static map, shared by all instances. The thread is
     * started before the Handler is built because getLooper returns null for an unstarted thread.
     */
    public ActionTask(ActionProcesser uploadLogActionProcessor) {
        sActionProcesserMap.put(ACTION_UPLOAD_LOG, uploadLogActionProcessor);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // arg1 is 0 for sendEmptyMessage and periodic ticks, so those reschedule while
                // running and send an empty type. Example: onBackground posts arg1 2,
                // planNextMessage is false and polling stops; onForeground posts arg1 1 and, while
                // running, queues a tick again.
                if (msg.what == TYPE_MESSAGE_HEARTBEAT) {
                    int heartbeatType = msg.arg1;
                    processAction(heartbeatType, heartbeatType != ARG_HEART_BEAT_TYPE_FOR_BACKEND && mCurrentRunStatus == STATUS_RUNING);
                }
            }
        };

    }

    /**
     * The next tick is queued before any check, so the cycle continues while the game id is empty
     * or the user is logged out; only the request is skipped.
     */
    private void processAction(int heartBeatType, final boolean planNextMessage) {
        if (planNextMessage) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(TYPE_MESSAGE_HEARTBEAT, PERIODIC), mLastSyncIntervalTime);
            Flog.d(TAG, "processAction()=>plan next message delay " + mLastSyncIntervalTime);
        }
        if (TextUtils.isEmpty(KwaiUserDispatcher.getInstance().getGameId())) {
            Flog.e(TAG, "processAction()=>game id is empty");
            return;
        }
        if (!KwaiUserDispatcher.getInstance().isLoginSuccess()) {
            Flog.e(TAG, "processAction()=>not login");
            return;
        }
        String type = "";
        if (heartBeatType == ARG_HEART_BEAT_TYPE_FOR_FRONT) {
            type = "FOR_FRONT";
        } else if (heartBeatType == ARG_HEART_BEAT_TYPE_FOR_BACKEND) {
            type = "FOR_BACKEND";
        }
        Flog.d(TAG, "processAction()=>heartType is " + heartBeatType);
        KwaiHttp.ins().create(UserStatusRequest.class)
                .requestUserStatus(MultiGame.getInstance().getCurrentParasiticAppId(), type, "0")
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<UserStatusBean>() {
                    @Override
                    public void onResponse(final UserStatusBean response) {
                        // Only successful responses are acted on; onFailure does nothing, so the
                        // tick queued first is the next attempt.
                        if (response.isSuccess()) {
                            mIsShowingCertificationDialog = KwaiRouter.getInstance().isContainsPath(KwaiRouterCatalog.VIEW_CERTIFICATION);
                            Flog.d(TAG, "processAction()=> certification view in router :"
                                            + mIsShowingCertificationDialog
                            );
                            if (response.getInterval() > 0) {
                                mLastSyncIntervalTime = response.getInterval();
                                // Reschedules with the server interval, replacing the periodic
                                // tick queued with the old interval (a front heartbeat queued
                                // meanwhile stays).
                                if (planNextMessage) {
                                    mHandler.removeMessages(TYPE_MESSAGE_HEARTBEAT, PERIODIC);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(TYPE_MESSAGE_HEARTBEAT, PERIODIC), mLastSyncIntervalTime);
                                    Flog.d(TAG, "processAction()=>remove relay message and plan next message delay " + mLastSyncIntervalTime);
                                }
                            }
                            // Addiction is handled before upload_log; with no actions object
                            // neither processor is called, not even onNoConfig.
                            if (response.getActions() != null) {
                                UserStatusBean.ActionsBean.AddictionBean addictionBean = response.getActions().getAddiction();
                                ActionProcesser addictionActionProcessor = sActionProcesserMap.get(ACTION_ADDICTION);
                                if (addictionActionProcessor != null) {
                                    if (addictionBean != null) {
                                        // Processors get the bean serialized back to a JSON string
                                        // by Gson, not the bean itself.
                                        addictionActionProcessor.process(new Gson().toJson(addictionBean));
                                        final String message = addictionBean.getMessage();
                                        Flog.d(TAG, "processAction()=>addictionBean.getRemind_way().getType() is "
                                                + (addictionBean.getRemind_way() != null ? addictionBean.getRemind_way().getType() : null)
                                        );
                                        // Type 1 shows the tip dialog, type 3 opens the
                                        // certification view unless the router already holds one,
                                        // type 2 shows a toast; other types or no remind_way only
                                        // reach the processor.
                                        if (addictionBean.getRemind_way() != null && addictionBean.getRemind_way().getType() == 1) {//显示添加的场景，应该弹出提示框
                                            // Background beats never raise the dialog or the
                                            // certification view; the toast branch has no such
                                            // check.
                                            if (heartBeatType != ARG_HEART_BEAT_TYPE_FOR_BACKEND) {
                                                // Built only when none is held, so its message and
                                                // close rule come from the response that created it
                                                // until it is confirmed.
                                                if (mAddictTipDialog == null) {
                                                    mAddictTipDialog = TipDialog.createTipDialog("提示", message, "确定", new TipDialog.OnConfirmBtnClickListener() {
                                                        @Override
                                                        public void onClick(Dialog dialog) {
                                                            dialog.dismiss();
                                                            mAddictTipDialog = null;
                                                            // A reminder that cannot be closed forces logout
                                                            // through the anti-addiction delegate when one is
                                                            // set; otherwise only an error is logged.
                                                            if (!addictionBean.isCanClose()) {
                                                                    AllInAntiAddictDelegate antiAddictDelegate = KwaiAntiAddictionDispatcher.getIns().getDelegate();
                                                                    if (antiAddictDelegate != null) {
                                                                        Flog.d(TAG, "processAction()=>antiAddictDelegate call force logout");
                                                                        antiAddictDelegate.forceLogout();
                                                                    } else {
                                                                        Flog.e(TAG, "processAction()=>antiAddictDelegate is null");
                                                                    }
                                                            }
                                                        }
                                                    });
                                                }
                                                // Repeated reminders do not show a dialog already on
                                                // screen again.
                                                if (mAddictTipDialog != null && !mAddictTipDialog.isShowing()) {
                                                    mAddictTipDialog.show();
                                                } else {
                                                    Flog.d(TAG, "processAction()=>mAddictTipDialog is showing");
                                                }
                                            }
                                        } else if (addictionBean.getRemind_way() != null && addictionBean.getRemind_way().getType() == 3 && !mIsShowingCertificationDialog) {//显示认证页面的场景，应该拉起认证页面
                                            if (heartBeatType != ARG_HEART_BEAT_TYPE_FOR_BACKEND) {
                                                final String gameId = MultiGame.getInstance().getCurrentParasiticGameId();
                                                String gameToken = MultiGame.getInstance().getCurrentParasiticGameToken();
                                                // Captured now because the router answers later;
                                                // this response's close rule decides the logout.
                                                final boolean finalIsForceLogout = !addictionBean.isCanClose();
                                                KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_CERTIFICATION)
                                                        .with("extra_appid", MultiGame.getInstance().getCurrentParasiticAppId())
                                                        .with("extra_game_token", gameToken)
                                                        .with("extra_game_id", gameId)
                                                        .with("message", message)
                                                        .with("type", addictionBean.getReportType())
                                                        .request(new KwaiRouter.RouterResponse() {
                                                            @Override
                                                            public void handleResponse(String response) {
                                                                Flog.d(TAG, "processAction()=> certification view response is " + response);
                                                                mIsShowingCertificationDialog = false;
                                                                try {
                                                                    JSONObject jsonObject = new JSONObject(response);
                                                                    // Logout needs both code "-1" from the view and a
                                                                    // reminder that could not be closed; an answer that
                                                                    // is not JSON is logged and ignored.
                                                                    if (jsonObject.optString("code").equals("-1")
                                                                            && finalIsForceLogout
                                                                            ) {
                                                                            AllInAntiAddictDelegate antiAddictDelegate = KwaiAntiAddictionDispatcher.getIns().getDelegate();
                                                                            if (antiAddictDelegate != null) {
                                                                                Flog.d(TAG, "processAction()=>antiAddictDelegate call force logout");
                                                                                antiAddictDelegate.forceLogout();
                                                                            } else {
                                                                                Flog.e(TAG, "processAction()=>antiAddictDelegate is null");
                                                                            }
                                                                    }
                                                                } catch (JSONException e) {
                                                                    Flog.e(TAG, Log.getStackTraceString(e));
                                                                }
                                                            }
                                                        });
                                            }
                                        } else if (addictionBean.getRemind_way() != null
                                                && addictionBean.getRemind_way().getType() == 2) {//TOAST提示
                                            ToastManager.showToast(GlobalData.getMainActivity(), message);
                                        }

                                    } else {
                                        // A response without the addiction part reaches the
                                        // processor as onNoConfig.
                                        addictionActionProcessor.onNoConfig();
                                        Flog.e(TAG, "processAction()=> addictionBean is null");
                                    }
                                } else {
                                    Flog.e(TAG, "processAction()=> addictionActionProcessor is null");
                                }
                                // Handled like addiction but skipped silently when no upload_log
                                // processor is registered.
                                UserStatusBean.ActionsBean.UploadLogBean uploadLogBean = response.getActions().getUpload_log();
                                ActionProcesser uploadLogActionProcessor = sActionProcesserMap.get(ACTION_UPLOAD_LOG);
                                if (uploadLogActionProcessor != null) {
                                    if (uploadLogBean != null) {
                                        uploadLogActionProcessor.process(new Gson().toJson(uploadLogBean));
                                    } else {
                                        uploadLogActionProcessor.onNoConfig();
                                    }
                                }
                            } else {
                                Flog.e(TAG, "processAction()=>action is null");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                });
    }


    /**
     * Static, so registrations outlive instances; registering a name again replaces its processor.
     * Until "addiction" is registered, that branch only logs an error.
     */
    private static Map<String, ActionProcesser> sActionProcesserMap = new HashMap<>(1);

    public static void registerActionProcess(String actionName, ActionProcesser processer) {
        sActionProcesserMap.put(actionName, processer);
    }

    /**
     * Drops every queued heartbeat, periodic ticks included, and posts one background beat that
     * does not reschedule, so polling stops in background.
     */
    @Override
    public void onBackground() {
        Flog.v(TAG, "on backgroud,so load action");
        mHandler.removeMessages(TYPE_MESSAGE_HEARTBEAT);
        Message msg = Message.obtain();
        msg.what = TYPE_MESSAGE_HEARTBEAT;
        msg.arg1 = ARG_HEART_BEAT_TYPE_FOR_BACKEND;
        mHandler.sendMessage(msg);
    }

    /**
     * Dropping queued ticks first keeps a single periodic cycle when this front beat reschedules.
     */
    @Override
    public void onForeground() {
        Flog.v(TAG, " on foreground,so load action");
        mHandler.removeMessages(TYPE_MESSAGE_HEARTBEAT);
        Message msg = Message.obtain();
        msg.what = TYPE_MESSAGE_HEARTBEAT;
        msg.arg1 = ARG_HEART_BEAT_TYPE_FOR_FRONT;
        mHandler.sendMessage(msg);
    }

    public void onImmediateStart() {
        Flog.v(TAG, "on immediateStart,so load action");
        mCurrentRunStatus = STATUS_RUNING;
        mHandler.removeMessages(TYPE_MESSAGE_HEARTBEAT);
        mHandler.sendEmptyMessage(TYPE_MESSAGE_HEARTBEAT);
    }

    @Override
    public void onLoginSuccess() {
        Flog.v(TAG, " onLoginSuccess , so reload action");
        mCurrentRunStatus = STATUS_RUNING;
        mHandler.removeMessages(TYPE_MESSAGE_HEARTBEAT);
        mHandler.sendEmptyMessage(TYPE_MESSAGE_HEARTBEAT);
    }

    /**
     * Stops rescheduling and drops queued beats; a request already in flight is not cancelled
     * here.
     */
    @Override
    public void onLogout() {
        Flog.v(TAG, " on loginOut ,so  stop load action");
        mCurrentRunStatus = STATUS_NONE;
        mHandler.removeMessages(TYPE_MESSAGE_HEARTBEAT);
    }


    /**
     * process gets the action serialized as JSON; onNoConfig is called when a successful response
     * lacks that action.
     */
    public interface ActionProcesser {
        void process(Object obj);

        void onFailed();

        void onNoConfig();
    }
}
