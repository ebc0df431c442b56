/*
 * Fetches a per-app remote configuration, stores it as a raw JSON string, and answers feature
 * switches, URLs and SMS types from it, along with a separately fetched ad configuration.
 * syncConfig requests the options for the app id. When the response reports result 1, it saves the
 * body through DataUtil, notifies TaskDespatchManager, sets the monitor switches and starts a
 * permission-info request whose callback applies the privacy-remind flag. Every getter re-parses
 * the stored string through getConfigAsJsonObject and falls back to a default when nothing usable
 * is stored. updateAdConfig fills the static mAdConfig from its own request, and
 * onAppStartMainProcess runs syncConfig and then updateAdConfig on the calling thread.
 */
package com.kwai.common.internal.config;

import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.ad.AdConfig;
import com.kwai.common.internal.event.KwaiMonitorClient;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.log.LogImpl;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.permission.model.PermissionModel;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A dispatch-manager task: the manager's lifecycle hooks drive the network syncs, and the static
 * getters serve the results to the rest of the SDK.
 */
public class ConfigTask extends TaskDespatchManager.Task{
    private static final String TAG = "ConfigTask";

    /**
     * Returned by getSMSType when the stored config is missing or its sms_type is empty.
     */
    private static final String DEFAULT_SMS_TYPE = "1794";

    /**
     * Returned by getChangeBindPhoneSMSType unless the config has a non-empty
     * change_bind_phone_sms_type.
     */
    private static final String DEFAULT_BIND_SMS_TYPE = "2268";

    /**
     * Stays null until an ad request succeeds. It is then replaced as a whole, and a later failure
     * does not clear it, so the last good value is kept.
     */
    private static AdConfig mAdConfig;

    /**
     * The 0 default covers only a missing or unparseable config. If the config exists but lacks
     * the key, optDouble without a fallback yields NaN.
     */
    public static double getADShowPayRate() {
        JSONObject jsonObject = getConfigAsJsonObject();
        double show = 0;
        if (jsonObject != null) {
            show = jsonObject.optDouble("ad_show_pay_rate");
        }
        return show;
    }

    public static boolean isCouponEnable(){
        JSONObject jsonObject = getConfigAsJsonObject();
        if(jsonObject!=null) {
            return jsonObject.optBoolean("coupon_switch",false);
        }
        return false;
    }

    /**
     * The default of 1 applies only when no config is stored. A stored config without
     * uncer_recharge_switch gives optInt's 0 instead.
     */
    public static int getPayWithCertifySwitch() {
        JSONObject jsonObject = getConfigAsJsonObject();
        int certify = 1;
        if (jsonObject != null) {
            certify = jsonObject.optInt("uncer_recharge_switch");
        }
        return certify;
    }

    public static int getLiveMode() {
        JSONObject jsonObject = getConfigAsJsonObject();
        int mode = 0;
        if (jsonObject != null) {
            mode = jsonObject.optInt("live_mode", 0);
        }
        return mode;
    }

    /**
     * An empty or missing passport_sid falls back to a value built from the app id, so app id 123
     * gives "gamezt_123.api".
     */
    public static String getPassportSID() {
        JSONObject jsonObject = getConfigAsJsonObject();
        String sid = "";
        if (jsonObject != null) {
            sid = jsonObject.optString("passport_sid");
        }
        if(TextUtils.isEmpty(sid)){
            sid = "gamezt_"+ DataUtil.getAppId()+".api";
        }
        return sid;
    }

    public static boolean isCreateAccountForVisitor() {
        JSONObject jsonObject = getConfigAsJsonObject();
        if (jsonObject != null) {
            return jsonObject.optBoolean("create_account_for_visitor",false);
        }
        return false;
    }

    /**
     * Returns null when there is no config or when the key is absent or not a JSON object.
     */
    public static JSONObject getCommunicationOperator() {
        JSONObject jsonObject = getConfigAsJsonObject();
        if (jsonObject != null) {
            try {
                return jsonObject.optJSONObject("communication_operator");
            }catch (Exception e){
                return null;
            }
        }
        return null;
    }

    public static boolean needIdentifierCollection() {
        JSONObject jsonObject = getConfigAsJsonObject();
        if (jsonObject != null) {
            return jsonObject.optBoolean("identifier_collection",false);
        }
        return false;
    }

    /**
     * Splits the comma-separated pay_unsuited_os value without trimming, so "8.0, 9" yields "8.0"
     * and " 9". Returns null when there is no config or the value is empty.
     */
    public static Collection<String>  getWechatPayBugOsVersion(){
        JSONObject jsonObject = getConfigAsJsonObject();
        if (jsonObject != null){
            String bug = jsonObject.optString("pay_unsuited_os");
            if(!TextUtils.isEmpty(bug)){
                CopyOnWriteArrayList<String> value = new CopyOnWriteArrayList<String>();
                String[] strs = bug.split(",");
                if(strs!=null&&strs.length>0) {
                    for (String str : strs) {
                        value.add(str);
                    }
                    return value;
                }
            }
        }
        return null;
    }

    public static String getCustomServiceUrl() {
        JSONObject jsonObject = getConfigAsJsonObject();
        String customServiceUrl = "";
        if (jsonObject != null) {
            customServiceUrl = jsonObject.optString("customer_service_url");
        }
        return customServiceUrl;
    }

    public static String getCustomServiceIMUrl() {
        JSONObject jsonObject = getConfigAsJsonObject();
        String customServiceUrl = "";
        if (jsonObject != null) {
            customServiceUrl = jsonObject.optString("customer_service_im_url");
        }
        return customServiceUrl;
    }

    public static String getFeedbackUrl() {
        JSONObject jsonObject = getConfigAsJsonObject();
        String feedbackUrl = "";
        if (jsonObject != null) {
            feedbackUrl = jsonObject.optString("customer_feedback_url");
        }
        return feedbackUrl;
    }

    public static boolean isSupportHardDecode() {
        JSONObject jsonObject = getConfigAsJsonObject();
        if (jsonObject != null) {
            return jsonObject.optBoolean("hardware_decoding",false);
        }
        return false;
    }

    public static boolean needAntiAddiction(){
        JSONObject jsonObject = getConfigAsJsonObject();
        if (jsonObject != null) {
            return jsonObject.optBoolean("anti_addiction",false);
        }
        return false;
    }

    public static boolean needAntiAddictionCustomUi(){
        JSONObject jsonObject = getConfigAsJsonObject();
        if (jsonObject != null) {
            return jsonObject.optBoolean("anti_addiction_custom_ui",false);
        }
        return false;
    }

    /**
     * optBoolean without a fallback gives false for a missing key and also accepts the strings
     * "true" and "false".
     */
    public static boolean isCertRequired(){
        JSONObject jsonObject = getConfigAsJsonObject();
        if(jsonObject!=null){
            return jsonObject.optBoolean("cert_required");
        }
        return false;
    }

    public static boolean isCertForce(){
        JSONObject jsonObject = getConfigAsJsonObject();
        if(jsonObject!=null){
            return jsonObject.optBoolean("cert_force");
        }
        return false;
    }

    public static boolean isCertActivityEnable(){
        JSONObject jsonObject = getConfigAsJsonObject();
        if(jsonObject!=null){
            return jsonObject.optBoolean("enable_cert_activity");
        }
        return false;
    }

    public static boolean isFeedBackEnable(){
        JSONObject jsonObject = getConfigAsJsonObject();
        if(jsonObject!=null){
            return jsonObject.optBoolean("feedback_enable",false);
        }
        return false;
    }

    public static boolean getSFActivitySwitch() {
        JSONObject jsonObject = getConfigAsJsonObject();
        if(jsonObject!=null){
            return jsonObject.optBoolean("spring_festival_activity_switch",false);
        }
        return false;
    }

    public static boolean isABTestEnable(){
        JSONObject jsonObject = getConfigAsJsonObject();
        if(jsonObject!=null){
            return jsonObject.optBoolean("abtest_enable",false);
        }
        return false;
    }

    public static boolean isShowPrivacyDialog(){
        JSONObject jsonObject = getConfigAsJsonObject();
        if(jsonObject!=null){
            return jsonObject.optBoolean("privacy_remind",false);
        }
        return false;
    }

    /**
     * Unlike most getters, this one uses an explicit else branch, but the result is the same:
     * false whenever no config is stored.
     */
    public static boolean enableAutoAppendLastFrameVideo() {
    	JSONObject jsonObject = getConfigAsJsonObject();
        if(jsonObject!=null) {
            return jsonObject.optBoolean("enable_auto_share_back_paste", false);
        }else {
        	return false;
        }
    }
    
    public static String getLastFrameVideoUrl() {
    	JSONObject jsonObject = getConfigAsJsonObject();
        if(jsonObject!=null) {
            return jsonObject.optString("share_back_paste_url", "");
        }else {
        	return "";
        }
    }
    
    public static String getCommunityProvider(){
        JSONObject jsonObject = getConfigAsJsonObject();
        if(jsonObject!=null){
            return jsonObject.optString("community_provider");
        }
        return "";
    }

    /**
     * Uses DEFAULT_SMS_TYPE both when no config is stored and when the stored sms_type is empty.
     */
    public static String getSMSType(){
        JSONObject jsonObject = getConfigAsJsonObject();
        String smsType = "";
        if(jsonObject!=null){
            smsType = jsonObject.optString("sms_type");
        }
        return TextUtils.isEmpty(smsType)?DEFAULT_SMS_TYPE:smsType;
    }

    public static String getChangeBindPhoneSMSType(){
        JSONObject jsonObject = getConfigAsJsonObject();
        String smsType = DEFAULT_BIND_SMS_TYPE;
        if(jsonObject!=null){
            String value = jsonObject.optString("change_bind_phone_sms_type");
            if(!TextUtils.isEmpty(value)){
                smsType = value;
            }
        }
        return smsType;
    }

    /**
     * Returns the cached value at once and refreshes it on a background thread. The very first
     * call can return null, and callers see the new value only on a later call.
     */
    public static AdConfig getAdConfig(){
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                updateAdConfig();
            }
        });
        return mAdConfig;
    }

    /**
     * Runs the request on the caller's thread and blocks. If the request fails, it still returns
     * the previous value, or null.
     */
    public static AdConfig getAdConfigSync(){
        updateAdConfig();
        return mAdConfig;
    }

    /**
     * Sends a GET to the ad endpoint with app_id as a query parameter. Only a response with result
     * 1 builds a new AdConfig, and every other outcome, including exceptions, is only logged.
     */
    private static void updateAdConfig(){
        try {
            Request.Builder builder = OkHttpManager.getDefaultRequestBuild()
                    .get()
                    .url(KwaiGameConstant.getAdDift()+"?app_id="+DataUtil.getAppId());
            Response response = OkHttpManager.getOkHttpClient(null).newCall(builder.build()).execute();
            if(response!=null){
                if(response.isSuccessful()){
                    String result = response.body().string();
                    if(!TextUtils.isEmpty(result)){
                        JSONObject jsonObject = new JSONObject(result);
                        // For example, {"result":1,"ad_product":2,"ad_priority":[3,1]} gives type
                        // 2 and types [3,1].
                        if(1 == jsonObject.optInt("result")){
                            AdConfig adConfig = new AdConfig();
                            adConfig.type = jsonObject.optInt("ad_product");
                            JSONArray jsonArray = jsonObject.optJSONArray("ad_priority");
                            // Leaves types unset when ad_priority is missing or empty.
                            if(jsonArray!=null&&jsonArray.length()>0){
                                List<Integer> list = new ArrayList<>();
                                for(int j=0;j<jsonArray.length();j++){
                                    list.add(jsonArray.optInt(j));
                                }
                                adConfig.types = list;
                            }
                            // ad_drift is read as a string and parsed into its own JSON object, so
                            // an embedded object and a JSON-encoded string both work.
                            String adDrift = jsonObject.optString("ad_drift");
                            if(!TextUtils.isEmpty(adDrift)){
                                adConfig.adDrifts = parseConfigADDrift(adDrift);
                            }
                            mAdConfig = adConfig;
                        }else {
                            Flog.d("AdConfig",result);
                        }
                    }else {
                        Flog.d("AdConfig","result:null");
                    }
                }else {
                    Flog.d("AdConfig","request:fail/"+response.code()+" "+response.message());
                }
            }else {
                Flog.d("AdConfig","request:null");
            }
        } catch (Exception e) {
            Flog.d("AdConfig",""+e);
        }
    }

    /**
     * Maps integer keys to JSON-object values. Given {"2":{"x":1},"a":{}}, the result holds only 2
     * -> {"x":1}, because the inner catch drops the key that is not a number. Malformed outer JSON
     * returns null, which leaves adDrifts null.
     */
    private static Map<Integer,JSONObject> parseConfigADDrift(String adDrift){
        if(TextUtils.isEmpty(adDrift))return null;
        try {
            Map<Integer,JSONObject> map = new HashMap<>();
            JSONObject jsonObject = new JSONObject(adDrift);
            Iterator<String> it = jsonObject.keys();
            String key;
            String value;
            while (it.hasNext()) {
                key = it.next();
                // 获得value
                value = jsonObject.optString(key);
                try {
                    map.put(Integer.parseInt(key),new JSONObject(value));
                } catch (Exception e) {}
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses the stored string again on every call, with no caching, so each getter sees the
     * config most recently saved by syncConfig. Returns null for an empty string or malformed
     * JSON, and logs the parse error.
     */
    private static JSONObject getConfigAsJsonObject() {
        String value = DataUtil.getGlobalConfig();
        if(!TextUtils.isEmpty(value)) {
            try {
                return new JSONObject(value);
            } catch (Exception e) {
                Flog.e(TAG, e.getMessage());
            }
        }
        return null;
    }

    /**
     * Returns without any request or state change when no kwai_app_id is configured. Going offline
     * first turns the privacy remind off.
     */
    private static void syncConfig() {
        String appId = (String) GlobalData.getProperties().get("kwai_app_id");
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        if(!NetworkUtil.hasNetwork(GlobalData.getContext())){
            PermissionRemindManager.getInstance().setPrivacyRemind(false);
            return;
        }
        // No separator is added before app_id, so the base URL from KwaiGameConstant has to supply
        // it.
        String requestUrl = KwaiGameConstant.getOptionConfigUrl() + "app_id=" + GlobalData.getProperties().get("kwai_app_id");
        Request.Builder builder = OkHttpManager.getDefaultRequestBuild()
                .get()
                .url(requestUrl);
        try {
            Flog.d("syncConfig", String.format("request run %s", requestUrl));
            Response response = OkHttpManager.getOkHttpClient(null).newCall(builder.build()).execute();
            if (response != null && response.isSuccessful()) {
                String options = response.body().string();
                if (!TextUtils.isEmpty(options)) {
                    JSONObject jsonObject = new JSONObject(options);
                    Flog.d(TAG, "options=" + options);
                    // A response with result other than 1 falls through: the stored config and the
                    // privacy-remind flag are left unchanged.
                    if (jsonObject.optInt("result") == 1) {
                        Flog.e(TAG, "sync config success ");
                        // The config is stored before onConfigSync runs, so any task that reads
                        // the getters during that notification sees the new values.
                        DataUtil.setGloablConfig(options);
                        Flog.d(TAG, "setGloablConfig");
                        TaskDespatchManager.onConfigSync();
                        Flog.d(TAG, "onConfigSync");
                        // Both monitor switches default to true when the response omits them.
                        KwaiMonitorClient.setHioSwitch(jsonObject.optBoolean("hio_switch",true));
                        Flog.d(TAG, "setHioSwitch");
                        KwaiMonitorClient.setReYunSwitch(jsonObject.optBoolean("tracking_io_switch",true));
                        Flog.d(TAG, "setReYunSwitch");
                        // This is captured by the callback below, so the flag applies only when
                        // permission info arrives, not at this point.
                        final boolean privacyRemind = jsonObject.optBoolean("privacy_remind",false);
                        PermissionRemindManager.getInstance().requestPermissionsInfo((String)GlobalData.getProperties().get("kwai_app_id"), new PermissionModel.PermissionInfoListener() {
                            @Override
                            public void permissionInfoCallback() {
                                // Inside the callback, delayed phone-state permission, the privacy
                                // flag and the log dialog are all set from the same fetched value.
                                PermissionRemindManager.getInstance().setDelayRequestPhoneStatePermission(true);
                                PermissionRemindManager.getInstance().setPrivacyRemind(privacyRemind);
                                LogImpl.getInstance().initDialog(privacyRemind);
                            }
                        });
                        Flog.d(TAG, "privacyRemind");
                        return;
                    }
                }
            } else {
                // An HTTP failure or a null response turns the privacy remind off and logs the
                // message when one is available.
                PermissionRemindManager.getInstance().setPrivacyRemind(false);
                Flog.e(TAG, "sync config fail " + (response != null ? response.message() : ""));
            }
        } catch (Exception e) {
            // Any exception, including a JSON parse error, also turns the privacy remind off and
            // logs the stack trace.
            PermissionRemindManager.getInstance().setPrivacyRemind(false);
            Flog.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void onAppStartMainProcess() {
        Flog.v(TAG, " onAppStartMainProcess, so load config");
        // Runs before the ad fetch, and each call blocks on its own request in turn, so the
        // start-up hook waits for both.
        syncConfig();
        updateAdConfig();
    }

    @Override
    public void onInitSuccess() {
        super.onInitSuccess();
        // Tells PermissionRemindManager that SDK initialisation has finished, after the base class
        // has handled the event.
        PermissionRemindManager.getInstance().setSdkIsInit(true);
    }
}
