package com.bytedance.sdk.account.d.b.a;

/** Stand-in for the account SDK's SMS-code login callback (com.bytedance.sdk.account, not served). */
public abstract class b extends Callback<com.bytedance.sdk.account.d.a.d> {
}
