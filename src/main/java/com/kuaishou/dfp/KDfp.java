/*
 * Gives the host app static entry points into the device-id module and forwards each to a shared
 * singleton: DfpBridge, DfpManager or CloudIdManager. init records the start time, initialises and
 * binds the bridge, and configures DfpManager with the context, channel and the host's did before
 * starting environment detection. requestDid and requestEgid answer through the callbacks given.
 * onPrivacyAgreed tells CloudIdManager that consent arrived.
 */
package com.kuaishou.dfp;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.kuaishou.dfp.cloudid.CloudIdManager;
import com.kuaishou.dfp.cloudid.bridge.DfpBridge;
import com.kuaishou.dfp.cloudid.bridge.service.DfpBridgeService;
import com.kuaishou.dfp.collector.DfpManager;
import com.kuaishou.dfp.core.CodecUtil;
import com.kuaishou.dfp.core.Logger;
import com.kuaishou.dfp.hostproxy.DfpDidProxy;
import com.kuaishou.dfp.hostproxy.DfpDidTagProxy;
import com.kuaishou.romid.inlet.OaidHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The device-id module's front door for the SDK's start-up tasks.
 * <ol>
 * <li>{@link #init} once in the main process at start: hands over the channel and the host's own
 * did, binds the bridge to the assist process and starts the environment detection;</li>
 * <li>{@link #requestDid} for the cloud did (before consent it is fetched and delivered once,
 * then corrected after {@link #onPrivacyAgreed});</li>
 * <li>{@link #requestEgid} for the egid, the device fingerprint id (one answer per process);</li>
 * <li>{@link #onPrivacyAgreed} when the player accepts the privacy terms.</li>
 * </ol>
 * Outside the main process (and in the assist process, see {@link #isDfpAssistProcess}) the
 * requests fail with DfpManager.LIMITED_IN_MAIN.
 */
public class KDfp {
    /**
     * When the app process started (epoch ms); 0 until init or the host sets it.
     */
    public static long APP_START_TIME = 0L;
    /**
     * Shared by all threads of the process and never reset, so only the first requestDid since the
     * process started goes through.
     */
    private static final AtomicBoolean didRequested = new AtomicBoolean(false);

    private KDfp() {
    }

    /**
     * The device's OAID as the vendor helper read it; "" when there is none.
     */
    public static String getOAID() {
        // OaidHelper.OAID is a static field that may still be null, so callers always get a
        // non-null string.
        String oaid = OaidHelper.OAID;
        return oaid == null ? "" : oaid;
    }

    /**
     * True only in the process that hosts the module's services (DfpBridgeService, declared in the
     * manifest with its own process): the app skips its SDK set-up there. False in the main
     * process, and wherever the service is not declared in a process of its own.
     */
    public static boolean isDfpAssistProcess(Context context) {
        // Looks up the manifest entry for DfpBridgeService with no extra flags; processName is the
        // process the service is declared to run in.
        try {
            ServiceInfo info = context.getPackageManager().getServiceInfo(
                    new ComponentName(context.getPackageName(), DfpBridgeService.class.getName()), 0);
            String serviceProcess = info.processName;
            // A service declared without a process of its own runs in the app's main process,
            // named after the package, so no process counts as the assist process.
            if (TextUtils.isEmpty(serviceProcess) || serviceProcess.equals(context.getPackageName())) {
                return false;
            }
            // Compares against the running process's name, e.g. a service declared in
            // "com.example.app:assist" matches only when CodecUtil.getProcessName gives that same
            // name for this pid.
            return serviceProcess.equals(CodecUtil.getProcessName(Process.myPid()));
        } catch (PackageManager.NameNotFoundException notDeclared) {
            // The service is absent from the manifest, so this process cannot be the assist
            // process.
            return false;
        } catch (Throwable e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * Starts the module in this process. hostDid is the SDK's own device id (the odid), given to
     * the module as the did it falls back to and corrects; privacyAgreed tells whether the player
     * already accepted the privacy terms (an old user, who needs no wait for consent).
     */
    public static void init(Context context, String channel, final String hostDid, boolean privacyAgreed) {
        // The singletons keep the long-lived application context rather than whatever Activity or
        // Service was passed in; the given context is used only when there is none.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Process.getStartElapsedRealtime exists from API 24, so on older devices the value stays
        // 0 unless the host set it; a value already set is kept.
        if (APP_START_TIME == 0L && Build.VERSION.SDK_INT >= 24) {
            // Converts the process start from boot time to wall time. Example: now 1,000,000 ms,
            // 50,000 ms since boot and start at 45,000 ms since boot give 1,000,000 − 5,000 =
            // 995,000.
            APP_START_TIME = System.currentTimeMillis() - (SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime());
        }
        // The bridge gets the context before bind, and both happen before DfpManager is set up.
        DfpBridge.getInstance().init(app);
        DfpBridge.getInstance().bind();
        DfpManager manager = DfpManager.getInstance();
        // Marked before manager.init, so whatever init reads through isOldUser, such as
        // BundleJson's old_user, already sees the old user.
        if (privacyAgreed) {
            manager.enableOldUser();
        }
        // Both proxies capture hostDid, so the did they report stays the value given here; hostDid
        // is also passed on directly.
        manager.init(app, channel, new DfpDidProxy() {
            @Override
            public String getDid() {
                return hostDid;
            }
        }, new DfpDidTagProxy() {
            @Override
            public String getDidTag() {
                // An empty host did is reported with the no-code tag; otherwise the did is tagged
                // as the app's own.
                return TextUtils.isEmpty(hostDid) ? CloudIdManager.NO_CODE : CloudIdManager.TAG_APP;
            }
        }, hostDid, privacyAgreed);
        // Environment detection starts only after DfpManager has its context, channel and proxies.
        manager.startEnvDetect();
    }

    /**
     * The egid, answered once per process (a second call fails with DfpManager.DUPLICATE_CALL).
     */
    public static void requestEgid(ResponseDfpCallback callback) {
        // Duplicate calls are left to DfpManager; nothing here guards them.
        DfpManager.getInstance().requestDfp(callback);
    }

    /**
     * The cloud did: onGetDid once with the fetched (or local) did, and again with the corrected
     * one after consent when the server corrects it. Asked once a process (a second call fails
     * with DfpManager.DUPLICATE_CALL): each request starts the did flow anew, whose consent wait
     * holds an executor thread, and the wait of an earlier request would then never be released.
     */
    public static void requestDid(ResponseDidCallback callback) {
        // compareAndSet flips the flag only for the first caller; every later caller is refused,
        // and a null callback on a refused call hears nothing.
        if (!didRequested.compareAndSet(false, true)) {
            if (callback != null) {
                callback.onError(DfpManager.DUPLICATE_CALL, "duplicate invoke!");
            }
            return;
        }
        // Reached at most once per process, because of the flag above.
        DfpManager.getInstance().requestDid(false, callback);
    }

    /**
     * The player accepted the privacy terms: the did correction may go ahead.
     */
    public static void onPrivacyAgreed(Context context) {
        // Uses the application context when there is one, as init does.
        CloudIdManager.getInstance(context.getApplicationContext() != null ? context.getApplicationContext() : context)
                .onUserAgreed();
    }
}
