package com.bytedance.sdk.account.d.b.a;

/** Stand-in for the account SDK's register callback (com.bytedance.sdk.account, not served). */
public abstract class d extends Callback<com.bytedance.sdk.account.d.a.f> {
}
