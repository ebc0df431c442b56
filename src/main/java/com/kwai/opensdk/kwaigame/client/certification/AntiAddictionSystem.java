/*
 * Process-wide singleton that routes login, logout and sync requests either to the GamingTimer or
 * to the game's GameAntiAddictListener, depending on the take-over flag. Incoming AddictionInfo
 * responses are posted to the main thread. There the listener is notified first. Unless custom UI
 * is enabled, the response then goes through a decision chain that may end in a toast, a simple
 * tip dialog or the tourist view on the current foreground Activity. Dialog callbacks can report a
 * forced logout back through the same listener.
 */
package com.kwai.opensdk.kwaigame.client.certification;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.kwai.common.AppForegroundStatusTracker;
import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.login.GameToken;
import com.kwai.common.view.TipDialog;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.allin.client.certificaiton.GameAntiAddictListener;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.kwaigame.client.certification.antiaddiction.AntiAddictionFrameViewContainer;
import com.kwai.opensdk.kwaigame.client.certification.antiaddiction.AntiAddictionTouristView;
import com.kwai.opensdk.kwaigame.client.certification.antiaddiction.GamingTimer;

public class AntiAddictionSystem {
    private static final String TAG = "AntiAddictionSystem";

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static AntiAddictionSystem sInstance = new AntiAddictionSystem();

    /**
     * Bound to the main looper so that listener callbacks and all view work from responses run on
     * the UI thread, whichever thread delivered the response.
     */
    private final Handler mMainThreadHandler = new Handler(Looper
            .getMainLooper());

    private boolean mEnableCustomUI = false;

    private String mAppId;

    private GameToken mGameToken;

    /**
     * When true, this class neither starts nor stops GamingTimer. Sync requests go to the
     * listener's syncAntiAddict instead, and responses are never turned into reminders here.
     */
    private boolean mTakeOverAntiAddictRequest = false;

    private GameAntiAddictListener mGamingStatusCallBack;

    private AnonymousBindAccountListener mBindAccountListener;

    private AntiAddictionSystem() {

    }

    public static AntiAddictionSystem getInstance() {
        return sInstance;
    }


    public void enableCustomUI(boolean enable) {
        this.mEnableCustomUI = enable;
    }


    public String getAppId() {
        return mAppId;
    }

    public AnonymousBindAccountListener getBindAccountListener() {
        return mBindAccountListener;
    }

    public GameToken getGameToken() {
        return mGameToken;
    }

    public GameAntiAddictListener getGamingStatusCallBack() {
        return mGamingStatusCallBack;
    }

    /**
     * The take-over flag is read at call time, so it must be set before login. If it is switched
     * between onLogin and onLogout, onLogout skips stopping a timer that onLogin started.
     */
    public void onLogin(String appId, GameToken gameToken) {
        mAppId = appId;
        mGameToken = gameToken;
        if (!mTakeOverAntiAddictRequest) {
            GamingTimer.getInstance().onStart();
        }
    }

    public void onLogout() {
        if (!mTakeOverAntiAddictRequest) {
            GamingTimer.getInstance().onDestroy();
        }
    }

    /**
     * A null response is dropped without any callback. The listener receives every non-null
     * response, even one that will not be shown, because its onAddictInfoUpdate call comes before
     * every display check.
     */
    public void setAddictionInfoResponse(final AddictionInfo addictionInfo) {
        if (addictionInfo != null) {
            Log.v(TAG, " 收到response " + addictionInfo.getStatus() + " " + addictionInfo.getRemindStatus());

            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mGamingStatusCallBack != null) {
                        mGamingStatusCallBack.onAddictInfoUpdate(addictionInfo);
                    }

                    if (!mEnableCustomUI) {
                        if (AppForegroundStatusTracker.getInstance().getCurrentForegroundActivity() != null) {
                            // Only a response that is normal on both status and remind status is
                            // silent. For example, normal status with a non-normal remind status
                            // still reaches the reminder path.
                            if (addictionInfo.isNormal() && addictionInfo.isRemindNormal()) {
                                // 正常，无需提示，不显示
                                Log.v(TAG, " 收到response 但是无需展示");
                            } else {
                                // Without a listener, the game is treated as not gaming, so the
                                // reminder is not suppressed.
                                boolean isGaming = false;
                                if (mGamingStatusCallBack != null) {
                                    isGaming = mGamingStatusCallBack.isGaming();
                                }
                                if (isGaming) {
                                    Log.v(TAG, " 收到response 但是正在对战中");
                                } else if (!mTakeOverAntiAddictRequest) {
                                    // a taken-over request is reminded by ActionTask's heartbeat
                                    remindAntiAddiction(AppForegroundStatusTracker.getInstance().getCurrentForegroundActivity(), addictionInfo);
                                }
                            }
                        } else {
                            Log.v(TAG, " 收到response 想showUI 但是activity 为null");
                        }

                    } else {
                        Log.v(TAG, " 收到response 但是被自定义UI");
                    }
                }
            });
        }
    }

    public void setBindAccountListener(AnonymousBindAccountListener bindAccountListener) {
        this.mBindAccountListener = bindAccountListener;
    }

    public void setGamingStatusCallBack(GameAntiAddictListener gamingStatusCallBack) {
        this.mGamingStatusCallBack = gamingStatusCallBack;
    }

    /**
     * Without take-over, this triggers an immediate timer run. With take-over, it only asks the
     * listener to sync, and it does nothing if no listener is set.
     */
    public void syncAntiAddictStatus() {
        if (!mTakeOverAntiAddictRequest) {
            GamingTimer.getInstance().onImmediateStart();
        } else {
            if (mGamingStatusCallBack != null) {
                mGamingStatusCallBack.syncAntiAddict();
            }
        }
    }

    public void takeOverAntiAddictRequest(boolean isTake) {
        this.mTakeOverAntiAddictRequest = isTake;
    }

    /**
     * Remind way 2 always produces a toast. For any other way, an anonymous user whose config
     * allows creating visitor accounts gets the tourist view whatever the way value is. Every
     * other case shows a dialog only for way 1, and other values show nothing.
     */
    private void remindAntiAddiction(Activity activity, final AddictionInfo addictionInfo) {
        if (addictionInfo == null || activity == null) {
            return;
        }
        if (addictionInfo.getRemindWay() == 2) {
            ToastManager.showToast(activity, addictionInfo.getMessage());
        } else {
            if (addictionInfo.isAnonymous()) {
                if (ConfigTask.isCreateAccountForVisitor()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_tip_info",
                                    addictionInfo.getMessage());
                    bundle.putInt("extra_status",
                            addictionInfo.getStatus());
                    bundle.putBoolean("extra_can_close",
                            addictionInfo.isCanClose());
                    bundle.putBoolean("extra_anonymous",
                            addictionInfo.isAnonymous());
                    bundle.putInt("extra_game_time_left",
                            addictionInfo.getGameTimeLeft());

                    // Trace: status not normal gives force-logout true. Status normal with remind
                    // not normal gives false. Both normal leaves the key absent, but that case is
                    // already filtered out before this method runs.
                    if(!addictionInfo.isNormal()){
                        bundle.putBoolean("extra_need_force_logout",
                                true);
                    }else if(addictionInfo.isNormal()&&!addictionInfo.isRemindNormal()){
                        bundle.putBoolean("extra_need_force_logout",
                                false);
                    }

                    bundle.putBoolean("extra_is_remind",!addictionInfo.isRemindNormal());
                    // The visitor-account form reads every key above (time left included).
                    showTouristView(activity,bundle);
                }else{
                    if(addictionInfo.getRemindWay() == 1){
                        // Keeps a second response from stacking another dialog while one is open.
                        // The flag is cleared only from the button click.
                        if (isAddictDialogShowing) {
                            return;
                        }
                        isAddictDialogShowing = true;

                        TipDialog.showSimpleTip(activity, "确定", addictionInfo.getMessage(),
                                "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        isAddictDialogShowing = false;
                                        // A non-closable reminder ends in a forced-logout callback
                                        // once the user confirms.
                                        if (!addictionInfo.isCanClose()) {
                                            if (mGamingStatusCallBack != null) {
                                                mGamingStatusCallBack.onForceLogout();
                                            }
                                        }

                                    }
                                });
                    }

                }

            } else {
                if(addictionInfo.getRemindWay() == 1){
                    if (isAddictDialogShowing) {
                        return;
                    }
                    isAddictDialogShowing = true;

                    TipDialog.showSimpleTip(activity, "确定", addictionInfo.getMessage(),
                            "确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isAddictDialogShowing = false;
                                    if (!addictionInfo.isCanClose()) {
                                        if (mGamingStatusCallBack != null) {
                                            mGamingStatusCallBack.onForceLogout();
                                        }
                                    }
                                }
                            });
                }

            }
        }
    }

    /**
     * Read and written only from the posted response runnable and the dialog click listener, both
     * of which run on the main thread.
     */
    private boolean isAddictDialogShowing;

    /**
     * If the Activity already shows a tourist view on top, that view is refreshed through
     * onNewIntent instead of a second one being stacked. Otherwise a container is created when
     * missing and a new tourist frame is pushed.
     */
    private void showTouristView(Activity activity, Bundle bundle) {
        AntiAddictionFrameViewContainer container = AntiAddictionFrameViewContainer.getCurrent(activity);
        if (container != null && container.getTopFrame() instanceof AntiAddictionTouristView) {
            container.getTopFrame().onNewIntent(bundle);
        } else {
            if (container == null) {
                container = AntiAddictionFrameViewContainer.newInstance(activity);
            }
            container.addFrame(new AntiAddictionTouristView(activity, bundle));
        }
    }

    /**
     * Adds the current parasitic app id, game token and game id from MultiGame to the caller's
     * bundle, and marks the request as coming from anti-addiction, before the bundle reaches the
     * certification view.
     */
    private void showCertificationView(Activity activity, Bundle bundle) {
        Log.d(TAG, "showCertificationView");
        bundle.putString("extra_appid", MultiGame.getInstance()
                .getCurrentParasiticAppId());
        bundle.putString("extra_game_token", MultiGame.getInstance()
                .getCurrentParasiticGameToken());
        bundle.putString("extra_game_id", MultiGame.getInstance()
                .getCurrentParasiticGameId());

        bundle.putBoolean("extra_is_from_anti_addiction",true);

        CertificationFrameViewContainer certificationFrameViewContainer = CertificationFrameViewContainer
                .getCurrent(activity);
        // Reuse happens only when a container exists and has a frame. In every other case, a new
        // container is created and registered for the Activity, even if one without frames already
        // exists.
        if (certificationFrameViewContainer != null && certificationFrameViewContainer
                .getTopFrame() != null) {
            certificationFrameViewContainer.getTopFrame().onNewIntent(bundle);
            Log.v(TAG," onNewIntent ");
        } else {
            CertificationFrameViewContainer
                    .newInstance(activity)
                    .addFrame(new UserCertificationView(activity, bundle));
            Log.v(TAG," add Frame ");
        }

    }
}
