package com.bytedance.sdk.account.d.b.a;

/** Stand-in for the account SDK's password reset callback (com.bytedance.sdk.account, not served). */
public abstract class e extends Callback<com.bytedance.sdk.account.d.a.g> {
}
