package com.bytedance.sdk.account.d.b.a;

/** Stand-in for the account SDK's SMS code callback (com.bytedance.sdk.account, not served). */
public abstract class f extends Callback<com.bytedance.sdk.account.d.a.h> {
}
