/*
 * Wraps the SDK client and ADApi behind a lazily created singleton that keeps the context given to
 * init. init starts the client, then gives the three ad position names kaiping, quanping and
 * rewardvideo a default strategy and a numeric id. It also turns off automatic splash display. The
 * show and report methods then refer to those names and ids. Each of them casts mainActive to
 * Activity or AppActivity, so init must have received an Activity first. Reward video results are
 * gathered by listener callbacks and passed to MySDKWrapper on the GL thread.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.WebSettings;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.OnADSceneListener;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.config.model.DefaultADStrategy;
import com.kwai.allin.ad.preload.ADPreloadManager;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.config.AllInInitListener;
import com.kwai.common.internal.web.AllInWebViewClient;
import com.kwai.common.internal.web.AllInWebViewClientListener;
import com.kwai.common.internal.web.AllInWebViewConfig;
import com.kwai.common.internal.web.AllInWebViewListener;
import com.kwai.common.internal.web.model.AllInWebViewOrientation;
import com.kwai.common.internal.web.model.AllInWebViewShareOption;
import com.kwai.common.internal.web.model.AllInWebViewWindowStyle;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KwaiSDK {
    private Context mainActive = null;

    private static KwaiSDK mInstace;

    /**
     * Creates the shared instance on first call; the show methods read the Activity through this
     * instance rather than through this.
     */
    public static KwaiSDK getInstance()
    {
        if (mInstace == null)
        {
            mInstace = new KwaiSDK();
        }
        return mInstace;
    }

    private boolean isSplashAutoShow = false;


    private static final int SplashCount = 5;

    public Context getContext() {
        return mainActive;
    }

    public KwaiSDK() {
    }

    /**
     * The context must be an Activity, since it is cast to Activity for ADApi.init and later to
     * AppActivity for thread dispatch.
     */
    public void init(Context context) {
        this.mainActive = context;

        // On a successful start the client's float view is closed with closeFloat; the error
        // callback takes no action.
        AllInSDKClient.init(true, new AllInInitListener() {
            @Override
            public void onSuccess(String s) {
                Log.d("blcj","onSuccess: 000000000");
                AllInSDKClient.closeFloat();
            }

            @Override
            public void onError(int i, String s) {

            }
        }, "部落吃鸡", new int[0]);


        //广告参数构造
        Param bytedanceParam = new Param("YOUR_APP_ID", "", "bytedance");
        // One Param holds the app, video, reward video and splash ids for the single ad source,
        // stored in paramMap under the key it was built with.
        bytedanceParam.setVideoId("YOUR_VIDEO_ID");
        bytedanceParam.setRewardVideoId("YOUR_REWARD_VIDEO_ID");
        bytedanceParam.setSplashId("YOUR_SPLASH_ID");


        Map<String, Param> paramMap = new HashMap<>();
        paramMap.put("bytedance", bytedanceParam);

        //设置启动开屏广告
        ADApi.getApi().setDefaultADConfig(new DefaultADStrategy(), paramMap, "kaiping", 4);
        // Each position name is paired with the same integer here and in registerPosition below:
        // kaiping 4, quanping 2, rewardvideo 3. showSplash and the report methods repeat these
        // integers, so changing one means changing every use.
        ADApi.getApi().setDefaultADConfig(new DefaultADStrategy(), paramMap, "quanping", 2);
        ADApi.getApi().setDefaultADConfig(new DefaultADStrategy(), paramMap, "rewardvideo", 3);


        // ADApi.init runs after the default configs are set and before the positions are
        // registered; the cast throws if the context is not an Activity.
        ADApi.getApi().init((Activity)this.mainActive);

        ADApi.getApi().registerPosition("kaiping", 4);
        ADApi.getApi().registerPosition("quanping", 2);
        ADApi.getApi().registerPosition("rewardvideo", 3);


        // Splash ads are not shown on their own; openSplashAutoShow shows one explicitly and turns
        // on hot-start splash.
        ADApi.getApi().setSplashAutoShow(false);
    }

    public void openSplashAutoShow()
    {
        // Shows a splash only if one is cached, then enables the splash on hot start for kaiping.
        isSplashAutoShow = true;

        showSplash();

        ADApi.getApi().enableHotStartSplash("kaiping");
    }

    public void reportAdRewardComplete(String id) {

        ADApi.getApi().reportAdRewardComplete();

    }

    public void reportRewardVideoAdButton(String id) {

        // The integer 3 with rewardvideo matches the registration in init.
        ADApi.getApi().reportADButtonShow(3, id, "rewardvideo");

    }

    public void reportVideoAdButton(String id) {

        // The integer 2 with quanping matches the registration in init.
        ADApi.getApi().reportADButtonShow(2, id, "quanping");

    }

    public void showPolicy() {

        AllInWebViewConfig config = new AllInWebViewConfig();
        config.setWindowStyle(AllInWebViewWindowStyle.FullScreen);
        config.setOrientation(AllInWebViewOrientation.AUTO);
        // The share options are int flags OR-ed into one mask, which enables every listed option
        // together.
        config.setShareValue(AllInWebViewShareOption.NONE.getValue()
                | AllInWebViewShareOption.KWAI.getValue()
                | AllInWebViewShareOption.WECHAT.getValue()
                | AllInWebViewShareOption.FRIEND.getValue()
                | AllInWebViewShareOption.QQ.getValue()
                | AllInWebViewShareOption.QZONE.getValue()
                | AllInWebViewShareOption.WEIBO.getValue());
        config.setHideProgressBar(false);
        config.setHideToolBar(false);
        // shouldDenyRequest returns false, so no URL is blocked, and the other client callbacks do
        // nothing.
        AllInWebViewClient allInWebViewClient = new AllInWebViewClient((Activity)mainActive, config, new AllInWebViewClientListener() {
            @Override
            public void initWebSetting(AllInWebViewClient allInWebViewClient, WebSettings settings) {

            }

            @Override
            public boolean shouldDenyRequest(AllInWebViewClient allInWebViewClient, String url) {
                return false;
            }

            @Override
            public void didStartLoad(AllInWebViewClient allInWebViewClient) {

            }

            @Override
            public void didFinishLoad(AllInWebViewClient allInWebViewClient) {

            }

            @Override
            public void onDestroy() {

            }

            @Override
            public void didClickWebViewShareOption(AllInWebViewClient allInWebViewClient, AllInWebViewShareOption shareOption) {
            }
        });

        // Reads a callback name from the incoming JSON and calls it back with a fixed key/value
        // object; any parse or call exception is caught and dropped.
        allInWebViewClient.registerJSBridge("TestBridge", new AllInWebViewListener() {
            @Override
            public void didReceiveJSMessage(String group) {

                try {
                    String callback = new JSONObject(group).optString("callback");
                    JSONObject data = new JSONObject();
                    data.put("key", "来着测试DEMO,谢谢点击");
                    allInWebViewClient.callJS(callback, data, null);
                }catch (Exception e){

                }
            }
        });
        // The query string adds the channel from DataUtil, the publish market from GlobalData and
        // an app id.
        allInWebViewClient.openUrl("https://www.gamekuaishou.com/policy" + "?channel="+ DataUtil.getChannel()+ "&distribution_channel=" + GlobalData.getPublishAppMarket() + "&appid=YOUR_KWAI_APP_ID");

    }

    public void showPrivacy() {

        // Same web view setup, client listener and JS bridge as showPolicy; only the opened page
        // path differs.
        AllInWebViewConfig config = new AllInWebViewConfig();
        config.setWindowStyle(AllInWebViewWindowStyle.FullScreen);
        config.setOrientation(AllInWebViewOrientation.AUTO);
        config.setShareValue(AllInWebViewShareOption.NONE.getValue()
                | AllInWebViewShareOption.KWAI.getValue()
                | AllInWebViewShareOption.WECHAT.getValue()
                | AllInWebViewShareOption.FRIEND.getValue()
                | AllInWebViewShareOption.QQ.getValue()
                | AllInWebViewShareOption.QZONE.getValue()
                | AllInWebViewShareOption.WEIBO.getValue());
        config.setHideProgressBar(false);
        config.setHideToolBar(false);
        AllInWebViewClient allInWebViewClient = new AllInWebViewClient((Activity)mainActive, config, new AllInWebViewClientListener() {
            @Override
            public void initWebSetting(AllInWebViewClient allInWebViewClient, WebSettings settings) {

            }

            @Override
            public boolean shouldDenyRequest(AllInWebViewClient allInWebViewClient, String url) {
                return false;
            }

            @Override
            public void didStartLoad(AllInWebViewClient allInWebViewClient) {

            }

            @Override
            public void didFinishLoad(AllInWebViewClient allInWebViewClient) {

            }

            @Override
            public void onDestroy() {

            }

            @Override
            public void didClickWebViewShareOption(AllInWebViewClient allInWebViewClient, AllInWebViewShareOption shareOption) {
            }
        });

        allInWebViewClient.registerJSBridge("TestBridge", new AllInWebViewListener() {
            @Override
            public void didReceiveJSMessage(String group) {

                try {
                    String callback = new JSONObject(group).optString("callback");
                    JSONObject data = new JSONObject();
                    data.put("key", "来着测试DEMO,谢谢点击");
                    allInWebViewClient.callJS(callback, data, null);
                }catch (Exception e){

                }
            }
        });
        allInWebViewClient.openUrl("https://www.gamekuaishou.com/privacy" + "?channel="+ DataUtil.getChannel()+ "&distribution_channel=" + GlobalData.getPublishAppMarket() + "&appid=YOUR_KWAI_APP_ID");


    }

    public void showRewardVideo(String id) {

        // code[0] records that the ad was shown and code[1] that it was completed or rewarded; a
        // final array lets the anonymous listener change them.
        int[] code = {0,0};
        ADApi.getApi().showAD((Activity)getInstance().mainActive, "rewardvideo", id, new OnADSceneListener() {
            @Override
            public void onAdLoad(String position, String ad, int type, String id, ADHandler handler) {

            }

            @Override
            public void onAdShow(String position, String ad) {
                Log.d("blcj","onAdShow: "+code[0] + ","+code[1]);
                code[0] = 1;
            }

            @Override
            public void onAdClick(String position, String ad) {

            }

            @Override
            public void onAdClose(String position, String ad) {
                Log.d("blcj","onAdClose: "+code[0] + ","+code[1]);
                ((AppActivity)getInstance().mainActive).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reward counts only when both flags are set. Shown then closed
                        // without completion gives 1,0 and passes false; shown, completed, then
                        // closed gives 1,1 and passes true.
                        MySDKWrapper.colseVideoAdCallback(code[0] == 1 && code[1] == 1);
                    }
                });
            }

            @Override
            public void onAdCompletion(String position, int total, String ad) {
                Log.d("blcj","onAdCompletion: "+code[0] + ","+code[1]);
                // Completion and reward both set the same flag, so either callback is enough.
                code[1] = 1;
            }

            @Override
            public void onAdReward(String position, String ad, int second, String reward) {
                Log.d("blcj","onAdReward: "+code[0] + ","+code[1]);
                // Same flag as onAdCompletion, so a reward alone also counts.
                code[1] = 1;
            }
        });

    }

    public boolean showSplash() {
        // Checks the success cache for the value registered for kaiping and shows only then; the
        // return value tells the caller whether a splash was requested.
        if (ADPreloadManager.getCacheSuccessVideoSize(4) > 0) {
            ADApi.getApi().showAD((Activity)getInstance().mainActive, "kaiping", "开屏", new OnADSceneListener() {
                @Override
                public void onAdLoad(String position, String ad, int type, String id, ADHandler handler) {
                }

                @Override
                public void onAdShow(String position, String ad) {
                }

                @Override
                public void onAdClick(String position, String ad) {

                }

                @Override
                public void onAdClose(String position, String ad) {

                }

                @Override
                public void onAdCompletion(String position, int total, String ad) {

                }

                @Override
                public void onAdReward(String position, String ad, int second, String reward) {

                }
            });
            return true;
        }

        return false;
    }

    public void showVideo(String id) {

        // Every listener callback is empty, so no result of this ad reaches the game.
        ADApi.getApi().showAD((Activity)getInstance().mainActive, "quanping", id, new OnADSceneListener() {
            @Override
            public void onAdLoad(String position, String ad, int type, String id, ADHandler handler) {

            }

            @Override
            public void onAdShow(String position, String ad) {
            }

            @Override
            public void onAdClick(String position, String ad) {

            }

            @Override
            public void onAdClose(String position, String ad) {

            }

            @Override
            public void onAdCompletion(String position, int total, String ad) {

            }

            @Override
            public void onAdReward(String position, String ad, int second, String reward) {

            }
        });

    }

    public void showSplash(String id) {
        // Unlike showSplash(), this shows without checking the cache; the cached count is only
        // logged.
        Log.d("buluochiji","showSplash:"+ ADPreloadManager.getCacheSuccessVideoSize(4));

        ADApi.getApi().showAD((Activity)getInstance().mainActive, "kaiping", "开屏", new OnADSceneListener() {
            @Override
            public void onAdLoad(String position, String ad, int type, String id, ADHandler handler) {
            }

            @Override
            public void onAdShow(String position, String ad) {
            }

            @Override
            public void onAdClick(String position, String ad) {

            }

            @Override
            public void onAdClose(String position, String ad) {

            }

            @Override
            public void onAdCompletion(String position, int total, String ad) {

            }

            @Override
            public void onAdReward(String position, String ad, int second, String reward) {

            }
        });

    }

}
