/*
 * Callback the SDK uses to start binding a visitor account. The outcome comes back through the
 * OnBindListener it is handed.
 */
package com.kwai.opensdk.kwaigame.client.certification;

/**
 * Opens the account bind flow for a visitor; disableSkip hides the skip choice.
 */
public interface AnonymousBindAccountListener {

    void gotoBind(boolean disableSkip, OnBindListener onBindListener);
}
