package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

/**
 * Stand-in for Play services' availability check (com.google.android.gms, not served). Play services are missing
 * here (SERVICE_MISSING, which the user can't resolve), unless a test gave a sign-in result (GoogleSignIn).
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return GoogleSignIn.hasTestResult() ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    public boolean isUserResolvableError(int status) {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int status, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services are not available").create();
    }
}
