/*
 * Builds a bottom-anchored share sheet that shows one tappable icon-and-label cell for each share
 * option whose bit is set in an integer mask. The constructor stores the activity, the mask and
 * the listener, and onCreate later reads them to inflate the layout, decode the mask through
 * getShareView, and lay out cells with addItem and getItem. Window width, gravity and dim are
 * applied in onCreate and again in onContentChanged. A layout-change listener rebuilds all cells
 * whenever the window width stops matching the display width.
 */
package com.kwai.common.internal.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.common.internal.web.model.AllInWebViewShareOption;
import com.kwai.common.utils.DataUtil;
import com.kwai.allin.ad.base.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class WebViewShareDialog extends Dialog {
    /**
     * Supplies the inflater, resources, display width and the context for every view the dialog
     * creates.
     */
    Activity mActivity;
    /**
     * Called once per tap with the chosen option, just before the dialog dismisses itself; may be
     * null.
     */
    WebViewShareItemClickListener mListener;
    /**
     * Bit mask of enabled options, decoded by getShareView each time the cells are built.
     */
    int shareValue;

    public WebViewShareDialog(Activity context, int shareValue, WebViewShareItemClickListener listener) {
        super(context, 0);
        this.mActivity = context;
        mListener = listener;
        this.shareValue = shareValue;
    }

    /**
     * Stretches shareLayout to the full display width and then adds cells. A single cell is
     * centred; several cells are placed left to right at a fixed step. An empty or null list adds
     * nothing.
     */
    private void addItem(
            List<AllInWebViewShareOption> list,
            RelativeLayout shareLayout,
            WebViewShareItemClickListener listener) {
        int maxWidthPx = mActivity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams selfParam = shareLayout.getLayoutParams();
        selfParam.width = maxWidthPx;
        // Width assignment above runs even when there are no items, so the strip keeps full width
        // when empty.
        if (list != null && list.size() > 0 ) {
            if (list.size() == 1) {
                View itemView = getItem(list.get(0), listener);
                if (itemView != null) {
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params1.addRule(RelativeLayout.CENTER_IN_PARENT);
                    shareLayout.addView(itemView, params1);
                }
            } else {
                List<View> views = new ArrayList<>();
                for (final AllInWebViewShareOption option : list) {
                    View itemView = getItem(option, listener);
                    if (itemView != null) {
                        views.add(itemView);
                    }
                }
                int itemWidth = 0;
                // Landscape, or two to four items, splits the width evenly: 1080 px with 3 items
                // gives 360 px per cell. Portrait with five or six items uses the 4.5-per-row
                // width below.
                if ( mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ||
                    (list.size() > 1 && list.size() <= 4)
                        ) {
                    itemWidth = maxWidthPx / list.size();
                } else {
                    // four and a half items fit in one row, less a fifth of the 48dp margin
                    double margin = DataUtil.dip2px(mActivity, 48f);
                    margin *= 0.2;
                    // Example: if dip2px returns 144 for 48dp, the margin is 28.8, and (1080 -
                    // 28.8) / 4.5 truncates to 233 px per cell.
                    itemWidth = (int) ((maxWidthPx - margin) / 4.5);
                }
                for (int i = 0; i < views.size(); i++) {
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Cells are placed by left margin from the parent's left edge, so cell i
                    // starts at itemWidth * i; with 233 px the fourth cell starts at 699.
                    params1.leftMargin = itemWidth * i;
                    params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params1.addRule(RelativeLayout.CENTER_VERTICAL);
                    shareLayout.addView(views.get(i), params1);
                }
            }
        }
    }

    /**
     * Wraps a vertical icon-over-label column in a RelativeLayout that centres it, so the column
     * sits in the middle of whatever width addItem gives the wrapper.
     */
    private View getItem(final AllInWebViewShareOption option, final WebViewShareItemClickListener listener) {
        final RelativeLayout outLayout = new RelativeLayout(mActivity);
        WebViewLinearLayout linearLayout = new WebViewLinearLayout(mActivity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        ImageView icon = new ImageView(mActivity);
        // The click is taken on the inner column, not on the wrapper, so only the icon and label
        // area responds.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(option);
                }
                // Dismisses even when no listener is set, so a tap always closes the sheet.
                dismiss();
            }
        });
        TextView textView = new TextView(mActivity);
        textView.setTextSize(12);
        textView.setTextColor(Color.parseColor("#B4B4B5"));
        textView.setGravity(Gravity.CENTER);
        // An option without a case here keeps an empty icon and label.
        switch (option) {
            case KWAI:
                icon.setImageResource(ResUtil.getDrawable(mActivity, "webview_btn_shareks_narmal"));
                textView.setText(ResUtil.getString(mActivity, "allin_webview_kwai_share"));
                break;
            case WECHAT:
                icon.setImageResource(ResUtil.getDrawable(mActivity, "webview_btn_sharewx_narmal"));
                textView.setText(ResUtil.getString(mActivity, "allin_webview_kwai_wechat"));
                break;
            case QQ:
                icon.setImageResource(ResUtil.getDrawable(mActivity, "webview_btn_shareqq_narmal"));
                textView.setText(ResUtil.getString(mActivity, "allin_webview_kwai_qq"));
                break;
            case WEIBO:
                icon.setImageResource(ResUtil.getDrawable(mActivity, "webview_btn_sharewb_narmal"));
                textView.setText(ResUtil.getString(mActivity, "allin_webview_kwai_weibo"));
                break;
            case QZONE:
                icon.setImageResource(ResUtil.getDrawable(mActivity, "webview_btn_shareqzone_narmal"));
                textView.setText(ResUtil.getString(mActivity, "allin_webview_kwai_qzone"));
                break;
            case FRIEND:
                icon.setImageResource(ResUtil.getDrawable(mActivity, "webview_btn_sharepyq_narmal"));
                textView.setText(ResUtil.getString(mActivity, "allin_webview_kwai_friend"));
                break;
        }
        // Icon fixed at 48dp square; the label sits 8dp below it.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(DataUtil.dip2px(mActivity, 48f), DataUtil.dip2px(mActivity, 48f));
        param.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(icon, param);
        param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.topMargin = DataUtil.dip2px(mActivity, 8f);
        param.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(textView, param);
        RelativeLayout.LayoutParams outParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        outParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        outLayout.addView(linearLayout, outParam);

        return outLayout;
    }

    /**
     * Tests each option's value against the mask with a bitwise AND and collects matches in the
     * fixed order the checks are written, which becomes the left-to-right cell order. A mask of 0
     * yields an empty list.
     */
    public static List<AllInWebViewShareOption> getShareView(int sharesValue) {
        List<AllInWebViewShareOption> shareViews = new ArrayList<>();
        if ((AllInWebViewShareOption.KWAI.getValue() & sharesValue)> 0) {
            shareViews.add(AllInWebViewShareOption.KWAI);
        }

        if ((AllInWebViewShareOption.FRIEND.getValue()& sharesValue)> 0) {
            shareViews.add(AllInWebViewShareOption.FRIEND);
        }

        if ((AllInWebViewShareOption.WECHAT.getValue()& sharesValue)> 0) {
            shareViews.add(AllInWebViewShareOption.WECHAT);
        }

        if ((AllInWebViewShareOption.QQ.getValue()& sharesValue)> 0) {
            shareViews.add(AllInWebViewShareOption.QQ);
        }

        if ((AllInWebViewShareOption.QZONE.getValue()& sharesValue)> 0) {
            shareViews.add(AllInWebViewShareOption.QZONE);
        }

        if ((AllInWebViewShareOption.WEIBO.getValue()& sharesValue)> 0) {
            shareViews.add(AllInWebViewShareOption.WEIBO);
        }

        return shareViews;
    }

    /**
     * Shared by onCreate and the layout-change rebuild so both decode the same stored mask.
     */
    private void initIconByShareValue(int sharesValue, RelativeLayout shareLayout, final WebViewShareItemClickListener listener) {
        addItem(getShareView(sharesValue), shareLayout, listener);
    }

    /**
     * Keeps the window full display width and anchored to the bottom with a half-dimmed
     * background. It is also called directly from the layout-change listener to reapply those
     * settings.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
        int maxWidthPx = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        localLayoutParams.width = maxWidthPx;
        localLayoutParams.gravity = Gravity.BOTTOM;
        getWindow().setDimAmount(0.5f);
        getWindow().setAttributes(localLayoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater mInflater = mActivity.getLayoutInflater();
        // Inflated with a null parent; the match-parent, wrap-content params are supplied later in
        // setContentView.
        View view = mInflater.inflate(ResUtil.getLayout(mActivity, "allin_webview_share_dialog"), null);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(ResUtil.getId(mActivity, "share_content"));
        // Cells are added before setContentView, while the view is still detached.
        initIconByShareValue(shareValue, relativeLayout, mListener);
        // The cancel view only dismisses, without notifying the listener.
        view.findViewById(ResUtil.getId(mActivity, "cancel_tv")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // rebuild the icons when the window width no longer matches the display width
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Compares the decor view width with the current display width, for example after
                // rotation; when they match nothing is rebuilt, which also stops the rebuild from
                // retriggering itself.
                if (WebViewShareDialog.this.getWindow().getDecorView().getWidth() != WebViewShareDialog.this.getWindow().getWindowManager().getDefaultDisplay().getWidth()) {
                    onContentChanged();
                    RelativeLayout shareLayout = (RelativeLayout) view.findViewById(ResUtil.getId(mActivity, "share_content"));
                    // Old cells must be cleared first, otherwise the rebuild would stack a second
                    // set on top of the first.
                    shareLayout.removeAllViews();
                    initIconByShareValue(shareValue, shareLayout, mListener);
                }
            }
        });
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(view, layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(ResUtil.getStyle(mActivity, "share_webview_anim"));
        // Repeats the window sizing done in onContentChanged so it is set after the flags,
        // background and animation are applied.
        WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
        int maxWidthPx = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        localLayoutParams.width = maxWidthPx;
        localLayoutParams.gravity = Gravity.BOTTOM;
        getWindow().setDimAmount(0.5f);
        getWindow().setAttributes(localLayoutParams);

    }
}
