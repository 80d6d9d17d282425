package com.ss.ttvideoengine;

/**
 * Stand-in for the video engine SDK's native key derivation (com.ss.ttvideoengine, not served).
 * The media that this project's backend serves is plain, so the key is handed on as it is.
 */
public final class JniUtils {
    private JniUtils() {}

    public static String getEncryptionKey(String key) {
        return key == null ? "" : key;
    }
}
