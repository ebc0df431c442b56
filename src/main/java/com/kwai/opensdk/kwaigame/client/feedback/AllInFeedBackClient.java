/*
 * Gates in-game user feedback and customer-service pages on a registered game user. `register`
 * resolves a game user id from the params or from the current dispatcher user, stores it in static
 * state, and marks registration as successful. It then fetches passport info on a worker thread.
 * `isFeedBackEnable`, and through it both `showUserFeedback` overloads, need the server switch and
 * that success flag, so `register` must succeed first. The custom-service pages request fresh
 * passport info on a worker thread and then open their UI on the activity's UI thread.
 */
package com.kwai.opensdk.kwaigame.client.feedback;

import android.app.Activity;
import android.text.TextUtils;

import com.kwai.allin.annotation.Check;
import com.kwai.allin.annotation.ForCheck;
import com.kwai.allin.annotation.NeedCheck;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.web.bridge.CustomServiceIMBridge;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.PassportInfo;
import com.kwai.common.user.UserInfoManager;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.kwaigame.internal.task.UserFeedBackStatusTask;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@NeedCheck
public class AllInFeedBackClient {
    private static final String TAG = "AllInFeedBackClient";
    public static final String EXTRA_GAME_USER_ID = "GAME_USER_ID";
    /**
     * Copy-on-write list, so code that iterates the list returned by getAllInFeedBackListener does
     * not fail if a listener is added meanwhile; callers get the live list, not a copy.
     */
    private static CopyOnWriteArrayList<AllInFeedBackListener> sAllInFeedBackListener = new CopyOnWriteArrayList<>();
    /**
     * Overwritten by every register call that gets past the param check, even when the resolved id
     * is 0 and registration is then rejected.
     */
    private static long sGameUserId;
    /**
     * Private and only ever set to true (in register), so once a register call succeeds, feedback
     * stays enabled for the process whenever the server switch is on.
     */
    private static boolean sHasRegisterSuccess = false;

    public static List<AllInFeedBackListener> getAllInFeedBackListener() {
        return sAllInFeedBackListener;
    }

    public static long getGameUserId() {
        return sGameUserId;
    }

    public static boolean isFeedBackEnable() {
        // The log shows only the server switch and the id, but the result also needs a successful
        // register.
        Flog.v(TAG, " isFeedBackEnable server config:" + CommonConfigManager.isFeedBackEnable() + " gameUserId" + sGameUserId);
        return CommonConfigManager.isFeedBackEnable() && sHasRegisterSuccess;
    }

    public static boolean isSupportCustomServiceChatPage() {
        return !TextUtils.isEmpty(ConfigTask.getCustomServiceIMUrl());
    }

    public static boolean isSupportCustomServicePage() {
        return !TextUtils.isEmpty(ConfigTask.getCustomServiceUrl());
    }

    /**
     * 1.游戏在进入游戏获得到游戏内部的userId时，需要给sdk
     * 设置，用于用户反馈、客服跟游戏同步用户信息
     */
    @ForCheck(expect = "register_feedback",
            current = "register_feedback",
            model = "反馈",
            function = "register_feedback")
    public static void register(final Map<String, String> params) {
        // Writes a JSON marker with the same expect/current/function/model values as the @ForCheck
        // annotation above.
        Check.write("{\"expect\":[\"register_feedback\"],\"current\":\"register_feedback\",\"_method\":\"register\",\"function\":\"register_feedback\",\"model\":\"反馈\"}");
        // A null or empty map is ignored without logging, leaving the earlier id and the success
        // flag as they were.
        if (params != null && params.size() > 0) {
            try {
                String uid = params.get(EXTRA_GAME_USER_ID);
                // For example, {"GAME_USER_ID":"12345"} gives 12345; a missing, empty or "0" value
                // falls back to the logged-in user's uid; "abc" throws NumberFormatException,
                // which the catch below only logs.
                if (!TextUtils.isEmpty(uid) && !"0".equals(uid)) {
                    sGameUserId = Long.parseLong(uid);
                } else {
                    uid = String.valueOf(KwaiUserDispatcher.getInstance().getUserInfo().getUid());
                    sGameUserId = Long.parseLong(uid);
                }
                // The fallback uid can also be 0 (no logged-in user), and then registration stops
                // before the success flag is set.
                if (sGameUserId == 0) {
                    Flog.e(TAG, "invalid uid");
                    return;
                }
                KwaiUserDispatcher.getInstance().setGameUserId(String.valueOf(sGameUserId));
                // Set before the background passport fetch finishes, so feedback can report
                // enabled while passport info is still missing.
                sHasRegisterSuccess = true;
                ThreadUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        PassportInfo passportInfo = new PassportInfo();
                        // When this switch is off, an empty PassportInfo is still stored, and
                        // UserFeedBackStatusTask is still notified, so the login-success step runs
                        // either way.
                        if (ConfigTask.isFeedBackEnable()) {
                            passportInfo = UserInfoManager.requestPassportInfo(String.valueOf(sGameUserId), KwaiUserDispatcher.getInstance().getUserInfo().getGame_id(), KwaiUserDispatcher.getInstance().getGameToken());
                        }
                        KwaiUserDispatcher.getInstance().setPassportInfo(passportInfo);
                        UserFeedBackStatusTask.getInstance().onLoginSuccess();
                    }
                });
            } catch (Exception e) {
                // Catches parse errors and any exception thrown by the dispatcher calls; the
                // success flag stays false if the failure came before it was set.
                Flog.v(TAG, " register error ," + params.get(EXTRA_GAME_USER_ID));
            }
        }

    }

    public static void setAllInFeedBackListener(AllInFeedBackListener listener) {
        // Duplicates are skipped by equals(); there is no way in this class to remove a listener.
        if (!sAllInFeedBackListener.contains(listener)) {
            sAllInFeedBackListener.add(listener);
        }
    }

    public static void showCustomServiceChatPage(final Activity activity, final String sessionId, final String title) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Checks the general custom-service URL, not the IM URL used by
                // isSupportCustomServiceChatPage, and returns without any callback when it is
                // empty.
                if (TextUtils.isEmpty(ConfigTask.getCustomServiceUrl())) {
                    return;
                }
                PassportInfo passportInfo = new PassportInfo();
                // The passport request uses the dispatcher's current uid rather than the game user
                // id stored by register, and it blocks this worker thread.
                passportInfo = UserInfoManager.requestPassportInfo(String.valueOf(KwaiUserDispatcher.getInstance().getUserInfo().getUid()), KwaiUserDispatcher.getInstance().getUserInfo().getGame_id(), KwaiUserDispatcher.getInstance().getGameToken());
                KwaiUserDispatcher.getInstance().setPassportInfo(passportInfo);
                // Back on the UI thread because the bridge shows a page; `activity` must be
                // non-null or this throws on the worker thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomServiceIMBridge customServiceIMBridge = new CustomServiceIMBridge();
                        customServiceIMBridge.showChatPage(sessionId, title, "");
                    }
                });
            }
        });

    }

    public static boolean showCustomServicePage(final Activity activity) {
        // The URL check and passport request run later on a worker thread, so the true returned
        // below does not mean a page was opened.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                final String url = ConfigTask.getCustomServiceUrl();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                PassportInfo passportInfo = new PassportInfo();
                passportInfo = UserInfoManager.requestPassportInfo(String.valueOf(KwaiUserDispatcher.getInstance().getUserInfo().getUid()), KwaiUserDispatcher.getInstance().getUserInfo().getGame_id(), KwaiUserDispatcher.getInstance().getGameToken());
                KwaiUserDispatcher.getInstance().setPassportInfo(passportInfo);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The URL was read on the worker thread and captured as final, so the page
                        // opens with the value that passed the empty check.
                        KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB)
                                .with("extra_url", url)
                                .with("extra_title", "")
                                .with("extra_need_show_title", true)
                                .request();
                    }
                });
            }
        });
        return true;
    }

    public static boolean showUserFeedback(Activity activity, Map<String, String> params) {
        if (!isFeedBackEnable()) {
            return false;
        }
        // Reached only when feedback is enabled; the result is whatever AllInSDKClient returns.
        return AllInSDKClient.showFeedBackActivity(activity, params);
    }

    public static boolean showWebPage(Activity activity, String url) {
        // Routes straight to the web activity with no URL check and no title extra, and always
        // returns true.
        KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB)
                .with("extra_url", url)
                .with("extra_need_show_title", true)
                .request();
        return true;
    }


    public static boolean showUserFeedback(Activity activity) {
        if (!isFeedBackEnable()) {
            return false;
        }
        return AllInSDKClient.showFeedBackActivity(activity);

    }


}
