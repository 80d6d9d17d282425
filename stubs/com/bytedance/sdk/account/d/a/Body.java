package com.bytedance.sdk.account.d.a;

/** Stand-in for the account SDK's answer body (com.bytedance.sdk.account, not served): e error code, f message. */
public class Body {
    public int e;
    public String f;

    @Override
    public String toString() {
        return "error " + e + ": " + f;
    }
}
