/*
 * Records whether the Application hooks ran in the required order by keeping two flags on one
 * eagerly created singleton. The attach hook sets its flag, while init (called from the provider)
 * and the create hook each check that flag when they run. Every step writes one JSON record
 * through Check.write. All public methods lock the instance, so the flags and records stay
 * consistent across threads.
 */
package com.kwai.common.internal.manager;

import android.content.Context;

import com.kwai.allin.annotation.Check;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks that the game wired the SDK into its Application: the client's attachBaseContext and
 * onCreate hooks each mark themselves here, and the SDK's content provider, which the system
 * starts between those two, looks whether attachBaseContext came first. Findings are written as
 * integration-check records (Check.write).
 */
public class CheckManager {

    private static final CheckManager sInstance = new CheckManager();

    /**
     * Set only by init, so records written before it lack the package field.
     */
    private Context mContext;
    private boolean mAttachBaseContextCalled;
    private boolean mAppCreateCalled;

    public static CheckManager getInstance() {
        return sInstance;
    }

    private CheckManager() {
    }

    /**
     * Called from the SDK's content provider while the app starts.
     */
    public synchronized void init(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        }
        // A null context keeps any earlier context but still writes the record; the result depends
        // only on whether the attach hook has already run.
        write("provider_init", mAttachBaseContextCalled ? "ok" : "onAppAttachBaseContext not called before provider");
    }

    public synchronized void consumeOnAppAttachBaseContext() {
        mAttachBaseContextCalled = true;
        write("app_attach_base_context", "ok");
    }

    /**
     * May run twice (delayed app creation marks it early); the record is written once.
     */
    public synchronized void consumeOnAppCreate() {
        if (mAppCreateCalled) {
            return;
        }
        mAppCreateCalled = true;
        write("app_create", mAttachBaseContextCalled ? "ok" : "onAppAttachBaseContext not called before onAppCreate");
    }

    public synchronized boolean isAttachBaseContextCalled() {
        return mAttachBaseContextCalled;
    }

    public synchronized boolean isAppCreateCalled() {
        return mAppCreateCalled;
    }

    private void write(String current, String result) {
        // Every record has fixed function and model fields; current names the step, and result is
        // "ok" or the ordering problem found.
        JSONObject record = new JSONObject();
        try {
            record.put("current", current);
            record.put("function", "init");
            record.put("model", "application");
            record.put("result", result);
            if (mContext != null) {
                record.put("package", mContext.getPackageName());
            }
        } catch (JSONException ignored) {
        }
        Check.write(record.toString());
    }
}
