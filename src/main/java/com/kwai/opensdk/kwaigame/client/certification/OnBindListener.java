/*
 * Listener handed to AnonymousBindAccountListener.gotoBind; its two methods report a successful or
 * a failed bind.
 */
package com.kwai.opensdk.kwaigame.client.certification;

/**
 * Told how binding a visitor account to a full account ended.
 */
public interface OnBindListener {

    void onBindSuccess();

    void onBindFailure();
}
