/*
 * Screen contract the change-phone presenter drives to swap step content, set the title and back
 * button, show messages and report the changed phone.
 */
package com.kwai.opensdk.bind.changephone;

import android.view.View;

/**
 * The change-phone screen as its presenter drives it.
 */
public interface IChangePhoneView {
    void changePhoneSuccess(String uid, String phone);

    void changeTitle(String title);

    String getBindPhone();

    void hideBackBtn();

    void showBackBtn();

    void showDialog(String msg);

    void showToast(String msg);

    void updateContentView(View view);
}
