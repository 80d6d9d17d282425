// Stand-in for the networking fork's CommonHttpException (com.bytedance.common.utility, not served): a failed
// NetworkClient request, with its HTTP status (0: no answer).
package com.bytedance.common.utility;

import java.io.IOException;

public class CommonHttpException extends IOException {
    private final int responseCode;

    public CommonHttpException(int responseCode, String message) {
        super(message);
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
