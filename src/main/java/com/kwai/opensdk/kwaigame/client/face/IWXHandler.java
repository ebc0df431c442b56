/*
 * Hook for the callback activity's three events: its creation, then any incoming request or
 * response. Each event is passed with the activity and a raw, untyped object that the implementer
 * must cast.
 */
package com.kwai.opensdk.kwaigame.client.face;

import android.app.Activity;

/**
 * Gets the WeChat callback activity's events (its creation, a request, a response) while a
 * WeChat flow (login, pay, cash) that registered it with WxManager runs.
 */
public interface IWXHandler {

    void onActivityCreate(Activity activity);

    void onReq(Activity activity, Object req);

    void onResp(Activity activity, Object resp);
}
