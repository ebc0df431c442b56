/*
 * Shows a consent dialog that tapping outside cannot close, whose reading text holds two tappable
 * links: one opens the user-agreement URL through UserInfoClick, the other the product privacy URL
 * through ProductPrivacyClick. The constructor inflates the layout and wires all views, so callers
 * only attach a PrivacyClickListener through the chained setter and then show the dialog. The
 * agree and cancel buttons just forward to that listener; neither one dismisses the dialog, so the
 * listener has to.
 */
package com.kwai.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kwai.allin.ad.view.ResourceManager;

public class PrivacyDialog extends Dialog {

    private Button btnAgree;
    private Button btnCancel;
    private TextView tvRead;

    private PrivacyClickListener mListener;

    public PrivacyDialog(Context context) {
        super(context, ResourceManager.findStyleId(context, "PrivacyDialog"));
        initViews(context);
    }

    private void initViews(final Context context) {
        this.setCanceledOnTouchOutside(false);
        this.setContentView(ResourceManager.findLayoutByName(context, "ad_dialog_privacy_protection"));

        btnAgree = findViewById(ResourceManager.findIdByName(context, "btn_agree"));
        btnCancel = findViewById(ResourceManager.findIdByName(context, "btn_cancel"));
        tvRead = findViewById(ResourceManager.findIdByName(context, "tv_read"));

        SpannableString spannableString = new SpannableString(
                ResourceManager.getString(context, "dialog_privacy_read"));
        // Both link strings must occur inside dialog_privacy_read. indexOf gives the start of the
        // first match and the end adds the link's length, so a link found at 5 with length 4 spans
        // characters 5 up to 9.
        int indexUser = ResourceManager.getString(context, "dialog_privacy_read").indexOf(ResourceManager.getString(context, "dialog_user_protocol"));
        int indexUserEnd = indexUser + ResourceManager.getString(context, "dialog_user_protocol").length();
        int indexPrivacy = ResourceManager.getString(context, "dialog_privacy_read").indexOf(ResourceManager.getString(context, "dialog_product_privacy"));
        int indexPrivacyEnd = indexPrivacy + ResourceManager.getString(context, "dialog_product_privacy").length();
        spannableString.setSpan(new UserInfoClick(context), indexUser, indexUserEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ProductPrivacyClick(context), indexPrivacy, indexPrivacyEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpans. The
        // transparent highlight hides the tint drawn over a pressed link.
        tvRead.setMovementMethod(LinkMovementMethod.getInstance());
        tvRead.setText(spannableString);
        tvRead.setHighlightColor(Color.TRANSPARENT);

        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPositiveClick();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
    }

    /**
     * Returns this so the call can chain into show(). With no listener set, both buttons do
     * nothing.
     */
    public PrivacyDialog setPrivacyClickListener(PrivacyClickListener listener) {
        this.mListener = listener;
        return this;
    }

    public interface PrivacyClickListener {
        void onPositiveClick();
        void onCancel();
    }


}
