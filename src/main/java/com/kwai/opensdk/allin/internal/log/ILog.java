/*
 * Tag-and-message methods, one per android.util.Log level, so an implementation can forward each
 * call unchanged.
 */
package com.kwai.opensdk.allin.internal.log;

/**
 * The logger the host hands to the login/account part at init (KwaiAPIFactory.init).
 */
public interface ILog {
    void d(String tag, String info);

    void i(String tag, String info);

    void e(String tag, String error);

    void w(String tag, String info);

    void v(String tag, String info);
}
