package com.meituan.robust;

/**
 * Stand-in for the Robust hot-fix library's PatchProxy (vendor build, not served): holds the
 * method-trace callback. No method is instrumented here, so it is never called.
 */
public class PatchProxy {
    private static volatile IMethodTrace methodTrace;

    public static void setMethodTraceCallback(IMethodTrace callback) {
        methodTrace = callback;
    }
}
