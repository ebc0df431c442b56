/*
 * Keeps the command-to-bridge registry in a static map guarded by its own lock, so bridges
 * registered on any instance are seen by all. iFrameJSParser turns a page call into a command
 * lookup and a full bridge URL, then hands that URL to the bridge. The on* methods relay host
 * events to every bridge in registration order over a snapshot, so a bridge may register others
 * during a callback. syncCookie gives a page URL the current game's login values before it loads.
 */
package com.kwai.common.internal.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.kwai.common.internal.log.Flog;
import com.kwai.opensdk.MultiGame;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of the SDK's JS bridges, shared by every manager instance (the bridges are registered
 * once at init on one instance and used from each web page's own instance), and the fan-out of
 * page events to them.
 */
public class WebViewJsBridgeProxyManager {
    private static final String TAG = "WebViewJsBridge";
    /** Scheme of the URL a page loads to call a bridge: allin://command?callback=f&... */
    public static final String BRIDGE_SCHEME = "allin";

    /**
     * LinkedHashMap keeps registration order for the fan-out. Registering a command again replaces
     * its bridge but keeps its first position.
     */
    private static final Map<String, BaseJSBridge> sBridges = new LinkedHashMap<>();

    public interface TitleBarListener {
        void setRightBtnText(String text, View.OnClickListener listener);

        void setRightRedDotVisible(boolean isVisible);
    }

    public void registerJSBridge(BaseJSBridge bridge) {
        if (bridge == null || TextUtils.isEmpty(bridge.getBridgeCommand())) {
            return;
        }
        synchronized (sBridges) {
            sBridges.put(bridge.getBridgeCommand(), bridge);
        }
    }

    private static List<BaseJSBridge> bridges() {
        synchronized (sBridges) {
            // Copied under the lock, so the loops run without holding it and are unaffected by
            // later changes to the map.
            return new ArrayList<>(sBridges.values());
        }
    }

    /** The command a bridge URL names: its host (allin://command?..), else the text itself. */
    public static String getCommand(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        Uri parsed = Uri.parse(uri);
        if (!TextUtils.isEmpty(parsed.getScheme()) && !TextUtils.isEmpty(parsed.getHost())) {
            return parsed.getHost();
        }
        int q = uri.indexOf('?');
        return q >= 0 ? uri.substring(0, q) : uri;
    }

    /**
     * Runs the bridge a page called. uri is the bridge URL (or just the command name); json, when
     * given, carries parameters that are added to the URL's query. Returns false when no bridge
     * has that command.
     */
    public boolean iFrameJSParser(BaseWebView webView, String uri, String json) {
        String command = getCommand(uri);
        BaseJSBridge bridge;
        synchronized (sBridges) {
            // An empty uri gives a null command, which finds nothing, so false is returned before
            // uri is used further.
            bridge = command == null ? null : sBridges.get(command);
        }
        if (bridge == null) {
            Flog.d(TAG, "no bridge for " + command);
            return false;
        }
        String url = uri.contains("://") ? uri : BRIDGE_SCHEME + "://" + uri;
        if (!TextUtils.isEmpty(json)) {
            try {
                Uri.Builder builder = Uri.parse(url).buildUpon();
                JSONObject object = new JSONObject(json);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    builder.appendQueryParameter(key, object.optString(key));
                }
                url = builder.build().toString();
            } catch (Exception e) {
                // The URL is replaced only after every key is appended, so malformed JSON leaves
                // it unchanged and the bridge still runs.
                Flog.e(TAG, "bad bridge params " + json);
            }
        }
        bridge.executeIFrameJS(webView, url);
        // True means a bridge took the call, not that it succeeded.
        return true;
    }

    public void onPageLoaded(WebView webView, TitleBarListener titleBarListener) {
        for (BaseJSBridge bridge : bridges()) {
            bridge.onPageLoaded(webView, titleBarListener);
        }
    }

    public void onActivityResult(WebView webView, Activity activity, int requestCode, int resultCode, Intent data) {
        for (BaseJSBridge bridge : bridges()) {
            bridge.onActivityResult(webView, activity, requestCode, resultCode, data);
        }
    }

    public void onBackPress(WebView webView, Activity activity) {
        for (BaseJSBridge bridge : bridges()) {
            bridge.onBackPress(webView, activity);
        }
    }

    public void onRequestPermissionsResult(WebView webView, Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (BaseJSBridge bridge : bridges()) {
            bridge.onRequestPermissionsResult(webView, activity, requestCode, permissions, grantResults);
        }
    }

    public void onDestory(String url) {
        for (BaseJSBridge bridge : bridges()) {
            bridge.onDestory(url);
        }
    }

    public void onFinish() {
        for (BaseJSBridge bridge : bridges()) {
            bridge.onFinish();
        }
    }

    /**
     * Gives the page at url the current game's login cookies (app_id, game_id, game_token);
     * flush writes them out at once.
     */
    public static void syncCookie(String url, boolean flush) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        // CookieManager is one instance for the app, so this turns on cookie acceptance for all of
        // its WebViews.
        cookieManager.setAcceptCookie(true);
        MultiGame game = MultiGame.getInstance();
        setCookie(cookieManager, url, "app_id", game.getCurrentParasiticAppId());
        setCookie(cookieManager, url, "game_id", game.getCurrentParasiticGameId());
        setCookie(cookieManager, url, "game_token", game.getCurrentParasiticGameToken());
        // flush only forces the cookies to storage; they are set in memory either way.
        if (flush) {
            cookieManager.flush();
        }
    }

    private static void setCookie(CookieManager cookieManager, String url, String key, String value) {
        // Empty values are skipped, so no empty cookie is written and any earlier value stays.
        if (!TextUtils.isEmpty(value)) {
            cookieManager.setCookie(url, key + "=" + value);
        }
    }
}
