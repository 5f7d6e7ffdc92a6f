// Stand-in for the rxbus2 event bus of PictureSelector (com.luck.picture.lib.rxbus2), which the
// served PictureSelector v2.7.3-rc10 no longer ships. register(obj) finds obj's @Subscribe methods
// (one parameter, also inherited from the app's superclasses); post(event) calls every registered
// method whose parameter type accepts the event and whose code is the default, post(code, event)
// those with that code. ThreadMode.MAIN methods run on the main thread (at once when posting from
// it, else posted to its Looper); CURRENT_THREAD methods run on the posting thread.
package com.luck.picture.lib.rxbus2;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registration and dispatch share one lock. Each post copies the registered objects and their
 * methods under it, then calls them outside it, so a subscriber may register or unregister others
 * during a post. A MAIN call queued from another thread runs only if its target is still
 * registered when the main Looper reaches it.
 */
public class RxBus {

    private static final int NO_CODE = -1;
    private static volatile RxBus sDefault;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** Registered objects and their subscriber methods, in registration order. */
    private final Map<Object, List<SubscriberMethod>> mSubscribers = new IdentityHashMap<>();
    private final List<Object> mOrder = new ArrayList<>();

    private static final class SubscriberMethod {
        final Method method;
        final Class<?> eventType;
        final int code;
        final ThreadMode threadMode;

        SubscriberMethod(Method method, Class<?> eventType, int code, ThreadMode threadMode) {
            this.method = method;
            this.eventType = eventType;
            this.code = code;
            this.threadMode = threadMode;
        }
    }

    public static RxBus getDefault() {
        if (sDefault == null) {
            synchronized (RxBus.class) {
                if (sDefault == null) {
                    sDefault = new RxBus();
                }
            }
        }
        return sDefault;
    }

    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        List<SubscriberMethod> methods = findSubscriberMethods(subscriber.getClass());
        synchronized (this) {
            if (!mSubscribers.containsKey(subscriber)) {
                mSubscribers.put(subscriber, methods);
                mOrder.add(subscriber);
            }
        }
    }

    public synchronized boolean isRegistered(Object subscriber) {
        return subscriber != null && mSubscribers.containsKey(subscriber);
    }

    public synchronized void unregister(Object subscriber) {
        if (subscriber != null && mSubscribers.remove(subscriber) != null) {
            for (int i = 0; i < mOrder.size(); i++) {
                if (mOrder.get(i) == subscriber) {
                    mOrder.remove(i);
                    break;
                }
            }
        }
    }

    public void post(Object event) {
        dispatch(NO_CODE, event);
    }

    public void post(int code, Object event) {
        dispatch(code, event);
    }

    private void dispatch(int code, final Object event) {
        if (event == null) {
            return;
        }
        List<Object> targets;
        List<List<SubscriberMethod>> methodLists = new ArrayList<>();
        synchronized (this) {
            targets = new ArrayList<>(mOrder);
            for (Object target : targets) {
                methodLists.add(mSubscribers.get(target));
            }
        }
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        for (int i = 0; i < targets.size(); i++) {
            final Object target = targets.get(i);
            for (final SubscriberMethod sm : methodLists.get(i)) {
                if (sm.code != code || !sm.eventType.isInstance(event)) {
                    continue;
                }
                if (sm.threadMode == ThreadMode.MAIN && !onMain) {
                    mMainHandler.post(() -> {
                        if (isRegistered(target)) {
                            invoke(target, sm, event);
                        }
                    });
                } else {
                    invoke(target, sm, event);
                }
            }
        }
    }

    private static void invoke(Object target, SubscriberMethod sm, Object event) {
        try {
            sm.method.invoke(target, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<SubscriberMethod> findSubscriberMethods(Class<?> type) {
        List<SubscriberMethod> found = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (Class<?> c = type; c != null && !isFrameworkClass(c.getName()); c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || method.isBridge() || method.isSynthetic()) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || Modifier.isStatic(method.getModifiers())) {
                    throw new IllegalArgumentException("@Subscribe method must be an instance method with one parameter: " + method);
                }
                String key = method.getName() + "(" + params[0].getName() + ")";
                if (seen.contains(key)) {
                    continue; // overridden in a subclass, already taken
                }
                seen.add(key);
                method.setAccessible(true);
                found.add(new SubscriberMethod(method, box(params[0]), subscribe.code(), subscribe.threadMode()));
            }
        }
        return found;
    }

    private static boolean isFrameworkClass(String name) {
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("androidx.") || name.startsWith("kotlin.");
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }
}
