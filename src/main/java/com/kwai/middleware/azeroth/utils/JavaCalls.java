package com.kwai.middleware.azeroth.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers. Fields and methods are looked up on the class and its superclasses, private
 * ones included. getField, setField and callMethod return null (or do nothing) on failure;
 * getStaticFieldOrThrow passes the failure on.
 */
public final class JavaCalls {
    private JavaCalls() {
    }

    public static Object getField(Object target, String name) {
        try {
            return findField(target.getClass(), name).get(target);
        } catch (Exception e) {
            return null;
        }
    }

    public static void setField(Object target, String name, Object value) {
        try {
            findField(target.getClass(), name).set(target, value);
        } catch (Exception e) {
            // the field is missing or cannot be written
        }
    }

    public static Object callMethod(Object target, String name, Object... args) {
        try {
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                        method.setAccessible(true);
                        return method.invoke(target, args);
                    }
                }
            }
        } catch (Exception e) {
            // the call failed
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getStaticFieldOrThrow(Class<?> clazz, String name) throws Exception {
        Field field = findField(clazz, name);
        return (T) field.get(null);
    }

    private static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
