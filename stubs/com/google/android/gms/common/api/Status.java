package com.google.android.gms.common.api;

/** Stand-in for Play services' status (com.google.android.gms, not served). */
public class Status {
    public static final Status RESULT_CANCELED = new Status(16);

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
