/*
 * Immutable record of a bridge-callable method: the reflected Method, the name it is exposed
 * under, and whether it takes a JSONObject argument.
 */
package com.bytedance.react.plugin.model;

import java.lang.reflect.Method;

public class RNPluginMethodInfo {
    private final Method method;
    private final String methodName;
    private final boolean hasParam;

    public RNPluginMethodInfo(Method method, String methodName, boolean hasParam) {
        this.method = method;
        this.methodName = methodName;
        this.hasParam = hasParam;
    }

    public Method getMethod() {
        return method;
    }

    public String getMethodName() {
        return methodName;
    }

    public boolean hasParam() {
        return hasParam;
    }

}
