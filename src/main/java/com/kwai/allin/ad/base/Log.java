/*
 * Routes the SDK's logging and event reporting through two swappable static hooks. Each level
 * method prefixes the caller's tag and forwards it to the current Logger, which by default writes
 * to Android's log and can be replaced, or set to null to silence output. report adds the ad pid
 * to the event map and, when a product is given, that product's SDK version. It then hands the map
 * to the installed Report or, if there is none, writes it as a debug line.
 */
package com.kwai.allin.ad.base;

import com.kwai.allin.ad.newapi.ADApiV2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Log {

    private static final String DEFAULT_TAG = "ad_1.19.10";

    /**
     * Default sink. Replacing it through setLogger affects every later call, and a null sink turns
     * all five level methods into no-ops.
     */
    private static Logger logger = new Logger() {
        @Override
        public void d(final String tag, final String text) {
            android.util.Log.d(tag,text);
        }

        @Override
        public void e(final String tag, final String text) {
            android.util.Log.e(tag,text);
        }

        @Override
        public void i(final String tag, final String text) {
            android.util.Log.i(tag,text);
        }

        @Override
        public void v(final String tag, final String text) {
            android.util.Log.v(tag,text);
        }

        @Override
        public void w(final String tag, final String text) {
            android.util.Log.w(tag,text);
        }
    };

    /**
     * Stays null until setReport is called, so until then report uses its logging fallback.
     */
    private static Report report;

    /**
     * Namespaces every tag, so the tag "net" is written as DEFAULT_TAG followed by "_net".
     */
    private static String changeTag(String tag) {
        return DEFAULT_TAG + "_" + tag;
    }

    public static void d(String tag, String text) {
        if (logger != null) {
            logger.d(changeTag(tag),text);
        }
    }

    public static void e(String tag, String text) {
        if (logger != null) {
            logger.e(changeTag(tag),text);
        }
    }

    public static void i(String tag, String text) {
        if (logger != null) {
            logger.i(changeTag(tag),text);
        }
    }

    /**
     * The caller's map is modified in place. With no Report installed and a null map, nothing is
     * logged at all.
     */
    public static void report(String action, Map<String, String> param) {
        if (param != null) {
            param.put("ad_pid", ADApiV2.getInstance().getPid());
        }
        if (param != null && param.containsKey("ad_product")) {
            param.put("sdk_version", ADApiV2.getInstance().getSDKVersion(param.get("ad_product")) + "");
        }
        if (report != null) {
            report.report(action, param);
        } else {
            StringBuilder info = new StringBuilder();
            info.append("Action:" + action);

            if (param != null) {
                Set<Map.Entry<String, String>> entrySet = param.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    info.append(" " + entry.getKey() + ":" + entry.getValue());
                }
                d("report", info.toString());
            }
        }
    }

    /**
     * Because ad_product is always put here, report also adds sdk_version to every event built by
     * this method. The two ints are stored as decimal strings.
     */
    public static void reportLoad(String action, int source, int type, String slot, String product) {
        Map<String, String> param = new HashMap<>();
        param.put("ad_product", product);
        param.put("ad_slot", slot);
        param.put("ad_type", type + "");
        param.put("ad_source", source+"");
        report(action, param);
    }

    public static void setLogger(Logger logger){
        Log.logger = logger;
    }

    public static void setReport(Report report) {
        Log.report = report;
    }

    public static void v(String tag, String text) {
        if (logger != null) {
            logger.v(changeTag(tag),text);
        }
    }

    public static void w(String tag, String text) {
        if (logger != null) {
            logger.w(changeTag(tag),text);
        }
    }

    public interface Report {
        void report(String action, Map<String, String> param);
    }

    public interface Logger {
        void d(String tag, String text);
        void e(String tag, String text);
        void i(String tag, String text);
        void v(String tag, String text);
        void w(String tag, String text);
    }
}
