/*
 * Builds a two-button reminder dialog whose views are looked up by resource name at runtime, and
 * offers chainable setters that each return the same dialog, so callers set the title, body,
 * button labels and handlers before showing it. The body text gets a UrlLink movement method.
 * UrlLink intercepts taps on URL spans and opens the link in an in-app full-screen web view when
 * it has an Activity, or in an external browser otherwise. Each button handler dismisses the
 * dialog after running the caller's listener.
 */
package com.kwai.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.web.AllInWebViewClient;
import com.kwai.common.internal.web.AllInWebViewConfig;
import com.kwai.common.internal.web.model.AllInWebViewOrientation;
import com.kwai.common.internal.web.model.AllInWebViewWindowStyle;
import com.kwai.common.utils.KwaiUtil;

import java.lang.ref.WeakReference;

public class RemindDialog extends Dialog {

    private TextView mTitleTV;
    private ScrollView mScrollView;
    private TextView mDescTV;
    private TextView mNegativeTV;
    private TextView mPositiveTV;

    public RemindDialog(Context context) {
        // The style, layout and view ids are resolved by name through ResourceManager, so these
        // names must match resources packaged with the app.
        super(context, ResourceManager.findStyleId(context, "kwai_dialog"));
        // The owner activity is recorded only for an Activity context; setDescText later hands
        // getOwnerActivity() to UrlLink, so with any other context UrlLink gets null and falls
        // back to the text view's own context.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        setContentView(ResourceManager.findLayoutByName(context, "kwai_remind_dialog_layout"));

        // Must run after setContentView, because findViewById only searches the content view set
        // just above.
        initView();
    }

    private void initView() {
        mTitleTV = (TextView) findViewById(ResourceManager.findIdByName(getContext(), "tv_title"));
        mScrollView = (ScrollView) findViewById(ResourceManager.findIdByName(getContext(), "sv_scroll"));
        mDescTV = (TextView) findViewById(ResourceManager.findIdByName(getContext(), "tv_desc"));
        mNegativeTV = (TextView) findViewById(ResourceManager.findIdByName(getContext(), "tv_negative"));
        mPositiveTV = (TextView) findViewById(ResourceManager.findIdByName(getContext(), "tv_positive"));
    }

    /**
     * Blocks both back-button and outside-touch cancellation, so the dialog closes only through
     * the button handlers or an explicit dismiss.
     */
    public RemindDialog dialogNotCancelable() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        return this;
    }

    public RemindDialog setDescText(CharSequence desc) {
        // Null or empty text leaves the layout's default body text and default movement method in
        // place.
        if (mDescTV != null && !TextUtils.isEmpty(desc)) {
            mDescTV.setText(desc);
            mDescTV.setMovementMethod(new UrlLink(getOwnerActivity()));
        }
        return this;
    }

    public RemindDialog setNegativeListener(final View.OnClickListener listener) {
        // The wrapper is installed even for a null listener, so after this call a tap on the
        // button always dismisses the dialog.
        mNegativeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                RemindDialog.this.dismiss();
            }
        });
        return this;
    }

    public RemindDialog setNegativeText(String textNegative) {
        if (mNegativeTV != null && !TextUtils.isEmpty(textNegative)) {
            mNegativeTV.setText(textNegative);
        }
        return this;
    }

    public RemindDialog setPositiveListener(final View.OnClickListener listener) {
        mPositiveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                RemindDialog.this.dismiss();
            }
        });
        return this;
    }

    public RemindDialog setPositiveText(String textPositive) {
        if (mPositiveTV != null && !TextUtils.isEmpty(textPositive)) {
            mPositiveTV.setText(textPositive);
        }
        return this;
    }

    /**
     * Hides the negative button and widens the positive one to 279 dp by changing its existing
     * layout params in place; if the params are null the width is left alone.
     */
    public RemindDialog setSingleButton() {
        if (mNegativeTV != null) {
            mNegativeTV.setVisibility(View.GONE);
        }
        if (mPositiveTV != null) {
            ViewGroup.LayoutParams params = mPositiveTV.getLayoutParams();
            if (params != null) {
                params.width = KwaiUtil.dp2px(279);
            }
        }
        return this;
    }

    /**
     * When scrollable, caps the body height: 100 dp, or 154 dp when the screen's shorter side
     * exceeds 327 dp. For example, on a 1080x2340 screen where dp2px(327) is 981 px, 1080 > 981,
     * so the height becomes dp2px(154).
     */
    public RemindDialog setTextScrollable(boolean scrollable) {
        if (mScrollView != null && mScrollView.getLayoutParams() != null) {
            if (scrollable) {
                int maxHeightDp = 100;
                DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
                // Using the shorter side gives the same choice in portrait and landscape.
                int shortSide = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                if (shortSide > KwaiUtil.dp2px(327)) {
                    maxHeightDp = 154;
                }
                mScrollView.getLayoutParams().height = KwaiUtil.dp2px(maxHeightDp);
            } else {
                // Not scrollable means the scroll view sizes to its content again.
                mScrollView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
        return this;
    }

    public RemindDialog setTitleText(String textTitle) {
        if (mTitleTV != null && !TextUtils.isEmpty(textTitle)) {
            mTitleTV.setText(textTitle);
        }
        return this;
    }

    /**
     * Keeps LinkMovementMethod's behaviour for everything except a URL span under the finger,
     * whose tap-release opens the URL through openWebView instead.
     */
    public static class UrlLink extends LinkMovementMethod {
        /**
         * A weak reference lets the owner activity be collected even while the text view still
         * holds this movement method.
         */
        private final WeakReference<Context> mContext;

        public UrlLink(Context context) {
            mContext = new WeakReference<Context>(context);
        }

        private void openWebView(Context context, String url) {
            // An Activity context opens a full-screen in-app web view with auto orientation, with
            // the progress bar and toolbar shown and the title hidden.
            if (context instanceof Activity) {
                AllInWebViewConfig webViewConfig = new AllInWebViewConfig();
                webViewConfig.setWindowStyle(AllInWebViewWindowStyle.FullScreen);
                webViewConfig.setOrientation(AllInWebViewOrientation.AUTO);
                webViewConfig.setHideProgressBar(false);
                webViewConfig.setHideToolBar(false);
                webViewConfig.setHideTitle(true);
                AllInWebViewClient webViewClient = new AllInWebViewClient((Activity) context, webViewConfig, null);
                webViewClient.openUrl(url);
            } else {
                Uri uri = Uri.parse(url);
                Intent openBrowserIntent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK is required when an activity is started from a non-Activity context.
                openBrowserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(openBrowserIntent);
            }
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            // Only DOWN and UP are inspected; every other action goes straight to the superclass.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts view coordinates into text-layout coordinates by removing padding and
                // adding scroll. Example: a tap at (50, 30) with left padding 10, top padding 8
                // and scrollY 100 maps to (40, 122).
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // An empty range at off returns the spans that cover that character offset.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    // Only the first span is checked; non-URL clickable spans, and URL spans on
                    // DOWN, are left to the superclass.
                    if (link[0] instanceof URLSpan) {
                        ClickableSpan clickableSpan = link[0];
                        if (action == MotionEvent.ACTION_UP) {
                            String url = ((URLSpan) clickableSpan).getURL();
                            Context context;
                            // Prefers the stored context, and falls back to the widget's context
                            // when it was null or has been collected.
                            if (mContext.get() != null) {
                                context = mContext.get();
                            } else {
                                context = widget.getContext();
                            }
                            if (context != null) {
                                openWebView(context, url);
                                // Returning true consumes the UP, so the superclass does not also
                                // fire the span's own onClick and open the URL a second time.
                                return true;
                            }
                        }
                    }
                }
            }

            return super.onTouchEvent(widget, buffer, event);
        }
    }

}
