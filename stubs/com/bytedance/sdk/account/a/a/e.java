package com.bytedance.sdk.account.a.a;

import com.bytedance.sdk.account.UserInfo;

/** Stand-in for the account SDK's third-party login answer (not served): a success, b error code, c message, e user. */
public class e {
    public boolean a;
    public int b;
    public String c;
    public UserInfo e;
}
