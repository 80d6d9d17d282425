package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google sign-in (com.google.android.gms, not served): a sign-in service, not rebuilt. A sign-in result
 * is a cancellation (ApiException with Status.RESULT_CANCELED), unless a test gave an account with setTestResult.
 */
public final class GoogleSignIn {
    private static volatile GoogleSignInAccount testAccount;

    private GoogleSignIn() {}

    /** Test hook: the account that sign-in then answers with (Play services then count as available). */
    public static void setTestResult(GoogleSignInAccount account) {
        testAccount = account;
    }

    public static boolean hasTestResult() {
        return testAccount != null;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = testAccount;
        return account != null ? new Task<>(account, null) : new Task<>(null, new ApiException(Status.RESULT_CANCELED));
    }
}
