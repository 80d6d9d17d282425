package com.bytedance.sdk.account.a.a;

/** Stand-in for the account SDK's plain callback (com.bytedance.sdk.account, not served). */
public abstract class a<T> {
    public abstract void a(T response);
}
