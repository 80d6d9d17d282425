package com.bytedance.sdk.account.d.a;

/** Stand-in for the account SDK's register answer body (com.bytedance.sdk.account, not served): j the user. */
public class f extends Body {
    public com.bytedance.sdk.account.UserInfo j;
}
