/*
 * Presents a page with one tappable item per account, each showing a downloaded icon and a name,
 * and reports the choice through UserSelectListener before finishing. The three-argument
 * constructor stores the listener and list. attachActivity then inflates the page layout, finds
 * its views and calls initView, which wires the close button and builds the items. A null or empty
 * list makes initView report null and finish at once, and closing also reports null. Icons load on
 * a background thread and are set on the UI thread only if the item view is still reachable.
 */
package com.kwai.opensdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.kwaigame.internal.common.util.BitmapUtil;
import com.kwai.opensdk.kwaigame.internal.common.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 多用户选择页面
 */

public class MultiUserSelectView extends FrameView {
    private static final String TAG = "MultiUserSelectView";
    /**
     * In dp; added as the left margin of every item after the first, so three items get 77 dp gaps
     * between them and none before the first.
     */
    private static final int ICON_MARGIN = 77;

    private View mView;
    private LinearLayout mUserIconLL;
    private ImageView mCloseBtn;
    private List<MultiUserInfo> mMultiUserInfoList;
    private UserSelectListener mUserSelectListener;

    public MultiUserSelectView(Activity activity, Bundle params) {
        super(activity, params);
    }

    /**
     * With this constructor the page has data; the Bundle one leaves listener and list null, so
     * initView reports nothing and finishes.
     */
    public MultiUserSelectView(Activity activity, UserSelectListener listener, List<MultiUserInfo> list) {
        super(activity, null);
        mUserSelectListener = listener;
        mMultiUserInfoList = list;
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        // mView is set only here, so getView returns null until attachActivity has run.
        mView = LayoutInflater.from(activity).inflate(ResourceManager.findLayoutByName(getActivity(), "view_kwai_multi_user_select"), null);
        mUserIconLL = (LinearLayout) mView.findViewById(ResourceManager.findIdByName(getActivity(), "user_icons"));
        mCloseBtn = (ImageView) mView.findViewById(ResourceManager.findIdByName(getActivity(), "close_btn"));
        initView();
    }

    @Override
    public View getView() {
        return mView;
    }



    private void initView() {
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserSelectListener != null) {
                    // Closing reports a null selection, the same value sent for an empty list.
                    mUserSelectListener.onSelected(null);
                }
                Statics.logLoginShowOrClick("allin_sdk_kwai_multi_user_page_close_click", null);
                finish();

            }
        });

        if (mMultiUserInfoList != null && mMultiUserInfoList.size() > 0) {
            for (int i = 0; i < mMultiUserInfoList.size(); i++) {
                // Declared final so the item's click listener can hand this entry to the listener.
                final MultiUserInfo info = mMultiUserInfoList.get(i);
                LinearLayout itemLL = (LinearLayout) LayoutInflater.from(getActivity())
                        .inflate(ResourceManager.findLayoutByName(getActivity(), "view_kwai_multi_user_item"), null);
                CircleImageView iconIV = (CircleImageView) itemLL.findViewById(ResourceManager.findIdByName(getActivity(), "user_icon"));
                TextView nameTV = (TextView) itemLL.findViewById(ResourceManager.findIdByName(getActivity(), "user_name"));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (i > 0) {
                    layoutParams.leftMargin = DensityUtil.dip2px(getActivity(), ICON_MARGIN);
                }
                mUserIconLL.addView(itemLL, layoutParams);

                // The icon view is passed weakly, so the download does not keep the item reachable
                // after the page goes away.
                loadImageFromServer(getActivity().getApplicationContext(), info.icon, new WeakReference<ImageView>(iconIV));
                nameTV.setText(info.name);

                itemLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a listener the click is not logged, but the page still finishes.
                        if (mUserSelectListener != null) {
                            Statics.logLoginShowOrClick("allin_sdk_kwai_multi_user_page_item_click", null);
                            mUserSelectListener.onSelected(info);
                        }
                        finish();
                    }
                });
            }

            Statics.logLoginShowOrClick("allin_sdk_kwai_multi_user_page_show", null);
        } else {
            if (mUserSelectListener != null) {
                mUserSelectListener.onSelected(null);
            }
            finish();
        }
    }

    private static void loadImageFromServer(final Context context,
                                            final String url,
                                            final WeakReference<ImageView> imageView) {
        // AsyncTask.execute queues the work on AsyncTask's serial executor, so icons download one
        // after another off the UI thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] bytes = BitmapUtil.getHtmlByteArray(url);
                    if (bytes != null) {
                        final Bitmap bm = BitmapUtil.bytes2Bitmap(bytes);
                        // The reference is checked here, and checked again on the UI thread,
                        // where it may have been cleared by then.
                        if (bm != null && imageView != null && imageView.get() != null) { // 正在下载时候界面销毁了，就不作展示了
                            ThreadUtil.executeUI(new Runnable() {
                                @Override
                                public void run() {
                                    ImageView view = imageView.get();
                                    if (view != null) {
                                        view.setImageBitmap(bm);
                                    }
                                }
                            });
                        }
                    }

                } catch (OutOfMemoryError error) {
                    // Only an out-of-memory error while fetching or decoding is caught, and the
                    // icon then stays unset; concatenating with an empty string turns a null
                    // message into text.
                    Log.e(TAG, "" + error.getMessage());
                }
            }
        });
    }

    public interface UserSelectListener {
        /**
         * Receives the chosen account, or null when the page was closed or had no accounts.
         */
        void onSelected(MultiUserInfo info);
    }

    public static class MultiUserInfo {
        /**
         * Arguments are, in order, display name, icon URL and user id.
         */
        public MultiUserInfo(String n, String i, String id) {
            name = n;
            icon = i;
            userId = id;
        }

        public String name;
        public String icon;
        public String userId;
    }
}
