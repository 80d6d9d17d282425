/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.plugin.model;

import java.lang.reflect.Method;

/**
 * The method and both flags are final and set only by the constructor, which does not check the
 * flags against the method's own parameter types.
 */
public class SubscriberInfo {
    private final Method method;
    private final boolean hasParam;
    private final boolean needCallback;
    /**
     * The only mutable field: it stays null until setMethodPrivilege is called, because the
     * constructor never sets it.
     */
    private String methodPrivilege;

    public SubscriberInfo(Method method, boolean hasParam, boolean needCallback) {
        this.method = method;
        this.hasParam = hasParam;
        this.needCallback = needCallback;
    }

    public Method getMethod() { return method; }

    public boolean hasParam() { return hasParam; }

    public boolean needCallback() { return needCallback; }

    public String getMethodPrivilege() { return methodPrivilege; }

    public void setMethodPrivilege(String methodPrivilege) { this.methodPrivilege = methodPrivilege; }
}
