/*
 * Holds the values init hands over in one eagerly made singleton and builds the two cloud did
 * requests from them. Setters turn null into "", and the did getters fall back from the host's
 * proxies to the stored old did. requestDfpLite and requestCorrect both start from baseBody, add
 * the lite factors and post through ConfigGate. The reply JSON, or a -2 failure, goes to the
 * listener; the lite fetch also fills the session's timings.
 */
package com.kuaishou.dfp.collector;

import android.content.Context;
import android.text.TextUtils;

import com.kuaishou.dfp.cloudid.CloudIdManager;
import com.kuaishou.dfp.core.CodecUtil;
import com.kuaishou.dfp.core.CollectSession;
import com.kuaishou.dfp.core.ConfigGate;
import com.kuaishou.dfp.core.Logger;
import com.kuaishou.dfp.hostproxy.DfpDidProxy;
import com.kuaishou.dfp.hostproxy.DfpDidTagProxy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * What init hands over (channel, the host's did and tag through its proxies, the old did and
 * old-user mark) and the two cloud did requests: the lite fetch and the correction. Both run on
 * the calling thread (an executor thread) and answer through the listener given.
 */
public class CacheHolder {
    public static final String LITE_PATH = "/rest/infra/sdk/dfp/did/lite";
    public static final String CORRECT_PATH = "/rest/infra/sdk/dfp/did/correct";
    /**
     * Created at class load, so getInstance never returns null and needs no locking.
     */
    private static final CacheHolder INSTANCE = new CacheHolder();

    /**
     * Volatile because init writes these on its own thread while executor threads read them;
     * setters keep them non-null.
     */
    private volatile String channel = "";
    private volatile String oldDid = "";
    private volatile String oldUserMark = "";
    private volatile String registerId = "";
    /**
     * Null until set; the getters then fall back to the stored old did.
     */
    private volatile DfpDidProxy didProxy;
    private volatile DfpDidTagProxy didTagProxy;

    private CacheHolder() {
    }

    public static CacheHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Comes from DfpManager, so it is null until DfpManager has a context; callers check for that.
     */
    private static Context context() {
        return DfpManager.getInstance().getContext();
    }

    /**
     * The key of this app's entry in the shared egid and did files: its mark (CodecUtil.getMCode).
     */
    public String getCacheKey() {
        Context context = context();
        // Without a context yet, the key is "".
        return context == null ? "" : CodecUtil.getMCode(context);
    }

    /**
     * The host app's own did: its proxy's answer, else the old did init was given, else "".
     */
    public String getDid() {
        try {
            DfpDidProxy proxy = didProxy;
            // The proxy is asked on every call, so the host can change its did after init.
            String did = proxy == null ? null : proxy.getDid();
            if (!TextUtils.isEmpty(did)) {
                return did;
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        // Reached when the proxy is missing, answers empty or throws. Example: the proxy returns
        // "" and oldDid is "abc", so the result is "abc".
        return oldDid == null ? "" : oldDid;
    }

    /**
     * The tag of getDid: its proxy's answer, else "4" (the app's own) when there is a did, else
     * "-1" (none).
     */
    public String getDidTag() {
        try {
            DfpDidTagProxy proxy = didTagProxy;
            String tag = proxy == null ? null : proxy.getDidTag();
            if (!TextUtils.isEmpty(tag)) {
                return tag;
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        // Calls getDid again, and with it the proxy, to decide between the two fallback tags.
        return TextUtils.isEmpty(getDid()) ? CloudIdManager.NO_CODE : CloudIdManager.TAG_APP;
    }

    public String getOldDid() {
        return oldDid;
    }

    /**
     * The did the app had before it was cloned: the old did, else the host's current one.
     */
    public String getOriginalDid() {
        // Example: oldDid "" and the proxy answers "xyz", so the original did is "xyz".
        return TextUtils.isEmpty(oldDid) ? getDid() : oldDid;
    }

    public String getRegisterId() {
        return registerId;
    }

    void setRegisterId(String registerId) {
        // Null becomes "", so getRegisterId never returns null.
        this.registerId = registerId == null ? "" : registerId;
    }

    public String getTabInfo() {
        Context context = context();
        return context == null ? "" : CodecUtil.getTabInfo(context);
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel == null ? "" : channel;
    }

    public void setDidProxy(DfpDidProxy proxy) {
        this.didProxy = proxy;
    }

    public void setDidTagProxy(DfpDidTagProxy proxy) {
        this.didTagProxy = proxy;
    }

    public void setOldDid(String oldDid) {
        this.oldDid = oldDid == null ? "" : oldDid;
    }

    public void setOldUserMark(String mark) {
        this.oldUserMark = mark == null ? "" : mark;
    }

    /**
     * The lite fetch: the lite factors and the host's did go to the server, whose reply ({"action":
     * 1, "cloud_did", "did_tag"} or {"action": 2}) goes to the listener; a failed request gives
     * onFailure(-2, reason).
     */
    public void requestDfpLite(Context context, DfpResultListener listener, boolean needNotify, boolean needCallback,
                               CollectSession session, int retry, boolean needReport) {
        try {
            // Stamps of the same clock give the session's costs. Example: enter 1000, collectStart
            // 1005, prepared 1040 and reply at 1300 give collectCost 35, sendPrepareCost 40 and
            // netCost 260.
            long enter = System.currentTimeMillis();
            if (session != null) {
                session.enterTime = enter;
            }
            // Needs a non-null context for the package name; a failure there ends up in the catch
            // as onFailure(-2, ...).
            JSONObject body = baseBody(context, retry);
            body.put("notify", needNotify);
            body.put("callback", needCallback);
            body.put("report", needReport);
            long collectStart = System.currentTimeMillis();
            // Old users get the quiet factor collection, without per-factor step log entries.
            body.put("fields", liteFields(context, session, DfpManager.getInstance().isOldUser()));
            long prepared = System.currentTimeMillis();
            if (session != null) {
                session.fetchPreparedTime = prepared;
                session.collectCost = prepared - collectStart;
                session.sendPrepareCost = prepared - enter;
            }
            JSONObject reply = ConfigGate.postJson(LITE_PATH, body);
            if (session != null) {
                // Measured only after postJson returns, so a failed post leaves netCost unset.
                session.netCost = System.currentTimeMillis() - prepared;
            }
            // The reply goes to the listener as it came back; the listener reads action and the
            // did fields from it. onSuccess runs inside the try, so an exception it throws also
            // leads to onFailure(-2, ...).
            listener.onSuccess(reply);
        } catch (Throwable e) {
            Logger.info("lite did request failed: " + e);
            // String.valueOf turns a missing exception message into the text "null" rather than
            // passing null.
            listener.onFailure(-2, String.valueOf(e.getMessage()));
        }
    }

    /**
     * The correction: the did and tag (or decision) to check, the did json of both sources and
     * the lite factors go to the server; its reply ({"action": 1, "cloud_did", "did_tag"} for a
     * corrected did, {"action": 2} to keep the odid) goes to the listener.
     */
    public void requestCorrect(Context context, DfpResultListener listener, String did, String tag,
                               CollectSession session, boolean needReport, boolean needCallback, int retry) {
        try {
            // Set before the body is built and not cleared in this method.
            CodecUtil.correctPending = true;
            JSONObject body = baseBody(context, retry);
            // These replace the did and did_tag that baseBody wrote, so the pair under check goes
            // out under those keys.
            body.put("did", did == null ? "" : did);
            body.put("did_tag", tag == null ? "" : tag);
            // The host's own did, which baseBody had put under did, goes out under host_did
            // instead.
            body.put("host_did", getDid());
            body.put("did_json", CloudIdManager.getInstance(context).getDidJson());
            body.put("callback", needCallback);
            body.put("report", needReport);
            // Correction always collects the factors quietly, whether the user is old or new.
            body.put("fields", liteFields(context, session, true));
            listener.onSuccess(ConfigGate.postJson(CORRECT_PATH, body));
        } catch (Throwable e) {
            Logger.info("did correct request failed: " + e);
            listener.onFailure(-2, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Keys shared by both requests; the old-user mark is the one init set through setOldUserMark,
     * "" if never set.
     */
    private JSONObject baseBody(Context context, int retry) throws Exception {
        JSONObject body = new JSONObject();
        body.put("pkg", context.getPackageName());
        body.put("channel", channel);
        // getDid and getDidTag each call the host's proxies again, so the body has their current
        // answers.
        body.put("did", getDid());
        body.put("did_tag", getDidTag());
        body.put("old_user", oldUserMark);
        body.put("retry", retry);
        return body;
    }

    /**
     * The lite factors (k-keys); quiet leaves out the per-factor step log entries.
     */
    private static JSONObject liteFields(Context context, CollectSession session, boolean quiet) throws Exception {
        // The same map is passed as both map arguments, so whatever fillLiteFactors writes into
        // either ends up in this one map.
        ConcurrentHashMap<String, String> fields = new ConcurrentHashMap<>();
        // A fresh session stands in when the caller has none, so the collector never gets a null
        // session.
        new DeviceInfoCollector(context, 1).fillLiteFactors(true, quiet, false,
                session == null ? new CollectSession() : session, fields, fields);
        JSONObject json = new JSONObject();
        // Copies every collected factor as a string under its own key; the order of keys in the
        // JSON is not defined.
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            json.put(entry.getKey(), entry.getValue());
        }
        return json;
    }
}
