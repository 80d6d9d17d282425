package com.google.firebase.iid;

/**
 * Stand-in for Firebase's instance id (com.google.firebase, not on Maven Central). There is no Firebase here:
 * getToken() is null unless a test gives a token with setTokenForTest.
 */
public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private volatile String token;

    private FirebaseInstanceId() {}

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    /** Test hook: the token that FCM would have given. */
    public static void setTokenForTest(String token) {
        INSTANCE.token = token;
    }
}
