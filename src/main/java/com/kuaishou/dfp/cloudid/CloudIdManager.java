/*
 * Tracks one process-wide device id through two phases: handing an id to the host through
 * ResponseDidCallback, then asking for a correction of that id through CacheHolder.requestCorrect.
 * init reads the did cached on the SD card and decides whether a fetch, a correction or nothing is
 * needed. It also registers the network and foreground listeners that drive retryRequest. Atomic
 * flags make the host callback one-shot and keep only one fetch or correction inside its method at
 * a time. Once finishCorrect sets correctSaved, later fetches and corrections stop. When init must
 * wait for user agreement, a latch holds requestCorrection until onUserAgreed.
 */
package com.kuaishou.dfp.cloudid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.kuaishou.dfp.ResponseDidCallback;
import com.kuaishou.dfp.receiver.NetChangeReceiver;
import com.kuaishou.dfp.cloudid.bridge.DfpBridge;
import com.kuaishou.dfp.cloudid.callback.DfpLiteCallback;
import com.kuaishou.dfp.cloudid.callback.DidCorrectCallback;
import com.kuaishou.dfp.cloudid.report.CloudIdEvent;
import com.kuaishou.dfp.cloudid.report.CloudIdReporter;
import com.kuaishou.dfp.collector.CacheHolder;
import com.kuaishou.dfp.collector.DfpManager;
import com.kuaishou.dfp.collector.PackageInspector;
import com.kuaishou.dfp.collector.SdCardStore;
import com.kuaishou.dfp.core.executor.TaskExecutor;
import com.kuaishou.dfp.core.CodecUtil;
import com.kuaishou.dfp.core.CollectSession;
import com.kuaishou.dfp.core.ConfigGate;
import com.kuaishou.dfp.core.ForegroundListener;
import com.kuaishou.dfp.core.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudIdManager {

    /**
     * DECISION values are reported to the host with the did and are passed as the tag argument of
     * correction requests. TAG values reach Integer.parseInt in callbackDid, so they must stay
     * numeric. TAG_ODID and TAG_SERVER share the value 3.
     */
    public static final String NO_CODE = "-1";
    public static final String DECISION_FETCH = "1";
    public static final String DECISION_AGREED_EARLY = "2";
    public static final String TAG_ODID = "3";
    public static final String DECISION_NET_ERROR = "4";
    public static final String DECISION_NET_RESET = "5";
    public static final String DECISION_REPAIR_DONE = "6";
    public static final String DECISION_NO_ID = "7";
    public static final String DECISION_WAIT_AGREE = "8";
    public static final String DECISION_CLONE = "9";
    public static final String DECISION_ERROR_CODE = "10";
    public static final String DECISION_LOCAL_REPAIR = "11";
    public static final String DECISION_DID_DAY_LIMIT = "12";
    public static final String DECISION_INVALID_SAVED = "13";
    public static final String TAG_CLONE = "2";
    public static final String TAG_SERVER = "3";
    public static final String TAG_APP = "4";
    /**
     * Written to ConfigGate when the listeners are registered; release writes 0 instead.
     */
    public static int sceneType;
    private static volatile CloudIdManager instance;
    Context context;
    PackageInspector didStore;
    NetChangeReceiver netReceiver;
    ForegroundListener foregroundListener;
    private ResponseDidCallback didCallback;
    /**
     * Held only while one handleIdCorrect call runs; an overlapping call is dropped, not queued.
     */
    private AtomicBoolean correctRunning = new AtomicBoolean(false);
    /**
     * Once true, fetchDid and handleIdCorrect return at once and retryRequest stops retrying
     * corrections. Set by finishCorrect and by init's timeout path.
     */
    private AtomicBoolean correctSaved = new AtomicBoolean(false);
    //flag that fetchDid was called, though maybe without a did
    private AtomicBoolean fetchStarted = new AtomicBoolean(false);
    //flag that we have notify user the real id already!!!
    private AtomicBoolean callbackInvoked = new AtomicBoolean(false);
    /**
     * Same single-call guard as correctRunning, for handleRealDfpLite.
     */
    private AtomicBoolean realRequestRunning = new AtomicBoolean(false);
    /**
     * Set by onUserAgreed, or by init when no wait is required.
     */
    private AtomicBoolean userAgreed = new AtomicBoolean(false);
    String originalDid = "";
    /**
     * Did and tag from a fetch or a valid SD-card cache; an empty serverDid makes
     * requestCorrection fall back to the local did.
     */
    private String serverTag = "";
    private String serverDid = "";
    /**
     * Did, tag, decision and JSON summary last chosen for the host; CorrectIdTask and retryRequest
     * read them back.
     */
    String didTag = "";
    String didValue = "";
    String decision = "";
    String didJson = "";

    /**
     * Assigned by init when it registers listeners; handleRealDfpLite stamps its startTime on the
     * first try.
     */
    private CollectSession requestState;

    private Boolean isClone = false;

    private String errorMessage = "";
    private int errorCode = 0;
    /**
     * Created with a count of one only when init must wait for agreement; while it is null,
     * requestCorrection never blocks.
     */
    private CountDownLatch fetchLatch;

    private CloudIdManager(Context context) {
        this.context = context;
        this.didStore = new PackageInspector(context);
    }

    private void registerListeners() {
        TaskExecutor.getInstance().execute(new RegisterListenersTask(this));
    }

    /**
     * Unregisters the network receiver and nulls it, unregisters the foreground listener, and
     * resets ConfigGate's state to 0. Called from finishCorrect, at the daily retry limit and on
     * init's timeout path.
     */
    public synchronized void release() {
        try {
            Logger.debug("release did-retry methods");
            if (context != null && this.netReceiver != null) {
                context.unregisterReceiver(this.netReceiver);
                this.netReceiver = null;
            }
            if (this.foregroundListener != null) {
                foregroundListener.unregister();
            }

            ConfigGate.setState(context, 0, true);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    /*
    request id correction once the user agreed or no wait is needed
     */
    public void requestCorrection() {
        try {
            // There are three entry cases. If agreement came before init, the decision is
            // AGREED_EARLY. If a latch exists, this thread blocks until onUserAgreed. If there is
            // no latch, the id is only repaired, with decision FETCH. Only the blocking case
            // leaves isEarlyAgreed false, and that later asks the correction request to call the
            // host back.
            boolean isEarlyAgreed = false;
            //early agree!!!
            if (userAgreed.get()) {
                isEarlyAgreed = true;
                Logger.info("user agreed before our init???");
                decision = DECISION_AGREED_EARLY;
            } else if (this.fetchLatch != null) {
                fetchLatch.await();
            } else {
                isEarlyAgreed = true;
                decision = DECISION_FETCH;
            }
            JSONObject serverJson = new JSONObject();
            JSONObject appJson = new JSONObject();
            // Without a host callback, both JSON entries stay empty, so didJson becomes [{},{}],
            // and the did, tag and decision fields keep their old values.
            if (didCallback != null) {
                String localDid = CacheHolder.getInstance().getDid();
                String localDitag = CacheHolder.getInstance().getDidTag();
                appJson.put("source", "app");
                appJson.put("did", localDid);
                appJson.put("didTag", localDitag);

                //if there are no dfpid fetched, so it is odid, we need to repair it
                //just tell odid to host!!!
                if (TextUtils.isEmpty(serverDid)) {
                    Logger.debug("Host need to told odid here!!!");
                    didValue = localDid;
                    if (CloudIdManager.NO_CODE.equals(localDitag)) {
                        Logger.warn("Please check !!! should not be rdid here!!!!");
                    }
                    didTag = TAG_ODID;
                    if (isEarlyAgreed) {
                        Logger.info("user agreed,only need to repair id!");
                    } else {
                        // The recorded request error is mapped to a decision. For example, -2 with
                        // a message containing "Net Connection need reset" gives 5, and -33 with
                        // message "x" gives "10:x". Codes other than 1, 0, -2, -1 and -33 keep the
                        // current decision.
                        if (1 == errorCode) {
                            decision = DECISION_REPAIR_DONE;
                        } else if (0 == errorCode) {
                            Logger.debug("id request may not complete");
                            decision = DECISION_NO_ID;
                        } else {
                            Logger.info("id request got error ! " + errorMessage);
                            if (-2 == errorCode) {
                                if (!TextUtils.isEmpty(errorMessage) && errorMessage.contains("Net Connection need reset")) {
                                    decision = DECISION_NET_RESET;
                                } else {
                                    decision = DECISION_NET_ERROR;
                                }
                            } else if (-1 == errorCode) {
                                decision = TAG_ODID;
                            } else if (-33 == errorCode) {
                                decision = DECISION_ERROR_CODE + ":" + errorMessage;
                            }
                        }
                    }
                    Logger.info("return odid: " + didValue + " decision: " + decision + " tag: " + didTag);
                    serverJson.put("source", "server");
                    serverJson.put("did", "");
                    serverJson.put("didTag", "");
                } else {
                    didValue = serverDid;
                    // A decision set earlier, such as DECISION_LOCAL_REPAIR or
                    // DECISION_INVALID_SAVED from init, is kept.
                    if (TextUtils.isEmpty(decision)) {
                        decision = DECISION_WAIT_AGREE;
                    }
                    didTag = serverTag;
                    serverJson.put("source", "server");
                    serverJson.put("did", didValue);
                    serverJson.put("didTag", didTag);
                    Logger.info("waitUserAgreeNotify hgid:" + didValue + " decision:" + decision + " tag:" + didTag);
                }
            }
            // CorrectIdTask reports the chosen did to the host unless an earlier callback already
            // did, and saves it only when it made that callback.
            TaskExecutor.getInstance().execute(new CorrectIdTask(this));
            Logger.info("start correct id request!");
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(serverJson);
            jsonArray.put(appJson);
            didJson = jsonArray.toString();
            didStore.setDecision(decision);
            didStore.setDidJson(didJson);
            CloudIdReporter.getInstance(context).addLocalLog(CloudIdEvent.CORRECT_START, 0, null);
            handleIdCorrect(didValue, decision, !isEarlyAgreed, false, null, 1, false);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    public boolean isUserAgreed() {
        return userAgreed.get();
    }

    public void onUserAgreed() {
        try {
            // Counting down wakes a requestCorrection blocked in await. If no latch exists yet,
            // the flag alone sends a later requestCorrection down the early-agreed path.
            if (this.fetchLatch != null) {
                fetchLatch.countDown();
            }
            this.userAgreed.set(true);
            DfpManager.getInstance().enableOldUserFlag();
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * Double-checked locking on the volatile field; only the context from the first call is kept.
     */
    public static CloudIdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CloudIdManager.class) {
                if (instance == null) {
                    instance = new CloudIdManager(context);
                }
            }
        }
        return instance;
    }

    public String getDidJson() {
        return this.didJson;
    }

    private void saveCloneDid(String did) {
        // originalDid must be set before queuing because CloneNotifyTask copies it into didValue.
        this.originalDid = did;
        TaskExecutor.getInstance().execute(new CloneNotifyTask(this));
    }

    /**
     * tell host the fetched did, or the local one when it is empty
     */
    public void fetchDid(String did, String tag) {
        // fetchStarted is set before the early returns, so even an aborted call stops retryRequest
        // from fetching again. An empty did falls back to the cached local did with TAG_ODID and
        // DECISION_REPAIR_DONE. A non-empty did is kept as serverDid so that requestCorrection can
        // use it after agreement.
        fetchStarted.set(true);
        isClone = false;
        if (userAgreed.get()) {
            Logger.info("FetchDid user already agreed.abort!");
            return;
        }
        if (correctSaved.get()) {
            Logger.info("Id correct has saved.abort!");
            return;
        }
        Logger.info("Fetch try to callback!");
        String logicDecisoon = DECISION_WAIT_AGREE;
        if (TextUtils.isEmpty(did)) {
            did = CacheHolder.getInstance().getDid();
            tag = TAG_ODID;
            logicDecisoon = DECISION_REPAIR_DONE;
        } else {
            //cache to in order to be correct later!!!
            this.serverDid = did;
            this.serverTag = tag;
        }
        boolean needSave = callbackDid(did, tag, logicDecisoon);
        TaskExecutor.getInstance().execute(new DidCallbackTask(this, needSave, did, tag));

    }

    /**
     * The correction is marked saved both in memory and in the package store. For a clone whose
     * server reply asks to keep the old id, the current did is reported and saved under TAG_ODID.
     * callbackDid is one-shot, but saveDid runs regardless.
     */
    public void finishCorrect(boolean useOldOdid) {
        correctSaved.set(true);
        didStore.setCorrectSaved(true);
        if (!TextUtils.isEmpty(originalDid) && this.isClone && useOldOdid) {
            Logger.info("Cloned,server told us use odid");
            callbackDid(this.didValue, TAG_ODID, decision);
            this.saveDid(this.didValue, TAG_ODID);
            this.isClone = false;
        }
        //finish the whole procedure and cancel the retries
        release();
    }

    public void retryRequest(int retryCount) {
        try {
            Logger.info("tryReSendRequest");
            // The fetch is retried only while waiting for agreement, before any host callback and
            // before any fetchDid. The correction is retried once the user has agreed, before it
            // is saved, and after a host callback or a clone detection. In any other state the
            // call does nothing.
            if (fetchLatch != null && !callbackInvoked.get() && !userAgreed.get() && !fetchStarted.get()) {
                //not agree, not callbacked, not fetched
                Logger.info(" did now fetch id retry " + retryCount);
                handleRealDfpLite(true, false, retryCount, false);
            } else if (userAgreed.get() && !correctSaved.get() &&
                    (callbackInvoked.get() || isClone == true)) {
                //agreed but not correct id
                Logger.debug(" did now try to send correct request from " + retryCount);
                handleIdCorrect(didValue, decision, true, false, null, retryCount, false);
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }


    /**
     * Hands a did to the host at most once per manager. compareAndSet claims callbackInvoked
     * before onGetDid runs, so a callback that throws still uses up the single call. Only the
     * claiming caller gets true, and callers use that to decide whether to persist the did. A
     * missing callback or an empty did returns false without claiming. The tag is parsed as an
     * int, so "3" reaches the host as 3.
     */
    public boolean callbackDid(String did, String tag, String logicDecisoon) {
        boolean needSave = false;
        try {
            if (this.didCallback != null && !TextUtils.isEmpty(did)) {
                needSave = callbackInvoked.compareAndSet(false, true);
                if (needSave) {
                    Logger.debug("invoke hdid Call back");
                    try {
                        this.didCallback.onGetDid(did, Integer.parseInt(tag), logicDecisoon);
                        DfpBridge.getInstance().sendMessage("new_did");
                    } catch (Throwable e) {
                        Logger.error(e);
                    }
                } else {
                    Logger.debug("did callback give up");
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return needSave;
    }

    //record the error of the id request
    public synchronized void setError(int errorCode, String message) {
        // Read by requestCorrection to pick a decision when no server did arrived.
        this.errorCode = errorCode;
        this.errorMessage = message;
    }

    public void init(boolean waitUserAgree, boolean isTimeout, ResponseDidCallback callback, CollectSession session) {
        try {
            // keeps the TimeoutException handler reachable for the compiler
            if (false) {
                throw (TimeoutException) null;
            }
            this.didCallback = callback;
            // With a wait, FetchIdTask blocks in requestCorrection on the executor until
            // onUserAgreed; without one, agreement is recorded at once.
            if (waitUserAgree) {
                this.fetchLatch = new CountDownLatch(1);
                TaskExecutor.getInstance().execute(new FetchIdTask(this));
            } else {
                Logger.info("User has Agreed!");
                userAgreed.set(true);
            }

            //get did saved sdcard here !!!
            Pair<Pair<Boolean, Boolean>, ConcurrentHashMap<String, String>> savedMap = SdCardStore.getInstance(context).getDidCache();
            // first.first seeds needCorrect, first.second feeds isClone, and second holds the
            // saved did and tag; a null map forces a fetch.
            boolean needCorrect = savedMap.first.first;
            boolean hasRepaired = false;
            boolean hasSavedDid = false;
            if (savedMap.second != null) {
                // This is an assignment, not a comparison: the cache's clone flag is stored in
                // isClone and tested in one step.
                if (this.isClone = savedMap.first.second) {
                    //reset every thing here!!!
                    Logger.debug("found clone phone here! clean old data");
                    SdCardStore.getInstance(context).clearDid();
                    didStore.setCorrectSaved(false);
                    didStore.setDecision("");
                    didStore.setDidJson("");
                    // While agreement is pending, no clone notification is queued here, and
                    // serverDid stays empty, so the fetch below runs.
                    if (!waitUserAgree) {
                        Logger.info("clone only need to repair id!");
                        saveCloneDid(CacheHolder.getInstance().getOriginalDid());
                    }
                } else {
                    String savedDid = savedMap.second.get("cache_did");
                    String savedTag = savedMap.second.get("cache_tag_did");
                    if (!TextUtils.isEmpty(savedDid)) {
                        Logger.info("local get saved did:" + savedDid + " tag:" + savedTag);
                        // A valid cached did is adopted as the server did and reported to the
                        // host. If the store says it was already repaired, init returns without
                        // registering listeners or sending requests.
                        if (CodecUtil.isValidDid(savedDid, savedTag)) {
                            this.serverDid = savedDid;
                            this.serverTag = savedTag;
                            //callback did here!!!
                            callbackDid(savedDid, savedTag, DECISION_LOCAL_REPAIR);
                            hasRepaired = didStore.isRepaired();
                            if (hasRepaired) {
                                Logger.info("local has did and repaired ! return here");
                                return;
                            } else {
                                Logger.info("local need to repair id!");
                            }
                        } else {
                            Logger.debug("Saved did need check!!!: " + savedDid + " tag:" + savedTag);
                            // An invalid cached did still counts as saved, but its correction is
                            // sent with DECISION_INVALID_SAVED as the tag.
                            this.didStore.setCorrectSaved(false);
                            this.decision = DECISION_INVALID_SAVED;
                        }
                        hasSavedDid = true;
                    } else {
                        Logger.debug("did in local is clean! need fetch!!!");
                        needCorrect = true;
                    }
                }

            } else {
                Logger.debug("no did in local! need fetch!!!");
                needCorrect = true;
            }

            // Every path that reaches this point makes at least one of these true, so requestState
            // and the listeners are set whenever init did not return early.
            if (waitUserAgree || needCorrect || isClone || hasSavedDid) {
                this.requestState = session;
                //register the network and foreground listeners here!!!!
                registerListeners();
            }


            // A did already taken from the SD card is kept with DECISION_LOCAL_REPAIR and no fetch
            // is made. Otherwise the first fetch, with retry count 1, starts now.
            if (waitUserAgree) {
                if (!TextUtils.isEmpty(this.serverDid) && !TextUtils.isEmpty(this.serverTag)) {
                    Logger.info("need privacy but retrieve id from sd?? " + this.serverDid);
                    decision = CloudIdManager.DECISION_LOCAL_REPAIR;
                } else {
                    Logger.info("Fetch Id!!");
                    CloudIdReporter.getInstance(context).addHgidLog(CloudIdEvent.FETCH_START, 0, null);
                    handleRealDfpLite(true, isTimeout, 1, false);
                }
            } else if (hasSavedDid) {
                Logger.info("local stored did but never repair!!");
                String localDid = savedMap.second.get("cache_did");
                // The tag argument is DECISION_INVALID_SAVED for an invalid cache, and otherwise
                // the tag kept in the package store.
                String localTag = CloudIdManager.DECISION_INVALID_SAVED.equals(this.decision) ? CloudIdManager.DECISION_INVALID_SAVED : didStore.getSavedTag();
                this.didJson = didStore.getSavedDidJson();
                CloudIdReporter.getInstance(context).addLocalLog(CloudIdEvent.CORRECT_START, 0, null);
                handleIdCorrect(localDid, localTag, false, false, null, 1, false);

            } else if (needCorrect) {
                Logger.info("olduser local stored did is empty,only correct id ??");
                // This runs on the calling thread and does not block, because userAgreed is
                // already set.
                requestCorrection();
            }

        } catch (TimeoutException e) {
            // On a timeout whose message contains "mini", setting both flags makes later
            // callbackDid and handleIdCorrect calls do nothing. The retry triggers are then
            // released and the host gets error -7.
            if (e.getMessage().contains("mini")) {
                Logger.debug("over time do nothing");
                this.callbackInvoked.set(true);
                this.correctSaved.set(true);
                this.release();
                if (didCallback != null) {
                    didCallback.onError(-7, "overtime for isCompliance = true");
                }
            }
        } catch (Throwable e) {
            // Any other failure reaches the given callback as -2 with the stack trace text.
            String errorString = CodecUtil.getStackTraceString(e);
            if (callback != null) {
                callback.onError(-2, errorString);
            }
        }
    }

    //保存 hgid
    public synchronized void saveDid(String did, String tag) {
        // The app signature is stored alongside the did and tag; synchronized so that saves from
        // the background tasks run one at a time.
        String adidSign = CodecUtil.readSignature(context);
        SdCardStore.getInstance(context).saveDid(did, tag, adidSign);
    }

    public void handleRealDfpLite(boolean needCallback, boolean needNotify, final int retryCount, boolean needReport) {
        // A call made while another is inside this method is dropped. The guard is cleared in
        // finally as soon as requestDfpLite returns, so it covers only that call. Count 1 is the
        // first try and stamps requestState.startTime; any higher count starts a new report
        // request id and logs a retry.
        if (realRequestRunning.compareAndSet(false, true)) {
            try {
                if (retryCount == 1) {
                    requestState.startTime = System.currentTimeMillis();
                } else {
                    CloudIdReporter.getInstance(context).resetHgidRequestId();
                    CloudIdReporter.getInstance(context).addHgidLog(CloudIdEvent.FETCH_RETRY, 0, null);
                }
                DfpLiteCallback idRequestCallback = new DfpLiteCallback(context, didCallback, needCallback, requestState, retryCount);
                CacheHolder.getInstance().requestDfpLite(context, idRequestCallback, needNotify, needCallback, requestState, retryCount, needReport);
            } finally {
                Logger.debug("handleRealDfpLite over");
                realRequestRunning.set(false);
            }
        } else {
            Logger.debug("get dfpLite give up");
        }
    }


    public void handleIdCorrect(final String did, final String tag, boolean needCallback,
                                boolean needNotify, CollectSession session, int retryCount, boolean needReport) {
        // Count 1 is the first attempt and skips the daily limit. Retries share a counter in the
        // package store that resets on a new day and blocks at 10 per day, calling release when
        // the limit is hit.
        if (correctSaved.get()) {
            Logger.info("correct id request successed. abondan!");
            return;
        }
        if (correctRunning.compareAndSet(false, true)) {
            try {
                //read day counter here!
                int savedCount = 0;
                boolean needRetry = retryCount != 1;
                //not first try id correct
                if (retryCount != 1) {
                    savedCount = didStore.getRetryCount();
                    String savedDay = didStore.getRetryDay();
                    String currDay = ConfigGate.currentDay();
                    if (currDay.equals(savedDay)) {
                        //not new day, fetch correct
                        if (savedCount >= 10) {
                            needRetry = false;
                            Logger.debug("id repair old day limited");
                            release();
                        }
                    } else {
                        Logger.debug("id repair new day can retry");
                        didStore.setRetryDay(currDay);
                        didStore.setRetryCount(0);
                        savedCount = 0;
                    }
                }
                if (needRetry || retryCount == 1) {
                    if (needRetry) {
                        CloudIdReporter.getInstance(context).resetLocalRequestId();
                        CloudIdReporter.getInstance(context).addLocalLog(CloudIdEvent.CORRECT_RETRY, 0, null);
                    }
                    DidCorrectCallback correctRequestCallback = new DidCorrectCallback(context, didCallback, needCallback, session, retryCount);
                    // An empty did falls back to the manager's current didValue and decision.
                    if (!TextUtils.isEmpty(did)) {
                        CacheHolder.getInstance().requestCorrect(context, correctRequestCallback, did, tag, session, needReport, needCallback, retryCount);
                    } else {
                        CacheHolder.getInstance().requestCorrect(context, correctRequestCallback, didValue, decision, session, needReport, needCallback, retryCount);
                    }
                }
                if (retryCount != 1) {
                    didStore.setRetryCount(++savedCount);
                }
            } finally {
                Logger.debug("handleIdCorrect over");
                correctRunning.set(false);
            }
        } else {
            Logger.debug("handleIdCorrect give up");
        }
    }

}
