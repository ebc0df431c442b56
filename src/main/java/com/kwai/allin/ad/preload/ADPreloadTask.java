/*
 * One link in a doubly linked chain of preload tasks built with setTaskLink, each bound to one SDK
 * IAD and slot id. preloadAD starts a load and arms a timeout timer. The listener's onAdLoad acts
 * on whichever comes first, the real result or the timeout. It records success, then retries or
 * starts the next task, and notifies ADPreloadManager and the owning BaseADPreloadManager. Whether
 * the next task starts depends on how many earlier tasks succeeded, compared with MAX_CACHE_AD. A
 * task that succeeds while its predecessor is still loading leaves an ADPostTaskHolder on that
 * predecessor, deferring the decision until the predecessor finishes.
 */
package com.kwai.allin.ad.preload;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.ADControl;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.OnADSceneListener;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.newapi.ADApiV2;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ADPreloadTask {
    /**
     * Timeout in milliseconds for each load attempt, shared by all tasks. setLoadTimeOut changes
     * it for attempts started afterwards.
     */
    private static int LOAD_TIME_OUT = 10000;
    private static final String TAG = "ADPreloadTask";
    /**
     * A task at index below MAX_CACHE_AD retries after a failure while failTimes is at most
     * RETRY_TIMES, so it makes up to three attempts. preloadAD refuses once failTimes exceeds it.
     */
    private final int RETRY_TIMES = 2;
    /**
     * Serves two roles: the success count at which a deferred next task is dropped, and the index
     * below which tasks retry.
     */
    private final int MAX_CACHE_AD = 2;
    private BaseADPreloadManager mLoadManager;
    private ADPreloadTask mNextTask;
    private ADPreloadTask mPreviousTask;
    /**
     * Set on this task by a later task that succeeded while this one was still loading.
     * isPostTaskIntercept consumes it once, when this task's result arrives.
     */
    private ADPostTaskHolder mPostHolder;
    private AtomicBoolean isLoading = new AtomicBoolean(false);
    private AtomicBoolean isLoadSuccess = new AtomicBoolean(false);
    private AtomicInteger failTimes = new AtomicInteger(0);
    private IAD mIad;
    private String mSlotId;
    private String mFrom;
    private int mAdTpe;
    private int mTaskIndex = -1;
    private String mPosition;
    private Runnable timeoutRun;
    public ADPreloadTask(IAD iad, String slotId, String from, int adType,
                         int taskIndex, String position) {
        mIad = iad;
        mSlotId = slotId;
        mFrom = from;
        mAdTpe = adType;
        mTaskIndex = taskIndex;
        mPosition = position;
    }

    /**
     * Counts successful tasks strictly before the given one by walking mPreviousTask links; the
     * given task itself is not counted. Example: in chain 0-1-2 with tasks 0 and 1 succeeded, task
     * 2 gets 2 and task 1 gets 1.
     */
    private int getPreviousSuccessCount(ADPreloadTask task) {
        int count = 0;

        if (task != null && task.mPreviousTask != null) {
            ADPreloadTask preTask = task.mPreviousTask;
            while (preTask != null) {
                if (preTask.isLoadSuccess.get()) {
                    count++;
                }
                preTask = preTask.mPreviousTask;
            }
        }
        return count;
    }

    /**
     * Acts only when this task is the one a holder waits on. If the tasks before the holder's next
     * task already hold MAX_CACHE_AD successes, the next task is dropped; otherwise it starts now.
     * Either way the holder is cleared, and true tells onAdLoad to stop.
     */
    private boolean isPostTaskIntercept() {
        log("isPostTaskIntercept" + mPostHolder);
        if (mPostHolder != null && mPostHolder.mWaitResultTask != null
                && mPostHolder.mWaitResultTask == this) {
            if (getPreviousSuccessCount(mPostHolder.mPostNextTask) >= MAX_CACHE_AD) {
                // 如果前面加成功的大于了cache的数量，就可以废弃该任务了

                mPostHolder = null;
                log("post task cancel, cache is enough...");
                return true;
            } else if (mPostHolder.mPostNextTask != null) {
                mPostHolder.mPostNextTask.preloadAD();
                mPostHolder = null;
                log("post task invoke ......");
                return true;
            }
        }
        return false;
    }

    public static void setLoadTimeOut(int timeOut) {
        LOAD_TIME_OUT = timeOut;
    }


    protected void log(String msg) {
        if (mIad != null) {
            Log.v(TAG, " position:" + mPosition + " taskIndex:" + mTaskIndex
                    + " " + mIad.getSDKChannel() + " " + mSlotId + " " +
                    "failTimes:" + failTimes + " adType:" + mAdTpe + " msg " + msg + " from:" + mFrom);
        }

    }

    /**
     * Starts one attempt unless the task is already loading, has succeeded, or has used up its
     * retries.
     */
    public void preloadAD() {
        if (isLoading.get()) {
            log("isLoading:" + isLoading);
            return;
        }

        if (isLoadSuccess.get()) {
            log("isLoadingSuccess:" + isLoadSuccess);
            return;
        }
        if (failTimes.get() > RETRY_TIMES) {
            log("over retry times:" + failTimes.get());
            return;
        }
        log("start preloadAD......");
        String reqId = String.valueOf(System.currentTimeMillis());
        Statistics.reportStartPreload(mIad.getSDKChannel(), mSlotId, mAdTpe,
                3, reqId, mPosition, 0L,
                "");
        // Guard for this one attempt, shared by the real callback and the timeout runnable, which
        // both call this same listener.
        final AtomicBoolean resultDelivered = new AtomicBoolean(false);
        OnADSceneListener listener = new OnADSceneListener() {

            @Override
            public void onAdClose(String channel, String slotId) {

            }

            @Override
            public void onAdLoad(String channel, String slotId, int status,
                                 String msg, ADHandler futureADHandler) {
                // Only the first result of this attempt, real or timed out, is handled.
                if (!resultDelivered.compareAndSet(false, true)) {
                    return;
                }
                if (timeoutRun != null) {
                    ADApi.getMainHandler().removeCallbacks(timeoutRun);
                }
                isLoading.set(false);
                // Status 0 is success; any other status, including the timeout's, counts as a
                // failure.
                isLoadSuccess.set(status == 0);
                log(" ADPreloadTask " + channel + ":" + status + " " + msg);
                if (status == 0) {
                    ADPreloadManager
                            .onADLoadSuccess(mAdTpe, channel, slotId, futureADHandler);
                    // If the previous task is still loading, choosing the next task is deferred to
                    // it through a holder, and this call returns before checkNeedRetryPreload.
                    if (mPreviousTask != null && mPreviousTask.isLoading.get()) {
                        ADPostTaskHolder holder = new ADPostTaskHolder(mPreviousTask,
                                mNextTask);
                        mPreviousTask.mPostHolder = holder;
                        log("wait previous task result......" + holder);
                        return;
                    } else if (isPostTaskIntercept()) {
                        // 如果拦截了，则直接返回
                        return;
                    } else if (getPreviousSuccessCount(ADPreloadTask.this) < 1
                            && mNextTask != null) {
                        mNextTask.preloadAD();
                    }
                } else {
                    failTimes.getAndIncrement();
                    // Tasks below MAX_CACHE_AD retry first. Once retries are spent, task 0 does
                    // not start the next task, because its first attempt already did.
                    if (mTaskIndex < MAX_CACHE_AD) {
                        if (failTimes.get() <= RETRY_TIMES) {
                            preloadAD();
                        } else {
                            if (isPostTaskIntercept()) {
                                // 如果拦截了，则直接返回
                                return;
                            } else if (mTaskIndex != 0 && mNextTask != null) {
                                mNextTask.preloadAD();
                            }
                        }
                    } else {
                        // Tasks at index MAX_CACHE_AD or later do not retry and hand over to the
                        // next task at once.
                        if (isPostTaskIntercept()) {
                            // 如果拦截了，则直接返回
                            return;
                        } else if (mNextTask != null) {
                            mNextTask.preloadAD();
                        }
                    }
                    // Listeners hear of the failure only when the branch above did not return
                    // through the holder.
                    ADPreloadManager.onADLoadFail(mAdTpe, channel, slotId);
                }

                // Reached after every handled result except the early returns above.
                if (mLoadManager != null) {
                    mLoadManager.checkNeedRetryPreload();
                }
            }

            @Override
            public void onAdReward(String channel, String slotId, int type,
                                   String rewardName) {

            }

            @Override
            public void onAdShow(String channel, String slotId) {

            }

            @Override
            public void onAdCompletion(String channel, int completeCode,
                                       String errorMsg) {

            }

            @Override
            public void onAdClick(String channel, String slotId) {

            }
        };


        // Only the runnable is taken from ADTimeOutListener. After LOAD_TIME_OUT ms it calls this
        // same listener with the timeout code, unless onAdLoad removes it first.
        timeoutRun = new ADTimeOutListener(listener).getTimeRunnable();
        if (timeoutRun != null) {
            ADApi.getMainHandler().postDelayed(timeoutRun, LOAD_TIME_OUT);
        }

        ADCell cell = ADControl
                .createCell(mSlotId, mAdTpe, 3, mIad
                        .getSDKChannel(), listener);
        cell.justLoad();
        ADApiV2.getInstance().loadADByIAD(mIad, cell);
        isLoading.set(true);
        // Task 0's first attempt also starts the next task at once, so the first two tasks load in
        // parallel; task 0's retries do not.
        if (mNextTask != null && mTaskIndex == 0 && failTimes.get() == 0) {
            mNextTask.preloadAD();
        }
    }

    public void setADPreloadManager(BaseADPreloadManager loadManager) {
        mLoadManager = loadManager;
    }

    /**
     * Links both directions and returns this task, not the next one.
     */
    public ADPreloadTask setTaskLink(ADPreloadTask next) {
        mNextTask = next;
        if (mNextTask != null) {
            mNextTask.mPreviousTask = this;
        }
        return this;
    }

    /**
     * Records that mWaitResultTask must finish before mPostNextTask is started or dropped.
     */
    static class ADPostTaskHolder {
        private ADPreloadTask mWaitResultTask;
        private ADPreloadTask mPostNextTask;

        public ADPostTaskHolder(ADPreloadTask waitResultTask,
                                ADPreloadTask postNextTask) {
            mWaitResultTask = waitResultTask;
            mPostNextTask = postNextTask;
        }

        @Override
        public String toString() {
            return "ADPostTaskHolder{"
                    + "mWaitResultTask=" + (mWaitResultTask == null ?
                    null :
                    mWaitResultTask.mTaskIndex)
                    + ", mPostNextTask=" + (mPostNextTask == null ?
                    null :
                    mPostNextTask.mTaskIndex)
                    + '}';
        }
    }
}
