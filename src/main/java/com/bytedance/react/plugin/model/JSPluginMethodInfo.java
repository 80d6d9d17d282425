/*
 * Extends the RN method record with the privilege string declared for a JS bridge method, set once
 * in the constructor.
 */
package com.bytedance.react.plugin.model;

import java.lang.reflect.Method;

class JSPluginMethodInfo extends RNPluginMethodInfo {
    private final String jsMethodPrivilege;

    public JSPluginMethodInfo(Method method, String methodName, boolean hasParam, String jsMethodPrivilege) {
        super(method, methodName, hasParam);
        this.jsMethodPrivilege = jsMethodPrivilege;
    }

    public String getJsMethodPrivilege() {
        return jsMethodPrivilege;
    }
}
