/*
 * Runs a guest account login screen inside a frame container. The screen starts with the name and
 * password from the launch Bundle. An arrow opens a dropdown of up to five past accounts, kept as
 * a JSON list in shared preferences, and the enter button logs in on a worker thread.
 * attachActivity must come first: it inflates the layout, reads the Bundle, then calls initView.
 * initView also tries to draw a card with the credentials and save it as a JPEG under DCIM/Camera.
 * After a successful login the account is written to history, and finish either reveals or closes
 * the frame left on top, depending on noNeedUI and exitLoginView.
 */
package com.kwai.opensdk.kwaigame.client.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.ConfigTask;
import com.google.gson.Gson;
import com.kwai.common.internal.log.Flog;
import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.login.GameToken;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.KwaiUtil;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.common.view.TipDialog;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.internal.utils.SoftKeyBoardUtils;
import com.kwai.opensdk.data.KwaiTouristsHistoryBean;
import com.kwai.opensdk.kwaigame.client.certification.AntiAddictionSystem;
import com.kwai.opensdk.kwaigame.internal.common.view.LoadingView;
import com.kwai.opensdk.manager.GameTokenManager;
import com.kwai.opensdk.view.PasswordView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KwaiTouristsLoginView extends FrameView {
    private static final String TAG = KwaiTouristsLoginView.class.getSimpleName();
    public static final String TOURISTS_USER_NAME = "user_name";
    public static final String TOURISTS_USER_PSD = "user_psd";
    /**
     * Bundle key for a boolean, false by default; when true, finish closes the frame left on top
     * instead of making its view visible again.
     */
    public static final String TOURISTS_LOGIN_NO_NEED_UI = "no_need_ui";
    /**
     * SharePrefrence的key 用来保存历史记录
     */
    private static final String SP_ACCOUNT_KEY = "kwai_tourist_account_history";
    private static final String SP_ACCOUNT_TIME_KEY = "time";
    private static final String SP_ACCOUNT_PSD_KEY = "psd";

    private final Bundle mParams;
    private EditText accountET;
    private PasswordView psdView;
    private TextView enterGameTV;
    private TextView saveTipTV;
    private ViewGroup accountLayout;
    private View mView;
    private ImageView arrowIV;

    private LoadingView mLoadingView;

    /**
     * Tells the arrow click whether to call hideHistoryAccount or showHistoryAccount;
     * hideHistoryAccount only clears it when a dropdown view exists.
     */
    private boolean expendAccount;
    private String touristsName;
    private String touoristsPsd;
    private boolean noNeedUI;

    /**
     * Non-null only while the dropdown is attached to containerRL; hideHistoryAccount uses it as
     * the sign that there is something to remove.
     */
    private KwaiTouristsHistoryView historyView;
    private RelativeLayout containerRL;
    /**
     * Set only on the banned-user path, before finish runs, so that finish also closes the frame
     * left on top.
     */
    private boolean exitLoginView;

    public KwaiTouristsLoginView(Activity activity, Bundle params) {
        super(activity, params);
        this.mParams = params;
    }

    /**
     * Inflates an off-screen card and fills it with the account name, password, game name and app
     * icon. It draws the card into a bitmap and writes it as Kwai_<account>.jpg under DCIM/Camera,
     * then triggers a media scan and a toast. Any exception, including a failed write, switches
     * the tip to its error state.
     */
    private void doSaveViewBitmap() {
        try {
            String accountName = accountET.getText().toString();
            String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() +
                    File.separator + "Camera";
            File filePicture = new File(savePath);
            if (!filePicture.exists()) {
                filePicture.mkdirs();
            }
            File destFile = new File(filePicture, "Kwai_" + accountName + ".jpg");
            final File finalDestFile = destFile;
            // One file per account name: if the file already exists nothing is redrawn, rewritten
            // or toasted, so the first card saved for a name is kept.
            if (destFile.exists()) {
                Flog.d(TAG, accountName + " 账号已保存");
                return;
            }
            final View view = LayoutInflater.from(getActivity()).inflate(ResourceManager.findLayoutByName(getActivity(),
                    "kwai_tourists_screenshot_layout"), null);
            ImageView kwai_tourists_screenshot_logo_iv = (ImageView) view.findViewById(ResourceManager.findIdByName(getActivity(),
                    "kwai_tourists_screenshot_logo_iv"));
            if (kwai_tourists_screenshot_logo_iv != null) {
                kwai_tourists_screenshot_logo_iv.setVisibility(CommonConfig.getInstance().isBlackTag() ? View.GONE : View.VISIBLE);
            }
            TextView accountTV = (TextView) view.findViewById(ResourceManager.findIdByName(getActivity(), "tv_account_name"));
            accountTV.setText(accountName);
            TextView psdTV = (TextView) view.findViewById(ResourceManager.findIdByName(getActivity(), "tv_account_psd"));
            psdTV.setText(psdView.getPsdText());
            TextView gameTV = (TextView) view.findViewById(ResourceManager.findIdByName(getActivity(), "tv_game_name"));
            gameTV.setText("《" + getGameName() + "》");
            ImageView gameIconIV = (ImageView) view.findViewById(ResourceManager.findIdByName(getActivity(), "iv_icon"));
            Bitmap icon = getBitmap(getActivity());
            if (icon != null) {
                gameIconIV.setImageBitmap(icon);
            }


            // The longer screen side becomes the height and the shorter side the width, so the
            // card is always portrait. For example, a 2340x1080 landscape display still gives a
            // 1080-wide, 2340-tall bitmap.
            int h = Math.max(getActivity().getResources().getDisplayMetrics().heightPixels, getActivity().getResources().getDisplayMetrics().widthPixels);
            int w = Math.min(getActivity().getResources().getDisplayMetrics().heightPixels, getActivity().getResources().getDisplayMetrics().widthPixels);
            int measuredHeight = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
            int measuredWidth = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);

            // The card is never attached to a window, so it must be measured and laid out by hand.
            // Without this its width and height stay 0, Bitmap.createBitmap throws, and the catch
            // shows the error tip.
            view.measure(measuredWidth, measuredHeight);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);
            view.draw(canvas);
            FileOutputStream fos = new FileOutputStream(destFile);

            // JPEG at quality 60 out of 100; the stream is flushed and closed before the broadcast
            // so the scanner sees a complete file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();
            // The media scan broadcast and the toast are posted to the UI thread; the scan makes
            // the new file show up in gallery apps.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Uri uri = Uri.fromFile(finalDestFile);
                    view.getContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                    ToastManager.showToast(view.getContext(), ResourceManager.getString(getActivity(), "kwai_tourists_save_pic_tip"));
                }
            });
            Statics.logLoginShowOrClick("allin_sdk_tourist_account_dialog_save", null);
        } catch (Exception e) {
            e.printStackTrace();
            Flog.d(TAG, e.getMessage());
            setSaveTipState(false);
        }
    }

    /**
     * Returns the app icon as a Bitmap only when it is a BitmapDrawable. Any other drawable type
     * fails the cast, the exception is caught and null is returned, and the caller then leaves the
     * ImageView unchanged.
     */
    private Bitmap getBitmap(Context context) {
        Bitmap bm = null;
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            Drawable icon = pm.getApplicationIcon(ai);
            bm = ((BitmapDrawable) icon).getBitmap();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


        return bm;
    }

    /**
     * Uses GlobalData's app name when it is non-empty. Otherwise it reads the package's label
     * resource; if that lookup throws, for example because labelRes is 0, a fixed fallback name is
     * returned.
     */
    private String getGameName() {
        Activity context = getActivity();
        if (!TextUtils.isEmpty(GlobalData.getAppName())) {
            return GlobalData.getAppName();
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRid = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRid);
        } catch (Exception e) {
            e.printStackTrace();
            return "快手游戏";
        }
    }

    /**
     * readHistoryAccountInfo sorts newest first, so index 0 is the most recently used account;
     * returns null when there is no history.
     */
    public static KwaiTouristsHistoryBean getLatestLoginTourist() {
        List<KwaiTouristsHistoryBean> kwaiTouristsHistoryBeens = readHistoryAccountInfo();
        if (kwaiTouristsHistoryBeens != null && kwaiTouristsHistoryBeens.size() > 0) {
            KwaiTouristsHistoryBean first = kwaiTouristsHistoryBeens.get(0);
            return first;
        }
        return null;
    }

    /**
     * Removes the loading view made by showDialog; safe to call before any dialog was shown.
     */
    private void hideDialog() {
        if (mLoadingView != null) {
            mLoadingView.removeSelf();
        }
    }

    /**
     * Does nothing when no dropdown is attached. Otherwise it puts back the down arrow and the
     * normal input background, detaches the dropdown and drops the reference. Both text watchers
     * call it, so any typing closes the list.
     */
    private void hideHistoryAccount() {
        if (historyView != null) {
            expendAccount = false;
            arrowIV.setImageResource(ResourceManager.findDrawableByName(getActivity(), "kwai_tourists_arrow_down"));
            accountLayout.setBackgroundResource(ResourceManager.findDrawableByName(getActivity(), "kwai_sdk_phone_num_input_bg"));
            containerRL.removeView(historyView);
            historyView = null;
        }
    }

    /**
     * Clears focus from both fields before hiding the keyboard for the account field's window.
     */
    private void hideSoftKeyBoard() {
        accountET.clearFocus();
        psdView.clearETFocus();
        SoftKeyBoardUtils.hideSoftKeyBoard(getActivity(), accountET);
    }

    /**
     * Needs mView inflated and processParams already run, since it reads touristsName and
     * touoristsPsd. The fields are filled before the TextWatchers are added, so the prefilled
     * password is not wiped by the account watcher.
     */
    private void initView() {
        containerRL = (RelativeLayout) mView.findViewById(ResourceManager.findIdByName(getActivity(), "login_container"));
        psdView = (PasswordView) mView.findViewById(ResourceManager.findIdByName(getActivity(), "psd_view"));
        accountLayout = (ViewGroup) mView.findViewById(ResourceManager.findIdByName(getActivity(), "ll_account"));
        accountET = (EditText) mView.findViewById(ResourceManager.findIdByName(getActivity(), "et_account"));
        saveTipTV = (TextView) mView.findViewById(ResourceManager.findIdByName(getActivity(), "tv_save_pic_tip"));
        accountET.setText(touristsName);
        psdView.setPsdText(touoristsPsd);

        // Runs on every open, so the card is saved right away with whatever credentials were
        // passed in, before any login attempt.
        saveViewBitmap();
        arrowIV = (ImageView) mView.findViewById(ResourceManager.findIdByName(getActivity(), "iv_arrow"));
        arrowIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expendAccount) {
                    hideHistoryAccount();
                } else {
                    showHistoryAccount();
                }
            }
        });
        ImageView closeIV = (ImageView) mView.findViewById(ResourceManager.findIdByName(getActivity(), "iv_close"));
        closeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        enterGameTV = (TextView) mView.findViewById(ResourceManager.findIdByName(getActivity(), "tv_enter_game"));
        enterGameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Statics.logLoginShowOrClick("allin_sdk_tourist_account_dialog_signin", null);
                touristsLogin(accountET.getText().toString(), psdView.getPsdText());
            }
        });
        accountET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                hideHistoryAccount();
                // Any change to the account name empties the password, so a stored password never
                // stays paired with another name. This is why itemClick sets the name first and
                // the password after.
                psdView.setPsdText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        psdView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                hideHistoryAccount();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    /**
     * True only when the visitor account creation config flag is on and the token is non-null and
     * marked as a tourist.
     */
    public static boolean isTouristNotAutoLogin(GameToken token) {
        return ConfigTask.isCreateAccountForVisitor() && token != null && token.isTourist();
    }


    /**
     * Parses the stored JSON into beans, sorts by timestamp newest first and returns at most five.
     * For example, seven stored entries yield the five newest. If parsing throws, the error is
     * caught and the sort is skipped. The result is a subList view of the sorted list.
     */
    private static List<KwaiTouristsHistoryBean> readHistoryAccountInfo() {
        List<KwaiTouristsHistoryBean> list = new ArrayList<>();
        try {
            String value = DataUtil.getSPValue(SP_ACCOUNT_KEY);
            if (!TextUtils.isEmpty(value)) {
                List<KwaiTouristsHistoryBean> temp = new Gson().fromJson(value, new TypeToken<List<KwaiTouristsHistoryBean>>() {
                }.getType());
                if (temp != null) {
                    list.addAll(temp);
                }
            }
            Collections.sort(list, new Comparator<KwaiTouristsHistoryBean>() {
                @Override
                public int compare(KwaiTouristsHistoryBean one, KwaiTouristsHistoryBean two) {
                    return Long.compare(two.getTimestamp(), one.getTimestamp());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        int maxSize = list.size() > 5 ? 5 : list.size();
        return list.subList(0, maxSize);
    }

    /**
     * Reads the history, already cut to five, then updates the matching entry or appends a new one
     * and writes the whole list back. indexOf depends on KwaiTouristsHistoryBean's equals. A match
     * only gets its timestamp and password refreshed. A new name makes six entries on disk, and
     * the next read again returns the newest five. A null bean writes nothing.
     */
    private void saveHistoryAccountInfo(KwaiTouristsHistoryBean kwaiTouristsHistoryBean) {
        List<KwaiTouristsHistoryBean> historyBeans = readHistoryAccountInfo();
        if (historyBeans == null) {
            historyBeans = new ArrayList<>();
        }
        if (kwaiTouristsHistoryBean != null) {
            int i = historyBeans.indexOf(kwaiTouristsHistoryBean);
            if (i >= 0) {
                KwaiTouristsHistoryBean temp = historyBeans.get(i);
                temp.setTimestamp(kwaiTouristsHistoryBean.getTimestamp());
                temp.setPsd(kwaiTouristsHistoryBean.getPsd());
            } else {
                historyBeans.add(kwaiTouristsHistoryBean);
            }
            DataUtil.saveSPValue(SP_ACCOUNT_KEY, new Gson().toJson(historyBeans, new TypeToken<List<KwaiTouristsHistoryBean>>() {
            }.getType()));
        }
    }

    /**
     * Keeps the LoadingView in mLoadingView so hideDialog can remove it later.
     */
    private void showDialog(String msg) {
        mLoadingView = LoadingView.show(getActivity(), false);
    }

    /**
     * Sets expendAccount, then returns early with no view when there is no history. Otherwise it
     * fills the gap between the bottom of the account row and the enter button, less 10dp. For
     * example, a row at y=200 with height 120 gives top=320; with the button at y=800 and
     * 10dp=30px, the list is 450px tall.
     */
    private void showHistoryAccount() {
        expendAccount = true;
        final List<KwaiTouristsHistoryBean> historyAccount = readHistoryAccountInfo();
        if (historyAccount == null || historyAccount.isEmpty()) {
            return;
        }
        if (historyView == null) {
            historyView = new KwaiTouristsHistoryView(getActivity());
        }
        arrowIV.setImageResource(ResourceManager.findDrawableByName(getActivity(), "kwai_tourists_arrow_up"));
        accountLayout.setBackgroundResource(ResourceManager.findDrawableByName(getActivity(), "kwai_tourists_account_layout_bg"));
        int top = (int) (accountLayout.getY() + accountLayout.getHeight());
        int viewHeight = (int) (enterGameTV.getY() - top - KwaiUtil.dp2px(10.0F));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, viewHeight);
        layoutParams.topMargin = top;
        containerRL.addView(historyView, layoutParams);
        historyView.setData(historyAccount);
        historyView.setAccountListener(new KwaiTouristsHistoryView.KwaiHistoryAccountListener() {
            @Override
            public void itemClick(KwaiTouristsHistoryBean data) {
                if (data != null) {

                    accountET.setText(data.getName());
                    int length = accountET.getText().toString().length();
                    accountET.setSelection(length);
                    psdView.setPsdText(data.getPsd());
                    hideHistoryAccount();
                    hideSoftKeyBoard();
                }
            }

            @Override
            public void itemDelete(int position, List<KwaiTouristsHistoryBean> newList) {
                if (newList != null) {
                    if (newList.size() == 0) {
                        hideHistoryAccount();
                    }
                    updateHistoryAccountInfo(newList);
                }
            }
        });
    }

    /**
     * Called from the login worker thread, so all work is posted to the UI thread. exitLoginView
     * is set before finish so the frame below is closed too. The tip's button triggers the
     * force-logout callback from AntiAddictionSystem.
     */
    private void showUserBannedDialog(final String message) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                exitLoginView = true;
                finish();
                TipDialog.showSimpleTip(getActivity(), "提示", message, "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AntiAddictionSystem.getInstance().getGamingStatusCallBack().onForceLogout();
                    }
                });
            }
        });
    }


    /**
     * Checks, in order, empty name, empty password and no network type; each failure shows its own
     * toast and stops before any request. It then shows the loading view and runs
     * GameTokenManager.login on a worker thread with the name and password in the params map.
     */
    private void touristsLogin(final String userName, final String userPsd) {
        if (TextUtils.isEmpty(userName)) {
            ToastManager.showToast(getActivity(), ResourceManager.getString(getActivity(), "kwai_tourists_name_empty"));
            return;
        }
        if (TextUtils.isEmpty(userPsd)) {
            ToastManager.showToast(getActivity(), ResourceManager.getString(getActivity(), "kwai_tourists_psd_empty"));
            return;
        }
        if (TextUtils.isEmpty(NetworkUtil.getNetWorkType(getActivity()))) {
            ToastManager.showToast(getActivity(), ResourceManager.getString(getActivity(), "kwai_error_network"));
            return;
        }
        showDialog(ResourceManager.getString(getActivity(), "kwai_opensdk_logining"));
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, String> params = new HashMap<String, String>();
                params.put("user", userName);
                params.put("password", userPsd);
                final GameLoginResponse gameLoginResponse = GameTokenManager.login(KwaiAPIFactory.getContext(), "ks_game_cloud", KwaiAPIFactory.getAppId(), params, true, true);
                // Error code 1 is the only success path. It passes the response to the login
                // handler if one is set, saves the current field values as history with the
                // current time, and finishes the frame on the UI thread.
                if (gameLoginResponse != null && gameLoginResponse.getErrorCode() == 1) {
                    if (KwaiAPIFactory.getLoginHandler() != null) {
                        KwaiAPIFactory.getLoginHandler().onLoginResponse(gameLoginResponse);
                    }
                    KwaiTouristsHistoryBean kwaiTouristsHistoryBean = new KwaiTouristsHistoryBean();
                    kwaiTouristsHistoryBean.setPsd(psdView.getPsdText());
                    kwaiTouristsHistoryBean.setName(accountET.getText().toString());
                    kwaiTouristsHistoryBean.setTimestamp(System.currentTimeMillis());
                    saveHistoryAccountInfo(kwaiTouristsHistoryBean);
                    ThreadUtil.executeUI(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                } else if (gameLoginResponse != null && gameLoginResponse.getErrorCode() == 100201116) {
                    // Error code 100201116 takes this branch: the message comes from
                    // GameTokenManager.getErrorMsg and is shown through showUserBannedDialog
                    // rather than as a toast.
                    String message = GameTokenManager.getErrorMsg(gameLoginResponse.getErrorCode(), gameLoginResponse.getErrorMsg());
                    showUserBannedDialog(message);
                } else {
                    // All other outcomes, including a null response, show a generic failure toast;
                    // codes 201113 and 201114 each pick a more specific string.
                    ThreadUtil.executeUI(new Runnable() {
                        @Override
                        public void run() {
                            String toast = ResourceManager.getString(getActivity(), "kwai_tourists_login_error");
                            if (gameLoginResponse != null && gameLoginResponse.getErrorCode() == 201113) {
                                toast = ResourceManager.getString(getActivity(), "kwai_tourists_user_not_exists");
                            } else if (gameLoginResponse != null && gameLoginResponse.getErrorCode() == 201114) {
                                toast = ResourceManager.getString(getActivity(), "kwai_tourists_user_psd_error");
                            }
                            ToastManager.showToast(getActivity(), toast);
                        }
                    });
                    Log.e("Login", "getLoginHandler == null ");
                }
                // The result is reported for every outcome; a null response is reported with an
                // empty map.
                Map<String, String> params1 = new HashMap<>();
                if (gameLoginResponse != null) {
                    params1.put("errorCode", gameLoginResponse.getErrorCode() + "");
                    params1.put("errorMsg", gameLoginResponse.getErrorMsg());
                }
                Statics.logLoginShowOrClick("allin_sdk_tourist_account_signin_result", params1);
                // Posted after every branch, so the loading view is removed even after a
                // successful finish or the banned dialog.
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        hideDialog();
                    }
                });
            }
        });

    }

    /**
     * Overwrites the stored list with exactly the given list, with no re-sorting or cutting to
     * five.
     */
    private void updateHistoryAccountInfo(List<KwaiTouristsHistoryBean> newList) {
        DataUtil.saveSPValue(SP_ACCOUNT_KEY, new Gson().toJson(newList, new TypeToken<List<KwaiTouristsHistoryBean>>() {
        }.getType()));
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        mView = LayoutInflater.from(activity).inflate(ResourceManager.findLayoutByName(getActivity(), "kwai_tourists_login_view"), null);
        processParams(mParams);
        initView();
    }

    @Override
    public void finish() {
        hideHistoryAccount();
        hideSoftKeyBoard();
        super.finish();
        FrameViewContainer frameViewContainer = FrameViewContainer.getCurrent();
        if (frameViewContainer != null && frameViewContainer.getTopFrame() != null && frameViewContainer.getTopFrame().getView() != null) {
            if (noNeedUI || exitLoginView) {
                frameViewContainer.getTopFrame().finish();
            } else {
                frameViewContainer.getTopFrame().getView().setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void processParams(Bundle bundle) {
        super.processParams(bundle);
        touristsName = bundle.getString(TOURISTS_USER_NAME);
        touoristsPsd = bundle.getString(TOURISTS_USER_PSD);
        noNeedUI = bundle.getBoolean(TOURISTS_LOGIN_NO_NEED_UI, false);
    }

    /**
     * Saves the card only when WRITE_EXTERNAL_STORAGE is granted. Otherwise it shows the error tip
     * and toast, and no file is written.
     */
    public void saveViewBitmap() {
        if (PermissionUtil.checkPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            setSaveTipState(true);
            doSaveViewBitmap();
        } else {
            setSaveTipState(false);
        }
    }

    /**
     * true shows the normal save tip and calls setEditClearText(false). false shows the error text
     * in the tip, calls setEditClearText(true) and also toasts that text.
     */
    public void setSaveTipState(boolean connect) {
        if (connect) {
            saveTipTV.setTextColor(Color.parseColor("#9C9C9C"));
            saveTipTV.setText(ResourceManager.getString(getActivity(), "kwai_tourists_save_pic_tip"));
            psdView.setEditClearText(false);
        } else {
            saveTipTV.setTextColor(Color.parseColor("#FF3A30"));
            String text = ResourceManager.getString(getActivity(), "kwai_tourists_save_pic_tip_error");
            saveTipTV.setText(text);
            psdView.setEditClearText(true);
            ToastManager.showToast(getActivity(), text);
        }
    }
}
