/*
 * Sends periodic gaming-time heartbeats on its own background thread and stores each server answer
 * in AntiAddictionSystem. onStart registers a foreground listener once and queues an immediate
 * heartbeat; each handled message that is not a background beat schedules the next one after
 * mLastSyncIntervalTime while the timer is running. Going to the foreground cancels pending beats
 * and sends a front beat that restarts the cycle; going to the background sends one background
 * beat and stops the cycle. onDestroy unregisters the listener and drops queued beats.
 */
package com.kwai.opensdk.kwaigame.client.certification.antiaddiction;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.kwai.common.AppForegroundStatusTracker;
import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.kwaigame.client.certification.AntiAddictionSystem;
import com.kwai.opensdk.kwaigame.client.certification.CertificationGlobalData;
import com.kwai.opensdk.kwaigame.client.certification.CertificationManager;

/**
 * 游戏时长心跳定时器：运行时定时上报心跳，切换前后台时立即上报一次
 */
public class GamingTimer {

    private static final String TAG = "GamingTimer";

    private static GamingTimer sInstance = new GamingTimer();


    private static final int STATUS_NONE = 0;
    private static final int STATUS_RUNING = 1;

    private static final int TYPE_MESSAGE_HEARTBEAT = 1;


    private static final int ARG_HEART_BEAT_TYPE_FOR_FRONT = 1;
    private static final int ARG_HEART_BEAT_TYPE_FOR_BACKEND = 2;

    private Handler mHandler;
    private HandlerThread mHandlerThread;

    /**
     * Five minutes (300000 ms) by default and 20 seconds (20000 ms) in the test environment.
     */
    private static final long DEFAULT_SYNC_INTERVAL_TIME = 1000 * 60 * 5;
    private static final long TEST_SYNC_INTERVAL_TIME = 1000 * 20;
    /**
     * Delay until the next heartbeat; it starts from the constant chosen in the constructor and is
     * replaced by any positive interval the server returns.
     */
    private long mLastSyncIntervalTime = 0;


    private AppForegroundStatusTracker.AppForegroundChangeListener mListener;
    private boolean mIsForeground = true;
    /**
     * STATUS_NONE makes foreground changes do nothing and stops rescheduling after the current
     * beat.
     */
    private int mCurrentRunStatus = STATUS_NONE;
    private boolean mHasRegisterForegroundListener = false;


    public static GamingTimer getInstance() {
        return sInstance;
    }

    private GamingTimer() {
        mLastSyncIntervalTime = CommonConfigManager.isTestEnv() ? TEST_SYNC_INTERVAL_TIME : DEFAULT_SYNC_INTERVAL_TIME;

        mHandlerThread = new HandlerThread("GamingTimer");
        mHandlerThread.start();
        // Heartbeats, including the network call, run on the HandlerThread's looper rather than on
        // the caller's thread.
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == TYPE_MESSAGE_HEARTBEAT) {
                    // Messages from sendEmptyMessage have arg1 0, which matches neither constant,
                    // so periodic and start beats pass a null type.
                    HeartBeatType heartBeatType = null;
                    if (msg.arg1 == ARG_HEART_BEAT_TYPE_FOR_FRONT) {
                        heartBeatType = HeartBeatType.FOR_FRONT;
                    } else if (msg.arg1 == ARG_HEART_BEAT_TYPE_FOR_BACKEND) {
                        heartBeatType = HeartBeatType.FOR_BACKEND;
                    }
                    sendHeatBeat(heartBeatType);
                    // Only background beats end the loop, so one front beat or one empty message
                    // per start keeps a single chain of delayed beats going.
                    if (msg.arg1 != ARG_HEART_BEAT_TYPE_FOR_BACKEND && mCurrentRunStatus == STATUS_RUNING) {
                        mHandler.sendEmptyMessageDelayed(TYPE_MESSAGE_HEARTBEAT, mLastSyncIntervalTime);
                    }
                }
            }
        };

        mListener = new AppForegroundStatusTracker.AppForegroundChangeListener() {
            @Override
            public void onForegroundChanged(boolean foreground, int count, long totalTime, Activity activity) {
                mIsForeground = foreground;
                if (mCurrentRunStatus == STATUS_NONE) {
                    return;
                }
                // Pending beats are removed first so the switch does not leave a second chain
                // running.
                mHandler.removeMessages(TYPE_MESSAGE_HEARTBEAT);
                if (mIsForeground) {
                    Log.v(TAG, " on foreground");
                    Message message = Message.obtain();
                    message.what = TYPE_MESSAGE_HEARTBEAT;
                    message.arg1 = ARG_HEART_BEAT_TYPE_FOR_FRONT;
                    mHandler.sendMessage(message);
                } else {
                    Log.v(TAG, " on background");
                    Message message = Message.obtain();
                    message.what = TYPE_MESSAGE_HEARTBEAT;
                    message.arg1 = ARG_HEART_BEAT_TYPE_FOR_BACKEND;
                    mHandler.sendMessage(message);
                }
            }
        };
    }

    /**
     * Any Throwable is logged and swallowed, so one failed beat neither stops the thread nor
     * breaks the next scheduled send.
     */
    private void sendHeatBeat(HeartBeatType heartBeatType) {
        try {
            AddictionInfo addictionInfo = CertificationManager.sendHeartBeat(CertificationGlobalData.getContext(), AntiAddictionSystem.getInstance().getAppId(), heartBeatType, AntiAddictionSystem.getInstance().getGameToken());
            if (addictionInfo != null) {
                // A zero or negative interval keeps the previous delay; for example, a reply of
                // 60000 makes the next beat come one minute later.
                if (addictionInfo.getInterval() > 0) {
                    mLastSyncIntervalTime = addictionInfo.getInterval();
                }
                AntiAddictionSystem.getInstance().setAddictionInfoResponse(addictionInfo);
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "send heartbeat error" + throwable.getMessage());
        }
    }

    /**
     * The status is reset so a beat already being handled does not schedule another one.
     */
    public void onDestroy() {
        Log.v(TAG, "on Destroy");
        // The flag is reset so a later onStart registers the listener again.
        if (mHasRegisterForegroundListener) {
            AppForegroundStatusTracker.getInstance().unregisterForegroundChangeListener(mListener);
            mHasRegisterForegroundListener = false;
        }
        mCurrentRunStatus = STATUS_NONE;
        mHandler.removeMessages(TYPE_MESSAGE_HEARTBEAT);
    }

    /**
     * Unlike onStart, this does not register the foreground listener, so background and foreground
     * switches are not reported until onStart is called.
     */
    public void onImmediateStart() {
        Log.v(TAG, " on immediate start");
        mCurrentRunStatus = STATUS_RUNING;
        mHandler.removeMessages(TYPE_MESSAGE_HEARTBEAT);
        mHandler.sendEmptyMessage(TYPE_MESSAGE_HEARTBEAT);
    }

    public void onStart() {
        Log.v(TAG, " on start");
        // The flag keeps repeated onStart calls from registering the same listener twice.
        if (!mHasRegisterForegroundListener) {
            AppForegroundStatusTracker.getInstance().registerForegroundChangeListener(mListener);
            mHasRegisterForegroundListener = true;
        }
        mCurrentRunStatus = STATUS_RUNING;
        mHandler.removeMessages(TYPE_MESSAGE_HEARTBEAT);
        mHandler.sendEmptyMessage(TYPE_MESSAGE_HEARTBEAT);
    }
}
