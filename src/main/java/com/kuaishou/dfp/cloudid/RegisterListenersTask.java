/*
 * Sets up the retry triggers for CloudIdManager on the executor and stores them in the manager's
 * fields, where release later removes them. A connectivity receiver is added only when the network
 * is unavailable and none is registered yet. A foreground listener is attempted on every run.
 * Finally, the manager's sceneType is written to ConfigGate.
 */
package com.kuaishou.dfp.cloudid;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.kuaishou.dfp.receiver.NetChangeReceiver;
import com.kuaishou.dfp.core.executor.PrioritizedRunnable;
import com.kuaishou.dfp.core.CodecUtil;
import com.kuaishou.dfp.core.ConfigGate;
import com.kuaishou.dfp.core.ForegroundListener;
import com.kuaishou.dfp.core.Logger;

import java.lang.reflect.Method;

/**
 * register network and foreground listeners for callback did
 */
class RegisterListenersTask extends PrioritizedRunnable {
    final CloudIdManager manager;

    RegisterListenersTask(CloudIdManager manager) {
        this.manager = manager;
    }

    @Override
    public void execute() {
        try {
            //add network listener here!!!
            if (!CodecUtil.isNetworkAvailable(manager.context)) {
                Logger.debug("Did need check net");
                if (manager.netReceiver == null) {
                    Logger.debug("register did net!");
                    manager.netReceiver = new NetChangeReceiver();
                    manager.netReceiver.setNeedCheck(false);
                    manager.netReceiver.start();
                    IntentFilter iFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                    manager.context.registerReceiver(manager.netReceiver, iFilter);
                }
            }
            // The Application is looked up by reflection through ActivityThread rather than taken
            // from manager.context. A null result skips the foreground listener. Any failure is
            // caught below, and that also skips the ConfigGate update.
            Class<?> clz = Class.forName("android.app.ActivityThread");
            Method m = clz.getDeclaredMethod("currentActivityThread");
            Object activityThread = m.invoke(null);
            m = clz.getDeclaredMethod("currentApplication");
            Object application = m.invoke(activityThread);
            if (application != null) {
                Logger.debug("did register foreground listener");
                manager.foregroundListener = new ForegroundListener((Application) application, 3);
                ((Application) application).registerActivityLifecycleCallbacks(manager.foregroundListener);
            }
            ConfigGate.setState(manager.context, CloudIdManager.sceneType, false);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
