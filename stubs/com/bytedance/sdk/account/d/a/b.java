package com.bytedance.sdk.account.d.a;

/** Stand-in for the account SDK's login answer body (com.bytedance.sdk.account, not served): d the user. */
public class b extends Body {
    public com.bytedance.sdk.account.UserInfo d;
}
