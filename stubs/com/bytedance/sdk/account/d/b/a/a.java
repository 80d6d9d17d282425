package com.bytedance.sdk.account.d.b.a;

/** Stand-in for the account SDK's password login callback (com.bytedance.sdk.account, not served). */
public abstract class a extends Callback<com.bytedance.sdk.account.d.a.b> {
}
