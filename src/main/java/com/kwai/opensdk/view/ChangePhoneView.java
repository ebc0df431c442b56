/*
 * A FrameView screen for changing the bound phone number, driven by ChangePhonePresenter through
 * the IChangePhoneView callbacks. attachActivity reads the current number from the params under
 * KEY_PHONE, creates the presenter, inflates the layout and asks the presenter to show its root
 * content. The presenter handles back navigation, the title and the back button's visibility, and
 * it supplies views through updateContentView. changePhoneSuccess reports the result as JSON
 * through the VIEW_CHANGE_PHONE router entry, then finishes, which releases the presenter.
 */
package com.kwai.opensdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.common.internal.log.Flog;
import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.view.TipDialog;
import com.kwai.opensdk.bind.changephone.ChangePhonePresenter;
import com.kwai.opensdk.bind.changephone.IChangePhoneView;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneView extends FrameView implements IChangePhoneView {
    private static final String TAG = "ChangePhoneView";
    /**
     * Bundle key under which the caller passes the phone number; getBindPhone returns that value.
     */
    public static final String KEY_PHONE = "phone";

    private View mRootView;
    private View mBackBtn;
    private TextView mTitleTV;
    private RelativeLayout mContainerView;

    private String mPhone;
    private final Bundle mParams;

    private ChangePhonePresenter mChangePhonePresenter;


    public ChangePhoneView(Activity context, Bundle params) {
        super(context, params);
        this.mParams = params;
    }

    /**
     * The presenter is created here with this view, before initView calls showRootContentView on
     * it; params must be non-null, and a missing key leaves mPhone null.
     */
    private void initData(Bundle params) {
        mPhone = params.getString(KEY_PHONE);
        mChangePhonePresenter = new ChangePhonePresenter(this);
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        mRootView = inflater.inflate(ResourceManager.findLayoutByName(getActivity(), "view_change_phone"), null);
        mTitleTV = mRootView.findViewById(ResourceManager.findIdByName(getActivity(), "view_change_phone_title_tv"));
        View closeBtn = mRootView.findViewById(ResourceManager.findIdByName(getActivity(), "view_change_phone_close_btn"));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBackBtn = mRootView.findViewById(ResourceManager.findIdByName(getActivity(), "view_change_phone_back_btn"));
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChangePhonePresenter.goback();
            }
        });

        mContainerView = mRootView.findViewById(ResourceManager.findIdByName(getActivity(), "view_change_phone_container"));
        // Called only after the container, title and back button fields are assigned, so presenter
        // callbacks that use them find non-null fields.
        mChangePhonePresenter.showRootContentView();

        SDKReport.report("allin_sdk_bind_phone_show", Collections.<String, String>emptyMap());

    }

    @Override
    public void attachActivity(Activity context) {
        super.attachActivity(context);
        initData(mParams);
        initView();
    }

    @Override
    public void changePhoneSuccess(String uid, String phone) {
        // The result JSON has code "1" as a string plus uid and phone, e.g.
        // {"code":"1","uid":"42","phone":"..."}. A JSONException is only logged, and the object is
        // still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", "1");
            jsonObject.put("uid", uid);
            jsonObject.put("phone", phone);
        } catch (JSONException e) {
            Flog.e(TAG, Log.getStackTraceString(e));
        }
        KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_CHANGE_PHONE).callback(jsonObject.toString());
        finish();
    }

    @Override
    public void changeTitle(String title) {
        // A null or empty title keeps the current text.
        if (mTitleTV != null && !TextUtils.isEmpty(title)) {
            mTitleTV.setText(title);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The null check covers finish being called before attachActivity created the presenter.
        if (mChangePhonePresenter != null) {
            mChangePhonePresenter.release();
        }
    }

    @Override
    public String getBindPhone() {
        return mPhone;
    }

    @Override
    public View getView() {
        return mRootView;
    }

    @Override
    public void hideBackBtn() {
        mBackBtn.setVisibility(View.GONE);
    }

    @Override
    public void showBackBtn() {
        mBackBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDialog(String msg) {
        // The title and button text are fixed and the button only dismisses; if TipDialog returns
        // null, nothing is shown.
        Dialog dialog = TipDialog.createTipDialog("绑定失败", msg, "我知道了", new TipDialog.OnConfirmBtnClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void showToast(String msg) {
        ToastManager.showToast(getActivity(), msg);
    }

    @Override
    public void updateContentView(View view) {
        // Replaces the container's content with the view at full width and wrapped height; a null
        // view keeps the old content.
        if (view != null) {
            mContainerView.removeAllViews();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mContainerView.addView(view, layoutParams);
        }
    }
}
