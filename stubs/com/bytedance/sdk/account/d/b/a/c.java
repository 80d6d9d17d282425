package com.bytedance.sdk.account.d.b.a;

/** Stand-in for the account SDK's captcha callback (com.bytedance.sdk.account, not served): the image, or an error. */
public abstract class c {
    public abstract void a(String captcha);

    public abstract void a(int errorCode);
}
