/*
 * Finds methods and fields by name through reflection and calls them, returning null instead of
 * throwing. callMethod resolves the method with findMethod and then invokes it. findMethod first
 * walks declared methods from the class up through its superclasses, which includes private ones
 * and makes them accessible. Only after that does it look at public methods, which also come from
 * interfaces. Argument matching is done by argumentsFit and wrap, so an Integer fits an int
 * parameter. A null result can mean failure, a void method, or a method that returned null.
 */
package com.kwai.common.utils;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Calls methods by name on classes that may be absent from the build (Bugly, Kanas, log back
 * ends). A method is found by name and by arguments that fit its parameters (null fits any object
 * parameter, a boxed value fits its primitive); private and inherited methods are found too.
 * Failures are logged and give null, so a missing method or class never breaks the caller.
 */
public class ReflectUtil {

    private static final String TAG = "ReflectUtil";

    /**
     * Calls an instance method on target.
     */
    public static Object callMethod(Object target, String methodName, Object... args) {
        // The runtime class of target is searched, so a method declared only on a subclass is
        // still found.
        if (target == null) {
            return null;
        }
        return callMethod(target.getClass(), target, methodName, args);
    }

    /**
     * Calls a method declared on clazz (or a superclass); target is null for a static method.
     */
    public static Object callMethod(Class clazz, Object target, String methodName) {
        return callMethod(clazz, target, methodName, new Object[0]);
    }

    /**
     * With target null, invoke works only for static methods; an instance method throws and the
     * failure is logged as null.
     */
    public static Object callMethod(Class clazz, Object target, String methodName, Object... args) {
        if (clazz == null || methodName == null) {
            return null;
        }
        // A null varargs array is treated as a call with no arguments.
        Object[] realArgs = args == null ? new Object[0] : args;
        Method method = findMethod(clazz, methodName, realArgs);
        if (method == null) {
            Log.w(TAG, "no method " + methodName + " with " + realArgs.length + " args on " + clazz.getName());
            return null;
        }
        try {
            // Anything thrown by the call itself, or an access problem, is caught below, so
            // callers never see an exception.
            return method.invoke(target, realArgs);
        } catch (Exception e) {
            Log.w(TAG, "call " + clazz.getName() + "." + methodName + " failed: " + e);
            return null;
        }
    }

    /**
     * The first method named methodName that the arguments fit, searched from clazz up through its
     * superclasses and interfaces; made accessible. Null when none fits.
     */
    public static Method findMethod(Class<?> clazz, String methodName, Object[] args) {
        // Overloads are told apart only by argument count and runtime types. When two overloads
        // both fit (for example m(Object) and m(String) with "x"), the first one
        // getDeclaredMethods lists wins, and the JDK does not specify that order.
        Object[] realArgs = args == null ? new Object[0] : args;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(methodName) && argumentsFit(method.getParameterTypes(), realArgs)) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        // This second pass adds public methods inherited from interfaces, which the superclass
        // walk above does not visit.
        for (Method method : clazz.getMethods()) {
            if (method.getName().equals(methodName) && argumentsFit(method.getParameterTypes(), realArgs)) {
                return method;
            }
        }
        return null;
    }

    /**
     * The field named fieldName on clazz or a superclass, made accessible; null when absent.
     */
    public static Field findField(Class<?> clazz, String fieldName) {
        // The closest declaration wins, so a subclass field hides a same-named superclass field.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    /**
     * Example: parameters (int, String) with arguments (5, null) fit, because Integer matches int
     * and null matches any object. Arguments (null, "a") do not fit, because null cannot go into
     * the int.
     */
    private static boolean argumentsFit(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Object arg = args[i];
            Class<?> type = types[i];
            if (arg == null) {
                if (type.isPrimitive()) {
                    return false;
                }
            } else if (!wrap(type).isInstance(arg)) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == char.class) {
            return Character.class;
        }
        // Only void.class reaches here, and no argument is an instance of Void.
        return Void.class;
    }
}
