/*
 * Keeps the process-wide registry of the client's pay and cash listeners, plus the one order that
 * PayTask hands to GatewayPayActivity. Listeners live in copy-on-write lists, and registration
 * skips null and duplicates. The getters and notify methods walk a fresh ArrayList copy, so a
 * listener can unregister itself while it is being notified. The pending order is a single
 * volatile slot: PayTask sets it before starting the pay screen, the screen reads it in onCreate,
 * and a second PayTask overwrites it.
 */
package com.kwai.opensdk.kwaigame.client.pay;

import com.kwai.common.cash.ICashListener;
import com.kwai.common.pay.model.PayParams;
import com.kwai.opensdk.allin.pay.IPayListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The pay and cash listeners registered by the client, and the order a pay screen is serving.
 * Each listener is kept once; the lists handed out are copies.
 */
public class PayGlobalData {

    private static final List<IPayListener> sPayListeners = new CopyOnWriteArrayList<>();
    private static final List<ICashListener> sCashListeners = new CopyOnWriteArrayList<>();
    private static volatile PayParams sPendingParams;

    public static void registerPayListener(IPayListener listener) {
        // Duplicates are found by equals, so a listener registered twice is kept once and a single
        // unregister call removes it.
        if (listener != null && !sPayListeners.contains(listener)) {
            sPayListeners.add(listener);
        }
    }

    public static void unRegisterPayListener(IPayListener listener) {
        sPayListeners.remove(listener);
    }

    public static void registerCashListener(ICashListener listener) {
        if (listener != null && !sCashListeners.contains(listener)) {
            sCashListeners.add(listener);
        }
    }

    public static void unRegisterCashListener(ICashListener listener) {
        sCashListeners.remove(listener);
    }

    public static List<IPayListener> getClientPayListenerList() {
        return new ArrayList<>(sPayListeners);
    }

    public static List<ICashListener> getClientCashListenerList() {
        return new ArrayList<>(sCashListeners);
    }

    /**
     * This setter is package-private, so only classes in this package, such as PayTask, can set
     * the pending order.
     */
    static void setPendingParams(PayParams params) {
        sPendingParams = params;
    }

    /** The order handed to the pay screen by the last PayTask. */
    public static PayParams getPendingParams() {
        return sPendingParams;
    }

    /**
     * Each listener hears onCallPayClientSuccess, the client-side success, together with the
     * order's provider and merchant id.
     */
    public static void notifyPaySuccess(String provider, String merchantId) {
        for (IPayListener listener : getClientPayListenerList()) {
            listener.onCallPayClientSuccess(provider, merchantId);
        }
    }

    public static void notifyPayFailure(String code, String msg, String provider, String merchantId) {
        for (IPayListener listener : getClientPayListenerList()) {
            listener.onPayFailure(code, msg, provider, merchantId);
        }
    }
}
