package com.ss.android.pushmanager.thirdparty;

import android.content.Context;
import android.util.SparseArray;

/** Stand-in for the push SDK's channel registry (com.ss.android.pushmanager, not served): a(type, adapter) adds one. */
public final class b {
    private static final b INSTANCE = new b();
    private final SparseArray<IPushAdapter> adapters = new SparseArray<>();

    private b() {}

    public static b a() {
        return INSTANCE;
    }

    public synchronized void a(int type, IPushAdapter adapter) {
        adapters.put(type, adapter);
    }

    /** Registers every channel added. */
    public synchronized void registerAll(Context context) {
        for (int index = 0; index < adapters.size(); index++) {
            adapters.valueAt(index).registerPush(context, adapters.keyAt(index));
        }
    }
}
