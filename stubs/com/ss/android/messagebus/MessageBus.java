// Stand-in for the vendor message bus (com.ss.android.messagebus): delivers posted events to the @Subscriber
// methods of registered objects on the thread their mode names, and keeps sticky events (registerWithTag)
// for objects that register with registerSticky.
package com.ss.android.messagebus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageBus {
    private static final MessageBus DEFAULT = new MessageBus();

    private final Map<Object, List<Method>> subscribers = new LinkedHashMap<>();
    private final Set<Class<?>> stickyClasses = new HashSet<>();
    private final Map<Class<?>, Object> stickyEvents = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService asyncExecutor = Executors.newCachedThreadPool();

    public static MessageBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscriber.class) && m.getParameterTypes().length == 1) {
                    m.setAccessible(true);
                    methods.add(m);
                }
            }
        }
        synchronized (this) {
            subscribers.put(subscriber, methods);
        }
    }

    /** Registers and hands the subscriber every kept sticky event that one of its methods takes. */
    public void registerSticky(Object subscriber) {
        register(subscriber);
        List<Object> events = new ArrayList<>();
        synchronized (this) {
            events.addAll(stickyEvents.values());
        }
        for (Object event : events) {
            deliver(subscriber, event);
        }
    }

    /** Declares an event class whose registerWithTag events are kept for registerSticky. */
    public synchronized void registerClass(Class<?> eventClass) {
        stickyClasses.add(eventClass);
    }

    /** Keeps the event (of a declared class) as the sticky one of its class; one tag is used by the app. */
    public synchronized void registerWithTag(Object event, String tag) {
        if (!stickyClasses.contains(event.getClass())) return;
        stickyEvents.put(event.getClass(), event);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers.keySet());
        }
        for (Object subscriber : targets) {
            deliver(subscriber, event);
        }
    }

    private void deliver(final Object subscriber, final Object event) {
        List<Method> methods;
        synchronized (this) {
            methods = subscribers.get(subscriber);
        }
        if (methods == null) return;
        for (final Method m : methods) {
            if (!m.getParameterTypes()[0].isInstance(event)) continue;
            Runnable call = new Runnable() {
                @Override
                public void run() {
                    synchronized (MessageBus.this) {
                        if (!subscribers.containsKey(subscriber)) return;
                    }
                    try {
                        m.invoke(subscriber, event);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                        throw new RuntimeException(cause);
                    }
                }
            };
            ThreadMode mode = m.getAnnotation(Subscriber.class).mode();
            if (mode == ThreadMode.UI && Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(call);
            } else if (mode == ThreadMode.ASYNC) {
                asyncExecutor.execute(call);
            } else {
                call.run();
            }
        }
    }
}
