/*
 * Runs a game SDK's privacy-consent and runtime-permission prompts as one process-wide singleton.
 * setPrivacyRemind and setSdkIsInit both check whether reminding is on, the SDK is initialized and
 * consent is not yet stored, so the consent dialog appears once the later of the two calls makes
 * all three true. Agreeing stores the consent flag, asks for the phone-state permission, and then
 * notifies the all-in listener, each registered agree listener and the task dispatcher;
 * disagreeing opens a confirm dialog whose refusal exits the app. Permission hint dialogs wait in
 * a map keyed by the joined permission names until a lifecycle listener, registered in the
 * constructor, delivers the matching result and dismisses them. A separate oversea path uses its
 * own dialog and preference flag.
 */
package com.kwai.common.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.dialog.RemindDialog;
import com.kwai.common.internal.AllInImeiPermissionRequestActivity;
import com.kwai.common.internal.log.Flog;
import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.permission.bean.PermissionBean;
import com.kwai.common.permission.model.PermissionModel;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.common.utils.SharedPreferencesUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.common.view.PrivacyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PermissionRemindManager {

    private static final String TAG = PermissionRemindManager.class.getSimpleName();
    /**
     * Preference key whose stored value is "true" once the user taps agree in the consent dialog;
     * any other value, or none, reads as not agreed.
     */
    private static final String PRIVACY_AGREE = "all_in_privacy_agree";
    /**
     * Preference key set to "true" after the first permission result that includes
     * READ_PHONE_STATE, so requestPhoneStatePermission can tell whether the system prompt was
     * already shown once.
     */
    private static final String REQUEST_PHONE_PERMISSION = "all_in_request_phone_permission";
    private RemindDialog remindDialog;
    /**
     * When true and setPrivacyRemind does not show the consent dialog, setPrivacyRemind asks for
     * the phone-state permission itself.
     */
    private boolean delayRequestPhoneStatePermission;
    private boolean privacyRemind;
    private boolean sdkIsInit;
    private ActivityLifeCycleListenerImpl activityLifeCycleListener;
    private Activity mainActivity;
    private PrivacyDialog privacyDialog;
    private PermissionAgreeClickListener permissionAgreeClickListener;
    /**
     * Agree listeners, added on the UI thread and never removed; both the consent dialog and the
     * oversea dialog call all of them on agreement.
     */
    private List<PermissionAgreeClickListener> listenerList = new ArrayList<>();
    /**
     * Hint dialogs waiting for a permission result, keyed by the permission names joined without a
     * separator, e.g. CAMERA then RECORD_AUDIO gives
     * "android.permission.CAMERAandroid.permission.RECORD_AUDIO"; removing an entry also stops its
     * delayed show.
     */
    private HashMap<String, PermissionHintDialog> permissionDialogs = new HashMap<>();
    private ConfigResultListener configResultListener;
    /**
     * Set by the first setPrivacyRemind call and never cleared, so an all-in listener set after
     * that call is invoked at once.
     */
    private boolean isConfigCallback;
    private PermissionAgreeClickListener allinPrivacyListener;

    private PermissionRemindManager() {
        // While registered, this listener brings remindDialog back on top whenever the main
        // activity resumes; the dialog's cancel and dismiss handlers unregister it.
        activityLifeCycleListener = new ActivityLifeCycleListenerImpl() {
            @Override
            public void onResume(Activity activity) {
                super.onResume(PermissionRemindManager.this.mainActivity);
                // Bring the remind dialog back on top when the main activity resumes
                if (mainActivity == activity && remindDialog != null) {
                    remindDialog.dismiss();
                    remindDialog.show();
                }
            }
        };
        KwaiGameSDK.addActivityLifeCycleListener(activityLifeCycleListener);
        // Permission results reach the hint dialogs through this listener, which stays for the
        // whole process.
        KwaiGameSDK.addActivityLifeCycleListener(new ActivityLifeCycleListenerImpl() {
            @Override
            public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
                PermissionRemindManager.this.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        });
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, under the JVM's
     * class-initialization locking.
     */
    private static class PermissionRemindManagerHolder {
        private static PermissionRemindManager INSTANCE = new PermissionRemindManager();
    }

    public static PermissionRemindManager getInstance() {
        return PermissionRemindManagerHolder.INSTANCE;
    }

    public boolean getPrivacyAgreeState() {
        return "true".equals(DataUtil.getSPValue(PRIVACY_AGREE));
    }

    public void setAllinPrivacyAgreeListener(PermissionAgreeClickListener listener) {
        // If configuration already arrived, the listener is tried now; it is also stored so the
        // consent dialog's agree button can call it later.
        if (isConfigCallback) {
            allinAgreeCallback(listener);
        }
        this.allinPrivacyListener = listener;
    }

    private void allinAgreeCallback(PermissionAgreeClickListener listener) {
        // With reminding on and no stored consent the callback is held back until the agree button
        // runs it again; with reminding off the listener fires even though consent was never
        // given.
        if (privacyRemind && !getPrivacyAgreeState()) {
            return;
        }
        if (listener != null) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    Flog.d(TAG, "allinAgreeCallback");
                    listener.onAgree();
                }
            });
        }
    }

    public void setConfigResultCallBackListener(ConfigResultListener configResultListener) {
        this.configResultListener = configResultListener;
    }

    public void setDelayRequestPhoneStatePermission(boolean delay) {
        this.delayRequestPhoneStatePermission = delay;
    }

    public void setPrivacyAgreeState(boolean state) {
        Flog.d(TAG, "setPrivacyAgreeState: " + state);
        DataUtil.saveSPValue(PRIVACY_AGREE, String.valueOf(state));
    }

    /**
     * Added on the UI thread, the same thread that walks the list in the agree callbacks, so
     * adding and iterating do not overlap.
     */
    public void setPrivacyAgreeListener(PermissionAgreeClickListener listener) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                listenerList.add(listener);
            }
        });
    }

    /**
     * Order matters: the config listener hears first, then the flag is set and the all-in listener
     * is tried, and only then is the dialog shown or the delayed phone-state request made.
     */
    public void setPrivacyRemind(boolean open) {
        this.privacyRemind = open;
        if (configResultListener != null) {
            configResultListener.onCallBack();
        }
        isConfigCallback = true;
        allinAgreeCallback(allinPrivacyListener);
        // Same check as setSdkIsInit, so whichever of the two calls comes last opens the dialog.
        if (privacyRemind && sdkIsInit && !getPrivacyAgreeState()) {
            showPermissionRemindDialog();
        } else {
            Flog.e(TAG, "setPrivacyRemind: delayRequestPhoneStatePermission:" + delayRequestPhoneStatePermission);
            if (delayRequestPhoneStatePermission) {
                requestPhoneStatePermission();
            }
        }

    }

    /**
     * Second-chance dialog after a refusal; it cannot be cancelled, so the user must either go
     * back to the consent dialog or exit the app.
     */
    private void showConfirmDialog(final Activity activity) {
        Dialog dialog = new RemindDialog(activity)
                .setTitleText("\u63d0\u793a")
                .setPositiveText("\u53bb\u540c\u610f")
                .setNegativeText("\u6682\u4e0d")
                .setDescText("\u60a8\u9700\u8981\u540c\u610f\u300a\u9690\u79c1\u6743\u9650\u653f\u7b56\u300b\u624d\u80fd\u7ee7\u7eed\u4f7f\u7528\u6211\u4eec\u7684\u670d\u52a1\u54e6")
                .setTextScrollable(false)
                .dialogNotCancelable()
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Statics.privacyDialogEvent("allin_sdk_privacy_policy_reconfirmation_agree", null);
                        // Builds and shows a new consent dialog instead of reusing the earlier
                        // one.
                        showPermissionRemindDialog();
                    }
                })
                .setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Statics.privacyDialogEvent("allin_sdk_privacy_policy_reconfirmation_disagree", null);
                        ActivityLifeCycleManager.getInstance().exitApp();
                    }
                });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Statics.privacyDialogEvent("allin_sdk_privacy_policy_reconfirmation", null);
            }
        });
        dialog.show();
    }

    /**
     * The activity stored here is also the one the resume listener compares against and the one
     * the confirm dialog opens on.
     */
    public void showPermissionRemindDialog() {
        mainActivity = GlobalData.getMainActivity();
        Flog.e(TAG, "showPermissionRemindDialog: " + mainActivity);
        // Without a live main activity nothing is shown and nothing is queued, so the dialog
        // appears only when a later call finds the activity ready.
        if (mainActivity == null || mainActivity.isFinishing()) {
            Flog.e(TAG, "activity is illegal...");
            return;
        }
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                String defaultDesc = ResourceManager.getString(mainActivity, "kwai_permission_remind");
                // The resource text is used as a format pattern: its blank lines become <br>
                // because Html.fromHtml collapses plain newlines, and the first %s receives the
                // sentence that carries the two policy links with the channel and app id.
                String descText = String.format(defaultDesc.replaceAll("\n\n","<br>"),
                        "请您充分阅读并理解《<a href=\"https://www.game-portal.example/privacy?channel=" + DataUtil.getChannel() + "&appid=" + DataUtil.getAppId() + "\">隐私权保护政策</a>》和《<a href=\"https://www.game-portal.example/policy?channel=" + DataUtil.getChannel() + "&appid=" + DataUtil.getAppId() + "\">用户协议</a>》");
                remindDialog = new RemindDialog(mainActivity)
                        .setTitleText("\u6e29\u99a8\u63d0\u793a")
                        .setPositiveText("\u540c\u610f")
                        .setNegativeText("\u4e0d\u540c\u610f")
                        .dialogNotCancelable()
                        .setDescText(Html.fromHtml(descText))
                        .setTextScrollable(true)
                        .setPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Consent is stored before any callback runs, so
                                // getPrivacyAgreeState already returns true when
                                // allinAgreeCallback checks it in the posted runnable.
                                DataUtil.saveSPValue(PRIVACY_AGREE, "true");
                                Statics.privacyDialogEvent("allin_sdk_privacy_policy_agree", null);
                                requestPhoneStatePermission();
                                // Posting to the view runs the callbacks in a later UI message,
                                // after the click handler and the permission request call have
                                // returned.
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The all-in listener is notified whether or not other
                                        // listeners are registered.
                                        allinAgreeCallback(allinPrivacyListener);
                                        if (listenerList.size() > 0) {
                                            for (PermissionAgreeClickListener listener : listenerList) {
                                                listener.onAgree();
                                            }
                                        }

                                        TaskDespatchManager.onPrivacyAgree();
                                    }
                                });
                            }
                        })
                        .setNegativeListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Statics.privacyDialogEvent("allin_sdk_privacy_policy_disagree", null);
                                showConfirmDialog(mainActivity);
                            }
                        });
                remindDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Statics.privacyDialogEvent("allin_sdk_privacy_policy_show", null);
                    }
                });
                // Cancel and dismiss both unregister the resume listener; the null check keeps
                // removal to a single call even when both events fire.
                remindDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (activityLifeCycleListener != null) {
                            KwaiGameSDK.removeActivityLifeCycleListener(activityLifeCycleListener);
                            activityLifeCycleListener = null;
                        }
                    }
                });
                remindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (activityLifeCycleListener != null) {
                            KwaiGameSDK.removeActivityLifeCycleListener(activityLifeCycleListener);
                            activityLifeCycleListener = null;
                        }
                    }
                });
                remindDialog.show();
            }
        });
    }

    /**
     * Clears the reference only when the dialog was showing, so a later showOverseaPrivacyDialog
     * builds a fresh one.
     */
    public void dismissOverseaPrivacyDialog() {
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
            privacyDialog = null;
        }
    }

    /**
     * Reads the oversea consent flag, defaulting to false when it was never stored.
     */
    public boolean getOverseaPrivacyState(Context context) {
        return SharedPreferencesUtil.getBoolean(context, "isAgree", false);
    }

    public interface PermissionAgreeClickListener {
        void onAgree();
    }

    public interface ConfigResultListener {
        void onCallBack();
    }

    public void setPrivacyListener(PermissionAgreeClickListener listener) {
        permissionAgreeClickListener = listener;
    }

    /**
     * True only when the "delay_app_create" property equals "true" in any letter case; a missing
     * property gives false.
     */
    public boolean isDelayAppCreate() {
        return "true".equalsIgnoreCase(GlobalData.getProperties().getProperty("delay_app_create"));
    }

    /**
     * Joins the result's permission names in the same way showPermissionHintDialog builds its
     * keys, so a result dismisses the hint dialog for exactly the same ordered permission array.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (permissions != null) {
            try {
                StringBuilder permissionSB = new StringBuilder();
                for (String permission : permissions) {
                    permissionSB.append(permission);
                }
                // A substring match, so any result whose array includes READ_PHONE_STATE marks the
                // permission as requested.
                if (permissionSB.toString().contains("android.permission.READ_PHONE_STATE") && !"true".equalsIgnoreCase(DataUtil.getSPValue(REQUEST_PHONE_PERMISSION))) {
                    DataUtil.saveSPValue(REQUEST_PHONE_PERMISSION, "true");
                }
                if (permissionDialogs.containsKey(permissionSB.toString())) {
                    PermissionHintDialog permissionHintDialog = permissionDialogs.remove(permissionSB.toString());
                    permissionHintDialog.dismiss();
                }
                Flog.e(TAG, "onRequestPermissionsResult: " + permissionSB.toString());
                // An empty result array clears every waiting hint dialog except one keyed by
                // READ_PHONE_STATE alone.
                if (permissions.length == 0) {
                    // Entries are removed through the iterator so the map can shrink during the
                    // loop without a ConcurrentModificationException.
                    for (Iterator<String> iterator = permissionDialogs.keySet().iterator(); iterator.hasNext(); ) {
                        String key = iterator.next();
                        if ("android.permission.READ_PHONE_STATE".equals(key)) {
                            continue;
                        }
                        PermissionHintDialog permissionHintDialog = permissionDialogs.get(key);
                        permissionHintDialog.dismiss();
                        iterator.remove();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setSdkIsInit(boolean isInit) {
        this.sdkIsInit = isInit;
        if (privacyRemind && sdkIsInit && !getPrivacyAgreeState()) {
            showPermissionRemindDialog();
        }
    }

    /**
     * Agreeing stores "isAgree" as true, then calls every listener in listenerList and then the
     * single privacy listener; any exception in that chain is only printed, and cancelling
     * finishes the activity and kills the process.
     */
    public void showOverseaPrivacyDialog(final Activity activity) {
        privacyDialog = new PrivacyDialog(activity);
        privacyDialog.setPrivacyClickListener(new PrivacyDialog.PrivacyClickListener() {
            @Override
            public void onPositiveClick() {
                try {
                    SharedPreferencesUtil.setBoolean(activity, "isAgree", true);
                    privacyDialog.dismiss();
                    if (listenerList.size() > 0) {
                        for (PermissionAgreeClickListener listener : listenerList) {
                            listener.onAgree();
                        }
                    }
                    if (permissionAgreeClickListener != null) {
                        permissionAgreeClickListener.onAgree();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                Log.d("privacyDialog", "onCancel: ");
                privacyDialog.dismiss();
                activity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        })
                .show();
    }


    public void requestPermissionsInfo(String permissions, PermissionModel.PermissionInfoListener listener) {
        PermissionModel.getInstance().requestPermissionsInfo(permissions, listener);
    }

    public void requestPhoneStatePermission() {
        // Nothing to do when the permission is already granted.
        if (PermissionUtil.checkPermission("android.permission.READ_PHONE_STATE")) {
            return;
        }
        final Activity activity = GlobalData.getMainActivity();
        Flog.e(TAG, "requestPhoneStatePermission:" + activity);
        if (activity != null && !activity.isFinishing()) {
            boolean hasRequestPhonePermission = "true".equalsIgnoreCase(DataUtil.getSPValue(REQUEST_PHONE_PERMISSION));
            // Below Android 6.0 permissions are granted at install time, so there is no runtime
            // request to make.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean shouldShowRequest = activity.shouldShowRequestPermissionRationale("android.permission.READ_PHONE_STATE");
                Flog.e(TAG, "requestPhoneStatePermission: hasRequestPhonePermission: " + hasRequestPhonePermission + " shouldShowRequest:" + shouldShowRequest);
                // Asks when the system says a rationale should be shown or when no result was ever
                // recorded; after a recorded result with no rationale suggested, e.g. a permanent
                // denial, the prompt is not shown again.
                if (shouldShowRequest || !hasRequestPhonePermission) {
                    AllInImeiPermissionRequestActivity.startActivityForRequestPermission(activity, new String[]{"android.permission.READ_PHONE_STATE"}, PermissionUtil.PermissionType.READ_PHONE_STATE.getRequestCode());
                }
            }
        }
    }


    public void showPermissionHintDialog(final Activity activity, final String[] permissons) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                if (permissons != null && permissons.length > 0) {
                    boolean hasWriteStorage = false;
                    boolean hasFineLocation = false;
                    // First pass: notes whether write storage or fine location is present; the
                    // loop stops at the first write-storage entry.
                    for (int i = 0; i < permissons.length; i++) {
                        if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(permissons[i])) {
                            hasWriteStorage = true;
                            break;
                        }
                        if ("android.permission.ACCESS_FINE_LOCATION".equals(permissons[i])) {
                            hasFineLocation = true;
                        }
                    }
                    StringBuilder builder = new StringBuilder();
                    // The concatenated permission names key the dialog in permissionDialogs
                    final StringBuilder keySB = new StringBuilder();
                    for (int i = 0; i < permissons.length; i++) {
                        String permisson = permissons[i];
                        keySB.append(permisson);
                        // Read storage is left out when write storage is present, and coarse
                        // location when fine location is present, so one hint covers each pair.
                        if (("android.permission.READ_EXTERNAL_STORAGE".equals(permisson) && hasWriteStorage) || ("android.permission.ACCESS_COARSE_LOCATION".equals(permisson) && hasFineLocation)) {
                            continue;
                        }
                        // Permissions without a stored hint add nothing to the text.
                        final PermissionBean.PermissionsBean permissionsBean = PermissionModel.getInstance().findPermissionHint(permisson);
                        if (permissionsBean != null) {
                            builder.append(permissionsBean.getDesc());
                            // A newline follows every description except one at the last index; if
                            // the last permission is skipped or has no hint, the text can end in a
                            // newline, which is trimmed below.
                            if (i != permissons.length - 1) {
                                builder.append("\n");
                            }
                        }
                    }
                    final String desc = builder.toString();
                    Flog.e(TAG, "showPermissionHintDialog: " + desc + String.valueOf(activity));
                    // With no descriptions at all no dialog is created and nothing is put into the
                    // map.
                    if (!TextUtils.isEmpty(desc)) {
                        String text = desc;
                        if (text.endsWith("\n")) {
                            text = text.substring(0, text.lastIndexOf("\n"));
                        }
                        final PermissionHintDialog dialog = new PermissionHintDialog(activity).setDescText(text);
                        // Shown after 500 ms only if its key is still in the map and the activity
                        // is alive, so a result arriving within that time removes the entry and
                        // the dialog never appears.
                        ThreadUtil.executeUIDelay(new Runnable() {
                            @Override
                            public void run() {
                                if (permissionDialogs.containsKey(keySB.toString())) {
                                    if (activity != null && !activity.isFinishing()) {
                                        try {
                                            dialog.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            }
                        }, 500);
                        // Stored right after scheduling, well before the delayed check runs; a
                        // second request with the same key replaces the stored dialog.
                        permissionDialogs.put(keySB.toString(), dialog);
                    }

                }
            }
        });

    }

    public void requestPermissions(Activity activity, String[] permissions, PermissionUtil.PermissionType type) {
        showPermissionHintDialog(activity, permissions);
    }

    public boolean isPrivacyRemind() {
        return privacyRemind;
    }
}
