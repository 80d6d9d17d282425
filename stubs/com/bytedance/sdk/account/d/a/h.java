package com.bytedance.sdk.account.d.a;

/** Stand-in for the account SDK's SMS-code answer body (com.bytedance.sdk.account, not served): a the phone. */
public class h extends Body {
    public String a;
}
