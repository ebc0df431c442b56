/*
 * Singleton that coordinates the SDK's lifecycle. init does its work only on the first call in the
 * process, guarded by the static initialized flag; it records timing and environment risk in a
 * CollectSession, stores identity inputs in CacheHolder and opens initLatch. requestDfp and
 * requestDid queue tasks that wait on that latch before doing any work. startEnvDetect registers a
 * listener that later calls startDetection, which starts reporting and schedules an environment
 * check as ConfigStore dictates. processState caches whether the current process is the app's main
 * process; it is filled lazily by whichever path gets there first and is read by the task classes.
 */
package com.kuaishou.dfp.collector;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import bridge.core.api.CoreBridge;

import com.kuaishou.dfp.KDfp;
import com.kuaishou.dfp.ResponseDfpCallback;
import com.kuaishou.dfp.ResponseDidCallback;
import com.kuaishou.dfp.cloudid.bridge.DfpBridge;
import com.kuaishou.dfp.core.CodecUtil;
import com.kuaishou.dfp.core.CollectSession;
import com.kuaishou.dfp.core.ConfigGate;
import com.kuaishou.dfp.core.ConfigStore;
import com.kuaishou.dfp.core.Logger;
import com.kuaishou.dfp.core.executor.TaskExecutor;
import com.kuaishou.dfp.core.report.RpService;
import com.kuaishou.dfp.hostproxy.DfpDidProxy;
import com.kuaishou.dfp.hostproxy.DfpDidTagProxy;
import com.kuaishou.dfp.startup.ListenerHub;

import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class DfpManager {
    public static final int UNSET = -1;
    public static final int OK = 0;
    public static final int PASSED = 1;
    public static final int ERROR = -2;
    public static final int DUPLICATE_CALL = -3;
    public static final int ERROR_32 = -32;
    public static final int ERROR_33 = -33;
    public static final int ERROR_7 = -7;
    public static final int ERROR_8 = -8;
    public static final int NOT_INITIALIZED = -9;
    public static final int ERROR_10 = -10;
    public static final int ERROR_5 = -5;
    public static final int LIMITED_IN_MAIN = -6;
    public static final int ERROR_15 = -15;
    // -1: not yet checked, 1: main process, 0: other process
    static int processState = -1;

    Context context;
    CollectSession envInfo;
    ConfigStore config;
    /**
     * Set by startEnvDetect just before the initialized check, so the listener is registered at
     * most once per instance.
     */
    private AtomicBoolean started;
    /**
     * Lets requestDfp accept one call; every later call fails with DUPLICATE_CALL even if the
     * first request failed.
     */
    private AtomicBoolean callbackInvoked;
    /**
     * Starts at one; init opens it either on success or on the non-main-process early return, and
     * the tasks wait on it with timeouts.
     */
    CountDownLatch initLatch;
    boolean oldUser;
    static AtomicBoolean initialized;
    private PackageInspector helper;
    private String channel;

    static {
        initialized = new AtomicBoolean(false);
    }

    DfpManager() {
        envInfo = null;
        started = new AtomicBoolean(false);
        callbackInvoked = new AtomicBoolean(false);
        initLatch = new CountDownLatch(1);
        oldUser = false;
    }

    public boolean isOldUser() {
        return oldUser;
    }

    public Context getContext() {
        return context;
    }

    public void startEnvDetect() {
        try {

            // context is assigned by init, so a call made before init returns silently.
            if (context == null) {
                return;
            }

            if (processState == -1) {
                String processName = context.getPackageName();
                if (processName.equals(CodecUtil.getProcessName(Process.myPid()))) {
                    processState = 1;
                } else {
                    processState = 0;
                }
            }

            if (processState == 0) {
                Logger.debug("env only in main");
                return;
            }

            // started is set before initialized is checked, so if this call finds init not done,
            // later calls return here and never register the listener.
            if (!started.compareAndSet(false, true)) {
                return;
            }

            if (initialized.get()) {
                ListenerHub.getInstance(context).addListener(new InitReadyListener(this));
                return;
            }
            Logger.debug("ENV CHECK init failed");
            return;
        } catch (Throwable e) {
            Logger.error(e);
        }

    }

    public void startDetection() {
        try {
            // If config is still null because init has not run, the NullPointerException is caught
            // and logged.
            if (config.isDfpEnabled()) {
                long delay = config.getEnvDelay();
                if (config.isRpEnabled()) {
                    Logger.info("dfp rp start");
                    RpService.getInstance(context).startReport();
                    RpService.getInstance(context).scheduleReport();
                } else {
                    Logger.debug("rp closed!");
                }

                // A positive delay schedules RpCheckTask after that many milliseconds; otherwise
                // EnvCheckTask runs at once. ConfigGate.apply runs in both cases.
                if (delay > 0L) {
                    TaskExecutor.getInstance().scheduleMillis(new RpCheckTask(this), delay);
                } else {
                    Logger.debug("no delay in Env!");
                    TaskExecutor.getInstance().execute(new EnvCheckTask(this));
                }

                ConfigGate.apply(context, config);
            } else {
                Logger.debug("DFP closed");
            }
        } catch (Throwable e) {
            Logger.error(e);
        }

    }

    public static void setDebug(boolean isDebug) {
        Logger.setDebug(isDebug);
    }

    /**
     * The holder class is initialized on first access, so the instance is created lazily and
     * exactly once by the JVM.
     */
    public final static DfpManager getInstance() {
        return DfpManagerHolder.INSTANCE;
    }

    public void init(Context appContext, String channel, DfpDidProxy didCallCallback, DfpDidTagProxy didTagCallback, String olderDid, boolean oldUser) {
        try {
            // Only the first call in the process proceeds; later calls are ignored whatever their
            // arguments.
            if (!initialized.compareAndSet(false,true)) {
                return;
            }

            long now = System.currentTimeMillis();
            context = appContext;
            String processName = appContext.getPackageName();
            // These two package names are treated as the main process without checking the process
            // name, overwriting any cached value.
            if ("com.smile.gifmaker".equals(processName) || "com.kuaishou.nebula".equals(processName)) {
                processState = 1;
            } else if (processState == -1) {
                if (!context.getPackageName().equals(CodecUtil.getProcessName(Process.myPid()))) {
                    processState = 0;
                    Logger.debug("init limit in main process!");
                    // Opening the latch here lets waiting tasks fail promptly with LIMITED_IN_MAIN
                    // instead of waiting out their timeout.
                    initLatch.countDown();
                    return;
                }

                processState = 1;
            }

            helper = new PackageInspector(context);
            envInfo = new CollectSession();
            // Zero means unset, so the start time is copied only when it is nonzero.
            if (0L != KDfp.APP_START_TIME) {
                envInfo.appStartTime = KDfp.APP_START_TIME;
            }

            envInfo.startTime = now;
            envInfo.envRisk = helper.checkRisk();
            this.oldUser = oldUser;
            // config may already exist because applyPolicy creates it lazily; reusing it keeps
            // those writes.
            if (config == null) {
                config = new ConfigStore(appContext);
            }

            if (this.oldUser) {
                Logger.info("old user old did: " + olderDid);
                // The old-user mark is set only when oldUser is true and olderDid is non-empty,
                // but setOldDid below runs in every case, even with null or empty.
                if (!TextUtils.isEmpty(olderDid)) {
                    CacheHolder.getInstance().setOldUserMark("1");
                }
            }

            CacheHolder.getInstance().setOldDid(olderDid);
            if (didCallCallback != null) {
                CacheHolder.getInstance().setDidProxy(didCallCallback);
            }

            if (didTagCallback != null) {
                CacheHolder.getInstance().setDidTagProxy(didTagCallback);
            }

            // A null or empty channel is replaced by "unknow" in both config and CacheHolder.
            if (!TextUtils.isEmpty(channel)) {
                config.setChannel(channel);
                CacheHolder.getInstance().setChannel(channel);
            } else {
                config.setChannel("unknow");
                CacheHolder.getInstance().setChannel("unknow");
            }

            if (envInfo != null) {
                envInfo.initEndTime = System.currentTimeMillis();
            }

            // If anything above throws, the latch stays closed and initialized stays true. Waiting
            // tasks then time out after three or five seconds with NOT_INITIALIZED, and init
            // cannot run again. The latch opens before RpService.prepare and the bridge call, so
            // tasks may proceed while those run.
            initLatch.countDown();
            RpService.getInstance(context).prepare();
            // Passes a BundleJson built from the context to the core bridge under a fixed numeric
            // call id.
            CoreBridge.getInstance().getCaller().dfpCall(1114114, new Object[]{new BundleJson(context)});
            Logger.info("dfp init end");
        } catch (Throwable e) {
            Logger.error(e);
            OutIdStore.getInstance(context).reportError(ERROR, CodecUtil.getStackTraceString(e));
        }

    }

    public void requestDfp(ResponseDfpCallback callback) {
        try {
            // The compare-and-set makes the first call the only one queued for the life of the
            // singleton.
            if (!callbackInvoked.compareAndSet(false, true)) {
                callback.onFailed(DUPLICATE_CALL, "duplicate invoke!");
                return;
            }

            TaskExecutor.getInstance().execute(new DfpCallbackTask(this, callback));
        } catch (Throwable e) {
            String errorInfo = CodecUtil.getStackTraceString(e);
            if (callback != null) {
                callback.onFailed(ERROR, errorInfo);
            }
        }

    }

    public void requestDid(boolean debug, ResponseDidCallback didCallback) {
        try {
            // helper is null until init runs, so the quick return needs init first. It delivers
            // the cached old DID with code 3 and tag "1", and the DidCallbackTask below is still
            // queued, so the callback can be invoked twice.
            if (oldUser && helper != null && helper.canQuickReturn()) {
                didCallback.onGetDid(CacheHolder.getInstance().getOldDid(), Integer.parseInt("3"), "1");
                Logger.info("quick return odid!");
                DfpBridge.getInstance().sendMessage("new_did");
            }

            if (helper != null) {
                // Clears the helper's quick-return flag after the first request, whether or not
                // the quick path was taken.
                helper.setQuickReturn(false);
            }

            TaskExecutor.getInstance().execute(new DidCallbackTask(this, didCallback, debug));
        } catch (Throwable e) {
            String errorInfo = CodecUtil.getStackTraceString(e);
            if (didCallback != null) {
                didCallback.onError(ERROR, errorInfo);
            }
        }

    }

    /**
     * init also writes oldUser from its argument, so calling this before init has its value
     * replaced.
     */
    public void enableOldUser() {
        oldUser = true;
    }

    public void enableOldUserFlag() {
        oldUser = true;
    }

    /**
     * Stores each policy key whose int value is 0 or 1 under "plc" plus the key, as JSON {"1":v}.
     * optInt falls back to 1 for non-numeric values, so {"a":0,"b":5,"c":"x"} stores plca={"1":0}
     * and plcc={"1":1}, and skips b.
     */
    public void applyPolicy(Context context, JSONObject policy) {
        try {
            if (config == null) {
                config = new ConfigStore(context);
            }

            Iterator it = policy.keys();

            while(it.hasNext()) {
                String k = (String)it.next();
                int v = policy.optInt(k, 1);
                if (v == 1 || v == 0) {
                    config.putString("plc" + k, (new JSONObject()).put("1", v).toString());
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        }

    }

    /**
     * Null or empty channels are ignored, keeping the previous value.
     */
    public void setChannel(String channel) {
        if (!TextUtils.isEmpty(channel)) {
            this.channel = channel;
        }

    }

    /**
     * Returns false before init has created envInfo.
     */
    public boolean isEnvRisk() {
        return envInfo != null ? envInfo.envRisk : false;
    }
}
