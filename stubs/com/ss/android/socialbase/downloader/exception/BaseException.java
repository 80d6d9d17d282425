package com.ss.android.socialbase.downloader.exception;

/** Stand-in for the downloader SDK's failure (com.ss.android.socialbase, not served): a code and a message. */
public class BaseException extends Exception {
    private final int code;

    public BaseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }
}
