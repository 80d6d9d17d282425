package com.bytedance.sdk.account;

/** Stand-in for the account SDK's signed-in user (com.bytedance.sdk.account, not served): d() uid, f() new user. */
public class UserInfo {
    private final long uid;
    private final boolean newUser;

    public UserInfo(long uid, boolean newUser) {
        this.uid = uid;
        this.newUser = newUser;
    }

    public long d() { return uid; }

    public boolean f() { return newUser; }
}
