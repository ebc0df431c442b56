/*
 * Wraps a password EditText and an eye icon. Input starts masked, and each tap on the eye flips
 * between masked and plain text through setEditClearText, which also swaps the icon and moves the
 * cursor to the end. The other methods pass text, watchers and focus straight to the inner
 * EditText.
 */
package com.kwai.opensdk.view;

import android.content.Context;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kwai.allin.ad.view.ResourceManager;

public class PasswordView extends RelativeLayout {

    private EditText psdET; //密码输入框
    private ImageView eyeIV; //明亮密码的眼睛
    /**
     * Tracks the current display mode so the eye click can invert it.
     */
    private boolean isClearText = false; //是否明亮密码

    /**
     * The layout must be inflated into this view before initView looks up et_psd and iv_eye in it.
     */
    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 插入布局
        inflate(context, ResourceManager.findLayoutByName(context, "kwai_psd_view"), this);

        // 初始化视图
        initView();
    }

    private void initView() {

        // 初始化组件对象
        psdET = (EditText) findViewById(ResourceManager.findIdByName(getContext(), "et_psd"));
        eyeIV = (ImageView) findViewById(ResourceManager.findIdByName(getContext(), "iv_eye"));
        // 隐藏密码
        psdET.setTransformationMethod(PasswordTransformationMethod.getInstance());

        eyeIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditClearText(!isClearText);
            }
        });
    }

    /**
     * A null watcher is ignored rather than passed on.
     */
    public void addTextChangedListener(TextWatcher watcher){
        if(watcher!=null){
            psdET.addTextChangedListener(watcher);
        }
    }

    public void clearETFocus() {
        psdET.clearFocus();
    }

    public String getPsdText() {
        return psdET.getText().toString();
    }

    public void setEditClearText(boolean isClearText) {
        this.isClearText = isClearText;

        if (isClearText) {
            eyeIV.setImageResource(ResourceManager.findDrawableByName(getContext(), "kwai_psd_eye_open"));
            psdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            eyeIV.setImageResource(ResourceManager.findDrawableByName(getContext(), "kwai_psd_eye_close"));
            // 隐藏密码
            psdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Puts the cursor after the last character once the display mode switches; for text "abc"
        // the selection goes to 3.
        int index = psdET.getText().toString().length();
        psdET.setSelection(index);
    }

    public void setPsdText(String password) {
        psdET.setText(password);
        // Same cursor placement after replacing the text, so typing continues at the end.
        int index = psdET.getText().toString().length();
        psdET.setSelection(index);
    }
}
