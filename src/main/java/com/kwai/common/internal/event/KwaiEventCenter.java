/*
 * A singleton event bus that turns an event interface into a dispatching object. post builds one
 * java.lang.reflect.Proxy per interface, caches it, and returns the same instance afterwards.
 * Every call on that proxy is passed to each registered handler implementing the interface. The
 * proxy's return value never carries handler data: the handlers' results are dropped, and the zero
 * value of the return type is returned instead.
 */
package com.kwai.common.internal.event;

import com.kwai.common.internal.log.Flog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process event bus. post(EventType.class) gives an object of the event interface; each call
 * on it is delivered, in the caller's thread and in registration order, to every registered
 * handler that implements that interface. One handler failing does not stop the others.
 */
public class KwaiEventCenter {

    private static final String TAG = "KwaiEventCenter";
    private static final KwaiEventCenter sInstance = new KwaiEventCenter();

    /**
     * Copy-on-write, so the loop in Dispatcher.invoke walks a snapshot. A handler may register or
     * unregister from inside an event callback without a ConcurrentModificationException, and the
     * change applies from the next call.
     */
    private final List<KwaiEventHandler> mHandlers = new CopyOnWriteArrayList<>();
    /**
     * Holds one proxy per event interface, shared by all callers. ConcurrentHashMap lets post run
     * on several threads at once.
     */
    private final ConcurrentHashMap<Class<?>, Object> mPosters = new ConcurrentHashMap<>();

    public static KwaiEventCenter getInstance() {
        return sInstance;
    }

    private KwaiEventCenter() {
    }

    public void register(KwaiEventHandler handler) {
        // Duplicates are rejected by equals, so registering the same handler twice still delivers
        // each event to it once. Null is ignored.
        if (handler != null && !mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public void unRegister(KwaiEventHandler handler) {
        // Removing a handler that was never registered, or null, leaves the list unchanged.
        mHandlers.remove(handler);
    }

    @SuppressWarnings("unchecked")
    public <T> T post(final Class<T> eventType) {
        // java.lang.reflect.Proxy can only implement interfaces, so anything else is rejected up
        // front; for example, post(String.class) throws IllegalArgumentException.
        if (eventType == null || !eventType.isInterface()) {
            throw new IllegalArgumentException("event type must be an interface: " + eventType);
        }
        Object poster = mPosters.get(eventType);
        if (poster == null) {
            // Two threads can both build a proxy here. putIfAbsent keeps the first one stored and
            // the other thread adopts it, so every caller ends up holding the same instance.
            poster = Proxy.newProxyInstance(eventType.getClassLoader(), new Class<?>[]{eventType},
                    new Dispatcher(eventType));
            Object previous = mPosters.putIfAbsent(eventType, poster);
            if (previous != null) {
                poster = previous;
            }
        }
        return (T) poster;
    }

    private class Dispatcher implements InvocationHandler {
        private final Class<?> mEventType;

        Dispatcher(Class<?> eventType) {
            mEventType = eventType;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Object methods called on the proxy are answered here instead of being broadcast.
            // equals compares identity, hashCode is the identity hash, and toString, the only
            // other Object method a proxy forwards, names the event type.
            if (method.getDeclaringClass() == Object.class) {
                String name = method.getName();
                if ("equals".equals(name)) {
                    return proxy == args[0];
                } else if ("hashCode".equals(name)) {
                    return System.identityHashCode(proxy);
                }
                return "EventPoster(" + mEventType.getName() + ")";
            }
            // The event interface may be package-private in its own package.
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            for (KwaiEventHandler handler : mHandlers) {
                // One list holds handlers of every event type, and this filter delivers only to
                // those implementing the posted interface. A LogoutEvent call skips a handler that
                // implements only App2HomeEvent.
                if (!mEventType.isInstance(handler)) {
                    continue;
                }
                try {
                    // args is null for a method with no arguments, such as LogoutEvent.logout;
                    // Method.invoke accepts that as an empty argument list.
                    method.invoke(handler, args);
                } catch (InvocationTargetException e) {
                    // A handler's own exception arrives wrapped in InvocationTargetException. The
                    // log shows the underlying cause, and nothing is rethrown to the caller of the
                    // event method.
                    Throwable cause = e.getCause() == null ? e : e.getCause();
                    Flog.e(TAG, mEventType.getSimpleName() + "." + method.getName() + " failed in "
                            + handler.getClass().getName() + ": " + cause);
                } catch (IllegalAccessException e) {
                    Flog.e(TAG, "cannot call " + method.getName() + " on " + handler.getClass().getName());
                }
            }
            // A proxy returning null for a primitive return type would throw NullPointerException
            // at the call site, so the matching zero value is returned instead.
            return defaultValue(method.getReturnType());
        }
    }

    /**
     * Gives the boxed zero for each primitive type: int gives Integer 0 and boolean gives false.
     * void and reference types give null.
     */
    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (type == char.class) {
            return '\0';
        } else if (type == byte.class) {
            return (byte) 0;
        } else if (type == short.class) {
            return (short) 0;
        } else if (type == int.class) {
            return 0;
        } else if (type == long.class) {
            return 0L;
        } else if (type == float.class) {
            return 0f;
        } else if (type == double.class) {
            return 0d;
        }
        return null;
    }
}
