/*
 * Binds to a remote service chosen by providerId and sends and receives byte arrays through
 * provider-specific binder interfaces. The inherited parse turns each received byte array into a
 * pair that is handed to the listener. connectService starts a bind, and onServiceConnected stores
 * the binder, registers the receive callback on a worker thread and wakes threads blocked in
 * getRemoteService. One flag, serviceConnecting, guarded by this object's monitor, makes sure only
 * one bind is pending at a time. The serviceConnectLock monitor carries the wait and notify
 * between the bind callback and the waiting threads.
 */
package com.kwai.common.cloudgame;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Pair;

import b.e.a.a.b_2;

import com.android.cloudapp.ICloudAppCommunication;
import com.android.cloudapp.ICloudAppListener;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.allin.cloudgame.CloudGameDataSenderParser;

class CloudServiceConnector extends CloudGameDataSenderParser implements ServiceConnection {

    private Context context;
    private IBinder remoteService;

    /**
     * True from a successful bindService call until onServiceConnected runs. While it is true,
     * connectService returns true without binding again.
     */
    private volatile boolean serviceConnecting = false;
    private volatile Object serviceConnectLock = new Object();

    private int providerId;
    private ReceivedDataListener listener;

    public CloudServiceConnector(Context context, int providerId, ReceivedDataListener listener) {
        // Only the application context is kept, so the connector does not hold on to the activity
        // it was created from.
        this.context = context.getApplicationContext();
        this.providerId = providerId;
        this.listener = listener;
    }

    /**
     * An unknown providerId makes getServiceActionAndPackage return null. The resulting exception
     * is caught here, so the method returns false.
     */
    private boolean bindService() {
        try {
            Pair<String, String> actionAndPackage = getServiceActionAndPackage();
            final Intent intent = new Intent(actionAndPackage.first);
            intent.setPackage(actionAndPackage.second);
            return context.bindService(intent, this, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT);
        } catch (Throwable throwable) {
            //do nothing
        }
        return false;
    }

    /**
     * On the main thread this never blocks: it starts a connect and returns whatever binder is
     * already stored, which may be null. On other threads it makes up to five attempts. Each
     * attempt waits up to 10 s for onServiceConnected when a bind started, sleeps 1 s when the
     * bind failed, and sleeps 5 s after an exception, so the worst case is about 50 s.
     */
    private IBinder getRemoteService() {
        if (!isServiceAvailable() && Looper.myLooper() == Looper.getMainLooper()) {
            connectService();
            return remoteService;
        }
        if (!isServiceAvailable()) {
            int countConnectService = 0;
            // The post-increment runs only while the service is unavailable. After five failed
            // attempts the failing check raises the count to 6, and that is the number the warning
            // below logs.
            while (!isServiceAvailable() && countConnectService++ < 5) {
                try {
                    if (connectService()) {
                        synchronized (serviceConnectLock) {
                            try {
                                serviceConnectLock.wait(10 * 1000);
                            } catch (InterruptedException ignore) {
                            }
                        }
                    } else {
                        SystemClock.sleep(1000);
                    }
                } catch (Exception ex) {
                    Flog.e(CloudRunMode.TAG, "connectService() exception  :" + ex.getMessage());
                    SystemClock.sleep(1000 * 5);
                }
            }
            if (!isServiceAvailable()) {
                Flog.w(CloudRunMode.TAG, "service connect failed , connect count=" + countConnectService);
            }
        }
        return remoteService;
    }

    private Pair<String, String> getServiceActionAndPackage() {
        // Every other providerId returns null, and send and registerRemoteReceivedListener do
        // nothing for such ids.
        if (providerId == 1) {
            return new Pair<>("com.vrviu.ls.bridge.BIND_CREATE", "com.vrviu.ls.bridge");
        } else if (providerId == 2) {
            return new Pair<>("CloudAppService", "com.android.cloudapp");
        } else if (providerId == 3) {
            return new Pair<>("com.haima.cloud.dataserver.BINDER", "com.haima.cloud.dataserver");
        }
        return null;
    }

    /**
     * Uses the same monitor as connectService and onServiceConnected; the monitor is reentrant, so
     * calling this from inside them is allowed. A binder whose process has died fails
     * isBinderAlive, which makes the next getRemoteService reconnect.
     */
    private boolean isServiceAvailable() {
        synchronized (this) {
            return remoteService != null && remoteService.isBinderAlive();
        }
    }

    /**
     * Always called on a worker thread after a live binder has been stored, so each
     * getRemoteService call here returns at once. Each branch passes received bytes through parse
     * to the listener.
     */
    private void registerRemoteReceivedListener() {
        try {
            if (providerId == 1) {
                b.e.a.a.a_2.a_3.e(getRemoteService()).d(
                        new b_2.a_2() {

                            @Override
                            public void onReceiveData(byte[] bytes) {
                                if (CloudServiceConnector.this.listener != null) {
                                    CloudServiceConnector.this.listener.onReceivedData(parse(bytes));
                                }
                            }
                        });
            } else if (providerId == 2) {
                ICloudAppCommunication.Stub.asInterface(getRemoteService()).setOnCloudAppRecvDataListener(
                        new ICloudAppListener.Stub() {

                            @Override
                            public void onCloudAppRecvData(byte[] bytes) {
                                if (CloudServiceConnector.this.listener != null) {
                                    CloudServiceConnector.this.listener.onReceivedData(parse(bytes));
                                }
                            }
                        });
            } else if (providerId == 3) {
                b.b.a.a.a_2.a_3.e(getRemoteService()).b(
                        new b.b.a.a.b_2.a_2() {

                            @Override
                            public void onReceiveData(byte[] bytes) {
                                if (CloudServiceConnector.this.listener != null) {
                                    CloudServiceConnector.this.listener.onReceivedData(parse(bytes));
                                }
                            }
                        });
            }
        } catch (RemoteException e) {
            Flog.e(CloudRunMode.TAG, "error when registerRemoteReceivedListener " + e.getMessage());
        }
    }

    /**
     * A second bind attempt is made after 500 ms, and that sleep holds this object's monitor. If
     * both attempts fail, a synthetic onServiceConnected with a null binder is posted 200 ms later
     * on the UI thread. That wakes the threads waiting in getRemoteService so they can try again
     * instead of waiting the full 10 s.
     */
    public boolean connectService() {

        Flog.d(CloudRunMode.TAG, "connectService() start tid=" + Thread.currentThread().getId());
        synchronized (this) {
            if (serviceConnecting) {
                return true;
            }
            boolean result = bindService();
            if (!result) {
                Flog.d(CloudRunMode.TAG, "bindService() first time failed!!");
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                result = bindService();
                if (!result) {
                    Flog.d(CloudRunMode.TAG, "bindService() second time failed too!!");
                    ThreadUtil.executeUIDelay(new Runnable() {
                        @Override
                        public void run() {
                            Flog.d(CloudRunMode.TAG, "bindService() twice failed , then inform the client by called onServiceConnected()");
                            onServiceConnected(new ComponentName(context, ""), null);
                        }
                    }, 200);
                    return false;
                }
            }
            Flog.d(CloudRunMode.TAG, "bindService() success!!");
            // result is always true at this point, because the failure path has already returned.
            if (result) {
                serviceConnecting = true;
            }
            return result;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Flog.d(CloudRunMode.TAG, "onServiceConnected tid=" + Thread.currentThread().getId());
        CloudModeLog.visualLog("onServiceConnected name=" + name);
        synchronized (this) {
            try {
                // Clearing the flag lets the next connectService bind again. The null-binder
                // callback posted after two failed binds arrives with the flag false and goes
                // through the warning branch.
                if (serviceConnecting) {
                    serviceConnecting = false;
                } else {
                    Flog.w(CloudRunMode.TAG, "Ghost's Call? Nobody binds service but Callback here. WTF!!!");
                }
                // an already available binder is kept and waiters are not woken
                if (isServiceAvailable()) {
                    return;
                }
                remoteService = service;
                if (isServiceAvailable()) {
                    // Death is only logged, and remoteService is not cleared. isServiceAvailable
                    // reports the dead binder as unavailable through isBinderAlive.
                    remoteService.linkToDeath(
                            new IBinder.DeathRecipient() {

                                @Override
                                public void binderDied() {
                                    Flog.e(CloudRunMode.TAG, "Cloud service has died.");
                                }
                            }, 0);
                    Flog.w(CloudRunMode.TAG, "onServiceConnected got a available binder");
                    // Registration runs on a worker thread after this callback has returned, so it
                    // never runs while this object's monitor is held.
                    ThreadUtil.execute(new Runnable() {

                        @Override
                        public void run() {
                            registerRemoteReceivedListener();
                        }
                    });
                }
            } catch (Exception e) {
                // ignore
            }
            // Waiters are woken whether the new binder is live or null; each of them then checks
            // availability again.
            synchronized (serviceConnectLock) {
                serviceConnectLock.notifyAll();
            }
        }
    }

    /**
     * remoteService is not cleared here; a disconnected binder is detected later through
     * isBinderAlive.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public boolean send(byte[] data) {
        Flog.d(CloudRunMode.TAG, "send data.length=" + (data != null ? data.length : -1));
        try {
            if (getRemoteService() != null) {
                if (providerId == 1) {
                    b.e.a.a.a_2.a_3.e(getRemoteService()).a(data);
                    return true;
                } else if (providerId == 2) {
                    ICloudAppCommunication.Stub.asInterface(getRemoteService())
                            .sendCloudAppData(data);
                    return true;
                } else if (providerId == 3) {
                    b.b.a.a.a_2.a_3.e(getRemoteService()).a(data);
                    return true;
                }
            }
        } catch (RemoteException e) {
            Flog.e(CloudRunMode.TAG, "error when send " + e.getMessage());
        }
        return false;
    }

    /**
     * Receives each parsed command and data pair from the remote service on the binder callback
     * thread.
     */
    interface ReceivedDataListener {

        void onReceivedData(Pair<String, String> data);
    }
}
