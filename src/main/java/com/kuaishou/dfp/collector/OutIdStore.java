package com.kuaishou.dfp.collector;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.kuaishou.dfp.ResponseDfpCallback;
import com.kuaishou.dfp.core.CodecUtil;
import com.kuaishou.dfp.core.CollectSession;
import com.kuaishou.dfp.core.ConfigGate;
import com.kuaishou.dfp.core.ConfigStore;
import com.kuaishou.dfp.core.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The egid request. A saved egid that is still fresh and belongs to this app is answered at once;
 * otherwise the device fields are collected, sent, and the reply goes through DfpCallback, which
 * saves the egid and calls back onDfpReady or setError. The egid last obtained is kept per
 * register id as the "out id" the next request reports.
 */
public class OutIdStore {
    public static final String EGID_PATH = "/rest/infra/sdk/dfp/egid";
    private static final String KEY_OUT_ID = "out_id_";
    private static final int REQUEST_TYPE = 1;
    private static volatile OutIdStore instance;

    private final Context context;
    private volatile ResponseDfpCallback pending;

    private OutIdStore(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static OutIdStore getInstance(Context context) {
        if (instance == null) {
            synchronized (OutIdStore.class) {
                if (instance == null) {
                    instance = new OutIdStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * envRisk limits the collection to the lite fields on a risky device (emulator, root, clone).
     * The caller is a task of the module's executor; the collection runs on a thread of its own,
     * since DeviceInfoCollector.collectAll queues its parts on that same executor and waits for
     * them without a timeout: waiting on an executor thread could take the last free one (the
     * consent wait of the did correction holds another) and nothing would ever run them.
     */
    public void requestDfp(final boolean envRisk, final ConfigStore config, final CollectSession session,
                           ResponseDfpCallback callback) {
        pending = callback;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                collectAndSend(envRisk, session);
            }
        }, "dfp-egid");
        worker.setDaemon(true);
        worker.start();
    }

    private void collectAndSend(boolean envRisk, CollectSession session) {
        try {
            Pair<Pair<Boolean, String>, ConcurrentHashMap<String, String>> state = SdCardStore.getInstance(context).getEgidCacheState();
            String cached = SdCardStore.getInstance(context).getCachedEgid();
            if (!state.first.first && !TextUtils.isEmpty(cached)) {
                Logger.info("egid from cache");
                onDfpReady(cached);
                return;
            }
            long start = System.currentTimeMillis();
            ConcurrentHashMap<String, String> fields = new ConcurrentHashMap<>();
            DeviceInfoCollector collector = new DeviceInfoCollector(context, 2);
            collector.collectAll(true, session, fields);
            long liteEnd = System.currentTimeMillis();
            if (!envRisk) {
                collector.collectAll(false, session, fields);
            }
            long collected = System.currentTimeMillis();
            JSONObject body = new JSONObject();
            body.put("pkg", context.getPackageName());
            body.put("channel", CacheHolder.getInstance().getChannel());
            body.put("risk", envRisk ? "1" : "0");
            body.put("reason", state.first.second);
            body.put("out_id", DeviceInfoCollector.getOutId(context));
            JSONObject json = new JSONObject();
            for (Map.Entry<String, String> entry : fields.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            body.put("fields", json);
            long prepared = System.currentTimeMillis();
            PackageInspector inspector = new PackageInspector(context);
            DfpCallback dfpCallback = new DfpCallback(context, inspector.getResetFlag(), session, REQUEST_TYPE);
            JSONObject reply;
            try {
                reply = ConfigGate.postJson(EGID_PATH, body);
            } catch (Throwable e) {
                CodecUtil.failureCount++;
                dfpCallback.onFailure(-2, String.valueOf(e.getMessage()));
                return;
            }
            long answered = System.currentTimeMillis();
            if (session != null) {
                session.endTime = answered;
                session.metricFour = collected - start;
                session.metricFive = prepared - collected;
                session.metricSix = answered - prepared;
                session.metricTen = liteEnd - start;
                session.metricEleven = collected - liteEnd;
            }
            dfpCallback.onSuccess(reply);
            if (session != null) {
                session.metricSeven = System.currentTimeMillis() - answered;
            }
        } catch (Throwable e) {
            Logger.error(e);
            setError(-2, CodecUtil.getStackTraceString(e));
        }
    }

    /**
     * A new egid: kept as this app's out id and handed to the waiting callback (once).
     */
    public void onDfpReady(String egid) {
        try {
            String registerId = CacheHolder.getInstance().getCacheKey();
            ConfigStore config = new ConfigStore(context);
            if (!TextUtils.isEmpty(registerId)) {
                config.setRegisterId(registerId);
                CacheHolder.getInstance().setRegisterId(registerId);
                config.putString(KEY_OUT_ID + registerId, egid);
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        ResponseDfpCallback callback = pending;
        pending = null;
        if (callback != null) {
            callback.onSuccess(egid);
        }
    }

    /**
     * The request failed: the waiting callback gets the code and message (once).
     */
    public void setError(int code, String message) {
        ResponseDfpCallback callback = pending;
        pending = null;
        if (callback != null) {
            callback.onFailed(code, message);
        }
    }

    /**
     * Reports a failure that has no waiting callback (e.g. in init) as event 100000.
     */
    public void reportError(int code, String message) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("msg", message);
            ConfigGate.reportEvent(context, DfpConstants.EVENT_CODE_100000, json.toString());
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * The egid last obtained under that register id; withSaved falls back to the saved egid.
     */
    public String getOutId(String registerId, boolean withSaved) {
        String outId = TextUtils.isEmpty(registerId) ? "" : new ConfigStore(context).getString(KEY_OUT_ID + registerId);
        if (TextUtils.isEmpty(outId) && withSaved) {
            outId = SdCardStore.getInstance(context).getCachedEgid();
        }
        return outId == null ? "" : outId;
    }
}
