package com.bytedance.sdk.account.a;

/** Stand-in for the account SDK's phone account API (com.bytedance.sdk.account, not served); see c.b. */
public interface e {
    /** Log out. */
    void a(com.bytedance.sdk.account.a.a.a<com.bytedance.sdk.account.a.a.c> callback);

    /** Send an SMS code. */
    void a(String phone, String captcha, int actionCode, com.bytedance.sdk.account.d.b.a.f callback);

    /** A new captcha image. */
    void a(int width, com.bytedance.sdk.account.d.b.a.c callback);

    /** Log in with an SMS code. */
    void a(String phone, String code, String captcha, com.bytedance.sdk.account.d.b.a.b callback);

    /** Register. */
    void a(String phone, String code, String password, String captcha, com.bytedance.sdk.account.d.b.a.d callback);

    /** Reset the password. */
    void a(String phone, String code, String password, String captcha, com.bytedance.sdk.account.d.b.a.e callback);

    /** Log in with a password. */
    void a(String phone, String password, String captcha, com.bytedance.sdk.account.d.b.a.a callback);
}
