/*
 * Static reflection wrappers over ReflectUtil's lookups. A Field or Method is resolved by name,
 * and for methods by argument values, then read, written or invoked. Instance forms start the
 * lookup at target.getClass(); static forms start at the given class and use a null receiver.
 * Lenient forms log with Log.w and return null or do nothing, while OrThrow forms raise
 * NoSuchMethodException or NoSuchFieldException when the lookup finds nothing.
 */
package com.kwai.common.utils;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers for fields and methods of optional classes (ActiveMonitor, ADApi, ad
 * holders, and through the log library's JavaCalls the OkHttp and protobuf internals). The plain
 * forms log failures and give null; the ...OrThrow forms let them through. Methods and fields are
 * matched as in ReflectUtil.
 */
public class JavaCalls {

    private static final String TAG = "JavaCalls";

    public static Object callMethod(Object target, String methodName, Object... args) {
        // A null target returns null without logging.
        if (target == null) {
            return null;
        }
        try {
            // Every exception is caught, including an InvocationTargetException wrapping one
            // thrown by the called method. A null return can therefore mean either a failure or a
            // genuine null result.
            return callMethodOrThrow(target.getClass(), target, methodName, args);
        } catch (Exception e) {
            Log.w(TAG, "call " + methodName + " failed: " + e);
            return null;
        }
    }

    public static Object callStaticMethodOrThrow(Class<?> clazz, String methodName, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // The null receiver is what Method.invoke takes for a static method.
        return callMethodOrThrow(clazz, null, methodName, args);
    }

    /**
     * Reads a field of target (a static one too) by name.
     */
    public static Object getField(Object target, String fieldName) {
        if (target == null) {
            return null;
        }
        Field field = ReflectUtil.findField(target.getClass(), fieldName);
        if (field == null) {
            Log.w(TAG, "no field " + fieldName + " on " + target.getClass().getName());
            return null;
        }
        try {
            // For a static field, Field.get ignores the target, which is how static fields are
            // read through an instance.
            return field.get(target);
        } catch (IllegalAccessException e) {
            Log.w(TAG, "get " + fieldName + " failed: " + e);
            return null;
        }
    }

    public static void setStaticField(Class<?> clazz, String fieldName, Object value) {
        if (clazz != null) {
            // A null receiver makes Field.set write the static field.
            setField(clazz, null, fieldName, value);
        }
    }

    public static void setField(Object target, String fieldName, Object value) {
        if (target != null) {
            setField(target.getClass(), target, fieldName, value);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getStaticFieldOrThrow(Class<?> clazz, String fieldName)
            throws NoSuchFieldException, IllegalAccessException {
        Field field = ReflectUtil.findField(clazz, fieldName);
        if (field == null) {
            // Unlike getField, this raises instead of returning null. The cast to T is unchecked,
            // so a wrong T fails with ClassCastException where the caller assigns the result.
            throw new NoSuchFieldException(clazz.getName() + "." + fieldName);
        }
        return (T) field.get(null);
    }

    private static void setField(Class<?> clazz, Object target, String fieldName, Object value) {
        Field field = ReflectUtil.findField(clazz, fieldName);
        if (field == null) {
            Log.w(TAG, "no field " + fieldName + " on " + clazz.getName());
            return;
        }
        try {
            // Only IllegalAccessException is caught. A value of the wrong type makes Field.set
            // throw IllegalArgumentException, which propagates to the caller.
            field.set(target, value);
        } catch (IllegalAccessException e) {
            Log.w(TAG, "set " + fieldName + " failed: " + e);
        }
    }

    private static Object callMethodOrThrow(Class<?> clazz, Object target, String methodName, Object[] args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // A null varargs array, as from passing null as the only argument, becomes an empty array,
        // so lookup and invoke see zero arguments.
        Object[] realArgs = args == null ? new Object[0] : args;
        Method method = ReflectUtil.findMethod(clazz, methodName, realArgs);
        if (method == null) {
            throw new NoSuchMethodException(clazz.getName() + "." + methodName);
        }
        // An exception thrown inside the invoked method arrives wrapped in
        // InvocationTargetException.
        return method.invoke(target, realArgs);
    }
}
