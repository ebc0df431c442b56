/*
 * A static facade. The level methods, encode, logException and report only forward to KwaiSDKlog.
 * The event and login methods write a debug line and then call the LogImpl singleton. The start-up
 * methods share static flags: initLog and initCrash each call init first, so they may run in
 * either order.
 */
package com.kwai.common.internal.log;

import android.app.Application;

import com.kwai.common.internal.report.IReportData;
import com.kwai.common.plugins.router.KwaiUserDispatcher;

import java.util.Map;

/**
 * The SDK's logging front door. Lines, encoded ids, reports and exceptions go to KwaiSDKlog (local
 * file log, buffered until it exists); events and the login go to the log back ends through
 * LogImpl.
 * <p>
 * Start-up runs init (local log and back ends), initLog (the channel is known) and initCrash
 * (crash capture); with delayed app creation the clients call the last two from both
 * attachBaseContext and onCreate, so each step runs once.
 */
public class Flog {

    /**
     * Set under the Flog.class lock before KwaiSDKlog.init runs. A second caller therefore returns
     * at once, even while the first is still starting the log.
     */
    private static boolean sInit;
    private static boolean sCrashInit;
    /**
     * The last channel handed to the back ends; it lets initLog skip a repeated call with the same
     * channel.
     */
    private static String sChannel;

    public static void d(String tag, String msg) {
        KwaiSDKlog.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        KwaiSDKlog.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        KwaiSDKlog.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        KwaiSDKlog.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        KwaiSDKlog.w(tag, msg);
    }

    /**
     * Writes the data Base64-encoded into the local log.
     */
    public static void encode(String data) {
        KwaiSDKlog.encode(data);
    }

    public static void logException(Throwable e) {
        KwaiSDKlog.logException(e);
    }

    public static void report(IReportData data) {
        KwaiSDKlog.report(data);
    }

    public static void logCustom(String name, Map<String, String> params) {
        // The line is written before LogImpl is called, so the event name is in the local log even
        // if a back end throws.
        d("Flog", "custom event " + name);
        LogImpl.getInstance().logCustom(name, params);
    }

    public static void logPay(String name, Map<String, String> params) {
        d("Flog", "pay event " + name);
        LogImpl.getInstance().logPay(name, params);
    }

    /**
     * Tells the back ends who logged in: the game id of the current account.
     */
    public static void onLogin() {
        // Read at call time, so the back ends get whichever game id KwaiUserDispatcher holds at
        // that moment.
        String gameId = KwaiUserDispatcher.getInstance().getGameId();
        d("Flog", "login " + gameId);
        LogImpl.getInstance().onLogin(gameId);
    }

    /**
     * Starts the local file log and loads the log back ends.
     */
    public static void init(Application application) {
        synchronized (Flog.class) {
            if (sInit) {
                return;
            }
            sInit = true;
        }
        KwaiSDKlog.init(application, LogImpl.getInstance());
    }

    /**
     * Called once the channel plugin is known; makes sure the log is started, records the channel
     * in it and hands it to the back ends (they get it at initCrash).
     */
    public static void initLog(Application application, String channel) {
        init(application);
        // Null is ignored and an unchanged channel is not resent. initLog(app, "x") called twice
        // reaches setChannel once, and a different channel later replaces it.
        if (channel != null && !channel.equals(sChannel)) {
            sChannel = channel;
            LogImpl.getInstance().setChannel(channel);
            i("Flog", "log channel " + channel);
        }
    }

    /**
     * Installs crash capture for the back ends and sends the last run's crash report.
     */
    public static void initCrash(Application application) {
        // Runs init first, so crash capture works even when called before initLog. The flag makes
        // every later call return here.
        init(application);
        synchronized (Flog.class) {
            if (sCrashInit) {
                return;
            }
            sCrashInit = true;
        }
        KwaiSDKlog.initLog(application);
    }
}
