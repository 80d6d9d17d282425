package com.meituan.robust;

/**
 * Stand-in for the method-trace hook of the Robust hot-fix library (vendor build, not served):
 * called on entry to and exit from each instrumented method.
 */
public interface IMethodTrace {
    void methodTrace(boolean isBegin, Object proxyThis, int classId, Class[] parameterTypes, Object[] parameterValues);
}
