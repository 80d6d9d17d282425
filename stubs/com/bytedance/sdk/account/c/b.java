package com.bytedance.sdk.account.c;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.bytedance.sdk.account.UserInfo;
import com.bytedance.sdk.account.a.a.d;
import com.bytedance.sdk.account.d.a.Body;
import com.bytedance.sdk.account.d.b.a.Callback;

/**
 * Stand-in for the account SDK (com.bytedance.sdk.account, not served): a sign-in service, not rebuilt. There is no
 * account server here: every sign-in, register, reset, SMS-code and captcha request answers, on the main Looper,
 * with the error UNAVAILABLE (the code that the app's network client gives an unavailable server, HTTP 503) and a
 * body that carries it. Only a test can make them succeed, with setTestUser. Logging out always succeeds.
 */
public final class b {
    public static final int UNAVAILABLE = 19;
    private static final String MESSAGE = "account service unavailable";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile UserInfo testUser;

    private b() {}

    /** Test hook: the user that every request then signs in. */
    public static void setTestUser(UserInfo user) {
        testUser = user;
    }

    public static com.bytedance.sdk.account.a.e a(Context context) {
        return new AccountApi();
    }

    public static com.bytedance.sdk.account.a.f b(Context context) {
        return (platformId, platform, accessToken, expireAt, params, callback) -> {
            com.bytedance.sdk.account.a.a.e response = new com.bytedance.sdk.account.a.a.e();
            UserInfo user = testUser;
            response.a = user != null;
            response.e = user;
            if (user == null) {
                response.b = UNAVAILABLE;
                response.c = MESSAGE;
            }
            MAIN.post(() -> callback.a(response));
        };
    }

    private static <T extends Body> void answer(T body, Callback<T> callback) {
        boolean success = testUser != null;
        if (!success) {
            body.e = UNAVAILABLE;
            body.f = MESSAGE;
        }
        d<T> response = new d<>(body);
        MAIN.post(() -> {
            if (success) {
                callback.a(response);
            } else {
                callback.a(response, UNAVAILABLE);
            }
        });
    }

    private static final class AccountApi implements com.bytedance.sdk.account.a.e {
        @Override
        public void a(com.bytedance.sdk.account.a.a.a<com.bytedance.sdk.account.a.a.c> callback) {
            MAIN.post(() -> callback.a(new com.bytedance.sdk.account.a.a.c()));
        }

        @Override
        public void a(String phone, String captcha, int actionCode, com.bytedance.sdk.account.d.b.a.f callback) {
            com.bytedance.sdk.account.d.a.h body = new com.bytedance.sdk.account.d.a.h();
            body.a = phone;
            answer(body, callback);
        }

        @Override
        public void a(int width, com.bytedance.sdk.account.d.b.a.c callback) {
            MAIN.post(() -> callback.a(UNAVAILABLE));
        }

        @Override
        public void a(String phone, String code, String captcha, com.bytedance.sdk.account.d.b.a.b callback) {
            com.bytedance.sdk.account.d.a.d body = new com.bytedance.sdk.account.d.a.d();
            body.d = testUser;
            answer(body, callback);
        }

        @Override
        public void a(String phone, String code, String password, String captcha, com.bytedance.sdk.account.d.b.a.d callback) {
            com.bytedance.sdk.account.d.a.f body = new com.bytedance.sdk.account.d.a.f();
            body.j = testUser;
            answer(body, callback);
        }

        @Override
        public void a(String phone, String code, String password, String captcha, com.bytedance.sdk.account.d.b.a.e callback) {
            com.bytedance.sdk.account.d.a.g body = new com.bytedance.sdk.account.d.a.g();
            body.a = phone;
            body.j = testUser;
            answer(body, callback);
        }

        @Override
        public void a(String phone, String password, String captcha, com.bytedance.sdk.account.d.b.a.a callback) {
            com.bytedance.sdk.account.d.a.b body = new com.bytedance.sdk.account.d.a.b();
            body.d = testUser;
            answer(body, callback);
        }
    }
}
