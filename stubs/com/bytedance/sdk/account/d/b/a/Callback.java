package com.bytedance.sdk.account.d.b.a;

import com.bytedance.sdk.account.a.a.d;

/** Stand-in for the account SDK's request callback (com.bytedance.sdk.account, not served): success, error, captcha. */
public abstract class Callback<T> {
    public abstract void a(d<T> response);

    public abstract void a(d<T> response, int errorCode);

    /** A captcha is needed; newCaptcha is its image. */
    public abstract void a(d<T> response, String newCaptcha);
}
