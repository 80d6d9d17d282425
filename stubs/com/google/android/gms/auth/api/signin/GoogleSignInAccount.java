package com.google.android.gms.auth.api.signin;

/** Stand-in for a Google account signed in (com.google.android.gms, not served): i() auth code, b() id token, j() expiry. */
public class GoogleSignInAccount {
    private final String authCode;
    private final String idToken;
    private final long expiry;

    public GoogleSignInAccount(String authCode, String idToken, long expiry) {
        this.authCode = authCode;
        this.idToken = idToken;
        this.expiry = expiry;
    }

    public String i() { return authCode; }

    public String b() { return idToken; }

    public long j() { return expiry; }
}
