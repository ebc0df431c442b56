/*
 * Plugin entry that connects the ad module to the host SDK's lifecycle. onAppCreate, on the main
 * process only, sets up LifeUtil and registers a config listener that converts the host's AdConfig
 * into a ConfigChannel. It also sets the default HTTP headers and hands a SetupConfig to ADApi.
 * onInitWithActivity turns on debug mode and initializes ADApi with the last tracked activity. It
 * then installs an A/B scene listener, routes ad logging and reporting into the host's Flog and
 * SDKReport, and forwards network-restore notifications.
 */
package com.kwai.allin.ad;

import android.app.Application;
import android.text.TextUtils;

import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.config.ConfigHttpRequestManager;
import com.kwai.allin.ad.config.model.SetupConfig;
import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.ab.ABConfigClient;
import com.kwai.common.ad.AdConfig;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.event.KwaiEventCenter;
import com.kwai.common.internal.event.event.ADVideoShowEvent;
import com.kwai.common.internal.event.event.RewardVideoShowEvent;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.plugins.interfaces.IPlugin;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.common.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdImpl implements IPlugin {
    /**
     * Always reports not running.
     */
    @Override
    public boolean isRuning() {
        return false;
    }

    /**
     * Replaces the ad module's global report and logger hooks, so every ad log and report after
     * this goes through the host SDK.
     */
    private void addReportAndLog() {
        Log.setReport(new Log.Report() {
            @Override
            public void report(String key, Map<String, String> param) {
                // Only the show key raises an event. Ad type "3" posts a reward-video show, and
                // any other or missing type posts a generic video show; a missing product is
                // posted as "".
                if (key.equals("allin_sdk_ad_show")) {
                    if (param != null) {
                        String adType = param.get("ad_type");
                        String adProduct = param.get("ad_product");
                        // 3: reward video ad type
                        if (!TextUtils.isEmpty(adType) && adType.equals(String.valueOf(3))) {
                            KwaiEventCenter.getInstance().post(RewardVideoShowEvent.class).rewardVideoShow(TextUtils.isEmpty(adProduct) ? "" : adProduct);
                        } else {
                            KwaiEventCenter.getInstance().post(ADVideoShowEvent.class).adVideoShow(TextUtils.isEmpty(adProduct) ? "" : adProduct);
                        }
                    }
                }
                // Every key is reported, including show keys that also raised an event.
                SDKReport.report(key, param);
            }
        });
        // Each level maps one to one onto the same Flog level.
        Log.setLogger(new Log.Logger() {
            @Override
            public void d(String tag, String msg) {
                Flog.d(tag, msg);
            }

            @Override
            public void e(String tag, String msg) {
                Flog.e(tag, msg);
            }

            @Override
            public void i(String tag, String msg) {
                Flog.i(tag, msg);
            }

            @Override
            public void v(String tag, String msg) {
                Flog.v(tag, msg);
            }

            @Override
            public void w(String tag, String msg) {
                Flog.w(tag, msg);
            }
        });
    }


    /**
     * Converts a numeric SDK id to the channel key used by ADApi's maps.
     */
    private String parseChannel(int type) {
        return ADConstant.parseChannel(type);
    }


    @Override
    public void onAppCreate(Application application) {
        /**
         * 只在主进程初始化广告
         */
        if (!AllInSdkUtil.isMainProcess(application)) {
            return;
        }
        // Gives LifeUtil the global context, which checkSplash later uses for its preference reads
        // and writes.
        LifeUtil.getInstance().onAppCreate(GlobalData.getContext());


        //从公共配置中读取广告配置
        AdConfigManager.getInstance().registerListener(new AdConfigManager.ConfigChangeListener() {
            @Override
            public ConfigChannel updateConfig(boolean must) {
                // Builds a fresh ConfigChannel on each refresh and returns null when the host has
                // no AdConfig, which clears the manager's stored config. Example: types [2,1]
                // gives a defaultList of the two channel keys in that order.
                ConfigChannel config = null;
                AdConfig adConfig = ConfigTask.getAdConfig();
                if (adConfig != null) {
                    config = new ConfigChannel();
                    // Maps the host's primary ad type to the default channel.
                    config.defChannel = parseChannel(adConfig.type);
                    List<Integer> types = adConfig.types;
                    if (types != null && types.size() > 0) {
                        List<String> defaultList = new ArrayList<>();
                        int size = adConfig.types.size();
                        for (int i = 0; i < size; i++) {
                            int type = adConfig.types.get(i);
                            defaultList.add(parseChannel(type));
                        }
                        config.setDefaultList(defaultList);
                    }
                    if (adConfig.adDrifts != null) {
                        List<ConfigADDrift> adDrifts = new ArrayList<>();
                        // Each entry maps an SDK id to a JSON object of ad type to slot id, which
                        // ConfigADDrift turns into pairs.
                        for (Map.Entry<Integer, JSONObject> entry : adConfig.adDrifts.entrySet()) {
                            ConfigADDrift drift = new ConfigADDrift(entry.getKey(), entry.getValue());
                            adDrifts.add(drift);
                        }
                        config.setAdDrifts(adDrifts);
                    }
                }
                return config;
            }
        });
        SetupConfig setupConfig = new SetupConfig(DataUtil.getAppId(), DataUtil.getChannel(),
                CommonConfig.getInstance().getPublishAppMarket(), KwaiGameConstant.isUserTest, DataUtil.getDeviceId(), null);
        // Set before setupConfig is handed to ADApi.
        ConfigHttpRequestManager.setDefaultHeader(OkHttpManager.getDefaultHeaders());
        ADApi.getApi().setupConfig(setupConfig);
    }

    @Override
    public void onInitWithActivity() {
        // Debug mode is set before init.
        ADApi.getApi().setDebug(KwaiGameConstant.DEBUG);
        ADApi.getApi().init(ActivityLifeCycleManager.getInstance().getLastActivity());
        /**
         * 设置广告渠道根据ABTest动态变化
         */
        ADApi.getApi().setSceneListener(new SceneListener() {
            @Override
            public Info getInfo(String tag) {
                // The A/B value must be "channel_type". Example: "x_3" gives channel "x" and
                // adType 3. "x_y" fails to parse and the exception is caught, giving null. "a_b_c"
                // has three parts and also gives null.
                String abTest = String.valueOf(ABConfigClient.getInstance().getValue(tag));
                if (!TextUtils.isEmpty(abTest)) {
                    try {
                        String[] abs = abTest.split("_");
                        if (abs.length == 2) {
                            Info info = new Info();
                            info.channel = abs[0];
                            info.adType = Integer.valueOf(abs[1]);
                            return info;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        });
        addReportAndLog();
        /**
         * 网络恢复时通知广告 SDK
         */
        TaskDespatchManager.registerTask(new TaskDespatchManager.Task() {

            @Override
            public void onNetworkConnectMaiProcess() {
                super.onNetworkConnectMaiProcess();
                // Called on network reconnection in the main process, after the base task's own
                // handling.
                ADApi.getApi().onNetWorkChange();
            }

        });
    }
}
