/*
 * Page state (the per-activity records, the current record and the standalone page) is guarded by
 * this instance's monitor. The page methods and the lifecycle callbacks all take that monitor.
 * mConfig and mAssembler are volatile and are read without a lock by log, through which every add
 * method passes. Page show events come in through addPageShowEvent, the PageEventReporter role
 * this instance is given when ActivityPageRecords are created. Elements recorded on a page become
 * the refer element of later show events for pages whose referPage is that page.
 */
package com.kwai.kanas;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.kuaishou.android.vader.Channel;
import com.kuaishou.android.vader.Logger;
import com.kuaishou.android.vader.assembler.Assembler;
import com.kuaishou.android.vader.dagger.ContextModule;
import com.kuaishou.android.vader.dagger.DaggerVaderComponent;
import com.kuaishou.android.vader.dagger.VaderModule;
import com.kuaishou.android.vader.uploader.VaderConfig;
import com.kuaishou.protobuf.log.event.nano.ClientEvent;
import com.kuaishou.protobuf.log.stat.nano.ClientStat;
import com.kwai.kanas.interfaces.CommonParams;
import com.kwai.kanas.interfaces.CustomProtoEvent;
import com.kwai.kanas.interfaces.CustomStatEvent;
import com.kwai.kanas.interfaces.Element;
import com.kwai.kanas.interfaces.ExceptionEvent;
import com.kwai.kanas.interfaces.KanasAgent;
import com.kwai.kanas.interfaces.KanasConfig;
import com.kwai.kanas.interfaces.Page;
import com.kwai.kanas.interfaces.PageTag;
import com.kwai.kanas.interfaces.Task;
import com.kwai.kanas.location.Location;
import com.kwai.kanas.page.ActivityPageRecord;
import com.kwai.kanas.page.PageElement;
import com.kwai.kanas.page.PageRecord;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The log SDK's entry. Each call becomes a {@link ReportEvent} holding the given log messages
 * (ClientEvent show/task events, ClientStat launch and API-cost events, exception and custom
 * fields) plus the app's common fields, and is handed to vader, which stores it and uploads it in
 * batches to the configured log hosts. Before {@link #startWithConfig} (and in processes that never
 * start it) events are dropped.
 *
 * <p>Pages: activities are followed through the application's lifecycle callbacks, one
 * {@link ActivityPageRecord} each, and {@link #setCurrentPage} moves the current activity's page;
 * with no activity known a page is shown on its own.
 */
public class Kanas implements PageEventReporter {
    private static final String TAG = "Kanas";
    private static final Kanas INSTANCE = new Kanas();
    /**
     * One shared Gson instance turns the agent's A/B map into a JSON string.
     */
    private static final Gson GSON = new Gson();
    /** How long a crash report waits for its database write. */
    private static final long CRASH_WRITE_WAIT_MS = 1000;

    /**
     * Also serves as the started flag: set once, after vader is built, and never cleared.
     */
    private volatile KanasConfig mConfig;
    private volatile Assembler mAssembler;
    /**
     * Read from the lifecycle callbacks; once false, activity resumes change the current record
     * but report no page events.
     */
    private volatile boolean mAutoPageView = true;
    /**
     * Keyed by the activity's hashCode; an entry lives from the first lifecycle callback that
     * creates it until onActivityDestroyed.
     */
    private final Map<Integer, ActivityPageRecord> mActivityRecords = new HashMap<>();
    /**
     * The most recently resumed activity's record, or null. While it is set, setCurrentPage and
     * findPage work through it rather than through mStandalonePage.
     */
    private ActivityPageRecord mCurrentActivityRecord;
    /**
     * The page shown through setCurrentPage while no activity record is current.
     */
    private PageRecord mStandalonePage;

    private Kanas() {
    }

    public static Kanas get() {
        return INSTANCE;
    }

    /** Starts vader with the config's hosts and interval; a second call is ignored. */
    public synchronized void startWithConfig(Context context, KanasConfig config) {
        // A repeated start keeps the first config and assembler; the new config is ignored
        // entirely.
        if (mConfig != null) {
            Log.w(TAG, "Kanas is already started");
            return;
        }
        // The trailing "" is passed to VaderConfig as given.
        VaderConfig vaderConfig = new VaderConfig(new Logger() {
            @Override
            public void exception(Throwable throwable) {
                Log.w(TAG, "vader: " + throwable);
            }

            @Override
            public void event(String key, String value) {
                Log.d(TAG, "vader: " + key + " " + value);
            }
        }, config.hosts(), config.logReportIntervalMs(), "");
        // vader is built through its Dagger component; the assembler is the only piece kept, and
        // every log goes to it.
        mAssembler = DaggerVaderComponent.builder()
                .contextModule(new ContextModule(context))
                .vaderModule(new VaderModule(vaderConfig))
                .build()
                .getAssembler();
        // mConfig is written after mAssembler, so once getConfig returns non-null the assembler is
        // already set.
        mConfig = config;
        Context app = context.getApplicationContext();
        // Activity tracking starts only when the application context is an Application; otherwise
        // pages come only from setCurrentPage.
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(new PageLifecycle());
        }
    }

    @Nullable
    public KanasConfig getConfig() {
        return mConfig;
    }

    /** Activities are no longer shown as pages by themselves; only setCurrentPage shows pages. */
    public void disableAutoPageView() {
        mAutoPageView = false;
    }

    public void addCustomStatEvent(String key, String value) {
        addCustomStatEvent(CustomStatEvent.builder().key(key).value(value).build());
    }

    /**
     * Custom events use the normal channel unless their common params ask for realtime.
     */
    public void addCustomStatEvent(CustomStatEvent event) {
        ReportEvent report = new ReportEvent();
        report.eventId = event.eventId();
        report.customKey = event.key();
        report.customValue = event.value();
        log(report, event.commonParams(), "CustomStatEvent", Channel.NORMAL);
    }

    public void addCustomProtoEvent(CustomProtoEvent event) {
        ReportEvent report = new ReportEvent();
        report.eventId = event.eventId();
        report.customProtoType = event.type();
        report.customProtoPayload = event.payload();
        log(report, event.commonParams(), "CustomProtoEvent", Channel.NORMAL);
    }

    public void addElementShowEvent(Element element) {
        addElementShowEvent(element, null);
    }

    /** An element shown on the tagged page (the current page without a tag). */
    public synchronized void addElementShowEvent(Element element, @Nullable PageTag pageTag) {
        // findPage falls back to the current page when the tag matches nothing, so an element can
        // be attributed to a different page than the tag names.
        PageRecord page = findPage(pageTag);
        ClientEvent.ShowEvent show = new ClientEvent.ShowEvent();
        show.action = 1;
        show.type = 12;
        show.status = 1;
        show.actionType = 1;
        show.elementPackage = elementPackage(element.action(), element.params());
        show.contentPackage = emptyIfNull(element.details());
        if (page != null) {
            show.urlPackage = urlPackage(page);
            // The stored element becomes the refer element of show events for pages whose
            // referPage is this one.
            page.setElement(new PageElement(element.action(), element.params()));
        }
        ClientEvent.EventPackage eventPackage = new ClientEvent.EventPackage();
        eventPackage.showEvent = show;
        ReportEvent report = new ReportEvent();
        report.eventId = element.eventId();
        report.eventPackage = eventPackage;
        log(report, element.commonParams(), "ElementShowEvent", null);
    }

    public void addTaskEvent(Task task) {
        addTaskEvent(task, null);
    }

    /** A task on the tagged page (the current page without a tag). */
    public synchronized void addTaskEvent(Task task, @Nullable PageTag pageTag) {
        PageRecord page = findPage(pageTag);
        ClientEvent.TaskEvent taskEvent = new ClientEvent.TaskEvent();
        taskEvent.type = task.type();
        taskEvent.status = task.status();
        taskEvent.operationType = task.operationType();
        taskEvent.operationDirection = task.operationDirection();
        taskEvent.sessionId = emptyIfNull(task.sessionId());
        taskEvent.elementPackage = elementPackage(task.action(), task.params());
        taskEvent.contentPackage = emptyIfNull(task.details());
        if (page != null) {
            taskEvent.urlPackage = urlPackage(page);
            // The refer URL is added only when the page knows the page it came from.
            if (page.referPage != null) {
                taskEvent.referUrlPackage = urlPackage(page.referPage);
            }
        }
        ClientEvent.EventPackage eventPackage = new ClientEvent.EventPackage();
        eventPackage.taskEvent = taskEvent;
        ReportEvent report = new ReportEvent();
        report.eventId = task.eventId();
        report.eventPackage = eventPackage;
        log(report, task.commonParams(), "TaskEvent", null);
    }

    /**
     * Moves the current page: the activity on screen records it (leave of the old page, show of
     * the new); with no activity known the page is shown on its own after the previous one leaves.
     */
    public synchronized void setCurrentPage(Page page) {
        // While an activity is current, the page change belongs to that activity's record, and the
        // standalone page is left untouched.
        if (mCurrentActivityRecord != null) {
            mCurrentActivityRecord.onPageChanged(page);
            return;
        }
        long now = SystemClock.elapsedRealtime();
        PageRecord previous = mStandalonePage;
        // The same identity again updates the existing record in place and reports no show events.
        if (previous != null && previous.identity.equals(page.identity())) {
            previous.update(page);
            return;
        }
        PageRecord next = new PageRecord(null, page, previous, null);
        // The leave event is sent only for a page that actually entered or resumed. It uses action
        // 2, which makes addPageShowEvent fill in the stay length.
        if (previous != null && previous.hasEnteredOrResumed()) {
            previous.onLeave(now);
            addPageShowEvent(previous, 11, 2, next.getActionType(), null, null, false, false);
        }
        mStandalonePage = next;
        next.onEnter(now);
        // The first standalone page (no previous) is reported with firstLoad and singlePage both
        // set.
        addPageShowEvent(next, 11, 1, next.getActionType(), page.status(), page.createDuration(),
                previous == null, previous == null);
    }

    public void addAppLaunchEvent(ClientStat.LaunchEvent launchEvent) {
        ReportEvent report = new ReportEvent();
        report.launchEvent = launchEvent;
        // Realtime common params route launch events to the real-time channel.
        log(report, CommonParams.builder().realtime(true).build(), "LaunchEvent", null);
    }

    /** A crash (type 1) is sent at once and waits briefly for its database write. */
    public void addExceptionEvent(String message, int type) {
        addExceptionEvent(ExceptionEvent.builder().message(message).type(type).build());
    }

    public void addExceptionEvent(ExceptionEvent event) {
        ReportEvent report = new ReportEvent();
        report.eventId = emptyIfNull(event.eventId());
        report.exceptionMessage = event.message();
        report.exceptionType = event.type();
        // The crash test compares the type with ClientStat.ExceptionEvent.Type.CRASH; other types
        // take the normal routing.
        boolean crash = event.type() == ClientStat.ExceptionEvent.Type.CRASH;
        Future<?> write = log(report, event.commonParams(), "ExceptionEvent", crash ? Channel.REAL_TIME : null);
        // A crash waits up to CRASH_WRITE_WAIT_MS for vader's write. A timeout or failure is only
        // logged, so the caller goes on after at most about one second.
        if (crash && write != null) {
            try {
                write.get(CRASH_WRITE_WAIT_MS, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                Log.w(TAG, "crash log not stored in time: " + e);
            }
        }
    }

    /** API cost stats go through the high-frequency channel. */
    public void addStatEvent(ClientStat.StatPackage statPackage) {
        ReportEvent report = new ReportEvent();
        report.statPackage = statPackage;
        // Default common params are not realtime, so the HIGH_FREQ channel given here is used.
        log(report, CommonParams.builder().build(), "StatEvent", Channel.HIGH_FREQ);
    }

    @Nullable
    public synchronized ClientEvent.ElementPackage buildReferElementPackage(@Nullable PageTag pageTag) {
        PageRecord page = findPage(pageTag);
        // Null unless the page has a refer page and that refer page has recorded an element
        // through addElementShowEvent.
        if (page == null || page.referPage == null || page.referPage.getElement() == null) {
            return null;
        }
        PageElement element = page.referPage.getElement();
        return elementPackage(element.action, element.params);
    }

    @Nullable
    public synchronized ClientEvent.UrlPackage buildReferUrlPackage(@Nullable PageTag pageTag) {
        PageRecord page = findPage(pageTag);
        return page == null || page.referPage == null ? null : urlPackage(page.referPage);
    }

    @Nullable
    public synchronized ClientEvent.UrlPackage buildUrlPackage(@Nullable PageTag pageTag) {
        PageRecord page = findPage(pageTag);
        return page == null ? null : urlPackage(page);
    }

    /**
     * Not synchronized itself; it reads the page's state as the caller leaves it.
     */
    @Override
    public void addPageShowEvent(PageRecord page, int showType, int action, Integer actionType,
                                 Integer status, Long cost, boolean firstLoad, boolean singlePage) {
        ClientEvent.ShowEvent show = new ClientEvent.ShowEvent();
        show.action = action;
        show.type = showType;
        // A null status or action type falls back to 1 or to the page's own action type.
        show.status = status == null ? 1 : status;
        show.actionType = actionType == null ? page.getActionType() : actionType;
        // An explicit cost wins; otherwise the page's create cost is used, clamped so that a
        // negative value is sent as 0.
        show.timeCost = cost != null ? cost : Math.max(0, page.getCreatePageCost());
        // Stay length is sent only with action 2; every other action sends 0.
        show.stayLength = action == 2 ? Math.max(0, page.getStayLength()) : 0;
        show.urlPackage = urlPackage(page);
        if (page.referPage != null) {
            show.referUrlPackage = urlPackage(page.referPage);
            PageElement referElement = page.referPage.getElement();
            if (referElement != null) {
                show.referElementPackage = elementPackage(referElement.action, referElement.params);
            }
        }
        show.contentPackage = emptyIfNull(page.getDetails());
        // showType 11, which setCurrentPage uses, marks the event as a sub page.
        show.subPage = showType == 11;
        show.firstLoad = firstLoad;
        // Actions 2 and 3 pass through unchanged; any other action becomes 1, so action 5 gives
        // subAction 1.
        show.subAction = action == 2 ? 2 : action == 3 ? 3 : 1;
        ClientEvent.EventPackage eventPackage = new ClientEvent.EventPackage();
        eventPackage.showEvent = show;
        ReportEvent report = new ReportEvent();
        report.eventId = emptyIfNull(page.eventId);
        report.eventPackage = eventPackage;
        log(report, page.getCommonParams(), "PageShowEvent", null);
    }

    /** The page a tag names (its activity's page of that identity), or the current page. */
    @Nullable
    private PageRecord findPage(@Nullable PageTag tag) {
        // A tag is looked up in its own activity's record. If nothing matches, the lookup falls
        // through to the current page as if no tag had been given.
        if (tag != null) {
            ActivityPageRecord record = mActivityRecords.get(tag.activityHash());
            PageRecord page = record == null ? null : record.findPageRecord(tag);
            if (page != null) {
                return page;
            }
        }
        if (mCurrentActivityRecord != null) {
            return mCurrentActivityRecord.getCurrentPage();
        }
        // Null when no activity record is current and setCurrentPage has never been called without
        // one.
        return mStandalonePage;
    }

    private static ClientEvent.UrlPackage urlPackage(PageRecord page) {
        ClientEvent.UrlPackage url = new ClientEvent.UrlPackage();
        url.page = emptyIfNull(page.name);
        url.identity = emptyIfNull(page.identity);
        url.params = emptyIfNull(page.getParams());
        url.pageType = page.getPageType();
        return url;
    }

    private static ClientEvent.ElementPackage elementPackage(String action, String params) {
        ClientEvent.ElementPackage element = new ClientEvent.ElementPackage();
        element.action = emptyIfNull(action);
        element.params = emptyIfNull(params);
        return element;
    }

    private static String emptyIfNull(String text) {
        return text == null ? "" : text;
    }

    /**
     * Adds the common fields and hands the event to vader: realtime events to the real-time
     * channel, others to the given channel or the normal one. Null when Kanas is not started or
     * the log was dropped.
     */
    @Nullable
    private Future<?> log(ReportEvent report, CommonParams commonParams, String type, @Nullable Channel channel) {
        // Both volatiles are read once, so a call sees a consistent pair and ignores a start that
        // happens during it.
        Assembler assembler = mAssembler;
        KanasConfig config = mConfig;
        if (assembler == null || config == null) {
            Log.w(TAG, "Kanas is not started, drop a " + type);
            return null;
        }
        // The client timestamp is wall-clock time at logging, not the time the event happened.
        report.clientTimestamp = System.currentTimeMillis();
        report.sdkName = emptyIfNull(commonParams.sdkName());
        report.subBiz = emptyIfNull(commonParams.subBiz());
        report.deviceId = config.deviceId();
        report.platform = config.platform();
        KanasAgent agent = config.agent();
        if (agent != null) {
            // Agent callbacks are app code; an exception from them is logged, and the event is
            // still sent without those fields.
            try {
                Map<String, String> abTest = agent.abTestConfig();
                // An empty A/B map leaves the field unset rather than sending "{}".
                if (abTest != null && !abTest.isEmpty()) {
                    report.abTestConfig = GSON.toJson(abTest);
                }
                Location location = agent.location();
                if (location != null) {
                    report.location = location.toString();
                }
            } catch (Exception e) {
                Log.w(TAG, "agent failed: " + e);
            }
        }
        // Routing priority: a realtime flag beats the channel given by the caller, which beats
        // NORMAL. For example, addStatEvent with default params goes to HIGH_FREQ, but with
        // realtime set it goes to REAL_TIME.
        Channel target = commonParams.realtime() ? Channel.REAL_TIME : channel != null ? channel : Channel.NORMAL;
        if (config.enableQrDebugLogger()) {
            Log.d(TAG, type + " -> " + target + ": " + report);
        }
        // Returns vader's future for the stored log; addExceptionEvent waits on it for crashes.
        return assembler.addLog(report, target, type);
    }

    /** Follows activities: each gets a page record; the resumed one is the current one. */
    private final class PageLifecycle implements Application.ActivityLifecycleCallbacks {
        /**
         * Called only with the Kanas monitor held. A new record takes the page of the activity
         * current at that moment, so an activity opened from another gets that activity's page as
         * its origin.
         */
        private ActivityPageRecord recordOf(Activity activity) {
            ActivityPageRecord record = mActivityRecords.get(activity.hashCode());
            if (record == null) {
                PageRecord refer = mCurrentActivityRecord == null ? null : mCurrentActivityRecord.getCurrentPage();
                record = new ActivityPageRecord(activity, refer, Kanas.this);
                mActivityRecords.put(activity.hashCode(), record);
            }
            return record;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (Kanas.this) {
                try {
                    // Creating the record at onCreate fixes its refer page before the new activity
                    // is resumed and becomes current.
                    recordOf(activity);
                } catch (RuntimeException e) {
                    Log.w(TAG, "page of " + activity + " not recorded: " + e);
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            synchronized (Kanas.this) {
                try {
                    ActivityPageRecord record = recordOf(activity);
                    // The previous activity is told it is being left, using the new activity's
                    // action type, before the new one becomes current. Resuming the same activity
                    // again sends no leave.
                    if (mCurrentActivityRecord != null && mCurrentActivityRecord != record && mAutoPageView) {
                        mCurrentActivityRecord.onNavigateAway(record.getActionType());
                    }
                    // The resumed activity becomes current even when auto page view is off, so
                    // setCurrentPage and findPage act on it.
                    mCurrentActivityRecord = record;
                    if (mAutoPageView) {
                        record.onPageEntered(record.getActionType());
                    }
                } catch (RuntimeException e) {
                    // an activity without a page name (an anonymous class) is not followed
                    Log.w(TAG, "page of " + activity + " not recorded: " + e);
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            synchronized (Kanas.this) {
                // Only an activity that already has a record is paused; pausing never creates one.
                ActivityPageRecord record = mActivityRecords.get(activity.hashCode());
                if (record != null) {
                    record.onPause();
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (Kanas.this) {
                // Removing the record keeps the map from holding destroyed activities. When the
                // destroyed activity was current, pages fall back to the standalone page.
                ActivityPageRecord record = mActivityRecords.remove(activity.hashCode());
                if (record == mCurrentActivityRecord) {
                    mCurrentActivityRecord = null;
                }
            }
        }
    }
}
