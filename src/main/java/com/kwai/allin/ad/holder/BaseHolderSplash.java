/*
 * Drives a splash ad through a container: splashStart either shows the ad in an already registered
 * ISplash container or starts SplashContainActivity, and attachActivity then records the start
 * time and lets the subclass build the ad in onActivityCreate. The container and the most recently
 * constructed holder are static, so every holder shares one container and getInstance returns the
 * latest holder. onResume, onPause and next share the canJump and isVisible flags, and finish runs
 * once per holder: after a failed load it closes the container no sooner than two seconds after
 * attachActivity, and in both outcomes it leads to onRelease dropping the handler.
 */
package com.kwai.allin.ad.holder;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.activity.SplashContainActivity;
import com.kwai.allin.ad.auto.face.ISplash;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.base.ResUtil;
import com.kwai.allin.ad.base.ThreadUtil;
import com.kwai.allin.ad.config.ADConfigManagerV2;
import com.kwai.common.utils.JavaCalls;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseHolderSplash {
    /**
     * 闪屏最短展示时间
     */
    private static final long mMinShowTime = 2000;
    /**
     * Set by each constructor, so it points at the last holder built.
     */
    protected static BaseHolderSplash holder;
    /**
     * Shared by all holders; set by addPlash or adopted in attachActivity, and cleared by finish.
     */
    private static ISplash mSplashContain;
    protected final ADCell mCell;
    /**
     * Starts true, so a holder counts as loaded until onLoadFail runs.
     */
    protected AtomicBoolean mLoadSuccess = new AtomicBoolean(true);
    protected String mAppId;
    protected boolean mIsFinish;
    private long mCreateTime;
    /**
     * Set false by onPause and true by onResume or by the first next call; a next call made while
     * it is true finishes the splash.
     */
    private boolean canJump;
    /**
     * -1 until the first onResume or onPause, then View.VISIBLE, INVISIBLE or GONE; used to skip
     * repeated resume or pause calls.
     */
    private int isVisible = -1;
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keeps onActivityCreate to one run per holder even if attachActivity is called again.
     */
    private boolean hasCall;
    /**
     * Time of the last setLoadADSuccess, or of construction; isCacheAdExp measures the cache age
     * from it.
     */
    public long loadSuccessTimeTemp = System.currentTimeMillis();

    public BaseHolderSplash(ADCell cell) {
        mCell = cell;
        holder = this;
    }

    public BaseHolderSplash(ADCell cell, String appId) {
        mCell = cell;
        mAppId = appId;
        holder = this;
    }

    /**
     * 添加Activity为容器
     *
     * @param activity
     */
    public static void addPlash(ISplash activity) {
        mSplashContain = activity;
    }

    /**
     * 展示满最短时间后关闭容器
     */
    private void checkAndCloseActivity(final ISplash act) {
        Log.d("xsplash", "checkAndCloseActivity");
        long currentTime = System.currentTimeMillis();
        long loadTime = currentTime - mCreateTime;
        // Retries after the remaining time instead of closing early: with mCreateTime at 10,000
        // and a call at 10,500, loadTime is 500 and the next check is posted 1,500 ms later.
        if (loadTime < mMinShowTime) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAndCloseActivity(act);
                }
            }, mMinShowTime - loadTime);
        } else {
            if (act != null) {
                act.finish();
                onRelease();
            } else {
                Log.d("xsplash", "call close with act is null");
            }
        }
    }

    private boolean clearCacheADSwitch() {
        try {
            return ADConfigManagerV2.getInstance().getChannelConfig().isClearExpCacheAD(getChannel());
        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure while reading the channel config turns cache expiry off.
            return false;
        }
    }

    private void finish() {
        Log.d("xsplash", "mIsFinish=" + mIsFinish);
        // Calls to onFinish or next after the first finish do nothing.
        if (mIsFinish) {
            return;
        }
        mIsFinish = true;
        Log.d("xsplash", "call finish");
        // A failed load closes the container after the minimum show time; a successful load does
        // not finish the container here and only queues onRelease through ThreadUtil.executeUI.
        if (!loadSuccess()) {
            checkAndCloseActivity(mSplashContain);
        } else {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    onRelease();
                }
            });
        }
        // checkAndCloseActivity already received the container as its argument, so its delayed
        // retries still hold it after the shared field is cleared.
        mSplashContain = null;
        isVisible = View.GONE;
    }

    public static BaseHolderSplash getInstance() {
        return holder;
    }

    /**
     * 有容器则在容器中展示，否则启动容器Activity
     */
    private void showSplash() {
        Log.d("xsplash", String.format("show splash with: %s", mSplashContain == null ? "activity" : "view"));
        if (mSplashContain != null) {
            mSplashContain.showSplash();
        } else {
            Intent intent = new Intent(LifeUtil.getInstance().getAppContext(),
                    SplashContainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LifeUtil.getInstance().getAppContext().startActivity(intent);
        }
    }

    public void attachActivity(Activity act) {
        mCreateTime = System.currentTimeMillis(); //记录时间
        // A container registered through addPlash takes precedence; otherwise only a
        // SplashContainActivity is adopted.
        if (mSplashContain == null) {
            if (act instanceof SplashContainActivity) {
                mSplashContain = (SplashContainActivity) act;
            }
        }

        if (mCell != null && !hasCall) {
            hasCall = true;
            onActivityCreate(act);
        }
    }

    protected Activity getActivity() {
        return mSplashContain != null ? mSplashContain.getActivity() : null;
    }

    protected String getAppId() {
        return mAppId;
    }

    public ADCell getCell() {
        return mCell;
    }

    /**
     * 获取显示闪屏广告的容器
     *
     * @return
     */
    public ViewGroup getContainer() {
        return mSplashContain != null ? mSplashContain.getContentView() : null;
    }

    protected String getSlotId() {
        // Empty string when the holder has no cell.
        return mCell != null ? mCell.slotId : "";
    }

    /**
     * 判断缓存广告过期
     * 过期时间：getCacheExpTime() 分钟
     *
     * @return
     */
    public boolean isCacheAdExp() {
        if (clearCacheADSwitch()) {
            // With the default of 58 minutes the limit is 58 * 60 * 1000 = 3,480,000 ms after
            // loadSuccessTimeTemp; if the channel switch is off or cannot be read, the cached ad
            // never counts as expired.
            return System.currentTimeMillis() - loadSuccessTimeTemp > getCacheExpTime() * 60 * 1000;
        }
        return false;
    }

    /**
     * 加载素材是否成功
     *
     * @return true 成功
     */
    protected boolean loadSuccess() {
        return mLoadSuccess.get();
    }

    protected void next() {
        // The first call only sets canJump; a later call while it is still set finishes. For
        // example, a click pauses the activity and onPause clears the flag, a next call during the
        // pause sets it, and the following onResume finds it set and calls next again, which
        // finishes.
        Log.d("xsplash", canJump + "");
        if (canJump) {
            finish();
        } else {
            canJump = true;
        }
    }

    public final void onFinish() {
        finish();
    }

    protected void onLoadFail() {
        if (mLoadSuccess != null) {
            mLoadSuccess.set(false);
        }
    }

    public void onPause() {
        if (isVisible == View.INVISIBLE) {
            return;
        }
        isVisible = View.INVISIBLE;
        Log.d("splash", "onPause");
        // Cleared so that a next call arriving while the activity is hidden only sets the flag
        // instead of finishing.
        canJump = false;
    }

    public void onRelease() {
        Log.d("SPLASH", "release");
        if (handler != null) {
            // The null check lets onRelease be called more than once.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    public void onRequestPermissionsResult() {

    }

    public void onResume(Activity act) {
        //已处于可见状态则不重复处理
        if (isVisible == View.VISIBLE) {
            return;
        }

        isVisible = View.VISIBLE;
        Log.d("splash", "onResume");
        // Asks JavaCalls to run a method named onActivityResume on this holder, passing the
        // activity; this class declares no such method itself.
        JavaCalls.callMethod(this, "onActivityResume", act);
        // Set here means next was already called since the last pause, so resuming goes straight
        // on to finish.
        if (canJump) {
            next();
        }
        canJump = true;
    }

    public void refreshView(View view) {
        if (mSplashContain != null) {
            Log.d("splash", "refreshView:" + mSplashContain);
            mSplashContain.refreshView(view);
        }
    }

    public void setLoadADSuccess() {
        this.loadSuccessTimeTemp = System.currentTimeMillis();
    }

    /**
     * 满足条件时展示闪屏
     */
    public void splashStart() {
        int resId = ResUtil.getDrawable(LifeUtil.getInstance().getAppContext(),
                "allin_ad_splash");
        Log.d("xplash", "splashStart()" + mCell + "-" + resId);
        // Showing needs a cell and either a drawable named allin_ad_splash in the app resources or
        // the subclass allowing an activity start.
        if (mCell != null && (resId > 0 || canStartActivity())) {
            showSplash();
        } else {
            if (mCell == null) {
                Log.d("SPLASH", "cell is null ");
            } else {
                Log.d("SPLASH", "don't allow start activity");
            }
        }
    }

    protected abstract boolean canStartActivity();


    /**
     * Minutes a loaded ad stays fresh for isCacheAdExp; subclasses may override it.
     */
    public int getCacheExpTime() {//58 分钟
        return 58;
    }

    /**
     * Channel passed to the cache-clearing switch lookup; 0 unless a subclass overrides it.
     */
    public int getChannel() {
        return 0;
    }

    protected abstract void onActivityCreate(Activity activity);

    /**
     * 启动容器Activity
     */
    protected void startContainerActivity() {
        Log.d("xsplash", "startContainerActivity");
        Intent intent = new Intent(LifeUtil.getInstance().getAppContext(),
                SplashContainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LifeUtil.getInstance().getAppContext().startActivity(intent);
    }

}
