/*
 * Base class for showing one loaded ad. It holds the request's slot, channel, type, source and
 * seq, and subclasses supply the actual display in showImpl. A show call first checks the context,
 * activity and channel state, then reports a show-requested event and registers a lifecycle
 * listener for the slot. It then posts showImpl to the main handler and returns before anything is
 * displayed.
 */
package com.kwai.allin.ad;

import android.app.Activity;
import android.text.TextUtils;

import com.kwai.allin.ad.base.Log;

import java.util.HashMap;
import java.util.Map;

import static com.kwai.allin.ad.ADConstant.*;

public abstract class ADHandler {

    protected String mSlotId;   //请求的adSlotId 唯一标识
    protected String mChannel;  //展示时候的渠道信息
    protected int mType;        //广告类型
    protected int mFrom;        //来源：是否是预加载 等
    protected String mSeq;      //唯一标识一次广告

    /**
     * Set only by the ADCell constructor. With the five-argument constructor it stays null, and
     * the lifecycle listener then never forwards a close.
     */
    protected ADCell cell;      //广告请求信息

    public ADHandler(ADCell item) {
        this.mSlotId = item.slotId;
        this.mChannel = item.channel;
        this.mFrom = item.callFrom;
        this.mType = item.type;
        this.mSeq = item.seq;
        this.cell = item;
    }

    public ADHandler(String slotId, String channel, int from, int adType, String seq) {
        this.mSlotId = slotId;
        this.mChannel = channel;
        this.mFrom = from;
        this.mType = adType;
        this.mSeq = seq;
    }

    public String getSlotId() {
        return mSlotId;
    }

    public int getType() {
        return mType;
    }

    /**
     * In this class isHidden always returns true, and setHidden and dismiss do nothing.
     */
    public boolean isHidden() {
        return true;
    }

    public void setHidden(boolean hidden) {

    }

    public void dismiss() {

    }

    /**
     * 检查 中断环境
     *
     * @return
     */
    private boolean isIllegal() {
        if (LifeUtil.getInstance().getAppContext() == null) {
            Log.e("show", "IllegalState: Context is null");
            return true;
        }
        if (ADApi.getApi().getMainActivity() == null) {
            Log.e("show", "IllegalState: Activity is null");
            return true;
        }
        if (!AD_CHANNEL_GUARANTEED.equals(mChannel)) {
            if (TextUtils.isEmpty(mSlotId) || TextUtils.isEmpty(mChannel)) {
                Log.e("show", "IllegalState: params is error");
                return true;
            }
            if (!ADApi.isChannelInit(mChannel)) {
                Log.e("show", "IllegalState: ad channel ");
                return true;
            }
        }
        return false;
    }

    public final boolean show(Activity activity) {

        if (isIllegal()) {
            return false;
        }

        // The listener below captures this map, so background and foreground events carry the same
        // fields. A null mSeq becomes the text "null".
        final Map<String, String> map = new HashMap<>();
        map.put(AD_KEY_AD_PRODUCT, mChannel);
        map.put(AD_KEY_AD_SLOT, mSlotId);
        map.put(AD_KEY_AD_SRC, mFrom + "");
        map.put(AD_KEY_AD_TYPE, mType + "");
        map.put(AD_SEQ, mSeq + "");

        Log.report(AD_ACTION_REPORT_SHOW_BE_CALL, map);

        // Registered under mSlotId before showImpl runs. When the root activity resumes, a close
        // is forwarded only for the interaction, video and reward-video types (1, 3 and 2); banner
        // and splash ads get no close from here.
        LifeUtil.getInstance().register(mSlotId, new LifeUtil.LifeListener(activity) {

            @Override
            public void onRootActivityResume() {
                Log.d("LifeUtil", "call close with life ");
                if (cell != null && cell.listener != null) {
                    if (AD_TYPE_INTERACTION == mType
                            || AD_TYPE_REWARD_VIDEO == mType
                            || AD_TYPE_VIDEO == mType) {
                        Log.d("handler", "call listener");
                        cell.listener.onAdDidClose(mType, mFrom, mChannel, mSlotId);
                    }
                }
            }

            @Override
            public void onBackground() {
                Log.report(AD_ACTION_REPORT_BACKGROUND, map);
            }

            @Override
            public void onForeground() {
                Log.report(AD_ACTION_REPORT_FROEGROUND, map);
            }

        });

        // showImpl runs later on the main thread, so true means the show was scheduled, not that
        // the ad appeared. This variant passes an empty map.
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                showImpl(activity, new HashMap<>());
            }
        });

        return true;
    }


    /**
     * Follows the same flow as show(Activity), except that the caller's map goes only to showImpl.
     * The reported fields come from a separate map and do not include the caller's entries.
     */
    public final boolean show(Activity activity, final Map<String, String> map) {

        if (isIllegal()) {
            return false;
        }

        final Map<String, String> temp = new HashMap<>();
        temp.put(AD_KEY_AD_PRODUCT, mChannel);
        temp.put(AD_KEY_AD_SLOT, mSlotId);
        temp.put(AD_KEY_AD_SRC, mFrom + "");
        temp.put(AD_KEY_AD_TYPE, mType + "");
        temp.put(AD_SEQ, mSeq + "");

        Log.report(AD_ACTION_REPORT_SHOW_BE_CALL, temp);

        LifeUtil.getInstance().register(mSlotId,new LifeUtil.LifeListener(activity) {
            @Override
            public void onRootActivityResume() {
                Log.d("LifeUtil", "call close with life ");
                if (cell != null && cell.listener != null) {
                    if (AD_TYPE_INTERACTION == mType
                            || AD_TYPE_REWARD_VIDEO == mType
                            || AD_TYPE_VIDEO == mType ) {
                        Log.d("handler", "call listener");
                        cell.listener.onAdDidClose(mType, mFrom, mChannel, mSlotId);
                    }
                }
            }

            @Override
            public void onBackground() {
                Log.report(AD_ACTION_REPORT_BACKGROUND, temp);
            }

            @Override
            public void onForeground() {
                Log.report(AD_ACTION_REPORT_FROEGROUND, temp);
            }

        });

        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                showImpl(activity, map);
            }
        });

        return true;
    }

    /**
     * Called on the main thread after the checks, the report and the listener registration. When
     * reached through show(Activity), the map is a fresh empty HashMap.
     */
    protected abstract void showImpl(Activity activity, Map<String, String> map);


    @Override
    public String toString() {
        return "ADHandler{" +
                "mSlotId='" + mSlotId + '\'' +
                ", mChannel='" + mChannel + '\'' +
                ", mType=" + mType +
                ", mFrom=" + mFrom +
                ", mSeq='" + mSeq + '\'' +
                ", cell=" + cell +
                '}';
    }
}
