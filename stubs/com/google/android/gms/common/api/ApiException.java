package com.google.android.gms.common.api;

/** Stand-in for Play services' failure (com.google.android.gms, not served), with its status code. */
public class ApiException extends Exception {
    private final Status status;

    public ApiException(Status status) {
        super("status " + status.getStatusCode());
        this.status = status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }
}
