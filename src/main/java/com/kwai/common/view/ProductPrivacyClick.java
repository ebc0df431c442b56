/*
 * Clickable text span that, when tapped, opens the URL from the url_product_privacy string through
 * an ACTION_VIEW intent, and draws its text red.
 */
package com.kwai.common.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.kwai.allin.ad.view.ResourceManager;

public class ProductPrivacyClick extends ClickableSpan {

    private static final String TAG = "TextClick";

    private Context mContext;

    public ProductPrivacyClick(Context context) {
        this.mContext = context;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ResourceManager.getString(mContext, "url_product_privacy")));
        mContext.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Only the color is set and super is not called, so the default link underline is not
        // applied.
        ds.setColor(Color.RED);
    }
}
