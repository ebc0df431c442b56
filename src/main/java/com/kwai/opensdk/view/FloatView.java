/*
 * Shows a draggable floating button over an activity as a PopupWindow, keeping one instance per
 * activity in a static map while all instances share one static position and badge State. A touch
 * interceptor drags the button, snaps it to the nearer side edge on release, and posts a delayed
 * handler message that fades it into a smaller, dimmed icon after five idle seconds. Dropping it
 * on the hide target releases every instance, and a short tap opens the user-center web page.
 * Static setters write coupon and red-dot flags into the shared State and push them to each live
 * instance, and updateCouponState fetches those values from the server.
 */
package com.kwai.opensdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.PopupWindow;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.web.KwaiWebViewActivity;
import com.kwai.common.internal.web.bridge.CheckCouponEnableBridge;
import com.kwai.common.pay.model.CouponSummaryResult;
import com.kwai.common.pay.request.CouponSummary;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.User;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.SystemUtil;
import com.kwai.common.view.ViewManager;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.allin.CommonConstant;
import com.kwai.opensdk.allin.client.floatview.FloatViewInitLocation;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.common.Constant;
import com.kwai.opensdk.coupon.CouponManager;
import com.kwai.opensdk.kwaigame.client.certification.CertificationFrameViewContainer;
import com.kwai.opensdk.kwaigame.client.certification.antiaddiction.AntiAddictionFrameViewContainer;
import com.kwai.opensdk.kwaigame.internal.common.util.DensityUtil;

import java.util.HashMap;
import java.util.Map;

public class FloatView extends PopupWindow {

    /**
     * Read only by the State constructor, which runs only while sState is null, so a later
     * setLocation does not move a position that already exists.
     */
    public static FloatViewInitLocation sLocation = FloatViewInitLocation.LEFT_TOP;

    /**
     * Holds one FloatView per activity, filled by getInstance and emptied by release(Activity) or
     * releaseAllFloatView; the activities stay referenced until then.
     */
    private static Map<Activity, FloatView> floatPopupMaps = new HashMap<>(2);

    private Activity context;
    /**
     * Last snapped position of this instance; it changes only when a drag ends and is copied into
     * sState.
     */
    private float showX, showY;
    private boolean showLeft = true;

    private final FloatLayout floatlayout;
    private FloatImageView iv;
    private Handler handler;
    private Message message;
    private int screenHeight;
    private int screenWidth;
    /**
     * Largest finger travel, in pixels, that still counts as a tap on ACTION_UP.
     */
    private int touchSlop = new ViewConfiguration().getScaledTouchSlop();

    /**
     * Shared fade used by toSmallIcon, which sets its 500 ms duration and a fresh listener on each
     * call.
     */
    private Animation animation = new AlphaAnimation(1f, 0.1f);
    /**
     * Drop target shown while dragging; release sets it to null.
     */
    private HideFloatView hideFloatView;

    private int statusBarHeight;

    /**
     * Captured by show(); while false, update clamps y so the button never covers the status bar.
     */
    private boolean activityIsFullScreen;
    /**
     * True when the press began on the shrunk icon (content alpha not 1), which stops that press
     * from opening the user center.
     */
    private boolean downTouchIsSmallIcon = false;
    /**
     * Set when the user center opens while coupon info is visible; updateCouponState then keeps
     * coupon info hidden until resetFloatState clears it.
     */
    public static boolean userCenterClick = false;

    /**
     * Position and badge data shared by every FloatView, so a new activity's button appears where
     * the last one was left.
     */
    public static class State {
        boolean showLeft, hasHideByUser, hasToSmallIcon;
        float showX, showY;
        boolean needShowRedIcon;
        int couponCount;
        boolean needShowCouponInfo;

        public boolean isHasHideByUser() {
            return hasHideByUser;
        }

        /**
         * Picks the start corner from sLocation. For example, with RIGHT_TOP, a 1080 px wide
         * screen and 50 dp equal to 150 px, showX is 930 and showY is the status bar height unless
         * the activity is full screen.
         */
        public State(Activity activity) {
            hasHideByUser = false;
            needShowRedIcon = false;
            couponCount = 0;
            needShowCouponInfo = false;
            switch (sLocation) {
                case LEFT_TOP:
                    showX = 0;
                    showY = !SystemUtil.isFullScreen(activity) ? SystemUtil
                            .getStatusBarHeight(activity) : 0;
                    break;
                case RIGHT_TOP:
                    showX = getScreenWidth(activity) - DensityUtil.dip2px(activity, 50f);
                    showY = !SystemUtil.isFullScreen(activity) ? SystemUtil
                            .getStatusBarHeight(activity) : 0;
                    break;
                case LEFT_BOTTOM:
                    showX = 0;
                    showY = getScreenHeight(activity) - DensityUtil.dip2px(activity, 50f);
                    break;
                case RIGHT_BOTTOM:
                    showX = getScreenWidth(activity) - DensityUtil.dip2px(activity, 50f);
                    showY = getScreenHeight(activity) - DensityUtil.dip2px(activity, 50f);
                    break;
            }
            // Only the two right-hand corners start on the right side.
            showLeft = sLocation != FloatViewInitLocation.RIGHT_TOP
                    && sLocation != FloatViewInitLocation.RIGHT_BOTTOM;
            hasToSmallIcon = false;
            hasHideByUser = false;
        }
    }

    /**
     * Created by the first FloatView constructor and never reset in this class, which is why the
     * static helpers guard against null.
     */
    public static State sState;

    @SuppressLint("ClickableViewAccessibility")
    public FloatView(Context context0) {
        context = (Activity) context0;
        // Message 0 carries the position to shrink to in arg1 and arg2; toSmallIcon receives them.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                toSmallIcon(msg.arg1, msg.arg2);
            }
        };
        hideFloatView = new HideFloatView(context0);
        screenWidth = getScreenWidth(context0);
        screenHeight = getScreenHeight(context0);
        // Every instance, the first included, takes its position from the shared state, so the
        // first shrink keeps a right or bottom start.
        if (sState == null) {
            sState = new State(context);
        }
        showX = sState.showX;
        showY = sState.showY;
        showLeft = sState.showLeft;

        // Schedules the first shrink five seconds after creation at the shared position; the touch
        // handler removes and reposts this message.
        checkHandler();
        message = handler.obtainMessage();
        message.what = 0;
        message.arg1 = (int) sState.showX;
        message.arg2 = (int) sState.showY;


        floatlayout = new FloatLayout(context0);
        iv = floatlayout.getFloatImageView();
        handler.sendMessageDelayed(message, 5000);

        // Background level 1 means left side, 2 means right side, and 0 is used while a finger is
        // down.
        setFloatImageStateBg(sState.showLeft ? 1 : 2);

        floatlayout.showRedDot(sState.needShowRedIcon);
        floatlayout.setCouponCount(sState.couponCount);
        floatlayout.setShowCouponInfo(sState.needShowCouponInfo);

        setContentView(floatlayout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Starts as the full-size icon at alpha 1, which the touch code reads as "not shrunk".
        showSmallFloatView(false);
        // Not focusable and not outside-touchable, so key input and touches outside the button go
        // to the activity.
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
        // Consumes every gesture on the button by returning true, except when a certification or
        // anti-addiction view is present.
        setTouchInterceptor(new View.OnTouchListener() {
            private float lastX, lastY, curX, curY;
            private long downTime;
            private boolean hasMove;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event to the popup's default handling, so the button
                // cannot be dragged or tapped under those views.
                if (CertificationFrameViewContainer.hasCerificationView()
                        || AntiAddictionFrameViewContainer.hasAntiAddictionView()) {
                    return false;
                }

                curX = event.getRawX();
                curY = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        // Screen size is read again on each press so a rotation since construction
                        // is taken into account.
                        screenWidth = getScreenWidth(context0);
                        screenHeight = getScreenHeight(context0);
                        downTouchIsSmallIcon = getContentView().getAlpha() != 1 ? true : false;

                        // Stops a fade in progress so the button is fully visible while touched.
                        if (animation.hasStarted()) {
                            animation.cancel();
                        }
                        downTime = System.currentTimeMillis();

                        // A press cancels the pending shrink and restores the full icon.
                        setFloatImageStateBg(0);
                        handler.removeMessages(0);
                        showSmallFloatView(false);
                        // A shrunk icon jumps so its centre sits under the finger, clamped to the
                        // top and bottom. With a 150 px view on a 2000 px screen, touch y 40 gives
                        // y 0 and touch y 1960 gives y 1850.
                        if (downTouchIsSmallIcon) {
                            if (curY < getViewHeight() / 2) {
                                update((int) event.getRawX() - getViewWidth() / 2, 0);
                            } else if (curY > screenHeight - getViewHeight() / 2) {
                                update((int) event.getRawX() - getViewWidth() / 2, (screenHeight - getViewHeight()));
                            } else {
                                update((int) event.getRawX() - getViewWidth() / 2, (int) event.getRawY() - getViewHeight() / 2);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves within 100 ms of the press are ignored, so a slightly shaky tap
                        // still counts as a tap.
                        if (System.currentTimeMillis() - downTime > 100) {
                            hasMove = true;
                            if (curY < getViewHeight() / 2) {
                                update((int) event.getRawX() - getViewWidth() / 2, 0);
                            } else if (curY > screenHeight - getViewHeight() / 2) {
                                update((int) event.getRawX() - getViewWidth() / 2, (screenHeight - getViewHeight()));
                            } else {
                                update((int) event.getRawX() - getViewWidth() / 2, (int) event.getRawY() - getViewHeight() / 2);
                            }

                            // Shows the drop target on each move and passes it the finger position
                            // so it can react.
                            if (hideFloatView != null) {
                                showHideFloatView();
                                hideFloatView.floatViewLocation(event.getRawX(), event.getRawY());
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Snaps to the nearer side. On a 1080 px screen with a 150 px view,
                        // releasing at x 700 gives showLeft false and showX 930, and y keeps the
                        // view centred on the finger.
                        if (hasMove) {
                            if (curX < screenWidth / 2) {
                                showLeft = true;
                                showX = 0;
                                showY = event.getRawY() - getViewHeight() / 2;
                            } else {
                                showLeft = false;
                                showX = screenWidth - getViewWidth();
                                showY = event.getRawY() - getViewHeight() / 2;
                            }
                            update((int) showX, (int) showY);

                            checkHandler();

                            removeHideFloatView();

                            // Releasing over the drop target dismisses all floating views and
                            // marks them hidden by the user, then returns before the position is
                            // saved or a shrink is rescheduled.
                            if (hideFloatView.isInFloatViewLocation(event.getRawX(), event.getRawY())) {
                                FloatView.releaseAllFloatView();
                                if (sState != null) {
                                    sState.hasHideByUser = true;
                                }
                                return true;
                            }
                        }
                        // Tap test: both offsets from the press point must be under touchSlop,
                        // with no drag and not starting on the shrunk icon.
                        float offsetX = lastX - curX;
                        float offsetY = lastY - curY;

                        if (Math.abs(offsetX) < touchSlop && Math.abs(offsetY) < touchSlop && !hasMove && !downTouchIsSmallIcon) {
                            showUserCenter((Activity) context0);
                        }

                        // Saves the position so other and future instances open at the same spot;
                        // the small-icon flag comes from the image view's alpha rather than the
                        // content view's.
                        downTouchIsSmallIcon = false;
                        if (sState != null) {
                            sState.showLeft = showLeft;
                            sState.showX = showX;
                            sState.showY = showY;
                            sState.hasToSmallIcon = iv.getAlpha() != 1 ? true : false;
                        }
                        // handler may be null after release, so it is rebuilt before the shrink is
                        // rescheduled at the new position.
                        checkHandler();
                        handler.removeMessages(0);
                        message = handler.obtainMessage();
                        message.what = 0;
                        message.arg1 = (int) showX;
                        message.arg2 = (int) showY;
                        handler.sendMessageDelayed(message, 5000);

                        downTime = 0;
                        hasMove = false;
                        setFloatImageStateBg(showLeft ? 1 : 2);
                        break;
                    // Cancel only resets drag tracking; the background stays at level 0 and no
                    // shrink is rescheduled.
                    case MotionEvent.ACTION_CANCEL:
                        downTime = 0;
                        hasMove = false;
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Rebuilds the handler after release has set it to null, with the same shrink behaviour as the
     * constructor's.
     */
    private void checkHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    toSmallIcon(msg.arg1, msg.arg2);
                }
            };
        }
    }

    /**
     * Fades the image for 500 ms, then switches to the small icon and moves it. Left-side icons go
     * to (curx, cury), and right-side icons go to x equal to the screen width while sState.showX
     * keeps the on-screen value.
     */
    private void toSmallIcon(final int curx, final int cury) {
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showSmallFloatView(true);
                if (showLeft) {
                    update(curx, cury);
                } else {
                    update(getScreenWidth(getContentView().getContext()), cury);
                }
                if (sState != null) {
                    sState.showLeft = showLeft;
                    sState.showX = showX;
                    sState.showY = showY;
                    sState.hasToSmallIcon = getContentView().getAlpha() == 1 ? false : true;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        iv.startAnimation(animation);
    }

    /**
     * Content alpha doubles as the shrunk flag: 0.8 for small and 1.0 for full. The small drawable
     * is chosen from the shared side, not this instance's showLeft.
     */
    private void showSmallFloatView(boolean small) {
        if (small) {
            String tag = "kwai_sdk_persion_small";
            if (!sState.showLeft) {
                tag = "kwai_sdk_persion_small_rotate";
            }
            iv.setImageResource(ResourceManager.findDrawableByName(context, tag));
            getContentView().setAlpha(0.8f);
        } else {
            iv.setImageResource(ResourceManager.findDrawableByName(context, "kwai_sdk_person_icon"));
            getContentView().setAlpha(1.0f);
        }
    }

    private void setFloatImageStateBg(int level) {
        floatlayout.setFloatState(level);
    }

    /**
     * On API 17 and above this uses the display's real metrics, including system bars; older
     * versions use the system resources' metrics.
     */
    public static int getScreenHeight(Context context) {
        int height;
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics localDisplayMetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRealMetrics(localDisplayMetrics);
            height = localDisplayMetrics.heightPixels;
        } else {
            height = Resources.getSystem().getDisplayMetrics().heightPixels;
        }

        return height;
    }


    public static int getScreenWidth(Context context) {
        int width;
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics localDisplayMetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRealMetrics(localDisplayMetrics);
            width = localDisplayMetrics.widthPixels;
        } else {
            width = Resources.getSystem().getDisplayMetrics().widthPixels;
        }
        return width;
    }

    /**
     * Both sizes are 0 until the content view has been laid out.
     */
    private int getViewHeight() {
        return getContentView().getHeight();
    }

    private int getViewWidth() {
        return getContentView().getWidth();
    }


    /**
     * Cancels the pending shrink and the fade, drops the handler and drop target, then dismisses,
     * logging any error from dismissing.
     */
    private void release() {
        if (handler != null) {
            handler.removeMessages(0);
        }
        hideFloatView = null;
        message = null;
        handler = null;
        if (animation != null) {
            animation.cancel();
            animation.reset();
        }
        try {
            dismiss();
        } catch (Throwable e) {
            Log.e("testDataAAA", e.getMessage());
        }
    }

    /**
     * Releases every instance before clearing the map; release does not touch the map, so the
     * iteration is not disturbed.
     */
    public static void releaseAllFloatView() {
        for (Activity key : floatPopupMaps.keySet()) {
            floatPopupMaps.get(key).release();
        }
        floatPopupMaps.clear();
    }

    /**
     * Returns the existing view for this activity, or builds and records a new one.
     */
    public static FloatView getInstance(Activity context) {
        if (!floatPopupMaps.containsKey(context)) {
            FloatView float_ = new FloatView(context);
            floatPopupMaps.put(context, float_);
            return float_;
        } else {
            return floatPopupMaps.get(context);
        }
    }


    /**
     * Clears only the shared badge data and userCenterClick; views already on screen keep showing
     * their badges, and nothing changes while sState is null.
     */
    public static void resetFloatState() {
        if (sState != null) {
            sState.couponCount = 0;
            sState.needShowCouponInfo = false;
            sState.needShowRedIcon = false;
            userCenterClick = false;
        }
    }

    public static void setLocation(FloatViewInitLocation location) {
        sLocation = location;
    }

    /**
     * Updates the shared flag and every live view, so views created later start with the same
     * red-dot state.
     */
    public static void setFloatViewRedIconStatus(boolean val) {
        if (sState != null) {
            sState.needShowRedIcon = val;
        }
        if (floatPopupMaps != null) {
            for (Activity key : floatPopupMaps.keySet()) {
                FloatView float_ = floatPopupMaps.get(key);
                float_.showRedIconOrNot(val);
            }
        }
    }

    public void showRedIconOrNot(boolean needShow) {
        if (floatlayout != null) {
            floatlayout.showRedDot(needShow);
        }
    }

    /**
     * sState is non-null here because the constructor creates it. A right-side button opens at x
     * equal to the screen width, matching the shrunk placement. If showing fails, it dismisses and
     * retries every 200 ms until it succeeds. The show report is sent on each call when coupons
     * are enabled, even if the popup was already visible.
     */
    public void show() {
        if (!isShowing()) {
            if (context != null && !context.isFinishing()) {
                activityIsFullScreen = SystemUtil.isFullScreen(context);
                statusBarHeight = SystemUtil.getStatusBarHeight(context);
                float offsetX = sState.showX;
                if (!sState.showLeft) {
                    offsetX = getScreenWidth(context);
                }

                try {
                    View contentView = getContentView();
                    if (contentView != null && contentView.getParent() == null) {
                        // Shows only when the content view has no parent, so a view still attached
                        // elsewhere is not added twice.
                        showAtLocation(context.getWindow().getDecorView(), Gravity.NO_GRAVITY, (int) offsetX, (int) sState.showY);
                    } else {
                        Log.e("FloatView", "has parent");
                    }
                } catch (Throwable e) {
                    Log.e("Error,",e.getMessage());
                    try {
                        dismiss();
                    } catch (Throwable ex) {
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            show();
                        }
                    }, 200);
                }
            }
        }
        if (ConfigTask.isCouponEnable()) {
            reportFloatShow();
        }
    }

    /**
     * Clamps y to the status bar when not full screen and keeps the content view's current size.
     * With a status bar of 72 px, y 10 becomes 72.
     */
    @Override
    public void update(int x, int y) {
        if (!activityIsFullScreen) {
            if (y <= statusBarHeight) {
                y = statusBarHeight;
            }
        }
        update(x, y, getViewWidth(), getViewHeight());
    }

    /**
     * Clamps again because callers can reach this overload directly.
     */
    @Override
    public void update(int x, int y, int width, int height) {
        if (!activityIsFullScreen) {
            if (y <= statusBarHeight) {
                y = statusBarHeight;
            }
        }
        super.update(x, y, width, height);
    }

    /**
     * Does nothing while sState is null. The report's state is 1 only if couponCount is already
     * positive, so the count must be set first, as updateCouponState does.
     */
    public static void setShowCouponInfo(boolean val) {
        if (sState != null) {
            sState.needShowCouponInfo = val;
            if (floatPopupMaps != null) {
                for (Activity key : floatPopupMaps.keySet()) {
                    FloatView float_ = floatPopupMaps.get(key);
                    float_.setShowCouponState(val);
                }
            }
            if (val) {
                HashMap reportMap = new HashMap<>();
                reportMap.put("traceId", "");
                int rank = sState.couponCount > 0 ? 1 : 0;
                reportMap.put("state", rank);
                SDKReport.report("allin_sdk_coupon_icon_show", reportMap);
            }
        }
    }


    private void setShowCouponState(boolean isShow) {
        if (floatlayout != null) {
            floatlayout.setShowCouponInfo(isShow);
        }
    }

    /**
     * Writes the count to the shared state and to each live view; nothing happens while sState is
     * null.
     */
    public static void setCouponCount(int count) {
        if (sState != null) {
            sState.couponCount = count;
            if (floatPopupMaps != null) {
                for (Activity key : floatPopupMaps.keySet()) {
                    FloatView float_ = floatPopupMaps.get(key);
                    float_.setCouponInfo(count);
                }
            }
        }
    }

    private void setCouponInfo(int count) {
        if (floatlayout != null) {
            floatlayout.setCouponCount(count);
        }
    }

    /**
     * Builds the user-center address on the login host, passing hasChange as a query value.
     */
    public static String getUserCenterUrl(int hasChange) {
        return CommonConstant.getLoginHost() + "/web/app/user/center?hasChange=" + hasChange;
    }


    /**
     * Runs only when coupons are enabled and the user's bind channel contains "ks", and it uses
     * the current parasitic game's app id when one is active. The request is asynchronous, and
     * failures are only printed.
     */
    public static void updateCouponState() {
        if (!ConfigTask.isCouponEnable()) {
            Flog.d("FloatView", "updateCouponState: " + ConfigTask.isCouponEnable());
            return;
        }
        final User userInfo = KwaiUserDispatcher.getInstance().getUserInfo();
        if (userInfo == null || userInfo.getBind_channel().contains("ks") == false) {
            return;
        }
        String gameAppId = DataUtil.getAppId();
        if (MultiGame.getInstance().isInParasiticGame()) {
            gameAppId = MultiGame.getInstance().getCurrentParasiticAppId();
        }
        KwaiHttp.ins()
                .create(CouponSummary.class)
                .couponSummary(gameAppId)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<CouponSummaryResult>() {
                    @Override
                    public void onFailure(Exception localIOException) {
                        localIOException.printStackTrace();
                    }

                    @Override
                    public void onResponse(CouponSummaryResult response) {
                        // A result of 1 marks success. The count drives the red dot, the web
                        // bridge and the badge, with the badge count kept at zero or more. Coupon
                        // info shows only when the user center has not been opened, the count is
                        // positive, and the coupon has not already been exposed for this game.
                        if (response.getResult() == 1) {
                            FloatView.setFloatViewRedIconStatus(response.getCount() > 0);
                            CheckCouponEnableBridge.couponCount = response.getCount();
                            FloatView.setCouponCount(Math.max(response.getCount(), 0));
                            FloatView.setShowCouponInfo(userCenterClick ? false : ((response.getCount() <= 0) ? false : (CouponManager.getInstance().getUserCouponExposeState(userInfo.gameId) ? false : true)));
                        }
                    }
                });
    }

    /**
     * Needs a game token. It refreshes coupon data, opens the user center in the web view with
     * request code 1003, and sends the click reports. If coupon info was visible, it records a
     * coupon click and sets userCenterClick so later refreshes keep the info hidden, then hides it
     * on every view.
     */
    private static void showUserCenter(Activity context) {
        if (KwaiAPIFactory.getGameToken() == null) {
            return;
        }
        updateCouponState();

        Intent intent = new Intent(context, KwaiWebViewActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("extra_need_show_title", true);
        mBundle.putString("extra_title", ResourceManager.getString(context, "kwai_opensdk_user_center"));

        mBundle.putString("extra_url", Constant
                .getGameRedirectUrl(CommonConfigManager.getAppId(), KwaiAPIFactory.getGameToken().getGameId(), KwaiAPIFactory.getGameToken().getGameToken(), Constant.getUserCenterUrl(CommonConfig.getInstance().getHasChange())));
        mBundle.putInt("extra_request_code", 1003);
        intent.putExtras(mBundle);
        context.startActivity(intent);

        Map<String, String> data1 = new HashMap<>();
        data1.put("traceId", "");
        SDKReport.report("allin_sdk_floating_view_click", data1);

        Map<String, String> data2 = new HashMap<>();
        data2.put("traceId", "");
        SDKReport.report("allin_sdk_user_center_show", data2);

        if (sState != null) {
            if (sState.needShowCouponInfo) {
                Map<String, String> reportMap = new HashMap<>();
                reportMap.put("traceId", "");
                SDKReport.report("allin_sdk_coupon_icon_click", reportMap);
            }
            if (sState.needShowCouponInfo) {
                userCenterClick = true;
            }
        }
        FloatView.setShowCouponInfo(false);
    }


    /**
     * Called on every move event, so the drop target is attached only when it has no parent.
     */
    private void showHideFloatView() {
        if (hideFloatView.getParent() == null) {
            ViewManager.getInstance().attachActivity(context, hideFloatView);
        }
    }

    /**
     * Detaches the drop target once the drag ends.
     */
    private void removeHideFloatView() {
        ViewManager.getInstance().detachedActivity(null, hideFloatView);
    }


    /**
     * Report state is 0 with no badge, 1 with the red dot, and 2 with coupon info, which takes
     * precedence over the red dot.
     */
    public static void reportFloatShow() {
        if (sState != null) {
            HashMap reportDataFloatView = new HashMap<>();
            reportDataFloatView.put("traceId", "");
            int rank = 0;
            if (sState.needShowRedIcon) {
                rank = 1;
            }
            if (sState.needShowCouponInfo) {
                rank = 2;
            }
            reportDataFloatView.put("state", rank);
            SDKReport.report("allin_sdk_floating_view_show", reportDataFloatView);
        }
    }

    /**
     * Releases and forgets this activity's view; an activity with no view is ignored.
     */
    public static void release(Activity context) {
        if (floatPopupMaps.containsKey(context)) {
            FloatView float_ = floatPopupMaps.get(context);
            float_.release();
            floatPopupMaps.remove(context);
        }
    }

}
