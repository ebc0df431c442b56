/*
 * Bridges the azeroth IKwaiLogger interface onto the Kanas logging singleton. Each event-taking
 * add method first runs a sampling check on the event's sample ratio and drops the event with a
 * debug log if it is not sampled. Otherwise it copies the fields into the matching Kanas builder,
 * converts common params and page tags, and hands the result to Kanas.get(). The string-based
 * overloads build a full event and funnel into the event-taking overload, so sampling sits in one
 * place per event kind. String enum names are resolved to protobuf int constants by reflection,
 * and the package builders convert Kanas protobuf packages back into azeroth value objects.
 */
package com.kwai.sdk.allin.log;

import android.util.Log;

import com.google.gson.JsonObject;
import com.kuaishou.protobuf.log.event.nano.ClientEvent;
import com.kuaishou.protobuf.log.stat.nano.ClientStat;
import com.kwai.kanas.Kanas;
import com.kwai.kanas.interfaces.CommonParams;
import com.kwai.kanas.interfaces.Element;
import com.kwai.kanas.interfaces.PageTag;
import com.kwai.kanas.interfaces.Task;
import com.kwai.middleware.azeroth.logger.CustomProtoEvent;
import com.kwai.middleware.azeroth.logger.CustomStatEvent;
import com.kwai.middleware.azeroth.logger.ElementPackage;
import com.kwai.middleware.azeroth.logger.ElementShowEvent;
import com.kwai.middleware.azeroth.logger.ExceptionEvent;
import com.kwai.middleware.azeroth.logger.ExceptionType;
import com.kwai.middleware.azeroth.logger.IKwaiLogger;
import com.kwai.middleware.azeroth.logger.Page;
import com.kwai.middleware.azeroth.logger.TaskEvent;
import com.kwai.middleware.azeroth.logger.UrlPackage;
import com.kwai.middleware.azeroth.utils.CommonUtils;
import com.kwai.middleware.azeroth.utils.JavaCalls;
import com.kwai.middleware.azeroth.utils.SampleUtils;
import com.kwai.middleware.azeroth.utils.TextUtils;

import java.util.Map;

/**
 * Holds no state of its own; every call reads the process-wide Kanas instance through Kanas.get()
 * at call time.
 */
class KanasKwaiLogger implements IKwaiLogger {

    private static final String TAG = "KanasKwaiLogger";

    /**
     * The azeroth and Kanas CommonParams are distinct types, so each of the seven fields is copied
     * one to one; a field added to one type but not here is silently lost.
     */
    private CommonParams buildCommonParams(
            com.kwai.middleware.azeroth.logger.CommonParams commonParams) {
        return CommonParams.builder()
                .sdkName(commonParams.sdkName())
                .subBiz(commonParams.subBiz())
                .needEncrypt(commonParams.needEncrypt())
                .realtime(commonParams.realtime())
                .sampleRatio(commonParams.sampleRatio())
                .h5ExtraAttr(commonParams.h5ExtraAttr())
                .container(commonParams.container())
                .build();
    }

    /**
     * Returns null both when pageTag is null and when it has no activity, because the Kanas
     * builder can only be built against an activity. Callers pass that null straight on to Kanas.
     */
    private PageTag convertToKanasPageTag(com.kwai.middleware.azeroth.logger.PageTag pageTag) {
        if (pageTag != null) {
            PageTag.Builder builder = PageTag.builder()
                    .pageName(pageTag.pageName())
                    .pageIdentity(pageTag.pageIdentity());
            if (pageTag.activity() != null) {
                return builder.build(pageTag.activity());
            }
        }
        return null;
    }

    /**
     * Reads the public static int field called name from the nano enum holder class. Any failure
     * falls back to ifNameInvalid: no such field, a null name, or a value that is not an Integer
     * (the cast or unboxing throws inside the try). For example, an unknown name passed for an
     * exception type yields the fallback 2.
     */
    private int convertToPbEnum(Class<?> clazz, String name, int ifNameInvalid) {
        try {
            return (Integer) JavaCalls.getStaticFieldOrThrow(clazz, name);
        } catch (Exception e) {
            // invalid enum name
        }
        return ifNameInvalid;
    }

    @Override
    public void addCustomProtoEvent(CustomProtoEvent event) {
        // Sampling happens before any Kanas object is built, so a dropped event costs only the
        // check and one debug log.
        if (!SampleUtils.sample(event.commonParams().sampleRatio())) {
            Log.d(TAG, "Drop a CustomProtoEvent log, type: " + event.type()
                    + ", sampleRatio: " + event.commonParams().sampleRatio());
            return;
        }
        com.kwai.kanas.interfaces.CustomProtoEvent.Builder builder = com.kwai.kanas.interfaces.CustomProtoEvent.builder()
                .eventId(event.eventId())
                .type(event.type())
                .payload(event.payload())
                .commonParams(buildCommonParams(event.commonParams()));
        Kanas.get().addCustomProtoEvent(builder.build());
    }

    @Override
    public void addCustomStatEvent(String sdkName, String subBiz, String key, JsonObject value) {
        // A null JsonObject is sent as an empty string, not the text "null".
        addCustomStatEvent(sdkName, subBiz, key,
                value == null ? "" : value.toString());
    }

    @Override
    public void addCustomStatEvent(String sdkName, String subBiz, String key, String value) {
        // Only sdkName and subBiz are set on the new common params; every other field, including
        // sampleRatio, keeps the builder's default.
        addCustomStatEvent(CustomStatEvent.builder()
                .commonParams(com.kwai.middleware.azeroth.logger.CommonParams.builder()
                        .sdkName(sdkName)
                        .subBiz(subBiz)
                        .build()
                )
                .key(key)
                .value(value)
                .build());
    }

    @Override
    public void addCustomStatEvent(String sdkName, String subBiz, String key,
                                   Map<String, String> map) {
        // A null map becomes an empty string; otherwise the map is serialized to a JSON object
        // string with the shared Gson instance.
        addCustomStatEvent(sdkName, subBiz, key,
                map == null ? "" : CommonUtils.GSON.toJson(map));
    }

    @Override
    public void addCustomStatEvent(String sdkName, String key, String value) {
        // The three-argument form passes an empty subBiz and then follows the same path as the
        // four-argument string overload.
        addCustomStatEvent(sdkName, "", key, value);
    }

    @Override
    public void addCustomStatEvent(CustomStatEvent event) {
        // Every custom stat overload ends here, so this is the only place stat events are sampled.
        if (!SampleUtils.sample(event.commonParams().sampleRatio())) {
            Log.d(TAG, "Drop a CustomStatEvent log, key: " + event.key()
                    + ", sampleRatio: " + event.commonParams().sampleRatio());
            return;
        }
        com.kwai.kanas.interfaces.CustomStatEvent.Builder builder
                = com.kwai.kanas.interfaces.CustomStatEvent.builder()
                .eventId(event.eventId())
                .key(event.key())
                .value(event.value())
                .commonParams(buildCommonParams(event.commonParams()));
        Kanas.get().addCustomStatEvent(builder.build());
    }

    @Override
    public void addElementShowEvent(ElementShowEvent event) {
    }

    @Override
    public void addElementShowEvent(ElementShowEvent event,
                                    com.kwai.middleware.azeroth.logger.PageTag referPageTag) {
        // Uses the same sampling rule as the other add methods; the action is logged so that
        // dropped element events can be told apart.
        if (!SampleUtils.sample(event.commonParams().sampleRatio())) {
            Log.d(TAG, "Drop a ElementShowEvent log, action: " + event.action()
                    + ", sampleRatio: " + event.commonParams().sampleRatio());
            return;
        }
        Element.Builder builder =
                Element.builder()
                        .action(event.action())
                        .eventId(event.eventId())
                        .params(event.params())
                        .details(event.details())
                        .commonParams(buildCommonParams(event.commonParams()));
        // The refer page tag may be converted to null, either when none was given or when it has
        // no activity, and it is passed on to Kanas as is.
        Kanas.get().addElementShowEvent(builder.build(), convertToKanasPageTag(referPageTag));
    }

    @Override
    public void addExceptionEvent(String sdkName, String subBiz, String message,
                                  @ExceptionType int type) {
        // The int type is kept on the azeroth event and is resolved to a protobuf constant later
        // in addExceptionEvent(ExceptionEvent).
        addExceptionEvent(ExceptionEvent.builder()
                .commonParams(com.kwai.middleware.azeroth.logger.CommonParams.builder()
                        .sdkName(sdkName)
                        .subBiz(subBiz)
                        .build()
                )
                .message(message)
                .type(type)
                .build());
    }

    @Override
    public void addExceptionEvent(String sdkName, String subBiz, Throwable throwable) {
        // Sends the full stack trace text as the message with type 2; Android's
        // getStackTraceString returns an empty string for a null throwable.
        addExceptionEvent(sdkName, subBiz, Log.getStackTraceString(throwable),
                2);
    }

    @Override
    public void addExceptionEvent(String sdkName, Throwable throwable) {
        // Defaults subBiz to an empty string, as the three-argument custom stat overload does.
        addExceptionEvent(sdkName, "", throwable);
    }

    @Override
    public void addExceptionEvent(ExceptionEvent event) {
        if (!SampleUtils.sample(event.commonParams().sampleRatio())) {
            Log.d(TAG, "Drop a ExceptionEvent log, message: " + event.message()
                    + ", sampleRatio: " + event.commonParams().sampleRatio());
            return;
        }
        com.kwai.kanas.interfaces.ExceptionEvent.Builder builder
                = com.kwai.kanas.interfaces.ExceptionEvent.builder()
                .eventId(event.eventId())
                .message(event.message())
                .type(convertToPbEnum(ClientStat.ExceptionEvent.Type.class,
                        event.type(), 2))
                .commonParams(buildCommonParams(event.commonParams()));
        Kanas.get().addExceptionEvent(builder.build());
    }

    @Override
    public void addTaskEvent(TaskEvent event) {
    }

    @Override
    public void addTaskEvent(TaskEvent event,
                             com.kwai.middleware.azeroth.logger.PageTag referPageTag) {
        if (!SampleUtils.sample(event.commonParams().sampleRatio())) {
            Log.d(TAG, "Drop a TaskEvent log, action: " + event.action()
                    + ", sampleRatio: " + event.commonParams().sampleRatio());
            return;
        }
        // The four enum fields are resolved independently, each with its own fallback: type 1,
        // status 0, operationType 1, operationDirection 0. One bad name therefore does not affect
        // the others.
        Task.Builder builder = Task.builder()
                .action(event.action())
                .eventId(event.eventId())
                .params(event.params())
                .details(event.details())
                .type(convertToPbEnum(ClientEvent.TaskEvent.Type.class,
                        event.type(), 1))
                .status(convertToPbEnum(ClientEvent.TaskEvent.Status.class,
                        event.status(), 0))
                .operationType(convertToPbEnum(ClientEvent.TaskEvent.OperationType.class,
                        event.operationType(), 1))
                .operationDirection(convertToPbEnum(ClientEvent.TaskEvent.OperationDirection.class,
                        event.operationDirection(), 0))
                .sessionId(event.sessionId())
                .commonParams(buildCommonParams(event.commonParams()));
        Kanas.get().addTaskEvent(builder.build(), convertToKanasPageTag(referPageTag));
    }

    @Override
    public ElementPackage buildElementPackage(String action, String params) {
        // A null params becomes an empty string; action is passed through unchanged.
        return ElementPackage.builder()
                .action(action)
                .params(TextUtils.emptyIfNull(params))
                .build();
    }

    @Override
    public ElementPackage buildReferElementPackage(com.kwai.middleware.azeroth.logger.PageTag pageTag) {
        // Kanas builds the refer element package from the converted tag; a null result is passed
        // back as null rather than as an empty package.
        ClientEvent.ElementPackage elementPackage =
                Kanas.get().buildReferElementPackage(convertToKanasPageTag(pageTag));
        if (elementPackage == null) {
            return null;
        }
        // Only action and params are carried over from the protobuf package; params is normalized
        // so callers never see null.
        return ElementPackage.builder()
                .action(elementPackage.action)
                .params(TextUtils.emptyIfNull(elementPackage.params))
                .build();
    }

    @Override
    public UrlPackage buildReferUrlPackage(com.kwai.middleware.azeroth.logger.PageTag pageTag) {
        // Returns null when Kanas returns null, as convertUrlPackage does.
        return convertUrlPackage(Kanas.get().buildReferUrlPackage(convertToKanasPageTag(pageTag)));
    }

    @Override
    public UrlPackage buildUrlPackage(com.kwai.middleware.azeroth.logger.PageTag pageTag) {
        return convertUrlPackage(Kanas.get().buildUrlPackage(convertToKanasPageTag(pageTag)));
    }

    /**
     * Shared by both URL package builders. The protobuf int pageType is turned back into a name by
     * convertPageType, the reverse direction of convertToPbEnum.
     */
    private UrlPackage convertUrlPackage(ClientEvent.UrlPackage urlPackage) {
        if (urlPackage == null) {
            return null;
        }
        return UrlPackage.builder()
                .identity(urlPackage.identity)
                .page(urlPackage.page)
                .pageType(convertPageType(urlPackage.pageType))
                .params(TextUtils.emptyIfNull(urlPackage.params))
                .build();
    }

    @Override
    public void setCurrentPage(Page page) {
        // Unlike the add methods, setCurrentPage applies no sampling, so every page change reaches
        // Kanas. Status, actionType and pageType each fall back to 1 when their names do not
        // resolve.
        com.kwai.kanas.interfaces.Page.Builder builder = com.kwai.kanas.interfaces.Page.builder()
                .identity(page.identity())
                .name(page.name())
                .eventId(page.eventId())
                .params(page.params())
                .details(page.details())
                .createDuration(page.createDuration())
                .status(convertToPbEnum(ClientEvent.ShowEvent.Status.class,
                        page.status(), 1))
                .actionType(convertToPbEnum(ClientEvent.ShowEvent.ActionType.class,
                        page.actionType(), 1))
                .pageType(convertToPbEnum(ClientEvent.UrlPackage.PageType.class,
                        page.pageType(), 1))
                .commonParams(buildCommonParams(page.commonParams()));
        Kanas.get().setCurrentPage(builder.build());
    }

    /**
     * Maps the protobuf page type ints to names. For example, 2 gives "H5", while 0 or any value
     * above 3 gives "UNKNOWN_PAGE_TYPE".
     */
    private String convertPageType(int pageType) {
        switch (pageType) {
            case 1:
                return "NATIVE";
            case 2:
                return "H5";
            case 3:
                return "MINA";
            default:
                return "UNKNOWN_PAGE_TYPE";
        }
    }
}
