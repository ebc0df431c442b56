/*
 * Only the two moments are reported; neither call says which page is shown.
 */
package com.kwai.opensdk.phonelogin;

/**
 * Told when a phone login puts a page of its own (SMS input, authorization page) over the login
 * screen and when that page goes away again.
 */
public interface PhoneLoginListener {
    void onShowThirdView();

    void onHideThirdView();
}
