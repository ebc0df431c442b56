/*
 * Keeps one shared manager that tracks a stack of "main" login types and a set of the login kinds
 * on offer. peekTopMainLoginType picks a first main type when the stack is empty. It tries the
 * config flags, then the app install check, the tourist switch, and WeChat and QQ support, in that
 * order. Its quick phone choices fetch a number asynchronously and fall back to plain phone input
 * on error. getLoginType and changeMainLoginType push onto the same stack, popTopMainLoginType
 * unwinds it, and getSubLoginTypes builds the secondary buttons, skipping kinds already stacked.
 * init must run before the password-free manager is used.
 */
package com.kwai.opensdk.kwaigame.client.login.logintype;

import android.app.Activity;
import android.content.Intent;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.view.FrameView;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginView;
import com.kwai.opensdk.kwaigame.client.login.logintype.base.BaseLoginType;
import com.kwai.opensdk.kwaigame.client.login.logintype.base.BasePhoneLoginType;
import com.kwai.opensdk.phonelogin.PhonePWFreeLoginManager;
import com.kwai.opensdk.platform.PlatformManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * 管理不同的登录模式
 */
public class KwaiLoginTypeManager {

    private final static String TAG = "login";

    /**
     * Used only by changeMainLoginType; peekTopMainLoginType takes its own listener per call
     * instead.
     */
    private MainLoginTypeChangeListener mMainLoginTypeChangeListener;

    /**
     * 主登陆类型, 如PhoneLoginType, KwaiAppLoginType, QQLoginType, WeixinLoginType等
     */
    private Stack<BaseLoginType> mMainLoginTypeStack = new Stack<>();

    /**
     * 游客登陆开关
     */
    private boolean mTouristAllow;

    /**
     * Null until currentPhoneLoginType is called; isCurrentLoginByBlackTag reads it.
     */
    private KwaiLoginType mCurrentPhoneLoginType;

    /**
     * 当前支持的登录类型
     */
    private Set<KwaiLoginType> mSupportLoginType = new HashSet<>();

    /**
     * Null until init runs, so onActivityResult and release check it first.
     */
    private PhonePWFreeLoginManager mPhonePWFreeManager;

    /**
     * Pushes the chosen type, records its kind as supported and notifies the caller's listener. A
     * null type is ignored, but for a non-null type the listener must not be null.
     */
    private void decideMainLoginType(MainLoginTypeChangeListener listener, BaseLoginType subLoginType) {
        if (subLoginType != null) {
            mMainLoginTypeStack.push(subLoginType);
            mSupportLoginType.add(subLoginType.getLoginType());
            listener.onMainLoginTypeChange(subLoginType);
        }
    }

    /**
     * The holder class is loaded, and the instance built, on the first call here.
     */
    public static KwaiLoginTypeManager getInstance() {
        return KwaiLoginTypeManagerHolder.INSTANCE;
    }

    private KwaiLoginTypeManager() {
    }

    /**
     * Linear scan that matches on KwaiLoginType only, not on the concrete class.
     */
    private boolean isMainLoginTypeContains(KwaiLoginType type) {
        for (BaseLoginType subLoginType : mMainLoginTypeStack) {
            if (subLoginType.getLoginType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * 切换主登录类型, 栈内已有同类型时不重复添加
     *
     * @param subLoginType 新的主登录类型
     */
    public void changeMainLoginType(BaseLoginType subLoginType) {
        // A duplicate must match both the concrete class and the kind. For example, a stacked
        // PhoneLoginType(PHONE) blocks another PhoneLoginType(PHONE) but not
        // PhoneQuickLoginType(PHONE_QUICK). subLoginType must not be null.
        for (BaseLoginType loginType : mMainLoginTypeStack) {
            if (loginType.getClass() == subLoginType.getClass()
                    && loginType.getLoginType() == subLoginType.getLoginType()) {
                return;
            }
        }
        mMainLoginTypeStack.push(subLoginType);
        // Resets the supported set to just the new kind, so kinds added earlier by
        // getSubLoginTypes drop out until that method runs again.
        mSupportLoginType.clear();
        mSupportLoginType.add(subLoginType.getLoginType());
        if (mMainLoginTypeChangeListener != null) {
            mMainLoginTypeChangeListener.onMainLoginTypeChange(subLoginType);
        }
    }

    /**
     * Clears only the stack; the supported set is left as is, unlike release.
     */
    public void clearMainLoginTypeStack() {
        mMainLoginTypeStack.clear();
    }

    public void allowTouristLogin(boolean allow) {
        mTouristAllow = allow;
    }

    public void currentPhoneLoginType(KwaiLoginType loginType) {
        mCurrentPhoneLoginType = loginType;
    }

    public KwaiLoginType getCurrentPhoneLoginType() {
        return mCurrentPhoneLoginType;
    }

    public int getLegacyMainLoginTypeCount() {
        return mMainLoginTypeStack.size();
    }

    /**
     * Returns a stacked entry of the same kind if one exists. Otherwise it builds and pushes a new
     * one for six kinds. Neither the supported set nor any listener is touched here. Any other
     * kind returns null and pushes nothing.
     */
    public BaseLoginType getLoginType(KwaiLoginType loginType, FrameView frameView) {
        /**
         * 栈内已有该登录类型时直接复用
         */
        for (BaseLoginType subLoginType : mMainLoginTypeStack) {
            if (subLoginType.getLoginType() == loginType) {
                return subLoginType;
            }
        }

        // BLACK_TAG and PHONE both map to PhoneLoginType, and the two quick kinds to
        // PhoneQuickLoginType. The kind passed to the constructor then selects hints and layouts.
        if (loginType == KwaiLoginType.BLACK_TAG) {
            PhoneLoginType phoneLoginType = new PhoneLoginType(frameView, KwaiLoginType.BLACK_TAG);
            mMainLoginTypeStack.push(phoneLoginType);
            return phoneLoginType;
        } else if (loginType == KwaiLoginType.BLACK_TAG_QUICK_LOGIN) {
            PhoneQuickLoginType phoneLoginQuickLoginType = new PhoneQuickLoginType(frameView, KwaiLoginType.BLACK_TAG_QUICK_LOGIN);
            mMainLoginTypeStack.push(phoneLoginQuickLoginType);
            return phoneLoginQuickLoginType;
        } else if (loginType == KwaiLoginType.PHONE) {
            PhoneLoginType phoneLoginType = new PhoneLoginType(frameView, KwaiLoginType.PHONE);
            mMainLoginTypeStack.push(phoneLoginType);
            return phoneLoginType;
        } else if (loginType == KwaiLoginType.PHONE_QUICK) {
            PhoneQuickLoginType phoneLoginQuickLoginType = new PhoneQuickLoginType(frameView, KwaiLoginType.PHONE_QUICK);
            mMainLoginTypeStack.push(phoneLoginQuickLoginType);
            return phoneLoginQuickLoginType;
        } else if (loginType == KwaiLoginType.QQ) {
            QQLoginType qqLoginType = new QQLoginType(frameView);
            mMainLoginTypeStack.push(qqLoginType);
            return qqLoginType;
        } else if (loginType == KwaiLoginType.WEIXIN) {
            WeixinLoginType weixinLoginType = new WeixinLoginType(frameView);
            mMainLoginTypeStack.push(weixinLoginType);
            return weixinLoginType;
        } else {
            return null;
        }
    }

    public PhonePWFreeLoginManager getPhonePWFreeLoginManager() {
        return mPhonePWFreeManager;
    }

    /**
     * Creates fresh instances on every call and only adds their kinds to the supported set, never
     * removing any.
     */
    public List<BaseLoginType> getSubLoginTypes(KwaiLoginView loginView) {
        List<BaseLoginType> baseLoginTypes = new ArrayList<>();

        /** 快手登录,如果KwaiLoginType在栈内则不添加*/
        if (CommonConfig.getInstance().isShowKwaiLogin() && !isMainLoginTypeContains(KwaiLoginType.APP)) {
            if (isKwaiAppInstall()) {
                baseLoginTypes.add(new KwaiAppLoginType(loginView));
            } else if (!isMainLoginTypeContains(KwaiLoginType.PHONE) &&
                    !isMainLoginTypeContains(KwaiLoginType.PHONE_QUICK)) {
                baseLoginTypes.add(new PhoneLoginType(loginView, KwaiLoginType.PHONE));
            }
        }

        if (mTouristAllow && !isMainLoginTypeContains(KwaiLoginType.VISITOR)) {
            baseLoginTypes.add(new TouristLoginType(loginView));
        }
        if (PlatformManager.getInstance().isSupport(KwaiLoginType.WEIXIN, KwaiAPIFactory.getContext())
                && !isMainLoginTypeContains(KwaiLoginType.WEIXIN)) {
            baseLoginTypes.add(new WeixinLoginType(loginView));
        }
        if (PlatformManager.getInstance().isSupport(KwaiLoginType.QQ, KwaiAPIFactory.getContext())
                && !isMainLoginTypeContains(KwaiLoginType.QQ)) {
            baseLoginTypes.add(new QQLoginType(loginView));
        }
        // The supported set grows with each call; only pop, clear in changeMainLoginType, and
        // release shrink it.
        for (BaseLoginType baseLoginType : baseLoginTypes) {
            mSupportLoginType.add(baseLoginType.getLoginType());
        }
        return baseLoginTypes;
    }

    public Set<KwaiLoginType> getSupportLoginType() {
        return mSupportLoginType;
    }

    public boolean hasLegacyMainLoginType() {
        return !mMainLoginTypeStack.isEmpty();
    }

    public void init(Activity activity) {
        mPhonePWFreeManager = new PhonePWFreeLoginManager();
        mPhonePWFreeManager.init(activity);
    }

    /**
     * True only when the last value given to currentPhoneLoginType was BLACK_TAG.
     */
    public boolean isCurrentLoginByBlackTag() {
        return mCurrentPhoneLoginType != null && mCurrentPhoneLoginType == KwaiLoginType.BLACK_TAG;
    }

    /**
     * All three checks must hold, evaluated left to right with short-circuit.
     */
    public boolean isKwaiAppInstall() {
        return KwaiAPIFactory.validateApp() &&
                KwaiAPIFactory.createKwaiAPI() != null &&
                KwaiAPIFactory.createKwaiAPI().isKwaiAppSupportAPI();
    }

    /**
     * Forwards only after init has created the manager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPhonePWFreeManager != null) {
            mPhonePWFreeManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing when the stack already holds a type; otherwise the first matching branch below
     * decides.
     */
    public void peekTopMainLoginType(final FrameView frameView, final MainLoginTypeChangeListener listener) {
        if (mMainLoginTypeStack.isEmpty()) {

            // The quick kind is listed as supported while the number is being fetched. On success
            // that quick type is pushed. On error its kind is removed and a BLACK_TAG phone-input
            // type is pushed instead.
            if (CommonConfig.getInstance().isShowBlackTagLogin()) {
                frameView.showLoading();
                final PhoneQuickLoginType phoneLoginQuickLoginType = new PhoneQuickLoginType(frameView, KwaiLoginType.BLACK_TAG_QUICK_LOGIN);
                mSupportLoginType.add(phoneLoginQuickLoginType.getLoginType());
                phoneLoginQuickLoginType.getPhoneNum(new BasePhoneLoginType.GetPhoneNumListener() {
                    @Override
                    public void onGetPhone(String phone) {
                        Log.d("login", "peekTopMainLoginType->onGetPhone");
                        frameView.dismissLoading();
                        decideMainLoginType(listener, phoneLoginQuickLoginType);
                    }

                    @Override
                    public void error() {
                        mSupportLoginType.remove(phoneLoginQuickLoginType.getLoginType());
                        frameView.dismissLoading();
                        PhoneLoginType phoneLoginType = new PhoneLoginType(frameView, KwaiLoginType.BLACK_TAG);
                        decideMainLoginType(listener, phoneLoginType);
                        // decideMainLoginType has already added this kind, so this add leaves the
                        // set unchanged.
                        mSupportLoginType.add(phoneLoginType.getLoginType());
                    }
                });

            } else if (CommonConfig.getInstance().isShowKwaiLogin()) {
                // An installed app is pushed at once; otherwise the same quick-then-fallback flow
                // runs with PHONE_QUICK and PHONE.
                if (isKwaiAppInstall()) {
                    KwaiAppLoginType kwaiAppLoginType = new KwaiAppLoginType(frameView);
                    decideMainLoginType(listener, kwaiAppLoginType);
                } else {
                    frameView.showLoading();
                    final PhoneQuickLoginType phoneQuickLoginType = new PhoneQuickLoginType(frameView, KwaiLoginType.PHONE_QUICK);
                    mSupportLoginType.add(phoneQuickLoginType.getLoginType());
                    phoneQuickLoginType.getPhoneNum(new BasePhoneLoginType.GetPhoneNumListener() {
                        @Override
                        public void onGetPhone(String phone) {
                            Log.d("login", "peekTopMainLoginType->onGetPhone");
                            frameView.dismissLoading();
                            decideMainLoginType(listener, phoneQuickLoginType);
                        }

                        @Override
                        public void error() {
                            mSupportLoginType.remove(phoneQuickLoginType.getLoginType());
                            frameView.dismissLoading();
                            PhoneLoginType phoneLoginType = new PhoneLoginType(frameView, KwaiLoginType.PHONE);
                            decideMainLoginType(listener, phoneLoginType);
                            mSupportLoginType.add(phoneLoginType.getLoginType());
                        }
                    });
                }
            } else if (mTouristAllow) {
                TouristLoginType touristLoginType = new TouristLoginType(frameView);
                decideMainLoginType(listener, touristLoginType);
            } else if (PlatformManager.getInstance().isSupport(KwaiLoginType.WEIXIN, KwaiAPIFactory.getContext())) {
                WeixinLoginType weixinLoginType = new WeixinLoginType(frameView);
                decideMainLoginType(listener, weixinLoginType);
            } else if (PlatformManager.getInstance().isSupport(KwaiLoginType.QQ, KwaiAPIFactory.getContext())) {
                QQLoginType qqLoginType = new QQLoginType(frameView);
                decideMainLoginType(listener, qqLoginType);
            }
        }
    }

    /**
     * 弹出最顶部的登录模式
     *
     * @return 弹出后新的栈顶登录模式, 栈为空时返回null
     */
    public BaseLoginType popTopMainLoginType() {
        // Removes the popped kind from the supported set and returns the new top without removing
        // it. For example, with stack [QQ, PHONE] it pops PHONE and returns QQ; with a single
        // entry it returns null.
        if (mMainLoginTypeStack.isEmpty()) {
            return null;
        } else {
            BaseLoginType subLoginType = mMainLoginTypeStack.pop();
            mSupportLoginType.remove(subLoginType.getLoginType());
            if (!mMainLoginTypeStack.isEmpty()) {
                return mMainLoginTypeStack.peek();
            } else {
                return null;
            }
        }
    }

    /**
     * Releases the password-free manager but keeps the reference; the next init replaces it with a
     * new one.
     */
    public void release() {
        if (mPhonePWFreeManager != null) {
            mPhonePWFreeManager.release();
        }
        mSupportLoginType.clear();
        mMainLoginTypeStack.clear();
    }

    public void setMainLoginTypeChangeListener(MainLoginTypeChangeListener mainLoginTypeChangeListener) {
        mMainLoginTypeChangeListener = mainLoginTypeChangeListener;
    }

    public interface MainLoginTypeChangeListener {
        /**
         * 主类型发生变化的时候回调
         *
         * @param baseLoginType 主登录类型
         */
        void onMainLoginTypeChange(BaseLoginType baseLoginType);
    }

    /**
     * Each constant carries a fixed string code returned by value(); the codes used are 1 to 3 and
     * 5 to 7.
     */
    public enum LoginType {
        /**
         * 快手登陆模式
         */
        KWAI_APP_LOGIN("1"),
        /**
         * 快手游客登陆
         */
        TOURIST_LOGIN("2"),
        /**
         * 手机号输入登录
         */
        PHONE_LOGIN("3"),
        /**
         * 拉起微信授权登录
         */
        WEIXIN_LOGIN("5"),
        /**
         * 拉起QQ授权登录
         */
        QQ_LOGIN("6"),
        /**
         * 手机号一键登陆
         */
        PHONE_QUICK_LOGIN("7");

        private String type;

        LoginType(String type) {
            this.type = type;
        }

        public String value() {
            return type;
        }


    }

    /**
     * Holds the single instance so it is built lazily through class loading.
     */
    private static class KwaiLoginTypeManagerHolder {
        private static KwaiLoginTypeManager INSTANCE = new KwaiLoginTypeManager();
    }

}
