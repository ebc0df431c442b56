/*
 * Static facade for certification and anti-addiction state. init stores the context and channel
 * strings, and a HashMap caches one CertificationResponse per non-empty openId until that user
 * logs out. Registered CertificationCallbacks are kept in a copy-on-write list. The login, logout,
 * UI, listener, sync and take-over calls are forwarded unchanged to the AntiAddictionSystem
 * singleton, so both classes share one set of settings.
 */
package com.kwai.opensdk.kwaigame.client.certification;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.login.GameToken;
import com.kwai.opensdk.allin.client.certificaiton.CertificationCallback;
import com.kwai.opensdk.allin.client.certificaiton.GameAntiAddictListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CertificationGlobalData {

    private static Context sContext;

    /**
     * A plain HashMap with no synchronization. An entry is removed only by onLogOut with the same
     * openId.
     */
    private static Map<String, CertificationResponse> sUserCetificationMap = new HashMap<String, CertificationResponse>();

    public static String sChannelName = "";
    public static String sChannelSdkVersion = "";

    /**
     * Copy-on-write, so callers can iterate the list returned below while other code registers or
     * unregisters callbacks.
     */
    private static CopyOnWriteArrayList<CertificationCallback> certificationCallbackList
            = new CopyOnWriteArrayList<>();

    public static void enableCustomUI(boolean enable) {
        AntiAddictionSystem.getInstance().enableCustomUI(enable);
    }

    /**
     * Returns the live list, not a copy, so changes show up immediately in any later iteration.
     */
    public static List<CertificationCallback> getCertificationCallbackList() {
        return certificationCallbackList;
    }

    public static Context getContext() {
        return sContext;
    }

    public static GameAntiAddictListener getGamingStatusCallBack() {
        return AntiAddictionSystem.getInstance().getGamingStatusCallBack();
    }

    public static void init(Context context, String channel, String channelSdkVersion) {
        sContext = context;
        sChannelName = channel;
        sChannelSdkVersion = channelSdkVersion;
    }

    /**
     * The cached response is dropped only for a non-empty openId. The timer shutdown in onLogout
     * runs in every case.
     */
    public static void onLogOut(String openId) {
        if(!TextUtils.isEmpty(openId)) {
            sUserCetificationMap.remove(openId);
        }

        AntiAddictionSystem.getInstance().onLogout();
    }

    public static void onLogin(String appId, GameToken gameToken){
        AntiAddictionSystem.getInstance().onLogin(appId, gameToken);
    }

    public static void putUserCertificationResponse(String openId, CertificationResponse
            certificationResponse) {
        // A null or empty openId, or a null response, leaves the map unchanged.
        if(TextUtils.isEmpty(openId)
                || certificationResponse == null) {
            return;
        }
        sUserCetificationMap.put(openId, certificationResponse);
    }

    /**
     * Synchronized so that the contains check and the add happen atomically. Two threads
     * registering the same callback therefore still produce a single entry.
     */
    public static synchronized void registerCertificationCallback(
            CertificationCallback certificationCallback) {
        if (certificationCallback == null) {
            return;
        }

        if (certificationCallbackList.contains(certificationCallback)) {
            return;
        }
        certificationCallbackList.add(certificationCallback);
    }

    public static void setAnonymousBindAccountListener(AnonymousBindAccountListener
                                                               bindAccountListener){
        AntiAddictionSystem.getInstance().setBindAccountListener(bindAccountListener);
    }

    public static void setAntiAddictResponse(AddictionInfo addictionInfo){
        AntiAddictionSystem.getInstance().setAddictionInfoResponse(addictionInfo);
    }

    public static void setGamingStatusCallBack(GameAntiAddictListener gamingStatusCallBack) {
        AntiAddictionSystem.getInstance().setGamingStatusCallBack(gamingStatusCallBack);
    }

    public static void syncAntiAddictStatus() {
        AntiAddictionSystem.getInstance().syncAntiAddictStatus();
    }

    public static void takeOverAntiAddictRequest(boolean takeOverAntiAddict){
        AntiAddictionSystem.getInstance().takeOverAntiAddictRequest(takeOverAntiAddict);
    }

    public static synchronized void unRegisterCertificationCallback(
            CertificationCallback certificationCallback) {
        if (certificationCallback == null) {
            return;
        }
        certificationCallbackList.remove(certificationCallback);
    }
}
