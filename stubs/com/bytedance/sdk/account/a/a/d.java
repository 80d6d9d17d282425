package com.bytedance.sdk.account.a.a;

/** Stand-in for the account SDK's answer (com.bytedance.sdk.account, not served): e is its body. */
public class d<T> {
    public final T e;

    public d(T body) {
        e = body;
    }

    @Override
    public String toString() {
        return "response " + e;
    }
}
