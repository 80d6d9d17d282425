package com.ss.android.pushmanager.a;

import android.content.Context;
import com.ss.android.pushmanager.IMessageContext;
import com.ss.android.pushmanager.thirdparty.b;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the push SDK's entry (com.ss.android.pushmanager, not served). a(context, messageContext) starts
 * push: when push is allowed (pushmanager.d), every channel added to thirdparty.b registers.
 * a(context, params) keeps the device's parameters that the app log hands over.
 */
public final class a {
    private static final a INSTANCE = new a();
    private IMessageContext messageContext;
    private final Map<String, String> params = new HashMap<>();

    private a() {}

    public static a a() {
        return INSTANCE;
    }

    public void a(Context context, IMessageContext messageContext) {
        this.messageContext = messageContext;
        if (com.ss.android.pushmanager.d.a().isEnabled()) {
            b.a().registerAll(context);
        }
    }

    public synchronized void a(Context context, Map<String, String> params) {
        this.params.putAll(params);
    }

    public IMessageContext getMessageContext() {
        return messageContext;
    }

    public synchronized Map<String, String> getParams() {
        return new HashMap<>(params);
    }
}
