/*
 * Reflection helpers that load a class by name, optionally through a given class loader, and
 * create an instance, plus one that renders a stack trace as a string.
 */
package com.kwai.allin.ad.base;

import java.io.PrintWriter;
import java.io.StringWriter;

public class JavaUtil {

    /**
     * Loads and initializes the class, calls its no-argument constructor and casts the result to
     * clazz. It returns null when the class is missing or cannot be instantiated or accessed, but
     * a failed cast or an exception thrown by the constructor propagates.
     */
    public static <T> T getInstance(String className, Class<T> clazz, ClassLoader loader) {
        Class<?> aClass;
        T instance = null;
        Object obj;
        try {
            if (loader == null) {
                aClass = Class.forName(className);
            } else {
                aClass = Class.forName(className, true, loader);
            }
            obj = aClass.newInstance();
            instance = clazz.cast(obj);
        } catch (ClassNotFoundException e) {
            Log.e("ClassNotFoundException", className);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * Catches every Throwable, including linkage errors raised during class initialization, and
     * returns null in that case.
     */
    public static Class getClasses(String className, ClassLoader loader) {
        Class<?> aClass = null;
        try {
            if (loader == null) {
                aClass = Class.forName(className);
            } else {
                aClass = Class.forName(className, true, loader);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return aClass;
    }

    /**
     * Returns an empty string if printing the trace fails.
     */
    public static String getStackTrace(Throwable throwable) {
        String stacktrace = "";
        StringWriter stringWriter = null;
        PrintWriter writer = null;
        try {
            stringWriter = new StringWriter();
            writer = new PrintWriter(stringWriter);
            throwable.printStackTrace(writer);
            stacktrace = stringWriter.toString();
        } catch (Exception e) {

        } finally {
            if (writer != null) {
                writer.close();
            }
        }

        return stacktrace;
    }
}
