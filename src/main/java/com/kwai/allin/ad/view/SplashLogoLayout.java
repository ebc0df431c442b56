/*
 * Builds a white, horizontally centred row from the ad_kwai_logo_layout layout and fills it with
 * the app's icon and name. The constructor inflates before calling initView, because initView
 * looks up iv_logo and tv_name among the inflated children.
 */
package com.kwai.allin.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.ResUtil;

public class SplashLogoLayout extends LinearLayout {

    private ImageView logoIV;

    public SplashLogoLayout(Context context) {
        this(context, null);
    }

    public SplashLogoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundColor(Color.WHITE);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        inflate(context, ResUtil.getLayout(context, "ad_kwai_logo_layout"), this);

        initView();
    }

    private void initView() {
        logoIV = (ImageView) findViewById(ResUtil.getId(getContext(), "iv_logo"));

        //设置图标
        int iconResId = AppUtil.getAppIconRes(getContext());
        // Falls back to the ic_launch drawable when the app icon id is 0; if that is also 0, the
        // whole row is hidden rather than left showing an empty image.
        if (iconResId == 0) iconResId = ResUtil.getDrawable(getContext(), "ic_launch");
        if (iconResId != 0) {
            logoIV.setImageResource(iconResId);
        } else {
            setVisibility(GONE);
        }

        //设置名称
        TextView nameTV = (TextView) findViewById(ResUtil.getId(getContext(), "tv_name"));
        String appName = AppUtil.getAppName(getContext());
        // An empty name keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(appName)) nameTV.setText(appName);
    }
}
