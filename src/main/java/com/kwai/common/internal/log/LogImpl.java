/*
 * Fans SDK log calls out to a list of back ends. The classes named in mLogNames are created by
 * reflection when the app is created and kept if the OS level meets their minimum; others can be
 * added with registerLogImpl. onAppCreate must come before onInitCrash, which hands each kept back
 * end the stored channel. Reports get common fields added and go to every back end, and a report
 * that a back end throws on is queued through a main-thread Handler and retried later.
 */
package com.kwai.common.internal.log;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.log.model.LogData;
import com.kwai.common.internal.report.IReportData;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ReflectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LogImpl implements ILog, ILog.ICrash {

    /**
     * Shared instance created when the class loads. The public constructor still allows others,
     * each with its own back end list and retry cache.
     */
    public static LogImpl getInstance() {
        return impl;
    }

    private static LogImpl impl = new LogImpl();

    private String mChannel;

    /**
     * Message codes for the retry Handler: DEL runs a retry pass over the cache, ADD stores one
     * failed report.
     */
    private final int CACHE_CODE_DEL = 10001;
    private final int CACHE_CODE_ADD = 10002;
    /**
     * Runs on the main looper and is the only code that touches cacheForILog, so report never
     * changes the cache from its own calling thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CACHE_CODE_DEL:
                    //定时处理缓存的数据
                    if (cacheForILog.size() > 0) {
                        repeatSend();
                    } else {
                        // Nothing is left to retry, so any passes still queued are dropped.
                        handler.removeMessages(CACHE_CODE_DEL);
                    }
                    break;
                case CACHE_CODE_ADD:
                    // Appends the failed report to that back end's list, creating the list on the
                    // first failure, then asks for a retry pass in 1000 ms. Each failure posts its
                    // own delayed pass.
                    Pair<ILog, IReportData> logIReportDataPair = (Pair<ILog, IReportData>) msg.obj;
                    List<IReportData> datas = cacheForILog.get(logIReportDataPair.first);
                    if (datas == null) {
                        datas = new ArrayList<>();
                    }
                    datas.add(logIReportDataPair.second);
                    cacheForILog.put(logIReportDataPair.first, datas);
                    handler.sendEmptyMessageDelayed(CACHE_CODE_DEL, 1000);
                    break;
            }
        }
    };
    /**
     * Back ends in the order they were added; each forwarding method loops over them on the
     * caller's thread.
     */
    private List<ILog> logs = new ArrayList<>();//子SDK的统计等;

    //第三方日志SDK的实现类
    private String[] mLogNames = new String[]{
            "com.kwai.allin.overseakanas.OverSeaKLogImpl",
            "com.kwai.sdk.allin.log.KLogImpl",
            "com.kwai.sdk.allin.log.BlogImpl"};


    public LogImpl() {

    }

    /**
     * A name that cannot be loaded or created yields null and is skipped. One whose getMinSupport
     * exceeds Build.VERSION.SDK_INT is logged and left out.
     */
    private void initThirdLog(Application context, List<ILog> logs) {
        for (String logName : mLogNames) {
            ILog log = instantLogByName(logName);
            if (log != null) {
                if (Build.VERSION.SDK_INT >= log.getMinSupport()) {
                    logs.add(log);
                } else {
                    Flog.d("Log",
                            "sdk not support version :" + log.getClass().getName() + " " + Build.VERSION.SDK_INT);
                }
            }
        }
    }

    /**
     * Needs a public no-argument constructor; any failure is caught and becomes null.
     */
    private ILog instantLogByName(String name) {
        try {
            return (ILog) Class.forName(name).newInstance();
        } catch (Exception e) {
            Flog.d("init", "init crash log error" + name);
            return null;
        }
    }

    /**
     * Looked up by method name on each back end through ReflectUtil rather than called through
     * ICrash, like testNative and the five-argument logException.
     */
    @Override
    public void crashLog(LogLevel level, String msg) {
        for (ILog log : logs) {
            ReflectUtil.callMethod(log, "crashLog", level,
                    msg);
        }
    }

    /**
     * Calls initSdk on fresh instances of each named class, not on the back ends held in logs, and
     * applies no minimum OS check.
     */
    public void initDialog(boolean isPortrait) {
        for (String logName : mLogNames) {
            ILog log = instantLogByName(logName);
            if (log != null)
                log.initSdk(isPortrait);
        }
    }

    @Override
    public void initSdk(boolean isPortrait) {

    }

    @Override
    public int getMinSupport() {
        return 0;
    }

    /**
     * Writes straight to logcat under All_, picking the call from level.getLevel(): 0 is verbose
     * and 5 is wtf. Any other value writes nothing.
     */
    public void log(LogLevel level, String tag, String msg) {
        switch (level.getLevel()) {
            case 0:
                Log.v("All_", tag + " " + msg);
                break;
            case 1:
                Log.d("All_", tag + " " + msg);
                break;
            case 2:
                Log.i("All_", tag + " " + msg);
                break;
            case 3:
                Log.w("All_", tag + " " + msg);
                break;
            case 4:
                Log.e("All_", tag + " " + msg);
                break;
            case 5:
                Log.wtf("All_", tag + " " + msg);
                break;
        }
    }

    @Override
    public void logCustom(String name, Map<String, String> params) {
        if (logs.size() > 0) {
            for (ILog log : logs) {
                log.logCustom(name, params);
            }
        }
    }

    /**
     * Each back end is wrapped so that one throwing does not stop the rest from getting the
     * throwable.
     */
    @Override
    public void logException(Thread t, Throwable e) {
        if (logs.size() > 0) {
            for (ILog log : logs) {
                try {
                    log.logException(t, e);
                } catch (Exception ee) {
                    Flog.e("LogImpl", "Exception:" + e.getMessage() + "\n" + ee.getMessage());
                }
            }
        }
    }

    @Override
    public void logLogin(String name, Map<String, String> params) {
        if (logs.size() > 0) {
            for (ILog log : logs) {
                log.logLogin(name, params);
            }
        }
    }

    @Override
    public void logPay(String name, Map<String, String> params) {
        if (logs.size() > 0) {
            for (ILog log : logs) {
                log.logPay(name, params);
            }
        }
    }

    /**
     * A null channel becomes "ks" before the named back ends are created.
     */
    @Override
    public void onAppCreate(Application context, String channel) {
        mChannel = channel == null ? "ks" : channel;
        initThirdLog(context, logs);
    }

    /**
     * The channel once the channel plugin is known (at onAppCreate it is not yet); the back ends
     * get it in onInitCrash.
     */
    void setChannel(String channel) {
        mChannel = channel;
    }

    /**
     * Acts only on back ends already in logs, so it needs onAppCreate first. Each back end gets
     * the app and the current channel, and addThirdCrash is called once per back end.
     */
    public void onInitCrash(Application context) {
        //初始化异常捕获
        AUncaughtExceptionHandler.getInstance().init();
        if (logs.size() > 0) {
            for (ILog log : logs) {
                log.onAppCreate(context, mChannel);
                AUncaughtExceptionHandler.getInstance().addThirdCrash();
            }
        }
    }

    @Override
    public void onLogin(String userId) {
        if (logs.size() > 0) {
            for (ILog log : logs) {
                log.onLogin(userId);
            }
        }
    }

    /**
     * Skips a back end already in the list, as judged by equals.
     */
    public void registerLogImpl(ILog logImpl) {
        if (!logs.contains(logImpl)) {
            logs.add(logImpl);
        }
    }

    private HashMap<ILog, List<IReportData>> cacheForILog = new HashMap<>();

    /**
     * For each back end, sends the oldest cached report, then the rest starting from the newest,
     * so [A, B, C] goes out as A, C, B. Each item leaves the list only after it is sent. A throw
     * therefore keeps the rest, schedules one more pass unless one is pending, and moves on to the
     * next back end. A back end leaves the map once its list is empty.
     */
    private void repeatSend() {
        Iterator<ILog> iterator = cacheForILog.keySet().iterator();
        while (iterator.hasNext()) {
            ILog log = iterator.next();
            List<IReportData> datas = cacheForILog.get(log);
            if (datas.size() > 0) {
                IReportData data = datas.get(0);
                try {
                    log.report(data);
                    datas.remove(data);
                    for (int i = datas.size() - 1; i >= 0; i--) {
                        IReportData remove = datas.get(i);
                        log.report(remove);
                        datas.remove(remove);
                    }
                    if (datas.size() == 0) {
                        iterator.remove();
                    }
                } catch (Exception e) {
                    if (!handler.hasMessages(CACHE_CODE_DEL)) {
                        handler.sendEmptyMessageDelayed(CACHE_CODE_DEL, 1000);
                    }
                }
            }
        }
        // An empty cache cancels any passes still queued.
        if (cacheForILog.size() <= 0) {
            handler.removeMessages(CACHE_CODE_DEL);
        }

    }

    /**
     * 日志上报
     */
    @Override
    public void report(IReportData data) {
        // Only LogData carries a params Bundle, which is filled in place before any back end sees
        // it. The account fields need an agent from CommonConfig, the SDK version is always set,
        // and each other field is added only when its value is non-empty.
        if (data instanceof LogData) {
            //补充公共参数
            Bundle bundle = ((LogData) data).getParams();
            if (bundle != null) {
                if (CommonConfig.getInstance().getKanasAgent() != null) {
                    bundle.putString("game_account_id", "" + CommonConfig.getInstance().getKanasAgent().userId());
                    if (!TextUtils.isEmpty(CommonConfig.getInstance().getKanasAgent().extension)) {
                        bundle.putString("game_extension", CommonConfig.getInstance().getKanasAgent().extension);
                    }
                }
                bundle.putString("allin_sdk_version", "1.19.10");
                if (!TextUtils.isEmpty(CommonConfig.getInstance().getChannelSdkVersion())) {
                    bundle.putString("channel_sdk_version", CommonConfig.getInstance().getChannelSdkVersion());
                }
                if (!TextUtils.isEmpty(CommonConfig.getInstance().getPublishAppMarket())) {
                    bundle.putString("distribution-channels", CommonConfig.getInstance().getPublishAppMarket());
                }
                if (!TextUtils.isEmpty(DataUtil.getKwaiAndroidId())) {
                    bundle.putString("kwai_device_id", DataUtil.getKwaiAndroidId());
                }
                if (!TextUtils.isEmpty(DataUtil.getIMEI())) {
                    bundle.putString("imei", DataUtil.getIMEI());
                }
                if (!TextUtils.isEmpty(DataUtil.getOaId())) {
                    bundle.putString("oaid", DataUtil.getOaId());
                }
            }
        }
        if (logs.size() > 0) {
            for (ILog log : logs) {
                try {
                    log.report(data);
                } catch (Exception e) {
                    // 上报失败时缓存数据，稍后重试
                    Message message = handler.obtainMessage();
                    // Posted at the front of the queue, so the failure is stored ahead of other
                    // pending messages. The cached object is the same data, enrichment included.
                    message.what = CACHE_CODE_ADD;
                    message.obj = new Pair<>(log, data);
                    handler.sendMessageAtFrontOfQueue(message);
                }
            }
        }
    }

    /**
     * A crash goes to a back end's own crash entry, unCaughtException(Thread, Throwable) found by
     * name (Kanas reports it as a crash); a back end without one gets it through logException, the
     * entry for caught throwables.
     */
    public void unCaughtException(Thread t, Throwable e) {
        if (logs.size() > 0) {
            for (ILog log : logs) {
                if (ReflectUtil.findMethod(log.getClass(), "unCaughtException", new Object[]{t, e}) != null) {
                    ReflectUtil.callMethod(log, "unCaughtException", t, e);
                } else {
                    log.logException(t, e);
                }
            }
        }
    }

    @Override
    public void testANR() {
        // Blocks the calling thread for 30 sleeps of 5000 ms, about 150 s in all. The counter is
        // advanced inside the message, so it reads 1/30 through 30/30, and an interrupt only
        // prints its trace before the loop goes on.
        for (int i = 0; i < 30; ) {
            Flog.d("crash", "try main sleep for make a test anr!" + " try:" + (++i) + "/30"
                    + " , kill it if you don't want to wait!");
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void testJava() {
        // Throws on the calling thread so the uncaught crash path can be exercised.
        throw new RuntimeException("This Crash create for Test! You can go to Bugly see more detail!");
    }

    @Override
    public void testNative() {
        for (ILog log : logs) {
            ReflectUtil.callMethod(log, "testNative");
        }
    }

    @Override
    public void logException(int type, String tag, String msg, String reason,
                             Map<String, String> extraLog) {
        for (ILog log : logs) {
            ReflectUtil.callMethod(log, "logException", type,
                    tag, msg, reason, extraLog);
        }
    }
}
