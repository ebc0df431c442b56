/*
 * Events reach the logger either as the built objects of this package or as loose arguments:
 * sdkName, subBiz, a key, and a value given as JSON, text or a string map. The overloads that take
 * a PageTag name a referring page for the event, and the build* methods turn an action or a
 * PageTag into the packages the log records.
 */
package com.kwai.middleware.azeroth.logger;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * What the middleware reports through; the log SDK supplies the implementation.
 */
public interface IKwaiLogger {
    void addCustomProtoEvent(CustomProtoEvent event);

    void addCustomStatEvent(String sdkName, String subBiz, String key, JsonObject value);

    void addCustomStatEvent(String sdkName, String subBiz, String key, String value);

    void addCustomStatEvent(String sdkName, String subBiz, String key, Map<String, String> map);

    void addCustomStatEvent(String sdkName, String key, String value);

    void addCustomStatEvent(CustomStatEvent event);

    void addElementShowEvent(ElementShowEvent event);

    void addElementShowEvent(ElementShowEvent event, PageTag referPageTag);

    /**
     * type takes an ExceptionType number, just as ExceptionEvent.Builder.type does.
     */
    void addExceptionEvent(String sdkName, String subBiz, String message, @ExceptionType int type);

    void addExceptionEvent(String sdkName, String subBiz, Throwable throwable);

    void addExceptionEvent(String sdkName, Throwable throwable);

    void addExceptionEvent(ExceptionEvent event);

    void addTaskEvent(TaskEvent event);

    void addTaskEvent(TaskEvent event, PageTag referPageTag);

    ElementPackage buildElementPackage(String action, String params);

    ElementPackage buildReferElementPackage(PageTag pageTag);

    UrlPackage buildReferUrlPackage(PageTag pageTag);

    UrlPackage buildUrlPackage(PageTag pageTag);

    void setCurrentPage(Page page);
}
