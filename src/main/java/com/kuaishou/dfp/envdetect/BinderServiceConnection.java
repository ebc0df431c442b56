/*
 * Connection callback for a bound service. When the service connects, it wraps the binder through
 * BinderProxyFactory into EnvCollector.assistStatus. It then counts down EnvCollector.bindLatch so
 * that a thread waiting on the bind can continue. On disconnect it sets the shared field back to
 * null.
 */
package com.kuaishou.dfp.envdetect;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.kuaishou.dfp.BinderProxyFactory;

final class BinderServiceConnection implements ServiceConnection {
    BinderServiceConnection() {
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        try {
            EnvCollector.assistStatus = BinderProxyFactory.fromBinder(service);
            if (EnvCollector.bindLatch != null) {
                // The latch is released only after assistStatus is set, so a waiter that wakes
                // sees the proxy. If fromBinder throws, the exception is swallowed and the latch
                // is not counted down.
                EnvCollector.bindLatch.countDown();
            }
        } catch (Throwable th) {
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        EnvCollector.assistStatus = null;
    }
}
