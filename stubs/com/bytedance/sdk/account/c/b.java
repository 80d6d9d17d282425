package com.bytedance.sdk.account.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import com.bytedance.sdk.account.UserInfo;
import com.bytedance.sdk.account.a.a.d;
import com.bytedance.sdk.account.d.a.Body;
import com.bytedance.sdk.account.d.b.a.Callback;
import java.io.ByteArrayOutputStream;
import java.util.Random;

/**
 * Stand-in for the account SDK (com.bytedance.sdk.account, not served): a sign-in service, not rebuilt. There is no
 * account server here. Each service (a(context)) keeps one registered user, user 5001 with the phone "+86 5550101"
 * and the password "quiet-songs", and answers that phone as a service would: a sign-up (an SMS code to register or
 * to log in, or a register call) answers "already registered" (1001); password login checks the password and answers
 * "wrong password" (1009), and after three wrong ones asks for a captcha (1101, a picture of its text; 1102 when the
 * text typed is wrong) before it checks again; an SMS code for a reset is sent (lastSms holds it, as the phone shows
 * it), and the reset with that code changes the kept password and signs in (else "wrong SMS code", 1202). Every other
 * request answers, on the main Looper, with the error UNAVAILABLE (the code that the app's network client gives an
 * unavailable server, HTTP 503) and a body that carries it. Only a test can make those succeed, with setTestUser.
 * Logging out always succeeds.
 */
public final class b {
    public static final int UNAVAILABLE = 19;
    private static final String KEPT_PHONE = "+86 5550101";
    private static final String KEPT_PASSWORD = "quiet-songs";
    private static final long KEPT_UID = 5001;
    private static final int MOBILE_HAS_REGISTER = 1001, WRONG_PASSWORD = 1009, NEED_CAPTCHA = 1101,
            WRONG_CAPTCHA = 1102, WRONG_SMS_CODE = 1202;
    private static final String MESSAGE = "account service unavailable";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Random RANDOM = new Random();
    private static volatile UserInfo testUser;
    /** The text of the SMS last sent to the kept phone. */
    public static volatile String lastSms;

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

    /** The kept user's answer: success (code 0), an error, or (with a captcha picture) a captcha to type. */
    private static <T extends Body> void answer(T body, Callback<T> callback, int code, String message, String captcha) {
        body.e = code;
        body.f = message;
        d<T> response = new d<>(body);
        MAIN.post(() -> {
            if (captcha != null) {
                callback.a(response, captcha);
            } else if (code == 0) {
                callback.a(response);
            } else {
                callback.a(response, code);
            }
        });
    }

    /** A PNG of the text, Base64, as the captcha dialog shows it. */
    private static String picture(String text) {
        Bitmap bitmap = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(28);
        canvas.drawText(text, 12, 30, paint);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    private static final class AccountApi implements com.bytedance.sdk.account.a.e {
        private String password = KEPT_PASSWORD;
        private int wrongPasswords;
        /** The captcha text asked for, or null. */
        private String captcha;
        /** The SMS code sent for a reset, or null. */
        private String resetCode;

        @Override
        public void a(com.bytedance.sdk.account.a.a.a<com.bytedance.sdk.account.a.a.c> callback) {
            MAIN.post(() -> callback.a(new com.bytedance.sdk.account.a.a.c()));
        }

        @Override
        public void a(String phone, String captcha, int actionCode, com.bytedance.sdk.account.d.b.a.f callback) {
            com.bytedance.sdk.account.d.a.h body = new com.bytedance.sdk.account.d.a.h();
            body.a = phone;
            if (!KEPT_PHONE.equals(phone)) {
                answer(body, callback);
            } else if (actionCode == 4 || actionCode == 5) {
                resetCode = Integer.toString(1000 + RANDOM.nextInt(9000));
                lastSms = "Your code to reset the password: " + resetCode;
                answer(body, callback, 0, null, null);
            } else {
                answer(body, callback, MOBILE_HAS_REGISTER, "This number is already registered", null);
            }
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
            if (KEPT_PHONE.equals(phone)) {
                answer(body, callback, MOBILE_HAS_REGISTER, "This number is already registered", null);
                return;
            }
            body.j = testUser;
            answer(body, callback);
        }

        @Override
        public void a(String phone, String code, String password, String captcha, com.bytedance.sdk.account.d.b.a.e callback) {
            com.bytedance.sdk.account.d.a.g body = new com.bytedance.sdk.account.d.a.g();
            body.a = phone;
            if (!KEPT_PHONE.equals(phone)) {
                body.j = testUser;
                answer(body, callback);
            } else if (resetCode == null || !resetCode.equals(code)) {
                answer(body, callback, WRONG_SMS_CODE, "Wrong SMS code", null);
            } else {
                this.password = password;
                resetCode = null;
                wrongPasswords = 0;
                body.j = new UserInfo(KEPT_UID, false);
                answer(body, callback, 0, null, null);
            }
        }

        @Override
        public void a(String phone, String password, String captcha, com.bytedance.sdk.account.d.b.a.a callback) {
            com.bytedance.sdk.account.d.a.b body = new com.bytedance.sdk.account.d.a.b();
            if (!KEPT_PHONE.equals(phone)) {
                body.d = testUser;
                answer(body, callback);
            } else if (wrongPasswords >= 3 && (this.captcha == null || !this.captcha.equalsIgnoreCase(captcha))) {
                int code = this.captcha == null ? NEED_CAPTCHA : WRONG_CAPTCHA;
                this.captcha = Integer.toString(1000 + RANDOM.nextInt(9000));
                answer(body, callback, code, "Type the captcha", picture(this.captcha));
            } else if (!this.password.equals(password)) {
                wrongPasswords++;
                this.captcha = null;
                answer(body, callback, WRONG_PASSWORD, "Wrong password", null);
            } else {
                this.captcha = null;
                wrongPasswords = 0;
                body.d = new UserInfo(KEPT_UID, false);
                answer(body, callback, 0, null, null);
            }
        }
    }
}
