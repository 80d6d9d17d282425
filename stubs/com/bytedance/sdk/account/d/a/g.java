package com.bytedance.sdk.account.d.a;

/** Stand-in for the account SDK's password-reset answer body (not served): a the phone, j the user. */
public class g extends Body {
    public String a;
    public com.bytedance.sdk.account.UserInfo j;
}
