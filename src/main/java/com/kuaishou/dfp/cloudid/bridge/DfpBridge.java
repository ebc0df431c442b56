/*
 * Process-wide link from this app to DfpBridgeService over IPC. init must run first, because bind,
 * unbind and the Handler all depend on the stored Context. bind starts and binds the service, and
 * BridgeConnection then fills in service and registers binderToken and listener. sendMessage
 * forwards strings through that service. Incoming messages return through BridgeListener and are
 * handed on the main thread to every entry in callbacks.
 */
package com.kuaishou.dfp.cloudid.bridge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.kuaishou.dfp.BridgeCallback;
import com.kuaishou.dfp.BridgeService;
import com.kuaishou.dfp.cloudid.bridge.service.DfpBridgeService;
import com.kuaishou.dfp.core.Logger;

import java.util.ArrayList;
import java.util.List;

public class DfpBridge {

    /**
     * Built in init from the Context's main looper; MessageDispatcher is posted here, so callbacks
     * run on the main thread.
     */
    Handler mainHandler;
    private Context context;
    /**
     * Set by BridgeConnection on connect, and cleared on disconnect or unbind; null means not
     * connected, and sendMessage and unbind check for it before use.
     */
    BridgeService service;
    /**
     * Plain ArrayList with no duplicate check: a callback registered twice receives each message
     * twice, and one unregisterCallback removes only one of those entries.
     */
    List<DfpBridgeCallBack> callbacks;
    private static DfpBridge instance;
    private static final String BRIDGE_ACTION = "android.intent.action.ICALL_AIDL_DFP";

    /**
     * The same Binder object is registered on connect and unregistered in unbind, so it must stay
     * the same instance between the two.
     */
    IBinder binderToken = new Binder();

    BridgeCallback listener = new BridgeListener(this);

    private ServiceConnection connection = new BridgeConnection(this);

    private DfpBridge(){
        callbacks = new ArrayList<>();
    }

    public void unregisterCallback(DfpBridgeCallBack cb){
        if(callbacks != null && cb != null){
            callbacks.remove(cb);
        }
    }

    /**
     * When not connected it returns before unbindService. Otherwise a failure while unregistering
     * is logged, and unbinding still goes ahead.
     */
    public void unbind() {
        if(service == null){
            Logger.error("error: ipc process not started，please make sure ipc process is alive");
            return;
        }
        try {
            service.unregisterCallback(listener);
            service.unregisterBinder(binderToken);
        } catch (Throwable e) {
            Logger.exception(e);
        }
        context.unbindService(connection);
        service = null;
    }


    /**
     * Creates the single instance lazily under the class lock; the caller must still call init on
     * it before bind.
     */
    public static DfpBridge getInstance (){
        if(DfpBridge.instance == null){
            synchronized (DfpBridge.class){
                if(instance == null){
                    instance = new DfpBridge();
                }
            }
        }
        return DfpBridge.instance;
    }

    /**
     * Targets DfpBridgeService inside this same package by explicit component. A failed
     * startService is logged and bindService is still tried. The connection arrives later on
     * BridgeConnection, so service stays null until then.
     */
    public void bind() {
        try {
            Intent intent = new Intent();
            intent.setAction(BRIDGE_ACTION);
            intent.setComponent(new ComponentName(context.getPackageName(),
                    DfpBridgeService.class.getCanonicalName()));
            // Started as well as bound where the platform allows it, so the service keeps running
            // after unbindService until it is stopped.
            try {
                context.startService(intent);
            } catch (Throwable e) {
                Logger.exception(e);
            }
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {
            Logger.exception(e);
        }
    }


    public void init(Context context){
        this.context = context;
        mainHandler = new Handler(this.context.getMainLooper());
    }

    public void registerCallback(DfpBridgeCallBack cb){
        if(callbacks != null){
            callbacks.add(cb);
        }
    }

    /**
     * A null or empty message is dropped without a log; a RemoteException is logged and not
     * rethrown.
     */
    public void sendMessage(String message) {
        if(service == null){
            Logger.error("error: ipc process not started，please make sure ipc process is alive");
            return;
        }
        if(!TextUtils.isEmpty(message)){
            try {
                service.sendMessage(message);
            } catch (RemoteException e) {
                Logger.exception(e);
            }
        }
    }
}
