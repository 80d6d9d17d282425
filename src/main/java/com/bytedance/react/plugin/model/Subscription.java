/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.plugin.model;

import java.lang.reflect.Method;

/** A registered plugin and one of its bridge methods. */
public class Subscription {
    private final Object subscriber;
    private final Method targetMethod;
    private final boolean hasParam;
    private final boolean needCallback;

    public Subscription(Object subscriber, Method targetMethod, boolean hasParam, boolean needCallback) {
        this.subscriber = subscriber;
        this.targetMethod = targetMethod;
        this.hasParam = hasParam;
        this.needCallback = needCallback;
    }

    public Object getSubscriber() { return subscriber; }

    public Method getTargetMethod() { return targetMethod; }

    public boolean hasParam() { return hasParam; }

    public boolean isNeedCallback() { return needCallback; }
}
